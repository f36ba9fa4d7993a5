/*
 * Checks that the application named in the manifest starts under Robolectric and answers its
 * config queries.
 */
package com.mirilor.mobile.android.fgvoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FgVoIPTest {

	@Test
	public void manifestApplicationStartsAndReadsItsConfig() {
		FgVoIP app = FgVoIP.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), app);
		// getInstance returns the running application, which is the demo subclass.
		assertTrue(app instanceof com.norlerel.android.rcs.mwcdemo.FgVoIP);
		assertTrue(app.featureCallEarlyActions());
		assertEquals(FgVoIP.ApplicationType.FULL_RCS, app.getApplicationType());
		assertTrue(app.getConfigResourceAsBoolean(R.bool.feature_visual_voice_mail_support));
		// Dashes between digits are accepted for an emergency number; a plain local number is not
		// emergency.
		assertTrue(app.isEmergencyNumber("1-1-2"));
		assertFalse(app.isEmergencyNumber("5550100"));
	}
}
