/*
 * Drives MainActivity under Robolectric and checks four kinds of start: the first start, a later
 * start, an offline start and a start where the server fails. The requests the service has
 * received can be read from AppHost.SERVICE.requests. Tests that need an earlier completed start
 * call AppHost.startMain() first and then AppHost.start() again. That second call empties the
 * request log, because the second test asserts catalogs/all/ is absent afterwards. The preferences
 * and the database survive it, so a freshly built activity shows what a later start does.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.CompanyDataSource;
import net.mirilio.katalozi.Fragments.MainFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start and catalogue download. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void startDownloadsAllCataloguesIntoTheLatestTab() throws Exception {
        MainActivity activity = AppHost.startMain().get();
        assertEquals("Каталози", activity.getSupportActionBar().getTitle());
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
        // A first start has no last_update stored yet, so it asks for the whole list rather than a
        // created_after range.
        assertTrue(AppHost.SERVICE.requests.contains("catalogs/all/"));
        RecyclerView list = AppHost.list(activity, MainFragment.class);
        // the city header and the five unexpired catalogues, newest id first
        assertEquals(6, list.getAdapter().getItemCount());

        // The download also fills the company table; the test expects exactly four active
        // companies.
        CompanyDataSource companies = new CompanyDataSource(activity);
        companies.open();
        assertEquals(4, companies.getActiveCompanys().size());
        companies.close();
    }

    @Test
    public void laterStartsAskOnlyForCataloguesCreatedAfterTheLastUpdate() throws Exception {
        AppHost.startMain();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // "n/a" is only the fallback for a missing key, so the next assert proves the first start
        // wrote a stamp.
        String stamp = prefs.getString("last_update", "n/a");
        assertNotEquals("n/a", stamp);

        AppHost.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stamp is read before the restart and used verbatim in the expected path, so the
        // second start must send exactly the value the first one saved.
        AppHost.waitFor(() -> AppHost.SERVICE.requests.contains("catalogs/created_after/" + stamp));
        assertFalse(AppHost.SERVICE.requests.contains("catalogs/all/"));
        // nothing was published since, so the stamp stays
        Thread.sleep(300);
        AppHost.waitFor(() -> true);
        assertEquals(stamp, prefs.getString("last_update", "n/a"));
    }

    @Test
    public void offlineStartToastsAndOffersReload() throws Exception {
        AppHost.setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single looper pass is enough here because no request goes out while offline. The last
        // assert confirms that no catalogs/ path was requested at all.
        AppHost.waitFor(() -> true);
        assertEquals(activity.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
        View page = AppHost.fragment(activity, MainFragment.class).getView();
        // addButton is the reload offer on the main page and must be visible after the failed
        // offline start.
        assertEquals(View.VISIBLE, page.findViewById(R.id.addButton).getVisibility());
        assertFalse(AppHost.SERVICE.requests.stream().anyMatch(path -> path.startsWith("catalogs/")));
    }

    @Test
    public void serverErrorToastsAndKeepsStoredCatalogues() throws Exception {
        AppHost.startMain();
        AppHost.start();
        // failing is set after the restart and before the new activity is built, so only this
        // start's request fails. The earlier startMain() had already stored the catalogues.
        AppHost.SERVICE.failing = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> activity.getString(R.string.error_no_server_connection).equals(ShadowToast.getTextOfLatestToast()));
        CatalogsDataSource catalogs = new CatalogsDataSource(activity);
        catalogs.open();
        // Five catalogues are still stored, the same five that filled six rows with the city
        // header in the first test.
        assertEquals(5, catalogs.getAllCatalogs().size());
        catalogs.close();
    }
}
