/*
 * Plain holder for one contact's values that ContactListPopupWindow reads: display name, presence
 * text, photo row id, phone-number flag and contact id, with isPrimary kept through its own
 * accessors. The fields have package access, so classes in this package can also set them
 * directly.
 */
package com.norlerel.android.fragments;

public class ContactPopupDetails {

    String contactName;
    String contactPresenceStatus;
    /**
     * ContactListPopupWindow treats 0 as no photo and otherwise looks the id up as a Data row _ID.
     */
    int photoId;
    /**
     * The list popup loads phone numbers only when this value is above 0.
     */
    int hasPhoneNumber;
    /**
     * Kept as a String because it is passed straight into provider selection arguments.
     */
    String contactId;
    String isPrimary;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getIs_primary() {
        return isPrimary;
    }

    public void setIs_primary(String is_primary) {
        this.isPrimary = is_primary;
    }

    public int getPhotoId() {
        return photoId;
    }

    public int getHasPhoneNumber() {
        return hasPhoneNumber;
    }

    public void setHasPhoneNumber(int hasPhoneNumber) {
        this.hasPhoneNumber = hasPhoneNumber;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPresenceStatus() {
        return contactPresenceStatus;
    }

    public void setContactPresenceStatus(String status) {
        this.contactPresenceStatus = status;
    }

}
