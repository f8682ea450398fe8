/*
 * Checks PopupJava's dialogs and its local notifications under Robolectric. Popups are read from
 * ShadowAlertDialog and answered by clicking their buttons, and the answer is stored per popup id.
 * Notifications are scheduled through AlarmManager, whose shadow lets the test fire alarms by
 * hand. Firing posts notifications grouped by tag. PopupJava's record files NotificationFile and
 * AllNotificationsFile are read straight from app storage to see what is still pending. Static
 * state such as NotifPendingIntentId carries across calls, so the last test resets it to act as a
 * new process would.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.calranor.rabbidsappisodes.R;
import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PopupJavaTest
{
	private ActivityController<SparkActivity> controller;
	private SparkActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(SparkActivity.class).setup();
		activity = controller.get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private static boolean bold(CharSequence text)
	{
		StyleSpan[] spans = ((Spanned) text).getSpans(0, text.length(), StyleSpan.class);
		// True only when the text carries exactly one style span and that span is bold.
		return spans.length == 1 && spans[0].getStyle() == Typeface.BOLD;
	}

	@Test
	public void popupShowsItsTextsRecordsThePressedButtonAndComesBackOnResume()
	{
		// The boolean flags after the button texts decide styling; this combination is expected to
		// bold the title and the negative button.
		PopupJava.ShowPopup(4, "Title", "Message", "No", "Yes", "Later", true, false, false, true, false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(bold(shadowOf(dialog).getTitle()));
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertTrue(bold(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()));
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// A popup dismissed by hand is shown again by the pause and resume that follow.
		dialog.dismiss();
		controller.pause().resume();
		assertTrue(dialog.isShowing());

		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
		for (int i = 0; i < 3; i++) {
			PopupJava.ShowPopup(i, "T", "M", "No", "Yes", "Later", false, false, false, false, false);
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			ShadowLooper.idleMainLooper();
			// Positive, negative and neutral clicks record 1, 2 and 3 for popups 0, 1 and 2.
			assertEquals(i + 1, PopupJava.GetResponse(i));
		}
		PopupJava.ResetResponse(1);
		assertEquals(0, PopupJava.GetResponse(1));
	}

	private static void schedule(int minutes, String repeat, int factor, String body, String image, boolean atDate, int tag)
	{
		// The calendar target after the title is used only when atDate is true; the image string
		// "null" leaves the default small icon, as tag 8's notification shows.
		PopupJava.ScheduleLocalNotification(minutes, repeat, factor, body, "Open", image, null, 0, "Title", atDate, 2030, 0, 2, 10, 30, 0, tag);
	}

	private String record(String file) throws Exception
	{
		return new String(Files.readAllBytes(activity.getFileStreamPath(file).toPath()));
	}

	@Test
	public void firedAlarmsPostOneSummaryPerTagAndTheTapReopensTheGame() throws Exception
	{
		long now = System.currentTimeMillis();
		schedule(5, null, 0, "first", "null", false, 7);
		// An empty body and a body of two lines are stored and read back.
		schedule(6, null, 0, "", "null", false, 8);
		schedule(7, null, 0, "second\nline", "launch_image", false, 7);
		// The earliest alarm is the 5-minute one, 300 seconds after the recorded start; integer
		// division of the millisecond difference absorbs the small delay.
		assertEquals(5 * 60, (alarms.peekNextScheduledAlarm().triggerAtTime - now) / 1000);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();

		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification summary = notifications.getNotification(7);
		assertEquals(R.drawable.launch_image, summary.getSmallIcon().getResId());
		// Tag 7 had two alarms, so its one summary counts 2, lists the newest first with its
		// newline turned into a space, and shows the launch image of that newer notification.
		assertEquals(2, summary.number);
		assertEquals("[Title second line, Title first]", Arrays.toString(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
		assertTrue((summary.defaults & Notification.DEFAULT_SOUND) != 0);
		assertEquals(R.drawable.notification, notifications.getNotification(8).getSmallIcon().getResId());
		// Once every alarm has fired nothing is pending, so the record is empty.
		assertEquals("", record(PopupJava.NotificationFile));

		// Sending the tap's intent starts SparkActivity from the application and clears the
		// summary for tag 7.
		summary.contentIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals(SparkActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertNull(notifications.getNotification(7));
		// What the system sends when the player dismisses a notification.
		activity.sendBroadcast(new Intent(activity, NotificationDeleteReceiver.class).setAction("canceled").putExtra("tag", 8));
		ShadowLooper.idleMainLooper();
		// After tag 8 is dismissed, the record of all notifications is empty.
		assertEquals("", record(PopupJava.AllNotificationsFile));
	}

	@Test
	public void repeatingAndDatedAlarmsAreSetAndCancelledByTag() throws Exception
	{
		// Tag 1 repeats every 3 hours, while tag 2 gets one alarm repeating every 2 weeks at the
		// calendar time and one one-off alarm, so the three alarms have three distinct intervals
		// to key them by.
		schedule(0, "hour", 3, "a", "null", false, 1);
		schedule(0, "week", 2, "b", "null", true, 2);
		schedule(1, null, 0, "c\nd", "null", false, 2);
		Map<Long, Long> triggerByInterval = new HashMap<Long, Long>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			triggerByInterval.put(alarm.interval, alarm.triggerAtTime);
		assertEquals(3, triggerByInterval.size());
		assertTrue(triggerByInterval.containsKey(3 * PopupJava.INTERVAL_HOUR));
		// Seconds are compared so the milliseconds of the two times do not matter.
		assertEquals(new GregorianCalendar(2030, 0, 2, 10, 30, 0).getTimeInMillis() / 1000, triggerByInterval.get(2 * PopupJava.INTERVAL_WEEK) / 1000);

		// Cancelling tag 2 removes both of its alarms and keeps tag 1's, whose record line starts
		// with "1,".
		PopupJava.CancelLocalNotification(2);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(3 * PopupJava.INTERVAL_HOUR, alarms.getScheduledAlarms().get(0).interval);
		assertTrue(record(PopupJava.NotificationFile).matches("1,[^\n]*\n"));
		PopupJava.CancelAllLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals("", record(PopupJava.NotificationFile));

		// Each new process goes on with the request codes, so a cancel by tag keeps the other alarm.
		for (int tag = 3; tag <= 4; tag++) {
			PopupJava.NotifPendingIntentId = 0;
			PopupJava.onCreate();
			schedule(1, null, 0, "e", "null", false, tag);
		}
		// Two alarms remain, so the second did not replace the first even though the counter was
		// reset.
		assertEquals(2, alarms.getScheduledAlarms().size());
		PopupJava.CancelLocalNotification(3);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
}
