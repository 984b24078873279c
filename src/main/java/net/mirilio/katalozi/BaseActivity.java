/*
 * Common start-up for the app's activities. onCreate inflates the subclass's layout and adopts its
 * toolbar, so subclasses call super.onCreate before touching getSupportActionBar. A static flag
 * shared by all activities marks whether catalogues still need fetching, and isOnline reports
 * connectivity.
 */
package net.mirilio.katalozi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's activities: sets the layout that getLayoutResource names and, when it holds
 * R.id.toolbar, uses that toolbar as the action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True until the catalogue list has been asked from the server once in this process.
     */
    protected static boolean reloadCatalogs = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before findViewById, which finds nothing until a layout is set.
        setContentView(getLayoutResource());
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar keep the theme's own action bar, if the theme has one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Subclasses return their layout resource here; it is read once, in onCreate.
     */
    protected abstract int getLayoutResource();

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline; a
        // connection still being set up counts as online.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
