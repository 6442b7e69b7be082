// Stand-in for the AMap location SDK (com.amap.api.location), whose served build asks AMap's servers for a fix:
// only the members this app calls. The fix comes from system properties, see AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
