/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook;

/** What a dialog reports when the player cancels it. */
public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
