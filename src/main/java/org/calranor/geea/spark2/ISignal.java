package org.calranor.geea.spark2;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle events that SignalManager forwards to its registered consumers.
 */
public interface ISignal
{
	public void onCreate(Bundle savedInstanceState);
	public void onDestroy();
	public void onPause();
	public void onResume();
	public void onStop();
	public void onRestart();
	public void onStart();
	public void onWindowFocusChanged(boolean hasFocus);
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
