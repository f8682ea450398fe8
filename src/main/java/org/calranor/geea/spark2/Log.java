/*
 * Each public method writes to the platform log first and then hands the same line to append.
 * append is synchronized, so lines from different threads don't interleave in the file. The file
 * is opened in append mode and closed again for every line, so nothing stays open between calls.
 */
package org.calranor.geea.spark2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Forwards to android.util.Log; once SaveLogToFile has named a folder, every line logged here is
 * also appended to a log file in that folder.
 */
public class Log
{
	public static final String LOG_FILE = "Spark2Log.txt";
	private static File mLogFile = null;

	public static void SaveLogToFile(String folder)
	{
		mLogFile = new File(folder, LOG_FILE);
	}

	public static void d(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
		append("D", tag, msg, null);
	}

	public static void w(String tag, String msg)
	{
		android.util.Log.w(tag, msg);
		append("W", tag, msg, null);
	}

	public static void e(String tag, String msg)
	{
		android.util.Log.e(tag, msg);
		append("E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr)
	{
		android.util.Log.e(tag, msg, tr);
		append("E", tag, msg, tr);
	}

	private static synchronized void append(String level, String tag, String msg, Throwable tr)
	{
		// Until SaveLogToFile has run, only the platform log gets the line.
		if (mLogFile == null)
		{
			return;
		}
		try
		{
			FileWriter out = new FileWriter(mLogFile, true);
			out.write(level + "/" + tag + ": " + msg + "\n");
			if (tr != null)
			{
				out.write(android.util.Log.getStackTraceString(tr));
			}
			out.close();
		}
		catch (IOException e)
		{
			// The failure goes straight to android.util.Log rather than through this class, so it
			// cannot call append again.
			android.util.Log.e("Spark2", "Failed to write " + mLogFile, e);
		}
	}
}
