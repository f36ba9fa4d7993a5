/*
 * Records an edit to a conversation's or group's participants: the contacts involved and whether
 * they were added; contacts starts null.
 */
package com.norlerel.androidui.model.domain;

import com.norlerel.androidui.model.contacts.Contact;

import java.util.List;

public class ConversationParticipantEdit {

    public String id;
    public String groupId;
    public String conversationId;
    public boolean added;
    public List<Contact> contacts;

}
