package com.calranor.crosspromotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WebNews extends NewsManagerBase
{
	private static WebNews mObjWebNews;
	private WebView mWebView; 
	private static final String TAG = "WebNews";
	private static final String PREFS_NAME = "WebNewsPrefFile";
	private static final String PREFS_ID_ADS_ID= "WebNews_ID";
	public static boolean b_webNewsDismissed =false ;
	public static boolean b_webNewsLoaded =false ;
	
	private String mURL;
	private boolean mHasNewWebNews;
	private boolean mIsNewsAvailable;
	private int mCurAdOnServer = -1;
    private long  mUpdateInterval;
    private Timer mTimer;

	public boolean isNewsAvailable(){
		return mIsNewsAvailable;
	}
	public boolean hasNewWebNews()
	{
		return mHasNewWebNews;
	}
	
	public void setURL(String URL) {
		mURL = URL;
	}
	
    public void setMinimumUpdateIntervalSeconds(long updateInterval) {
        mUpdateInterval = updateInterval;
    }
    
	private WebNews(Context context, String remoteXMLAddress) {
		super(context, remoteXMLAddress);

		// Check for previous and new versions
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		int iPrevAdId = settings.getInt(PREFS_ID_ADS_ID, -1);
		
		// With no stored ad id (-1) the news counts as new before any version has been read from
		// the page.
		mHasNewWebNews = (iPrevAdId == -1);
		mIsNewsAvailable = false;
		mCurAdOnServer = -1;
	}
	
	public static void createInstance(Context context, String URL)
	{
		// The old instance is dropped and its polling timer cancelled.
		if(mObjWebNews != null)	{
			if (mObjWebNews.mTimer != null) mObjWebNews.mTimer.cancel();
			mObjWebNews = null;
		}
		
		mObjWebNews = new WebNews(context, URL);
	}

    private void createWebView() {
        try {
            // Create the top level WebView
            mWebView = new WebView(context);
            
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Page scripts report to this object through MY_JS
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    // The page reports its version through prompt('MY_JS', v), so the version
                    // arrives as defaultValue; confirming and returning true keeps the WebView
                    // from showing a prompt dialog, while other prompts fall through to the
                    // default handling.
                    if ("MY_JS".equals(message)) {
                        result.confirm();
                        receiveVersionFromJs(defaultValue);
                        return true;
                    }
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            });
            
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                       Log.v(TAG, "onPageFinished");
                       // Read the version from the page's 'version' element
                       view.loadUrl("javascript:window.MY_JS={receiveVersionFromJs:function(v){prompt('MY_JS',v);}};window.MY_JS.receiveVersionFromJs(document.getElementById('version').innerHTML);");
                       downloadingCompleted(true, null);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                     Log.v(TAG, "onPageStarted ");
                }
            });
        }
        catch (Exception e) {
            Log.e(TAG ,"exception " + e.getMessage());
        }
    }
    
    @Override
    void fetchNewsFromServer () {
        Log.d(TAG, "fetchNewsFromServer started");
        
        // Assumes the context passed to createInstance is an Activity; any other Context fails
        // this cast.
        Activity currentActivity = (Activity)context;
        final String url = mURL;
        
        // The timer thread calls this, but WebView may only be touched on the UI thread, hence the
        // post; mWebView is null if createWebView failed, and then nothing is loaded.
        currentActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (mWebView != null) mWebView.loadUrl(url);
            }
        });
    }
    public void receiveVersionFromJs(String version) {
        Log.v(TAG, "receiveVersionFromJs " + version);
        
        // A 'version' element that is not a plain integer leaves the news as they were.
        int iAdID;
        try {
            iAdID = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad version " + version);
            return;
        }
        // Check for previous and new versions
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        int iPrevAdId = settings.getInt(PREFS_ID_ADS_ID, -1);
        
        mCurAdOnServer = iAdID;
        // News count as available once the page has reported its version.
        mIsNewsAvailable = true;
        
        // Only ever sets the flag; clearing it is left to showWebNewsDialog, so a repeated fetch
        // of the same version never hides news that is still unseen.
        if (iPrevAdId != iAdID) {
            mHasNewWebNews = true;
        }
    }

	public static WebNews getInstance()
	{
		if (mObjWebNews == null)
		{
			Log.e(TAG,"Web News Instance is not created. : ");
		}
		return mObjWebNews;
	}

	public void startComponent() {

        if(isMemoryCriteriaSatisfied(context) && mObjWebNews != null)
        {
            Log.v(TAG,"WebNews Started");
               
               Activity currentActivity = (Activity)context;
               final long updateInterval = mUpdateInterval;
               currentActivity.runOnUiThread(new Runnable(){
                   @Override
                   public void run() {
                       
                       createWebView();
                       // An interval of 0 means no polling at all, so the page is never loaded.
                       // The interval is in seconds; Timer.schedule takes milliseconds.
                       if (updateInterval != 0) {
                           // A new call replaces the timer of the one before.
                           if (mTimer != null) mTimer.cancel();
                           mTimer = new Timer();
                           mTimer.schedule(new TimerTask(){
                               @Override
                               public void run() {
                                   fetchNewsFromServer();   
                               }
                           }, 0, updateInterval * 1000);
                       }
                   }
               });
           }
    }
	
	public void showWebNewsDialog()
	{
		Log.v(TAG,"showWebNewsDialog");
		
		if(mIsNewsAvailable){
			m_counter +=1;
			
	        /*Log data tracking */
	        if (dataTrackingListener != null) 
	        {
	        	dataTrackingListener.onLogEvent("CrossPromotion : WebNews shown");
	        }
			
			 // Save the last Ad id
			 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
			 SharedPreferences.Editor editor = settings.edit();
             // Stores the version last read from the page; news are available only once it arrived.
             editor.putInt(PREFS_ID_ADS_ID, mCurAdOnServer); 
             editor.commit();
             
			Intent intent = new Intent(context, WebNewsActivity.class);
	        intent.putExtra("URL", mURL);
	        context.startActivity(intent);
	        
	        Log.v(TAG,"Started WebNewsActivity Intent");
	        mHasNewWebNews = false;	 
		}
	}
	
	
	/**
	 * Marks loading done whatever the success flag says.
	 */
	@Override
	void downloadingCompleted(boolean success, Vector<Integer> listOfAds) {
		b_webNewsLoaded = true;
		
	}
	
	public static boolean GetWebNewsDismissedState()
	{
		return b_webNewsDismissed;
	}
	
	public static boolean GetWebNewsLoadedState()
	{
		return b_webNewsLoaded;
	}
	
	public static void ResetWebNewsDismissedState(){
		b_webNewsDismissed = false;		
	}

	public static void ResetWebNewsLoadedState(){
		b_webNewsLoaded = false;		
	}
	
	

}
