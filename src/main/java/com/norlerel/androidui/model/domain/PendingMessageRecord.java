/*
 * Pending message of a given MessageType whose retry budget starts at five attempts for each new
 * record.
 */
package com.norlerel.androidui.model.domain;

import com.norlerel.androidui.utils.MessageType;

public class PendingMessageRecord {

    private final static int RETRY_ATTEMPTS = 5;

    public String id;
    public MessageType type;
    public int retryAttemptsRemaining = RETRY_ATTEMPTS;

}
