/*
 * Exercises CatalogsDataSource and MySQLiteHelper directly, with no activity involved. Catalogues
 * are built as a server reply would be: JSON is parsed by Gson with the yyyy-MM-dd HH:mm:ss date
 * pattern and then written through updateBulk. Each test opens a data source, writes, and reads
 * back. The upgrade test builds a version-1 database by hand and listens on EventBus for the
 * reload event.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.MySQLiteHelper;
import net.mirilio.katalozi.util.Events.ReloadCatalogs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The database: schema, upgrade and the catalogue upsert. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Parses a JSON array into Catalog objects using the same date pattern as the strings below. A
     * date in another pattern would fail to parse.
     */
    private static List<Catalog> fromServer(String json) {
        return Arrays.asList(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, Catalog[].class));
    }

    /**
     * Every catalogue built here embeds this same company, so all of them belong to company 7 in
     * category Other.
     */
    private static final String COMPANY = "\"company\":{\"id\":7,\"name\":\"Shop\",\"bgName\":\"Магазин\",\"cat\":\"Other\","
            + "\"site\":\"shop.example\",\"description\":\"\",\"updated_at\":\"2026-01-01 10:00:00\"}";

    /**
     * Builds one catalogue object with id 5 and 2 pages. Tests change its id or drop a field with
     * String.replace, so the replaced text must match this string exactly.
     */
    private static String catalog(String title, String cities) {
        return "{\"id\":5,\"title\":\"" + title + "\",\"cities\":\"" + cities + "\",\"pages\":2,\"has_multi_versions\":false,"
                + "\"created_at\":\"2026-01-01 10:00:00\",\"expiration_date\":\"2099-01-01 10:00:00\"," + COMPANY + "}";
    }

    @Test
    public void aCatalogueSentAgainIsUpdatedInPlaceAndKeepsItsReadMark() {
        CatalogsDataSource catalogs = new CatalogsDataSource(app);
        catalogs.open();
        catalogs.updateBulk(fromServer("[" + catalog("Първа", "Варна") + "]"));
        // The read mark is set between the two sends of id 5. After the second send there is one
        // row, with the new title, the mark kept and the company's bgName joined in.
        catalogs.markRead(catalogs.getCatalog(5));
        catalogs.updateBulk(fromServer("[" + catalog("Втора", "Варна") + "]"));
        List<Catalog> all = catalogs.getAllCatalogs();
        catalogs.close();
        assertEquals(1, all.size());
        assertEquals("Втора", all.get(0).getTitle());
        assertTrue(all.get(0).getRead());
        assertEquals("Магазин", all.get(0).getCompany().getBgName());
    }

    @Test
    public void aBulkUpdateThatFailsPartWayDoesNotHoldBackLaterOnes() {
        CatalogsDataSource catalogs = new CatalogsDataSource(app);
        catalogs.open();
        try {
            // a catalogue without an expiration date can't be written
            catalogs.updateBulk(fromServer("[" + catalog("Първа", "Варна").replace("\"expiration_date\":\"2099-01-01 10:00:00\",", "") + "]"));
            // Reached only if updateBulk returns normally. The expected NullPointerException skips
            // it.
            throw new AssertionError("written without a date");
        } catch (NullPointerException expected) {
        }
        catalogs.updateBulk(fromServer("[" + catalog("Втора", "Варна") + "]"));
        // Closing and reopening before the read checks that the second write stayed stored after
        // the first one failed part way.
        catalogs.close();
        catalogs.open();
        assertEquals("Втора", catalogs.getCatalog(5).getTitle());
        catalogs.close();
    }

    @Test
    public void theCityFilterKeepsTheCitysAndAllCitiesCatalogues() {
        CatalogsDataSource catalogs = new CatalogsDataSource(app);
        catalogs.open();
        // The second catalogue gets id 6 and the city value all, so the two are separate rows.
        catalogs.updateBulk(fromServer("[" + catalog("Варненска", "Варна") + "," + catalog("Навсякъде", "all").replace("\"id\":5", "\"id\":6") + "]"));
        // The city preference is read on each getAllCatalogs call. With Русе only the all-cities
        // catalogue passes (1); with Варна both pass (2).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_city", "Русе").commit();
        assertEquals(1, catalogs.getAllCatalogs().size());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_city", "Варна").commit();
        assertEquals(2, catalogs.getAllCatalogs().size());
        // Both catalogues share the company category Other, which the category query filters on.
        assertEquals(2, catalogs.getCatCategory("Other").size());
        catalogs.close();
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedAndTheCataloguesReloaded() {
        // Builds the version-1 schema by hand, with no cities or has_multi_versions column. It
        // holds one read catalogue and is marked version 1.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("catalogs.db"), null);
        old.execSQL("CREATE TABLE catalogs (_id integer primary key, title text not null, created_at datetime, expiration_date datetime, "
                + "pdf_url text, pages integer, updated_at datetime, company_id integer, read BOOLEAN not null)");
        old.execSQL("CREATE TABLE companys (_id integer primary key, name varchar(50) not null, bgname varchar(50), "
                + "category varchar(50) not null, site text not null, subscription BOOLEAN not null, updated_at datetime, desc text)");
        old.execSQL("INSERT INTO catalogs VALUES (1, 'Стара', '2026-01-01 10:00:00', '2099-01-01 10:00:00', '', 2, '', 7, 1)");
        old.setVersion(1);
        old.close();
        // The listener is registered before MySQLiteHelper opens the file, so a ReloadCatalogs
        // event posted during the upgrade is caught.
        ReloadListener listener = new ReloadListener();
        EventBus.getDefault().register(listener);

        SQLiteDatabase upgraded = new MySQLiteHelper(app).getWritableDatabase();
        // Selecting cities and has_multi_versions fails unless the upgrade added them. The old
        // title and read flag must survive the upgrade.
        Cursor row = upgraded.rawQuery("SELECT title, read, cities, has_multi_versions FROM catalogs", null);
        row.moveToFirst();
        assertEquals("Стара", row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
        // Unregistering before the assertion keeps the default bus clean even when the check
        // fails.
        EventBus.getDefault().unregister(listener);
        assertTrue(listener.posted);
    }

    public static class ReloadListener {
        boolean posted;

        /**
         * EventBus in this package finds handlers by the name onEvent, so this method must stay
         * public with this name and parameter type.
         */
        public void onEvent(ReloadCatalogs event) {
            posted = true;
        }
    }
}
