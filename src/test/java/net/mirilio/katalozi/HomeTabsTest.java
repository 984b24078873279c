/*
 * Drives the home screen's tabs on MainActivity, started before each test by AppHost.startMain,
 * whose controller is kept for pause and resume. Tab lists and fragments are found by fragment
 * class through AppHost.list and AppHost.fragment. Catalogues 101 to 105 exist before any test
 * writes. Rows are read either as laid-out children or through badge's freshly bound view holder,
 * which reflects the adapter's current data without a layout pass.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.mirilio.katalozi.Activities.CategoryActivity;
import net.mirilio.katalozi.Activities.CompanyActivity;
import net.mirilio.katalozi.Activities.EditSubsActivity;
import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.Databases.CompanyDataSource;
import net.mirilio.katalozi.Fragments.CompaniesFragment;
import net.mirilio.katalozi.Fragments.MainFragment;
import net.mirilio.katalozi.Fragments.SubscriptionsFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Date;

/** The home tabs: latest, subscriptions, edit subscriptions, companies, categories. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * Pausing and resuming through this controller makes the tabs reload, which the subscription
     * and company checks rely on.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        controller = AppHost.startMain();
        activity = controller.get();
    }

    @Test
    public void cityHeaderStoresTheCityAndFiltersTheLatestList() throws Exception {
        RecyclerView list = AppHost.list(activity, MainFragment.class);
        // Child 0 of the latest list is a header row that holds the city spinner. Catalogue rows
        // start at child 1.
        Spinner cities = list.getChildAt(0).findViewById(R.id.cities_spinner);
        cities.setSelection(3);
        // Варна's catalogue and the two for all cities
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Варна", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_city", ""));
    }

    @Test
    public void statusBadgesFollowTheCatalogueDates() throws Exception {
        RecyclerView list = AppHost.list(activity, MainFragment.class);
        // newest id first: 105 current, 104 not started, 103 expiring today, 102 current, 101 new
        assertEquals(Arrays.asList("още", "СКОРО", "ИЗТИЧА", "още", "НОВ"), Arrays.asList(
                badge(list, 1).split(" ")[0], badge(list, 2), badge(list, 3), badge(list, 4).split(" ")[0], badge(list, 5)));

        CatalogsDataSource catalogs = new CatalogsDataSource(activity);
        catalogs.open();
        catalogs.markRead(catalogs.getCatalog(101));
        catalogs.close();
        ((MainFragment) AppHost.fragment(activity, MainFragment.class)).updateCatalogs();
        assertTrue(badge(list, 5).startsWith("още"));

        // a catalogue whose company row is gone shows no company name
        new net.mirilio.katalozi.Databases.MySQLiteHelper(activity).getWritableDatabase()
                .delete("companys", "_id = ?", new String[]{"4"});
        ((MainFragment) AppHost.fragment(activity, MainFragment.class)).updateCatalogs();
        // Position 1 is catalogue 105, so deleting company 4 leaves that row with an empty company
        // name.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
    }

    /**
     * Binds a new holder of view type 1 at the given position and returns the status text.
     * Position 0 is the header and is never passed here.
     */
    private static String badge(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 1);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void tappingACatalogueOpensTheReaderOrTheOldOne() throws Exception {
        RecyclerView list = AppHost.list(activity, MainFragment.class);
        // Child 1 is catalogue 105, the newest, since child 0 is the header.
        list.getChildAt(1).performClick();
        Intent reader = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(105, (int) ((Catalog) reader.getSerializableExtra("catalog")).getId());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_old_reader", true).commit();
        list.getChildAt(1).performClick();
        assertEquals(Reader2.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // a tap while the list is refreshed, before its next layout, has no position and is ignored
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(1).performClick();
        // A null result means no screen was started by the tap.
        assertEquals(null, AppHost.nextStarted());
    }

    @Test
    public void noSubscriptionsOffersEditingThem() throws Exception {
        View page = AppHost.fragment(activity, SubscriptionsFragment.class).getView();
        assertEquals(activity.getString(R.string.error_no_subs), ((TextView) page.findViewById(R.id.text)).getText());
        // The add button starts EditSubsActivity. The pager move in between starts nothing, and
        // the toolbar's addSubs item starts the same screen.
        page.findViewById(R.id.addButton).performClick();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(EditSubsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.addSubs);
        assertEquals(EditSubsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void editingSubscriptionsTogglesThemAndFillsTheTab() throws Exception {
        EditSubsActivity edit = Robolectric.buildActivity(EditSubsActivity.class).setup().get();
        GridView grid = edit.findViewById(R.id.grid_view);
        // The grid holds four companies. Clicking the first subscribes it: text2 is shown and text
        // is hidden.
        AppHost.waitFor(() -> grid.getChildCount() == 4);
        View first = grid.getChildAt(0);
        grid.performItemClick(first, 0, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.text2).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.text).getVisibility());

        SearchView search = (SearchView) ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The lowercase Cyrillic query matches exactly one company, whose getName is in Latin
        // letters, so the filter matches on something other than getName.
        search.setQuery("техно", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Techno World", ((Company) grid.getAdapter().getItem(0)).getName());

        controller.pause().resume();
        RecyclerView subs = AppHost.list(activity, SubscriptionsFragment.class);
        // Фреш Маркет's two catalogues
        assertEquals(2, subs.getAdapter().getItemCount());
    }

    @Test
    public void companiesTabSplitsActiveAndInactiveAndOpensACompany() throws Exception {
        // Company 9 and its one catalogue, 900, are built by hand. The catalogue was created 20
        // days ago and expired one day ago (86400000 ms is a day), so the company counts as
        // inactive.
        Company gone = new Company();
        gone.setId(9);
        gone.setName("Closed Shop");
        gone.setBgName("Затворен");
        gone.setCategory("Other");
        gone.setSite("closed.example");
        gone.setDesc("");
        gone.setLastUp(new Date());
        Catalog expired = new Catalog();
        expired.setId(900);
        expired.setTitle("Стара");
        expired.setPages(1);
        expired.setCities("all");
        expired.setCompany(gone);
        expired.setCreatedAt(new Date(System.currentTimeMillis() - 20L * 86400000));
        expired.setExpirationDate(new Date(System.currentTimeMillis() - 86400000));
        // has_multi_versions is set by reflection before the write, since updateBulk receives the
        // object as a parsed reply would give it.
        setMultiVersions(expired);
        CatalogsDataSource catalogs = new CatalogsDataSource(activity);
        catalogs.open();
        catalogs.updateBulk(Arrays.asList(expired));
        catalogs.close();

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.waitFor(() -> true);
        controller.pause().resume();
        RecyclerView list = AppHost.list(activity, CompaniesFragment.class);
        AppHost.waitFor(() -> list.getChildCount() > 1);
        // header, 4 active, header, 1 inactive
        assertEquals(7, list.getAdapter().getItemCount());
        // Position 5 is the inactive header, which reports view type 1.
        assertEquals(1, list.getAdapter().getItemViewType(5));
        // no logo on the service for the closed shop: its name shows instead
        list.scrollToPosition(6);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(6) != null
                && list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.text3).getVisibility() == View.VISIBLE);
        list.scrollToPosition(0);
        // Position 1 is the first active company, id 1, and tapping it opens CompanyActivity with
        // that company.
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent company = AppHost.nextStarted();
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(1, (int) ((Company) company.getSerializableExtra("company")).getId());
    }

    /**
     * Writes false into the private has_multi_versions field. getDeclaredField throws
     * NoSuchFieldException if the field is renamed.
     */
    static void setMultiVersions(Catalog catalog) throws Exception {
        java.lang.reflect.Field f = Catalog.class.getDeclaredField("has_multi_versions");
        f.setAccessible(true);
        f.set(catalog, false);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void onATabletEachCategoryIsATab() throws Exception {
        // The sw600dp qualifier gives the tablet layout, where each category has its own page.
        ViewPager pager = activity.findViewById(R.id.pager);
        // latest, subscriptions, companies and the seven categories
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.category_food_home), pager.getAdapter().getPageTitle(3));
        pager.setCurrentItem(3);
        AppHost.waitFor(() -> true);
        // After setCurrentItem(3), instantiateItem returns the fragment for position 3, whose list
        // holds the category's two catalogues.
        RecyclerView food = (RecyclerView) ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 3))
                .getView().findViewById(R.id.catalogs_recycler_view);
        assertEquals(2, food.getAdapter().getItemCount());
    }

    @Test
    public void categoriesTabOpensTheCataloguesOfACategory() throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        AppHost.waitFor(() -> activity.findViewById(R.id.listCats) != null);
        // On the default layout the categories are a ListView with seven entries, and the first
        // opens CategoryActivity.
        ListView categories = activity.findViewById(R.id.listCats);
        assertEquals(7, categories.getAdapter().getCount());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Intent open = AppHost.nextStarted();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());

        // The Intent captured from the tap is reused to build CategoryActivity, so its extras
        // reach the screen unchanged.
        ActivityController<CategoryActivity> screen = Robolectric.buildActivity(CategoryActivity.class, open).setup();
        RecyclerView list = screen.get().findViewById(R.id.catalogs_recycler_view);
        // Фреш Маркет (food_home): 101 and 104
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.category_food_home), screen.get().getTitle());
        // a rotation restores the fragment with its category
        screen.recreate();
        RecyclerView restored = screen.get().findViewById(R.id.catalogs_recycler_view);
        assertEquals(2, restored.getAdapter().getItemCount());
    }
}
