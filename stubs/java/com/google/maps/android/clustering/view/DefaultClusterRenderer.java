// Stand-in for Google's maps-utils (see ClusterManager): puts one marker on the map per item.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    /**
     * render exists only in this stub; the real renderer adds its markers from its own task, not
     * through a public method.
     */
    public Marker render(T item) {
        MarkerOptions options = new MarkerOptions().position(item.getPosition())
                .title(item.getTitle()).snippet(item.getSnippet());
        onBeforeClusterItemRendered(item, options);
        Marker marker = map.addMarker(options);
        onClusterItemRendered(item, marker);
        return marker;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) { }

    protected void onClusterItemRendered(T clusterItem, Marker marker) { }
}
