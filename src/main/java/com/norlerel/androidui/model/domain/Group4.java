/*
 * Mutable named group record with a conversation identifier, an ownership flag and an Author4 list
 * that starts empty.
 */
package com.norlerel.androidui.model.domain;

import java.util.ArrayList;
import java.util.List;

public class Group4 {

    public String id;
    public String groupName;
    public String conversationId;
    public List<Author4> authors = new ArrayList<Author4>();
    public boolean isOwnedByMe;

}
