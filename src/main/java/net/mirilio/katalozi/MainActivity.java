/*
 * Main screen: a drawer and toolbar sit over a three-page pager (home, web search, map) that the
 * bottom navigation switches. On resume, if the device is online and the reloadCatalogs flag is
 * set, it shows a blocking progress dialog and asks HttpKataloziManager for new catalogs. A
 * non-empty result is written to the local catalog store and the update time is recorded. Offline,
 * success and error all end by posting a ReloadEvent on the default EventBus. The activity is
 * subscribed only between onResume and onPause, so ReloadCatalogs events posted while it is paused
 * are not handled here.
 */
package net.mirilio.katalozi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.mirilio.katalozi.Activities.BookmarksActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Fragments.HomeFragment;
import net.mirilio.katalozi.Fragments.MapFragment;
import net.mirilio.katalozi.Fragments.WebSearchFragment;
import net.mirilio.katalozi.util.Events.ReloadCatalogs;
import net.mirilio.katalozi.util.Events.ReloadEvent;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.RateUs;
import net.mirilio.katalozi.util.WhatIsNew;

public class MainActivity extends BaseActivity {

    private BottomNavigationView navigation;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private DrawerLayout drawer;
    private AppBarLayout appBarLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ProgressDialog progress;

    /**
     * Maps navigation ids to pager pages 0, 1 and 2. Returning false for any other id tells
     * BottomNavigationView not to mark that item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Sets a default title from the first menu item, which home and map then overwrite.
            // Search hides the action bar instead, so this default is never seen there.
            toolbar.setTitle(navigation.getMenu().getItem(0).getTitle());
            appBarLayout.setExpanded(true);
            // The options menu is built for the home page only, so it is rebuilt on every switch.
            invalidateOptionsMenu();
            if (item.getItemId() == R.id.navigation_home) {
                // Passing false for smoothScroll jumps straight to the page, so jumping from home
                // to map does not animate past the search page.
                viewPager.setCurrentItem(0, false);
                getSupportActionBar().show();
                toolbar.setTitle(getString(R.string.app_name));
                return true;
            } else if (item.getItemId() == R.id.navigation_search) {
                viewPager.setCurrentItem(1, false);
                getSupportActionBar().hide();
                return true;
            } else if (item.getItemId() == R.id.navigation_map) {
                viewPager.setCurrentItem(2, false);
                getSupportActionBar().show();
                toolbar.setTitle(getString(R.string.title_map_tab));
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WhatIsNew.app_launched(this);
        RateUs.app_launched(this);

        drawer = findViewById(R.id.drawer);
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Opening or closing the drawer invalidates the options menu, so onCreateOptionsMenu runs
        // again with the current state.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawer.setDrawerListener(mDrawerToggle);
        // Syncs the toolbar's drawer indicator with whether the drawer is open right now, which
        // may not be the default after a restore.
        mDrawerToggle.syncState();

        appBarLayout = findViewById(R.id.app_bar);
        viewPager = findViewById(R.id.bottom_nav_pager);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(WebSearchFragment.newInstance(""));
        fragments.add(MapFragment.newInstance());
        NavigationFragmentPageAdapter pageAdapter = new NavigationFragmentPageAdapter(
                getSupportFragmentManager(), fragments
        );
        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count (3), so once all three fragments are created none is
        // destroyed when the user moves between tabs.
        viewPager.setOffscreenPageLimit(pageAdapter.getCount());
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registration is paired with the unregister in onPause, which keeps the subscription
        // limited to the time the screen is in the foreground.
        EventBus.getDefault().register(this);

        if (!isOnline()) {
            // Toast "you need internet connection to load the newest catalogs'
            Toast toast = Toast.makeText(getApplicationContext(),
                    getString(R.string.error_no_internet_connection),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER, 0, 40);
            toast.show();
            // Even without a fetch, subscribers get the reload signal, so they are not left
            // waiting.
            EventBus.getDefault().post(new ReloadEvent());
        } else {
            // The flag is cleared as soon as the request is sent, so a failed request is not
            // retried on the next resume.
            if (reloadCatalogs) {
                showProgress(getString(R.string.loading_new_cats_msg));
                HttpKataloziManager.getInstance().getNewCatalogs(getBaseContext(), successListener(), errorListener());
                reloadCatalogs = false;
            }
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Handled by EventBus through the onEvent naming rule. Writes "n/a" into the LAST_UP
     * preference with a synchronous commit before fetching, so the value is stored before the
     * request is built. No progress dialog is shown on this path, so hideProgress in the listeners
     * does nothing.
     */
    public void onEvent(ReloadCatalogs event) {
        if (!isOnline()) {
            EventBus.getDefault().post(new ReloadEvent());
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    getBaseContext()).edit();
            editor.putString(HttpKataloziManager.LAST_UP, "n/a");
            editor.commit();
            HttpKataloziManager.getInstance().getNewCatalogs(getBaseContext(), successListener(), errorListener());
        }
    }

    /**
     * Returned as a raw Listener. The anonymous class expects a Catalog[] response.
     */
    private Response.Listener successListener() {
        return new Response.Listener<Catalog[]>() {
            @Override
            public void onResponse(Catalog[] response) {
                List<Catalog> data = Arrays.asList(response);
                // An empty array leaves the store and the last-update time as they were, but the
                // dialog is still hidden and the reload is still posted.
                if (data.size() > 0) {
                    // The store is opened, bulk-updated and closed in that order inside the
                    // callback; updateBulk needs the open connection.
                    CatalogsDataSource dataSource = new CatalogsDataSource(getBaseContext());
                    dataSource.open();
                    dataSource.updateBulk(data);
                    dataSource.close();
                    HttpKataloziManager.getInstance().setLastUpdate(getBaseContext());
                }
                hideProgress();
                EventBus.getDefault().post(new ReloadEvent());
            }
        };
    }

    /**
     * Finishes the same way as success: hides the dialog and posts ReloadEvent. The toast sits at
     * the top, while the offline toast sits at the bottom.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.error_no_server_connection),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 40);
                toast.show();
                EventBus.getDefault().post(new ReloadEvent());
            }
        };
    }

    private void setNextUp() {
        // Works in epoch seconds. For example, a current time of 1000 s stores nextUpTs = 1000 +
        // 2100 = 3100, which is 35 minutes later.
        Long tsUp = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong("nextUpTs", (tsUp + 2100));
        editor.commit();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only on the home page. Other pages get an empty menu, yet returning
        // true still lets it be displayed.
        if (viewPager.getCurrentItem() == 0) {
            getMenuInflater().inflate(R.menu.main, menu);
            MenuItem bookmarksIcon = menu.findItem(R.id.action_all_bookmarks);
            int iconColor = getResources().getColor(R.color.colorPrimaryDark);
            // The bookmark icon is drawn from a font glyph at action-bar size and tinted with
            // colorPrimaryDark.
            bookmarksIcon.setIcon(new IconDrawable(this, Iconify.IconValue.fa_bookmark).actionBarSize().color(iconColor));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the bookmarks action is handled here; every other item, including the drawer
        // toggle's home button, goes to the superclass.
        if (item.getItemId() == R.id.action_all_bookmarks) {
            startActivity(new Intent(this, BookmarksActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showProgress(String msg) {
        // The message is passed as the dialog title with an empty body. Indeterminate is true and
        // cancelable is false, so the user cannot dismiss it and only hideProgress closes it.
        progress = ProgressDialog.show(this, msg, "", true, false);
    }

    private void hideProgress() {
        // The null and isShowing check lets the listeners call this even when no dialog was
        // opened. Setting progress to null afterwards makes later calls do nothing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * Serves a fixed list of fragments by position. The list order must match the page indices
     * used by the navigation listener.
     */
    private static class NavigationFragmentPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public NavigationFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
