// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose served build renders through native code that cannot
// run on the JVM: only the members this app calls. Nothing is drawn; the map keeps its camera, markers and listeners.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** A camera move: to a target at a zoom level. */
public class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition toCameraPosition() {
        return new CameraPosition(target, zoom);
    }
}
