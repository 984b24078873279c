// Stand-in for Google Maps (see GoogleMap).
package com.google.android.gms.maps;

public interface CameraUpdate {
    /**
     * In the Maps SDK, CameraUpdate is an opaque class; in this stub, applying one just sets the
     * map's fields.
     */
    void applyTo(GoogleMap map);
}
