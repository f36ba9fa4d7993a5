/*
 * Mirrors RCS capability data for phone numbers into the Android contacts provider and reads it
 * back. For each RcseContactInfo, background_updateContacts finds the app's raw contact by
 * SOURCE_ID equal to the MSISDN. It queues inserts, row rewrites or deletes on one shared
 * BatchOperation, executes them, and then links each app raw contact to address-book raw contacts
 * with the same number through aggregation exceptions. ContactsCollection is kept in step with
 * every add, update and delete. The lookup methods turn the custom MIME-typed data rows back into
 * RcseContactInfo objects. A separate group of methods adds, removes or tests a "blocked" data
 * row, keyed by the first raw contact id that matches a number.
 */
package com.norlerel.android.rcs.accountmanager;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.norlerel.android.common.DeviceInfo;
import com.norlerel.android.common.Log;
import com.norlerel.android.common.MingleUtils;
import com.norlerel.android.rcs.cd.RcseContactCapabilities;
import com.norlerel.android.rcs.contacts.AndroidContact;
import com.norlerel.android.rcs.contacts.BatchOperation;
import com.norlerel.android.rcs.contacts.ContactServices;
import com.norlerel.android.rcs.contacts.ContactsCollection;
import com.norlerel.android.rcs.contacts.DataColumnsConstants;
import com.norlerel.android.rcs.contacts.RcseContactInfo;
import com.norlerel.android.rcs.presence.PresenceInfo;
import com.norlerel.android.rcs.presence.PresenceUpdates;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static and the class holds no state of its own. The two public update methods
 * are synchronized on the class, so two update passes never interleave their queued operations or
 * their re-reads of ids.
 */
public class MingleAccountContact {
	/**
	 * Value that every lookup here returns for "not found". lookupAllContactCapabilities and
	 * lookupContactsBasicInfo test against the literal 0, which is the same value.
	 */
	public static final int INVALID_ID = 0;
	private static final String TAG = "MingleAccountContact";
	
	
	
	/**
	 * update android contacts using rcs info
	 * 
	 * @param context
	 * @param rcseContactInfos
	 */
	public static synchronized void updateContacts(Context context, List<RcseContactInfo> rcseContactInfos) {		
		
		//adds/modifies/removes Mingle android contacts from the given info
		background_updateContacts(context, rcseContactInfos);
		//updates presence statuses shown in android contacts
		PresenceUpdates.getInstance(context).updatePresenceStatuses(rcseContactInfos);
		
	}
	
	
	/**
	 * goes through each of the contacts found on the search and adds missing details to it
	 * 
	 * @param context
	 * @param rcseContactInfos
	 */
	public static synchronized void background_updateContacts(
			Context context, List<RcseContactInfo> rcseContactInfos) {
		//retrieving information
		ContentResolver contentResolver = context.getContentResolver();
		// One batch collects every operation queued in the first loop. Nothing reaches the
		// provider until execute() further down, so ids of raw contacts added in this pass are
		// unknown until then.
		BatchOperation batchOperation = new BatchOperation(context, 
				contentResolver);
		for (RcseContactInfo rcseContactInfo : rcseContactInfos) {
			// ids[0] is the aggregated contact id and ids[1] is the app's raw contact id. Both are
			// INVALID_ID when no raw contact of the app's account has this MSISDN as its source
			// id.
			long[] ids = lookupContactAndMingleRawIds(context, rcseContactInfo
					.getCapabilities().getMsisdn());
			
			long contactId = ids[0],
					mingleRawContactId = ids[1];
			// A raw contact already exists for this number, so it is either refreshed or removed.
			// The ids are stored on the info first because updateRcseContact and deleteRcseContact
			// read the raw id from it.
			if (mingleRawContactId != INVALID_ID) {
				//update or delete
				rcseContactInfo.setContactId(contactId);
				rcseContactInfo.setMingleRawContactId(mingleRawContactId);
				// getDeleteAsRcseCapable() decides between update and delete in both branches:
				// false keeps or creates the contact, true removes it.
				if (rcseContactInfo.getDeleteAsRcseCapable() == false) {
					Log.i(TAG,
							"Updating Mingle contact records for number "
									+ rcseContactInfo.getCapabilities()
											.getMsisdn());
					// Queues row changes only. The in-memory collection is updated right after,
					// before the batch runs.
					updateRcseContact(context, rcseContactInfo, batchOperation);
					ContactsCollection.getInstance(context)
							.updateRcseCapableContact(rcseContactInfo);					
				} else {
					//delete
					Log.i(TAG,
							"Deleting Mingle contact records for number "
									+ rcseContactInfo.getCapabilities()
											.getMsisdn());
					// Queues deletion of the whole raw contact together with its data rows, and
					// drops the number from the in-memory collection.
					deleteRcseContact(context, rcseContactInfo, batchOperation);
					ContactsCollection.getInstance(context)
							.removeRcseCapableContact(rcseContactInfo);
				}
			} else {
				// No raw contact exists yet. One is created only for numbers the device address
				// book already holds.
				if (rcseContactInfo.getDeleteAsRcseCapable() == false) {
					ContactsCollection.AndroidPhoneNumbersMap 
						androidPhonesNumberMap = ContactsCollection
							.getInstance(context).getAndroidPhoneNumbers();
					// The number is looked for twice: once as given and once in the formatter's
					// getUserPhone form with spaces removed. A capable number found in neither
					// form gets no raw contact, yet it is still registered in ContactsCollection
					// below.
					if (androidPhonesNumberMap
							.containsPhoneNumber(rcseContactInfo
									.getCapabilities().getMsisdn())
							|| androidPhonesNumberMap
									.containsPhoneNumber(
											FgVoIP.getInstance()
													.getFormatter()
													.getUserPhone(
															rcseContactInfo
																	.getCapabilities()
																	.getMsisdn())
													.replace(" ", ""))) {

						Log.i(TAG, "Adding Mingle contact records for number "
								+ rcseContactInfo.getCapabilities().getMsisdn());
						addRcseContact(context, rcseContactInfo, batchOperation);
					}
					// This call runs whether or not a raw contact was queued. Numbers without an
					// address-book entry are therefore tracked as capable but have no provider
					// rows.
					ContactsCollection.getInstance(context)
							.addRcseCapableContact(
									rcseContactInfo);
				} else {
					//delete
					Log.i(TAG, "No Mingle contact records found for number "
							+ rcseContactInfo.getCapabilities().getMsisdn());
					// A delete request for a number with no raw contact only updates the in-memory
					// collection; there is nothing in the provider to remove.
					ContactsCollection.getInstance(context)
							.removeRcseCapableContact(rcseContactInfo);
				}
			}

		}

		// Must run before aggregation and before the second lookup loop. Raw contacts inserted in
		// this pass only exist, and only get ids, once the batch is applied.
		batchOperation.execute();

		// Links the new and updated raw contacts to address-book raw contacts with the same
		// number. That can change which aggregated contact id each raw contact belongs to.
		agregateWithAddressbookContactHavingPhoneNumber(context, rcseContactInfos);
		//fills relevant info to each contact found
		
		for (RcseContactInfo rcseContactInfo : rcseContactInfos) {
			// Second pass that re-reads the ids after the batch and the aggregation. Newly added
			// raw contacts get their ids here, and contact ids changed by aggregation are picked
			// up.
			long[] ids = lookupContactAndMingleRawIds(context, rcseContactInfo
					.getCapabilities().getMsisdn());
			long contactId = ids[0],
					mingleRawContactId = ids[1];
			
			// Numbers whose raw contact was deleted, or never created, now look up as INVALID_ID
			// and are left untouched in the collection.
			if (mingleRawContactId != INVALID_ID) {
				//completes the info and updates it
				rcseContactInfo.setContactId(contactId);
				rcseContactInfo.setMingleRawContactId(mingleRawContactId);
				ContactsCollection.getInstance(context)
						.updateRcseCapableContact(rcseContactInfo);
			}
		}
	}
	

	/**
	 * createNewContact receives the MSISDN. The lookups in this class later find this raw contact
	 * by matching SOURCE_ID against that same MSISDN.
	 */
	private static void addRcseContact(
			Context context, RcseContactInfo rcseContactInfo,
			BatchOperation batchOperation) {

		ContactServices contactService = ContactServices
				.createNewContact(context, rcseContactInfo.getCapabilities()
						.getMsisdn(), batchOperation);

		// The data rows are queued through contactService on the same batch as the raw contact
		// insert, so they are applied together.
		addDataRecordsFor(contactService, rcseContactInfo);

	}

	/**
	 * Takes an existing raw contact and either rewrites its data rows or leaves them as they are,
	 * depending on what updateDataRecordsFor finds.
	 */
	private static void updateRcseContact(Context context, RcseContactInfo originalContactInfo,
			BatchOperation batchOperation) {
		// Works on a new RcseContactInfo built from the original. updateDataRecordsFor sets name
		// and photo to null on this object, not on the one the caller then passes to
		// ContactsCollection.
		RcseContactInfo rcseContactInfo = new RcseContactInfo(originalContactInfo);
		
		long mingleRawContactId = rcseContactInfo.getMingleRawContactId();
		// Nothing is queued without a raw id, since every data row operation below targets that
		// raw contact.
		if (mingleRawContactId == INVALID_ID) {
			Log.d(TAG,"Mingle rawContactId INVALID");
					
			return;
		}

		// Binds the following name, photo and capability operations to this existing raw contact
		// on the shared batch.
		ContactServices contactServices = ContactServices
				.updateExistingContact(context, mingleRawContactId,
						batchOperation);
		
		updateDataRecordsFor(context, contactServices, rcseContactInfo, batchOperation);
		
	}
	
	
	
	private static void deleteRcseContact(Context context,
			RcseContactInfo rcseContactInfo, BatchOperation batchOperation) {
		
		//delete rawContact of interest
		Log.d(TAG,"Deleting rcse contact: "+rcseContactInfo.getMingleRawContactId());
		// The delete targets the raw contact URI itself, so a single operation removes the app's
		// raw contact for this number.
		final Uri rawContactsEntityUri = ContentUris
				.withAppendedId(RawContacts.CONTENT_URI,
						rcseContactInfo.getMingleRawContactId());
		// withYieldAllowed marks this operation as a point where the provider may yield between
		// operations of a long batch.
		batchOperation
		.add(ContentProviderOperation
				.newDelete(ContactServices
						.addCallerIsSyncAdapterParameter(rawContactsEntityUri))
				.withYieldAllowed(true).build());

	}

	/**
	 * Queues the data rows that describe one number. There is always one registration row, and the
	 * other rows follow resource flags, device manufacturer and the capability flags. Both
	 * addRcseContact and the rewrite path of updateDataRecordsFor call it, so the two produce the
	 * same set of rows.
	 */
	private static void addDataRecordsFor(ContactServices contactService,
			RcseContactInfo rcseContactInfo) {
		
		// Set by any of the three geolocation capabilities, so only one geolocation record is
		// added. For example, push and pull both true still give a single geolocation row.
		boolean addGeoLoc = false;
		
		// Queued unconditionally. This is the row lookupAllMingleContactsSummary later searches
		// for by MIME type.
		contactService.addRegistrationStatus(rcseContactInfo);

		
		//fill in data fields
		
		if (FgVoIP.getInstance().getResources().getBoolean(
				R.bool.enable_rcs_feature)) {
			contactService.addPresenceInfo(rcseContactInfo);
		}
		
		// A name row is added when either part is present. updateDataRecordsFor sets both parts to
		// null after updating an existing name row in place, which skips this step.
		if (rcseContactInfo.getFirstName() != null
				|| rcseContactInfo.getLastName() != null) {
			contactService.addName(rcseContactInfo.getFirstName(),
					rcseContactInfo.getLastName());
		}
		
		// updateDataRecordsFor likewise sets the photo to null after updating an existing photo
		// row, so the photo is not added a second time.
		if (rcseContactInfo.getPhoto() != null) {
			contactService.addPhoto(rcseContactInfo.getPhoto());
		}
		
		// A note row is written only when the lowercase manufacturer string contains the checked
		// text and the number has at least one RCS capability.
		if (DeviceInfo.getInstance(FgVoIP.getInstance()).getDeviceManufacturer()
				.toLowerCase().contains("samsung")) {
			if (!rcseContactInfo.getCapabilities().hasNoRcseCapabilities()) {
				contactService.addNote(rcseContactInfo);
			}

		}
		
		//fill in capabilities
		if (rcseContactInfo.getCapabilities().getSipMsgSupport()) {
			contactService.addCapability_sipMessage(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getImSupport()) {
			// The IM capability row needs both the IM flag and the enable_rcs_feature resource
			// flag, like the presence row above.
			if (FgVoIP.getInstance().getResources()
					.getBoolean(R.bool.enable_rcs_feature)) {
				contactService.addCapability_im(rcseContactInfo);
			}
		}
		
		if (rcseContactInfo.getCapabilities().getFtSupport()) {
			contactService.addCapability_ft(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getImageShareSupport()) {
			contactService.addCapability_image_share(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getVideoShareSupport()) {
			contactService.addCapability_video_share(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getAudioCallsSupport()) {
			contactService.addCapability_voip_audio(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getVideoCallsSupport()) {
			contactService.addCapability_voip_video(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getGeoLocationPushSupport()) {
			contactService.addCapability_geoPush(rcseContactInfo);
			addGeoLoc = true;
		}
		
		if (rcseContactInfo.getCapabilities().getGeoLocationPullSupport()) {
			contactService.addCapability_geoPull(rcseContactInfo);
			addGeoLoc = true;
		}
		
		if (rcseContactInfo.getCapabilities().getGeoLocationPullFtSupport()) {
			contactService.addCapability_geoPullFt(rcseContactInfo);
			addGeoLoc = true;
		}
		
		if (rcseContactInfo.getCapabilities().getSocialPresenceSupport()) {
			contactService.addCapability_socialPresence(rcseContactInfo);
		}
		
		// The shared geolocation record comes after the individual geolocation capability rows and
		// before the CPM rows.
		if (addGeoLoc) {
			contactService.addGeolocRecord(rcseContactInfo);
		}
		
		//CPM capabilities
		
		if (rcseContactInfo.getCapabilities().getCpmChatSupport()) {
			contactService.addCapability_cpmChat(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getCpmFtSupport()) {
			contactService.addCapability_cpmFt(rcseContactInfo);
		}
		
		if (rcseContactInfo.getCapabilities().getCpmStandaloneMsg()) {
			contactService.addCapability_cpmStandaloneMsg(rcseContactInfo);
		}

	}

	/**
	 * Reads every data row of the app's raw contact and decides whether its rows must be rebuilt.
	 * Rows the app owns are gathered in rowsToUpdate, and capability rows are turned back into
	 * flags on deviceCapas. Name and photo rows are updated in place instead. On a rebuild, every
	 * gathered row is deleted and addDataRecordsFor queues a full new set. If the cursor is null,
	 * nothing is queued.
	 */
	private static void updateDataRecordsFor(Context context,
			ContactServices contactServices, RcseContactInfo rcseContactInfo,
			BatchOperation batchOperation) {
		// Becomes true for any presence, geolocation or unrecognised row, for any exception while
		// reading a row, or when the stored capabilities differ from the incoming ones.
		boolean updateRowsFound = false;
		// The query is for the app's raw contact, not the address-book one. The column constants
		// below index into the projection that AndroidContact.queryContactData uses.
		Cursor dataCursor = AndroidContact.queryContactData(context,
				rcseContactInfo.getMingleRawContactId());
		if (dataCursor != null) {
			ArrayList<Uri> rowsToUpdate = new ArrayList<Uri>();
			try {
				// Collects the capabilities currently stored as rows, for comparison with the
				// incoming set after the loop.
				RcseContactCapabilities deviceCapas = new RcseContactCapabilities();

				while (dataCursor.moveToNext()) {
					//0 Data_id
					//1 Mime Type
					long dataId = dataCursor.getLong(DataColumnsConstants.COLUMN_ID);
					String mimeType = dataCursor.getString(DataColumnsConstants.COLUMN_MIMETYPE);
					Uri dataIdUri = ContentUris.withAppendedId(
							Data.CONTENT_URI, dataId);
					
					try {

						// The registration row is always collected for deletion. It also fails
						// every test in the if-else chain below and reaches its last else, which
						// sets updateRowsFound.
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.registration")) {
							//always updating register status
							rowsToUpdate.add(dataIdUri);
						}
						
						//always update presence
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.presence")) {
							// A presence row is always rewritten. Its MIME type also falls through
							// the chain below to the last else.
							rowsToUpdate.add(dataIdUri);
							updateRowsFound = true;
							
						}
						
						// This chain is separate from the two checks above. Each capability row
						// sets its flag on deviceCapas and is marked for deletion, so a rebuild
						// replaces it.
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.sipmessage")) {
							deviceCapas.setSipMsgSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.chat")) {
							deviceCapas.setImSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.filetransfer")
								) {
							deviceCapas.setFtSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.imageshare")
								) {
							deviceCapas.setImageShareSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.videoshare")
								) {
							deviceCapas.setVideoShareSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.voipaudio")
								) {
							deviceCapas.setAudioCallsSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.voipvideo")
								) {
							deviceCapas.setVideoCallsSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocation")
								) {
							// The geolocation record has no flag of its own and forces a rebuild,
							// like presence.
							rowsToUpdate.add(dataIdUri);
							updateRowsFound = true;
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocationPush")) {
							deviceCapas.setGeoLocationPushSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocationPull")) {
							deviceCapas.setGeoLocationPullSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocationPullFt")) {
							deviceCapas.setGeoLocationPullFtSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.socialPresence")) {
							deviceCapas.setSocialPresenceSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.cpmChat")) {
							deviceCapas.setCpmChatSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.cpmFt")) {
							deviceCapas.setCpmFtSupport(true);
							rowsToUpdate.add(dataIdUri);
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.cpmStandaloneMsg")) {
							deviceCapas.setCpmStandaloneMsg(true);
							rowsToUpdate.add(dataIdUri);
						}
						
						else if (mimeType
								.equals(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
							// The stored given and family names are passed along with the incoming
							// ones, so updateName can build an in-place update of this row.
							String lastName = dataCursor.getString(DataColumnsConstants.COLUMN_FAMILY_NAME);
							contactServices.updateName(dataIdUri, dataCursor.getString(DataColumnsConstants.COLUMN_GIVEN_NAME),
									lastName, rcseContactInfo.getFirstName(),
									rcseContactInfo.getLastName());
							
							// Setting both parts to null makes addDataRecordsFor skip the name on
							// a rebuild. Without this, a rebuild would add a second name row next
							// to the updated one.
							rcseContactInfo.setFirstName(null);
							rcseContactInfo.setLastName(null);
						} else if (mimeType
								.equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
							// An existing photo row is left alone when no new photo was supplied.
							// It is never deleted here.
							if (rcseContactInfo.getPhoto() != null) {								
								contactServices.updatePhoto(dataIdUri, rcseContactInfo.getPhoto());
								rcseContactInfo.setPhoto(null);
							}
						}  else if (mimeType.equals(Note.CONTENT_ITEM_TYPE)) {
							// Note rows are deleted on a rebuild but set no capability flag.
							// addDataRecordsFor writes them again only under its manufacturer
							// check.
							rowsToUpdate.add(dataIdUri);
						} else {
							// Any other MIME type counts as a change. Because registration and
							// presence rows also end up here, a raw contact that has either of
							// them is always rebuilt.
							updateRowsFound = true;
						}

					} catch (Exception e) {
						Log.d(TAG,
								"Mingle contact changed - other change");
						updateRowsFound = true;
					}

				}			

				// Only reached when no row forced a rebuild. The stored flags are then compared
				// with the incoming capabilities, and any difference triggers a rebuild.
				if (updateRowsFound == false) {
					
					if(rcseContactInfo.getCapabilities().hasSameCapabilities(deviceCapas)){													
						updateRowsFound = false;
					}
					else {
					updateRowsFound = true;
					}
				}
			} finally {
				// The cursor is closed before the deletes and inserts are queued. The batch itself
				// runs later, in the caller.
				dataCursor.close();
			}

			

			// The deletes are queued ahead of the new rows on the same batch, so the old rows are
			// gone before the replacements are inserted when the batch executes.
			if (updateRowsFound) {
				//delete rows marked for update, then add the records again
				for(Uri deleteRowsFrom : rowsToUpdate){
					deleteDataRecord(context,deleteRowsFrom,batchOperation);
				}
				
				addDataRecordsFor(contactServices, rcseContactInfo);
			}
		}
	}

	/**
	 * Queues deletion of one data row by its Data URI, using the same sync adapter parameter and
	 * yield flag as the raw contact delete.
	 */
	private static void deleteDataRecord(Context context,
			Uri dataIdUri, BatchOperation batchOperation) {
		batchOperation
				.add(ContentProviderOperation
						.newDelete(
								ContactServices
										.addCallerIsSyncAdapterParameter(dataIdUri))
						.withYieldAllowed(true).build());
		
	}

	
	/**
	 * Writes KEEP_TOGETHER aggregation exceptions, pairing the app's raw contact for each number
	 * with every address-book raw contact holding that number. The operations are applied straight
	 * through the ContentResolver in chunks, not through BatchOperation. It must run after the
	 * batch that creates the raw contacts, because it looks them up in the provider.
	 */
	private static void agregateWithAddressbookContactHavingPhoneNumber(
			Context context, List<RcseContactInfo> rcseContactInfos) {

		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (RcseContactInfo rcseContactInfo : rcseContactInfos) {
			String phoneNUmber = rcseContactInfo.getCapabilities().getMsisdn();
			// Numbers being removed are skipped, since their raw contact was deleted in the batch
			// just executed.
			if (rcseContactInfo.getDeleteAsRcseCapable()) {
				Log.d(TAG, "ignoring "+phoneNUmber+" because is marked for deletion");
				continue;
			}
			// Uses the exact SOURCE_ID match, so a number whose raw contact was never created,
			// because it was not in the address book, is logged and skipped.
			long mingleRawContactId = lookupMingleRawContact(context, phoneNUmber);
			if (mingleRawContactId == INVALID_ID) {
				Log.e(TAG, "invalid mingle raw contact id for "+phoneNUmber);
				
				continue;
			}
			Log.d(TAG, "Get all the Ids from raw contacts that have this phone number");
			// Candidates come from both the strict and the second phone-number match. The app's
			// own raw contacts and SIM-type raw contacts are already excluded.
			for (long androidRawContactId : lookupNonMingleRawContacts(
					context, phoneNUmber)) {
				
				if (androidRawContactId == INVALID_ID) {
					Log.e(TAG, "invalid mingle raw contact id for");
					continue;
				}

				Log.d(TAG, "Aggregate mingleRawContactId:"+mingleRawContactId+" and the androidRawContactId:"+androidRawContactId+" that owns the phone number:"+phoneNUmber);
				// Aggregation exceptions are written with an update on their content URI.
				// TYPE_KEEP_TOGETHER asks the provider to merge the two raw contacts into one
				// aggregated contact.
				ops.add(ContentProviderOperation
						.newUpdate(
								ContactsContract.AggregationExceptions.CONTENT_URI)
						.withValue(
								ContactsContract.AggregationExceptions.TYPE,
								ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)
						.withValue(
								ContactsContract.AggregationExceptions.RAW_CONTACT_ID1,
								mingleRawContactId)
						.withValue(
								ContactsContract.AggregationExceptions.RAW_CONTACT_ID2,
								androidRawContactId).build());
				

			}

			// Flushes once at least 50 operations are queued. The check runs after all matches of
			// one number, so a batch can pass 50. For example, 49 queued plus a number with 3
			// matches sends 52. If applyBatch throws, the error is logged and ops is cleared, so
			// those operations are dropped and do not hold back the next flush or the final one.
			if (ops.size() >= 50) {
				try {
					Log.d(TAG,"Add to exception provider");
					context.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, ops);
					ops.clear();

				} catch (Exception e) {
					Log.e(TAG, 
							e.getLocalizedMessage(), e.getCause());
					ops.clear();
				}
			}

		}
		
		// Sends whatever is left after the loop, for example 12 operations after the last chunk of
		// 50. Failures are only logged, and the method returns normally either way.
		try {
			if (ops.size() > 0) {
				Log.d(TAG,"Add to exception provider");
				context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, ops);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e.getCause());
		}

	}

	/**
	 * Returns the id of the first raw contact of the app's account whose SOURCE_ID equals the
	 * number exactly, or INVALID_ID. A null cursor throws inside the try, is logged, and also
	 * yields INVALID_ID.
	 */
	private static long lookupMingleRawContact(Context context,
			String phoneNumber) {
		long result = INVALID_ID;
		
		

		final ContentResolver resolver = context.getContentResolver();		

		// Only column 0, the raw contact id, is read here. CONTACT_ID is read by
		// lookupContactAndMingleRawIds, which uses the same query.
		String[] projection = { RawContacts._ID, RawContacts.CONTACT_ID };

		// The account type is placed in the SQL text, while the number is bound as a selection
		// argument. The comparison is plain string equality, not PHONE_NUMBERS_EQUAL, so the
		// number must have the same form that was stored as SOURCE_ID.
		String selection = RawContacts.ACCOUNT_TYPE + "='"
				+ MingleAccountManager.getInstance().getAcountType()
				+ "' AND " + RawContacts.SOURCE_ID + "=?";

		String[] selectionArgs = { phoneNumber };

		Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection,
				selection, selectionArgs, null);
		try {
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}

		} catch (Exception e) {
			Log.e(TAG, 
					e.getLocalizedMessage(), e.getCause());
		} finally {
			if (cursor != null) {

				cursor.close();

			}
		}

		return result;
	}
	
	/**
	 * Same query as lookupMingleRawContact, but it also returns the aggregated contact id. The
	 * array is never null: index 0 holds the contact id and index 1 the raw id, both INVALID_ID
	 * when there is no match.
	 */
	private static long[] lookupContactAndMingleRawIds(Context context,
			String phoneNumber) {
		long[] result = new long[2];

		result[0] = INVALID_ID;
		result[1] = INVALID_ID;

		final ContentResolver resolver = context.getContentResolver();

		String[] projection = { RawContacts._ID, RawContacts.CONTACT_ID };

		String selection = RawContacts.ACCOUNT_TYPE + "='"
				+ MingleAccountManager.getInstance().getAcountType()
				+ "' AND " + RawContacts.SOURCE_ID + "=?";

		String[] selectionArgs = { phoneNumber };

		Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection,
				selection, selectionArgs, null);
		try {
			if (cursor.moveToFirst()) {
				result[1] = cursor.getLong(0);
				result[0] = cursor.getLong(1);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e.getCause());
			// Only the raw id is reset on failure. A caller that tests index 1 against INVALID_ID
			// then treats the number as having no raw contact.
			result[1] = INVALID_ID;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	

	/**
	 * looks up the non-Mingle, non-SIM raw contacts having the given phone number
	 * 
	 * @param context
	 * @param phoneNumber
	 * @return the matching raw contact ids
	 */
	public static List<Long> lookupNonMingleRawContacts(
			Context context, String phoneNumber) {
		// Returns address-book raw contact ids whose phone rows match the number. Ids of the app's
		// own account and ids of SIM-type raw contacts are left out, and each id appears at most
		// once.
		List<Long> result = new ArrayList<Long>();
		List<Long> mingleAccountRawContacts = new ArrayList<Long>();

		// retrive candidate raw contacts that match the number first
		String[] projection = new String[] { 
				CommonDataKinds.Phone.RAW_CONTACT_ID

		};

		String[] selectionArgs1 = new String[] {
				CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNumber };

		Cursor cursor = null;
		try {
			// First query: phone rows whose number passes the two-argument PHONE_NUMBERS_EQUAL
			// test, sorted by raw contact id.
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					projection,
					ContactsContract.Data.MIMETYPE + "=? AND "
							+  
							"PHONE_NUMBERS_EQUAL("
							+ ContactsContract.CommonDataKinds.Phone.NUMBER
							+ ", ?)", selectionArgs1, ContactsContract.Data.RAW_CONTACT_ID);
			if (cursor != null) {
				final int rawContactIdColIndex = cursor
						.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID);

				while (cursor.moveToNext()) {
					long rawContactId = cursor.getLong(rawContactIdColIndex);
					// The contains check keeps an id out of the list a second time when one raw
					// contact has several matching phone rows.
					if (!result.contains(rawContactId)
							&&
							!AndroidContact.isRawContactOfType(context,
							rawContactId,
							MingleAccountManager.getInstance().getAcountType())) {
							// Raw contacts whose account type equals this SIM type string are
							// logged and dropped.
							if(!AndroidContact.isRawContactOfType(context, rawContactId,"com.anddroid.contacts.sim")){
								result.add(rawContactId);
							}
							else{
								Log.d(TAG, "rawContactId="+rawContactId+" exluded because is SIM contact");
							}							
								
					} else {

						// TODO probably isn't possible to aggregate the same
						// rawcontact with itself
						Log.d(TAG, "Found Mingle account rawContactId: "
								+ rawContactId);
						mingleAccountRawContacts.add(rawContactId);

					}

				}

			}
		} catch (Exception e) {

			Log.e(TAG, e.getLocalizedMessage(), e.getCause());

		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		
		//FgVoip phone number match
		// retrive candidate raw contacts that match the number loosely
		{
		

		// The number is bound twice, once for each PHONE_NUMBERS_EQUAL call in the second query.
		String[] selectionArgs2 = new String[] {
				CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNumber, phoneNumber };

		cursor = null;
		try {
			// Second query: rows that fail the two-argument comparison but pass the comparison
			// with third argument 1. No data row can match both queries, and ids already found are
			// still filtered by contains.
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					projection,
					ContactsContract.Data.MIMETYPE + "=? AND "
							+ "(NOT "+"PHONE_NUMBERS_EQUAL("
							+ ContactsContract.CommonDataKinds.Phone.NUMBER
							+ ", ?) AND " 
							+ "PHONE_NUMBERS_EQUAL("
							+ ContactsContract.CommonDataKinds.Phone.NUMBER
							+ ", ?, 1))", selectionArgs2, ContactsContract.Data.RAW_CONTACT_ID);
			if (cursor != null) {

				while (cursor.moveToNext()) {
					long rawContactId = cursor.getLong(cursor
							.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID));
					if (!result.contains(rawContactId)
							&& ! AndroidContact.isRawContactOfType(context,
									rawContactId, 
									MingleAccountManager.getInstance().getAcountType())){
						
						if(!AndroidContact.isRawContactOfType(context, rawContactId,"com.anddroid.contacts.sim")){
							result.add(rawContactId);
						}
						else{
							Log.d(TAG, "rawContactId="+rawContactId+" exluded because is SIM contact");
						}
						
					} else {

						// TODO probably isn't possible to aggregate the same
						// rawcontact with itself
						Log.d(TAG, "Found Mingle account rawContactId: "
								+ rawContactId);
						mingleAccountRawContacts.add(rawContactId);

					}

				}

			}
		} catch (Exception e) {

			Log.e(TAG, e.getLocalizedMessage(), e.getCause());

		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		}

		return result;
	}

	/**
	 * Builds a map from raw contact id to the set of its phone numbers with non-numeric characters
	 * removed. Two phone rows of one raw contact that reduce to the same digits give one set
	 * entry. A null cursor or any exception leaves the map empty or partly filled.
	 */
	public static ConcurrentHashMap<Long, HashSet<String>> lookupAllAndroidPhoneNumbersMap(
			Context context) {
		ConcurrentHashMap<Long, HashSet<String>> androidPhoneNumbers = new ConcurrentHashMap<Long, HashSet<String>>();
		Cursor cursor = null;
		try {
			

			cursor = AndroidContact.queryAllContacts(context);

			if (cursor != null) {
				final int rawContactIdColIndex = cursor
						.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID);

				final int phoneNumberColIndex = cursor
						.getColumnIndex(CommonDataKinds.Phone.NUMBER);

				while (cursor.moveToNext()) {
					String cursorPhoneNumber = MingleUtils.Number
							.removeNonNumericChars(cursor
									.getString(phoneNumberColIndex));
					long rawContactId = cursor.getLong(rawContactIdColIndex);
					// The map is local until returned, so this check-then-put needs no atomic map
					// operation.
					if (androidPhoneNumbers.containsKey(rawContactId)) {
						androidPhoneNumbers.get(rawContactId).add(
								cursorPhoneNumber);
					} else {
						HashSet<String> phoneNumbers = new HashSet<String>();
						phoneNumbers.add(cursorPhoneNumber);
						androidPhoneNumbers.put(rawContactId, phoneNumbers);
					}

				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e.getCause());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return androidPhoneNumbers;
	}
	
	/**
	 * Rebuilds one RcseContactInfo per registration row. Each is keyed by the digits-only number
	 * read from DATA4, so a later row with the same digits replaces an earlier one. Names come
	 * from the address-book raw contact stored in DATA7, and capabilities and presence come from
	 * the app's raw contact.
	 */
	public static ConcurrentHashMap<String, RcseContactInfo> lookupAllMingleContactsSummary(
			Context context) {
		ConcurrentHashMap<String, RcseContactInfo> mingleContactsSummary = new ConcurrentHashMap<String, RcseContactInfo>();
		Cursor cursor = null;
		try {
			

			cursor = AndroidContact.queryContactDataByType(context, "vnd.android.cursor.item/vnd.mingle.registration");
			
			if (cursor != null) {
				final int phoneNumberColIndex = cursor
						.getColumnIndex(Data.DATA4);
				final int contactIdCollIndex = cursor.getColumnIndex(Data.CONTACT_ID);
				final int mingleRawContactIdColIndex = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
				// Within a registration row, DATA7 holds the address-book raw contact id and DATA6
				// the last capability refresh timestamp.
				final int androidRawContactIdColIndex = cursor.getColumnIndex(Data.DATA7);
				final int lastCapabilityRefreshTimestampColIndex = cursor.getColumnIndex(Data.DATA6);

				while (cursor.moveToNext()) {
					String cursorPhoneNumber = MingleUtils.Number
							.removeNonNumericChars(cursor
									.getString(phoneNumberColIndex));
					long contactId = cursor.getLong(contactIdCollIndex);
					long mingleRawContactId = cursor.getLong(mingleRawContactIdColIndex);
					long androidRawContactId = cursor.getLong(androidRawContactIdColIndex);
				
					long lastCapabilityRefreshTimestamp = cursor.getLong(lastCapabilityRefreshTimestampColIndex);
					
					RcseContactInfo rcseContactInfo = new RcseContactInfo();
					rcseContactInfo.setContactId(contactId);
					rcseContactInfo.setAndroidRawContactId(androidRawContactId);
					rcseContactInfo.setMingleRawContactId(mingleRawContactId);
					// The MSISDN is set before the two lookups below, since both fall back to a
					// lookup by number when the app raw id is 0.
					rcseContactInfo.getCapabilities().setMsisdn(cursorPhoneNumber);
					rcseContactInfo.setLastCapabilityRefreshTimestamp(lastCapabilityRefreshTimestamp);
					
					// lookupContactsBasicInfo reads the name from the raw contact id taken from
					// DATA7, not from the app's raw contact.
					lookupContactsBasicInfo(context, rcseContactInfo);
					lookupAllContactCapabilities(context,rcseContactInfo);
					
					// The key is the cleaned number that was set just above, so map lookups must
					// use digits only.
					mingleContactsSummary.put(rcseContactInfo.getCapabilities().getMsisdn(),rcseContactInfo);
					
					
				}
			

			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e.getCause());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return mingleContactsSummary;
	}
	
	/**
	 * Sets capability flags and presence fields from the data rows of the app's raw contact. Flags
	 * are only ever set to true, never cleared, so the info should start without flags. When no
	 * raw id is known and none is found by number, nothing changes.
	 */
	public static void lookupAllContactCapabilities(Context context,
			RcseContactInfo rcseContactInfo) {
		Cursor cursor = null;

		// get rawcontact id and use it to retrieve details
		try{
			// A raw id of 0 means "not known yet", and it is filled in from the exact SOURCE_ID
			// lookup. That also changes the caller's object.
			if (rcseContactInfo.getMingleRawContactId() == 0) {
				rcseContactInfo.setMingleRawContactId(lookupMingleRawContact(context, rcseContactInfo.getCapabilities().getMsisdn()));
				}
	
			long mingleRawContactId = rcseContactInfo.getMingleRawContactId();
			if (mingleRawContactId == 0) {
				
			} else {
	
				cursor = context.getContentResolver().query(Data.CONTENT_URI,
						DataColumnsConstants.PROJECTION,
						Data.RAW_CONTACT_ID + "=?",
						new String[] { String.valueOf(mingleRawContactId) }, null);
	
				if (cursor != null) {
					
					while (cursor.moveToNext()) {
						// Index 1 of DataColumnsConstants.PROJECTION holds the MIME type, as in
						// the column notes in updateDataRecordsFor.
						int col = 1;
						String mimeType = cursor.getString(col++);					
						
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.sipmessage")) {
							rcseContactInfo.getCapabilities().setSipMsgSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.chat")) {
							rcseContactInfo.getCapabilities().setImSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.imageshare")) {
							rcseContactInfo.getCapabilities().setImageShareSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.videoshare")) {
							rcseContactInfo.getCapabilities().setVideoShareSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.filetransfer")) {
							rcseContactInfo.getCapabilities().setFtSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.voipaudio")) {
							rcseContactInfo.getCapabilities().setAudioCallsSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocationPush")) {
							rcseContactInfo.getCapabilities().setGeoLocationPushSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocationPull")) {
							rcseContactInfo.getCapabilities().setGeoLocationPullSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.geolocationPullFt")) {
							rcseContactInfo.getCapabilities().setGeoLocationPullFtSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.voipvideo")) {
							rcseContactInfo.getCapabilities().setVideoCallsSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.socialPresence")) {
							rcseContactInfo.getCapabilities().setSocialPresenceSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.presence")) {
							// Presence is read back from the one row whose MIME type is presence:
							// status, last update time from DATA6, availability and a JSON
							// payload.
							PresenceInfo presenceInfo = rcseContactInfo
									.getPresenceInfo();
							String presenceStatus = cursor
									.getString(DataColumnsConstants.COLUMN_PRESENCE_STATUS);
							PresenceInfo.Status status;
							status = PresenceInfo.Status.INACTIVE;
							// A null status column, or text that is not a Status constant name,
							// makes valueOf fail or be skipped, and the status stays INACTIVE.
							if (presenceStatus != null) {
								try {
									status = PresenceInfo.Status
											.valueOf(presenceStatus);

								} catch (Exception e) {

								}
							}
							
							presenceInfo.setStatus(status);
							presenceInfo
									.setLastUpdateTime(cursor
											.getLong(DataColumnsConstants.COLUMN_DATA6));
							// Only the stored value 1 means available. Any other integer,
							// including 0, gives false.
							presenceInfo
									.setAvailability(cursor
											.getInt(DataColumnsConstants.COLUMN_PRESENCE_AVAIL) == 1 ? true
													: false);
							

							presenceInfo
									.fromJSONString(cursor
											.getString(DataColumnsConstants.COLUMN_PRESENCE_DATA));
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.cpmChat")) {
							rcseContactInfo.getCapabilities().setCpmChatSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.cpmFt")) {
							rcseContactInfo.getCapabilities().setCpmFtSupport(true);
	
						} else if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.cpmStandaloneMsg")) {
							rcseContactInfo.getCapabilities().setCpmStandaloneMsg(true);
	
						}
	
					}
	
				}
			}
	
		}finally{
		if (cursor != null) {
			cursor.close();
		}
	}
	}

	/**
	 * Sets first and last name from the StructuredName row of the address-book raw contact and
	 * returns the same object it received. It also fills in the app raw id by number when that id
	 * is 0. If the address-book raw id is 0, no names are read.
	 */
	public static RcseContactInfo lookupContactsBasicInfo(Context context, RcseContactInfo rcseContactInfo) {
		
		Cursor cursor = null;
		

		try{
		if (rcseContactInfo.getMingleRawContactId() == 0) {
			rcseContactInfo.setMingleRawContactId(lookupMingleRawContact(context, rcseContactInfo.getCapabilities().getMsisdn()));
			}

		long androidRawContactId = rcseContactInfo.getAndroidRawContactId();
		if (androidRawContactId == 0) {
			
		} else {
			
			cursor = AndroidContact.queryContactData(
					context,
					androidRawContactId);
			
			if (cursor != null) {
				while (cursor.moveToNext()) {

					String mimetype = cursor
							.getString(DataColumnsConstants.COLUMN_MIMETYPE);

					// If several name rows exist, the last one the cursor returns sets the names.
					if (mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
						
						rcseContactInfo.setFirstName(cursor
								.getString(
										DataColumnsConstants.COLUMN_GIVEN_NAME));

						rcseContactInfo.setLastName(cursor
								.getString(
										DataColumnsConstants.COLUMN_FAMILY_NAME));

					}
				}
			}
		}

	}finally{
	
		if(cursor != null){
			cursor.close();
		}
	}
	return rcseContactInfo;
	}
	
	
	/**
	 * Adds the blocked marker row for a number. Any existing marker rows are removed first, so a
	 * number never has two. The number must match at least one raw contact, since get(0) on an
	 * empty list throws.
	 */
	public static void blockContact(Context context,String phoneNumber){
		BatchOperation batchOperation = new BatchOperation(context, 
				context.getContentResolver());
		// The first id from lookUpRawContactIds is a raw contact id, lowest first among the strict
		// matches, and it keys both the marker query and the inserted row.
		String contactId = String.valueOf(lookUpRawContactIds(context, phoneNumber).get(0));
		// Marker rows store this id in DATA1, as the insert below does, so this query finds the
		// earlier markers for the same raw contact.
		Cursor dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				DataColumnsConstants.PROJECTION,
				ContactsContract.Data.DATA1 + "=?", new String[] { contactId }, null);
		
		if (dataCursor != null) {
			ArrayList<Uri> rowsToUpdate = new ArrayList<Uri>();
			try {
				while (dataCursor.moveToNext()) {
					//0 Data_id
					//1 Mime Type
					long dataId = dataCursor.getLong(DataColumnsConstants.COLUMN_ID);
					String mimeType = dataCursor.getString(DataColumnsConstants.COLUMN_MIMETYPE);
					Uri dataIdUri = ContentUris.withAppendedId(
							Data.CONTENT_URI, dataId);
					
					try {
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.blocked")) {
							rowsToUpdate.add(dataIdUri);
						}
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			} finally {
				dataCursor.close();
			}
			for(Uri deleteRowsFrom : rowsToUpdate){
			batchOperation
			.add(ContentProviderOperation
					.newDelete(
							ContactServices
									.addCallerIsSyncAdapterParameter(deleteRowsFrom))
					.withYieldAllowed(true).build());
			
			batchOperation.execute();
			}
			
			
			// The marker row is built field by field: it is attached to the raw contact, DATA1
			// holds the id that later queries match, DATA2 and DATA3 hold labels, and DATA4 holds
			// the number as passed in.
			ContentValues values = new ContentValues();
			values.put(
					ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
					contactId);
			values.put(
					ContactsContract.Data.MIMETYPE,
					"vnd.android.cursor.item/vnd.mingle.blocked");
			values.put(
					ContactsContract.CommonDataKinds.Note.DATA2,
					"Contact Blocked");
			values.put(
					ContactsContract.CommonDataKinds.Note.DATA3,
					"Contact Blocked:"+contactId);
			values.put(
					ContactsContract.CommonDataKinds.Note.DATA1,
					contactId);
			values.put(
					ContactsContract.CommonDataKinds.Note.DATA4,
					phoneNumber);
			// Inserted straight through the ContentResolver and not through the batch. If the
			// query cursor was null, no row is inserted and no toast is shown.
			context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			Toast.makeText(context, "Contact blocked", Toast.LENGTH_SHORT).show();
		}
		
	}

	
	public static void unblockContact(Context context,String phoneNumber){
		// Same precondition as blockContact: get(0) throws when no raw contact matches the number.
		Long contactIds = lookUpRawContactIds(context, phoneNumber).get(0);
		unblockContact(context,contactIds);
		}
	/**
	 * Removes the number from the in-memory blocked set, then deletes the marker rows whose DATA1
	 * equals this id.
	 */
	public static void unblockContact(Context context,Long contactId){
		String number = MingleUtils.getNumberFromContactId(context, contactId+"");
		// The number is compared with blockedContacts after spaces and dashes are removed. For
		// example, "555 01-00" becomes "5550100".
		number = number.replace(" ", "");
		number = number.replace("-", "");
		FgVoIP.getInstance().blockedContacts.remove(number);
		// Marker rows are matched by DATA1, the id stored at block time, plus their MIME type in
		// the loop below.
		Cursor dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				DataColumnsConstants.PROJECTION,
				ContactsContract.Data.DATA1 + "=?", new String[] { String.valueOf(contactId+"") }, null);
		
		if (dataCursor != null) {
			ArrayList<Uri> rowsToUpdate = new ArrayList<Uri>();
			try {
				while (dataCursor.moveToNext()) {
					//0 Data_id
					//1 Mime Type
					long dataId = dataCursor.getLong(DataColumnsConstants.COLUMN_ID);
					String mimeType = dataCursor.getString(DataColumnsConstants.COLUMN_MIMETYPE);
					Uri dataIdUri = ContentUris.withAppendedId(
							Data.CONTENT_URI, dataId);
					
					try {
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.blocked")) {
							rowsToUpdate.add(dataIdUri);
						}
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			} finally {
				dataCursor.close();
			}
			BatchOperation batchOperation = new BatchOperation(context,
					context.getContentResolver());
			for(Uri deleteRowsFrom : rowsToUpdate){
				batchOperation
				.add(ContentProviderOperation
						.newDelete(
								ContactServices
										.addCallerIsSyncAdapterParameter(deleteRowsFrom))
						.withYieldAllowed(true).build());
				
				
				// Each marker delete is executed, and its toast shown, inside the loop. When no
				// marker row exists, nothing is executed and no toast appears.
				batchOperation.execute();
				Toast.makeText(context, "Contact Unblocked", Toast.LENGTH_SHORT).show();
				}
		
		}
		
	}
	
	/**
	 * Reports whether the first raw contact matching the number has a blocked marker row. Unlike
	 * the block and unblock methods, it returns false when no raw contact matches.
	 */
	public static boolean isContactBlocked(Context context,String phoneNumber){
		Long contactId =0L;
		List<Long> contacts = lookUpRawContactIds(context, phoneNumber);
		if(contacts.isEmpty()){
			return false;
		}
		else contactId= contacts.get(0);
		Cursor dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				DataColumnsConstants.PROJECTION,
				ContactsContract.Data.DATA1 + "=?", new String[] { String.valueOf(contactId+"") }, null);
		
		if (dataCursor != null) {
			try {
				while (dataCursor.moveToNext()) {
					//1 Mime Type
					String mimeType = dataCursor.getString(DataColumnsConstants.COLUMN_MIMETYPE);
					
					try {
						if (mimeType
								.equals("vnd.android.cursor.item/vnd.mingle.blocked")) {
							// Returning from inside the try still runs the finally block, so the
							// cursor is closed on this path too.
							return true;
						}
					} catch (Exception e) {
					e.printStackTrace();
					}
				}
			} finally {
				dataCursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Returns raw contact ids whose phone rows match the number, with SIM-type raw contacts left
	 * out. Unlike lookupNonMingleRawContacts, the app's own raw contacts are kept and no ids are
	 * removed as duplicates. The block methods use element 0.
	 */
	public static List<Long> lookUpRawContactIds(Context context,
			String phoneNumber) {
		List<Long> result = new ArrayList<Long>();

		// retrive candidate raw contacts that match the number first
		String[] projection = new String[] { CommonDataKinds.Phone.RAW_CONTACT_ID

		};

		String[] selectionArgs1 = new String[] {
				CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNumber };

		Cursor cursor = null;
		try {
			// Results are sorted by raw contact id. Element 0 is therefore the lowest id among
			// strict matches, or, when there are none, the lowest id from the second query.
			cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					projection,
					ContactsContract.Data.MIMETYPE + "=? AND "
							+ "PHONE_NUMBERS_EQUAL("
							+ ContactsContract.CommonDataKinds.Phone.NUMBER
							+ ", ?)", selectionArgs1,
					ContactsContract.Data.RAW_CONTACT_ID);
			if (cursor != null) {
				final int rawContactIdColIndex = cursor
						.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID);

				while (cursor.moveToNext()) {
					long rawContactId = cursor.getLong(rawContactIdColIndex);
					
					if (!AndroidContact.isRawContactOfType(context,
							rawContactId, "com.anddroid.contacts.sim")) {
						// A raw contact with two matching phone rows is added twice, because this
						// loop does not check the list first.
						result.add(rawContactId);
					} else {
						Log.d(TAG, "rawContactId=" + rawContactId
								+ " exluded because is SIM contact");
					}

				}
			}
		} catch (Exception e) {

			Log.e(TAG, e.getLocalizedMessage(), e.getCause());

		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}

		// FgVoip phone number match
		// retrive candidate raw contacts that match the number loosely
		{

			String[] selectionArgs2 = new String[] {
					CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phoneNumber,
					phoneNumber };

			cursor = null;
			try {
				// Same pair of comparisons as in lookupNonMingleRawContacts, so no data row is
				// returned by both queries.
				cursor = context.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI,
						projection,
						ContactsContract.Data.MIMETYPE + "=? AND "
								+ "(NOT " + "PHONE_NUMBERS_EQUAL("
								+ ContactsContract.CommonDataKinds.Phone.NUMBER
								+ ", ?) AND " + "PHONE_NUMBERS_EQUAL("
								+ ContactsContract.CommonDataKinds.Phone.NUMBER
								+ ", ?, 1))", selectionArgs2,
						ContactsContract.Data.RAW_CONTACT_ID);
				if (cursor != null) {

					while (cursor.moveToNext()) {
						long rawContactId = cursor
								.getLong(cursor
										.getColumnIndex(CommonDataKinds.Phone.RAW_CONTACT_ID));
						
						if (!AndroidContact.isRawContactOfType(context,
										rawContactId, "com.anddroid.contacts.sim")) {
									result.add(rawContactId);
								} else {
									Log.d(TAG, "rawContactId=" + rawContactId
											+ " exluded because is SIM contact");
								}

					}

				}
			} catch (Exception e) {

				Log.e(TAG, e.getLocalizedMessage(), e.getCause());

			} finally {
				if (cursor != null) {
					cursor.close();

				}
			}
		}

		

		// An empty list means no match or a failed query. Callers that take element 0 without
		// checking must expect this.
		return result;
	}
}
