// Stand-in for the AMap search SDK (com.amap.api.services), whose served build asks AMap's servers: only the members
// this app calls. Addresses come from a small table of its own, see GeocodeSearch.
package com.amap.api.services.geocoder;

/** The answer to an address-to-point search; this app never starts one, so it carries nothing. */
public class GeocodeResult {
}
