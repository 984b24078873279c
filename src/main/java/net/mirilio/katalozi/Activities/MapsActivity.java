/*
 * Shows the stores passed in the launch intent as pins on a Google map and as a list in a sliding
 * panel whose toolbar holds a city spinner. onCreate wires up the panel and its toolbar, then
 * requests the map asynchronously. When onMapReady runs, it fills the spinner with distinct
 * cities, adds one marker per store, and refreshes the list and camera for the selected city. A
 * city choice, a list tap and a marker tap all move the camera and share lastMarker, the marker
 * whose info window is open. Tapping an info window starts navigation to that pin.
 */
package net.mirilio.katalozi.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.joanzapata.android.iconify.Iconify;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Databases.Store;
import net.mirilio.katalozi.Fragments.SlidingListFragment;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.GoogleMapInfoWindow;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.Interfaces.SlidingListPanel;

public class MapsActivity extends BaseActivity implements OnMapReadyCallback, AdapterView.OnItemSelectedListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set only in onMapReady. updateInfoList and the list and marker click handlers dereference
     * it, so they rely on the map having been delivered.
     */
    private GoogleMap mMap;

    private Spinner titleSpinner;
    private Spinner titleSpinner2;
    /**
     * Stays empty until a saved city or a spinner choice sets it. At spinner position 0 it holds
     * the all-cities label, which updateInfoList compares against each store's city.
     */
    private String selectedCity = "";
    private List<Store> stores;
    /**
     * Index 0 is the all-cities label and the rest are distinct store cities in first-seen order,
     * so spinner positions index straight into this list.
     */
    private List<String> cities;
    private SlidingUpPanelLayout slidingLayout;
    private SlidingListFragment slideView;
    /**
     * The marker whose info window was last opened by a marker or list tap, or null. A second tap
     * on the same marker uses it to close the window.
     */
    private Marker lastMarker;
    /**
     * Replaced with a new list on each updateInfoList call.
     */
    ArrayList<InfoItem> infoListItems;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_maps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //stores passed in by the caller
        stores = (ArrayList<Store>) getIntent().getSerializableExtra("stores");

        //setup the sliding panel
        slidingLayout = findViewById(R.id.sliding_layout);
        // The panel opens expanded so the list is visible first. This matches the chevron-down
        // icon set on the toolbar item below.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Only state changes matter here: each one re-picks the chevron icon through
        // toggleToolbarIcon.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                toggleToolbarIcon();
            }
        });
        slideView = (SlidingListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.more_info_fragment);

        slideView.setToolbarTitle("Магазини за град:");
        slideView.getToolbar().inflateMenu(R.menu.menu_map);
        // The spinner is the action view of a menu item in the fragment's own toolbar, not in the
        // activity's options menu.
        titleSpinner = (Spinner) MenuItemCompat.getActionView(slideView.getToolbar().getMenu().findItem(R.id.city_spinner));
        titleSpinner.setOnItemSelectedListener(this);
        // Menu item index 1 is the panel toggle. toggleToolbarIcon relies on the same index.
        slideView.getToolbar().getMenu().getItem(1).setIcon(slideView.getIcon(Iconify.IconValue.fa_chevron_down));

        slideView.setCloseListener(new SlidingListPanel() {

            @Override
            public void onCloseSlidingListPanel() {
                // Collapsed goes to expanded, and every other state goes to collapsed.
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

            @Override
            public void onItemClick(InfoItem item) {
                // Each InfoItem wraps its Store, set in updateInfoList, and the Store's marker was
                // attached in setMapPins.
                Store store = (Store) item.getItem();
                mMap.moveCamera(CameraUpdateFactory.newLatLng(store.getMarker().getPosition()));
                // The camera is centred first and then zoomed, so zoom level 16 is applied around
                // the store's position.
                mMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                store.getMarker().showInfoWindow();

                // Recording the marker lets a following tap on that same pin close its window in
                // onMarkerClick.
                lastMarker = store.getMarker();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // All map-dependent setup waits for the onMapReady callback.
        mapFragment.getMapAsync(this);
    }

    /**
     * toggles the toolbar icon on map pull up/down
     */
    private void toggleToolbarIcon() {
        // Shows chevron-up while the panel is collapsed and can be pulled up, and chevron-down
        // otherwise.
        MenuItem item = slideView.getToolbar().getMenu().getItem(1);
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            item.setIcon(slideView.getIcon(Iconify.IconValue.fa_chevron_up));
        } else {
            item.setIcon(slideView.getIcon(Iconify.IconValue.fa_chevron_down));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates nothing, so the activity's own menu stays empty. The city spinner lives in the
        // panel toolbar instead.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_map) {
            Intent intent = new Intent(this, MapsActivity.class);
            startActivity(intent);
        }

        // Returns true for every item, so each selection is treated as handled.
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The spinner is filled first because updateInfoList reads its selected position. Pins
        // come before the list because list clicks use each Store's marker.
        setCitySpinner();
        setMapPins();
        updateInfoList();
        slideView.setListItems(infoListItems);

        // Info windows are drawn by GoogleMapInfoWindow, and clicks on them go to
        // onInfoWindowClick.
        mMap.setInfoWindowAdapter(new GoogleMapInfoWindow(this));
        mMap.setOnInfoWindowClickListener(this);
    }

    private void setMapPins() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng firstMarker = new LatLng(stores.get(0).getLatitude(), stores.get(0).getLongitude());
        for (Store store : stores) {
            LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
            builder.include(position);

            // The marker is kept on the Store so list taps and the info window can find it later.
            store.setMarker(mMap.addMarker(store.getMarkerOptions()));
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Tapping the pin whose window is open hides the window and returns true, which
                // suppresses the map's default handling. Any other pin is centred at zoom 16 and
                // returns false, so the map shows its info window.
                if (marker.equals(lastMarker)) {
                    marker.hideInfoWindow();
                    lastMarker = null;
                    return true;
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    lastMarker = marker;
                    return false;
                }
            }
        });
    }

    private void setCitySpinner() {
        cities = new ArrayList<>();
        // Example: stores in cities A, B, A give the list [label, A, B].
        cities.add("Всички Градове");
        for (Store store : stores) {
            String city = store.getCity();
            if (!cities.contains(city)) {
                cities.add(city);
            }
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_style_2, cities);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        titleSpinner.setAdapter(spinnerAdapter);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read from the default shared preferences, with an empty string when the key is absent.
        String cityPref = sharedPref.getString("pref_city", "");
        int spinnerPosition = 0;
        if (cityPref.length() > 0) {
            // indexOf gives -1 when the saved city has no store.
            spinnerPosition = cities.indexOf(cityPref);
        }

        // Only a saved city found past index 0 sets selectedCity. Position 0 and -1 leave it
        // unchanged.
        if (spinnerPosition > 0) {
            selectedCity = cityPref;
        }
        titleSpinner.setSelection(spinnerPosition);
        invalidateOptionsMenu();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Closes any open info window, stores the chosen label, then rebuilds the list and camera.
        String item = cities.get(position);
        if(lastMarker != null){
            lastMarker.hideInfoWindow();
            lastMarker = null;
        }
        selectedCity = item;
        updateInfoList();

        invalidateOptionsMenu();
    }

    /**
     * At spinner position 0, every store is listed and the camera fits all of them. At a later
     * position, only stores whose city equals selectedCity are listed, and the camera fits just
     * those.
     */
    public void updateInfoList(){
        infoListItems = new ArrayList<>();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLngBounds.Builder builder2 = new LatLngBounds.Builder();

        for (Store store : stores){
            LatLng position = new LatLng(store.getLatitude(), store.getLongitude());
            builder.include(position);

            String title = store.getName();
            String subtitle = store.getCity()+" "+store.getAddress();

            final InfoItem item = new InfoItem(title, subtitle);
            item.setItem(store);

            if(titleSpinner.getSelectedItemPosition()==0){
                infoListItems.add(item);
            }

            // compareTo equal to 0 means an exact, case-sensitive match.
            if (selectedCity.compareTo(store.getCity()) == 0 ) {
                infoListItems.add(item);
                builder2.include(new LatLng(store.getLatitude(), store.getLongitude()));
            }
        }

        slideView.setListItems(infoListItems);

        LatLngBounds bounds;
        // A city taken from cities always has at least one matching store, so builder2 has a
        // point. LatLngBounds.Builder.build throws IllegalStateException when no point was
        // included.
        if(titleSpinner.getSelectedItemPosition()>0) {
            bounds = builder2.build();
        }else{
            bounds = builder.build();
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 68 dp in pixels, for example 204 px at density 3.
        int toolbarHeight = Math.round(dm.density * 68);

        int padding = (dm.heightPixels - toolbarHeight) / 2;
        // The arguments are bounds, width, height and padding, so padding here is the box height.
        // Example: 1920 px tall at density 3 gives (1920-204)/2 = 858, so the bounds are fitted
        // into a box of screen width by 858 px with a 100 px margin.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, dm.widthPixels, padding, 100));
        // With one item, zoom level 14 replaces the tight zoom that a single-point bounds would
        // give.
        if(infoListItems.size()==1) {
            mMap.moveCamera(CameraUpdateFactory.zoomTo(14.0f));
        }
        int offset =  Math.round(dm.density * 95);
        // A positive y scroll moves the camera down, so the content shifts up by 95 dp, for
        // example 285 px at density 3.
        mMap.moveCamera(CameraUpdateFactory.scrollBy(0, offset));
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Example: a pin at 12.5, 34.25 gives "google.navigation:q=12.5,34.25", which asks a
        // navigation app for directions to that point.
        String query = marker.getPosition().latitude+","+marker.getPosition().longitude;
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+query);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }
}
