// Stand-in for the AMap search SDK (com.amap.api.services), whose served build asks AMap's servers: only the members
// this app calls. Addresses come from a small table of its own, see GeocodeSearch.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress regeocodeAddress;

    RegeocodeResult(RegeocodeAddress regeocodeAddress) {
        this.regeocodeAddress = regeocodeAddress;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return regeocodeAddress;
    }
}
