/*
 * Mutable record of an attachment: its identifier, owning message identifier, type string and URL.
 */
package com.norlerel.androidui.model.domain;

public class Attachment4 {

    public String id;
    public String messageId;
    public String attachmentType;
    public String url;

}
