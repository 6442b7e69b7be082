// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose served build renders through native code that cannot
// run on the JVM: only the members this app calls. Nothing is drawn; the map keeps its camera, markers and listeners.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
