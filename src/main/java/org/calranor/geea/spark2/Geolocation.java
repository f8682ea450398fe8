package org.calranor.geea.spark2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.calranor.rabbidsappisodes.SparkActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device location for DeviceJava. Updates come from LocationManager on the main looper; each
 * new location sets the coordinates, then Geocoder looks up their address on a worker thread (the
 * lookup blocks). The coordinates and the address each have an "updated" flag that the engine
 * reads and resets.
 */
public class Geolocation implements LocationListener {

	private static final long UPDATE_INTERVAL_MS = 60000;
	private static final float UPDATE_DISTANCE_M = 100;

	private LocationManager mLocationManager = null;
	Geocoder mGeocoder = null;

	private volatile double[] mLatLng = {0, 0};
	private volatile boolean mCoordsUpdated = false;

	private volatile String mCountry = "";
	private volatile String mCountryCode = "";
	private volatile String mState = "";
	private volatile String mCity = "";
	private volatile String mStreet = "";
	private volatile int mPostalCode = 0;
	private volatile boolean mAddressUpdated = false;

	public void connect() {
		mLocationManager = (LocationManager)SparkActivity.thiz.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(SparkActivity.thiz, Locale.getDefault());
	}

	public void disconnect() {
		mLocationManager = null;
	}

	/**
	 * true asks every enabled provider for updates; false stops them. Does nothing while not
	 * connected.
	 */
	public void startGeoLocationUpdates(boolean start) {
		if(mLocationManager == null) {
			Log.w("Spark2", "Geolocation: not connected");
			return;
		}
		if(start) {
			for(String provider : mLocationManager.getProviders(true)) {
				mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, UPDATE_DISTANCE_M, this, Looper.getMainLooper());
			}
		} else {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		final double lat = location.getLatitude();
		final double lng = location.getLongitude();
		mLatLng = new double[] {lat, lng};
		mCoordsUpdated = true;

		final Geocoder geocoder = mGeocoder;
		new Thread() {
			@Override
			public void run() {
				lookUpAddress(geocoder, lat, lng);
			}
		}.start();
	}

	/**
	 * Keeps the previous address, and its flag, when no address is found.
	 */
	private void lookUpAddress(Geocoder geocoder, double lat, double lng) {
		List<Address> addresses = null;
		try {
			addresses = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			Log.e("Spark2", "Geolocation: address lookup failed", e);
		}
		if(addresses == null || addresses.isEmpty()) {
			Log.w("Spark2", "Geolocation: no address for " + lat + ", " + lng);
			return;
		}
		Address address = addresses.get(0);
		mCountry = orEmpty(address.getCountryName());
		mCountryCode = orEmpty(address.getCountryCode());
		mState = orEmpty(address.getAdminArea());
		mCity = orEmpty(address.getLocality());
		mStreet = orEmpty(address.getThoroughfare());
		mPostalCode = toInt(address.getPostalCode());
		mAddressUpdated = true;
	}

	private static String orEmpty(String s) {
		return s != null ? s : "";
	}

	/**
	 * A postal code that is not a number (e.g. "SW1A 1AA") or is missing gives 0.
	 */
	private static int toInt(String postalCode) {
		if(postalCode == null) {
			return 0;
		}
		try {
			return Integer.parseInt(postalCode.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public boolean getLocationUpdateStatus() {
		return mAddressUpdated;
	}

	public boolean getLocationCoordsUpdateStatus() {
		return mCoordsUpdated;
	}

	public double[] getLatLng() {
		return mLatLng;
	}

	public String GetCountry() {
		return mCountry;
	}

	public String GetCountryCode() {
		return mCountryCode;
	}

	public String GetState() {
		return mState;
	}

	public String GetCity() {
		return mCity;
	}

	public String GetStreet() {
		return mStreet;
	}

	public int GetPostalCode() {
		return mPostalCode;
	}

	public void ResetLocationCoordsUpdatedState() {
		mCoordsUpdated = false;
	}

	public void ResetLocationUpdatedState() {
		mAddressUpdated = false;
	}
}
