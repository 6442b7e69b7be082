// Stand-in for the AMap search SDK (com.amap.api.services), whose served build asks AMap's servers: only the members
// this app calls. Addresses come from a small table of its own, see GeocodeSearch.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;

/**
 * Reverse geocoding from a small table: the address of the location settings' fix (see AMapLocationClient) and a
 * few district centres. A query gets the address of the nearest entry, on the main thread, with code 1000 (success).
 */
public class GeocodeSearch {

    public static final String AMAP = "amap";
    private static final int SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** latitude, longitude, province, city, district, street and number. */
    private static final String[][] PLACES = {
            {"22.5431", "114.0579", "广东省", "深圳市", "福田区", "福中三路1号"},
            {"23.1247", "113.3612", "广东省", "广州市", "天河区", "天河路1号"},
            {"39.9288", "116.4164", "北京市", "北京市", "东城区", "东长安街1号"},
            {"31.2317", "121.4846", "上海市", "上海市", "黄浦区", "人民大道1号"},
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeAddress address = nearestAddress(query.getPoint());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress nearestAddress(LatLonPoint point) {
        AMapLocation fix = AMapLocationClient.currentFix();
        RegeocodeAddress best = address(fix.getProvince(), fix.getCity(), fix.getDistrict(),
                fix.getStreet() + fix.getStreetNum());
        double bestDistance = distance(point, fix.getLatitude(), fix.getLongitude());
        for (String[] place : PLACES) {
            double d = distance(point, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (d < bestDistance) {
                bestDistance = d;
                best = address(place[2], place[3], place[4], place[5]);
            }
        }
        return best;
    }

    private static RegeocodeAddress address(String province, String city, String district, String street) {
        return new RegeocodeAddress(province, city, district, province + city + district + street);
    }

    private static double distance(LatLonPoint point, double latitude, double longitude) {
        double dLat = point.getLatitude() - latitude;
        double dLon = (point.getLongitude() - longitude) * Math.cos(Math.toRadians(latitude));
        return dLat * dLat + dLon * dLon;
    }
}
