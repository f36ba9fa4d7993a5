/*
 * Pins down the static helpers grouped under MingleUtils. They cover number clean-up, URI parsing,
 * valid and withheld number checks, vCard display names, RFC 3339 and pattern date parsing, file
 * types by extension, list splitting and initials. Each test feeds fixed inputs and compares them
 * with literal outputs, so the assertions serve as a table of each helper's rules. Only the vCard
 * test touches the file system, and it writes into the application's cache directory.
 */
package com.norlerel.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlerel.androidui.utils.NorlerelUtils.FileType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MingleUtilsTest {

	@Test
	public void numbersAreNormalisedToDigitsOrDialableForm() {
		// removeNonNumericChars drops the plus along with spaces, parentheses and dashes.
		// normalizeNumber keeps the leading plus and strips the sip: scheme, separators and
		// domain.
		assertEquals("155501022", MingleUtils.Number.removeNonNumericChars("+1 (555) 010-22"));
		assertEquals("+15550100", MingleUtils.Number.normalizeNumber("sip:+1 555-0100@ims.example"));
	}

	@Test
	public void numberIsExtractedFromSipAndTelUris() {
		// Extraction cuts away URI parameters after ';', a display name with angle brackets, and a
		// host with a port.
		assertEquals("+15550100", MingleUtils.Number.extractNumberFromUri("sip:+15550100@ims.example;user=phone"));
		assertEquals("5550100", MingleUtils.Number.extractNumberFromUri("Bob <tel:5550100>"));
		assertEquals("5550100", MingleUtils.Number.extractNumberFromUri("5550100@ims.example:5060"));
		assertEquals("+15550100", MingleUtils.Number.extractNumberFromDomain("+15550100@vm.example"));
		// A null domain gives an empty string, not null.
		assertEquals("", MingleUtils.Number.extractNumberFromDomain(null));
		// With a domain, the number becomes sip:digits@domain with its dashes removed. With an
		// empty domain, the result is a tel: URI that keeps the plus.
		assertEquals(Arrays.asList("sip:5550100@ims.example", "tel:+15550101"), Arrays.asList(
				MingleUtils.Number.numbersToUris(new String[] { "555-0100" }, "ims.example")[0],
				MingleUtils.Number.numbersToUris(new String[] { "+1 555 0101" }, "")[0]));
	}

	@Test
	public void validAndWithheldNumbersAreToldApart() {
		assertTrue(MingleUtils.Number.isValidNumber("+1 (555) 0100"));
		// A star code and a one-digit number both count as invalid.
		assertFalse(MingleUtils.Number.isValidNumber("*86"));
		assertFalse(MingleUtils.Number.isValidNumber("5"));
		assertTrue(MingleUtils.Number.isNumberWithheld("sip:anonymous@anonymous.invalid"));
		assertTrue(MingleUtils.Number.isNumberWithheld("-2"));
		assertFalse(MingleUtils.Number.isNumberWithheld("tel:+15550100"));
	}

	@Test
	public void vCardDisplayNameIsTheFormattedNameElseTheNameElseTheFallback() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File full = new File(dir, "full.vcf");
		// Lines end in CRLF. This card has both FN and N, so FN is expected to win.
		Files.write(full.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John;;;\r\nFN;CHARSET=UTF-8:John Doe\r\nEND:VCARD\r\n".getBytes("UTF-8"));
		File nameOnly = new File(dir, "name.vcf");
		Files.write(nameOnly.toPath(), "BEGIN:VCARD\r\nN:Doe;Jane;;;\r\nEND:VCARD\r\n".getBytes("UTF-8"));
		assertEquals("John Doe", MingleUtils.VCard.getDisplayName(full.getPath(), "UTF-8", "Unknown"));
		// Without FN, the N parts are joined family name first with a space, so "Doe;Jane" gives
		// "Doe Jane". A File and a null charset are accepted here.
		assertEquals("Doe Jane", MingleUtils.VCard.getDisplayName(nameOnly, null, "Unknown"));
		// A missing file yields the fallback name instead of an exception.
		assertEquals("Unknown", MingleUtils.VCard.getDisplayName(new File(dir, "missing.vcf"), null, "Unknown"));
	}

	@Test
	public void geolocationValidityTimeSurvivesTheRfc3339PushXml() {
		Geolocation geolocation = new Geolocation();
		geolocation.setEntitySipUri("sip:+15550100@ims.example");
		// An hour ahead in whole seconds plus 250 ms. The test expects the 250 ms fraction to
		// survive the XML round trip.
		long validity = (System.currentTimeMillis() / 1000 + 3600) * 1000 + 250;
		geolocation.setValidityTime(validity);
		assertEquals(validity, Geolocation.fromGeolocationPushPullXml(geolocation.toGeolocationPushPullXml()).getValidityTime());
	}

	@Test
	public void internetDateTimeReadsOffsetsFractionsAndRejectsOtherText() {
		// 1388574660000 ms is 2014-01-01 11:11:00 UTC, which is formatted with milliseconds and a
		// Z suffix.
		assertEquals("2014-01-01T11:11:00.000Z", MingleUtils.Date.formatInternetDateTime(1388574660000L));
		// 13:11:00.5 at +02:00 is 11:11:00.5 UTC, which is 500 ms after the instant above.
		assertEquals(1388574660500L, MingleUtils.Date.parseInternetDateTime("2014-01-01T13:11:00.5+02:00").getTime());
		// The lowercase t and z separators are accepted.
		assertEquals(1388574660000L, MingleUtils.Date.parseInternetDateTime("2014-01-01t11:11:00z").getTime());
		// Text that is not RFC 3339 gives null rather than an exception.
		assertNull(MingleUtils.Date.parseInternetDateTime("01/01/2014 11:11"));
	}

	@Test
	public void formatDateTimeParsesWithThePatternOrGivesNull() {
		Calendar expected = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so equality depends only on the fields that
		// are set. The expected time is local, like the parse.
		expected.clear();
		expected.set(2014, Calendar.JANUARY, 1, 11, 11);
		assertEquals(expected.getTime(), MingleUtils.Date.formatDateTime("01/01/2014 11:11", "dd/MM/yyyy kk:mm"));
		// Text that does not fit the pattern gives null.
		assertNull(MingleUtils.Date.formatDateTime("2014-01-01", "dd/MM/yyyy kk:mm"));
	}

	@Test
	public void fileTypesFollowTheExtension() {
		// The extension match ignores case, so .JPG is an image.
		assertEquals(FileType.Image, MingleUtils.Files.getFileType("Photo.JPG"));
		assertEquals(FileType.VCard, MingleUtils.Files.getFileType("contact.vcf"));
		assertEquals(FileType.Video, MingleUtils.Files.getFileType("clip.3gp"));
		assertEquals(FileType.Other, MingleUtils.Files.getFileType("README"));
		assertEquals("text/x-vcard", MingleUtils.Files.getFirstMimeMappingForType(FileType.VCard));
		// A name with no dot has an empty extension.
		assertEquals("", MingleUtils.getFileExt("README"));
	}

	@Test
	public void splitToListKeepsEmptyFields() {
		// Empty fields are kept, including the trailing one after the last ';'.
		assertEquals(Arrays.asList("5550100", "", "5550102", ""), MingleUtils.Array.splitToList("5550100;;5550102;", ";"));
		// A null input gives an empty list.
		assertEquals(Collections.emptyList(), MingleUtils.Array.splitToList(null, ";"));
	}

	@Test
	public void initialsComeFromTheFirstAndLastWord() {
		// Initials are taken from the first and last words only, uppercased. A name starting with
		// digits or a plus gives an empty result.
		assertEquals("JD", MingleUtils.Convert.getInitialsFromName("john van doe").toString());
		assertEquals("", MingleUtils.Convert.getInitialsFromName("+1555").toString());
	}
}
