/*
 * Checks the static DeviceJava bridge, and SocketJava's local address, against Robolectric shadows
 * of the system services a launched SparkActivity hands out. Each test sets a shadow's state
 * (location, network, memory, sensors, audio, vibrator or package resolution), calls the bridge,
 * and reads back its return value or what the shadow recorded. Work posted to the main looper is
 * run with ShadowLooper. Work done elsewhere is polled with waitFor or a short sleep. The
 * Geolocation instance is reached through DeviceJava's static mGeolocation field so its geocoder
 * can be primed.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calranor.rabbidsappisodes.SparkActivity;
import com.yunos.tv.exdeviceservice.client.EXDeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceJavaTest
{
	private ActivityController<SparkActivity> controller;
	private SparkActivity activity;

	@Before
	public void launch()
	{
		controller = Robolectric.buildActivity(SparkActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Polls up to 250 times at 20 ms, about 5 seconds, and returns silently on timeout; the
	 * caller's next assertion is what then fails.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 250 && !done.call(); i++)
			Thread.sleep(20);
	}

	/**
	 * Every field but country name and postal code is fixed, so tests can vary the postal code
	 * between a numeric and a non-numeric one.
	 */
	private static Address address(String country, String postalCode)
	{
		Address a = new Address(Locale.getDefault());
		a.setCountryName(country);
		a.setCountryCode("FR");
		a.setAdminArea("Ile-de-France");
		a.setLocality("Paris");
		a.setThoroughfare("Rue de Rivoli");
		a.setPostalCode(postalCode);
		return a;
	}

	private static Location location(double lat, double lng)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	@Test
	public void geolocationSetsCoordsThenAddressAndStopsOnStop() throws Exception
	{
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Geolocation geo = ReflectionHelpers.getStaticField(DeviceJava.class, "mGeolocation");
		// The geocoder result is set before updates start so the first reverse lookup returns this
		// address.
		shadowOf(geo.mGeocoder).setFromLocation(Collections.singletonList(address("France", "75001")));

		DeviceJava.StartGeoLocationUpdates(true);
		// The coordinates flag is set once the main looper runs the listener, but the address flag
		// arrives later and must be polled for.
		shadowOf(lm).simulateLocation(location(48.86, 2.34));
		ShadowLooper.idleMainLooper();
		assertTrue(DeviceJava.GetLocationCoordsUpdateStatus());
		assertArrayEquals(new double[] {48.86, 2.34}, DeviceJava.GetLatLng(), 1e-9);
		waitFor(() -> DeviceJava.GetLocationUpdateStatus());
		assertTrue(DeviceJava.GetLocationUpdateStatus());
		assertEquals("France", DeviceJava.GetCountry());
		assertEquals("FR", DeviceJava.GetCountryCode());
		assertEquals("Ile-de-France", DeviceJava.GetState());
		assertEquals("Paris", DeviceJava.GetCity());
		assertEquals("Rue de Rivoli", DeviceJava.GetStreet());
		// The postal code string "75001" is parsed to the integer 75001.
		assertEquals(75001, DeviceJava.GetPostalCode());

		DeviceJava.ResetLocationCoordsUpdatedState();
		DeviceJava.ResetLocationUpdatedState();
		assertFalse(DeviceJava.GetLocationCoordsUpdateStatus());
		assertFalse(DeviceJava.GetLocationUpdateStatus());

		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Stopping the activity is what removes the location listener that was registered above.
		controller.pause().stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void geolocationMeetsNoLocationNoAddressAndOddPostalCodes() throws Exception
	{
		// No location yet: zeros and empty text, nothing flagged.
		assertArrayEquals(new double[] {0, 0}, DeviceJava.GetLatLng(), 0);
		assertFalse(DeviceJava.GetLocationCoordsUpdateStatus());
		assertEquals("", DeviceJava.GetCity());

		// No address for the location (the geocoder finds none, or fails): only the coordinates.
		Geolocation geo = ReflectionHelpers.getStaticField(DeviceJava.class, "mGeolocation");
		// The first location is looked up with no geocoder result set, and the second with an
		// error set.
		geo.onLocationChanged(location(10, 20));
		shadowOf(geo.mGeocoder).setErrorMessage("no geocoder service");
		geo.onLocationChanged(location(11, 21));
		// A fixed sleep rather than waitFor, because the expected outcome is that the address flag
		// stays false, which polling cannot detect.
		Thread.sleep(300);
		assertTrue(DeviceJava.GetLocationCoordsUpdateStatus());
		assertFalse(DeviceJava.GetLocationUpdateStatus());
		assertEquals("", DeviceJava.GetCountry());

		// A postal code that is not a number, or none, gives 0.
		shadowOf(geo.mGeocoder).setErrorMessage(null);
		shadowOf(geo.mGeocoder).setFromLocation(Collections.singletonList(address("United Kingdom", "SW1A 1AA")));
		geo.onLocationChanged(location(51.5, -0.14));
		waitFor(() -> DeviceJava.GetLocationUpdateStatus());
		assertEquals("United Kingdom", DeviceJava.GetCountry());
		// "SW1A 1AA" is not a number, so the postal code reads 0.
		assertEquals(0, DeviceJava.GetPostalCode());
	}

	@Test
	public void loadScreenShowsImagesPlacedAndTurningUntilItsTimeAfterHide()
	{
		// Frames come only as the clock is moved, so the endless turn does not move it.
		ShadowChoreographer.setPaused(true);
		ViewGroup content = activity.findViewById(android.R.id.content);
		int before = content.getChildCount();
		// A framework asset and a missing one, which is left out.
		DeviceJava.ShowLoadScreen(new String[] {"images/android-logo-mask.png", "missing.png"},
			new float[] {100, 0}, new float[] {200, 0}, new float[] {2, 1}, new float[] {0.5f, 1},
			new float[] {90, 0}, 2f);
		// For the image that loads, the arrays give centre (100, 200), a width scale of 2 and a
		// height scale of 0.5; with the final argument 2 the turn animation is expected to last
		// 4000 ms.
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, content.getChildCount());
		ViewGroup screen = (ViewGroup) content.getChildAt(before);
		assertEquals(1, screen.getChildCount());
		ImageView image = (ImageView) screen.getChildAt(0);
		int w = image.getLayoutParams().width, h = image.getLayoutParams().height;
		// Translation places the top-left corner, so adding half the size recovers the centre of
		// 100, 200 that was passed in.
		assertEquals(100f, image.getTranslationX() + w / 2f, 0.01f);
		assertEquals(200f, image.getTranslationY() + h / 2f, 0.01f);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Width is twice the bitmap width, and height is half the bitmap height with integer
		// division.
		assertEquals(bitmap.getWidth() * 2, w);
		assertEquals(bitmap.getHeight() / 2, h);
		assertEquals(4000, image.getAnimation().getDuration());

		DeviceJava.HideLoadScreen();
		// Hiding is not immediate: one second later the screen is still attached, and after a
		// second idle of one second it has been removed.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertSame(content, screen.getParent());
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(screen.getParent());
	}

	@Test
	public void vibrationPulsesStopsOnPauseAndResumesTheRest() throws Exception
	{
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		DeviceJava.Vibrate(3, 40);
		waitFor(() -> shadowOf(vib).isVibrating());
		// Android patterns alternate off and on, so {0, 40, 500} is no delay, 40 ms on and 500 ms
		// off.
		assertArrayEquals(new long[] {0, 40, 500}, shadowOf(vib).getPattern());
		// Pausing cancels the running vibration, and resuming plays the pulses that were left.
		controller.pause();
		waitFor(() -> shadowOf(vib).isCancelled());
		assertTrue(shadowOf(vib).isCancelled());
		controller.resume();
		waitFor(() -> shadowOf(vib).isVibrating());
		assertTrue(shadowOf(vib).isVibrating());

		DeviceJava.StopVibrate();
		assertTrue(shadowOf(vib).isCancelled());
		// A stopped vibration is not played again on the next resume.
		controller.pause().resume();
		// A fixed sleep, because the check is that nothing restarts and there is no state change
		// to poll for.
		Thread.sleep(100);
		assertFalse(shadowOf(vib).isVibrating());

		// With this build model, vibration goes to EXDeviceManager's device 0 instead of the
		// Vibrator; arguments 3 and 100 are expected to arrive there as 3, 128, 300.
		ShadowBuild.setModel("MagicBox M13");
		DeviceJava.Vibrate(3, 100);
		assertArrayEquals(new int[] {3, 128, 300}, EXDeviceManager.getInstance().getDevice(0).getLastVibrate());
		DeviceJava.StopVibrate();
	}

	@Test
	public void networkTypeOperatorAndLocalAddress() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection: type "None", no roaming and no local address.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(DeviceJava.CheckInternetConnection());
		assertEquals("None", DeviceJava.GetInternetConnectionType());
		assertFalse(DeviceJava.GetMobileRoaming());
		assertNull(SocketJava.getLocalAddress());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The local address is read from the Wi-Fi connection info, so it is set on the
		// WifiManager obtained from the application context.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertTrue(DeviceJava.CheckInternetConnection());
		assertEquals("WiFi", DeviceJava.GetInternetConnectionType());
		assertEquals("192.168.1.23", SocketJava.getLocalAddress());

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// On a mobile network the type is named from the telephony network type, so
		// NETWORK_TYPE_LTE gives "LTE".
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setNetworkOperatorName("Operator");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
			ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("LTE", DeviceJava.GetInternetConnectionType());
		assertEquals("Operator", DeviceJava.GetMobileOperatorName());
	}

	@Test
	public void deviceFacts()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 300 times 1048576 bytes; the bridge divides by 1048576 and reports 300.
		mi.availMem = 300L * 1048576L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		assertEquals(300, DeviceJava.GetAvailableMemory());
		assertTrue(DeviceJava.GetTotalMemory() > 0);
		int[] size = DeviceJava.GetDeviceScreenSize();
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size[0]);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, size[1]);
		assertEquals(activity.getCacheDir().getAbsolutePath(), DeviceJava.GetCacheDir());
		assertTrue(DeviceJava.InternalStorageTotal() >= DeviceJava.InternalStorageFree());
		assertTrue(DeviceJava.ExternalStorageTotal() >= DeviceJava.ExternalStorageFree());

		// The shadow sensor manager has no gyroscope until one is added.
		assertFalse(DeviceJava.CheckGyroscopeAvailable());
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		assertTrue(DeviceJava.CheckGyroscopeAvailable());
	}

	@Test
	public void audioStateFocusMuteAndHeadphones()
	{
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(am).setIsMusicActive(true);
		assertTrue(DeviceJava.GetMediaPlayerState());
		DeviceJava.MediaPlayerPause();
		// Pausing the media player is done by requesting transient audio focus.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(am).getLastAudioFocusRequest().durationHint);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Muting takes the music stream volume from 5 to 0.
		DeviceJava.MuteAudio();
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		am.setWiredHeadsetOn(true);
		assertTrue(DeviceJava.HeadphonesDisconnected());
	}

	@Test
	public void leavingTheGame()
	{
		DeviceJava.OpenURL("http://example.com/");
		// Each call starts one activity, and getNextStartedActivity hands them back in order,
		// consuming each one.
		assertEquals("http://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
		DeviceJava.GoToGooglePlayPage();
		assertEquals("market://details?id=com.calranor.rabbidsappisodes", shadowOf(activity).getNextStartedActivity().getDataString());
		DeviceJava.GoToAmazonStorePage();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.calranor.rabbidsappisodes", shadowOf(activity).getNextStartedActivity().getDataString());
		DeviceJava.GoToHomeScreen();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		DeviceJava.MoveTaskToBackground();
		assertTrue(shadowOf(activity).isTaskMovedToBack());

		DeviceJava.SetIdleSleep(false);
		// Disabling idle sleep sets the keep-screen-on window flag, and enabling it again clears
		// the flag.
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		DeviceJava.SetIdleSleep(true);
		assertFalse(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
	}

	/**
	 * Builds a resolvable share target whose package, label and activity name all derive from one
	 * string.
	 */
	private static ResolveInfo app(String pkg)
	{
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Share";
		ri.nonLocalizedLabel = pkg;
		return ri;
	}

	@Test
	public void shareOnSocialOffersEveryAppThatTakesIt()
	{
		// Both apps are registered for a plain-text send intent, so both are found when the bridge
		// resolves one.
		shadowOf(activity.getPackageManager()).setResolveInfosForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
			Arrays.asList(app("com.example.mail"), app("com.facebook.katana")));
		DeviceJava.ShareOnSocial("Look", null, "http://example.com/", "Share it");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://example.com/", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The second app's intent is expected among the initial intents, with its component set
		// and without the subject that the plain intent carries.
		Intent facebook = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals("com.facebook.katana", facebook.getComponent().getPackageName());
		assertNull(facebook.getStringExtra(Intent.EXTRA_SUBJECT));

		// An image is scanned first; the chooser follows the scan.
		DeviceJava.ShareOnSocial("Look", "shot.png", null, null);
		// The scanned path is the file name under the app's external files directory, and the scan
		// uses the PNG type.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(activity.getExternalFilesDir(null).getPath() + "/shot.png"));
		assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/png"));
	}
}
