/*
 * Test support that gives every test a fresh app process against a local catalogue service. start
 * launches the service once per run, points the app's API and web bases at it, stops leftover
 * downloads and clears static singletons. startMain, list and fragment then drive and inspect
 * screens. waitFor and settle advance the paused main looper in steps, since Volley and Picasso
 * results are only delivered there.
 */
package net.mirilio.katalozi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import catalogservice.CatalogService;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import net.mirilio.katalozi.Fragments.MainFragment;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.VolleySingleton;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part for tests and RunApp: the catalogue-service stand-in on 127.0.0.1, the app
 * pointed at it, Picasso's provider created as a device would, and a fresh process state.
 */
public final class AppHost {
    public static final CatalogService SERVICE = new CatalogService();
    private static String base;

    private AppHost() {
    }

    public static void start() throws Exception {
        // The service is started only once; later calls reuse its base address and reset just its
        // failure switch and request log.
        if (base == null) {
            base = SERVICE.start();
        }
        SERVICE.failing = false;
        SERVICE.requests.clear();
        HttpKataloziManager.API_BASE = base + "api/v2/";
        HttpKataloziManager.WEB_BASE = base;
        // A new process: no singletons, subscribers or fetch flag left from an earlier run, and
        // no download of an earlier run still writing pages into this one.
        stopEarlierDownloads();
        // These resets run after stopEarlierDownloads, which reaches the old request queue through
        // mInstance and would find nothing once it is cleared.
        reset(VolleySingleton.class, "mInstance", null);
        reset(EventBus.class, "defaultInstance", null);
        reset(com.squareup.picasso.Picasso.class, "singleton", null);
        // true makes the first activity fetch the catalogues again.
        reset(BaseActivity.class, "reloadCatalogs", true);
        // Set up after the Picasso singleton is cleared, so the provider starts on the fresh
        // state.
        Robolectric.setupContentProvider(PicassoProvider.class, "net.mirilio.katalozi.com.squareup.picasso");
    }

    private static void stopEarlierDownloads() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            com.android.volley.RequestQueue requests = (com.android.volley.RequestQueue) queue.get(instance.get(null));
            // Every pending request is cancelled, and then the queue's threads are stopped.
            requests.cancelAll(request -> true);
            requests.stop();
        }
        // Threads of type CacheCatalogPage are waited for, so none is still writing pages when the
        // next test begins; Thread.getAllStackTraces lists the threads alive at this moment.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof net.mirilio.katalozi.util.CacheCatalogPage) thread.join();
        }
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // The receiver is null because every field reset here is static.
        f.set(null, value);
    }

    /** Launches the app's start and waits until the latest tab holds the downloaded catalogues. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        // setup runs the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = list(controller.get(), MainFragment.class);
        // More than one item and more than one laid-out child together mean the list holds
        // catalogues and has drawn them.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1);
        return controller;
    }

    /** The catalogue or company grid of a home tab. */
    public static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> tab) {
        return fragment(activity, tab).getView().findViewById(R.id.catalogs_recycler_view);
    }

    /** A fragment of the activity, or one nested in its fragments (the home tab's pages). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Searches breadth-first over the activity's fragments and their children.
        java.util.ArrayDeque<Fragment> all = new java.util.ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!all.isEmpty()) {
            Fragment f = all.poll();
            if (type.isInstance(f)) return type.cast(f);
            // Children are read only from fragments that are added.
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        // Fails the test when no fragment of the given type is found.
        throw new AssertionError("no " + type.getSimpleName());
    }

    public static Intent nextStarted() {
        // Takes the oldest started intent off the queue, or null when no activity was started
        // since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isOnline report offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs frames until a sliding panel has moved to the state (the host draws no frames itself). */
    public static void settle(com.sothree.slidinguppanel.SlidingUpPanelLayout panel,
                              com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState state) throws InterruptedException {
        waitFor(() -> {
            // Advances the panel's scroller by one frame, as drawing would.
            panel.computeScroll();
            return panel.getPanelState() == state;
        });
    }

    /** Runs the main looper, where Volley and Picasso deliver, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs 50 ms of main-looper time before each check; even an always-true condition
            // therefore runs the looper once, which tests use to flush pending work.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Gives background threads, such as Volley's network threads, real time to make
            // progress.
            Thread.sleep(20);
        }
    }
}
