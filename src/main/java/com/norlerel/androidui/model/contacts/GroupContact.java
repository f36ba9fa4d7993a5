/*
 * Mutable group of contacts with a name, identifier, ownership and subscription flags, and a
 * member list that starts empty; toString returns the name, which may be null.
 */
package com.norlerel.androidui.model.contacts;

import java.util.ArrayList;
import java.util.List;

public class GroupContact {

    public String name;
    public String id;

    public boolean remoteGroup = false;
    public boolean ownedByMe;
    public boolean unsubscribed;

    public List<Contact> members = new ArrayList<>();

    public String toString() {
        return name;
    }

}
