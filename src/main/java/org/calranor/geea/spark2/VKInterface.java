/*
 * A soft keyboard controller, driven by activity lifecycle and focus calls, that reports input
 * back to a VKListener.
 */
package org.calranor.geea.spark2;

public interface VKInterface
{
	/**
	 * onKey receives a code point; onAutoHide means the keyboard hid without closeSoftKeyboard.
	 */
	public interface VKListener
	{
		public void				onBack();
		public void				onKey(int key);
		public void				onAutoHide();
	}
	
	public void				openSoftKeyboard();
	public void				closeSoftKeyboard();
	
	public void				onCreate();
	public void				onDestroy();
	public void				onResume();
	public void				onPause();
	
	public void				onWindowFocusChanged(boolean hasFocus);
}
