/*
 * Subclasses the base FgVoIP and turns call early actions on.
 */
package com.norlerel.android.rcs.mwcdemo;

public class FgVoIP extends com.mirilor.mobile.android.fgvoip.FgVoIP {
	
	@Override
	public boolean featureCallEarlyActions() {
		return true;
	}

}
