// Stand-in for the AMap 3D map SDK (com.amap.api.maps), whose served build renders through native code that cannot
// run on the JVM: only the members this app calls. Nothing is drawn; the map keeps its camera, markers and listeners.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}. It opens on the location fix of the settings (see AMapLocationClient) at zoom 10;
 * camera moves take effect at once and are reported to the camera listener. Markers are kept in the order added.
 * Taps are made with performMarkerClick / performMapClick (stand-in only: there is no touch surface).
 */
public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<OnMapLoadedListener> mapLoadedListeners = new ArrayList<>();
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private CameraPosition cameraPosition;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;

    AMap(MapView mapView) {
        this.mapView = mapView;
        AMapLocation fix = AMapLocationClient.currentFix();
        this.cameraPosition = new CameraPosition(new LatLng(fix.getLatitude(), fix.getLongitude()), 10f);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Listeners added after the map has loaded are called on the next main-loop turn. */
    public void addOnMapLoadedListener(final OnMapLoadedListener listener) {
        mapLoadedListeners.add(listener);
        if (loaded) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    void onLoaded() {
        loaded = true;
        for (OnMapLoadedListener listener : new ArrayList<>(mapLoadedListeners)) {
            listener.onMapLoaded();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void setCamera(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cameraPosition = update.toCameraPosition();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options != null ? options : new MarkerOptions());
        markers.add(marker);
        return marker;
    }

    /** The markers added so far, in the order added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Removes every marker (the my-location dot is no marker here, so it stays either way). */
    public void clear(boolean isKeepMyLocationOverlay) {
        markers.clear();
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The settings' location fix while my-location is enabled and the fix succeeds, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        AMapLocation fix = AMapLocationClient.currentFix();
        return fix.getErrorCode() == 0 ? fix : null;
    }

    /** Stand-in only: a tap on a marker, as the map would report it. Returns the listener's answer. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Stand-in only: a tap on the map at a point, as the map would report it. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }
}
