// Stand-in for the AMap location SDK (com.amap.api.location), whose served build asks AMap's servers for a fix:
// only the members this app calls. The fix comes from system properties, see AMapLocationClient.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers one fix per startLocation() to the listener on the main thread. The fix is read from these system
 * properties (defaults in brackets): app.location.lat [22.5333], app.location.lon [113.9304],
 * app.location.province [广东省], app.location.city [深圳市], app.location.district [南山区],
 * app.location.street [南山大道], app.location.streetNum [1号], app.location.errorCode [0; non-zero = failed fix].
 */
public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            AMapLocation fix = currentFix();
            if (!option.isNeedAddress()) {
                fix.setProvince("");
                fix.setCity("");
                fix.setDistrict("");
                fix.setStreet("");
                fix.setStreetNum("");
            }
            if (listener != null) {
                listener.onLocationChanged(fix);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    /** The fix the settings describe; also used by the map's my-location and the geocoder stand-ins. */
    public static AMapLocation currentFix() {
        AMapLocation fix = new AMapLocation("stand-in");
        fix.setErrorCode(Integer.parseInt(System.getProperty("app.location.errorCode", "0")));
        fix.setLatitude(Double.parseDouble(System.getProperty("app.location.lat", "22.5333")));
        fix.setLongitude(Double.parseDouble(System.getProperty("app.location.lon", "113.9304")));
        fix.setProvince(System.getProperty("app.location.province", "广东省"));
        fix.setCity(System.getProperty("app.location.city", "深圳市"));
        fix.setDistrict(System.getProperty("app.location.district", "南山区"));
        fix.setStreet(System.getProperty("app.location.street", "南山大道"));
        fix.setStreetNum(System.getProperty("app.location.streetNum", "1号"));
        return fix;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        mainHandler.post(deliver);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
