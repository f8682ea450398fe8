/* Stand-in for Google Play's licensing library (com.google.android.vending.licensing), which can't be had
 * here: the licence check, asked of a licence server. This stand-in server refuses every check; no key is
 * made from the public key, since no answer of it is signed. */
package com.google.android.vending.licensing;

public class LicenseChecker {

	public LicenseChecker(String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
