// Stand-in for the old AMap location API's AMapLocation, written for this build: a platform
// Location plus an error code (0 = a fix). The platform gives no administrative names, so province,
// city, district and adcode stay empty; getProvider() is the platform provider's name.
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
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getAdCode() {
        return "";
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
