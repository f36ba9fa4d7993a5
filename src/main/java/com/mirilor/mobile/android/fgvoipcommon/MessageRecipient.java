/*
 * Holds one message recipient's number, name, status code and optional photo, with value equality
 * over number, name and status.
 */
package com.mirilor.mobile.android.fgvoipcommon;

import android.graphics.Bitmap;

public class MessageRecipient {
	public static final int FGIMC_RECIPIENT_IDLE=0;
	public static final int FGIMC_RECIPIENT_CONNECTED=1;
	public static final int FGIMC_RECIPIENT_REJECTED=2;
	public static final int FGIMC_RECIPIENT_FAILED=3;
	public static final int FGIMC_RECIPIENT_DEPARTED=4;
	public static final int FGIMC_RECIPIENT_BOOTED=5;

	public String number=null;
	public String name=null;
	public int status=FGIMC_RECIPIENT_IDLE;
	public Bitmap photo;

    public MessageRecipient(String number_,String name_, int status_)
    {
    	number = number_;
    	name = name_;
    	status = status_;
    }
    
    @Override
    public boolean equals(Object o){
    	boolean boolsEquals = true;
    	if(this == o){
    		return true;
    	}
    	if(!(o instanceof MessageRecipient)){
    		return false;
    	}
    	
    	MessageRecipient m = (MessageRecipient) o;
    	boolsEquals &= (this.number == null ? m.number == null : this.number.equals(m.number));
    	boolsEquals &= (this.name == null ? m.name == null : this.name.equals(m.name));
    	boolsEquals &= (this.status == m.status);
    	    	
    	return boolsEquals;
    }
    
    @Override
    public int hashCode(){
    	int hashCode = 17;
    	hashCode = 31 * hashCode + (number == null ? 0 : number.hashCode());
    	hashCode = 31 * hashCode + (name == null ? 0 : name.hashCode());
    	hashCode = 31 * hashCode + (status);
    	return hashCode;
    }
}
