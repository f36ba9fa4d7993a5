/*
 * Buffers outgoing chat messages, displayed notifications and is-composing notifications per
 * conversation, so that only one record of a conversation is in flight at a time, and hands each
 * one to an EventsObserver when it may go out. The enqueue methods append a record and dispatch it
 * at once if no record of that conversation is processing. The process…Cnf methods receive send
 * results. They either resend using a retry action chosen from the status and response code, or
 * remove the record, report the result and dispatch the conversation's next record. Each message
 * or display-notification dispatch asks the observer for a timer, and
 * timeoutedScheduledBufferControlTimer resends or fails records that stayed processing too long.
 * All state lives in the single shared list messageQueue, where conversations are told apart by
 * id, with sip:+ and tel:+ prefixes matched to sip: and tel:.
 */
package com.norlerel.android.rcs.im;

import com.norlerel.android.common.Log;

import java.util.LinkedList;

/**
 * There is no per-conversation structure. Each conversation's order comes from scanning the single
 * list in insertion order.
 */
public class MessagingQueueImpl {

    private static String TAG = "MessagingQueueImpl";

    private static final int QUEUE_RECORD_UNKNOWN = 0;
    /**
     * Record kinds stored in recordType. They choose which observer callback a record is
     * dispatched through and how a timeout treats it.
     */
    private static final int QUEUE_RECORD_OUTGOING_MESSAGE = 1;
    private static final int QUEUE_RECORD_DISPLAYED_NOTIFICATION = 2;
    private static final int QUEUE_RECORD_IS_COMPOSING_NOTIFICATION = 3;
    
    /**
     * Results of the two response-code handlers. ACTION_USER means no resend, so the caller
     * removes the record and reports the failure. The two retries resend with session mode 1
     * (session) or 0 (fallback).
     */
    private static final int ACTION_USER = 0;
    private static final int ACTION_RETRY_SESSION = 1;
    private static final int ACTION_RETRY_FALLBACK = 2;

    /**
     * A processing record counts as stuck once more than 34000 ms have passed since its
     * processingStartTime.
     */
    private static final int SIP_TIMEOUT_CHECK_TIME = 34000;
    /**
     * The timer is requested 2000 ms past the threshold, 36000 ms in all, so a record dispatched
     * together with the timer request is already over 34000 ms old when the check runs.
     */
    private static final int SIP_TIMEOUT_CHECK_TIME_SAFE = (SIP_TIMEOUT_CHECK_TIME + 2000);

    
    /**
     * A single FIFO list for every conversation. A record stays in it from enqueue until it is
     * removed on confirmation, on timeout or as a stale is-composing record. The first record of a
     * conversation in list order is the one sent next.
     */
    protected LinkedList<MessagingQueueRecord> messageQueue = new LinkedList<MessagingQueueRecord>();
    
    /**
     * Receives every dispatch, timer request and final result. It is dereferenced without a null
     * check, so the constructor needs a non-null listener.
     */
    private EventsObserver mObserver = null;
    

    
    public MessagingQueueImpl(EventsObserver listener) {
    
        this.mObserver = listener;
    }
    

    
    /**
     * Stores all arguments in the record's RecordMessageData, so that later retries, timeout
     * resends and pending dispatches can rebuild the same send call.
     */
    public void enqueueMessageSend(
            String confSessionUri, 
            String conversationId,
            String associatedLineNumber,
            boolean conversationClosed,
            String subject, 
            String messageId,
            int messageType,
            int messageLength,
            String messageText,
            String dateTime,
            String[] recipientUris, 
            boolean requestReport,
            int msrpSessionMode) {
        
Log.i(TAG, "enqueueMessageSend()");

        // The last three values are the IMDN fields, which stay null and 0 for an outgoing
        // message.
        RecordMessageData objRecordMessageData = new RecordMessageData(
                confSessionUri, 
                conversationId,
                associatedLineNumber,
                conversationClosed,
                subject, 
                messageId,
                messageType,
                messageLength,
                messageText,
                dateTime,
                recipientUris,
                requestReport,
                msrpSessionMode,
                null,
                null,
                0);

        // The record starts not processing, with processingStartTime 0 and zero attempts.
        // timestamp is its enqueue time.
        MessagingQueueRecord objMessagingQueueRecord = new MessagingQueueRecord(
                QUEUE_RECORD_OUTGOING_MESSAGE, 
                System.currentTimeMillis(), 
                0,
                false,
                conversationId,
                associatedLineNumber,
                messageId,
                objRecordMessageData);
            
        // The record is appended before the in-processing check, so the lookup by messageId below
        // finds it when the conversation is idle.
        messageQueue.add(objMessagingQueueRecord);

        
        // Before deciding whether to send, two kinds of in-flight notification are cleared. An
        // is-composing record more than 500 ms past its enqueue time is dropped along with its
        // siblings. A displayed notification more than 3000 ms past enqueue is marked not
        // processing but kept. For example, an is-composing record enqueued at t=0 and still in
        // flight when this message arrives at t=800 is removed, so the message goes out at once.
        final MessagingQueueRecord objMessagingQueueRecordTemp = getRecordBeingProcessed(conversationId, associatedLineNumber);
        if (objMessagingQueueRecordTemp != null) {
            if (objMessagingQueueRecordTemp.recordType == QUEUE_RECORD_IS_COMPOSING_NOTIFICATION &&
                    ((System.currentTimeMillis() - objMessagingQueueRecordTemp.timestamp) > 500)) {
                removeIsComposingRecordFromQueue(conversationId, associatedLineNumber, true);
            }
            
            if (objMessagingQueueRecordTemp.recordType == QUEUE_RECORD_DISPLAYED_NOTIFICATION &&
                    ((System.currentTimeMillis() - objMessagingQueueRecordTemp.timestamp) > 3000)) {
                // Clearing the flag lets the idle check below pass. The notification itself stays
                // in the list ahead of this message.
                objMessagingQueueRecordTemp.setIsProcessing(false, System.currentTimeMillis());
            }
        }
        
        // The new message is sent now only when no record of the conversation is processing.
        // Otherwise it waits until processNextPendingConversationRecord runs after the in-flight
        // record ends.
        if (!isConversationMessageInProcessing(conversationId, associatedLineNumber)) {
            // The lookup is by conversation and messageId. If that id was already queued for the
            // conversation, the earlier record is the one marked.
            final MessagingQueueRecord objRecord = getMessagingQueueRecord(conversationId, associatedLineNumber, messageId);
            if (objRecord != null) {
                objRecord.setIsProcessing(true, System.currentTimeMillis());
                // The count becomes 1 on this first send. The Cnf handler subtracts one to get the
                // number of earlier attempts.
                objRecord.increaseNumSendingAttempts();
            }
            
            mObserver.dequeuedMessageSend(
                    confSessionUri, 
                    conversationId,
                    associatedLineNumber,
                    conversationClosed,
                    subject, 
                    messageId,
                    messageType,
                    messageLength,
                    messageText,
                    dateTime,
                    recipientUris,
                    requestReport,
                    msrpSessionMode);

            // The timer lets timeoutedScheduledBufferControlTimer catch a send that never gets a
            // confirmation.
            mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
        }
    }
    
    
    
    /**
     * Status 0 means the message was sent. Any other status is a failure, and its status and
     * response code pick either a resend or the end of the record.
     */
    public void processMessageSendCnf(
            String confSessionUri,
            String conversationId,
            String associatedLineNumber,
            String messageId,
            int status,
            int statusCode) {
        
Log.i(TAG, "processMessageSendCnf()");

        // actionTaken decides whether the record ends here. It stays true for a success or for a
        // failure with no retry. It turns false for a resend, or when no record matches, so an
        // unknown or already removed messageId is dropped without any callback.
        boolean actionTaken = true;
        if (status != 0) {
            
            // Search item in queue that matches conversationID and imessageID
            MessagingQueueRecord objRecord = getMessagingQueueRecord(conversationId, associatedLineNumber, messageId);
            if (objRecord != null) {
                RecordMessageData objRecordMessageData = objRecord.data;
                
                // numSendingAttempts minus one is the count of earlier tries. After the first send
                // (count 1), status 2 with code 480 maps to a session retry and the resend makes
                // the count 2. A second 480 maps to fallback and the count becomes 3. A third
                // failure maps to ACTION_USER, so the record is removed and the failure reported.
                final int action = handleMessage_SIPandMSRPResponseCodes(
                        status, 
                        statusCode, 
                        objRecord.numSendingAttempts - 1,
                        objRecordMessageData.msrpSessionMode);
                if (action == ACTION_RETRY_SESSION || action == ACTION_RETRY_FALLBACK) {
Log.i(TAG, "processMessageSendCnf() RE-SENDING messagingQueueRecord.mNumSendingAttempts = " + objRecord.numSendingAttempts);
                    objRecord.setIsProcessing(true, System.currentTimeMillis());

                    // A session retry resends with mode 1 and a fallback with mode 0, whatever
                    // mode the record was first sent with.
                    int mSessionMode = 1;
                    if (action == ACTION_RETRY_FALLBACK)
                        mSessionMode = 0;
                    
                    // The attempt is counted before dispatch, as on the first send, so the next
                    // confirmation sees one more earlier attempt.
                    objRecord.increaseNumSendingAttempts();
                    
                    mObserver.dequeuedMessageSend(
                            objRecordMessageData.confSessionUri, 
                            objRecordMessageData.conversationId,
                            objRecordMessageData.associatedLineNumber,
                            objRecordMessageData.conversationClosed,
                            objRecordMessageData.subject, 
                            objRecordMessageData.messageId,
                            objRecordMessageData.messageType,
                            objRecordMessageData.messageLength,
                            objRecordMessageData.messageText,
                            objRecordMessageData.dateTime,
                            objRecordMessageData.recipientUris, 
                            objRecordMessageData.requestReport,
                            mSessionMode);

                    mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
                    
                    // The record stays queued and processing, so the conversation stays blocked
                    // until the resend is confirmed.
                    actionTaken = false;
                }
            }
            else
                actionTaken = false;
        }
        else {
            // Search item in queue that matches conversationID and imessageID
            MessagingQueueRecord objRecord = getMessagingQueueRecord(conversationId, associatedLineNumber, messageId);
            if (objRecord == null) {
                actionTaken = false;
            }
        }
        
        if (actionTaken) {
            // The record is removed before the callback and before the next dispatch, so
            // processNextPendingConversationRecord starts from the record after this one.
            removeRecordFromQueue(conversationId, associatedLineNumber, messageId);
            
            mObserver.dequeuedMessageSendCnf(
                    confSessionUri,
                    conversationId,
                    associatedLineNumber,
                    messageId,
                    status,
                    statusCode);

            // Send pending records, if any, for given conversation
            processNextPendingConversationRecord(conversationId, associatedLineNumber);
        }
    }


    
    /**
     * Follows the same flow as enqueueMessageSend, but the IMDN values go into the imdn* fields of
     * RecordMessageData and the outgoing-message fields stay empty.
     */
    public void enqueueDisplayNotificationSend(
            String conversationId, 
            String confSessionUri,
            String associatedLineNumber,
            String messageId,
            String dateTime, 
            String senderUri, 
            int status,
            int msrpSessionMode) {
        
Log.i(TAG, "enqueueDisplayNotificationSend()");

        // The confSessionUri argument is stored in imdnConfSessionUri, not confSessionUri, and
        // senderUri and status go into imdnSenderUri and imdnStatus. The retry and
        // pending-dispatch paths read them back from there.
        RecordMessageData objRecordMessageData = new RecordMessageData(
                null, 
                conversationId,
                associatedLineNumber,
                false,
                null, 
                messageId,
                0,
                0,
                null,
                dateTime,
                null,
                false,
                msrpSessionMode,
                confSessionUri,
                senderUri,
                status);

        MessagingQueueRecord objMessagingQueueRecord = new MessagingQueueRecord(
                QUEUE_RECORD_DISPLAYED_NOTIFICATION, 
                System.currentTimeMillis(), 
                0,
                false,
                conversationId,
                associatedLineNumber,
                messageId,
                objRecordMessageData);
            
        messageQueue.add(objMessagingQueueRecord);

        
        // Only a stale is-composing record, in flight more than 500 ms since enqueue, is cleared
        // here. An in-flight displayed notification still blocks the new one.
        final MessagingQueueRecord objMessagingQueueRecordTemp = getRecordBeingProcessed(conversationId, associatedLineNumber);
        if (objMessagingQueueRecordTemp != null) {
            if (objMessagingQueueRecordTemp.recordType == QUEUE_RECORD_IS_COMPOSING_NOTIFICATION &&
                    ((System.currentTimeMillis() - objMessagingQueueRecordTemp.timestamp) > 500)) {
                removeIsComposingRecordFromQueue(conversationId, associatedLineNumber, true);
            }
        }

        if (!isConversationMessageInProcessing(conversationId, associatedLineNumber)) {
            final MessagingQueueRecord objRecord = getMessagingQueueRecord(conversationId, associatedLineNumber, messageId);
            if (objRecord != null) {
                objRecord.setIsProcessing(true, System.currentTimeMillis());
                objRecord.increaseNumSendingAttempts();
            }
            
            // The values are read from the newly built record.
            final RecordMessageData objRecordData = objMessagingQueueRecord.data;
            mObserver.dequeuedDisplayNotificationSend(
                    objRecordData.conversationId, 
                    objRecordData.imdnConfSessionUri,
                    objRecordData.associatedLineNumber,
                    objRecordData.messageId,
                    objRecordData.dateTime, 
                    objRecordData.imdnSenderUri,
                    objRecordData.imdnStatus,
                    objRecordData.msrpSessionMode);

            mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
        }
    }
    
    
    
    /**
     * The end cases differ from the message handler. A success, or a failure for an id not in the
     * queue, always reaches the removal and the dispatchedDisplayNotificationSendCnf callback. The
     * next record is dispatched only if nothing else of the conversation is still processing.
     */
    public void processDisplayNotificationSendCnf(
            String conversationId,
            String associatedLineNumber,
            String messageId,
            int status,
            int statusCode) {
        
Log.i(TAG, "processDisplayNotificationSendCnf()");

        boolean actionTaken = true;
        if (status != 0) {
            
            // Search item in queue that matches conversationID and imessageID
            final MessagingQueueRecord objRecord = getMessagingQueueRecord(conversationId, associatedLineNumber, messageId);
            if (objRecord != null) {
                RecordMessageData objRecordMessageData = objRecord.data;
                
                // The IMDN mapping retries only for status 14 with mode 1. After one earlier
                // attempt the listed codes give ACTION_USER, so the notification is dropped and
                // reported.
                final int action = handleIMDN_SIPandMSRPResponseCodes(
                        status, 
                        statusCode, 
                        objRecord.numSendingAttempts - 1,
                        objRecordMessageData.msrpSessionMode);
                if (action == ACTION_RETRY_SESSION || action == ACTION_RETRY_FALLBACK) {
Log.i(TAG, "processDisplayNotificationSendCnf() RE-SENDING messagingQueueRecord.mNumSendingAttempts = " + objRecord.numSendingAttempts);
                    objRecord.setIsProcessing(true, System.currentTimeMillis());

                    int mSessionMode = 1;
                    if (action == ACTION_RETRY_FALLBACK)
                        mSessionMode = 0;
                    
                    objRecord.increaseNumSendingAttempts();
                    
                    mObserver.dequeuedDisplayNotificationSend(
                            objRecordMessageData.conversationId, 
                            objRecordMessageData.imdnConfSessionUri,
                            objRecordMessageData.associatedLineNumber,
                            objRecordMessageData.messageId,
                            objRecordMessageData.dateTime, 
                            objRecordMessageData.imdnSenderUri,
                            objRecordMessageData.imdnStatus,
                            mSessionMode);

                    mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
                    
                    // As on the message path, the notification stays queued and blocking until the
                    // resend is confirmed.
                    actionTaken = false;
                }
            }
        }

        if (actionTaken) {
            removeRecordFromQueue(conversationId, associatedLineNumber, messageId);
            
            mObserver.dequeuedDisplayNotificationSendCnf(
                    conversationId,
                    associatedLineNumber,
                    messageId,
                    status,
                    statusCode);

            // Send pending records, if any, for given conversation
            if (!isConversationMessageInProcessing(conversationId, associatedLineNumber))
                processNextPendingConversationRecord(conversationId, associatedLineNumber);
        }
    }

    

    /**
     * Unlike the other enqueue methods, this one clears no stale record and requests no timer, and
     * the timeout check skips is-composing records. A blocked conversation is freed by this
     * record's confirmation, or by a later message or display-notification enqueue once 500 ms
     * have passed.
     */
    public void enqueueIsComposingNotificationSend(
            String conversationId, 
            String associatedLineNumber) {
        
Log.i(TAG, "enqueueIsComposingNotificationSend()");

        // The id is the enqueue time in milliseconds. Two calls in the same millisecond share an
        // id, and the lookup below then marks the earlier record.
        final String messageId = Long.toString(System.currentTimeMillis());
        
        MessagingQueueRecord objMessagingQueueRecord = new MessagingQueueRecord(
                QUEUE_RECORD_IS_COMPOSING_NOTIFICATION, 
                System.currentTimeMillis(), 
                0,
                false,
                conversationId,
                associatedLineNumber,
                messageId,
                null);
            
        messageQueue.add(objMessagingQueueRecord);

        if (!isConversationMessageInProcessing(conversationId, associatedLineNumber)) {
            final MessagingQueueRecord objRecord = getMessagingQueueRecord(conversationId, associatedLineNumber, messageId);
            if (objRecord != null) {
                objRecord.setIsProcessing(true, System.currentTimeMillis());
                objRecord.increaseNumSendingAttempts();
            }
            
            mObserver.dequeuedIsComposingNotificationSend(
                    conversationId, 
                    associatedLineNumber);
        }
    }    
    

    
    /**
     * A success removes every queued is-composing record of the conversation, and a failure
     * removes only the first. Repeated typing indications therefore collapse after one confirmed
     * send.
     */
    public void processIsComposingNotificationSendCnf(
            String conversationId,
            String associatedLineNumber,
            int status,
            int statusCode) {
        
Log.i(TAG, "processIsComposingNotificationSendCnf()");

        // The removal matches by type, not by id, so the in-flight is-composing record is among
        // those removed and the conversation becomes idle unless another record is processing.
        removeIsComposingRecordFromQueue(conversationId, associatedLineNumber, status == 0);
        
        // Send pending records, if any, for given conversation
        if (!isConversationMessageInProcessing(conversationId, associatedLineNumber))
            processNextPendingConversationRecord(conversationId, associatedLineNumber);
        
        // This is reported after the next record has been dispatched, unlike the message and
        // display handlers, which report first.
        mObserver.dequeuedIsComposingNotificationSendCnf(
                conversationId,
                associatedLineNumber,
                status,
                statusCode);
    }
    
    
    
    /**
     * Scans the queue in order for the first processing record whose processingStartTime is set
     * and more than 34000 ms old, handles that one record and stops. Stuck records of other types
     * are skipped, and the scan continues past them.
     */
    public void timeoutedScheduledBufferControlTimer() {
Log.i(TAG, "timeoutedScheduledBufferControlTimer() mMessagingQueue.size() = " + messageQueue.size());
        boolean processRecord = false;
        String conversationID = null;
        String lineNumber = null;
        
        for (int n = 0; n < messageQueue.size(); n++) {
            if (messageQueue.get(n).isProcessing) {
                // A start time of 0 is skipped, so a record is never treated as stuck before it
                // has been dispatched.
                long timeStamp = messageQueue.get(n).processingStartTime;
                if (timeStamp > 0) {
                    if ((System.currentTimeMillis() - timeStamp) > SIP_TIMEOUT_CHECK_TIME) {
Log.i(TAG, "timeoutedScheduledBufferControlTimer() BLOCKER found at position = " + n);                        
                        processRecord = true;

                        RecordMessageData objRecordMessageData = messageQueue.get(n).data;

                        
                        if (messageQueue.get(n).recordType == QUEUE_RECORD_OUTGOING_MESSAGE) {
                            // The count is 1 after the first send, so an unconfirmed message is
                            // resent once and fails at its next timeout. A message the Cnf handler
                            // already retried has a count of 2 or more and fails at its first
                            // timeout.
                            if (messageQueue.get(n).numSendingAttempts < 2) {
                                mObserver.dequeuedMessageSend(
                                        objRecordMessageData.confSessionUri, 
                                        objRecordMessageData.conversationId,
                                        objRecordMessageData.associatedLineNumber,
                                        objRecordMessageData.conversationClosed,
                                        objRecordMessageData.subject, 
                                        objRecordMessageData.messageId,
                                        objRecordMessageData.messageType,
                                        objRecordMessageData.messageLength,
                                        objRecordMessageData.messageText,
                                        objRecordMessageData.dateTime,
                                        objRecordMessageData.recipientUris, 
                                        objRecordMessageData.requestReport,
                                        objRecordMessageData.msrpSessionMode);
    
                                mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
                                
                                messageQueue.get(n).numSendingAttempts++;
                                
                                // A resent message still occupies the conversation, so no next
                                // record is dispatched.
                                processRecord = false;
                            }
                            else {
                                // Failure is reported with status 6 and status code 0 in place of
                                // a real confirmation.
                                mObserver.dequeuedMessageSendCnf(
                                        objRecordMessageData.confSessionUri, 
                                        objRecordMessageData.conversationId,
                                        objRecordMessageData.associatedLineNumber,
                                        objRecordMessageData.messageId,
                                        6,
                                        0);
                                
                                // Kept so the loop knows which conversation's next record to
                                // dispatch after it ends.
                                conversationID = objRecordMessageData.conversationId;
                                lineNumber = objRecordMessageData.associatedLineNumber;
                                
                                // The break below ends the scan straight after removal, so the
                                // shifted indices are never used.
                                messageQueue.remove(n);
                            }
                        }

                        else if (messageQueue.get(n).recordType == QUEUE_RECORD_DISPLAYED_NOTIFICATION) {
                            mObserver.dequeuedDisplayNotificationSendCnf(
                                    objRecordMessageData.conversationId, 
                                    objRecordMessageData.associatedLineNumber,
                                    objRecordMessageData.messageId,
                                    6,
                                    0);
                            
                            conversationID = objRecordMessageData.conversationId;
                            lineNumber = objRecordMessageData.associatedLineNumber;
                            
                            messageQueue.remove(n);
                        }
                        
                        else {
                            // Other blocking records are left as they are
                            processRecord = false;
                            continue;
                        }
                        
                        // Only one stuck record is handled per timer expiry. Other stuck records
                        // wait for a later expiry.
                        break;
                    }
                }
            }
        }

        // Runs only when a record was removed, and dispatches the first remaining record of that
        // conversation, if any.
        if (processRecord) {
            processNextPendingConversationRecord(conversationID, lineNumber);
        }
    }
    
    
    
    /**
     * Counts records of all conversations, including those in flight.
     */
    protected int getQueueSize() {

        return messageQueue.size();
    }
        
    
    
    /**
     * True when any record of the conversation, of any type, is processing, including one that is
     * not yet confirmed or a retry in flight.
     */
    private boolean isConversationMessageInProcessing(String strConversationId, String strAssociatedLineNumber) {
        
Log.i(TAG, "isConversationMessageInProcessing() mMessagingQueue.size() = " + messageQueue.size());
        boolean isProcessing = false;

        for (int n = 0; n < messageQueue.size(); n++) {
            // Each side loses the plus after sip: or after tel: before comparing, so sip:+4412
            // matches sip:4412. The same rule is repeated in every lookup below.
            if (messageQueue.get(n).conversationId.replace("sip:+", "sip:").equals(strConversationId.replace("sip:+", "sip:")) ||
                messageQueue.get(n).conversationId.replace("tel:+", "tel:").equals(strConversationId.replace("tel:+", "tel:"))) {
                if (messageQueue.get(n).isProcessing) {
                    isProcessing = true;
                    break;
                }
            }
        }

Log.i(TAG, "isConversationMessageInProcessing() strConversationId = " + strConversationId + " strAssociatedLineNumber = " + strAssociatedLineNumber + " isProcessing = " + isProcessing);
        
        return isProcessing;
    }



    /**
     * Returns the first processing record of the conversation in queue order, or null. The enqueue
     * methods use its type and enqueue timestamp to clear stale notifications.
     */
    private MessagingQueueRecord getRecordBeingProcessed(String strConversationId, String strAssociatedLineNumber) {
        
Log.i(TAG, "getRecordBeingProcessed() mMessagingQueue.size() = " + messageQueue.size());

        for (int n = 0; n < messageQueue.size(); n++) {
Log.i(TAG, "getRecordBeingProcessed() mConversationID = " + messageQueue.get(n).conversationId);
            
            if (messageQueue.get(n).conversationId.replace("sip:+", "sip:").equals(strConversationId.replace("sip:+", "sip:")) ||
                    messageQueue.get(n).conversationId.replace("tel:+", "tel:").equals(strConversationId.replace("tel:+", "tel:"))) {
                
                if (messageQueue.get(n).isProcessing) {
                    return messageQueue.get(n);
                }
            }
        }

        return null;
    }    
    
    
    
    /**
     * Returns the first record of the conversation with exactly the given messageId, or null. The
     * messageId comparison is case-sensitive and gets no prefix normalization.
     */
    private MessagingQueueRecord getMessagingQueueRecord(String strConversationId, String strAssociatedLineNumber, String strMessageID) {

        for (int n = 0; n < messageQueue.size(); n++) {
Log.i(TAG, "getMessagingQueueRecord() mConversationID = " + messageQueue.get(n).conversationId);
            
            if ((messageQueue.get(n).conversationId.replace("sip:+", "sip:").equals(strConversationId.replace("sip:+", "sip:")) ||
                    messageQueue.get(n).conversationId.replace("tel:+", "tel:").equals(strConversationId.replace("tel:+", "tel:"))) &&
                    messageQueue.get(n).messageId.equals(strMessageID)) {
                
                return messageQueue.get(n);
            }
        }

        return null;
    }    
    
    
    
    /**
     * Only the first match is removed, so a duplicate messageId in the same conversation leaves
     * the later copy queued.
     */
    private void removeRecordFromQueue(String strConversationId, String strAssociatedLineNumber, String strMessageID) {

Log.i(TAG, "removeRecordFromQueue() mMessagingQueue.size() = " + messageQueue.size());
        for (int n = 0; n < messageQueue.size(); n++) {
            if ((messageQueue.get(n).conversationId.replace("sip:+", "sip:").equals(strConversationId.replace("sip:+", "sip:")) ||
                    messageQueue.get(n).conversationId.replace("tel:+", "tel:").equals(strConversationId.replace("tel:+", "tel:"))) &&
                    messageQueue.get(n).messageId.equals(strMessageID)) {
                
Log.i(TAG, "removeRecordFromQueue() MATCH n = " + n);
                messageQueue.remove(n);
                break;
            }
        }
    }
    
    
    
    private void removeIsComposingRecordFromQueue(String strConversationId, String strAssociatedLineNumber, boolean removeAll) {
        
// Remove the first, or with removeAll every, queued is-composing notification of the conversation
Log.i(TAG, "removeIsComposingRecordFromQueue() mMessagingQueue.size() = " + messageQueue.size());
        // Matches by record type rather than messageId, so an is-composing record that is
        // currently processing is removed too.
        for (int n = 0; n < messageQueue.size(); n++) {
            if ((messageQueue.get(n).conversationId.replace("sip:+", "sip:").equals(strConversationId.replace("sip:+", "sip:")) ||
                    messageQueue.get(n).conversationId.replace("tel:+", "tel:").equals(strConversationId.replace("tel:+", "tel:"))) &&
                    messageQueue.get(n).recordType == QUEUE_RECORD_IS_COMPOSING_NOTIFICATION) {
                
Log.i(TAG, "removeRecordFromQueue() MATCH n = " + n);
                messageQueue.remove(n);
                if (!removeAll)
                    break;
                // The next record has moved to the removed position
                n--;
            }
        }
    }
    
    
    
    /**
     * Dispatches the first record of the conversation in queue order, whatever its processing
     * state, and returns whether one was sent. With no record for the conversation it returns
     * false and does nothing.
     */
    private boolean processNextPendingConversationRecord(String strConversationId, String strAssociatedLineNumber) {
        
Log.i(TAG, "processNextPendingConversationRecord() mMessagingQueue.size() = " + messageQueue.size());
        MessagingQueueRecord objMessagingQueueRecord = null;
        for (int n = 0; n < messageQueue.size(); n++) {
            if (messageQueue.get(n).conversationId.replace("sip:+", "sip:").equals(strConversationId.replace("sip:+", "sip:")) ||
                    messageQueue.get(n).conversationId.replace("tel:+", "tel:").equals(strConversationId.replace("tel:+", "tel:"))) {
             
                objMessagingQueueRecord = messageQueue.get(n);
                break;
            }
        }

        boolean isAQueuedRecordSentToBeProcessed = false;

        if (objMessagingQueueRecord != null) {
            if (objMessagingQueueRecord.recordType == QUEUE_RECORD_OUTGOING_MESSAGE) {
                objMessagingQueueRecord.setIsProcessing(true, System.currentTimeMillis());
                objMessagingQueueRecord.increaseNumSendingAttempts();
                
                RecordMessageData objRecordMessageData = objMessagingQueueRecord.data;
                mObserver.dequeuedMessageSend(
                        objRecordMessageData.confSessionUri, 
                        objRecordMessageData.conversationId, 
                        objRecordMessageData.associatedLineNumber, 
                        objRecordMessageData.conversationClosed,
                        objRecordMessageData.subject, 
                        objRecordMessageData.messageId,
                        objRecordMessageData.messageType,
                        objRecordMessageData.messageLength,
                        objRecordMessageData.messageText,
                        objRecordMessageData.dateTime, 
                        objRecordMessageData.recipientUris, 
                        objRecordMessageData.requestReport,
                        objRecordMessageData.msrpSessionMode);

                mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
                
                isAQueuedRecordSentToBeProcessed = true;
            }
            
            else if (objMessagingQueueRecord.recordType == QUEUE_RECORD_DISPLAYED_NOTIFICATION) {
                objMessagingQueueRecord.setIsProcessing(true, System.currentTimeMillis());
                objMessagingQueueRecord.increaseNumSendingAttempts();
                
                RecordMessageData objRecordMessageData = objMessagingQueueRecord.data;
                mObserver.dequeuedDisplayNotificationSend(
                        objRecordMessageData.conversationId, 
                        objRecordMessageData.imdnConfSessionUri,
                        objRecordMessageData.associatedLineNumber,
                        objRecordMessageData.messageId,
                        objRecordMessageData.dateTime,
                        objRecordMessageData.imdnSenderUri,
                        objRecordMessageData.imdnStatus,
                        objRecordMessageData.msrpSessionMode);
                
                mObserver.scheduleBufferControlTimer(SIP_TIMEOUT_CHECK_TIME_SAFE);
                
                isAQueuedRecordSentToBeProcessed = true;
            }
            
            else if (objMessagingQueueRecord.recordType == QUEUE_RECORD_IS_COMPOSING_NOTIFICATION) {
                objMessagingQueueRecord.setIsProcessing(true, System.currentTimeMillis());
                objMessagingQueueRecord.increaseNumSendingAttempts();
                
                // Only this branch passes the method's own arguments instead of stored data,
                // because is-composing records have none. It also requests no timer.
                mObserver.dequeuedIsComposingNotificationSend(
                        strConversationId, 
                        strAssociatedLineNumber);
                
                isAQueuedRecordSentToBeProcessed = true;
            }
        }
        
        return isAQueuedRecordSentToBeProcessed;
    }



    /**
     * Status 2 gives the first group of codes a session retry and then a fallback, gives 603 and
     * 416 nothing, and gives any other code a fallback on the first failure only. Status 14 counts
     * only with mode 1. Status 11 retries in either mode. Any other status returns ACTION_USER.
     */
    private int handleMessage_SIPandMSRPResponseCodes(int status, int responseCode, int numSendingAttempts, int msrpSessionMode) {

        int action = ACTION_USER;
        
        if (status == 2) {
            switch (responseCode) {
                case 600:
                case 503:
                case 480:
                case 300:
                case 302:
                case 301:
                case 481:
                case 500:
                case 305:
                    // numSendingAttempts here is the count of earlier tries, so 0 means the first
                    // failure. From 2 on, the result stays ACTION_USER.
                    if (numSendingAttempts == 0) {
                        action = ACTION_RETRY_SESSION;
                    }
                    else if (numSendingAttempts == 1) {
                        action = ACTION_RETRY_FALLBACK;
                    }
                    break;
                case 603:
                case 416:
                    /** No action to take */
                    break;
                default:
                    if (numSendingAttempts == 0) {
                        action = ACTION_RETRY_FALLBACK;
                    }
                    break;
            }
        }
        else if (status == 14 && msrpSessionMode == 1) {
            switch(responseCode) {
                case 408: //request timeout
                    if (numSendingAttempts == 0) {
                        action = ACTION_RETRY_SESSION;
                    }
                    else if (numSendingAttempts == 1) {
                        action = ACTION_RETRY_FALLBACK;
                    }
                    break;
                case 403: //forbidden
                case 400: //bad request
                case 413:
                    if (numSendingAttempts == 0) {
                        action = ACTION_RETRY_FALLBACK;
                    }
                    break;
                case 415: //unsupported media type
                case 501:
                case 506:
                case 423:
                    // No action required
                    break;
                case 481:
                    if (numSendingAttempts == 0) {
                        action = ACTION_RETRY_SESSION;
                    }
                    break;
                    
                default:
                    // This branch returns a fallback whatever the attempt count.
                    action = ACTION_RETRY_FALLBACK;
                    break;

            }
        }
        else if (status == 11) {
            if (msrpSessionMode == 1) {
                if (numSendingAttempts == 0) {
                    action = ACTION_RETRY_SESSION;
                }
                else if (numSendingAttempts == 1) {
                    action = ACTION_RETRY_FALLBACK;
                }
            }
            else {
                if (numSendingAttempts == 0) {
                    action = ACTION_RETRY_FALLBACK;
                }
            }
        }
        
        return action;
    }
    
    
    
    /**
     * Only status 14 with mode 1 leads to a retry, and it is always a fallback. Every other
     * combination returns ACTION_USER, so the notification is removed and reported.
     */
    private int handleIMDN_SIPandMSRPResponseCodes(int status, int responseCode, int numSendingAttempts, int msrpSessionMode) {
        
        int action = ACTION_USER;
        
        if (status == 2) {
            /** No action to take */
        }
        
        else if (status == 14) {
          if (msrpSessionMode == 1) {
                switch(responseCode) {
                    case 403: //forbidden
                    case 423:
                    case 408: //request timeout
                    case 501:
                    case 400: //bad request
                    case 413:
                    case 415: //unsupported media type
                    case 506:
                    case 481:
                        // The listed codes retry once. Unlisted codes reach the default branch,
                        // which retries whatever the attempt count.
                        if (numSendingAttempts == 0) {
                            action = ACTION_RETRY_FALLBACK;
                        }
                        break;

                    default:
                        action = ACTION_RETRY_FALLBACK;
                        break;
                }
            }
            else {
                /** No action to take */
            }
        }
        
        return action;
    }
    
    
    /**
     * A non-static inner class, so each record belongs to its MessagingQueueImpl instance.
     * conversationId and messageId are kept beside data, so is-composing records, whose data is
     * null, can still be matched.
     */
    public class MessagingQueueRecord {
        
        int recordType;
        /**
         * Enqueue time. The 500 ms and 3000 ms staleness checks measure from here, not from
         * processingStartTime.
         */
        long timestamp;
        /**
         * Dispatch time, set together with isProcessing. The timeout check measures its 34000 ms
         * from here.
         */
        long processingStartTime;
        /**
         * True from dispatch until removal, except where enqueueMessageSend clears it on an old
         * displayed notification. A record with this flag set blocks new dispatches for its
         * conversation.
         */
        boolean isProcessing;
        String conversationId;
        String associatedLineNumber;
        String messageId;
        /**
         * Null for is-composing records.
         */
        RecordMessageData data;
        
        /**
         * Dispatch count. Each send and resend adds one, and the response handlers receive the
         * count minus one.
         */
        int numSendingAttempts;
        
        
        
        public MessagingQueueRecord(
                int Type, 
                long Timestamp, 
                long processingStartTime,
                boolean IsProcessing, 
                String ConversationID, 
                String AssociatedLineNumber, 
                String ImmessageID, 
                RecordMessageData Data) {
            
            this.recordType = Type;
            this.timestamp = Timestamp;
            this.processingStartTime = processingStartTime;
            this.isProcessing = IsProcessing;
            this.conversationId = ConversationID;
            this.associatedLineNumber = AssociatedLineNumber;
            this.messageId = ImmessageID;
            this.data = Data;
            
            numSendingAttempts = 0;
        }
        
        
        
        /**
         * The start time is replaced on every call, even when the flag is cleared.
         */
        public void setIsProcessing(boolean isProcessing, long processingStartTime) {

            this.isProcessing = isProcessing;
            this.processingStartTime = processingStartTime;
        }
        
        
        
        public void increaseNumSendingAttempts() {

            numSendingAttempts++;
        }
    }
    
    
    
    /**
     * Holds everything needed to rebuild a send call. The first group of fields serves outgoing
     * messages and the imdn* group serves displayed notifications.
     */
    public class RecordMessageData {
        
        String confSessionUri = null;
        String conversationId = null;
        String associatedLineNumber = null;
        boolean conversationClosed;
        String subject = null;
        String messageId = null;
        int messageType;
        int messageLength;
        String messageText = null;
        String dateTime = null;
        String[] recipientUris = null;
        boolean requestReport;
        /**
         * The mode of the first dispatch. Retries pass 1 or 0 directly, and the response handlers
         * read this stored value.
         */
        int msrpSessionMode;
        
        String imdnConfSessionUri = null;
        String imdnSenderUri = null;
        int imdnStatus;
        
        
        
        public RecordMessageData(
                String confSessionUri, 
                String conversationId,
                String associatedLineNumber,
                boolean conversationClosed,
                String subject, 
                String messageId,
                int messageType,
                int messageLength,
                String messageText,
                String dateTime,
                String[] recipientUris, 
                boolean requestReport,
                int msrpSessionMode,
                String imdnConfSessionUri,
                String imdnSenderUri,
                int imdnStatus) {

            this.confSessionUri = confSessionUri;
            this.conversationId = conversationId;
            this.associatedLineNumber = associatedLineNumber;
            this.conversationClosed = conversationClosed;
            this.subject = subject;
            this.messageId = messageId;
            this.messageType = messageType;
            this.messageLength = messageLength;
            this.messageText = messageText;
            this.dateTime = dateTime;
            this.recipientUris = recipientUris;
            this.requestReport = requestReport;
            this.msrpSessionMode = msrpSessionMode;
            
            this.imdnConfSessionUri = imdnConfSessionUri;
            this.imdnSenderUri = imdnSenderUri;
            this.imdnStatus = imdnStatus;
        }
    }
    
    
    
    /**
     * Callbacks through which the queue performs every send and reports every final result. The
     * queue itself sends nothing.
     */
    public interface EventsObserver {
        
        /**
         * Requested with 36000 ms on each message or display-notification dispatch, and never for
         * is-composing ones.
         */
        public void scheduleBufferControlTimer(final int timeInterval);
        
        
        
        /**
         * Called on the first dispatch, on each retry and on each timeout resend. Retries pass
         * mode 1 or 0 in place of the stored mode.
         */
        public void dequeuedMessageSend(
                String confSessionUri, 
                String conversationId,
                String associatedLineNumber,
                boolean conversationClosed,
                final String subject, 
                final String messageId,
                final int messageType,
                int messageLength,
                final String messageText,
                final String dateTime,
                final String[] recipientUris, 
                final boolean requestReport,
                final int msrpSessionMode);
        
        
        
        /**
         * Called when a message record ends, including the status 6 report from the timeout check.
         * Failures that lead to a resend do not reach it.
         */
        public void dequeuedMessageSendCnf(
                final String confSessionUri,
                final String conversationId,
                final String associatedLineNumber,
                final String strMessageID,
                final int status,
                final int statusCode);
        
        
        
        public void dequeuedDisplayNotificationSend(
                String conversationId, 
                String confSessionUri,
                String associatedLineNumber,
                String messageId,
                String dateTime, 
                String senderUri,
                int status,
                final int msrpSessionMode);
        
        
        
        /**
         * Called on each display-notification confirmation that is not retried, and on timeout
         * with status 6.
         */
        public void dequeuedDisplayNotificationSendCnf(
                final String conversationId,
                final String lineNumber,
                final String messageId,
                final int status,
                final int statusCode);
        
        
        
        /**
         * Receives only the conversation and line, because the queue keeps no data for these
         * records.
         */
        public void dequeuedIsComposingNotificationSend(
                String conversationId, 
                String lineNumber);
        
        
        
        /**
         * Called for every is-composing confirmation, after the queue has already dispatched the
         * conversation's next record if the conversation was idle.
         */
        public void dequeuedIsComposingNotificationSendCnf(
                final String conversationId,
                final String lineNumber,
                final int status,
                final int statusCode);
    }
}
