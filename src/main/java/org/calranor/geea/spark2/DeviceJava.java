/*
 * Static bridge that answers device queries and triggers platform actions through the activity
 * held in SparkActivity.thiz. It covers memory, screen size, network, storage, audio focus,
 * vibration, store and URL intents, sharing and geolocation. OnCreate must run first, because it
 * creates the Geolocation that onStart, onStop and every location getter dereference. Vibrate,
 * OnPause, OnResume and StopVibrate share static state: shouldVibrate gates the vibration worker
 * thread, and saved_timesToVibrate counts the pulses still owed, which lets OnResume restart an
 * interrupted vibration. ShareOnSocial builds an ACTION_SEND intent, optionally after a media
 * scan, and buildChooser turns each matching activity into its own targeted chooser entry.
 */
package org.calranor.geea.spark2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;

import com.calranor.rabbidsappisodes.SparkActivity;
import com.yunos.tv.exdeviceservice.client.EXDevice;
import com.yunos.tv.exdeviceservice.client.EXDeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceJava {

	private static PowerManager.WakeLock wakeLock	= null;
	private static Vibrator myVib				= null;
	/**
	 * Pulses of the latest Vibrate call that have not yet started. The worker decrements it before
	 * each pulse, StopVibrate zeroes it, and OnResume replays it while it is above zero.
	 */
	private static int saved_timesToVibrate		= 0;
	/**
	 * Pulse length in milliseconds, kept alongside saved_timesToVibrate so OnResume can replay the
	 * remaining pulses with the same length.
	 */
	private static int saved_vibDuration		= 0;
	/**
	 * Read by the worker thread and written by the lifecycle calls, so it is volatile. While it is
	 * false, each remaining loop iteration cancels the vibrator instead of pulsing.
	 */
	private static volatile boolean shouldVibrate = false;
	/**
	 * Volatile so the worker's identity check sees a replacement thread as soon as a newer Vibrate
	 * call assigns it.
	 */
	private static volatile Thread vibThread = null;
	/**
	 * Stays null until OnCreate runs.
	 */
	private static Geolocation mGeolocation = null;
	
	public static void OnCreate() {
		mGeolocation = new Geolocation();
	}
	
	public static void OnDestroy() {
	}
	
	/**
	 * The running worker stops pulsing on its next iteration. saved_timesToVibrate is left
	 * untouched so OnResume can resume the vibration.
	 */
	public static void OnPause() {
		shouldVibrate = false;	
	}	
	
	/**
	 * Example: Vibrate(5, 200) paused after two pulses leaves saved_timesToVibrate at 3, so this
	 * calls Vibrate(3, 200), which saves 3 again.
	 */
	public static void OnResume() {
		// resume a vibration that was interrupted by the pause
		if(saved_timesToVibrate > 0) {
			Vibrate(saved_timesToVibrate, saved_vibDuration);
		}
	}
	
	public static void onStart() {
		// Dereferences mGeolocation, so OnCreate must have run first.
		mGeolocation.connect();
	}
	
	public static void onStop() {
		// Stops vibration and location updates before the Geolocation disconnects.
		shouldVibrate = false;
		StartGeoLocationUpdates(false);
		mGeolocation.disconnect();
	}
	
	public static void SetIdleSleep(final boolean idle) {
		// Window flags must be changed on the UI thread, so the change is posted rather than
		// applied directly. idle=true clears keep-screen-on so the device may sleep; idle=false
		// keeps the screen on.
		SparkActivity.thiz.runOnUiThread (new Runnable() {
        	public void run() {
				if(idle) {
					SparkActivity.thiz.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					SparkActivity.thiz.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
        	}
        });
	}
	
	public static void GoToHomeScreen() {
		Intent goToHomeScreen = new Intent(Intent.ACTION_MAIN);
		goToHomeScreen.addCategory(Intent.CATEGORY_HOME);
		// The new-task flag starts the launcher in its own task rather than on top of this
		// activity.
		goToHomeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SparkActivity.thiz.startActivity(goToHomeScreen);
	}
	
	
	public static int GetAvailableMemory() {
	    ActivityManager activityManager = (ActivityManager)SparkActivity.thiz.getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);
	    // availMem is in bytes; dividing by 1048576 gives MiB. For example, 1610612736 bytes
	    // returns 1536.
	    return ((int)(memoryInfo.availMem / 1048576L));
	}

	public static int GetTotalMemory() {
		int initial_memory;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			// The first line of /proc/meminfo has the form "MemTotal: 2048000 kB", so splitting on
			// whitespace puts the number in fields[1].
			String[] fields = reader.readLine().split("\\s+");//meminfo
	
			// kB divided by 1024 gives MiB, so 2048000 returns 2000. An IOException makes the
			// method return -1.
			initial_memory = Integer.parseInt(fields[1])/1024;//total Memory
			reader.close();
	
			return initial_memory;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return -1;
	}
	
	public static String GetDeviceCountryCode() {
		return Locale.getDefault().getCountry();
	}
	
	public static String GetDevicePreferredLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	
	public static float GetDevicePpi() {
		Display display = SparkActivity.thiz.getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    // Only the horizontal physical density is returned, and it is used as the single PPI
	    // value.
	    return outMetrics.xdpi;
	}
	
	/**
	 * Tries three sources in turn and returns {width, height} in pixels. If a reflective call
	 * fails after the method was found, the result stays {0, 0}.
	 */
	public static int[] GetDeviceScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = SparkActivity.thiz.getWindowManager().getDefaultDisplay();
		int mWidth = 0;
		int mHeight = 0;
		try {
			// The method is looked up reflectively so the code still runs where it is absent. A
			// NoSuchMethodException moves on to the raw getters.
			Method mGetRealMetrics = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
			try {
				mGetRealMetrics.invoke(display, dm);
				mWidth = dm.widthPixels;
				mHeight = dm.heightPixels;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e2) {
			// fall back to the hidden raw size getters
			try {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					mWidth = (Integer) mGetRawW.invoke(display);
					mHeight = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e3) {
				// Last resort: getMetrics reports the area available to the app, which can be
				// smaller than the real screen.
				display.getMetrics(dm);
				mWidth = dm.widthPixels;
				mHeight = dm.heightPixels;
			}
		}
		int [] toRet = {mWidth, mHeight};
		return toRet;
	}

	
	public static boolean CheckInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager)SparkActivity.thiz.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo is null when no network is active, which counts as disconnected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String GetCacheDir() {
		return SparkActivity.thiz.getCacheDir().getAbsolutePath();
	}

	
	public static String GetInternetConnectionType()
	{
		// Stays "None" unless CheckInternetConnection reports an active connected network.
		String type = "None";

		if(CheckInternetConnection())
		{
			ConnectivityManager conMgr = (ConnectivityManager) SparkActivity.thiz.getSystemService(Context.CONNECTIVITY_SERVICE);
			switch ( conMgr.getActiveNetworkInfo().getType() )
			{
			    case ConnectivityManager.TYPE_MOBILE:
			        TelephonyManager telMgr = (TelephonyManager) SparkActivity.thiz.getSystemService(Context.TELEPHONY_SERVICE);
			        
				        // For mobile connections, the label is refined from the telephony network
				        // type. Any type not listed here becomes "Mobile_Unknown".
				        switch ( telMgr.getNetworkType() )
				        {
				            case TelephonyManager.NETWORK_TYPE_1xRTT:
				                type = "1xRTT" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_CDMA:
				                type = "CDMA" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_EDGE:
				                type = "EDGE" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_EVDO_0:
				                type = "EVDO_0" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_EVDO_A:
				                type = "EVDO_A" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_GPRS:
				                type = "GPRS" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_HSDPA:
				                type = "HSDPA" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_HSPA:
				                type = "HSPA" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_HSUPA:
				                type = "HSUPA" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_UMTS:
				                type = "UMTS" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_EHRPD:
				                type = "EHRPD" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_EVDO_B:
				                type = "EVDO_B" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_HSPAP:
				                type = "HSPAP" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_IDEN:
				                type = "IDEN" ; 
				                break;
				            case TelephonyManager.NETWORK_TYPE_LTE:
				                type = "LTE" ; 
				                break;
				            default:
				                type = "Mobile_Unknown";
				                break;
				        }
			    	break;
			    case ConnectivityManager.TYPE_BLUETOOTH:
			    	type = "Bluetooth" ;
			    	break ;
			    case ConnectivityManager.TYPE_ETHERNET:
		        	type = "Ethernet" ;
				    break ;
			    case ConnectivityManager.TYPE_WIMAX:
			        type = "WiMax" ;
			    	break;
			    case ConnectivityManager.TYPE_WIFI:
			        type = "WiFi" ;
			        break ;
			    default:
			    	type = "Unknown";
			        break;
			}
		}

		return type;
	}

	public static String GetMobileOperatorName() {
		TelephonyManager telMgr = (TelephonyManager) SparkActivity.thiz.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getNetworkOperatorName();
	}
	
	public static boolean GetMobileRoaming() {
		ConnectivityManager cm = (ConnectivityManager)SparkActivity.thiz.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the device is reported as not roaming.
		return (cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isRoaming() : false);
	}


	public static void OpenURL(String inURL) {
		Uri curUri = Uri.parse(inURL);		         
	    Intent intent = new Intent(Intent.ACTION_VIEW, curUri);
	    // Started from the activity, so it needs no new-task flag, unlike the store intents below.
	    SparkActivity.thiz.startActivity(intent);		
	}

	public static void GoToGooglePlayPage(){
		
	 // Builds a market URI from this app's own package name, so the store opens this app's
	 // listing.
	 Uri marketUri = Uri.parse("market://details?id=" +
			 SparkActivity.thiz.getPackageName());
	 Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
	 myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 SparkActivity.thiz.startActivity(myIntent);
	}

	public static void GoToAmazonStorePage(){		 
	 // Same pattern as the Play page, using the Amazon web URL with the package name as the p
	 // parameter.
	 Uri amazonUir = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" +
	    	 SparkActivity.thiz.getPackageName());
	 Intent myIntent = new Intent(Intent.ACTION_VIEW, amazonUir);
	 myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 SparkActivity.thiz.startActivity(myIntent);
	}

	public static boolean GetMediaPlayerState() {
		AudioManager am = (AudioManager)SparkActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		return am.isMusicActive();
	}
	
	/**
	 * Counterpart of MediaPlayerPause: abandoning focus with the same null listener ends the
	 * transient request made there.
	 */
	public static void MediaPlayerPlay() {
		((AudioManager)SparkActivity.thiz.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
	}

	/**
	 * A transient focus request on the music stream makes other players receive a focus loss. The
	 * null listener means this app is not told about later focus changes.
	 */
	public static void MediaPlayerPause() {
		((AudioManager)SparkActivity.thiz.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}	 

	public static void MuteAudio() {
		AudioManager audioManager = (AudioManager)SparkActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		
		int mediaAudioType = AudioManager.STREAM_MUSIC;
		// Sets the music stream volume to zero. Flags 0 means no volume UI is shown.
		audioManager.setStreamVolume(mediaAudioType, 0, 0);
	}	 
	
	public static boolean HeadphonesDisconnected() {
		AudioManager manager = (AudioManager)SparkActivity.thiz.getSystemService(Context.AUDIO_SERVICE);
		// Returns true while a wired headset is connected.
		return manager.isWiredHeadsetOn();
	}	 
	
	/**
	 * Plays vib_counts pulses of vib_duration ms on a worker thread. On models whose name contains
	 * "magicbox", it also drives external device 0. Example: Vibrate(3, 200) plays three pulses,
	 * each followed by a 500 ms gap, over about 2100 ms.
	 */
	public static void Vibrate(int vib_counts, final int vib_duration) {
		final int count = vib_counts;
		
		if(android.os.Build.MODEL.toLowerCase().contains("magicbox")) {
			EXDevice dev = EXDeviceManager.getInstance().getDevice(0);
			if (dev != null) {
				// The external device receives the total length as a single value, for example 3 ×
				// 200 = 600 ms.
				dev.setVibrate(3, 128, vib_counts*vib_duration);
			}
		}
		
		if(myVib == null) {
			myVib = (Vibrator)SparkActivity.thiz.getSystemService(Context.VIBRATOR_SERVICE);
		}
		
	    if(myVib.hasVibrator()) 
	    {
	    	saved_timesToVibrate = vib_counts;
	    	saved_vibDuration = vib_duration;

	    	shouldVibrate = true;
		    // No initial delay, vib_duration ms on, then 500 ms off. The sleep of vib_duration +
		    // 500 matches one full pattern, so pulses never overlap.
		    final long[] pattern = { 0, vib_duration, 500};
		    // A newer Vibrate call takes over: the thread it replaces stops at its next pulse.
		    vibThread = new Thread(){
			    @Override
			    public void run(){			    	
			    	// Exits when the count runs out or when a newer Vibrate call has replaced
			    	// vibThread.
			    	for(int i = count; i > 0 && vibThread == this; --i){
			    		if(shouldVibrate) {
			    			// Decremented before the pulse, so the saved count only includes
			    			// pulses that have not started.
			    			--saved_timesToVibrate;
					    	myVib.vibrate(pattern, -1);
							try {
								Thread.sleep((vib_duration + 500));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    		} else {
			    	    	// While paused, each remaining iteration cancels and sets its own
			    	    	// interrupt flag without sleeping. The loop therefore runs out quickly
			    	    	// and saved_timesToVibrate keeps its value for OnResume.
			    	    	myVib.cancel();
			    			interrupt();
			    		}
			    	}
			    }
		    };
		    vibThread.start();
	    }
	    else
	    {
	    	// Nothing is saved here, so OnResume has nothing to replay on such devices.
	    	Log.e("Spark2", "Device does not support Vibrator");
	    }    
		
	}

	/**
	 * myVib is assigned only by Vibrate, so this relies on Vibrate having been called at least
	 * once. The pulses left are dropped, so OnResume does not play them again.
	 */
	public static void StopVibrate() {
		 myVib.cancel();	
		 // The worker sees this flag on its next iteration and plays no further pulses.
		 shouldVibrate = false;
		 saved_timesToVibrate = 0;
	}	 
	
		
	/**
	 * This and the following location methods only forward to mGeolocation, so they all need
	 * OnCreate to have run.
	 */
	public static boolean GetLocationUpdateStatus() {
		
		return mGeolocation.getLocationUpdateStatus(); 
				
	}
	
	public static boolean GetLocationCoordsUpdateStatus() {
		return mGeolocation.getLocationCoordsUpdateStatus(); 
	}
	
	public static double[] GetLatLng() {		
		return mGeolocation.getLatLng();		
	}
	
	
	public static void StartGeoLocationUpdates(boolean value) {
		mGeolocation.startGeoLocationUpdates(value);
	}

	public static String GetCountry() {
		return mGeolocation.GetCountry();
	}
	
	public static String GetCountryCode() {
		return mGeolocation.GetCountryCode();
		
	}
	
	public static String GetState() {
		return mGeolocation.GetState();
	}
	
	public static String GetCity() {
		return mGeolocation.GetCity();		
	}
	
	public static String GetStreet() {		
		return mGeolocation.GetStreet();
	}
	
	public static int GetPostalCode() {		
		return mGeolocation.GetPostalCode();
	} 
	
	public static void ResetLocationCoordsUpdatedState() {
		mGeolocation.ResetLocationCoordsUpdatedState();
	}
	
	public static void ResetLocationUpdatedState() {		
		mGeolocation.ResetLocationUpdatedState();
	}
	
	public static int InternalStorageTotal() {
		File internalStorage = Environment.getDataDirectory();
		// Bytes divided by 1024 twice gives MiB, then cast to int. For example, 34359738368 bytes
		// returns 32768.
		long totalBytesInternal = internalStorage.getTotalSpace() / 1024 / 1024;
		return (int)totalBytesInternal;
	}

	public static int InternalStorageFree() {
		File internalStorage = Environment.getDataDirectory();
		long freeBytesInternal = internalStorage.getFreeSpace() / 1024 / 1024;
		return (int)freeBytesInternal;
	}
	
	public static int ExternalStorageTotal() {
		File externalStorage = Environment.getExternalStorageDirectory();
		// Same MiB conversion, applied to the external storage directory.
		long totalBytesExternal = externalStorage.getTotalSpace() / 1024 / 1024;
		return (int)totalBytesExternal;
	}

	
	public static int ExternalStorageFree() {
		File externalStorage = Environment.getExternalStorageDirectory();
		long freeBytesExternal = externalStorage.getFreeSpace() / 1024 / 1024;
		return (int)freeBytesExternal;
	}


	/**
	 * Without an image, the plain-text chooser is built at once. With an image, the chooser is
	 * built only in the scan callback, once the scanner has supplied a content Uri for the file.
	 */
	public static void ShareOnSocial(final String text, final String image, final String url, final String title) {
		
		final Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Clears the share target from the task when the task is reset.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		if(image == null) {
			final String intentType = "text/plain";
			myIntent.setType(intentType);
			buildChooser(text, image, url, title, intentType, null, myIntent);	
		} else {
			// The image name is relative to the app's external files directory; for example,
			// "shot.png" resolves to that directory plus "/shot.png".
			String filePath = SparkActivity.thiz.getExternalFilesDir(null).getPath() + "/" +image;
			final String intentType = getMimeType(filePath);
			myIntent.setType(intentType);

			// scan the image first so a content Uri is available for sharing
			final File imageFileToShare = new File(filePath);
			MediaScannerConnection.scanFile(SparkActivity.thiz.getApplicationContext(), new String[] {imageFileToShare.getAbsolutePath()}, new String[] {intentType}, new MediaScannerConnection.OnScanCompletedListener() {
	        	public void onScanCompleted(String path, Uri uri) {
	        		buildChooser(text, image, url, title, intentType, uri, myIntent);
	        	}
			});
		}
	}
	
    public static void ShowLoadScreen(String[] _image, float[] _positionX, float[] _positionY, float[] _scaleX, float[] _scaleY, 
    		float[] _spinner, float _time)
    	{
    		// The arrays and time are passed unchanged to AnimatedLoading together with the
    		// activity.
    		AnimatedLoading.StartAnimatedLoading(SparkActivity.thiz, _image, _positionX, _positionY, _scaleX, _scaleY, _spinner, _time);
    	}
    
    public static void HideLoadScreen()
	{
		// Delegates entirely to AnimatedLoading.ResumeAnimatedLoading.
		AnimatedLoading.ResumeAnimatedLoading();
	}
	
	public static boolean CheckGyroscopeAvailable() {
		boolean toReturn = false;
		
		SensorManager manager = (SensorManager) SparkActivity.thiz.getSystemService(Context.SENSOR_SERVICE);
		// Returns true only when a default gyroscope sensor exists.
		if(manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null){
			toReturn = true;
		}
		
		return toReturn;
	}
	
	private static String getMimeType(String filePath){
		// For example, "/files/shot.png" gives extension "png", which maps to "image/png".
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
		String type = "image/*";
		// An unknown or missing extension keeps the default type.
		if(extension != null && MimeTypeMap.getSingleton().hasExtension(extension)){
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}
	
	/**
	 * Queries every activity that accepts the send intent and builds an explicit intent for each
	 * one. The first wraps the chooser; the rest go in EXTRA_INITIAL_INTENTS with their labels and
	 * icons so each appears as its own entry. With three matches, for example, the chooser wraps
	 * the first and lists two labeled intents.
	 */
	private static void buildChooser(final String text, String image, final String url, final String title, final String intentType, Uri imageUri, Intent myIntent){
		PackageManager packageManager = SparkActivity.thiz.getPackageManager();
		List<ResolveInfo> resInfo = packageManager.queryIntentActivities(myIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		Intent openInChooser = null;
    	// With no matching activity, nothing is launched, so openInChooser is only used after at
    	// least one iteration has assigned it.
    	if(resInfo.size() >= 1) {
			for(int i = 0; i < resInfo.size(); ++i) {	
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				// The url, when given, is the text sent to every target.
				if(url != null)intent.putExtra(Intent.EXTRA_TEXT, url);
				// Packages whose name contains "facebook" get only the url as plain text, without
				// the subject or image stream.
				if(packageName.contains("facebook")) {
					intent.setType("text/plain");
				}
				else {
					intent.setType(intentType);
					if(text != null)intent.putExtra(Intent.EXTRA_SUBJECT, text);
					if(image != null)intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				}
				
				if (i == 0)
				{
					// The chooser title falls back to "Share" when none is given.
					openInChooser = Intent.createChooser(intent, title != null ? title : "Share");
				} 
				else
				{
					intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(packageManager), ri.icon));
				}
	        }
			
			LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			SparkActivity.thiz.startActivity(openInChooser);
        }
    	
	}
	
	public static void MoveTaskToBackground() {
		// With false, the task is moved back only if this activity is the root of its task.
		SparkActivity.thiz.moveTaskToBack(false);		 
	}
	
}
