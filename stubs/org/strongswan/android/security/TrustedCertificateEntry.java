/*
 * Stand-in for strongSwan's TrustedCertificateEntry (not to be had): a certificate with its alias.
 */
package org.strongswan.android.security;

import java.security.cert.X509Certificate;

public class TrustedCertificateEntry {
	private final String mAlias;
	private final X509Certificate mCert;

	public TrustedCertificateEntry(String alias, X509Certificate cert) {
		mAlias = alias;
		mCert = cert;
	}

	public String getAlias() {
		return mAlias;
	}
}
