/*
 * Tests the web search tab, the map tab and MapsActivity, the stores map. Each test starts from a
 * completed main start kept in controller and main, so stored catalogues and the default city
 * exist. Asynchronous work is awaited with AppHost.waitFor. GoogleMap is driven and read through
 * tapMarker, tapInfoWindow, getMarkers and getShownInfoWindow. Two tests destroy the activity
 * while a request is still out and then call deliverLateAnswers. The late answer is thus handed
 * over after destruction and must neither crash nor change what is shown.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.mirilio.katalozi.Activities.MapsActivity;
import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.Fragments.MapFragment;
import net.mirilio.katalozi.Fragments.WebSearchFragment;
import net.mirilio.katalozi.util.HttpKataloziManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Web search tab, map tab and stores map. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    /**
     * Kept so a test can pause, stop and destroy the activity while an answer is still pending.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        controller = AppHost.startMain();
        main = controller.get();
    }

    /** Runs the main looper for a while, so that answers still on their way are delivered. */
    static void deliverLateAnswers() throws Exception {
        // The predicate only checks the clock, so this always lasts the full 1.5 s instead of
        // ending on some app state.
        long until = System.currentTimeMillis() + 1500;
        AppHost.waitFor(() -> System.currentTimeMillis() > until);
    }

    static GoogleMap map(SupportMapFragment fragment) throws Exception {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The map arrives through a callback; the AtomicReference carries it out of the lambda,
        // and waitFor runs until it has been set.
        fragment.getMapAsync(map::set);
        AppHost.waitFor(() -> map.get() != null);
        return map.get();
    }

    @Test
    public void webSearchTabLoadsTheSearchPageAndRoutesItsLinks() throws Exception {
        // pref_city is written before the tab is selected, so the page load sends it as the
        // selected-city header asserted below.
        android.preference.PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_city", "Варна").commit();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
        WebView page = main.findViewById(R.id.web_search_page);
        AppHost.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(HttpKataloziManager.WEB_BASE + "mobile-search", shadowOf(page).getLastLoadedUrl());
        assertEquals("Варна", shadowOf(page).getLastAdditionalHttpHeaders().get("selected-city"));

        // Calling the WebViewClient directly stands for a tap on a link in the page. The URL with
        // action=open is routed to ReaderActivity, and the next one without it goes to
        // WebActivity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HttpKataloziManager.WEB_BASE + "search/102?query=&action=open");
        Intent reader = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HttpKataloziManager.WEB_BASE + "search/102?query=лаптоп");
        assertEquals(WebActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void webSearchTabOffersRetryWhenTheServiceFails() throws Exception {
        // Set before the tab is opened, so the very first load fails and the tab shows the message
        // with the WebView gone.
        AppHost.SERVICE.failing = true;
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_search);
        View tab = AppHost.fragment(main, WebSearchFragment.class).getView();
        TextView message = tab.findViewById(R.id.text);
        AppHost.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.search_no_internet_msg), message.getText());
        assertEquals(View.GONE, tab.findViewById(R.id.web_search_page).getVisibility());

        AppHost.SERVICE.failing = false;
        // addButton serves as retry here: with the service working again, the WebView becomes
        // visible and loads a URL.
        tab.findViewById(R.id.addButton).performClick();
        AppHost.waitFor(() -> tab.findViewById(R.id.web_search_page).getVisibility() == View.VISIBLE);
        assertNotNull(shadowOf((WebView) tab.findViewById(R.id.web_search_page)).getLastLoadedUrl());

        // a failure that arrives after the user has left the app is dropped
        AppHost.SERVICE.failing = true;
        tab.findViewById(R.id.addButton).performClick();
        // The retry was made while failing is true, and the activity is destroyed before its
        // answer is handled. The test has no assert after this, so it passes as long as delivering
        // that answer throws nothing.
        controller.pause().stop().destroy();
        deliverLateAnswers();
    }

    @Test
    public void mapTabShowsTheCitysStoresAndTheirCatalogues() throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_map);
        MapFragment tab = AppHost.fragment(main, MapFragment.class);
        // The map fragment is a child of the tab's own fragment manager, under R.id.mapp, not in
        // the activity's.
        GoogleMap map = map((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.mapp));
        // София, the default city, has four stores
        AppHost.waitFor(() -> map.getMarkers().size() == 4);

        Marker store = map.getMarkers().get(0);
        // the renderer puts the company's logo on its marker
        AppHost.waitFor(() -> store.getIcon() != null);
        // The app's marker handling moves the camera to zoom 15, while the map itself starts at 2,
        // and an info window is open afterwards.
        map.tapMarker(store);
        assertEquals(15f, map.getZoom(), 0);
        SlidingUpPanelLayout panel = tab.getView().findViewById(R.id.sliding_layout);
        // The catalogue list lives in the sliding panel, so the panel is settled open before its
        // adapter is read.
        AppHost.settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        RecyclerView catalogues = panel.findViewById(R.id.catalogs_recycler_view);
        // Фреш Маркет's two catalogues
        assertEquals(2, catalogues.getAdapter().getItemCount());
        assertNotNull(map.getShownInfoWindow());

        map.tapInfoWindow(store);
        // Tapping the info window starts a navigation intent built from the tapped store's
        // coordinates.
        assertEquals("google.navigation:q=42.6934,23.321", AppHost.nextStarted().getDataString());

        Spinner cities = (Spinner) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.city_spinner).getActionView();
        // indexOf gives 2 here, so the list must match the spinner's entries in order; the map
        // then shows two markers.
        cities.setSelection(Arrays.asList("Всички градове", "София", "Пловдив").indexOf("Пловдив"));
        AppHost.waitFor(() -> map.getMarkers().size() == 2);

        // stores that arrive after the user has left the app are dropped
        tab.onItemSelected(cities, null, 1, 0);
        controller.pause().stop().destroy();
        deliverLateAnswers();
        assertEquals(2, map.getMarkers().size());
    }

    @Test
    public void storesMapFiltersByCityAndOpensAStoresInfoWindow() throws Exception {
        ArrayList<net.mirilio.katalozi.Databases.Store> stores = new ArrayList<>();
        AtomicReference<net.mirilio.katalozi.Databases.Company> details = new AtomicReference<>();
        // The company is fetched through the app's own HttpKataloziManager, so the activity gets
        // the same stores the app would pass. The error callback does nothing.
        HttpKataloziManager.getInstance().getCompanyRequest(main, details::set, error -> { }, 1);
        AppHost.waitFor(() -> details.get() != null);
        stores.addAll(details.get().getStores());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("stores", stores);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = map((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
        // One marker per store, and the list panel shows the same three.
        AppHost.waitFor(() -> map.getMarkers().size() == 3);
        View panel = activity.findViewById(R.id.more_info_fragment);
        RecyclerView list = panel.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());

        Spinner cities = (Spinner) ((Toolbar) panel.findViewById(R.id.toolbar)).getMenu().findItem(R.id.city_spinner).getActionView();
        // Three city entries; selecting index 2 leaves a single store in the list.
        assertEquals(3, cities.getAdapter().getCount());
        cities.setSelection(2);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);

        // The filtered row must be laid out as a child view before it can be clicked.
        AppHost.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The test takes the third marker added as the store left in the list. Clicking its row
        // opens that marker's window and centres the camera on its position.
        Marker plovdiv = map.getMarkers().get(2);
        assertTrue(plovdiv.isInfoWindowShown());
        assertEquals(plovdiv.getPosition(), map.getCameraTarget());
        TextView snippet = map.getShownInfoWindow().findViewById(R.id.snippet);
        assertTrue(snippet.getText().toString().contains("ул. Главна 1"));
        // A tap on the marker whose window is open is expected to close it, so getShownInfoWindow
        // returns null.
        map.tapMarker(plovdiv);
        assertNull(map.getShownInfoWindow());

        map.tapInfoWindow(plovdiv);
        assertEquals("google.navigation:q=42.142,24.749", AppHost.nextStarted().getDataString());
    }
}
