/* Stand-in for Google Play's licensing library (com.google.android.vending.licensing), which can't be had
 * here: the callback that hears the licence server's answer. The stand-in server only ever refuses. */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	/** The server refused a licence to this user. */
	public void dontAllow();
}
