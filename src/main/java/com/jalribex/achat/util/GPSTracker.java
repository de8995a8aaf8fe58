/*
 * Obtains a single location fix. The callback constructor registers the listener for every enabled
 * provider on the main looper and starts a 30 second timeout; the first fix or the timeout calls
 * stopUsingGPS, which cancels the other, removes the listener, and then reports once to the
 * callback. Because updates and the timeout both run on the main thread, no locking is needed
 * between them.
 */
package com.jalribex.achat.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One position from GPS or the network. Built with a CallBack it listens on the main looper and
 * hands over the first fix, or reports a timeout, or that no provider is on.
 */
public class GPSTracker implements LocationListener {

	private static final long TIMEOUT = 30000;

	private final LocationManager mLocationManager;
	/**
	 * Main-looper handler, so the timeout runs on the same thread as location updates and cannot
	 * race them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CallBack mCallBack;
	private boolean mCanGetLocation;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			// Removes the listener first so a late fix cannot follow the timeout report.
			stopUsingGPS();
			mCallBack.onTimeouted();
		}
	};

	public GPSTracker(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The one-argument constructor only records whether a provider is on; it registers nothing
		// and never calls back.
		mCanGetLocation = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public GPSTracker(Context context, CallBack callBack) {
		this(context);
		mCallBack = callBack;
		// With no provider on, no listener and no timeout are set up; the failure is reported at
		// once.
		if (!mCanGetLocation) {
			callBack.canGetLocation(false);
			return;
		}
		try {
			// Network is asked first as it usually answers sooner; both are registered, and
			// whichever fix arrives first wins.
			for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
				if (mLocationManager.isProviderEnabled(provider)) {
					// Zero time and zero distance so the first available fix is delivered without
					// waiting.
					mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// Thrown when location permission is not granted; treated like no provider.
			mCanGetLocation = false;
			callBack.canGetLocation(false);
			return;
		}
		// Posted only after registration succeeded, so each failure path above ends without a
		// pending timeout.
		mHandler.postDelayed(mTimeout, TIMEOUT);
	}

	public boolean canGetLocation() {
		return mCanGetLocation;
	}

	/**
	 * Can be called more than once and from outside, for example when a screen closes before a fix
	 * arrives.
	 */
	public void stopUsingGPS() {
		mHandler.removeCallbacks(mTimeout);
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stops before reporting so the second provider and the timeout stay silent after the
		// first fix.
		stopUsingGPS();
		// Null when built with the one-argument constructor, which registers no listener anyway.
		if (mCallBack != null) mCallBack.getLocation(location.getLatitude(), location.getLongitude());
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

	public interface CallBack {
		void getLocation(double lat, double lng);

		void onTimeouted();

		void canGetLocation(Boolean canGetLocation);
	}
}
