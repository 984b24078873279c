// Stand-in for Google's maps-utils (not served here): only the members the app calls.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
    String getTitle();
    String getSnippet();
}
