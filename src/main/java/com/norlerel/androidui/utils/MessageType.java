/*
 * Kinds of conversation message: plain text or a group, topic or session change.
 */
package com.norlerel.androidui.utils;

public enum MessageType {
	Text,
    AddPersonToConversation,
	CreateGroup,
	EditGroupMembers,
	RenameGroup,
	DeleteGroup,
	CreateTopic, 	
	DeleteSessionMember, 	
	SessionRename,
	TopicRename, 	
	EditTopicMembers         
}
