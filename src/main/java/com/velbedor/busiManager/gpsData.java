/*
 * Keeps the newest GPS fix: init seeds it from the last known location and asks for updates every
 * 1000 ms with no minimum distance, onLocationChanged replaces it, and getGpsData formats it.
 * Before init, or with no fix, getGpsData returns an empty string.
 */
package com.velbedor.busiManager;

import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** the device's location, from the GPS provider **/
public class gpsData implements LocationListener {
	private Activity mActivity;
	/**
	 * Volatile because the listener writes it and getGpsData may be called from another thread.
	 */
	private volatile Location mLocation;

	public gpsData(Activity act) {
		mActivity = act;
	}

	// 开始监听位置
	public void init() {
		LocationManager lm = (LocationManager) mActivity
				.getSystemService(Context.LOCATION_SERVICE);
		mLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
	}

	// "纬度,经度"，尚无位置时为空
	public String getGpsData() {
		// Read once into a local so that a fix arriving between the null check and the format
		// can't mix two locations.
		Location loc = mLocation;
		if (loc == null) {
			return "";
		}
		// Locale.US keeps the decimal point a dot; 48.8566 and 2.3522 give "48.856600,2.352200".
		return String.format(Locale.US, "%.6f,%.6f", loc.getLatitude(),
				loc.getLongitude());
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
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
}
