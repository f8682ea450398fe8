package com.calranor.rabbidsappisodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.calranor.geea.spark2.DeviceJava;
import org.calranor.geea.spark2.Log;
import org.calranor.geea.spark2.NativeCrashHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SparkActivityTest
{
	@Test
	public void launchJoinsItsPartsThroughTheWholeLifecycle() throws Exception
	{
		ActivityController<SparkActivity> controller = Robolectric.buildActivity(SparkActivity.class).setup();
		SparkActivity activity = controller.get();
		assertSame(activity, SparkActivity.thiz);
		assertEquals("com.calranor.rabbidsappisodes", SparkActivity.PACKAGE_NAME);

		// The engine library is loaded: a native call answers.
		assertTrue(new NativeCrashHandler().registerForNativeCrash());
		// The keyboard got the onCreate dispatch, so it has an implementation to open.
		SparkActivity.mVirtualKeyboard.openSoftKeyboard();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// DeviceJava got OnCreate and onStart: its geolocation answers.
		DeviceJava.GetLatLng();
		// The log also goes to the file in the folder named at start.
		Log.d("Spark2", "launch test line");
		String logged = new String(Files.readAllBytes(new File(SparkActivity.SDCARD_PATH, Log.LOG_FILE).toPath()));
		assertTrue(logged.contains("D/Spark2: launch test line"));

		controller.pause().stop().destroy();
	}
}
