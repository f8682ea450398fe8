/* Stand-in for the YunOS external device service (com.yunos.tv.exdeviceservice.client), the
 * manager of the devices attached to a YunOS TV box, which can't be had here: it hands out one
 * device object per id, made on first use. */
package com.yunos.tv.exdeviceservice.client;

import java.util.HashMap;
import java.util.Map;

public class EXDeviceManager {

	private static EXDeviceManager sInstance = null;
	private final Map<Integer, EXDevice> mDevices = new HashMap<Integer, EXDevice>();

	public static synchronized EXDeviceManager getInstance() {
		if(sInstance == null) {
			sInstance = new EXDeviceManager();
		}
		return sInstance;
	}

	public synchronized EXDevice getDevice(int id) {
		EXDevice device = mDevices.get(id);
		if(device == null) {
			device = new EXDevice(id);
			mDevices.put(id, device);
		}
		return device;
	}
}
