// Stand-in for Google Maps (see GoogleMap): camera moves change the map's target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return map -> map.target = latLng;
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return map -> map.zoom = zoom;
    }

    public static CameraUpdate zoomBy(final float amount) {
        return map -> map.zoom += amount;
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        // Leaves the camera unchanged, unlike the SDK, which pans it.
        return map -> { };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int width, int height, int padding) {
        return map -> map.target = bounds.getCenter();
    }
}
