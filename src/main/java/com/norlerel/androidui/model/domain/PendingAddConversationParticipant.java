/*
 * Pending request to add participants to a conversation or group, holding recipient strings and
 * new contacts; both lists start null.
 */
package com.norlerel.androidui.model.domain;

import com.norlerel.androidui.model.contacts.Contact;

import java.util.List;

public class PendingAddConversationParticipant {

    public String id;
    public String conversationId;
    public String groupId;
    public List<String> recipients;
    public List<Contact> newContacts;

}
