/*
 * Mutable data holder for one contact's identifier, name, phone number and favorite flag.
 */
package com.norlerel.androidui.model.contacts;

public class Contact {

    public String id;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public boolean isFavorite;


}
