/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook;

import com.facebook.widget.FacebookDialog;

/** Keeps the share dialog call whose result the activity is waiting for. */
public class UiLifecycleHelper
{
	private FacebookDialog.PendingCall mPendingCall;

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
		mPendingCall = pendingCall;
	}
}
