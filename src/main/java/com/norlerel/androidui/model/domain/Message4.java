/*
 * Mutable message record with client and server times, author, read flag, text, and an optional
 * attachment or file identifier. status is a plain String, and MessageStatus lists Success,
 * Partial, Failure and Pending.
 */
package com.norlerel.androidui.model.domain;

public class Message4 {

    public String id;
    public long time;
    public long servertime;
    public String conversationId;

    public Author4 author;

    public String status;

    public boolean read;
    public String messageText;
    public String fileId;
    public Attachment4 attachment;

    public enum MessageStatus {
        Success, Partial, Failure, Pending
    }

}
