package org.calranor.geea.spark2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;

import com.calranor.rabbidsappisodes.SparkActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Bridges native popup and local-notification calls to Android. Dialogs and button responses are
 * kept in static lists keyed by item ID, so one item ID is expected to have at most one live
 * dialog and one pending response. The UI thread adds to the lists while the native thread reads
 * them, so they are synchronized, and each walk through one holds its lock.
 */
public class PopupJava
{
	static List<Pair<Integer, AlertDialog> > pairingVec;

	static List<Pair<Integer, Integer> > response;

	/**
	 * Must run before any other method here, since both lists start as null. It also makes sure
	 * the notification record file exists, so later appends and reads find it.
	 */
	public static void onCreate()
	{
		pairingVec = Collections.synchronizedList(new ArrayList<Pair<Integer, AlertDialog> >());
		response = Collections.synchronizedList(new ArrayList<Pair<Integer, Integer> >());
		// The request code counter outlives the process, so a new alarm never reuses the code of
		// a pending one.
		NotifPendingIntentId = SparkActivity.thiz.getSharedPreferences(NotificationFile, 0).getInt("NotifPendingIntentId", 0);

		File file =SparkActivity.thiz.getFileStreamPath (NotificationFile);
		if (!file.exists())
		{
			File NotificationFileNew = new File (SparkActivity.thiz.getFilesDir(), NotificationFile);
			try
			{
				NotificationFileNew.createNewFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-shows every dialog that has not been reset, so popups still waiting for an answer come
	 * back after the activity resumes.
	 */
	static public void onResume ()
	{
		synchronized (pairingVec)
		{
			for(Pair<Integer,AlertDialog> elem : pairingVec)
			{
				elem.getValue().show();
			}
		}
	}

	/**
	 * The dialog is built and shown on the UI thread, so this returns before it appears. Each bold
	 * flag wraps its text in <b> through Html.fromHtml, and a null text stays null. Responses are
	 * recorded as 1 for cancel or back, 2 for button 1 and 3 for button 2.
	 */
	static public void ShowPopup (final int itemID, final String title, final String message, final String cancel, final String button_1, final String button_2,final boolean title_bold, final boolean message_bold, final boolean cancel_bold, final boolean button_1_bold, final boolean button_2_bold)
	{
		synchronized (SparkActivity.thiz)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder (SparkActivity.thiz);
			SparkActivity.thiz.runOnUiThread (new Runnable()
			{
				public void run()
				{
					builder
					.setTitle    (title_bold == true ? (title != null ? Html.fromHtml ("<b>"+title+"</b>") : title) : title)
					.setMessage  (message_bold == true ? (message != null ? Html.fromHtml ("<b>"+message+"</b>") : message) : message)
					.setIcon     (null)
					.setPositiveButton (cancel_bold == true ? (cancel != null ? Html.fromHtml ("<b>"+cancel+"</b>") : cancel) : cancel, new DialogInterface.OnClickListener()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							// Cancel
							response.add(new Pair<Integer, Integer>(itemID, 1));
						}
					})
					.setNegativeButton (button_1_bold == true ? (button_1 != null ? Html.fromHtml ("<b>"+button_1+"</b>") : button_1 ) : button_1 , new DialogInterface.OnClickListener()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							// Button_1
							response.add(new Pair<Integer, Integer>(itemID, 2));
						}
					})
					.setNeutralButton (button_2_bold == true ? (button_2 != null ? Html.fromHtml ("<b>"+button_2+"</b>") : button_2) : button_2, new DialogInterface.OnClickListener()
					{
						public void onClick (DialogInterface dialog, int which)
						{
							// Button_2
							response.add(new Pair<Integer, Integer>(itemID, 3));
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener ()
					{
						// Consuming BACK and MENU keeps those keys from closing the dialog, so
						// only a button press records an answer.
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
						{
							return (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog)
						{
							// Cancel
							response.add(new Pair<Integer, Integer>(itemID, 1));
						}
					});

					AlertDialog alert = builder.create ();
					// Touching outside does not dismiss the dialog, for the same reason.
					alert.setCanceledOnTouchOutside(false);
					alert.show ();
					// The dialog is added only after it is shown on the UI thread, so onResume run
					// before this point will not re-show it.
					pairingVec.add(new Pair<Integer, AlertDialog>(itemID,alert));
				}
			});
		}
	}

	/**
	 * Returns the first stored response for the item, or 0 while no button has been pressed. The
	 * answer stays until ResetResponse clears it.
	 */
	static public int GetResponse (int item)
	{
		synchronized (response)
		{
			for (Pair<Integer, Integer> elem : response)
			{
				// getId() returns an Integer, which is unboxed for the comparison with item.
				if (elem.getId() == item)
				{
					return elem.getValue();
				}
			}
		}

		return 0;
	}

	/**
	 * Removes only the first response and the first dialog entry for the item. The dialog itself
	 * is not dismissed here.
	 */
	static public void ResetResponse (int item)
	{		
		synchronized (response)
		{
			Iterator<Pair<Integer, Integer> > iter = response.iterator();
			while (iter.hasNext())
			{
				Pair<Integer, Integer> elem = iter.next();
				if (elem.getId() == item)
				{
					iter.remove();
					break;
				}
			}
		}
			
		synchronized (pairingVec)
		{
			Iterator<Pair<Integer, AlertDialog> > iter2 = pairingVec.iterator();
			while (iter2.hasNext())
			{
				Pair<Integer, AlertDialog> elem = iter2.next();
				if (elem.getId() == item)
				{
					iter2.remove();
					break;
				}
			}
		}
	}

	/*
	* Local Notification
	*/

	static int NotifPendingIntentId = 0;

	public static final String NotificationFile = "NotificationFile.txt";
	public static final String NotificationFileCopy = "NotificationFileCopy.txt";
	public static final String AllNotificationsFile = "AllNotificationsFile.txt";

	/**
	 * Interval lengths in milliseconds, for example INTERVAL_DAY = 86,400,000.
	 */
	public static final long INTERVAL_MINUTE = 60 * 1000;
	public static final long INTERVAL_HOUR = INTERVAL_MINUTE * 60;
	public static final long INTERVAL_DAY = INTERVAL_HOUR * 24;
	public static final long INTERVAL_WEEK = INTERVAL_DAY * 7;

	/**
	 * The record files hold one notification per line, so a line break in a text is written as a
	 * space; null is written as "null".
	 */
	static String oneLine(String text)
	{
		return String.valueOf(text).replaceAll("[\r\n]", " ");
	}

	/**
	 * Each call appends one comma-separated line whose last field is the PendingIntent request
	 * code. The cancel methods read that field back, so it must stay last. Any comma inside a text
	 * field adds extra fields but leaves the code last; a line break in the body or title is
	 * written as a space, so the record stays on one line.
	 */
	static public void ScheduleLocalNotification( 
			final int minutesToStart,
			final String repeatInterval,
			final int repeatIntervalFactor,
			final String alertBody,
			final String alertAction,
			final String launchImage,
			final String soundName,
			final int badgeNumber,
			final String notifTitle, 
			final boolean alarmAtDate, 
			final int yearToStart, 
			final int monthToStart, 
			final int dayToStart, 
			final int hourToStart, 
			final int minuteToStart, 
			final int secondToStart, 
			final int tag)
	{	
		// Store all notifications info to the file in case we want to cancel them later (pending intent ids are incremented, so they are kept here)
		try
		{
			OutputStreamWriter out = new OutputStreamWriter(SparkActivity.thiz.openFileOutput (NotificationFile, Context.MODE_APPEND));
			out.write(
					Integer.toString(tag) + "," + 
					Integer.toString(minutesToStart) + "," + 
					repeatInterval + "," + 
					oneLine(alertBody) + "," + 
					alertAction + "," + 
					launchImage + "," + 
					soundName + "," + 
					Integer.toString(badgeNumber) + "," + 
					oneLine(notifTitle) + "," + 
					(alarmAtDate ? Integer.toString(1) : Integer.toString(0)) + "," + 
					Integer.toString(yearToStart) + "," + 
					Integer.toString(monthToStart) + "," + 
					Integer.toString(dayToStart) + "," + 
					Integer.toString(hourToStart) + "," + 
					Integer.toString(minuteToStart) + "," + 
					Integer.toString(secondToStart) + "," + 
					Integer.toString(repeatIntervalFactor) + "," +
					Integer.toString(NotifPendingIntentId) + "\n");
			out.close();
		}
		catch (java.io.IOException e) { ; }
		
		AlarmManager alarmManager = (AlarmManager) SparkActivity.thiz.getSystemService (Context.ALARM_SERVICE);
		
		Intent notificationIntent = new Intent (SparkActivity.thiz, NotificationReceiver.class);
		notificationIntent.putExtra ("alertBody", alertBody);
		notificationIntent.putExtra ("alertAction", alertAction);
		notificationIntent.putExtra ("launchImage", launchImage);
		notificationIntent.putExtra ("soundName", soundName);
		notificationIntent.putExtra ("badgeNumber", badgeNumber);
		notificationIntent.putExtra ("notifTitle", notifTitle);
		notificationIntent.putExtra ("tag", tag);
		// The receiver gets the string "null" when the notification does not repeat.
		notificationIntent.putExtra ("repeatInterval", repeatInterval == null ? "null" : repeatInterval);
		
		// Each notification gets its own request code, so FLAG_UPDATE_CURRENT does not overwrite
		// an earlier alarm. The counter is stored, so a new process goes on from it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast (SparkActivity.thiz, NotifPendingIntentId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Calendar timeUntilStart = Calendar.getInstance();		
		timeUntilStart.setTimeInMillis (System.currentTimeMillis());
				
		if (alarmAtDate)
		{
			// Calendar months are zero-based, so monthToStart 0 means January. The seconds field
			// is set, but milliseconds keep their current value.
			timeUntilStart.set(yearToStart,monthToStart,dayToStart,hourToStart,minuteToStart,secondToStart);
		}
		else
		{
			timeUntilStart.add(Calendar.MINUTE, minutesToStart);			
		}
		
		// A repeatInterval value other than minute, hour, day or week schedules no alarm at all,
		// yet the record is still written and the counter still advances.
		if (repeatInterval == null)
		{
			alarmManager.set (AlarmManager.RTC_WAKEUP, timeUntilStart.getTimeInMillis(), pendingIntent);			
		}
		else
		{
			// The interval is an int factor times a long, so the product is computed in long. For
			// example, 3 * INTERVAL_HOUR = 10,800,000 ms.
			if      (repeatInterval.equals("minute")) { alarmManager.setRepeating (AlarmManager.RTC_WAKEUP, timeUntilStart.getTimeInMillis(), repeatIntervalFactor * INTERVAL_MINUTE, pendingIntent); }
			else if (repeatInterval.equals("hour")  ) { alarmManager.setRepeating (AlarmManager.RTC_WAKEUP, timeUntilStart.getTimeInMillis(), repeatIntervalFactor * INTERVAL_HOUR  , pendingIntent); }
			else if (repeatInterval.equals("day")   ) { alarmManager.setInexactRepeating (AlarmManager.RTC_WAKEUP, timeUntilStart.getTimeInMillis(), repeatIntervalFactor * INTERVAL_DAY, pendingIntent); }
			else if (repeatInterval.equals("week")  ) { alarmManager.setInexactRepeating (AlarmManager.RTC_WAKEUP, timeUntilStart.getTimeInMillis(), repeatIntervalFactor * INTERVAL_WEEK, pendingIntent); }
		}
		
		NotifPendingIntentId++;
		SparkActivity.thiz.getSharedPreferences(NotificationFile, 0).edit().putInt("NotifPendingIntentId", NotifPendingIntentId).commit();
	}
	
	/**
	 * Rewrites the record file without the lines whose first field equals tag, and cancels the
	 * alarm for each matching line. A line that is empty or has a non-numeric first field throws
	 * NumberFormatException, which is not caught.
	 */
	static public void CancelLocalNotification (final int tag)
	{
		File NotificationFileNew = null;

		File file= SparkActivity.thiz.getFileStreamPath(NotificationFile);
		if (file.exists())
		{
			// Create a new file
			NotificationFileNew = new File (SparkActivity.thiz.getFilesDir(), NotificationFileCopy);
			try
			{
				NotificationFileNew.createNewFile();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Copy all infos except the one related with the current tag and then Cancel it
			try
			{
				InputStream instream = SparkActivity.thiz.openFileInput (NotificationFile);
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader (inputreader);

				try
				{
					String line = "";
					while ((line = buffreader.readLine()) != null)
					{
						String[] params = line.split (",");
						
						if (tag != Integer.parseInt (params[0]))
						{
							try
							{
								// Reopening the copy file in append mode for every line works only
								// because it starts out newly created. A copy file left over from
								// an earlier run would keep its old lines.
								OutputStreamWriter out = new OutputStreamWriter (SparkActivity.thiz.openFileOutput (NotificationFileCopy, Context.MODE_APPEND));
								out.write(line);
								out.write("\n");
								out.close();
							}
							catch (java.io.IOException e) { ; }
						}
						else
						{
							AlarmManager alarmManager = (AlarmManager) SparkActivity.thiz.getSystemService (Context.ALARM_SERVICE);
							Intent notificationIntent = new Intent (SparkActivity.thiz, NotificationReceiver.class);
							// The cancel intent carries no extras. AlarmManager matches on the
							// intent's filter fields and the request code, so it still finds the
							// scheduled alarm.
							PendingIntent pendingIntent = PendingIntent.getBroadcast (SparkActivity.thiz, Integer.parseInt (params[params.length - 1]), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							alarmManager.cancel (pendingIntent);
						}
					}
					
					// Update the file containing the up to date notifications
					file.delete();
					// Replacing the file with delete then rename is not atomic. If the process
					// dies between the two steps, no record file is left.
					NotificationFileNew.renameTo (new File (SparkActivity.thiz.getFilesDir (), NotificationFile));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				try
				{
					instream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			catch (FileNotFoundException e)
			{
				;
			}
		}
	}

	/**
	 * Cancels every recorded alarm, then empties both record files. The files are emptied even
	 * when reading fails.
	 */
	static public void CancelAllLocalNotifications ()
	{
		// Cancel each stored notification
		try
		{
			InputStream instream = SparkActivity.thiz.openFileInput (NotificationFile);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader (inputreader);

			try
			{
				String line = "";
				while ((line = buffreader.readLine()) != null)
				{
					String[] params = line.split (",");
					
					AlarmManager alarmManager = (AlarmManager) SparkActivity.thiz.getSystemService (Context.ALARM_SERVICE);
					Intent notificationIntent = new Intent (SparkActivity.thiz, NotificationReceiver.class);
					PendingIntent pendingIntent = PendingIntent.getBroadcast (SparkActivity.thiz, Integer.parseInt (params[params.length - 1]), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel (pendingIntent);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				instream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e)
		{
			;
		}
					
		// Empty the file keeping track of notifications
		File file = SparkActivity.thiz.getFileStreamPath (NotificationFile);
		try
		{
			FileWriter writer = new FileWriter (file);
			writer.write ("");
			writer.close();
		}
		catch (IOException e) { e.printStackTrace(); }
		
		// Empty the file storing all unique notifications
		File fileAll = SparkActivity.thiz.getFileStreamPath (AllNotificationsFile);
		try
		{
			FileWriter writerAll = new FileWriter (fileAll);
			writerAll.write ("");
			writerAll.close();
		}
		catch (IOException e) { e.printStackTrace(); }
	}
}
