/*
 * Checks UpsightJava's session and event calls by reading back what they log under the "Kontagent"
 * tag. Every logged message is joined with a newline after it, so each expectation is matched
 * against one whole message. line cuts out the first message that starts with a given prefix, or
 * returns "" when none does.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpsightJavaTest
{
	private static String line(String log, String start)
	{
		int from = log.indexOf(start);
		// The newline search always succeeds here because the caller appends one after every
		// message.
		return from < 0 ? "" : log.substring(from, log.indexOf('\n', from));
	}

	@Test
	public void sessionStartsOnceWithTheStringsKeyAndSendsEvents()
	{
		Robolectric.buildActivity(SparkActivity.class).setup();
		UpsightJava.StartKontagent(true);
		UpsightJava.StartKontagent(true);
		assertEquals("upsight-dev-key", UpsightJava.GetUpsightKey());
		UpsightJava.SetSenderId("sender-1");
		assertEquals("sender-1", UpsightJava.GetSenderId());
		// Event arguments appear in the log as key=value pairs, and their order is not checked.
		UpsightJava.CreateKontangentCustomEvent("level_up", "d", 3, 40, "a", "b", "c");
		UpsightJava.CreateKontangentRevenueEvent(199, "gems", "x", "y", "z");
		UpsightJava.StopKontagent();
		UpsightJava.StartKontagent(false);
		UpsightJava.StopKontagent();

		StringBuilder sent = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kontagent"))
			sent.append(item.msg).append('\n');
		String log = sent.toString();
		// Two sessions: the second dev start was refused.
		assertEquals(3, log.split("startSession ").length);
		assertTrue(log.contains("startSession upsight-dev-key test\n"));
		assertTrue(log.contains("startSession upsight-release-key production\n"));
		String custom = line(log, "customEvent level_up {");
		for (String param : new String[] {"data=d", "l=3", "v=40", "st1=a", "st2=b", "st3=c"})
			assertTrue(param, custom.contains(param));
		String revenue = line(log, "revenueTracking 199 {");
		for (String param : new String[] {"tu=direct", "data=gems", "st1=x", "st2=y", "st3=z"})
			assertTrue(param, revenue.contains(param));
		assertTrue(log.endsWith("stopSession\n"));
	}
}
