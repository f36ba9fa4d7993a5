/*
 * Mutable record of a conversation author with contact details, a conversation identifier and a
 * message list that starts empty.
 */
package com.norlerel.androidui.model.domain;

import java.util.ArrayList;
import java.util.List;

public class Author4 {

    public String id;
    public String name;
    public String email;
    public String phoneNumber;
    public String conversationId;
    public List<Message4> messages = new ArrayList<Message4>();

}
