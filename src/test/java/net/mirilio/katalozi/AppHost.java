package net.mirilio.katalozi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import catalogservice.CatalogService;
import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.VolleySingleton;
import org.robolectric.Robolectric;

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
        if (base == null) {
            base = SERVICE.start();
        }
        SERVICE.failing = false;
        HttpKataloziManager.API_BASE = base + "api/v2/";
        HttpKataloziManager.WEB_BASE = base;
        // A new process: no singletons, subscribers or fetch flag left from an earlier run.
        reset(VolleySingleton.class, "mInstance", null);
        reset(EventBus.class, "defaultInstance", null);
        reset(com.squareup.picasso.Picasso.class, "singleton", null);
        reset(BaseActivity.class, "reloadCatalogs", true);
        Robolectric.setupContentProvider(PicassoProvider.class, "net.mirilio.katalozi.com.squareup.picasso");
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper, where Volley and Picasso deliver, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
