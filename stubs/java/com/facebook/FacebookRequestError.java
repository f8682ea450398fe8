/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook;

/** An error the Facebook service answered with, by its code. */
public class FacebookRequestError
{
	private final int mErrorCode;

	public FacebookRequestError(int errorCode)
	{
		mErrorCode = errorCode;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}
}
