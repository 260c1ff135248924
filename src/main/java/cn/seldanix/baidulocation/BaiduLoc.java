package cn.seldanix.baidulocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * The device's location, from Android's location service: the last one known, or the next one
 * that comes.
 */
public class BaiduLoc {

	private static final String TAG = "BaiduLoc";

	// who gets the location (a JSON object: latitude, longitude, accuracy, time)
	public interface LocationCallback {
		void onReceiveLocation(String location_json);
	}

	private final LocationManager mLocationManager;

	private BaiduLoc(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static BaiduLoc getInstance(Context context) {
		return new BaiduLoc(context.getApplicationContext());
	}

	/**
	 * Answers once: with the first cached fix any enabled provider has, else with the next fix of
	 * the first enabled provider. With no provider or no permission the callback is never called.
	 */
	public void startLocating_Java(final LocationCallback callback) {
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null) {
					callback.onReceiveLocation(toJson(last));
					return;
				}
			}
			// Only the first enabled provider is asked, because the loop returns after one
			// request.
			for (String provider : mLocationManager.getProviders(true)) {
				mLocationManager.requestSingleUpdate(provider, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						callback.onReceiveLocation(toJson(location));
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
				}, Looper.getMainLooper());
				return;
			}
			Log.w(TAG, "startLocating_Java(): no location provider");
		} catch (SecurityException e) {
			Log.e(TAG, "startLocating_Java(): no location permission");
		}
	}

	/**
	 * A fix that can't be turned into JSON gives "{}".
	 */
	private static String toJson(Location location) {
		try {
			return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
					.put("accuracy", location.getAccuracy()).put("time", location.getTime()).toString();
		} catch (Exception e) {
			return "{}";
		}
	}
}
