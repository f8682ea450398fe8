/*
 * Runs a native game library inside a NativeActivity, passing each lifecycle callback on to helper
 * singletons and offering public helpers for storage, display and configuration. onCreate records
 * the static instance, package name and external storage path. downloadOBB calls initObb to fill
 * DownloadActivity.xAPKS from pipe-separated string resources, then checkIfObbExist compares file
 * sizes. When a file is missing or the wrong size, it prunes the expansion folder and starts
 * DownloadActivity, whose result lands in onActivityResult as returnCode. CopyFileToCacheFolder
 * picks its source (assets, expansion zip or plain file) from getAndroidVersion and copies into
 * the cache directory; the expansion-zip path needs initObb to have run first. SplashScreen draws
 * a scaled launch image on its own thread between showSplashScreen and hideSplashScreen.
 */
package com.calranor.rabbidsappisodes;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.calranor.geea.spark2.CameraJava;
import org.calranor.geea.spark2.DeviceJava;
import org.calranor.geea.spark2.Log;
import org.calranor.geea.spark2.MogaController;
import org.calranor.geea.spark2.NativeCrashHandler;
import org.calranor.geea.spark2.PopupJava;
import org.calranor.geea.spark2.SignalManager;
import org.calranor.geea.spark2.UpsightJava;
import org.calranor.geea.spark2.VirtualKeyboard;
import org.calranor.geea.spark2.downloadManager.DownloadActivity;

public class SparkActivity extends NativeActivity  {
	static 
	{
	    // Runs once per process, when the class is first initialized and before any instance's
	    // onCreate.
	    System.loadLibrary("SparkApp");
	}
		
	/**
	 * Assigned in onCreate and read through the class by GetDeviceScreenSize and SplashScreen; it
	 * points at the most recently created instance and is null before that.
	 */
	static public SparkActivity thiz = null;	
	/**
	 * Both paths are set in onCreate and are the base of every expansion-file path built below.
	 */
	public static String PACKAGE_NAME = null;
	public static String SDCARD_PATH = null;
	public static VirtualKeyboard mVirtualKeyboard = null;
    private SplashScreen mSplash;
    private java.util.Timer mUiFlagsTimer = null;

    // Folder on the device in which the app data is stored
    public static final int FS_APK = 0;
    /**
     * These are the values getAndroidVersion returns, chosen from the android_version string
     * resource.
     */
    public static final int FS_OBB = 1;
	public static final int FS_SD_OBB = 2;
	public static final int FS_SD = 3;
	
	/**
	 * Stays -1 until an OBB_REQUEST result arrives, then becomes 1 if DownloadActivity reported
	 * RESULT_OK, otherwise 0.
	 */
	public int returnCode = -1;
    /**
     * Set by initObb to the number of entries in obb_code_version; while it is 0, every loop over
     * xAPKS does nothing.
     */
    public int mObbCount = 0;
	/**
	 * 1 between onPause and onResume, 0 otherwise; onActivityResult reads it.
	 */
	public int obb_download = 0;
	/**
	 * -1 means not yet read; HandleOrientation captures the configuration orientation once and
	 * keeps it for later calls.
	 */
	private int mOrientation = -1;
	/**
	 * Opened lazily by the expansion-file branch of CopyFileToCacheFolder and reused by every
	 * later call.
	 */
	private ZipResourceFile mZRF = null;
	public static final int OBB_REQUEST = 10;
    	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate, so anything reached from there or from the helpers below
    	// already sees this instance.
    	thiz = this;
    	super.onCreate(savedInstanceState);
    	
    	// Locks the requested orientation to the one the device had at first launch.
    	HandleOrientation();
    	
    	//initialize CrashHandler
    	NativeCrashHandler crashHandler = new NativeCrashHandler();
		crashHandler.registerForNativeCrash();
		
		//Get package name
		PACKAGE_NAME = getApplicationContext().getPackageName();	
		SDCARD_PATH = android.os.Environment.getExternalStorageDirectory().getPath();
		Log.SaveLogToFile(SDCARD_PATH);
		
		// Hide the status bar.
		if( Build.VERSION.SDK_INT >= 14 ) { // 14 = 4.0, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION not support in 3.x releases
            // Continuously reapply the visibility flags, until onDestroy cancels the timer
            mUiFlagsTimer = new java.util.Timer();
            // The timer fires on its own thread, so each tick posts the flag change to the UI
            // thread, where views must be touched.
            java.util.TimerTask task = new java.util.TimerTask() {
               @Override 
               public void run() {
                    SparkActivity.this.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() {
		                   // API 14 to 18 only dims the bars (low profile); 19 and later use
		                   // immersive sticky mode to hide both the status and navigation bars.
		                   if( Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 19) {
		                           final int flag_hide_StatusBar = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		                           getWindow().getDecorView().setSystemUiVisibility( flag_hide_StatusBar );
							}   
							else
							if (Build.VERSION.SDK_INT >= 19) {
								final int flag_hide_StatusBar = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
								getWindow().getDecorView().setSystemUiVisibility( flag_hide_StatusBar );
							};
						}
					});
               }
            };
            // Check every half second
            mUiFlagsTimer.scheduleAtFixedRate( task, 0, 500 );
         }
        
        this.getWindow().setFormat(PixelFormat.TRANSPARENT); 
		// Helper start-up calls run in this order on each onCreate; the virtual keyboard is built
		// only on the first.
		DeviceJava.OnCreate();
		CameraJava.onCreate();
		PopupJava.onCreate();
		UpsightJava.onCreate();
		MogaController.Init();
		// Created once: it registers itself with SignalManager, which outlives the activity.
		if (mVirtualKeyboard == null) {
			mVirtualKeyboard = new VirtualKeyboard();
		}
		// SignalManager gets the saved state last, after the helpers above are set up.
		SignalManager.getInstance().onCreate(savedInstanceState);
    }

	/**
	 * mSplash is assigned inside the posted runnable, not here; a later hideSplashScreen call is
	 * queued behind it on the same UI thread, so it sees the view.
	 */
	public void showSplashScreen() {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				mSplash = new SplashScreen(SparkActivity.thiz);
				SparkActivity.this.addContentView(mSplash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public void hideSplashScreen() {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// Clears the draw loop's flag first, so the thread stops drawing before the view
				// leaves its parent.
				mSplash.finish();
				ViewGroup vg = (ViewGroup)(mSplash.getParent());
				if( vg != null ) {
					vg.removeView(mSplash);
				}
			}
		});
	}

    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the half-second reapplying of the system UI flags.
		if (mUiFlagsTimer != null) {
			mUiFlagsTimer.cancel();
		}
		SignalManager.getInstance().onDestroy();
		DeviceJava.OnDestroy();
		// instance can be null, so every forward to MogaController is guarded.
		if (MogaController.instance != null) {
			MogaController.instance.OnDestroy();
		}
	}

	@Override
	protected void onPause()
	{
		// Set before super.onPause so the flag is already up while the pause is passed on.
		obb_download = 1;
		super.onPause();
		SignalManager.getInstance().onPause();
		DeviceJava.OnPause();
		CameraJava.onPause();
		if (MogaController.instance != null) {
			MogaController.instance.OnPause();
		}
	}

	@Override
	protected void onResume()
	{
	  super.onResume();		  
	  SignalManager.getInstance().onResume();		  
	  DeviceJava.OnResume();
	  CameraJava.onResume();
	  PopupJava.onResume();
	  if (MogaController.instance != null) {
		  MogaController.instance.OnResume();
	  }
	  // Cleared last, after every helper has resumed.
	  obb_download = 0;
	}

    @Override
	protected void onStop()
	{
		super.onStop();
		SignalManager.getInstance().onStop();
		DeviceJava.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		SignalManager.getInstance().onRestart();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		SignalManager.getInstance().onStart();
		DeviceJava.onStart();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		
		SignalManager.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success is read from the static DownloadActivity.ResultCode, not from resultCode;
		// downloadOBB sets it to RESULT_OK and calls here directly when the files are already
		// present, giving returnCode 1.
		if (requestCode == OBB_REQUEST) {
			if (DownloadActivity.ResultCode == Activity.RESULT_OK) {
                returnCode = 1;
			} else {
                returnCode = 0;
            }
			
			// obb_download is 1 only between onPause and onResume, so a result arriving in that
			// window runs the pause forwarding again.
			if (obb_download == 1) {
                onPause();
            }
			
			// Reset so a later result does not see the previous outcome.
			DownloadActivity.ResultCode = 0;
		}
		
		// Every request code, OBB_REQUEST included, still goes to super and to SignalManager.
		super.onActivityResult(requestCode, resultCode, data);
        SignalManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	    
    /**
     * StringTokenizer merges runs of delimiters and drops empty tokens: "1||2" split on "|" gives
     * {"1","2"}; an empty subject gives an empty array.
     */
    public String[] SplitStringUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        ArrayList<String> arrLis = new ArrayList<String>(subject.length());
        while (strTkn.hasMoreTokens()) {
            arrLis.add(strTkn.nextToken());
        }
        return arrLis.toArray(new String[0]);
    }
    
    /**
     * Only an exact "main" marks the main file; any other type is stored as a patch. Non-numeric
     * version or size text throws NumberFormatException, and position must lie inside xAPKS.
     */
    public void addObbToList(int position, String obbType, String obbCodeVersion, String obbFileSize) {
        DownloadActivity.xAPKS[position] = new DownloadActivity.XAPKFile(obbType.compareTo("main") == 0, Integer.parseInt(obbCodeVersion), Long.parseLong(obbFileSize));
    }
    
    /**
     * The three resources are parallel lists, with index i of each describing one file, and the
     * count comes from the code versions. Example: "0|5", "main|patch", "1000|200" gives a main
     * file at the app's versionCode with 1000 bytes and a patch at version 5 with 200 bytes.
     */
    public void initObb() {
    	String obbCodeVersion = getString(R.string.obb_code_version);
    	String obbType = getString(R.string.obb_type);
    	String obbFileSize = getString(R.string.obb_file_size);
    	
        String tmpObbCodeVersion[] = SplitStringUsingTokenizer(obbCodeVersion,"|");
        String tmpObbType[] = SplitStringUsingTokenizer(obbType,"|");
        String tmpObbFileSize[] = SplitStringUsingTokenizer(obbFileSize,"|");
        mObbCount = tmpObbCodeVersion.length;
        
        DownloadActivity.xAPKS = new DownloadActivity.XAPKFile[mObbCount];
        for (int i = 0; i < mObbCount; i++) {
        	//check version code
        	if (Integer.valueOf(tmpObbCodeVersion[i]) == 0) {
	        	try {
					int versionCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionCode;
		        	addObbToList(i, tmpObbType[i], String.valueOf(versionCode), tmpObbFileSize[i]);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
        	} else {
	        	addObbToList(i, tmpObbType[i], tmpObbCodeVersion[i], tmpObbFileSize[i]);
        	}
        }
    }
    
    /**
     * Returns true only when every listed file's length equals its expected size; File.length
     * gives 0 for a missing file, so a missing file fails unless its expected size is 0. With no
     * listed files it returns true.
     */
    public boolean checkIfObbExist() {
    	File f;
    	for (int i = 0; i < mObbCount; i++) {
    		String obbPath = SDCARD_PATH + "/Android/obb" + "/" + PACKAGE_NAME + "/"+ Helpers.getExpansionAPKFileName(this, DownloadActivity.xAPKS[i].mIsMain, DownloadActivity.xAPKS[i].mFileVersion);
    		f = new File(obbPath);
    		if (f.length() != DownloadActivity.xAPKS[i].mFileSize) {
    			return false;
    		}
    	}
    	return true;
    }
   
    /**
     * Calls initObb each time, so xAPKS and mObbCount are rebuilt from the resources before
     * checking.
     */
    public void downloadOBB() {
    	initObb();
    	if (checkIfObbExist()) {
    		DownloadActivity.ResultCode = Activity.RESULT_OK;
    		onActivityResult(OBB_REQUEST, Activity.RESULT_OK, null);
    	} else {
            //delete existing expansion file belong to apps
            File obbDir = new File(SDCARD_PATH + "/Android/obb/" + PACKAGE_NAME);
            if (obbDir.exists() && obbDir.isDirectory()) {
                // Keeps a child only if its name matches a listed expansion file and its length
                // matches that file's expected size.
                for (File child : obbDir.listFiles()) {
                    boolean obbExistInList = false;
                    for (int i = 0; i < mObbCount; i++) {
                        String obbName = Helpers.getExpansionAPKFileName(this, DownloadActivity.xAPKS[i].mIsMain, DownloadActivity.xAPKS[i].mFileVersion);
                        if (obbName.compareTo(child.getName()) == 0) {
                            String obbPath = SDCARD_PATH + "/Android/obb/" + PACKAGE_NAME + "/" + obbName;
                            File f = new File(obbPath);
                            if (f.length() == DownloadActivity.xAPKS[i].mFileSize) {
                                obbExistInList = true;
                            }
                        }
                    }

                    // Anything unmatched, directories included, is removed recursively before the
                    // download starts.
                    if (!obbExistInList) {
                        deleteFileDirectory(child);
                    }
                }
            }

			Intent i = new Intent(this, DownloadActivity.class);
			// The downloader receives the license key from the obb_license_key resource.
			i.putExtra("PUBLIC_KEY", getString(R.string.obb_license_key));
			startActivityForResult(i, OBB_REQUEST);
		}
	}
		 
	//Check if specific Android Version. 0=apk, 1=obb, 2=SD-obb, 3=SD
	public int getAndroidVersion() {
		// The match ignores case, and any value other than "obb", "sd-obb" or "sd" falls back to
		// FS_APK.
		String android_version = getString(R.string.android_version);
		if (android_version.equalsIgnoreCase("obb"))
			return FS_OBB;
		else if (android_version.equalsIgnoreCase("sd-obb"))
			return FS_SD_OBB;
		else if (android_version.equalsIgnoreCase("sd"))
			return FS_SD;
		else
			return FS_APK;
	}
        
    //Get Current Obb File
    public String[] getObbPathList() {
    	// Builds the same paths as checkIfObbExist, so it needs initObb to have filled xAPKS and
    	// mObbCount.
    	String temp[] = new String[mObbCount];
    	for (int i = 0; i < mObbCount; i++) {
    		String obbPath = SDCARD_PATH + "/Android/obb" + "/" + PACKAGE_NAME + "/"+ Helpers.getExpansionAPKFileName(this, DownloadActivity.xAPKS[i].mIsMain, DownloadActivity.xAPKS[i].mFileVersion);
    		temp[i] = obbPath;
    	}    	
    	return temp;
    }
    
    public long getObbFileSize() {
    	// Parses the whole resource as one number, so it needs obb_file_size to hold a single
    	// size; "1000|200" makes parseLong throw NumberFormatException.
    	return Long.parseLong(getString(R.string.obb_file_size));
    }
	 
	public int getWindowRotation() {
		// Returns one of the Surface.ROTATION_* constants for the current display rotation.
		return getWindow().getWindowManager().getDefaultDisplay().getRotation();
	}

	public String GetDataFolder() {
		PackageManager pm = getPackageManager();
    	String DataFolder = null;
		try {
			// Returns null if the package lookup throws.
			DataFolder = pm.getPackageInfo(getPackageName(), 0).applicationInfo.dataDir;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
    	return DataFolder;
	}
	
	public String GetExternalFilesDir() {
		return getExternalFilesDir(null).getPath();
	}
	
	/**
	 * Tries three sources in turn: getRealMetrics (the full panel), then getRawWidth/getRawHeight,
	 * then getMetrics. If an invoke throws, the matching entries stay 0.
	 */
	public int[] GetDeviceScreenSize() {
		int [] size = {0,0};
		
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = SparkActivity.thiz.getWindowManager().getDefaultDisplay();
		
		try
		{
			Class[] cArg = new Class[1];
			
			cArg[0] = DisplayMetrics.class;
			// getMethod throws NoSuchMethodException when the platform lacks the method, which
			// moves on to the next fallback.
			Method mGetRealMetrics = Display.class.getMethod("getRealMetrics", cArg);
			
			try
			{
				mGetRealMetrics.invoke(display, metrics);
				size[0] = metrics.widthPixels;
				size[1] = metrics.heightPixels;
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} 
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
			
		}
		catch (NoSuchMethodException e)
		{
			try
			{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				
				try
				{
					// The reflective calls return boxed Integers, which are unboxed into the
					// array.
					size[0] = (Integer) mGetRawW.invoke(display);
					size[1] = (Integer) mGetRawH.invoke(display);
				}
				catch (IllegalArgumentException e1)
				{
					e1.printStackTrace();
				} 
				catch (IllegalAccessException e1)
				{
					e1.printStackTrace();
				} catch (InvocationTargetException e1)
				{
					e1.printStackTrace();
				}    
			}
			catch (NoSuchMethodException e1)
			{
				// Last resort; getMetrics reports the display metrics rather than the raw panel
				// size.
				display.getMetrics(metrics);
				size[0] = metrics.widthPixels;
				size[1] = metrics.heightPixels;
			}
		}
		return size;
	}
	
	/**
	 * Maps every public field name of R.string to its resolved text; a name getIdentifier cannot
	 * resolve (id 0) is skipped.
	 */
	public HashMap<String, String> GetPlatformArgsList() {
			HashMap<String, String> platformArgs = new HashMap<String, String>();
			Field[] fields = R.string.class.getFields();
			for(int i = 0; i<fields.length; i++)
			{
				int resID = getResources().getIdentifier(fields[i].getName(), "string", getPackageName());
				if( resID != 0 )
				{
					String name  = fields[i].getName();
					String value = getResources().getString(resID);
                    platformArgs.put(name, value);
				}
			}		

		return platformArgs;
	}

	/**
	 * The first call fixes mOrientation, and later calls reapply the same choice. With the
	 * auto-rotate setting at 1, the sensor variants allow the 180° flip within that orientation;
	 * otherwise the orientation is fixed. Every orientation other than landscape takes the
	 * portrait branch.
	 */
	public int HandleOrientation() {
        if (mOrientation == -1) {
			mOrientation = getResources().getConfiguration().orientation;
		}

		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		else {
			if (android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}       

		return mOrientation;
	}

    /**
     * Deletes depth-first, children before their parent, because File.delete cannot remove a
     * non-empty directory; failed deletes are ignored.
     */
    public void deleteFileDirectory(File dirOrFile) {
        if (dirOrFile.exists()) {
            if (dirOrFile.isDirectory()) {
                for (File child : dirOrFile.listFiles()) {
                    deleteFileDirectory(child);
                }
            }

            dirOrFile.delete();
        }
    }

	/**
	 * Copies filename into the cache directory under relative_path and returns the copy's absolute
	 * path, or null on failure. Parent directories of relative_path must already exist, or
	 * FileOutputStream throws and the error is logged.
	 */
	public String CopyFileToCacheFolder(String filename, String relative_path)
	{
		// Always false, so the APK and SD branches reuse any existing cache file without copying.
		boolean overwrite = false;
		String returnPath = null ;
		// In this branch filename is a path inside the APK's assets.
		if (getAndroidVersion() == FS_APK) {
			AssetManager assetManager = getAssets();
			 
			InputStream in = null;
			OutputStream out = null;
			 
			try {
				in = assetManager.open(filename);
			 
				File outputDir = this.getCacheDir();// context being the Activity pointer
				 
				File f = new File(outputDir+"/"+relative_path);				
				// Returns before writing; the finally below closes the asset stream.
				if(f.isFile() && !overwrite) return f.getAbsolutePath();
				
				File outFile = new File(outputDir, relative_path);
				out = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at the end of the stream, which ends the loop.
				while((read = in.read(buffer)) > 0){
					out.write(buffer, 0, read);
				}
				in.close();
				out.close();
				returnPath = outFile.getAbsolutePath();
			} catch(IOException e) {
				Log.e("Spark2", "Failed to copy asset file: " + filename, e);
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (getAndroidVersion() == FS_OBB || getAndroidVersion() == FS_SD_OBB) {
			InputStream in = null;
			OutputStream out = null;
			File outFile = null;
			
			try {
				File outputDir = this.getCacheDir();// context being the Activity pointer
				
				outFile = new File(outputDir, relative_path);
				
				// The zip is built once: FS_SD_OBB opens a fixed main.obb under the Spark2 folder,
				// while FS_OBB opens the first listed file and adds each later one with
				// addPatchFile. Later changes to xAPKS do not reopen it.
				if (mZRF == null) {
					if (getAndroidVersion() == FS_SD_OBB) {
						String obbPath = SDCARD_PATH + "/Spark2" + "/" + PACKAGE_NAME + "/main.obb";
						mZRF = new ZipResourceFile(obbPath);
					} else {
						for (int i = 0; i < mObbCount; i++) {
							String obbPath = SDCARD_PATH + "/Android/obb" + "/" + PACKAGE_NAME + "/"+ Helpers.getExpansionAPKFileName(this, DownloadActivity.xAPKS[i].mIsMain, DownloadActivity.xAPKS[i].mFileVersion);
							if (mZRF == null) {
								mZRF = new ZipResourceFile(obbPath);
							} else {
								mZRF.addPatchFile(obbPath);
							}
						}
					}
				}
				
				final AssetFileDescriptor afd = mZRF.getAssetFileDescriptor(filename);
				if(afd == null)
				{
					Log.w("Spark2", "Try to cache an unexisting file: " + filename);
					return null ;
				}
				
				//Avoid to rewrite file if same size duplicated, to avoid reload graphics cache
				long declaredLength = afd.getDeclaredLength();
				afd.close();
				// Only the length is compared: a 4096-byte entry with a 4096-byte cache file is
				// not copied again, even if their contents differ.
				if (declaredLength == outFile.length())
					return outFile.getAbsolutePath();
				
				in = mZRF.getInputStream(filename);
				out = new FileOutputStream(outFile);
	            byte[] bytes = new byte[8192];
	            // c is -1 at the end of the entry, which stops the copy.
	            while (true) {
	                int c = in.read(bytes);
	                if (c == -1) {
	                    break;
	                }

	                out.write(bytes, 0, c);
	            }
			} catch(IOException e) {
				Log.e("Spark2", "Failed to copy asset file: " + filename, e);
				// Returns null; the finally block still closes both streams.
				return null;
			} finally {
				if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
				if (out != null) {
                    try {
                        // The output is flushed before it is closed.
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

			}
			// Reached only when the copy succeeded
			returnPath = outFile.getAbsolutePath();
		} else if (getAndroidVersion() == FS_SD) {
			InputStream input = null;
			OutputStream output = null;
			File f = null;
			
			try {
				input = new FileInputStream(filename);
			 
				File outputDir = this.getCacheDir();// context being the Activity pointer
				 
				f = new File(outputDir+"/"+relative_path);				
				// The input was opened above, so it is closed before the early return.
				if(f.isFile() && !overwrite) {
                    returnPath = f.getAbsolutePath();
                    input.close();
                    return returnPath;
                }
				
				File outFile = new File(outputDir, relative_path);
				output = new FileOutputStream(outFile);
				byte[] buffer = new byte[1024];
				int read;
				while((read = input.read(buffer)) > 0){
					output.write(buffer, 0, read);
				}
				input.close();
				output.close();
				returnPath = outFile.getAbsolutePath();
			} catch(IOException e) {
				Log.e("Spark2", "Failed to copy asset file: " + filename, e);
			} finally {
				try {
					if (input != null) input.close();
					if (output != null) output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
				 
 		// Stays null when a copy throws in the APK or SD branch.
 		return returnPath ;
	}
	
	/**
	 * Returns -1 only before HandleOrientation has run; onCreate calls it, so after that this is
	 * the captured Configuration value.
	 */
	public int getScreenOrientation() {
		return mOrientation;
	}

    //Splash Screen

    private class SplashScreen extends SurfaceView implements Runnable {
        /**
         * The holder is read by the drawing thread to lock and post its canvas.
         */
        private SurfaceHolder mHolder;
        private Thread        mThread = null;
        private Bitmap mImage = null;
        private Matrix mTransformMatrix = new Matrix();
        /**
         * volatile because finish writes it on the UI thread while run reads it on the drawing
         * thread.
         */
        private volatile boolean mRunning = true;

        public SplashScreen( Context context ) {
            super(context);
            init();
        }

        public void init() {
            // Places this surface above the window, so it covers the native content until it is
            // removed.
            setZOrderOnTop(true);
            mHolder  = getHolder();
            // The drawing thread starts here and loops in run until finish clears mRunning.
            mThread  = new Thread(this);
            mThread.start();

            InputStream is = getResources().openRawResource(R.drawable.launch_image);
            Bitmap sourceImage = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int[] screenSize = SparkActivity.thiz.GetDeviceScreenSize();
            // CENTER scales evenly to fit inside the screen. A 1000×500 image on a 1920×1080
            // screen scales by min(1.92, 2.16) = 1.92, giving 1920×960.
            mTransformMatrix.setRectToRect(
                (new RectF(0, 0, sourceImage.getWidth(), sourceImage.getHeight())),
                (new RectF(0, 0, screenSize[0], screenSize[1])),
                Matrix.ScaleToFit.CENTER);
            // Filtering is on, and the new bitmap takes its size from the scaled bounds; placement
            // is handled by onDraw.
            mImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), mTransformMatrix, true);
       }

       public void finish() {
           mRunning = false;
       }

       @Override
       protected void onDraw( Canvas canvas ) {
            if (canvas != null) {
               //Recalculate center
               int[] screenSize = SparkActivity.thiz.GetDeviceScreenSize();
               // >>1 halves the leftover space: (1920−1920)/2 = 0 and (1080−960)/2 = 60 for the
               // example above.
               int centerX = (screenSize[0] - mImage.getWidth())>>1;
               int centerY = (screenSize[1] - mImage.getHeight())>>1;
               // The whole surface is filled black first, so any area outside the image stays
               // black.
               canvas.drawColor(Color.BLACK);
               canvas.drawBitmap(mImage, centerX, centerY, null);
               invalidate();
           }
       }

       public void run() {
           while(mRunning) {
               // Wait for the surface without sleeping
               if (mHolder != null && !mHolder.getSurface().isValid()) {
                   continue;
               }
               if (mHolder != null && mHolder.getSurface().isValid()) {
                   Canvas c;
                   // Locks the whole surface; lockCanvas returns null when it can't, and that
                   // frame is skipped.
                   c = mHolder.lockCanvas(null); 
                   if (c != null) {
                       onDraw(c);
                       mHolder.unlockCanvasAndPost(c);
                   }
               }

			   try {
				   // A pause of about 16 ms caps drawing near 60 frames per second.
				   Thread.sleep(16);
			   } catch (InterruptedException e) {
				   // An interruption is only logged; the loop keeps running until mRunning is
				   // false.
				   e.printStackTrace();
			   }
           }
       }
   }
}
