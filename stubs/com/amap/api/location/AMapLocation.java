// Stand-in for the old AMap location API's AMapLocation, written for this build: a platform
// Location plus an error code (0 = a fix). The platform gives no administrative names: province,
// city, district and adcode are the fix's extras of those names where its provider adds them, else
// empty; getProvider() is the provider the listener asked for ("lbs").
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapException mException;

    public AMapLocation(Location location) {
        super(location);
        mException = new AMapException(0);
    }

    public AMapLocation(String provider, int errorCode) {
        super(provider);
        mException = new AMapException(errorCode);
    }

    public AMapException getAMapException() {
        return mException;
    }

    public String getProvince() {
        return extra("province");
    }

    public String getCity() {
        return extra("city");
    }

    public String getDistrict() {
        return extra("district");
    }

    public String getAdCode() {
        return extra("adcode");
    }

    private String extra(String key) {
        String v = getExtras() == null ? null : getExtras().getString(key);
        return v == null ? "" : v;
    }

    public static class AMapException {
        private final int mErrorCode;

        AMapException(int errorCode) {
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }
}
