/*
 * Builds Android contacts-provider write operations for one RCS raw contact and appends them to a
 * shared BatchOperation, without applying them. A factory picks the mode: createNewContact queues
 * a RawContacts insert for the active account right away, and later data rows back-reference its
 * batch index; the other factories bind the instance to an existing raw contact id. Each add
 * method clears the reused mValues, fills one data row (name, photo, note, or a vendor capability
 * or presence MIME type keyed by the contact's MSISDN) and queues an insert. Update methods queue
 * updates against a caller-given URI. Every URI carries the sync-adapter query flag, and the
 * builder methods return this so calls can be chained.
 */
package com.norlerel.android.rcs.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.norlerel.android.common.Log;
import com.norlerel.android.rcs.accountmanager.MingleAccountManager;
import com.norlerel.android.rcs.cd.Capabilities;
import com.norlerel.android.rcs.cd.RcseContactCapabilities;
import com.norlerel.android.rcs.presence.PresenceInfo;
import com.norlerel.android.rcs.presence.PresenceInfo.Status;

import java.io.ByteArrayOutputStream;

/**
 * Instances come only from the three static factories, and each is tied to one raw contact and one
 * batch for its lifetime. Its add and update calls append in call order, so the batch order
 * follows the order in which the caller chains them.
 */
public class ContactServices {
    private static final String TAG = "ContactServices";

	/**
	 * This is the caller-owned list of pending operations. The shown code only appends to it and
	 * never applies or clears it.
	 */
	private BatchOperation mBatchOperation;
    /**
     * Set true only by the sourceId constructor. It selects whether data rows get their raw
     * contact id by back reference or from mRawContactId.
     */
    private boolean mIsNewContact;
    /**
     * Holds the builder for the operation being queued. Each queuing step overwrites it, and the
     * built operation is what goes into the batch.
     */
    private ContentProviderOperation.Builder mBuilder;
    /**
     * Batch index of the RawContacts insert queued by the new-contact constructor. Example: if the
     * batch already holds 3 operations, that insert lands at index 3, and every later data insert
     * takes its RAW_CONTACT_ID from result 3.
     */
    private int mBackReference;
    /**
     * Yield flag for the next operation queued through addInsertOp or addUpdateOp. It starts true
     * and is set false after the first such operation, so at most the first of them may be a yield
     * point.
     */
    private boolean mYield = true;
    /**
     * Scratch values reused by every method. The add and update methods clear it before filling
     * it, so its contents describe only the row being queued at that moment.
     */
    private final ContentValues mValues = new ContentValues();
    /**
     * Target raw contact for instances built from an id. It stays 0 and is ignored when
     * mIsNewContact is true.
     */
    private long mRawContactId;
    
	/**
	 * Queues the RawContacts insert during construction. A back reference must point to an earlier
	 * operation, so this must be called before any data rows for the contact are added to the
	 * batch.
	 */
	public static ContactServices createNewContact(Context context, String sourceId, BatchOperation batchOperation) {
		return new ContactServices(context, sourceId, batchOperation);
	}
	
	/**
	 * Queues nothing by itself. Later add calls write RAW_CONTACT_ID as a plain value, and update
	 * calls act on URIs the caller supplies.
	 */
	public static ContactServices updateExistingContact(Context context, long rawContactId, BatchOperation batchOperation) {
		return new ContactServices(context, rawContactId, batchOperation);
	}
	
	/**
	 * Produces the same state as updateExistingContact: the instance is bound to rawContactId, and
	 * this call queues no operation itself.
	 */
	public static ContactServices deleteExistingContact(Context context, long rawContactId, BatchOperation batchOperation) {
		return new ContactServices(context, rawContactId, batchOperation);
	}
	
	/**
	 * Shared by the other two constructors. The context argument is not stored.
	 */
	private ContactServices(Context context, BatchOperation batchOperation) {
		this.mBatchOperation = batchOperation;
	}
	
	private ContactServices(Context context, String sourceId, BatchOperation batchOperation) {
    	this(context, batchOperation);
		Log.v(TAG, "Create rawcontact for Mingle RCS");
		Log.i(TAG, "sourceId :" + sourceId);
		
		// This is read before the add at the end of this constructor, so it equals the index the
		// raw contact insert will occupy. Reading size() after the add would point one past it.
		mBackReference = this.mBatchOperation.size(); 
        mIsNewContact = true;
		// The account type and name of the currently active account become the owner of the new
		// raw contact.
		Account activeAccount = MingleAccountManager.getInstance().getActiveAccount();
		mValues.put(RawContacts.SOURCE_ID, sourceId);
		mValues.put(RawContacts.ACCOUNT_TYPE, activeAccount.type);
		mValues.put(RawContacts.ACCOUNT_NAME, activeAccount.name);
		// Yield is allowed on this insert whatever mYield holds, and mYield stays true. So the
		// first data row queued afterwards also allows yield.
		mBuilder = newInsertCpo(RawContacts.CONTENT_URI, true).withValues(mValues);
		batchOperation.add(mBuilder.build());
	}
	
	private ContactServices(Context context, long rawContactId, BatchOperation batchOperation) {
    	this(context, batchOperation);
		mIsNewContact = false;
		mRawContactId = rawContactId;
	}

	/**
	 * Returns an empty string for any capability not listed. contactInfo is read only for
	 * CAP_REGISTRATION, so callers may pass null for every other capability.
	 */
	private static String getCapabilitySummary(Capabilities cap, RcseContactInfo contactInfo) {
		String summary = "";

		// The four CPM messaging capabilities (pager, large, deferred, system) share one label, as
		// do the two geolocation pull variants.
		switch (cap) {
			case CAP_CPM_CHAT:
				summary = "CPM Chat";
				break;
			case CAP_CPM_FT:
				summary = "CPM File Transfer";
				break;
			case CAP_CPM_PAGER_MSG:
				summary = "CPM Standalone Messaging";
				break;
			case CAP_CPM_LARGE_MSG:
				summary = "CPM Standalone Messaging";
				break;
			case CAP_CPM_DEFERRED_MSG:
				summary = "CPM Standalone Messaging";
				break;
			case CAP_CPM_SYSTEM_MSG:
				summary = "CPM Standalone Messaging";
				break;
			case CAP_CD_PRESENCE:
				summary = "Presence discovery";
				break;
			case CAP_SOCIAL_PRESENCE:
				summary = "Social presence";
				break;
			// Example: an MSISDN of 123 gives "Refresh: 123".
			case CAP_REGISTRATION:
				summary = "Refresh: " + contactInfo.getCapabilities().getMsisdn();
				break;
			case CAP_CHAT:
				summary = "Chat";
				break;
			case CAP_FILE_TRANSFER:
				summary = "File transfer";
				break;
			case CAP_FILE_TRANSFER_THUMB:
				summary = "File transfer thumbnail";
				break;
			case CAP_FILE_TRANSFER_SF:
				summary = "File transfer store & forward";
				break;
			case CAP_FILE_TRANSFER_HTTP:
				summary = "File transfer via HTTP";
				break;
			case CAP_IMAGE_SHARE:
				summary = "Image share";
				break;
			case CAP_GROUP_CHAT:
				summary = "Group chat";
				break;
			case CAP_VIDEO_SHARE_NO_CALL:
				summary = "Video share";
				break;
			case CAP_VIDEO_SHARE_ON_CALL:
				summary = "Video share on call";
				break;
			case CAP_IP_VOICE_CALL:
				summary = "Call";
				break;
			case CAP_RCS_IP_VOICE_CALL:
				summary = "RCS IP audio call";
				break;
			case CAP_IP_VIDEO_CALL:
				summary = "Video Call";
				break;
			case CAP_RCS_IP_VIDEO_CALL:
				summary = "RCS IP Video call";
				break;
			case CAP_MESSAGING:
				summary = "SMSoIP";
				break;
			case CAP_GEOLOCATION_PUSH:
				summary = "Geolocation push";
				break;
			case CAP_GEOLOCATION_PULL:
			case CAP_GEOLOCATION_PULL_FT:
				summary = "Geolocation pull";
				break;
		}
		
		return summary;
	}

	/**
	 * Unlike getCapabilitySummary, this always reads contactInfo, so it must not be null. A
	 * capability not listed yields just ": " followed by the MSISDN.
	 */
	private static String getCapabilityDetailLabel(Capabilities cap, RcseContactInfo contactInfo) {
		String text = "";

		switch (cap) {
			case CAP_CPM_CHAT:
				text = "CPM Chat";
				break;
			case CAP_CPM_FT:
				text = "CPM File Transfer";
				break;
			case CAP_CPM_PAGER_MSG:
				text = "CPM Standalone Messaging";
				break;
			case CAP_CPM_LARGE_MSG:
				text = "CPM Standalone Messaging";
				break;
			case CAP_CPM_DEFERRED_MSG:
				text = "CPM Standalone Messaging";
				break;
			case CAP_CPM_SYSTEM_MSG:
				text = "CPM Standalone Messaging";
				break;
			case CAP_CD_PRESENCE:
				text = "Presence discovery";
				break;
			case CAP_SOCIAL_PRESENCE:
				text = "Social presence";
				break;
			case CAP_REGISTRATION:
				text = "Refresh";
				break;
			case CAP_CHAT:
				text = "Chat";
				break;
			case CAP_FILE_TRANSFER:
				text = "File transfer";
				break;
			case CAP_FILE_TRANSFER_THUMB:
				text = "File transfer thumbnail";
				break;
			case CAP_FILE_TRANSFER_SF:
				text = "File transfer store & forward";
				break;
			case CAP_FILE_TRANSFER_HTTP:
				text = "File transfer via HTTP";
				break;
			case CAP_IMAGE_SHARE:
				text = "Image share";
				break;
			case CAP_GROUP_CHAT:
				text = "Group chat";
				break;
			case CAP_VIDEO_SHARE_NO_CALL:
				text = "Video share";
				break;
			case CAP_VIDEO_SHARE_ON_CALL:
				text = "Video share on call";
				break;
			case CAP_IP_VOICE_CALL:
				text = "Call";
				break;
			case CAP_RCS_IP_VOICE_CALL:
				text = "RCS IP audio call";
				break;
			case CAP_IP_VIDEO_CALL:
				text = "Video Call";
				break;
			case CAP_RCS_IP_VIDEO_CALL:
				text = "RCS IP Video call";
				break;
			case CAP_MESSAGING:
				text = "SMSoIP";
				break;
			case CAP_GEOLOCATION_PUSH:
				text = "Geolocation push";
				break;
			case CAP_GEOLOCATION_PULL:
			case CAP_GEOLOCATION_PULL_FT:
				text = "Geolocation pull";
				break;
		}
		// Appended after the switch for every capability. Example: CAP_CHAT with MSISDN 123 gives
		// "Chat: 123", and CAP_REGISTRATION gives "Refresh: 123", the same text as
		// getCapabilitySummary for that capability.
		text += ": " + contactInfo.getCapabilities().getMsisdn();

		return text;
	}

    /**
     * Queues one row of the vendor registration MIME type, and skips it entirely when the MSISDN
     * is null or empty. DATA2 and DATA3 both become "Refresh: <msisdn>". DATA6 carries the last
     * capability refresh time and DATA7 the Android raw contact id held in contactInfo.
     */
    public ContactServices addRegistrationStatus(RcseContactInfo contactInfo) {
   		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) { 
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.registration");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_REGISTRATION, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_REGISTRATION, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		mValues.put(Data.DATA6, contactInfo.getLastCapabilityRefreshTimestamp());
      		mValues.put(Data.DATA7, contactInfo.getAndroidRawContactId());
   			addInsertOp();
        }
        return this;
    }
    
    /**
     * Queues a StructuredName insert that holds only the non-empty name parts. Example: ("Ana",
     * "") stores just GIVEN_NAME and the MIME type, while (null, "") leaves mValues empty and
     * nothing is queued.
     */
    public ContactServices addName(String givenName, String familyName) {
   		mValues.clear();
        if (!TextUtils.isEmpty(givenName)) {
      		mValues.put(StructuredName.GIVEN_NAME, givenName);
      		mValues.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
        if (!TextUtils.isEmpty(familyName)) {
      		mValues.put(StructuredName.FAMILY_NAME, familyName);
      		// MIMETYPE is put in both branches so that it is present whenever either name part is.
      		mValues.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        }
   		if (mValues.size() > 0) {
   			addInsertOp();
   		}
        return this;
    }
    
    /**
     * Encodes the bitmap as PNG and queues a Photo data insert. A null photo returns null instead
     * of this, so a call chained after it would throw NullPointerException.
     */
    public ContactServices addPhoto(Bitmap photo) {
   		mValues.clear();
        if (photo == null) {
        	return null;
        }
    	ByteArrayOutputStream photoOutputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 does not lower image quality. The full
		// encoded image is stored in the row.
		photo.compress(Bitmap.CompressFormat.PNG, 0, photoOutputStream);
		byte[] bitmapByteArray = photoOutputStream.toByteArray();
        mValues.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
   		mValues.put(Photo.PHOTO, bitmapByteArray);
		if (mValues.size() > 0) {
			addInsertOp();
		}
        return this;
    }
    
    /**
     * Builds a list of supported capabilities from the capability flags and queues it as a Note
     * row. Unlike the capability rows, the note is queued even when the MSISDN is empty. Example:
     * with only chat and file transfer supported, the text is "Supported capabilities: \n- Chat
     * \n- File transfer \n".
     */
    public ContactServices addNote(RcseContactInfo contactInfo) {
   		mValues.clear();
   		String noteText = "Supported capabilities: \n";
   		RcseContactCapabilities capability = contactInfo.getCapabilities();
   		
   		// contactInfo is passed as null because no capability in this list is CAP_REGISTRATION,
   		// the only case that reads it.
   		if (capability.getPresenceDiscoverySupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CD_PRESENCE, null) + " \n";
   		}
   		if (capability.getSocialPresenceSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_SOCIAL_PRESENCE, null) + " \n";
   		}
   		if (capability.getSipMsgSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_MESSAGING, null) + " \n";
   		}
   		if (capability.getImSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CHAT, null) + " \n";
   		}
   		if (capability.getFtSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_FILE_TRANSFER, null) + " \n";
   		}
   		if (capability.getImageShareSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_IMAGE_SHARE, null) + " \n";
   		}
   		if (capability.getVideoShareSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_VIDEO_SHARE_NO_CALL, null) + " \n";
   		}
   		if (capability.getAudioCallsSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_IP_VOICE_CALL, null) + " \n";
   		}
   		if (capability.getVideoCallsSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_IP_VIDEO_CALL, null) + " \n";
   		}
   		if (capability.getGeoLocationPushSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PUSH, null) + " \n";
   		}   
   		if (capability.getGeoLocationPullSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PULL, null) + " \n";
   		}   
   		if (capability.getGeoLocationPullFtSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PULL_FT, null) + " \n";
   		}   		
   		if (capability.getCpmChatSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CPM_CHAT, null) + " \n";
   		}
   		if (capability.getCpmFtSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CPM_FT, null) + " \n";
   		}
   		// The standalone-message flag maps to CAP_CPM_PAGER_MSG, whose label is "CPM Standalone
   		// Messaging".
   		if (capability.getCpmStandaloneMsg()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CPM_PAGER_MSG, null) + " \n";
   		}   
   		// If the text still equals the header, no flag was set, and the note then reads "Supported
   		// capabilities: \n- none supported".
   		if (noteText.equals("Supported capabilities: \n")) {
   			noteText += "- none supported";
   		}
		mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
   		mValues.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        mValues.put(Note.NOTE, noteText);
   		addInsertOp();
        return this;
    }

    /**
     * Each addCapability_ method follows one pattern. It skips when the MSISDN is null or empty;
     * otherwise it queues a row of its own vendor MIME type, with DATA1 and DATA4 set to the
     * MSISDN, DATA2 to the short label and DATA3 to "<label>: <msisdn>". This one uses
     * CAP_MESSAGING, so DATA2 is "SMSoIP".
     */
    public ContactServices addCapability_sipMessage(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.sipmessage");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_MESSAGING, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_MESSAGING, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
         	addInsertOp();
         }
        return this;
    }

    /**
     * Example: MSISDN 123 gives DATA2 "Chat" and DATA3 "Chat: 123" under the chat MIME type.
     */
    public ContactServices addCapability_im(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.chat");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_CHAT, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_CHAT, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
     		addInsertOp();
        }
        return this;
    }

    /**
     * Uses CAP_FILE_TRANSFER, which gives "File transfer" and "File transfer: <msisdn>".
     */
    public ContactServices addCapability_ft(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
        	mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
       		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.filetransfer");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_FILE_TRANSFER, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_FILE_TRANSFER, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }

    /**
     * Uses CAP_IMAGE_SHARE, which gives "Image share" and "Image share: <msisdn>".
     */
    public ContactServices addCapability_image_share(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.imageshare");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_IMAGE_SHARE, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_IMAGE_SHARE, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }

    /**
     * Uses CAP_VIDEO_SHARE_NO_CALL, so the label is "Video share" rather than the on-call variant.
     */
    public ContactServices addCapability_video_share(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.videoshare");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_VIDEO_SHARE_NO_CALL, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_VIDEO_SHARE_NO_CALL, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }

    /**
     * Labels come from CAP_IP_VOICE_CALL ("Call"), not from the RCS IP audio call entry.
     */
    public ContactServices addCapability_voip_audio(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.voipaudio");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_IP_VOICE_CALL, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_IP_VOICE_CALL, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }

    /**
     * Labels come from CAP_IP_VIDEO_CALL ("Video Call"), not from the RCS IP video entry.
     */
    public ContactServices addCapability_voip_video(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.voipvideo");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_IP_VIDEO_CALL, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_IP_VIDEO_CALL, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }

    /**
     * Uses CAP_GEOLOCATION_PUSH, which gives "Geolocation push" and "Geolocation push: <msisdn>".
     */
    public ContactServices addCapability_geoPush(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.geolocationPush");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PUSH, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_GEOLOCATION_PUSH, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }    

    /**
     * addCapability_geoPull and addCapability_geoPullFt produce identical "Geolocation pull"
     * labels. Only the MIME type tells the two rows apart.
     */
    public ContactServices addCapability_geoPull(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.geolocationPull");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PULL, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_GEOLOCATION_PULL, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }    
    
    /**
     * Same labels as addCapability_geoPull. The separate MIME type is what distinguishes this row.
     */
    public ContactServices addCapability_geoPullFt(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
    		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.geolocationPullFt");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PULL_FT, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_GEOLOCATION_PULL_FT, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
       		addInsertOp();
       }
        return this;
    }    
    
    /**
     * Same shape as the capability rows, but the labels are fixed strings rather than results of
     * the capability switches: DATA2 "Geolocation" and DATA3 "Geolocation: <msisdn>".
     */
    public ContactServices addGeolocRecord(RcseContactInfo contactInfo) {
   		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
            mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.geolocation");
            mValues.put(Data.DATA2, "Geolocation");
            mValues.put(Data.DATA3, "Geolocation: " + contactInfo.getCapabilities().getMsisdn());
            mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
   			addInsertOp();
        }
        return this;
    }

    /**
     * Uses CAP_SOCIAL_PRESENCE, which gives "Social presence" and "Social presence: <msisdn>".
     */
    public ContactServices addCapability_socialPresence(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.socialPresence");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_SOCIAL_PRESENCE, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_SOCIAL_PRESENCE, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
         	addInsertOp();
         }
        return this;
    }

    /**
     * Uses CAP_CPM_CHAT, which gives "CPM Chat" and "CPM Chat: <msisdn>".
     */
    public ContactServices addCapability_cpmChat(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.cpmChat");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_CPM_CHAT, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_CPM_CHAT, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
         	addInsertOp();
         }
        return this;
    }

    /**
     * Uses CAP_CPM_FT, which gives "CPM File Transfer" and "CPM File Transfer: <msisdn>".
     */
    public ContactServices addCapability_cpmFt(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.cpmFt");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_CPM_FT, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_CPM_FT, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
           	addInsertOp();
   		}
        return this;
    }

    /**
     * Uses CAP_CPM_PAGER_MSG for both labels, the same mapping addNote uses for the
     * standalone-message flag.
     */
    public ContactServices addCapability_cpmStandaloneMsg(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
      		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.cpmStandaloneMsg");
      		mValues.put(Data.DATA2, getCapabilitySummary(Capabilities.CAP_CPM_PAGER_MSG, contactInfo));
      		mValues.put(Data.DATA3, getCapabilityDetailLabel(Capabilities.CAP_CPM_PAGER_MSG, contactInfo));
      		mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
             addInsertOp();
    	}
        return this;
    }

    /**
     * Queues a presence row keyed by the MSISDN, with content that depends on the sharing status.
     * getPresenceInfo() must be non-null whenever the MSISDN is non-empty. DATA5 always stores the
     * status enum name.
     */
    public ContactServices addPresenceInfo(RcseContactInfo contactInfo) {
 		mValues.clear();
        if (!TextUtils.isEmpty(contactInfo.getCapabilities().getMsisdn())) {
        	PresenceInfo presenceInfo = contactInfo.getPresenceInfo();
            mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
            mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.mingle.presence");
            mValues.put(Data.DATA4, contactInfo.getCapabilities().getMsisdn());
            
            mValues.put(Data.DATA5, presenceInfo.getStatus().name());
            
            // INACTIVE and INVITED rows carry only action labels. ACTIVE rows also store
            // availability as 1 or 0 in DATA8, the presence JSON in DATA9, the last update time in
            // DATA6 and the raw contact id in DATA7. A status that matches none of the branches is
            // still queued, without labels.
            if (presenceInfo.getStatus() == Status.INACTIVE) {
         		mValues.put(Data.DATA2, "Invite to share presence");
           		mValues.put(Data.DATA3, "Invite to share presence");
            } else if (presenceInfo.getStatus() == Status.INVITED) {
               	mValues.put(Data.DATA2, "Waiting user to share presence");
           		mValues.put(Data.DATA3, "Waiting user to share presence");
            } else if (presenceInfo.getStatus() == Status.ACTIVE) {
              	mValues.put(Data.DATA2, "Stop sharing presence");
           		mValues.put(Data.DATA3, "Stop sharing presence");
                mValues.put(Data.DATA8, presenceInfo.isAvailability() ? 1 : 0);
                mValues.put(Data.DATA9, presenceInfo.toJSONString());
               	mValues.put(Data.DATA6, presenceInfo.getLastUpdateTime());
           		mValues.put(Data.DATA7, contactInfo.getAndroidRawContactId());
            } 
         	addInsertOp();
        }
        return this;
    }
    
    /**
     * Queues an update at uri that holds only the name parts differing from the originals.
     * TextUtils.equals treats two nulls as equal. Example: going from ("Ana", "Lee") to ("Anna",
     * "Lee") writes only GIVEN_NAME, and no change queues nothing. A part changed to null is
     * written as null.
     */
    public ContactServices updateName(Uri uri, String originName, String originLastName, String givenName, String familyName) {
   		mValues.clear();
        if (!TextUtils.equals(originName, givenName)) {
      		mValues.put(StructuredName.GIVEN_NAME, givenName);
        }
        if (!TextUtils.equals(originLastName, familyName)) {
       		mValues.put(StructuredName.FAMILY_NAME, familyName);
        }
   		if (mValues.size() > 0) {
   			addUpdateOp(uri);
   		}
        return this;
    }
    
    /**
     * Returns null on a null photo before touching mValues. Otherwise it replaces the photo at uri
     * with the PNG encoding of the bitmap, as addPhoto does for inserts.
     */
    public ContactServices updatePhoto(Uri uri, Bitmap photo) {
        if (photo == null) {
        	return null;
        }
   		mValues.clear();
    	ByteArrayOutputStream photoOutputStream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 0, photoOutputStream);
		byte[] bitmapByteArray = photoOutputStream.toByteArray();
   		mValues.put(Photo.PHOTO, bitmapByteArray);
        mValues.put(Photo.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}
        return this;
    }
    
    /**
     * Builds the same capability list as addNote and always queues an update at uri, even when
     * nothing changed. One difference: the video-call flag is labelled through
     * CAP_RCS_IP_VIDEO_CALL, so that line reads "RCS IP Video call" rather than "Video Call".
     */
    public ContactServices updateNote(Uri uri, RcseContactInfo contactInfo) {
   		mValues.clear();
   		String noteText = "Supported capabilities: \n";
   		RcseContactCapabilities capability = contactInfo.getCapabilities();
   		if (capability.getPresenceDiscoverySupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CD_PRESENCE, null) + " \n";
   		}
   		if (capability.getSocialPresenceSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_SOCIAL_PRESENCE, null) + " \n";
   		}
   		if (capability.getSipMsgSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_MESSAGING, null) + " \n";
   		}
   		if (capability.getImSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CHAT, null) + " \n";
   		}
   		if (capability.getFtSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_FILE_TRANSFER, null) + " \n";
   		}
   		if (capability.getImageShareSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_IMAGE_SHARE, null) + " \n";
   		}
   		if (capability.getVideoShareSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_VIDEO_SHARE_NO_CALL, null) + " \n";
   		}
   		if (capability.getAudioCallsSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_IP_VOICE_CALL, null) + " \n";
   		}
   		if (capability.getVideoCallsSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_RCS_IP_VIDEO_CALL, null) + " \n";
   		}
   		if (capability.getGeoLocationPushSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PUSH, null) + " \n";
   		}   
   		if (capability.getGeoLocationPullSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PULL, null) + " \n";
   		}   
   		if (capability.getGeoLocationPullFtSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_GEOLOCATION_PULL_FT, null) + " \n";
   		}   		
   		if (capability.getCpmChatSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CPM_CHAT, null) + " \n";
   		}
   		if (capability.getCpmFtSupport()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CPM_FT, null) + " \n";
   		}
   		if (capability.getCpmStandaloneMsg()) {
   			noteText += "- " + getCapabilitySummary(Capabilities.CAP_CPM_PAGER_MSG, null) + " \n";
   		}   
   		if (noteText.equals("Supported capabilities: \n")) {
   			noteText += "- none supported";
   		}
		mValues.put(Data.DATA1, contactInfo.getCapabilities().getMsisdn());
   		mValues.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
        mValues.put(Note.NOTE, noteText);
        // Unlike updateName and updatePhoto, no size check guards this call, because mValues
        // always holds three entries at this point.
        addUpdateOp(uri);
        return this;
    }

    /**
     * Queues one Data insert built from mValues and attaches it to the raw contact. Existing
     * contacts get the stored id as a plain value. New contacts get a back reference to the batch
     * index of their RawContacts insert, which is resolved when the batch is applied.
     */
    private void addInsertOp() {
        if (!mIsNewContact) {
            mValues.put(Data.RAW_CONTACT_ID, mRawContactId);
        }
        // The builder is filled with values and the back reference before build(), because a built
        // ContentProviderOperation can no longer be changed.
        mBuilder = newInsertCpo(addCallerIsSyncAdapterParameter(Data.CONTENT_URI), mYield);
        mBuilder.withValues(mValues);
        if (mIsNewContact) {
            // the raw contact id comes from the insert queued by the constructor
            mBuilder.withValueBackReference(Data.RAW_CONTACT_ID, mBackReference);
        }
        // With yield cleared, the rows queued after this one are not yield points, so they are
        // applied in the same transaction segment as it.
        mYield = false;

        mBatchOperation.add(mBuilder.build());
    }
    
    /**
     * Public, and uses mValues as the last method left it, without clearing. A caller invoking it
     * directly gets whatever values were filled most recently. It follows the same mYield rule as
     * addInsertOp.
     */
    public void addUpdateOp(Uri uri) {
        mBuilder = newUpdateCpo(uri, mYield).withValues(mValues);
        mYield = false;
        mBatchOperation.add(mBuilder.build());
    }
    
    /**
     * Static helper used by both the constructor and the instance methods. It tags the URI as
     * sync-adapter traffic and sets whether the provider may yield at this operation.
     */
    public static Builder newInsertCpo(Uri uri, boolean yield) {
        return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri))
                .withYieldAllowed(yield);
    }

    /**
     * Update counterpart of newInsertCpo. No selection is added, so the rows updated are exactly
     * those the URI identifies.
     */
    public static Builder newUpdateCpo(Uri uri, boolean yield) {
        return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri))
                .withYieldAllowed(yield);
    }
    
    /**
     * Appends CALLER_IS_SYNCADAPTER=true. The contacts provider treats such writes as coming from
     * the account's sync adapter, which for example leaves the raw contact's dirty flag unset.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
