/*
 * Shows the stores of one city as clustered pins on a Google map, with a sliding panel that lists
 * the catalogs of a tapped store's company. The city comes first from the pref_city setting and
 * then from the spinner in the options menu. Each change sends a network request whose success
 * handler replaces the cluster items and fits the camera to them. onMapReady creates the
 * ClusterManager and sends the first request, so it must run before any pins are drawn. Tapping a
 * pin fills the child SlidingCatalogsFragment from the local database, and tapping its info window
 * starts navigation to the store.
 */
package net.mirilio.katalozi.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.Store;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.GoogleMapInfoWindow;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.Interfaces.SlidingListPanel;

public class MapFragment extends Fragment implements OnMapReadyCallback,  AdapterView.OnItemSelectedListener,
        ClusterManager.OnClusterClickListener<Store>,ClusterManager.OnClusterItemClickListener<Store>, ClusterManager.OnClusterItemInfoWindowClickListener<Store> {

    private GoogleMap mMap;

    /**
     * Holds the last store list received from the server; setMapPins reads it, so it is assigned
     * before that call.
     */
    List<Store> stores;
    /**
     * City whose stores are requested; compared with spinner selections so the same city is not
     * loaded twice. A spinner change updates only this field, not the stored preference.
     */
    private String curentCity;
    private SlidingUpPanelLayout slidingLayout;
    private ClusterManager<Store> clusterManager;

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        slidingLayout = view.findViewById(R.id.sliding_layout);
        // The panel starts hidden; it is collapsed when the menu becomes visible and expanded when
        // a store pin is tapped.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // The catalog panel is a child fragment in this layout, looked up by id rather than
        // created here.
        slideCatView = (SlidingCatalogsFragment) getChildFragmentManager().findFragmentById(R.id.more_info_fragment);

        slideCatView.setToolbarTitle(getString(R.string.title_slide_catalogs));
        // Closing the panel only hides it; catalog item clicks reported to this listener are
        // ignored.
        slideCatView.setCloseListener(new SlidingListPanel() {
            @Override
            public void onCloseSlidingListPanel() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
            @Override
            public void onItemClick(InfoItem info){}
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapp);
        // onMapReady is called later, once the map is available; the first store request is sent
        // from there, not here.
        mapFragment.getMapAsync(this);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Uses the stored city, or the default literal when the key is missing or holds an empty
        // string.
        curentCity = sharedPref.getString("pref_city", "София");
        if(curentCity.length() == 0){
            curentCity = "София";
        }
        return view;
    }



    private void updateStores(String city){
        Log.d("TAG", "updateStores: "+city);
        // The result arrives in successListener. On an error the previous pins stay and a toast
        // says so.
        HttpKataloziManager.getInstance().getStores(getContext(), successListener(), errorListener(), city);
    }

    /**
     * Builds the success handler for getStores. The response array is wrapped with Arrays.asList,
     * which gives a fixed-size view, and is kept in stores even when it is empty.
     */
    private Response.Listener successListener() {
        return new Response.Listener<Store[]>() {
            @Override
            public void onResponse(Store[] response) {
                // An empty response leaves the old pins and camera untouched. setMapPins is only
                // reached with at least one store, because building LatLngBounds from no points
                // throws, and only while the fragment is still in its activity.
                stores = Arrays.asList(response);
                if (stores.size()>0 && getActivity() != null){
                    setMapPins();
                }
            }
        };
    }
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // slidingLayout is set in onCreateView, so this handler needs the fragment's view
                // to have been created.
                Toast.makeText(slidingLayout.getContext(), R.string.error_no_server_connection, Toast.LENGTH_LONG).show();
            }
        };
    }
    /**
     * Spinner in the action bar that lists the cities; its positions index into cities.
     */
    private Spinner titleSpinner;
    private String [] cities;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            inflater.inflate(R.menu.menu_map, menu);
        }
        // The spinner is the action view of the city_spinner item in menu_map. The listener is
        // attached before setSelection, so the initial selection also reaches onItemSelected.
        titleSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.city_spinner));
        titleSpinner.setOnItemSelectedListener(this);
        cities = HttpKataloziManager.getInstance().getCities(getContext());
        ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, cities);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        titleSpinner.setAdapter(citiesAdapter);
        // Preselects the current city, so the callback for this selection finds the same city and
        // sends no second request. Example: with cities {A, B, C} and curentCity B, position is 1.
        int position = Arrays.asList(cities).indexOf(curentCity);
        titleSpinner.setSelection(position);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Each time this fragment's menu is shown, it asks for its options menu and collapses the
        // panel to its header; hiding the menu changes nothing here.
        if (visible) {
            setHasOptionsMenu(true);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        Log.d("TAG", "curentCity: " + curentCity);
        Log.d("TAG", "cities[i]: " + cities[i]);
        Log.d("TAG", "curentCity!=cities[i]: "+(curentCity!=cities[i]));
        // compareTo compares the text, unlike the reference comparison that is only logged above.
        // A request is sent only on a real change, and curentCity is updated right after the
        // request is queued, because the response arrives later.
        if(curentCity.compareTo(cities[i]) != 0){

            updateStores(cities[i]);
            curentCity = cities[i];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The ClusterManager needs the map, so it is created here. Camera-idle, marker-click and
        // info-window-click events go to it, so it re-clusters after camera moves and passes
        // clicks on to this fragment's cluster handlers.
        clusterManager = new ClusterManager<Store>(getContext(), mMap);
        mMap.setOnCameraIdleListener(clusterManager);
        clusterManager.setRenderer(new MarkerClusterRenderer(getContext(),mMap, clusterManager));

        // work with ClusterManager
        mMap.setOnMarkerClickListener(clusterManager);
        mMap.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

        mMap.setInfoWindowAdapter(new GoogleMapInfoWindow(getContext()));
        // The first store request is sent only here, once the map and the cluster manager exist
        // for setMapPins to use.
        updateStores(curentCity);


    }
    /**
     * Draws each store as a marker whose icon is replaced by the company logo once Picasso has
     * loaded it; clusters keep the library's default look.
     */
    public class MarkerClusterRenderer extends DefaultClusterRenderer<Store> {

        /**
         * Size in pixels of the ImageView that holds the logo inside the generated icon.
         */
        private static final int MARKER_DIMENSION_W = 120;
        private static final int MARKER_DIMENSION_H = 80;

        private final IconGenerator iconGenerator;
        private Context mContext;
        private Picasso mPicasso;
        /**
         * Targets of logo loads still in progress; each removes itself on success or failure, so
         * the list holds only pending loads.
         */
        List<Target> targets;


        public MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<Store> clusterManager) {
            super(context, map, clusterManager);
            mContext = context;
            targets = new ArrayList<Target>();
            iconGenerator = new IconGenerator(context);
            mPicasso = Picasso.get();
        }

        /**
         * Overridden with no body, so nothing is added to the marker options here; the logo is
         * applied later in onClusterItemRendered.
         */
        @Override
        protected void onBeforeClusterItemRendered(Store item, MarkerOptions markerOptions) {
        }

        @Override
        protected void onClusterItemRendered(Store clusterItem, final Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Picasso calls the target on the main thread, so the shared IconGenerator is used by
            // one load at a time.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {


                    final ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(MARKER_DIMENSION_W,
                            MARKER_DIMENSION_H));

                    // The image view becomes the generator's content and is then filled with the
                    // logo; makeIcon renders it at the 120 by 80 layout size.
                    iconGenerator.setContentView(imageView);

                    imageView.setImageBitmap(bitmap);

                    Bitmap icon = iconGenerator.makeIcon();
                    // The marker captured from onClusterItemRendered gets the generated bitmap as
                    // its icon.
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
                    targets.remove(this);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    targets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // keep a strong reference until the logo is loaded, so Picasso does not drop the target
            targets.add(target);
            // The logo URL comes from the store's company; Picasso loads it in the background and
            // delivers it to the target above.
            String logo = clusterItem.getCompany().getLogo();
            mPicasso.load(logo).into(target);
        }
    }

    /**
     * Replaces all cluster items with the current stores, so pins from the previous city
     * disappear, then re-clusters. The camera is then fitted to a box around every store.
     */
    private void setMapPins(){
        clusterManager.clearItems();
        clusterManager.addItems(stores);
        clusterManager.cluster();

        LatLngBounds.Builder builder =new LatLngBounds.Builder();
        for (Store store : stores) {
            builder.include(new LatLng(store.getLatitude(), store.getLongitude()));
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        // density times zero rounds to 0, so mapWidth and mapHeight equal the display size.
        // Example: a 1080 by 2220 pixel display fits the bounds into 1080 by 2220 pixels.
        int widthDp = Math.round((density * 0)) ;
        int heightDp = Math.round((density * 0));
        int mapWidth = width - widthDp;
        int mapHeight = height - heightDp;
        // Because width and height are given, newLatLngBounds can be applied before the map view
        // has been laid out; the padding is 10 pixels on each side.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                mapWidth, mapHeight,
                10));
    }



    @Override
    public boolean onClusterClick(Cluster<Store> cluster) {
        // Zooms in two levels around the current centre; returning false lets the map's default
        // marker handling run as well.
        mMap.moveCamera(CameraUpdateFactory.zoomBy(2));
        return false;
    }

    @Override
    public boolean onClusterItemClick(Store item) {
        // Centres on the store, zooms to level 15, expands the panel and fills it with that
        // company's catalogs from the local database. Returning false keeps the default marker
        // behaviour, which also opens the store's info window.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(item.getPosition()));
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        CatalogsDataSource dataSource = new CatalogsDataSource(getContext());
        dataSource.open();
        ArrayList<Catalog> companyCatalogs = dataSource.getCatForCompany(item.getCompany().getId());
        dataSource.close();
        slideCatView.setCatalogsList(companyCatalogs);
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(Store item) {
        double latitude = item.getLatitude();
        double longitude = item.getLongitude();
        // Example: latitude 42.7 and longitude 23.3 give the URI google.navigation:q=42.7,23.3,
        // which the ACTION_VIEW intent passes to a navigation app.
        String coordinates = latitude +","+ longitude;
        Uri navigation = Uri.parse("google.navigation:q="+coordinates);
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
        startActivity(navigationIntent);
    }
    /**
     * Child panel fragment found in onCreateView; used for the close listener setup and in
     * onClusterItemClick.
     */
    private SlidingCatalogsFragment slideCatView;
}
