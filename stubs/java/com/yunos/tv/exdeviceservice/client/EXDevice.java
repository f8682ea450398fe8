/* Stand-in for the YunOS external device (com.yunos.tv.exdeviceservice.client.EXDevice), a
 * device attached to a YunOS TV box, which can't be had here: it logs each vibration it is told
 * and keeps the last one, so a run shows what the device was asked. */
package com.yunos.tv.exdeviceservice.client;

import android.util.Log;

public class EXDevice {

	private final int mId;
	private int[] mLastVibrate = null;

	EXDevice(int id) {
		mId = id;
	}

	public synchronized void setVibrate(int mode, int level, int durationMs) {
		Log.d("EXDevice", "device " + mId + " setVibrate " + mode + " " + level + " " + durationMs);
		mLastVibrate = new int[] {mode, level, durationMs};
	}

	/** {mode, level, durationMs} of the last setVibrate, or null before any. */
	public synchronized int[] getLastVibrate() {
		return mLastVibrate;
	}
}
