// Stand-in for AMap location (com.amap.api.location), which no registry serves here:
// hears each location fix or failure.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
