/*
 * Robolectric tests of SparkActivity's file handling and platform queries. They cover checking and
 * downloading expansion (OBB) files; copying a named file into the cache folder from the apk, a
 * plain path or a zip-format OBB; the splash screen; platform values; and the requested
 * orientation. Resource strings choose each case, and useStrings replaces the activity's Resources
 * so a test can set them. Files are written to the emulated external storage, with expansion files
 * in the package's Android/obb folder.
 */
package com.calranor.rabbidsappisodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import org.calranor.geea.spark2.downloadManager.DownloadActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SparkActivityFilesTest
{
	private static final String PKG = "com.calranor.rabbidsappisodes";

	private ActivityController<SparkActivity> mController;
	private SparkActivity mActivity;
	private File mObbDir;

	@Before
	public void launch()
	{
		// setup runs create, start and resume, so SparkActivity.thiz already points at this
		// activity when a test calls it.
		mController = Robolectric.buildActivity(SparkActivity.class).setup();
		mActivity = mController.get();
		// The tests name expansion files type.version.package.obb inside this folder.
		mObbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
	}

	// The activity reads its strings through its Resources: these values replace the packaged ones.
	private void useStrings(final Map<Integer, String> strings)
	{
		Resources r = mActivity.getResources();
		// The replacement keeps the same assets, metrics and configuration, so any id missing from
		// the map still reads the packaged value.
		ReflectionHelpers.setField(mActivity, "mResources", new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
			@Override
			public String getString(int id)
			{
				return strings.containsKey(id) ? strings.get(id) : super.getString(id);
			}
		});
	}

	private static File write(File file, byte[] data) throws IOException
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/**
	 * namesAndTexts alternates entry name and text. A STORED entry must carry its size and CRC
	 * before putNextEntry or ZipOutputStream throws; DEFLATED entries get them computed.
	 */
	private static File zip(File file, int method, String... namesAndTexts) throws IOException
	{
		file.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			byte[] data = namesAndTexts[i + 1].getBytes();
			ZipEntry entry = new ZipEntry(namesAndTexts[i]);
			entry.setMethod(method);
			if (method == ZipEntry.STORED) {
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
			}
			out.putNextEntry(entry);
			out.write(data);
		}
		out.close();
		return file;
	}

	/**
	 * Returns null when the copy found nothing. Otherwise it checks that the copy landed at
	 * cacheDir/relative and returns the copied text.
	 */
	private String cached(String name, String relative) throws IOException
	{
		String path = SparkActivity.thiz.CopyFileToCacheFolder(name, relative);
		if (path == null) {
			return null;
		}
		assertEquals(new File(mActivity.getCacheDir(), relative).getPath(), path);
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	// As the host does: the started DownloadActivity runs, and its result goes back to the game.
	private int runDownload(Intent intent)
	{
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		// DownloadActivity decides in onCreate, so after setup it is already finishing with its
		// result set.
		assertTrue(download.isFinishing());
		int result = shadowOf(download).getResultCode();
		// The result goes to SparkActivity as onActivityResult would receive it; the tests then
		// read the outcome from returnCode.
		shadowOf(mActivity).receiveResult(intent, result, shadowOf(download).getResultIntent());
		return result;
	}

	@Test
	public void downloadOBBFindsTheExpansionFileInPlace() throws Exception
	{
		// Version 0 stands for the app's versionCode, 1.
		File main = write(new File(mObbDir, "main.1." + PKG + ".obb"), new byte[1024]);
		SparkActivity.thiz.downloadOBB();
		assertEquals(1, mActivity.returnCode);
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		assertArrayEquals(new String[] { main.getPath() }, SparkActivity.thiz.getObbPathList());
	}

	@Test
	public void downloadOBBClearsTheFolderAndReportsTheDownloadOutcome() throws Exception
	{
		// The '|' separates entries. This case expects main at version 0 (the versionCode, 1) with
		// 1024 bytes and patch at version 3 with 10 bytes.
		useStrings(Map.of(R.string.obb_type, "main|patch", R.string.obb_code_version, "0|3", R.string.obb_file_size, "1024|10"));
		File main = write(new File(mObbDir, "main.1." + PKG + ".obb"), new byte[1024]);
		// The patch has 4 bytes where 10 are expected, so downloadOBB deletes it, along with the
		// unexpected subfolder old; main has the right size and stays.
		File patch = write(new File(mObbDir, "patch.3." + PKG + ".obb"), new byte[4]);
		File old = write(new File(mObbDir, "old/main.0." + PKG + ".obb"), new byte[1]);
		SparkActivity.thiz.downloadOBB();
		assertTrue(main.exists());
		assertFalse(patch.exists());
		assertFalse(old.getParentFile().exists());
		// The path list names every expected file, even one that was just deleted.
		assertArrayEquals(new String[] { main.getPath(), patch.getPath() }, SparkActivity.thiz.getObbPathList());

		Intent download = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
		// PUBLIC_KEY carries the licence key string, which is empty in these resources.
		assertEquals("", download.getStringExtra("PUBLIC_KEY"));
		// The patch is missing: downloading it needs the licence check, which refuses.
		assertEquals(Activity.RESULT_CANCELED, runDownload(download));
		// A refusal leaves returnCode at 0; success sets it to 1.
		assertEquals(0, mActivity.returnCode);
		// Once the patch is in place whole, the download activity reports success.
		write(patch, new byte[10]);
		// The same intent runs again; DownloadActivity checks the files afresh, finds the 10-byte
		// patch and finishes with RESULT_OK without any licence check.
		assertEquals(Activity.RESULT_OK, runDownload(download));
		assertEquals(1, mActivity.returnCode);
	}

	@Test
	public void copyFileToCacheFolderCopiesFromTheApkAPlainFileAndTheSdObb() throws Exception
	{
		// apk: the apk's assets (here the system's, which the app's asset manager also reads).
		String asset = new String(mActivity.getAssets().open("geoid_map/README.md").readAllBytes());
		// With the packaged android_version, the name is looked up in the apk's assets.
		assertEquals(asset, cached("geoid_map/README.md", "readme.md"));

		// "sd" treats the name as a full file path.
		useStrings(Map.of(R.string.android_version, "sd"));
		File plain = write(new File(Environment.getExternalStorageDirectory(), "game/level.dat"), "level".getBytes());
		assertEquals("level", cached(plain.getPath(), "level.dat"));

		useStrings(Map.of(R.string.android_version, "sd-obb"));
		// "sd-obb" reads entries from Spark2/package/main.obb on external storage; the DEFLATED
		// entry shows that compressed entries are inflated on copy.
		zip(new File(Environment.getExternalStorageDirectory(), "Spark2/" + PKG + "/main.obb"), ZipEntry.DEFLATED, "gfx/a.png", "sd obb a");
		assertEquals("sd obb a", cached("gfx/a.png", "a.png"));
	}

	@Test
	public void copyFileToCacheFolderReadsThePatchOverTheMainExpansionFile() throws Exception
	{
		// "obb" reads the expansion files the obb strings list: main at version 0 (versionCode 1)
		// and patch at version 2.
		useStrings(Map.of(R.string.android_version, "obb", R.string.obb_type, "main|patch", R.string.obb_code_version, "0|2", R.string.obb_file_size, "0|0"));
		zip(new File(mObbDir, "main.1." + PKG + ".obb"), ZipEntry.STORED, "a.txt", "main a", "b.txt", "main b");
		zip(new File(mObbDir, "patch.2." + PKG + ".obb"), ZipEntry.DEFLATED, "b.txt", "patch b");
		// initObb runs before the copies, so they read the two zips written above.
		SparkActivity.thiz.initObb();
		assertEquals("main a", cached("a.txt", "a.txt"));
		// b.txt is in both files, and the patch's text is the one copied.
		assertEquals("patch b", cached("b.txt", "b.txt"));
		// A name found in neither file gives null.
		assertNull(cached("c.txt", "c.txt"));
	}

	@Test
	public void splashScreenDrawsTheLaunchImageCentredAndScaledUntilHidden()
	{
		SparkActivity.thiz.showSplashScreen();
		// The splash is added on the main looper, so idling runs that step; the new view is the
		// content frame's last child.
		ShadowLooper.idleMainLooper();
		ViewGroup content = mActivity.findViewById(android.R.id.content);
		View splash = content.getChildAt(content.getChildCount() - 1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// The scale is 320 / 64 = 5, giving 320x160, and (470 - 160) / 2 = 155 centres it
		// vertically.
		splash.draw(canvas);
		// The 64x32 image fits the 320x470 screen at 320x160, centred at (0, 155).
		assertTrue(shadowOf(canvas).getDescription().endsWith(" at (0,155)"));

		SparkActivity.thiz.hideSplashScreen();
		// Hiding is posted as well, so the looper is idled before checking that the view has left
		// its parent.
		ShadowLooper.idleMainLooper();
		assertNull(splash.getParent());
	}

	@Test
	public void platformValuesComeFromTheResourcesThePackageAndTheDisplay()
	{
		HashMap<String, String> args = SparkActivity.thiz.GetPlatformArgsList();
		// One argument per string resource, so the count equals the number of fields of R.string.
		assertEquals(R.string.class.getFields().length, args.size());
		assertEquals("main", args.get("obb_type"));
		assertEquals(mActivity.getApplicationInfo().dataDir, SparkActivity.thiz.GetDataFolder());
		assertEquals(mActivity.getExternalFilesDir(null).getPath(), SparkActivity.thiz.GetExternalFilesDir());

		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// The display is set to 1920x1080 at a 90-degree rotation; GetDeviceScreenSize returns
		// that real size, width first.
		display.setRotation(Surface.ROTATION_90);
		display.setRealWidth(1920);
		display.setRealHeight(1080);
		assertArrayEquals(new int[] { 1920, 1080 }, SparkActivity.thiz.GetDeviceScreenSize());
		assertEquals(Surface.ROTATION_90, SparkActivity.thiz.getWindowRotation());
	}

	@Test
	public void requestedOrientationFollowsTheFirstOrientationAndAutoRotate()
	{
		// The first orientation is portrait, so the activity requests portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
		// Auto-rotate is switched on, then the configuration turns to landscape.
		Settings.System.putInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Configuration land = new Configuration(mActivity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		mController.configurationChange(land);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, mActivity.getResources().getConfiguration().orientation);

		// HandleOrientation still answers portrait and asks for sensor portrait, so the sensor may
		// flip between the two portrait sides but never into landscape.
		assertEquals(Configuration.ORIENTATION_PORTRAIT, SparkActivity.thiz.HandleOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, mActivity.getRequestedOrientation());
		assertEquals(Configuration.ORIENTATION_PORTRAIT, SparkActivity.thiz.getScreenOrientation());
	}
}
