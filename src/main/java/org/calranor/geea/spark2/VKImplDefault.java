/*
 * Shows and hides the soft keyboard for the activity's decor view, and tracks whether it is
 * visible by comparing the root view height with the visible window frame after each layout pass.
 * Two flags are shared between the public calls and that check. closeSoftKeyboard sets
 * mIsKeyboardForceClosed, so the check skips onAutoHide for that hide and then clears the flag. A
 * hide that did not come from closeSoftKeyboard reaches the listener's onAutoHide. onCreate and
 * onResume register the layout listener, onDestroy removes it, and onPause or loss of focus close
 * the keyboard.
 */
package org.calranor.geea.spark2;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calranor.rabbidsappisodes.SparkActivity;

public class VKImplDefault implements VKInterface
{
	private boolean			 	mIsKeyboardShown        = false;
	private boolean			 	mIsKeyboardForceClosed  = false;
	
	private View				 mRootView       = null;
	private ViewTreeObserver.OnGlobalLayoutListener mViewListener = null;
	private VKListener              mListener = null;
	
	public VKImplDefault(VKListener listener)
	{
		this.mListener = listener;
	}
	
	/**
	 * mIsKeyboardShown changes only in the delayed layout check, so calls made before that check
	 * has run each call showSoftInput again.
	 */
	public void openSoftKeyboard()
	{
		if (!mIsKeyboardShown)
		{		
			// Runs on the caller's thread, unlike the listener setup, which is posted to the UI
			// thread.
			InputMethodManager imm = (InputMethodManager)SparkActivity.thiz.getSystemService(SparkActivity.INPUT_METHOD_SERVICE);
			imm.showSoftInput(SparkActivity.thiz.getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
		}
	}
	
    public void closeSoftKeyboard()
    {
    	if (mIsKeyboardShown)
    	{
    		InputMethodManager imm = (InputMethodManager)SparkActivity.thiz.getSystemService(SparkActivity.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(SparkActivity.thiz.getWindow().getDecorView().getWindowToken(), 0);
    		// Tells the layout check that this hide was asked for, so it is not reported as
    		// onAutoHide.
    		mIsKeyboardForceClosed = true;
    	}
    }

	private void addViewListener()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The listener added before is removed, so only one is ever registered.
				if (mViewListener != null)
					mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewListener);
				mRootView = SparkActivity.thiz.getWindow().getDecorView();
                mViewListener = new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    public void onGlobalLayout()
                    {
                    	// Created inside onGlobalLayout on the UI thread, so it posts to the UI
                    	// looper. Every layout pass schedules its own check 200 ms later.
                    	Handler handler = new Handler();
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                Rect r = new Rect();

                                mRootView.getWindowVisibleDisplayFrame(r);

                                // a large gap between root height and visible frame means the keyboard is up
                                int heightDiff = mRootView.getRootView().getHeight() - (r.bottom - r.top);
                                
                                // Example: root height 1920 and visible frame 0..1000 give 920,
                                // which is above 100, so the keyboard counts as shown. A
                                // difference of exactly 100 matches neither branch, and the state
                                // stays as it was.
                                if (!mIsKeyboardShown && heightDiff > 100)
                                {
                                	mIsKeyboardShown = true;
                                }
                                else if (mIsKeyboardShown && heightDiff < 100)
                                {
                                	mIsKeyboardShown = false;
                                	if (!mIsKeyboardForceClosed && mListener != null)
                                	{
                                		mListener.onAutoHide();
                                	}
                                	// Cleared on every hide, so the next hide not made by
                                	// closeSoftKeyboard is reported.
                                	mIsKeyboardForceClosed = false;
                                }
                            }
                        }, 200);
                    }
                };
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mViewListener);
			}
		});
	}

	private void removeViewListener()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Uses the mRootView stored by the last addViewListener run.
				mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewListener);
				mViewListener = null;
			}
		});
	}
	
	public void onCreate()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Keeps the keyboard from opening on its own when the window gets focus, so it
				// appears only through openSoftKeyboard.
				SparkActivity.thiz.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		// addViewListener is also called from onResume; each call replaces the listener before.
		addViewListener();
	}
	
	public void onDestroy()
	{
		// Closes first, while the layout listener can still see the hide and reset the flags.
		closeSoftKeyboard();
		removeViewListener();
	}
	
	public void onPause()
	{
		closeSoftKeyboard();
	}
	
	public void onResume()
	{
		addViewListener();
	}
	
	public void onStop() {}
	public void onRestart() {}
	public void onStart() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Acts only when the layout check has seen the keyboard up.
		if (!hasFocus && mIsKeyboardShown)
		{
			closeSoftKeyboard();
		}
	}
}
