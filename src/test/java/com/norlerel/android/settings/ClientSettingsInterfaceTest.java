/*
 * Checks the settings store behind ClientSettingsInterface, reached both through its static
 * accessors and through the content resolver on the same SettingsProvider. The tests cover a value
 * surviving a provider rebuild, defaults taken from config resources, typed values stored as text,
 * profile creation during provisioning, the SIM line, whitelist rows and RTCP statistics records.
 * The FgVoIP application instance in the field supplies both the resolver and the resources.
 */
package com.norlerel.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.mirilor.mobile.android.fgvoip.FgVoIP;
import com.mirilor.mobile.android.fgvoip.R;
import com.mirilor.mobile.android.fgvoipcommon.NorlerelActivationInterface;
import com.norlerel.android.common.WifiWhitelist;
import com.norlerel.android.lines.Line;
import com.norlerel.android.lines.Lines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientSettingsInterfaceTest {

	/**
	 * The application singleton, used as the Context for the content resolver and for reading
	 * config resources.
	 */
	private final FgVoIP app = FgVoIP.getInstance();

	@Test
	public void settingWrittenSurvivesARestartOfTheStore() {
		ClientSettingsInterface.Auth.setVpnGateway("vpn.localhost");
		// A second provider is created on the same authority after the write, so reading the value
		// back shows it was stored, not only held by the first provider.
		Robolectric.buildContentProvider(SettingsProvider.class).create(ClientSettings.AUTHORITY);
		assertEquals("vpn.localhost", ClientSettingsInterface.Auth.getVpnGateway());
	}

	@Test
	public void factoryValuesComeFromTheConfigResources() {
		// The expected port is read from the same resource the default comes from, so no port
		// number is written into the test.
		assertEquals(app.getConfigResourceAsInt(R.string.DEF_IMAP_MSTORE_PORT),
				ClientSettingsInterface.vVoiceMail.getImapClientmStorePort());
		// DEF_SIP_URI_FORMAT "sip" is stored as format 1 (0 is tel)
		assertEquals(1, ClientSettingsInterface.SIP.getUriFormat());
	}

	@Test
	public void textColumnsAreParsedBackToTheirTypes() {
		// Writing false and then true proves both values round-trip through the text column,
		// rather than one of them being a default.
		ClientSettingsInterface.Capabilities.setCpmChatEnabled(false);
		assertFalse(ClientSettingsInterface.Capabilities.getCpmChatEnabled());
		ClientSettingsInterface.Capabilities.setCpmChatEnabled(true);
		assertTrue(ClientSettingsInterface.Capabilities.getCpmChatEnabled());
		// A value beyond the int range checks that the long is not truncated when it is parsed
		// back.
		long time = 1765846800123L;
		ClientSettingsInterface.Capabilities.setLastInfoUpdateTime(time);
		assertEquals(time, ClientSettingsInterface.Capabilities.getLastInfoUpdateTime());
		// The PIN goes in as the string "4321" and comes back as the int 4321.
		ClientSettingsInterface.vVoiceMail.setImapPinNumber("4321");
		assertEquals(4321, ClientSettingsInterface.vVoiceMail.getImapPinNumber());
	}

	@Test
	public void provisioningCreatesTheProfileItWritesInto() {
		ContentResolver resolver = app.getContentResolver();
		// Both tables are emptied so that saveProvisioningData must create the profile row itself;
		// the null profile name confirms that starting state.
		resolver.delete(ClientSettings.ProfileSettings.CONTENT_URI, null, null);
		resolver.delete(ClientSettings.CallSettings.CONTENT_URI, null, null);
		assertNull(ClientSettingsInterface.Profile.getProfileName());

		new NorlerelActivationInterface(app).saveProvisioningData(3, 0, "127.0.0.1", 5060,
				"sip:15550100@localhost", "15550100@localhost", "secret");

		assertEquals(ClientSettingsDefaults.PROFILE_NAME, ClientSettingsInterface.Profile.getProfileName());
		assertEquals("15550100@localhost", ClientSettingsInterface.Profile.getIMPI());
		// From the identity sip:15550100@localhost, the template is expected to keep the host and
		// leave the user part empty.
		assertEquals("sip:@localhost", ClientSettingsInterface.Call.getCallUriTemplate());
	}

	@Test
	public void simLineComesFromTheSimMsisdnSetting() {
		ContentValues values = new ContentValues();
		values.put(ClientSettings.GeneralSettings.SIM_MSISDN, "15550123");
		// Writing SIM_MSISDN straight through the resolver is enough for Lines to report it, and
		// the SIM line is expected first in the list.
		app.getContentResolver().update(ClientSettings.GeneralSettings.CONTENT_URI, values, null, null);

		Line first = Lines.getInstance().getLinesWithSimLine().get(0);
		assertTrue(first.isSimLine());
		assertEquals("15550123", first.phone);
	}

	@Test
	public void whitelistEntryIsDecryptedUpdatedAndRemovedById() {
		ContentValues values = new ContentValues();
		// The SSID is stored Base64 encoded with NO_WRAP; later, decryptValue(true, ...) is
		// expected to turn it back into the plain name.
		values.put(ClientSettings.WhitelistSettings.SSID, Base64.encodeToString("Home Wi-Fi".getBytes(), Base64.NO_WRAP));
		values.put(ClientSettings.WhitelistSettings.IGNORE, "false");
		ContentResolver resolver = app.getContentResolver();
		// The row id taken from the returned URI is what WifiWhitelist uses for both the update
		// and the removal.
		long id = ContentUris.parseId(resolver.insert(ClientSettings.WhitelistSettings.CONTENT_URI, values));
		Uri entry = ContentUris.withAppendedId(ClientSettings.WhitelistSettings.CONTENT_URI, id);

		WifiWhitelist.getInstance(app).updateIgnoredState(id, true);
		Cursor c = resolver.query(entry, null, null, null, null);
		assertTrue(c.moveToFirst());
		// The ignore flag is stored as the text "true" or "false", not as a number.
		assertEquals("true", c.getString(c.getColumnIndex(ClientSettings.WhitelistSettings.IGNORE)));
		assertEquals("Home Wi-Fi", ClientSettingsInterface.Database.decryptValue(true,
				c.getString(c.getColumnIndex(ClientSettings.WhitelistSettings.SSID))));
		c.close();

		WifiWhitelist.getInstance(app).removeFromWhiteList(id);
		c = resolver.query(ClientSettings.WhitelistSettings.CONTENT_URI, null, null, null, null);
		// The whole table is queried, not the single row, and is expected to be empty once the
		// entry is removed.
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void rtcpRecordIsCreatedOnceAndFilledUnderItsStartTime() {
		com.mirilor.mobile.android.fgvoipcommon.ClientSettingsInterface settings =
				new com.mirilor.mobile.android.fgvoipcommon.ClientSettingsInterface(app);
		String started = "2026-12-16 01:00:00";
		settings.createRTCPStatisticsRecord(started);
		// Creating the record twice with the same start time still leaves one record, so the start
		// time identifies the record.
		settings.createRTCPStatisticsRecord(started);
		assertEquals(1, settings.getListOfRTCPStatisticsRecords().size());

		// Fills the full data set under the same start time; the integer read-back of
		// local_packets_sent_total is expected to return the 3050 passed here.
		settings.setRTCPCompleteDataSetValues(started, "AMR-WB", 20, "127.0.0.1", 61.5f, 3000, 4, 1.5f, 0.5f, 3050, 2,
				2.5f, 0.25f);
		assertEquals(3050, settings.getRTCPStatisticsRecordIntegerValue(started, "local_packets_sent_total"));
	}
}
