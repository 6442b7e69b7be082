// Stand-in for the AMap search SDK (com.amap.api.services), whose served build asks AMap's servers: only the members
// this app calls. Addresses come from a small table of its own, see GeocodeSearch.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String district;
    private final String formatAddress;

    RegeocodeAddress(String province, String city, String district, String formatAddress) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The full address: province, city, district, then street and number. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
