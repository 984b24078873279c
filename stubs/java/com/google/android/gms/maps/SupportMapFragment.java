// Stand-in for Google Maps (see GoogleMap): an empty view whose map is handed over on the main
// thread, as the real fragment does once the map is ready.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stub returns an empty FrameLayout, while the real fragment shows a map view.
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this in the stub, but the real getMapAsync throws when called off
        // the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
