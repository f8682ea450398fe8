/*
 * Wraps the Kontagent analytics library. It holds the API key and a flag that lets a session start
 * once until it is stopped, and it builds the parameter maps for custom and revenue events. The
 * sender ID goes straight to Kontagent and is not stored here.
 */
package org.calranor.geea.spark2;

import com.kontagent.Kontagent;
import com.calranor.rabbidsappisodes.SparkActivity;

import java.util.HashMap;
import java.util.Map;

public class UpsightTracking
{
	private String mApiKey = null;
	private boolean mSessionStarted = false;

	public UpsightTracking()
	{

	}

	public void setKey (String apiKey)
	{
		mApiKey = apiKey;
	}

	public String getKey()
	{
		return mApiKey;
	}

	public void setSenderId (String senderId)
	{
		Kontagent.setSenderId (senderId);
	}

	public String getSenderId()
	{
		return Kontagent.getSenderId();
	}

	/**
	 * With a null key, or with a session already running, it only logs. Otherwise dev turns on
	 * debug output and picks "test" over "production", then it sends the app-added and
	 * device-information calls and marks the session started.
	 */
	public void startSession (boolean dev)
	{
		if(null == mApiKey)
		{
			Log.d("Spark2", "Upsight was not initialized or the API key is not valid");
		}
		else if(mSessionStarted)
		{
			Log.d("Spark2", "Upsight session was already started!");
		}
		else
		{
			if (dev)
			{
				Kontagent.enableDebug();
				Kontagent.startSession(mApiKey, SparkActivity.thiz, "test");
			}
			else
			{
				Kontagent.startSession (mApiKey, SparkActivity.thiz, "production");
			}
			Kontagent.applicationAdded (null);
			Kontagent.sendDeviceInformation(null);
			mSessionStarted = true;
		}
	}

	/**
	 * Does nothing unless a session was started, so a second stop in a row makes no library call.
	 */
	public void stopSession()
	{
		if(mSessionStarted)
		{
			Kontagent.stopSession();
			mSessionStarted = false;
		}
	}

	public void createCustomEvent (String eventName, String data, int level, int upsightCoins, String add1, String add2, String add3)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("data", data);
		// Numbers become decimal strings, so level 7 is sent as "7".
		params.put("l", String.valueOf(level));
		params.put("v", String.valueOf(upsightCoins));
		params.put("st1", add1);
		params.put("st2", add2);
		params.put("st3", add3);
		Kontagent.customEvent(eventName, params);
	}

	public void createRevenueEvent (int price, String data, String add1, String add2, String add3)
	{
		Map<String, String> params = new HashMap <String, String>();
		params.put("tu", "direct");
		params.put("data", data);
		params.put("st1", add1);
		params.put("st2", add2);
		params.put("st3", add3);
		Kontagent.revenueTracking (price, params);
	}
}
