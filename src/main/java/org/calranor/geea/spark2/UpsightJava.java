/*
 * Static entry points that forward tracking calls to a single UpsightTracking instance. onCreate
 * must run first, because every other method except InitUpsight dereferences that instance and
 * would throw NullPointerException before it exists.
 */
package org.calranor.geea.spark2;

import com.calranor.rabbidsappisodes.R;
import com.calranor.rabbidsappisodes.SparkActivity;

public class UpsightJava
{
	private static UpsightTracking mUpsightTracking = null;

	/**
	 * Repeated calls keep the existing instance, so its key and session state survive.
	 */
	public static void onCreate()
	{
		if(null == mUpsightTracking)
		{
			 mUpsightTracking = new UpsightTracking();
		}
	}

	public static void InitUpsight (String api_key)
	{
	}

	public static void StartKontagent (boolean devMode)
	{
		String upsightAPIKey;
		// devMode chooses between two string resources and is also passed on, so the session runs
		// in test mode.
		if (devMode)
		{
			// Get the development key from Android resources
			upsightAPIKey = SparkActivity.thiz.getString (R.string.upsightAPIKey_Dev);
		}
		else
		{
			// Get the default key (release) from Android resources
			upsightAPIKey = SparkActivity.thiz.getString (R.string.upsightAPIKey);
		}
		// The key is set before the session starts, because startSession refuses to start while
		// the key is null.
		mUpsightTracking.setKey (upsightAPIKey);
		mUpsightTracking.startSession (devMode);
	}

	public static void StopKontagent()
	{
		mUpsightTracking.stopSession();
	}

	public static String GetUpsightKey()
	{
		return mUpsightTracking.getKey();
	}

	public static void SetSenderId (String senderId)
	{
		mUpsightTracking.setSenderId (senderId);
	}

	public static String GetSenderId()
	{
		return mUpsightTracking.getSenderId();
	}

	public static void CreateKontangentCustomEvent ( String eventName, String data, int level, int upsightCoins, String add1, String add2, String add3 )
	{
		mUpsightTracking.createCustomEvent (eventName, data, level, upsightCoins, add1, add2, add3);
	}

	public static void CreateKontangentRevenueEvent ( int price, String data, String add1, String add2, String add3 )
	{
		mUpsightTracking.createRevenueEvent (price, data, add1, add2, add3);
	}
}
