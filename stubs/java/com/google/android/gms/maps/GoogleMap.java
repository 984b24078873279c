// Stand-in for Google Maps (a renderer and Google's service, not served here): keeps markers, the
// camera and the listeners in memory; nothing is drawn. Only the members the app calls.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2f;
    OnCameraIdleListener cameraIdleListener;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    InfoWindowAdapter infoWindowAdapter;
    View infoWindow;

    public void setOnCameraIdleListener(OnCameraIdleListener l) { cameraIdleListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
        // Fires the idle listener at once, within the call; the SDK fires it after the move ends.
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    // What a person sees and does on the map, for the host to read and drive.
    public List<Marker> getMarkers() { return markers; }
    public LatLng getCameraTarget() { return target; }
    public float getZoom() { return zoom; }
    public View getShownInfoWindow() { return infoWindow; }

    /** A tap on a marker: the listener decides; unhandled taps open its info window. */
    public void tapMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // The SDK's default also centres the camera on the marker; this stub does not.
            marker.showInfoWindow();
        }
    }

    /** The adapter's view for the marker whose window is open, or none. */
    public void showInfoWindowOf(Marker marker) {
        // Asks only getInfoWindow; the SDK falls back to getInfoContents and a default window.
        infoWindow = marker == null || infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
    }

    public void tapInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }
}
