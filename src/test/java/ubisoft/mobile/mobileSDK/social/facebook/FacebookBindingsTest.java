package ubisoft.mobile.mobileSDK.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.calranor.rabbidsappisodes.SparkActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import ubisoft.mobile.mobileSDK.Utils;
import ubisoft.mobile.mobileSDK.social.communication.Invitation;

@RunWith(RobolectricTestRunner.class)
public class FacebookBindingsTest
{
	/**
	 * JUnit builds a new test instance for each test, so each test gets its own freshly set-up
	 * activity.
	 */
	private final SparkActivity activity = Robolectric.buildActivity(SparkActivity.class).setup().get();

	/** The dialog the bindings showed, after the player pressed the given button in it. */
	private static String playerPresses(int button)
	{
		// The bindings' dialog is shown only once the main looper runs; without this idle,
		// getLatestDialog could return nothing.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Read before the click, so the returned text is what the player saw in the dialog.
		String text = shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
		dialog.getButton(button).performClick();
		// Runs the button's callbacks, which write the sent or cancelled log line the test checks
		// next.
		ShadowLooper.idleMainLooper();
		return text;
	}

	private static boolean logged(String message)
	{
		// Scans every log line recorded so far, under any tag, for an exact match of the whole
		// message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.equals(message))
				return true;
		return false;
	}

	private void installFacebookApp()
	{
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		// Makes PackageManager.getPackageInfo find the package, which is the check
		// FacebookDialog.canPresentShareDialog uses.
		shadowOf(activity.getPackageManager()).installPackage(app);
	}

	@Test
	public void invitationsAndRequestsReportSentOrCancelled()
	{
		Invitation.msdk_InvitationRequest request = new Invitation.msdk_InvitationRequest();
		request.message = "Join me";
		request.recipients = new Invitation.msdk_Recipient[] { new Invitation.msdk_Recipient(), new Invitation.msdk_Recipient(), null };
		request.recipients[0].userId = "11";
		request.recipients[1].userId = "22";
		FacebookBindingsCommunication.CallSendRequest(request);
		// A null last slot adds no recipient and no comma.
		assertTrue(playerPresses(AlertDialog.BUTTON_POSITIVE).contains("to: 11,22\n"));
		// The positive button counts as sending.
		assertTrue(logged("Request sent"));

		FacebookBindingsCommunication.CallGetRequests(new Utils.msdk_Service());
		// The pending-requests dialog shows the Graph path as its message, and the negative button
		// counts as cancelling.
		assertTrue(playerPresses(AlertDialog.BUTTON_NEGATIVE).contains("message: /me/apprequests"));
		assertTrue(logged("Request cancelled"));
	}

	@Test
	public void requestAndFeedDialogsCarryTheGameData()
	{
		FacebookBindingsCommunication.OpenFacebookRequestDialog("Help me", "Lives", new String[] { "lvl", "3", "mode", "hard" });
		String shown = playerPresses(AlertDialog.BUTTON_POSITIVE);
		// The string array is read as key, value pairs: "lvl","3","mode","hard" gives {"lvl":"3",
		// "mode":"hard"}.
		assertTrue(shown.contains("data: {\"lvl\":\"3\", \"mode\":\"hard\"}"));
		assertTrue(shown.contains("title: Lives"));
		assertTrue(logged("request is a key in the bundle"));

		FacebookBindingsCommunication.OpenFacebookShareDialog("Share me", "Share", null);
		// With null data no data line is shown, and cancelling this dialog logs the
		// operation-cancelled error.
		assertFalse(playerPresses(AlertDialog.BUTTON_NEGATIVE).contains("data:"));
		assertTrue(logged("FB invite onComplete error: The player cancelled the apprequests dialog"));

		Bundle story = new Bundle();
		story.putString("name", "New record");
		FacebookBindingsCommunication.OpenFeedDialog(story);
		// The feed dialog's title is "feed", and its message lists the bundle's entries as "name:
		// value".
		assertTrue(playerPresses(AlertDialog.BUTTON_POSITIVE).startsWith("feed\nname: New record"));
	}

	@Test
	public void shareDialogsNeedTheFacebookApp() throws Exception
	{
		Bundle link = new Bundle();
		link.putString("link", "https://game.example/");
		// Without the Facebook app both share calls return false.
		assertFalse(FacebookBindingsCommunication.OpenShareDialog(link, "app"));
		assertFalse(FacebookBindingsCommunication.OpenGraphActionShareDialog("game", "beat", "level", null, null));

		installFacebookApp();
		ShadowActivity game = shadowOf(activity);
		assertTrue(FacebookBindingsCommunication.OpenShareDialog(link, "app"));
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult share = game.getNextStartedActivityForResult();
		assertEquals("com.facebook.katana", share.intent.getPackage());
		// The bindings set their own request code rather than the builder's default of 0xfb.
		assertEquals(8007, share.requestCode);
		// A "link" entry becomes a plain-text share with the link as EXTRA_TEXT.
		assertEquals("https://game.example/", share.intent.getStringExtra(Intent.EXTRA_TEXT));

		Bundle photo = new Bundle();
		photo.putString("pictureLocal", "/sdcard/shot.png");
		// A "pictureLocal" entry turns the share into a photo share of that file.
		assertTrue(FacebookBindingsCommunication.OpenShareDialog(photo, "app"));
		ShadowLooper.idleMainLooper();
		// getNextStartedActivityForResult takes each intent off the queue, so every read gets the
		// one started by the call just before it.
		ArrayList<Uri> photos = game.getNextStartedActivityForResult().intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), photos.get(0));

		// With no action property naming the object type, a new object of that type is attached.
		assertTrue(FacebookBindingsCommunication.OpenGraphActionShareDialog("game", "beat", "level",
				new String[] { "score", "9" }, new String[] { "title", "Level 1" }));
		ShadowLooper.idleMainLooper();
		Intent graph = game.getNextStartedActivityForResult().intent;
		JSONObject action = new JSONObject(graph.getStringExtra("action"));
		// The action type joins the namespace and the action name with a colon.
		assertEquals("game:beat", action.getString("type"));
		assertEquals("9", action.getString("score"));
		// The object made for the type "level" is "game:level", carries the object property array
		// and is nested under the key "level".
		assertEquals("{\"type\":\"game:level\",\"title\":\"Level 1\"}", action.getJSONObject("level").toString());
		// The preview property is the object type's name.
		assertEquals("level", graph.getStringExtra("previewPropertyName"));

		// An action property named as the object type is the object: none is made.
		FacebookBindingsCommunication.OpenGraphActionShareDialog("game", "beat", "level", new String[] { "level", "https://game.example/1" }, null);
		ShadowLooper.idleMainLooper();
		action = new JSONObject(game.getNextStartedActivityForResult().intent.getStringExtra("action"));
		// The given value is kept as a plain string, not as a nested object.
		assertEquals("https://game.example/1", action.getString("level"));
	}

	@Test
	public void wallOpensInTheFacebookAppWhenInstalled()
	{
		FacebookBindingsCommunication.OpenWall("https://facebook.example/game");
		// Without the app, the URL itself is opened as the intent's data.
		assertEquals("https://facebook.example/game", shadowOf(activity).getNextStartedActivity().getDataString());
		installFacebookApp();
		FacebookBindingsCommunication.OpenWall("https://facebook.example/game");
		// With the app installed, the URL is wrapped in the app's facewebmodal link.
		assertEquals("fb://facewebmodal/f?href=https://facebook.example/game", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
