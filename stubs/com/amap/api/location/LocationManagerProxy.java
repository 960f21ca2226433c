// Stand-in for the old AMap location API's LocationManagerProxy: a small working replacement of
// the members this app calls, written for this build. It hands on to Android's LocationManager:
// provider "lbs" is the network provider (gps where there is none); fixes arrive on the main thread
// as AMapLocation named by the provider asked for, and a refused location permission arrives as
// an AMapLocation with error code 1.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager mManager;
    private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        if (!mManager.getAllProviders().contains(p)) p = LocationManager.GPS_PROVIDER;
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                AMapLocation fix = new AMapLocation(location);
                fix.setProvider(provider);
                listener.onLocationChanged(fix);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        try {
            mManager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
            mListeners.put(listener, forward);
        } catch (SecurityException e) {
            listener.onLocationChanged(new AMapLocation(p, 1));
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = mListeners.remove(listener);
        if (forward != null) mManager.removeUpdates(forward);
    }

    public void destroy() {
        for (LocationListener forward : mListeners.values()) {
            mManager.removeUpdates(forward);
        }
        mListeners.clear();
    }
}
