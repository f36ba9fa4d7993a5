/*
 * Holds one phone line's identity, display, service and SIP settings as public mutable fields.
 * Identity rests on lineId alone: equals and hashCode compare only that field. Two Line objects
 * with different settings but the same id are therefore interchangeable in sets and maps. The
 * field-wise constructor fills a missing id from the phone number.
 */
package com.norlerel.android.lines;

import android.graphics.drawable.Drawable;

import com.norlerel.android.common.MingleUtils;

public class Line {
    public String lineId;
    public Type type;
    public boolean enabled;
    public String name;
    public String phone;

    public int iconId;
    public int iconColor;
    public Drawable icon;
    public String lineStatus;
    
    public String friendlyName;
    public String serviceName;
    public String serviceFingerprint;
    public String serviceInstanceToken;
    public String serviceInstanceId;
    
    public boolean isOwner;
    public boolean isDefaultAccount;
    public int expirationTime;
    
    public String apn;
    public String pcscfAddress;
    public String realm;
    public String sipUriRealm;
    public String impu;
    public String sipUsername;
    public String sipPassword;

    /**
     * Kind of line; isNormalLine and isSimLine both return false while type is null.
     */
    public static enum Type {
        NORMAL,
        SIM
    }
    
    public Line() {
        
    }
    
    public boolean isNormalLine() {
        return type == Type.NORMAL;
    }
    
    public boolean isSimLine() {
        return type == Type.SIM;
    }
    
    /**
     * Field-by-field shallow copy in which strings and the icon Drawable are shared with the
     * source. Reassigning a field on one Line leaves the other unchanged, but mutating the shared
     * Drawable affects both.
     */
    public Line(Line coppyFrom) {
        lineId = coppyFrom.lineId;
        type = coppyFrom.type;
        enabled = coppyFrom.enabled;
        name = coppyFrom.name;
        phone = coppyFrom.phone;
        iconId = coppyFrom.iconId;
        iconColor = coppyFrom.iconColor;
        icon = coppyFrom.icon;
        lineStatus = coppyFrom.lineStatus;
        
        friendlyName = coppyFrom.friendlyName;
        serviceName = coppyFrom.serviceName;
        serviceInstanceToken = coppyFrom.serviceInstanceToken;
        serviceInstanceId = coppyFrom.serviceInstanceId;
        serviceFingerprint = coppyFrom.serviceFingerprint;
        isOwner = coppyFrom.isOwner;
        isDefaultAccount = coppyFrom.isDefaultAccount;
        expirationTime = coppyFrom.expirationTime;
        
        apn = coppyFrom.apn;
        pcscfAddress = coppyFrom.pcscfAddress;
        realm = coppyFrom.realm;
        sipUriRealm = coppyFrom.sipUriRealm;
        impu = coppyFrom.impu;
        sipUsername = coppyFrom.sipUsername;
        sipPassword = coppyFrom.sipPassword;
    }
    
    public Line(int lineIndex, String id, Type type, boolean enabled, String name, String phone, 
            String lineStatus, boolean isOwner, int iconId, int iconColor) {
        
        this.lineId = id;
        // A null id is replaced by the result of MingleUtils.Number.removeNonNumericChars on
        // phone, which becomes the value equals and hashCode compare.
        if (this.lineId == null) {
            this.lineId = MingleUtils.Number.removeNonNumericChars(phone);
        }
        this.type = type;
        this.enabled = enabled;
        this.name = name;
        this.phone = phone;
        this.lineStatus = lineStatus;
        this.isOwner = isOwner;
        this.iconId = iconId;
        this.iconColor = iconColor;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Line other = (Line) obj;
        // Two lines with null ids count as equal.
        if (lineId == null) {
            if (other.lineId != null)
                return false;
        } else if (!lineId.equals(other.lineId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same single field as equals, so equal lines hash alike; a null id gives 31 (31
        // * 1 + 0).
        result = prime * result + ((lineId == null) ? 0 : lineId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes only identity and display fields; the service and SIP fields are left out of
        // the text.
        return "Line [lineId=" + lineId + ", type=" + type + ", enabled=" + enabled + ", name=" + name + ", phone="
                + phone + ", iconId=" + iconId + ", iconColor=" + iconColor + "]";
    }
}
