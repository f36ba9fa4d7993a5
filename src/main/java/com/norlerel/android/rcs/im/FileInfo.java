package com.norlerel.android.rcs.im;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * FileInfo - File information
 */
 
public class FileInfo implements Parcelable {
    
    /*
     * File type
     */
    public int eFileType = InstantMessagingAdapter.FGIMC_FILE_TYPE_OTHER;
    
    /*
     * File name
     */
    public String strFileName = null;
    
    /*
     * File size (file size in bytes)
     */
    public long nFileSize = 0;
    
    /*
     * File hash
     */
    public String strFileHash = null;
    
    /* 
     * File hash algorithm
     */
    public int eFileHashAlgorithm = 0;
    
    /*
     * File date attribute
     */
    public int eFileDateAttribute = 0;
    
    /*
     * File date string if any
     */
    public String strFileDate = null;
    
    /*
     * File icon approach
     */
    public int eFileIconApproach = 0;
    
    /*
     * File icon if any
     */
    public String strFileIconValue = null;     
    
    /*
     * Local
     */
    public String strContentType = null;
    /**
     * Parcelable holder of file metadata. Every field is public and may be set directly.
     */
    public String strCharset = null;
    
    /*
     * Constructor with empty info fields 
     */
    public FileInfo() {
    }
    
    /*
     * Constructor with info fields 
     */    
    public FileInfo(int eFileType, String strFileName, long nFileSize, String strFileHash, int eFileHashAlgorithm, 
    		int eFileDateAttribute, String strFileDate, int eFileIconApproach, String strFileIconValue) {
    	
    	// This constructor leaves strContentType and strCharset null.
    	this.eFileType = eFileType;
    	this.strFileName = strFileName;
    	this.nFileSize = nFileSize;
    	this.strFileHash = strFileHash;
    	this.eFileHashAlgorithm = eFileHashAlgorithm;
    	this.eFileDateAttribute = eFileDateAttribute;
    	this.strFileDate = strFileDate;
    	this.eFileIconApproach = eFileIconApproach;
    	this.strFileIconValue = strFileIconValue;
    }
    
    /*
     * Define how to restore a FileInfo object from a Parcel.
     *
     * @param in
     */
    private FileInfo(Parcel in) {
        // The read order must match writeToParcel field for field. Changing one side without the
        // other shifts every later value.
        eFileType = in.readInt();
        strFileName = in.readString();
        nFileSize = in.readLong();
        strFileHash = in.readString(); 
        eFileHashAlgorithm = in.readInt();
        eFileDateAttribute = in.readInt();
        strFileDate = in.readString();
        eFileIconApproach = in.readInt();
        strFileIconValue = in.readString();
        strContentType = in.readString();
        strCharset = in.readString();
    }
    
    /*
     * Write data to a Parcel.
     *
     * @param out
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
    	out.writeInt(eFileType);
    	out.writeString(strFileName);
    	out.writeLong(nFileSize);
    	out.writeString(strFileHash);
    	out.writeInt(eFileHashAlgorithm);
    	out.writeInt(eFileDateAttribute);
    	out.writeString(strFileDate);
    	out.writeInt(eFileIconApproach);
    	out.writeString(strFileIconValue);
    	// strContentType and strCharset are written last, matching the private Parcel constructor.
    	out.writeString(strContentType);
    	out.writeString(strCharset);
    }
		
	@Override
	public int describeContents() {
		// The class holds no file descriptors, so no special contents are reported.
		return 0;
	}
	
    // The "CREATOR" object tells Android how to restore our object from a Parcel.
    public static final Parcelable.Creator<FileInfo> CREATOR = 
            new Parcelable.Creator<FileInfo>() 
    {
        @Override
        public FileInfo createFromParcel(Parcel input) {
            return new FileInfo(input);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };    
}
