/*
 * Opens ReaderActivity on catalogues saved by the main start and checks these areas: paging, page
 * caching, the read flag, bookmarks, menu actions, per-city versions, landscape spreads, cache
 * trimming and offline behaviour. stored() reads a catalogue row back. open() builds the reader
 * with it as the catalog extra and returns once the pager has an adapter or the error message
 * shows. cached() locates a file in the app's catalogs directory, one folder per catalogue id with
 * small pages under small/. Checks of state read the database or a new BookmarkManager afresh, so
 * they see what was saved rather than what the screen holds.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.mirilio.katalozi.Activities.CompanyActivity;
import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.Databases.BookmarkManager;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.startMain();
    }

    static Catalog stored(int id) {
        // A new data source is opened and closed on each call, so every read returns the current
        // row; this is how changes made by the reader to getRead() are observed.
        CatalogsDataSource catalogs = new CatalogsDataSource(RuntimeEnvironment.getApplication());
        catalogs.open();
        Catalog catalog = catalogs.getCatalog(id);
        catalogs.close();
        return catalog;
    }

    static ReaderActivity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("catalog", stored(id));
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        // Either outcome ends the wait, so callers must check for themselves whether pages or the
        // error message appeared.
        AppHost.waitFor(() -> ((ViewPager) reader.findViewById(R.id.view_pager)).getAdapter() != null
                || reader.findViewById(R.id.error_msg).getVisibility() == View.VISIBLE);
        return reader;
    }

    static File cached(int id, String file) {
        // Mode 0 is Context.MODE_PRIVATE; the path is the catalogue id followed by the file name,
        // for example 101/1.jpg or 101/small/4.jpg.
        return new File(RuntimeEnvironment.getApplication().getDir("catalogs", 0), id + "/" + file);
    }

    private static AlertDialog dialogWithNote(String note) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
        // The note field is taken to be the last child of the dialog's layout. A null note leaves
        // its current text, such as an existing bookmark's note.
        EditText input = (EditText) content.getChildAt(content.getChildCount() - 1);
        if (note != null) input.setText(note);
        return dialog;
    }

    @Test
    public void readerShowsPagesCachesThemAndMarksTheLastPageRead() throws Exception {
        ReaderActivity reader = open(101);
        ViewPager pager = reader.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(((TextView) reader.findViewById(R.id.details_title)).getText().toString().startsWith("Фреш Маркет\nДо "));
        // The first page is written to the cache asynchronously, so the test waits for the file
        // rather than checking at once.
        AppHost.waitFor(() -> cached(101, "1.jpg").exists());

        shadowOf(reader).clickMenuItem(R.id.action_next);
        assertEquals(1, pager.getCurrentItem());
        shadowOf(reader).clickMenuItem(R.id.action_previous);
        assertEquals(0, pager.getCurrentItem());

        // Index 3 is the last of four pages. Reaching it shows the toast and stores the catalogue
        // as read.
        pager.setCurrentItem(3);
        AppHost.waitFor(() -> true);
        assertEquals("Последната страница на каталога.", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(101).getRead());
    }

    @Test
    public void bookmarksAreAddedEditedAndRemoved() throws Exception {
        ReaderActivity reader = open(102);
        shadowOf(reader).clickMenuItem(R.id.action_next);
        AppHost.waitFor(() -> true);

        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        dialogWithNote("телевизор").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        // A new BookmarkManager loads what was saved, so the check covers storage rather than the
        // reader's memory.
        BookmarkManager saved = new BookmarkManager(reader);
        assertEquals(1, saved.mBookmarks.size());
        // Pages are saved one-based: pager index 1 becomes page 2.
        assertEquals(2, saved.mBookmarks.get(0).getPage());

        // On a page that already has a bookmark, the buttons change role. Negative keeps it with
        // the new note, and the positive button below, pressed with the note left alone, removes
        // it.
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        dialogWithNote("лаптоп").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> true);
        assertEquals("лаптоп", new BookmarkManager(reader).mBookmarks.get(0).getNote());

        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        dialogWithNote(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        assertTrue(new BookmarkManager(reader).mBookmarks.isEmpty());
    }

    @Test
    public void menuSearchesMarksReadTogglesFullScreenAndOpensTheCompany() throws Exception {
        ReaderActivity reader = open(101);
        shadowOf(reader).clickMenuItem(R.id.action_search);
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(search).getView()).getChildAt(1)).setText("кисело мляко");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        Intent web = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The search opens WebActivity with a url extra under search/ followed by the catalogue id
        // and the query.
        assertEquals(net.mirilio.katalozi.util.HttpKataloziManager.WEB_BASE + "search/101?query=%D0%BA%D0%B8%D1%81%D0%B5%D0%BB%D0%BE+%D0%BC%D0%BB%D1%8F%D0%BA%D0%BE",
                web.getStringExtra("url"));

        // action_read flips the stored flag each time: first to true, then back to false.
        shadowOf(reader).clickMenuItem(R.id.action_read);
        assertTrue(stored(101).getRead());
        shadowOf(reader).clickMenuItem(R.id.action_read);
        assertFalse(stored(101).getRead());

        shadowOf(reader).clickMenuItem(R.id.action_fullscreen);
        // getRule returns 0 when no BELOW rule is set. In full screen the reader is no longer
        // placed under the toolbar, and a second toggle restores BELOW R.id.toolbar.
        assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) reader.findViewById(R.id.reader).getLayoutParams())
                .getRule(android.widget.RelativeLayout.BELOW));
        shadowOf(reader).clickMenuItem(R.id.action_fullscreen);
        assertEquals(R.id.toolbar, ((android.widget.RelativeLayout.LayoutParams) reader.findViewById(R.id.reader).getLayoutParams())
                .getRule(android.widget.RelativeLayout.BELOW));

        shadowOf(reader).clickMenuItem(R.id.action_company_more);
        assertEquals(CompanyActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void multiVersionCatalogueOpensTheSavedCitysVersionOrAsksForAStore() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_city", "Пловдив").commit();
        // With a saved city that has its own version, catalogue 105 opens version 1052 directly.
        // Its pages are cached under folder 1052, not 105.
        ReaderActivity plovdiv = open(105);
        // version 1052, the Plovdiv store's, has two pages, fetched under its own id
        assertEquals(2, ((ViewPager) plovdiv.findViewById(R.id.view_pager)).getAdapter().getCount());
        AppHost.waitFor(() -> cached(1052, "1.jpg").exists());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_city", "").commit();
        // An empty pref_city means no city is chosen, so the reader offers the stores in a sliding
        // panel. Picking the first of the two loads a version with three pages.
        ReaderActivity reader = open(105);
        SlidingUpPanelLayout picker = reader.findViewById(R.id.sliding_layout);
        AppHost.settle(picker, SlidingUpPanelLayout.PanelState.EXPANDED);
        RecyclerView stores = picker.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> stores.getChildCount() == 2);
        stores.getChildAt(0).performClick();
        AppHost.waitFor(() -> true);
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void landscapeFetchesTheSmallPagesShowsSpreadsAndMarksTheLastSpreadRead() throws Exception {
        // Adds the landscape qualifier to the configuration for this test only.
        RuntimeEnvironment.setQualifiers("+land");
        ReaderActivity reader = open(101);
        // In landscape the small pages are already on disk when open() returns, since the pager is
        // only set up after they are fetched.
        assertTrue(cached(101, "small/4.jpg").exists());
        // page 1 alone, then 2-3, then 4
        ViewPager pager = reader.findViewById(R.id.view_pager);
        // Four pages pair as 1 | 2-3 | 4, giving three items.
        assertEquals(3, pager.getAdapter().getCount());
        // one page at a time, the fourth item is the last page
        shadowOf(reader).clickMenuItem(R.id.action_view);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        AppHost.waitFor(() -> true);
        assertTrue(stored(101).getRead());

        // a small-page archive that can't be had leaves no folder, so a later open fetches it
        Catalog unknown = new Catalog();
        unknown.setId(999);
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // The task is run directly for an id the service cannot serve. The handler only flags that
        // some message arrived, whether it reports success or failure.
        new net.mirilio.katalozi.util.GetSmallPagesTask(reader, new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done.set(true);
            }
        }).execute(unknown);
        AppHost.waitFor(done::get);
        // No small folder may be left behind, or a later open would take an empty folder as
        // already cached.
        assertFalse(cached(999, "small").exists());

        // three pages: page 1, then the last spread 2-3, which marks the catalogue read
        ViewPager odd = open(102).findViewById(R.id.view_pager);
        // 1 | 2-3 gives two items, so index 1 is the final spread.
        assertEquals(2, odd.getAdapter().getCount());
        odd.setCurrentItem(1);
        AppHost.waitFor(() -> true);
        assertTrue(stored(102).getRead());
    }

    @Test
    public void openingANewCatalogueFreesTheOldestCachedOnesPastTheLimit() throws Exception {
        File older = cached(900, "1.jpg");
        File newer = cached(901, "1.jpg");
        for (File page : new File[]{older, newer}) {
            page.getParentFile().mkdirs();
            try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(page, "rw")) {
                // setLength gives each file 60 MiB without writing it out. Two of them are meant
                // to push the cache past the reader's limit.
                file.setLength(60L * 1024 * 1024);
            }
        }
        // 86400000 ms is 24 hours. It is the catalogue folder's timestamp, not the page file's,
        // that is set back, which makes 900 the older of the two.
        older.getParentFile().setLastModified(System.currentTimeMillis() - 86400000);
        // 103 is opened by no other test, so no earlier download has made its folder
        open(103);
        // Only the older folder goes; the newer one is kept.
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }

    @Test
    public void offlineShowsTheCachedCatalogueOrAnErrorWithRetry() throws Exception {
        open(101);
        AppHost.waitFor(() -> cached(101, "1.jpg").exists());
        AppHost.setOnline(false);
        // Catalogue 101 was cached by the first open, so it still shows all four pages while
        // offline.
        assertEquals(4, ((ViewPager) open(101).findViewById(R.id.view_pager)).getAdapter().getCount());

        ReaderActivity reader = open(102);
        // Opened offline, 102 shows the no-internet message instead of pages.
        assertEquals(reader.getString(R.string.error_no_internet_connection),
                ((TextView) reader.findViewById(R.id.error_msg)).getText());
        // with no pages shown, the menu's page actions do not crash
        shadowOf(reader).clickMenuItem(R.id.action_view);
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        View retry = reader.findViewById(R.id.reload_cat_bb);
        retry.performClick();
        // A retry made while still offline leaves the pager without an adapter.
        assertNull(((ViewPager) reader.findViewById(R.id.view_pager)).getAdapter());
        AppHost.setOnline(true);
        retry.performClick();
        AppHost.waitFor(() -> ((ViewPager) reader.findViewById(R.id.view_pager)).getAdapter() != null);
        // Once back online, a retry loads the pages and hides the retry button.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
