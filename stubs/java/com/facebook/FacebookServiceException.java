/* Stand-in for the Facebook SDK 3 (com.facebook), which can't be had here: plain, no network and no real
 * sign-in; only the members the game's Facebook bindings call. */
package com.facebook;

/** A failure answered by the Facebook service; this stand-in has no service, so nothing raises it. */
public class FacebookServiceException extends FacebookException
{
	private final FacebookRequestError mError;

	public FacebookServiceException(FacebookRequestError error, String message)
	{
		super(message);
		mError = error;
	}

	public FacebookRequestError getRequestError()
	{
		return mError;
	}
}
