// Stand-in for the old AMap location API's AMapLocationListener, written for this build: gets each
// fix as an AMapLocation.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
