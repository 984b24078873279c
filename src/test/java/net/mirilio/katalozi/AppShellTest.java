/*
 * Robolectric tests of the app's shell: the navigation drawer, the settings screen, the what's-new
 * and rating dialogs, and the news list. Each test starts from AppHost.start, so it gets a fresh
 * process state and the local catalogue service. Shared preferences and files written within a
 * test survive later AppHost.start calls in that same test, which the dialog tests use to simulate
 * a second launch.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import net.mirilio.katalozi.Activities.NewsActivity;
import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Activities.SettingsActivity;
import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.Databases.NewsItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** Drawer, settings, start dialogs and news. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Before
    public void setUp() throws Exception {
        // This must run before any activity, so the app targets the local service and no singleton
        // or download from the previous test leaks in.
        AppHost.start();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = AppHost.startMain().get();
        View drawer = main.findViewById(R.id.left_drawer);
        // The drawer header shows the app name with its version string.
        assertEquals("Каталози 2.3.1", ((TextView) drawer.findViewById(R.id.version)).getText());
        RecyclerView entries = drawer.findViewById(R.id.recycler_view);
        // Waits for at least four rows to be laid out before clicking them.
        AppHost.waitFor(() -> entries.getChildCount() > 3);
        // There are six adapter items, and the one at index 3 is a section heading rather than an
        // entry.
        assertEquals(6, entries.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.drawer_other_apps),
                ((TextView) entries.getChildAt(3).findViewById(R.id.sectionText)).getText());

        // Entry 0 opens the bundled about page in the web screen with its controls switched off.
        entries.getChildAt(0).performClick();
        Intent about = AppHost.nextStarted();
        assertEquals("file:///android_asset/about.html", about.getStringExtra("url"));
        assertFalse(about.getBooleanExtra("enableControls", true));
        // Entry 1 wraps a mail intent in a chooser; the support address is the scheme-specific
        // part of the wrapped intent's data.
        entries.getChildAt(1).performClick();
        Intent mail = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("support@brochures-app.example",
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
        // Entry 2 starts the settings screen.
        entries.getChildAt(2).performClick();
        assertEquals(SettingsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // Entry 4 opens another app's store page.
        entries.getChildAt(4).performClick();
        assertTrue(AppHost.nextStarted().getDataString().endsWith("id=net.mirilio.bgtvguide"));
        // Entry 5 lies beyond the laid-out rows, so the list is scrolled and the looper run until
        // its view holder exists.
        entries.scrollToPosition(5);
        AppHost.waitFor(() -> entries.findViewHolderForAdapterPosition(5) != null);
        entries.findViewHolderForAdapterPosition(5).itemView.performClick();
        // It opens the web site in a browser.
        assertEquals("http://brochures-web.example/", AppHost.nextStarted().getDataString());
    }

    /** The latest question dialog, past the download progress dialog. */
    private static AlertDialog question() {
        AlertDialog found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded by type; the last
            // matching dialog in show order wins, and null means none was shown.
            if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) found = (AlertDialog) dialog;
        }
        return found;
    }

    private static PreferenceFragment settings(SettingsActivity activity) {
        // Uses the platform fragment manager, where SettingsActivity adds PrefsFragment.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void settingsShowAndClearTheCacheAndChooseTheCity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A page of catalogue 101, placed in the cache directory that CacheManager reads.
        File page = new File(app.getDir("catalogs", 0), "101/1.jpg");
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            // Exactly 3 MB, so the cache title shows 3.
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waits for the fragment transaction to be executed.
        AppHost.waitFor(() -> settings(activity) != null);
        PreferenceFragment prefs = settings(activity);
        Preference cache = prefs.findPreference("pref_cache");
        assertEquals("Размер Кеш 3Mb", cache.getTitle());

        ListPreference city = (ListPreference) prefs.findPreference("pref_city");
        // There are six cities to choose from.
        assertEquals(6, city.getEntries().length);
        // Calls the change listener directly, as a selection would, and checks that it updates the
        // summary.
        city.getOnPreferenceChangeListener().onPreferenceChange(city, "Пловдив");
        assertEquals("Пловдив", city.getSummary());

        // Clicking the cache entry asks for confirmation in an AndroidX dialog, whose positive
        // button uses the same constant as the platform one.
        cache.getOnPreferenceClickListener().onPreferenceClick(cache);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the looper once, so the clearing and the title update complete.
        AppHost.waitFor(() -> true);
        assertFalse(page.exists());
        // After clearing, 0 bytes give 0 MB.
        assertEquals("Размер Кеш 0Mb", cache.getTitle());
    }

    @Test
    public void switchesChangeTheHomeTabAndTheReader() throws Exception {
        // These switches open the app on the subscriptions tab, hide the reader's search button
        // and give the reader full screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_subs", true).putBoolean("pref_hide_search_reader", true)
                .putBoolean("pref_fullscreen_reader", true).commit();
        MainActivity main = AppHost.startMain().get();
        // With the subscriptions switch on, the pager starts on page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        ReaderActivity reader = ReaderActivityTest.open(101);
        assertEquals(View.GONE, reader.findViewById(R.id.floating_search_button).getVisibility());
        // A BELOW rule of 0 means the reader is no longer placed under another view.
        assertEquals(0, ((android.widget.RelativeLayout.LayoutParams) reader.findViewById(R.id.reader).getLayoutParams())
                .getRule(android.widget.RelativeLayout.BELOW));
    }

    @Test
    public void whatIsNewShowsOnceAfterAnUpdateAndOpensAbout() throws Exception {
        SharedPreferences rateus = RuntimeEnvironment.getApplication().getSharedPreferences("rateus", Context.MODE_PRIVATE);
        // A count of 2 stays far from the rating threshold, and the older stored version makes the
        // what's-new dialog appear.
        rateus.edit().putLong("launch_count", 2).putString("last_version", "2.2").commit();
        AppHost.startMain();
        AlertDialog dialog = question();
        // The positive button opens the about page in WebActivity and stores the current version.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        Intent about = AppHost.nextStarted();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("2.3.1", rateus.getString("last_version", ""));

        // Clears the shown dialogs, so question only sees those from the second launch.
        org.robolectric.shadows.ShadowDialog.reset();
        // A new process state with the same preferences; the stored version now matches, so
        // nothing is asked.
        AppHost.start();
        AppHost.startMain();
        assertNull(question());
    }

    @Test
    public void rateUsAsksFromTheSeventhLaunchAfterThreeDaysUntilAnswered() throws Exception {
        SharedPreferences rateus = RuntimeEnvironment.getApplication().getSharedPreferences("rateus", Context.MODE_PRIVATE);
        // Storing the current version keeps the what's-new dialog away, and the first launch lies
        // four days back, past the three-day wait.
        rateus.edit().putLong("launch_count", 5).putString("last_version", "2.3.1")
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
        // This launch counts 6, one short of 7, so there is no prompt.
        AppHost.startMain();
        assertNull(question());

        // The second launch counts 7 and shows the prompt.
        AppHost.start();
        AppHost.startMain();
        AlertDialog dialog = question();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
        // Rating opens the store page for this package and sets the flag that ends the prompts.
        assertEquals("market://details?id=net.mirilio.katalozi", AppHost.nextStarted().getDataString());
        assertTrue(rateus.getBoolean("dontshowagain", false));
    }

    private static boolean bold(TextView text) {
        // Accepts bold drawn either through the paint or through the typeface.
        return text.getPaint().isFakeBoldText() || text.getTypeface() != null && text.getTypeface().getStyle() == android.graphics.Typeface.BOLD;
    }

    @Test
    public void newsListsSavedNewsAndOpensThem() throws Exception {
        // One read and one unread entry, saved below in news.tmp in the app's data directory,
        // where NewsManager keeps the list.
        NewsItem read = new NewsItem();
        read.setTitle("Нови магазини");
        read.setNewsUrl("file:///android_asset/about.html");
        read.setRead(true);
        NewsItem unread = new NewsItem();
        unread.setTitle("Версия 2.3.1");
        unread.setNewsUrl("file:///android_asset/infoBookmarks.html");
        unread.setRead(false);
        ArrayList<NewsItem> news = new ArrayList<>();
        news.add(read);
        news.add(unread);
        Context app = RuntimeEnvironment.getApplication();
        // Serialized as a whole ArrayList, the form that is read back when the screen opens.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(app.getApplicationInfo().dataDir + "/news.tmp"))) {
            out.writeObject(news);
        }

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Two laid-out rows mean the list was loaded.
        AppHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Версия 2.3.1", ((TextView) list.getChildAt(1).findViewById(R.id.term)).getText());
        // a row of the unread item, scrolled away and reused, shows the read one as read
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        // Bound to the read entry, the reused row shows no image and plain text, so nothing of the
        // unread state carries over.
        assertEquals(null, ((android.widget.ImageView) row.findViewById(R.id.img_cat)).getDrawable());
        assertFalse(bold(row.findViewById(R.id.term)));
        // Rebinding the same view to the unread entry makes its title bold again.
        row = list.getAdapter().getView(1, row, list);
        assertTrue(bold(row.findViewById(R.id.term)));
        // Clicking the unread entry opens its page and marks the entry read.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent page = AppHost.nextStarted();
        assertEquals("file:///android_asset/infoBookmarks.html", page.getStringExtra("url"));
        // A new NewsManager reading the saved list confirms that the mark was written back.
        assertTrue(new net.mirilio.katalozi.Databases.NewsManager(app).getNewsItem(1).getRead());
    }
}
