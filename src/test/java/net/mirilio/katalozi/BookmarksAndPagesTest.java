/*
 * Drives the bookmarks list, the in-app web page screen and the old pager reader (Reader2) under
 * Robolectric, with AppHost.start and AppHost.startMain run before each test. Bookmarks are
 * written through BookmarkManager before the bookmarks activity is built, so the list shows them
 * from its first layout. Later checks build a new BookmarkManager to see what the screen saved.
 * Screens that start another screen are checked through the Intent returned by
 * AppHost.nextStarted.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import net.mirilio.katalozi.Activities.BookmarksActivity;
import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.Databases.Bookmark;
import net.mirilio.katalozi.Databases.BookmarkManager;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.util.HttpKataloziManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

/** Bookmarks, the web page screen and the old reader. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksAndPagesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.startMain();
    }

    /**
     * Builds the activity through setup(), which runs the full create/start/resume cycle. It then
     * calls waitFor with a condition that is already true, so callers rely on whatever work
     * waitFor runs before it returns.
     */
    private static BookmarksActivity bookmarks() throws Exception {
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        AppHost.waitFor(() -> true);
        return activity;
    }

    @Test
    public void bookmarksAreListedByCompanyOpenAtTheirPageAndCanBeEdited() throws Exception {
        BookmarkManager manager = new BookmarkManager(RuntimeEnvironment.getApplication());
        // Pages 2 and 3 go on catalogues 102 and 101. A third bookmark, on page 1, goes on
        // catalogue 103, whose expiration date is moved one second into the past.
        manager.addBookmark(new Bookmark(2, ReaderActivityTest.stored(102), "лаптоп"));
        manager.addBookmark(new Bookmark(3, ReaderActivityTest.stored(101), "кисело"));
        Catalog expired = ReaderActivityTest.stored(103);
        expired.setExpirationDate(new Date(System.currentTimeMillis() - 1000));
        manager.addBookmark(new Bookmark(1, expired, "старо"));

        BookmarksActivity activity = bookmarks();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Three bookmarks were added, but only two rows are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.text);
        // sorted by company name: Техно Свят before Фреш Маркет; the expired one is dropped
        assertEquals("Техно Свят", first.getText().toString());

        // The second row holds the page-3 bookmark on catalogue 101, so the reader Intent carries
        // goToPage 3. A missing extra would read as the default 0 and fail the check.
        list.getChildAt(1).performClick();
        Intent reader = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("goToPage", 0));

        // A long click opens the edit dialog. The note field is taken as the last child of the
        // dialog's LinearLayout, so this step depends on that child order.
        list.getChildAt(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout content = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) content.getChildAt(content.getChildCount() - 1)).setText("таблет");
        // On this dialog the negative button saves the edited note, as the read-back below shows.
        // The positive button, used further down, deletes the bookmark.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> true);
        // getByCompany gives the same order as the list, so index 0 is the row just edited. The
        // note string resource wraps the raw note for display in text2.
        assertEquals("таблет", new BookmarkManager(activity).getByCompany().get(0).getNote());
        assertEquals(activity.getString(R.string.bookmark_note, "таблет"),
                ((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText().toString());

        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        // Only one of the three added bookmarks is left: the deleted one and the expired one are
        // both gone from mBookmarks.
        assertEquals(1, new BookmarkManager(activity).mBookmarks.size());
    }

    @Test
    public void everyRowOfALongListIsABookmark() throws Exception {
        // Bookmarks for pages 1 to 119 go straight into mBookmarks, and only page 120 goes through
        // addBookmark. The count of 120 below therefore depends on addBookmark saving every entry
        // already in the list.
        BookmarkManager manager = new BookmarkManager(RuntimeEnvironment.getApplication());
        for (int page = 1; page < 120; page++) {
            manager.mBookmarks.add(new Bookmark(page, ReaderActivityTest.stored(102), "бележка " + page));
        }
        manager.addBookmark(new Bookmark(120, ReaderActivityTest.stored(102), "последна"));

        RecyclerView list = bookmarks().findViewById(R.id.recycler_view);
        assertEquals(120, list.getAdapter().getItemCount());
        // Position 114 starts off screen. Scrolling to it and waiting for its view holder checks
        // that a recycled row is bound to its own data. Positions count from 0 and pages from 1,
        // so position 114 is page 115.
        list.scrollToPosition(114);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(114) != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bookmark_note, "бележка 115"),
                ((TextView) list.findViewHolderForAdapterPosition(114).itemView.findViewById(R.id.text2)).getText().toString());
    }

    @Test
    public void noBookmarksExplainsHowToAddThem() throws Exception {
        // an empty file, as an interrupted save leaves it, holds no bookmarks
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "bookmarks.json").toPath(), new byte[0]);
        BookmarksActivity activity = bookmarks();
        // The info text shows the no-bookmarks message. The info button opens the bookmark help
        // page as a local asset, and the menu item opens the about screen with its title passed as
        // an extra.
        assertEquals(activity.getString(R.string.no_bookmark_text), ((TextView) activity.findViewById(R.id.infoText)).getText());
        activity.findViewById(R.id.infoButton).performClick();
        assertEquals("file:///android_asset/infoBookmarks.html", AppHost.nextStarted().getStringExtra("url"));
        shadowOf(activity).clickMenuItem(R.id.action_bookmark_info);
        Intent info = AppHost.nextStarted();
        assertEquals(activity.getString(R.string.bookmark_about_title), info.getStringExtra("title"));
    }

    @Test
    public void webPageLoadsWithTheAppHeaderAndPageLinksOpenTheReader() throws Exception {
        // A search page on the service's web base, passed as the url extra together with
        // enableControls and a title.
        String url = HttpKataloziManager.WEB_BASE + "search/101?query=мляко";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("enableControls", true).putExtra("title", "Търсене в каталога");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The load carries an extra header, mobile-native-request, with the value android,
        // alongside the URL.
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("mobile-native-request"));
        // The Robolectric WebView loads nothing, so onPageFinished is called by hand. The title
        // and the visible open action are checked only after this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals("Търсене в каталога", activity.getTitle());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_open).isVisible());

        // A catalogs/<id>#page=<n> link starts the reader. Here id 101 becomes the catalog extra
        // and page 3 the goToPage extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HttpKataloziManager.WEB_BASE + "catalogs/101#page=3");
        Intent reader = AppHost.nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("goToPage", 0));
        assertEquals(101, (int) ((Catalog) reader.getSerializableExtra("catalog")).getId());
        // a page link whose catalogue part is not a number is loaded as a page
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HttpKataloziManager.WEB_BASE + "catalogs/sale#page=3"));

        Intent about = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "file:///android_asset/about.html").putExtra("enableControls", false);
        // With enableControls false, the back action is hidden.
        WebActivity plain = Robolectric.buildActivity(WebActivity.class, about).setup().get();
        assertFalse(((Toolbar) plain.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_back).isVisible());
        // a secure link on a local page opens outside the app
        WebView local = plain.findViewById(R.id.web_view);
        // Returning true means the WebView does not load the link itself. The started Intent
        // carries the link as its data.
        assertTrue(shadowOf(local).getWebViewClient().shouldOverrideUrlLoading(local, "https://shop.example/"));
        assertEquals("https://shop.example/", AppHost.nextStarted().getDataString());
    }

    @Test
    public void oldReaderPagesThroughTheCatalogueAndMarksTheLastPageRead() throws Exception {
        // This preference is stored before Reader2 is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_old_reader", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Reader2.class)
                .putExtra("catalog", ReaderActivityTest.stored(102));
        Reader2 reader = Robolectric.buildActivity(Reader2.class, intent).setup().get();
        GalleryViewPager pager = reader.findViewById(R.id.viewer);
        AppHost.waitFor(() -> pager.getChildCount() > 0);
        // Catalogue 102 gives three pages. The first page's view is tagged with the image URL
        // ending in 1.jpg, so page numbers in URLs start at 1 while pager positions start at 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(HttpKataloziManager.WEB_BASE + "catalogs/102/1.jpg", pager.getChildAt(0).getTag());

        // Next moves the pager from item 0 to 1, and the page spinner in the toolbar follows to
        // position 1.
        shadowOf(reader).clickMenuItem(R.id.next);
        AppHost.waitFor(() -> true);
        assertEquals(1, pager.getCurrentItem());
        Spinner pages = (Spinner) ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.textPages).getActionView();
        assertEquals(1, pages.getSelectedItemPosition());

        // Picking the last spinner entry moves the pager to item 2. Reaching the last page shows a
        // toast and marks catalogue 102 read, and that mark is read back from storage.
        pages.setSelection(2);
        AppHost.waitFor(() -> pager.getCurrentItem() == 2);
        assertEquals("Последната страница на каталога.", ShadowToast.getTextOfLatestToast());
        assertTrue(ReaderActivityTest.stored(102).getRead());

        // Previous steps back to item 1, and the check comes right after the click.
        shadowOf(reader).clickMenuItem(R.id.previous);
        assertEquals(1, pager.getCurrentItem());
    }
}
