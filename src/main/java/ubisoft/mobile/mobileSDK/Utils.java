package ubisoft.mobile.mobileSDK;

import android.app.Activity;
import android.content.Context;

import com.calranor.rabbidsappisodes.SparkActivity;

public class Utils
{
	private static final String TAG = "MobileSDK";

	/**
	 * A social service a request is made for; the bindings only pass it along.
	 */
	public static class msdk_Service
	{
	}

	/**
	 * Level 0 is an error, 1 a trace line, higher levels are warnings.
	 */
	public static void LogT(String p_tag, int p_level, String p_message)
	{
		int priority = android.util.Log.WARN;
		if (p_level == 0)
			priority = android.util.Log.ERROR;
		else if (p_level == 1)
			priority = android.util.Log.DEBUG;
		android.util.Log.println(priority, p_tag, p_message);
	}

	public static void Log(int p_level, String p_message)
	{
		LogT(TAG, p_level, p_message);
	}

	public static Activity GetGameActivity()
	{
		return SparkActivity.thiz;
	}

	public static Context GetAppContext()
	{
		return SparkActivity.thiz.getApplicationContext();
	}
}
