package com.calranor.crosspromotion;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Vector;

/**
 * Base of the news managers: holds the context, the remote address and the count of news shown,
 * and tells a data-tracking listener what was shown.
 */
public abstract class NewsManagerBase
{
	public interface DataTrackingListener
	{
		void onLogEvent(String event);
	}

	protected Context context;
	protected String remoteXMLAddress;
	protected int m_counter = 0;
	protected DataTrackingListener dataTrackingListener;

	NewsManagerBase(Context context, String remoteXMLAddress)
	{
		this.context = context;
		this.remoteXMLAddress = remoteXMLAddress;
	}

	/**
	 * News are fetched only while the system is not low on memory.
	 */
	boolean isMemoryCriteriaSatisfied(Context context)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return !memoryInfo.lowMemory;
	}

	abstract void fetchNewsFromServer();

	abstract void downloadingCompleted(boolean success, Vector<Integer> listOfAds);
}
