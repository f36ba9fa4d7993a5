/*
 * Stand-in for strongSwan's TrustedCertificateManager (not to be had): loads the CA certificates that
 * the platform trusts (the "AndroidCAStore" key store), keyed by alias. Where the platform offers no
 * such store (as under Robolectric) the list stays empty.
 */
package org.strongswan.android.logic;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class TrustedCertificateManager {

	private static final TrustedCertificateManager sInstance = new TrustedCertificateManager();

	private Map<String, X509Certificate> mCACerts = Collections.emptyMap();

	public static TrustedCertificateManager getInstance() {
		return sInstance;
	}

	public synchronized TrustedCertificateManager load() {
		Map<String, X509Certificate> certs = new HashMap<String, X509Certificate>();
		try {
			KeyStore store = KeyStore.getInstance("AndroidCAStore");
			store.load(null, null);
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				Certificate cert = store.getCertificate(alias);
				if (cert instanceof X509Certificate)
					certs.put(alias, (X509Certificate) cert);
			}
		} catch (Exception e) {
			Log.w("TrustedCertificateManager", "no CA certificates: " + e);
		}
		mCACerts = certs;
		return this;
	}
}
