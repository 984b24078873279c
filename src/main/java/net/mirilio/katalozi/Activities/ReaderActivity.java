/*
 * Shows one catalog as a swipeable pager of pages. It loads the catalog from the server or falls
 * back to the cached copy, and for multi-version catalogs it picks the version for the user's city
 * or lets the user choose a store. The pager position is turned into a 1-based page number stored
 * in currentPage, which bookmark lookups, the bookmark dialog and the menu's page label all read.
 * In two-page landscape mode each pager item holds two pages, so position and page differ by a
 * factor of two. Fullscreen mode hides the system bars and hides the toolbar on a timer.
 */
package net.mirilio.katalozi.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.mirilio.katalozi.Adapters.FragmentWebPagerAdapter;
import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Databases.Bookmark;
import net.mirilio.katalozi.Databases.BookmarkManager;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.Store;
import net.mirilio.katalozi.Fragments.SlidingListFragment;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.BookmarkDialog;
import net.mirilio.katalozi.util.CacheManager;
import net.mirilio.katalozi.util.GetSmallPagesTask;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.Interfaces.SlidingListPanel;
import net.mirilio.katalozi.util.SearchDialog;

public class ReaderActivity extends BaseActivity implements BookmarkDialog.BookmarkListener, SearchDialog.SearchListener {

    private ViewPager mViewPager;
    /**
     * True while the reader is in fullscreen mode; toggleToolbar, delaydHide callers and the menu
     * icon all check it.
     */
    private boolean fullScrean = false;
    /**
     * The catalog being displayed; it is replaced by the server response and then possibly by a
     * city or store version, so its page count can differ from dbCatalog.
     */
    private Catalog mCatalog;
    /**
     * Read from the same intent extra as mCatalog but never reassigned, so database marks,
     * bookmarks, search and the company screen always use the catalog that was opened.
     */
    private Catalog dbCatalog;
    private String selectedCity;
    /**
     * The multi-version parent catalog, kept so the store list can be rebuilt after mCatalog has
     * been swapped for one version.
     */
    private Catalog multiVersionCat;
    /**
     * 1-based page number shown (0 until a page is selected); in two-page mode it holds the
     * left-hand page of the spread.
     */
    private int currentPage = 0;
    private SlidingUpPanelLayout slidingLayout;
    private BookmarkManager bookmarkManager;
    /**
     * Bookmarks of dbCatalog keyed by page number; it stays null until onResume fills it, and the
     * page listener and bookmark dialog dereference it.
     */
    private HashMap<Integer, Bookmark> catBookmarks = null;
    private TextView details_title;
    private Snackbar bookmarkMsg;
    private SlidingListFragment slideView;
    private TextView error_msg;
    private Button relaodBB;
    private LinearLayout loadingIndicator;
    private ProgressBar loadingProgress;
    private FloatingActionButton searchFAB;
    private CoordinatorLayout snackbarPosition;
    private Snackbar citySnackbar;

    /**
     * Any message hides the action bar; delaydHide queues message 0 with a delay, and leaving
     * fullscreen removes it so the bar is not hidden afterwards.
     */
    Handler mHideToolbarHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            getSupportActionBar().hide();
        }
    };
    private View mDecorView;

    /**
     * Used as the snackbar's edit action; it always opens the dialog in single-page mode for
     * currentPage.
     */
    final View.OnClickListener snackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBookmarkDialog(false);
        }
    };

    /**
     * Reopens the store picker from the city snackbar; setupSlideView needs multiVersionCat, which
     * successListener sets before showing that snackbar.
     */
    final View.OnClickListener editCityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setupSlideView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewPager = findViewById(R.id.view_pager);
        details_title = findViewById(R.id.details_title);
        snackbarPosition = findViewById(R.id.snackbarPosition);
        loadingIndicator = findViewById(R.id.linlaHeaderProgress);
        loadingProgress = findViewById(R.id.loadingProgress);
        error_msg = findViewById(R.id.error_msg);
        relaodBB = findViewById(R.id.reload_cat_bb);
        searchFAB = findViewById(R.id.floating_search_button);

        searchFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        mCatalog = (Catalog) getIntent().getSerializableExtra("catalog");
        dbCatalog = (Catalog) getIntent().getSerializableExtra("catalog");

        // A page requested by the caller is the starting page unless a saved state overrides it
        // below.
        if (getIntent().hasExtra("goToPage")) {
            currentPage = getIntent().getIntExtra("goToPage", 0);
        }

        // The saved page is read after the intent extra, so after a rotation the restored page
        // wins over the one first requested.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPage");
        }

        bookmarkManager = new BookmarkManager(this);

        mDecorView = getWindow().getDecorView();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Boolean fullscreen = prefs.getBoolean("pref_fullscreen_reader", false);
        // Enters fullscreen at start with the same steps as the fullscreen menu action: flip the
        // system bars, let the reader run under the toolbar, make the toolbar translucent and
        // schedule it to hide.
        if (fullscreen) {
            toggleHideyBar();

            final Toolbar toolbar = findViewById(R.id.toolbar);
            final LinearLayout pager_fragment = findViewById(R.id.reader);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pager_fragment.getLayoutParams();
            // Setting the BELOW rule to 0 clears it, so the reader starts at the top of the layout
            // instead of under the toolbar.
            params.addRule(RelativeLayout.BELOW, 0);

            // 215 out of 255 leaves the toolbar slightly see-through over the page; leaving
            // fullscreen restores 255.
            toolbar.getBackground().setAlpha(215);
            fullScrean = true;
            delaydHide();
        }

        Boolean hideSearch = prefs.getBoolean("pref_hide_search_reader", false);
        if (hideSearch) {
            searchFAB.setVisibility(View.GONE);
        }

        // City used by getCatalogFor to pick a version of a multi-version catalog.
        selectedCity = prefs.getString("pref_city", "");

        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_VISIBLE) == 0) {
                    getSupportActionBar().show();
                }
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getSupportActionBar().show();
                }
            }
        });

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", new Locale("bg"));

        String company = mCatalog.getCompany().getBgName();
        // Names over 18 characters are cut to 16 plus an ellipsis; a 20-character name becomes 19
        // characters.
        if (company.length() > 18)
            company = company.substring(0, 16) + "...";

        String dateText;


        // A catalog whose start date is still in the future shows its start date; otherwise it
        // shows its expiration date.
        if (mCatalog.getCreatedAt().compareTo(new Date()) > 0) {
            dateText = "От " + dateFormat.format(mCatalog.getCreatedAt());
        } else {
            dateText = "До " + dateFormat.format(mCatalog.getExpirationDate());
        }

        details_title.setText(company + '\n' + dateText);


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();

                // Converts the pager position into a 1-based page. In landscape with two pages
                // per item, position 3 gives page 6. One page per item (a landscape catalog, or
                // the user's choice), or portrait orientation, gives position + 1.
                Boolean isLandcape = false;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    currentPage = position * 2;

                    if (!((FragmentWebPagerAdapter) mViewPager.getAdapter()).isLandscape()) {
                        currentPage = position + 1;
                    } else {
                        isLandcape = true;
                    }
                } else
                    currentPage = position + 1;

                // Reaching the last page, or a spread whose right-hand page is the last, marks the
                // catalog read in the database and shows a toast. This runs again each time that
                // page is selected.
                if (currentPage == mCatalog.getPages() || (isLandcape && currentPage + 1 == mCatalog.getPages())) {
                    // The data source is opened only for this write and closed right after.
                    CatalogsDataSource catalogsDataSource = new CatalogsDataSource(getApplicationContext());
                    catalogsDataSource.open();
                    catalogsDataSource.markRead(dbCatalog);
                    catalogsDataSource.close();
                    Toast toast = Toast.makeText(getApplicationContext(), "Последната страница на каталога.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
                    toast.show();
                }

                // In two-page mode a bookmark on either page of the spread counts, left page
                // first; with currentPage 6, page 6 is checked and then page 7.
                Bookmark bookmark = catBookmarks.get(currentPage);

                if (isLandcape && bookmark == null) {
                    bookmark = catBookmarks.get(currentPage + 1);
                }

                // The snackbar stays until dismissed, so it is closed here when the new page has
                // no bookmark; otherwise a new one replaces it.
                if (bookmark != null) {
                    bookmarkMsg = Snackbar
                            .make(snackbarPosition, "Отметка : " + bookmark.getNote(), Snackbar.LENGTH_INDEFINITE);

                    bookmarkMsg
                            .setAction("edit", snackOnClickListener)
                            .show();
                } else if (bookmarkMsg != null) {
                    bookmarkMsg.dismiss();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // Each catalog has its own folder, named by its id, under the app's private "catalogs"
        // directory; when that folder is missing, the cache is freed before loading.
        File mainDir = getDir("catalogs", Context.MODE_PRIVATE);
        String dirName = "/" + mCatalog.getId() + "/";
        File mDir = new File(mainDir, dirName);

        if (!mDir.exists()) {
            new CacheManager(this).freeCache();
        }

        // Online, the server copy is always requested and the cache is only a fallback on error;
        // offline, only a cached catalog can be shown, otherwise the error view appears.
        if (isOnline()) {
            HttpKataloziManager.getInstance().getCatalogRequest(getBaseContext(), successListener(), errorListener(), mCatalog.getId());
        } else {
            if (mCatalog.isCached()) {
                setPagerAdapter();
                loadingIndicator.setVisibility(View.GONE);
            } else {
                showError(getString(R.string.error_no_internet_connection));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPage", currentPage);
    }

    @Override
    public void onResume() {
        super.onResume();
        bookmarkManager.reloadBookmarks();
        catBookmarks = bookmarkManager.getBookmarks(dbCatalog);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_reader;
    }

    /**
     * Builds the callback for a successful catalog request; showError's reload button builds a new
     * one for each retry.
     */
    private Response.Listener successListener() {
        return new Response.Listener<Catalog>() {

            @Override
            public void onResponse(Catalog response) {
                mCatalog = response;
                // A city match replaces mCatalog with that version and shows the city snackbar;
                // with no match mCatalog stays the parent and the store picker opens for a choice.
                if (mCatalog.isMultiVersions()) {
                    multiVersionCat = mCatalog;
                    Catalog cityCatalog = getCatalogFor(selectedCity);
                    if (cityCatalog != null) {
                        mCatalog = cityCatalog;
                        showSelectedCity();
                    } else {
                        setupSlideView();
                    }
                }

                // The adapter is only set on DID_SUCCEED. Any other message leaves the loading
                // indicator visible.
                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        if (msg.what == GetSmallPagesTask.DID_SUCCEED) {
                            setPagerAdapter();
                            loadingIndicator.setVisibility(View.GONE);
                        }
                    }
                };

                // Landscape needs GetSmallPagesTask to finish before the adapter is set, so it is
                // set from the handler; portrait sets it right away.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    new GetSmallPagesTask(getBaseContext(), mHandler).execute(mCatalog);
                } else {
                    setPagerAdapter();
                    loadingIndicator.setVisibility(View.GONE);
                }

                invalidateOptionsMenu();

            }
        };
    }

    /**
     * The snackbar stays until dismissed, and its action reopens the store picker through
     * editCityListener.
     */
    private void showSelectedCity() {
        citySnackbar = Snackbar
                .make(snackbarPosition, "Важи за " + selectedCity, Snackbar.LENGTH_INDEFINITE);

        citySnackbar
                .setAction("Промени", editCityListener)
                .show();
    }

    /**
     * A failed request still shows the catalog when a cached copy exists; otherwise the server
     * error replaces the loading spinner.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mCatalog.isCached()) {
                    setPagerAdapter();
                    loadingIndicator.setVisibility(View.GONE);
                } else {
                    showError(getString(R.string.error_no_server_connection));
                }
            }
        };
    }

    /**
     * A new adapter is built on every call, in two-page mode whenever the device is in landscape,
     * and then the pager jumps back to currentPage.
     */
    private void setPagerAdapter() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.setAdapter(new FragmentWebPagerAdapter(getSupportFragmentManager(), mCatalog, true));
        } else {
            mViewPager.setAdapter(new FragmentWebPagerAdapter(getSupportFragmentManager(), mCatalog, false));
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        // Pages 0 and 1 both map to the first item, so the jump is skipped for them.
        if (currentPage > 1) {
            goToPage(currentPage);
        }
    }

    /**
     * Called again after each invalidateOptionsMenu, so titles and icons follow the current page,
     * bookmarks, read state and fullscreen state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reader, menu);

        int pageCurentItem;

        MenuItem actionTextPages = menu.findItem(R.id.action_textPages);
        MenuItem actionView = menu.findItem(R.id.action_view);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FragmentWebPagerAdapter adapter = (FragmentWebPagerAdapter) mViewPager.getAdapter();

            if (adapter != null) {
                if (adapter.isLandscape()) {
                    actionView.setTitle("Показвай по 1стр");
                } else {
                    actionView.setTitle("Показвай по 2стр");
                }
            }
            actionView.setVisible(true);
        } else {
            actionView.setVisible(false);
        }

        menu.findItem(R.id.action_company_more).setTitle("Повече за " + dbCatalog.getCompany().getBgName());

        MenuItem read = menu.findItem(R.id.action_read);
        if (dbCatalog.getRead()) {
            read.setTitle("Маркирай непрочетен");
        } else {
            read.setTitle("Маркирай прочетен");
        }

        MenuItem fullScreen = menu.findItem(R.id.action_fullscreen);
        if (fullScrean) {
            fullScreen.setIcon(getIcon(Iconify.IconValue.fa_compress));
            fullScreen.setTitle("Изход Цял Екран");
        } else {
            fullScreen.setIcon(getIcon(Iconify.IconValue.fa_expand));
            fullScreen.setTitle("Цял Екран");
        }

        // The label is position + 1, but in two-page mode past the first item it becomes position
        // * 2; position 3 reads page 4 in single-page mode and page 6 in two-page mode.
        pageCurentItem = mViewPager.getCurrentItem();

        if (mCatalog != null) {
            actionTextPages.setTitle("Стр." + (pageCurentItem + 1) + '/' + mCatalog.getPages());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (pageCurentItem > 0 && mViewPager.getAdapter() != null && ((FragmentWebPagerAdapter) mViewPager.getAdapter()).isLandscape()) {
                    int page = pageCurentItem * 2;
                    actionTextPages.setTitle("Стр." + page + '/' + mCatalog.getPages());
                }
            }

            // A catalog flagged landscape keeps one page per item, so the page-count toggle is
            // hidden even when the device is in landscape.
            if (mCatalog.isLandscape()) {
                actionView.setVisible(false);
            }
        }

        if (catBookmarks != null) {
            MenuItem actionBookmark = menu.findItem(R.id.action_bookmark);

            actionBookmark.setIcon(getIcon(Iconify.IconValue.fa_bookmark));

            // As in onPageSelected, two-page mode doubles the position and also checks the
            // right-hand page.
            FragmentWebPagerAdapter pagerAdapter = (FragmentWebPagerAdapter) mViewPager.getAdapter();
            boolean spread = pagerAdapter != null && pagerAdapter.isLandscape();
            Bookmark bookmark = catBookmarks.get(spread ? pageCurentItem * 2 : pageCurentItem + 1);
            if (spread && bookmark == null) {
                bookmark = catBookmarks.get(pageCurentItem * 2 + 1);
            }

            if (bookmark != null) {
                actionBookmark.setTitle("Отметка(edit)");
            }
        }

        MenuItem actionPrevious = menu.findItem(R.id.action_previous);
        actionPrevious.setIcon(getIcon(Iconify.IconValue.fa_chevron_left));

        MenuItem actionNext = menu.findItem(R.id.action_next);
        actionNext.setIcon(getIcon(Iconify.IconValue.fa_chevron_right));

        return true;
    }

    /**
     * Every branch below uses the adapter and position read once here, before any change.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu tap in fullscreen restarts the 4.2-second hide timer.
        if (fullScrean) {
            delaydHide();
        }

        int currentItem = mViewPager.getCurrentItem();

        FragmentWebPagerAdapter adapter = (FragmentWebPagerAdapter) mViewPager.getAdapter();

        if (item.getItemId() == R.id.action_previous) {
            mViewPager.setCurrentItem(currentItem - 1);
            return true;
        } else if (item.getItemId() == R.id.action_next) {
            mViewPager.setCurrentItem(currentItem + 1);
            return true;
        } else if (item.getItemId() == R.id.action_view && adapter != null) {
            // Switching pages per item swaps in a new adapter with the opposite mode and updates
            // the item title to offer the reverse switch.
            if (adapter.isLandscape()) {
                item.setTitle("Показвай по 2стр");
                mViewPager.setAdapter(new FragmentWebPagerAdapter(getSupportFragmentManager(), mCatalog, false));
            } else {
                item.setTitle("Показвай по 1стр");
                mViewPager.setAdapter(new FragmentWebPagerAdapter(getSupportFragmentManager(), mCatalog, true));
            }
            return true;
        } else if (item.getItemId() == R.id.action_textPages) {

            View menuItemView = findViewById(R.id.action_textPages);
            PopupMenu popup = new PopupMenu(this, menuItemView);

            // Each popup entry uses its page number as group, id and order, so the clicked item's
            // id is the 1-based page passed to goToPage.
            for (int j = 1; j <= mCatalog.getPages(); j++) {
                popup.getMenu().add(j, j, j, "Стр." + j + "/" + mCatalog.getPages());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    goToPage(item.getItemId());

                    return true;
                }
            });
            popup.show();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_company_more) {
            Intent intent = new Intent(this, CompanyActivity.class);
            intent.putExtra("company", dbCatalog.getCompany());
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_bookmark) {
            showBookmarkDialog(adapter != null && adapter.isLandscape());
            return true;
        } else if (item.getItemId() == R.id.action_search) {
            showSearchDialog();
        } else if (item.getItemId() == R.id.action_fullscreen) {
            // Each tap flips the system bars and then undoes or applies the toolbar layout, alpha
            // and hide timer that onCreate applies at start.
            toggleHideyBar();
            if (fullScrean) {
                final Toolbar toolbar = findViewById(R.id.toolbar);
                final LinearLayout pager_fragment = findViewById(R.id.reader);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pager_fragment.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, R.id.toolbar);

                toolbar.getBackground().setAlpha(255);
                fullScrean = false;
                item.setIcon(getIcon(Iconify.IconValue.fa_expand));
                item.setTitle("Цял Екран");

                mHideToolbarHandler.removeMessages(0);
            } else {
                final Toolbar toolbar = findViewById(R.id.toolbar);
                final LinearLayout pager_fragment = findViewById(R.id.reader);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)pager_fragment.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, 0);

                toolbar.getBackground().setAlpha(215);
                fullScrean = true;
                delaydHide();
                item.setIcon(getIcon(Iconify.IconValue.fa_compress));
                item.setTitle("Изход Цял Екран");
            }
            return true;
        } else if (id == R.id.action_read) {
            CatalogsDataSource catalogsDataSource = new CatalogsDataSource(getApplicationContext());
            catalogsDataSource.open();
            if (dbCatalog.getRead()) {
                catalogsDataSource.markUnRead(dbCatalog);
            } else {
                catalogsDataSource.markRead(dbCatalog);
            }
            catalogsDataSource.close();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an edit dialog when currentPage already has a bookmark, otherwise a dialog for a new
     * bookmark on that page; the landscape flag is passed on to the dialog.
     */
    private void showBookmarkDialog(boolean isLandscape) {
        BookmarkDialog bookmarkDialog = new BookmarkDialog(this, currentPage);
        Bookmark bookmark = catBookmarks.get(currentPage);

        if (bookmark != null) {
            bookmarkDialog = new BookmarkDialog(this, bookmark);
        }

        bookmarkDialog.setListener(this);

        if (isLandscape) {
            bookmarkDialog.setLandscape();
        }
        bookmarkDialog.show();
    }

    private void showSearchDialog() {
        SearchDialog searchDialog = new SearchDialog(this, dbCatalog.getId());
        searchDialog.setListener(this);
        searchDialog.show();
    }


    /**
     * The query is form-encoded into the web search URL for the opened catalog; "coffee beans"
     * becomes "coffee+beans" in "search/<id>?query=coffee+beans".
     */
    @Override
    public void search(String query) {
        Intent intent = new Intent(getBaseContext(), WebActivity.class);
        String encodedQuery;
        try {
            // If UTF-8 encoding throws, the raw query is put in the URL unencoded.
            encodedQuery = URLEncoder.encode(String.valueOf(query), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedQuery = query;
        }
        String url = HttpKataloziManager.WEB_BASE + "search/" + dbCatalog.getId() + "?query=" + encodedQuery;
        intent.putExtra("url", url);
        Log.d("TAG", "setOnKeyListener: " + url);
        startActivity(intent);
    }

    /**
     * Expands the sliding panel and fills it with one entry per store of every version; choosing a
     * store switches mCatalog to that store's version.
     */
    private void setupSlideView() {
        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });

        slideView = (SlidingListFragment) getSupportFragmentManager().findFragmentById(R.id.more_info_fragment);
        // Without the list fragment the panel is still expanded but stays empty and without
        // listeners.
        if (slideView == null) {
            return;
        }

        slideView.setToolbarTitle("Избери магазин:");
        slideView.setCloseListener(new SlidingListPanel() {
            @Override
            public void onCloseSlidingListPanel() {
                // The close control toggles the panel, expanding it when collapsed and collapsing
                // it otherwise.
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

            @Override
            public void onItemClick(InfoItem item) {
                // Each list entry carries its catalog version, set by getStoresItemInfo; it
                // becomes the displayed catalog, reloaded the same way successListener does.
                mCatalog = (Catalog) item.getItem();

                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        if (msg.what == GetSmallPagesTask.DID_SUCCEED) {
                            setPagerAdapter();
                        }
                    }
                };

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    new GetSmallPagesTask(getBaseContext(), mHandler).execute(mCatalog);
                } else {
                    setPagerAdapter();
                }

            }
        });

        slideView.setListItems(getStoresItemInfo());
    }

    /**
     * Returns the version that has a store in the given city, or null; the break leaves only the
     * store loop, so when several versions match, the last one wins.
     */
    private Catalog getCatalogFor(String selectedCity) {
        Catalog catalog = null;
        for (Catalog version : mCatalog.getVersions()){
            for (Store store : version.getStores()) {
                if (store.getCity().equals(selectedCity)) {
                    catalog = version;
                    break;
                }
            }
        }
        return catalog;
    }

    /**
     * Builds one entry per store rather than per version, so a version with three stores is listed
     * three times, each pointing to the same version.
     */
    private ArrayList<InfoItem> getStoresItemInfo() {
        ArrayList<InfoItem> infoItems = new ArrayList<>();
        for (Catalog version : multiVersionCat.getVersions()) {
            for (Store store : version.getStores()) {
                InfoItem infoItem = new InfoItem(store.getName(), store.getAddress());
                infoItem.setItem(version);
                infoItems.add(infoItem);
            }
        }

        return infoItems;
    }

    /**
     * Each flag is XOR-flipped, so two calls restore the starting bits; from no flags set, one
     * call sets all three and a second clears them.
     */
    public void toggleHideyBar() {

        // The UI options currently enabled are represented by a bitfield.
        int uiOptions = mDecorView.getSystemUiVisibility();
        int newUiOptions = uiOptions;

        // Navigation bar hiding
        newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Status bar hiding
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;

        // Sticky immersive mode: not reset unless the user swipes to reveal the bars.
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mDecorView.setSystemUiVisibility(newUiOptions);
    }

    /**
     * Builds an action-bar-sized icon in the app's R.color.sport colour for menu items.
     */
    private Drawable getIcon(Iconify.IconValue icon) {

        int colour = getResources().getColor(R.color.sport);

        return new IconDrawable(this, icon)
                .actionBarSize()
                .color(colour);
    }

    /**
     * Only acts in fullscreen; showing the bar also restarts the hide timer so it hides again
     * after the delay.
     */
    public void toggleToolbar() {
        if (fullScrean) {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
                delaydHide();
            }
        }
    }

    /**
     * Removing the queued message first means repeated calls extend the delay instead of stacking
     * hides; the bar hides 4200 ms after the last call.
     */
    public void delaydHide() {
        mHideToolbarHandler.removeMessages(0);
        mHideToolbarHandler.sendEmptyMessageDelayed(0, 4200);
    }


    /**
     * Turns a 1-based page into a pager position and moves there on the UI thread.
     */
    public void goToPage(int page) {

        FragmentWebPagerAdapter adapter = (FragmentWebPagerAdapter) mViewPager.getAdapter();

        // In two-page mode the page is halved with integer division, so pages 6 and 7 both give
        // position 3; otherwise page 6 gives position 5.
        final int tempPos = (adapter != null && adapter.isLandscape() && page > 0)
                ? Math.round(page / 2)
                : page - 1;
        Log.e("demo", "go to page:" + page + " tempPos" + tempPos);

        // runOnUiThread runs the move at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.e("demo", "Runnable run method:");
                mViewPager.setCurrentItem(tempPos);
            }
        });
    }


    /**
     * Saves the bookmark, adds it to the page-keyed map so page lookups see it at once, refreshes
     * the menu and shows it in a lasting snackbar.
     */
    @Override
    public void addBookmark(int page, String note) {
        Bookmark bookmark = new Bookmark(page, dbCatalog, note);
        bookmarkManager.addBookmark(bookmark);
        catBookmarks.put(page, bookmark);


        invalidateOptionsMenu();

        bookmarkMsg = Snackbar
                .make(snackbarPosition, "Отметка : " + note, Snackbar.LENGTH_INDEFINITE);

        bookmarkMsg
                .setAction("edit", snackOnClickListener)
                .show();
    }

    @Override
    public void removeBookmark(Bookmark bookmark) {
        bookmarkManager.removeBookmark(bookmark);
        catBookmarks.remove(bookmark.getPage());
        invalidateOptionsMenu();
    }

    @Override
    public void saveBookmark(Bookmark bookmark, String note) {
        bookmarkManager.updateBookmarkNote(bookmark, note);
        bookmarkMsg = Snackbar
                .make(snackbarPosition, "Отметка : " + bookmark.getNote(), Snackbar.LENGTH_INDEFINITE);
        bookmarkMsg
                .setAction("edit", snackOnClickListener)
                .show();

    }

    /**
     * Replaces the spinner with the message and a reload button; each call sets the button's click
     * listener again.
     */
    private void showError(String msg) {
        loadingProgress.setVisibility(View.GONE);
        error_msg.setVisibility(View.VISIBLE);
        error_msg.setText(msg);
        relaodBB.setVisibility(View.VISIBLE);
        relaodBB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while still offline does nothing, so the error view stays; otherwise the
                // spinner returns and the catalog is requested again.
                if (!isOnline()) {
                    return;
                }

                loadingProgress.setVisibility(View.VISIBLE);
                error_msg.setVisibility(View.GONE);
                relaodBB.setVisibility(View.GONE);
                HttpKataloziManager.getInstance().getCatalogRequest(getBaseContext(), successListener(), errorListener(), mCatalog.getId());
            }
        });
    }
}
