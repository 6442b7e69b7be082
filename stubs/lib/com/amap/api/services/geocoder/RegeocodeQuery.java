// Stand-in for the AMap search SDK (com.amap.api.services), whose served build asks AMap's servers: only the members
// this app calls. Addresses come from a small table of its own, see GeocodeSearch.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Which address lies at a point. The table answer depends on the point only, not on radius or coordinate type. */
public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
