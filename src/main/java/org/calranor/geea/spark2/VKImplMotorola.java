/*
 * Drives the soft keyboard through a hidden, zero-sized edit field laid over the activity content.
 * It tracks keyboard visibility with the same root-height check and the same force-close and
 * auto-hide rules as the default version. Each character the IME adds to the field reaches the
 * listener's onKey as a code point. When the backforward flag is set, an IME delete also reaches
 * onBack. onCreate builds and attaches the field and registers the layout listener. Open and close
 * are posted to the UI thread and need onCreate to have run first.
 */
package org.calranor.geea.spark2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calranor.rabbidsappisodes.SparkActivity;

public class VKImplMotorola implements VKInterface
{
	/**
	 * When true, each deleteSurroundingText from the IME is also reported as onBack.
	 */
	private boolean			 	mIsBackForward	     = false;
	private boolean			 	mIsKeyboardShown     = false;
	private boolean			 	mIsKeyboardForceClosed = false;
	
	private View				 mRootView       = null;
	private LinearLayout		 mKeyboardLayout = null;
	private CustomEditText       mKeyboardView   = null;
	private ViewTreeObserver.OnGlobalLayoutListener mViewListener = null;	
	private VKListener              mListener = null;
	
	public VKImplMotorola(VKListener listener, boolean backforward)
	{
		this.mListener = listener;
		this.mIsBackForward = backforward;
	}
	
	public void openSoftKeyboard()
	{
		// Posted to the UI thread because it touches the edit field. The field takes focus first
		// so showSoftInput has a focused view to serve.
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (!mIsKeyboardShown)
				{
					mKeyboardView.requestFocus();
					InputMethodManager imm = (InputMethodManager)SparkActivity.thiz.getSystemService(SparkActivity.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mKeyboardView, InputMethodManager.SHOW_FORCED);
				}
			}
		});
	}
	
    public void closeSoftKeyboard()
    {
    	SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
		    	if (mIsKeyboardShown)
		    	{
		    		InputMethodManager imm = (InputMethodManager)SparkActivity.thiz.getSystemService(SparkActivity.INPUT_METHOD_SERVICE);
		    		// Uses the hidden field's window token, which belongs to the activity window
		    		// after addView.
		    		imm.hideSoftInputFromWindow(mKeyboardView.getWindowToken(), 0);
		    		mIsKeyboardForceClosed = true;
		    	}
			}
		});
    }

    private void addView()
	{
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// remove view first
				ViewGroup vg = (ViewGroup)mKeyboardLayout.getParent();
				if (vg != null)
				{
					// A view that still has a parent cannot be added again, so it is detached
					// before addContentView.
					vg.removeView(mKeyboardLayout);
				}
		        
				// The layout fills the content area, and bringToFront places it above the content
				// added before it.
				SparkActivity.thiz.addContentView(mKeyboardLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mKeyboardLayout.bringToFront();
				mKeyboardLayout.invalidate();
				// Called inside the UI-thread runnable, so the listener is registered, and its
				// Handlers created, on the UI thread.
				addViewListener();
			}
		});
	}

	private void addViewListener()
	{
		// Holds the decor view so the layout check and removeViewListener work on the same view.
		mRootView = SparkActivity.thiz.getWindow().getDecorView();
		mViewListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
		    public void onGlobalLayout()
		    {
		    	Handler handler = new Handler();
		        handler.postDelayed(new Runnable()
		        {
		            public void run()
		            {
		                Rect r = new Rect();

		                mRootView.getWindowVisibleDisplayFrame(r);

		                // a large gap between root height and visible frame means the keyboard is up
		                int heightDiff = mRootView.getRootView().getHeight() - (r.bottom - r.top);
		                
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
		                	mIsKeyboardForceClosed = false;
		                }
		            }
		        }, 200);
		    }
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mViewListener);
	}

	private void removeViewListener()
	{
		mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mViewListener);
		mViewListener = null;
	}
	
	public void onCreate()
	{
		// Sets up mKeyboardView, which openSoftKeyboard and closeSoftKeyboard both need, so this
		// must come before them.
		mKeyboardLayout = new LinearLayout(SparkActivity.thiz);

		mKeyboardView = new CustomEditText(SparkActivity.thiz);
		mKeyboardView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Stops the IME from opening its full-screen extract editor, which would cover the app in
		// landscape.
		mKeyboardView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mKeyboardView.setClickable(false);
		mKeyboardView.setFocusable(true);
		mKeyboardView.setFocusableInTouchMode(true);
		// Zero width and height keep the field invisible while it can still hold focus and receive
		// input.
		mKeyboardView.setWidth(0);
		mKeyboardView.setHeight(0);
		// mTextWatcher is a field initializer, so it is already set when onCreate runs after
		// construction.
		mKeyboardView.addTextChangedListener(this.mTextWatcher);

		mKeyboardLayout.addView(mKeyboardView);

		// Attaching and the listener setup are posted to the UI thread, so they finish after this
		// method returns.
		addView();
		
		SparkActivity.thiz.runOnUiThread(new Runnable()
		{
			public void run()
			{
				SparkActivity.thiz.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
	}
	
	public void onDestroy()
	{
		// Only closes the keyboard; the added layout and layout listener stay registered.
		closeSoftKeyboard();
	}
	
	public void onPause()
	{
		closeSoftKeyboard();
	}
	
	/**
	 * Nothing to redo here: the field and listener from onCreate stay in place across pause and
	 * resume.
	 */
	public void onResume() {}
	public void onStop() {}
	public void onRestart() {}
	public void onStart() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (!hasFocus && mIsKeyboardShown)
		{
			closeSoftKeyboard();
		}
	}
	
	public class CustomEditText extends EditText
	{
	   public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	   {
	      super(context, attrs, defStyle);
	   }

	   public CustomEditText(Context context, AttributeSet attrs)
	   {
	      super(context, attrs);
	   }

	   public CustomEditText(Context context)
	   {
	      super(context);
	   }

	   @Override
	   public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	   {
		   // Wraps the IME connection so delete requests pass through CustomInputConnection first.
		   return new CustomInputConnection(super.onCreateInputConnection(outAttrs), true);
	   }
	   
	   private class CustomInputConnection extends InputConnectionWrapper
	   {
		   public CustomInputConnection(InputConnection target, boolean mutable)
		   {
			   super(target, mutable);
		   }

		   @Override
		   public boolean deleteSurroundingText(int beforeLength, int afterLength)
		   {
			   // The delete is still passed on after onBack, so the field's text keeps matching
			   // what the IME sent.
			   if (mListener != null && mIsBackForward)
			   {
				   mListener.onBack();
			   }
			   return super.deleteSurroundingText(beforeLength, afterLength);
		   }

		   @Override
		   public boolean sendKeyEvent(KeyEvent event)
		   {
			   return super.sendKeyEvent(event);
		   }
	   }
	 }
	
	/**
	 * Reports onKey only when the text grows, using the last code point. Example: length 1 to "ab"
	 * gives curLen 2 and curIdx 1, so 'b' is sent. A delete from 2 to 1 sends nothing. Empty text
	 * gives curLen 0, which is not above the previous length, so nothing is sent.
	 */
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		private int mPrevTextLength = 0;

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				int curLen = s.length();
        	int curIdx = Math.max(0, curLen-1);

				if (curLen > mPrevTextLength && curIdx < curLen)
				{
					if (mListener != null)
					{
						mListener.onKey(s.toString().codePointAt(curIdx));
					}
				}
		        // Updated on every change, deletions included, so the next growth is measured from
		        // the current length.
		        mPrevTextLength = curLen;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void afterTextChanged(Editable s){}
	};
}
