/*
 * Shows the preference screen. BaseActivity sets the settings layout and toolbar, onCreate titles
 * the screen and adds PrefsFragment once, and the up arrow ends the activity.
 */
package net.mirilio.katalozi.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Fragments.PrefsFragment;
import net.mirilio.katalozi.R;

/**
 * Hosts PrefsFragment below the toolbar.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Skipped on recreation, so the restored PrefsFragment is kept.
        if (savedInstanceState == null) {
            // PrefsFragment lives in the framework fragment manager, not the support one, so
            // lookups by content_frame must also go through getFragmentManager.
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new PrefsFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
