/* Stand-in for the Kontagent analytics SDK (com.kontagent), an analytics service that can't be had
 * here: it sends nothing and logs each call it gets, with its arguments, under the tag
 * "Kontagent". */
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Kontagent
{
	private static final String TAG = "Kontagent";

	private static String sSenderId = null;

	public static void setSenderId(String senderId)
	{
		Log.d(TAG, "setSenderId " + senderId);
		sSenderId = senderId;
	}

	public static String getSenderId()
	{
		Log.d(TAG, "getSenderId " + sSenderId);
		return sSenderId;
	}

	public static void enableDebug()
	{
		Log.d(TAG, "enableDebug");
	}

	public static void startSession(String apiKey, Context context, String mode)
	{
		Log.d(TAG, "startSession " + apiKey + " " + mode);
	}

	public static void stopSession()
	{
		Log.d(TAG, "stopSession");
	}

	public static void applicationAdded(Map<String, String> params)
	{
		Log.d(TAG, "applicationAdded " + params);
	}

	public static void sendDeviceInformation(Map<String, String> params)
	{
		Log.d(TAG, "sendDeviceInformation " + params);
	}

	public static void customEvent(String eventName, Map<String, String> params)
	{
		Log.d(TAG, "customEvent " + eventName + " " + params);
	}

	public static void revenueTracking(int value, Map<String, String> params)
	{
		Log.d(TAG, "revenueTracking " + value + " " + params);
	}
}
