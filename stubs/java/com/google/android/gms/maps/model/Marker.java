// Stand-in for Google Maps (see GoogleMap): the info window is the view the map's adapter gives.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final transient GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private transient BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    /**
     * getIcon exists only in this stub; the real Marker has no getter for its icon.
     */
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.showInfoWindowOf(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        map.showInfoWindowOf(null);
    }
}
