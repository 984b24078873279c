/*
 * Shows a catalog's pages as a swipeable full-screen image gallery, with a page spinner in the
 * toolbar. onCreate reads the Catalog from the intent and builds one spinner label per page, then
 * getCatPages builds one image URL per page and passes them to setPagesAdapter. The adapter's
 * change listener stores currentPos and calls invalidateOptionsMenu, so onPrepareOptionsMenu moves
 * the spinner to match. Picking a spinner entry or the next and previous items moves the pager
 * back the other way. onPrepareOptionsMenu relies on the spinner that onCreateOptionsMenu creates,
 * so that call must come first.
 */
package net.mirilio.katalozi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.util.HttpKataloziManager;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class Reader2 extends BaseActivity {
    static String APP = "Reader2MLog";
    Menu mMenu;
    UrlPagerAdapter pagerAdapter;
    Spinner pagesSppiner;
    ArrayList<String> pages;
    private GalleryViewPager mViewPager;
    private Catalog catalog;
    private int currentPos;
    private CatalogsDataSource datasource;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen window flag plus the low-profile UI option dims the system bars, leaving
        // the page image most of the screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);

        catalog = (Catalog) getIntent().getSerializableExtra("catalog");
        pages = new ArrayList<String>();
        // Labels are 1-based while pager items are 0-based, so spinner position i matches pager
        // item i. For example, a 12-page catalog gives "Стр.1/12" through "Стр.12/12".
        for (int i = 1; i <= catalog.getPages(); i++) {
            pages.add("Стр." + i + "/" + catalog.getPages());
        }
        currentPos = 0;
        logHeap(this.getClass());
        // The pager must be looked up before getCatPages, because setPagesAdapter attaches the new
        // adapter to it.
        mViewPager = findViewById(R.id.viewer);
        getCatPages();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.reader;
    }

    private void setPagesAdapter(ArrayList<String> list) {
        this.pagerAdapter = new UrlPagerAdapter(this, list);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                currentPos = currentPosition;
                invalidateOptionsMenu();
                System.gc();
                // currentPosition is zero-based, so in a 12-page catalog position 11 is the last
                // page, because 11 + 1 equals 12. The catalog is marked read and the toast is
                // shown each time that page is reached, with the data source opened and closed
                // around the single write.
                if (currentPos + 1 == catalog.getPages()) {
                    datasource = new CatalogsDataSource(getApplicationContext());
                    datasource.open();
                    datasource.markRead(catalog);
                    datasource.close();
                    Toast toast = Toast.makeText(getApplicationContext(), "Последната страница на каталога.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
                    toast.show();
                }
            }
        });
        mViewPager.setAdapter(pagerAdapter);
    }

    private void getCatPages() {
        ArrayList<String> urls = new ArrayList<String>();
        String server = HttpKataloziManager.WEB_BASE + "catalogs/";
        String baseUrl = server + catalog.getId();

        for (int i = 1; i <= catalog.getPages(); i++) {
            // Each page maps to a numbered JPEG under the catalog's id. For example, id 57 and
            // page 3 give WEB_BASE + "catalogs/57/3.jpg".
            urls.add(String.format("%s/%d.jpg", baseUrl, i));
        }

        setPagesAdapter(urls);
    }

    // Warns at most once a day when the VM heap limit is below 30 MB.
    public void logHeap(final Class clazz) {
        Double allocated = new Double(Runtime.getRuntime().maxMemory()) / new Double((1024 * 1024));
        if (allocated < 30) {
            Long lastMsg = System.currentTimeMillis() / 1000;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored value is the earliest time, in seconds, at which the warning may show
            // again. A missing key reads as 0, so the first check always passes.
            long lastMsgTime = prefs.getLong("vmMassage", 0);
            if (lastMsg > lastMsgTime) {

                new AlertDialog.Builder(this).setTitle("Проблем!VM Heap по-малък от 30mb").setMessage("За момента приложението не е оптимизирано да работи с по-малко от 30мб VM Heap. Пишете на support@reader.example за повече инфо.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
                SharedPreferences.Editor editor = prefs.edit();
                // Storing now plus 86400 seconds makes lastMsg > lastMsgTime fail until a full day
                // has passed.
                editor.putLong("vmMassage", lastMsg + (60 * 60 * 24));
                editor.commit();
            }
        }
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = new MenuInflater(this);
        super.onCreateOptionsMenu(menu);
        mMenu = menu;
        if (menu != null) {
            mi.inflate(R.menu.reader, menu);
        }
        // The spinner is the action view of the textPages menu item. Its adapter reuses the pages
        // list, so each entry lines up with a pager item.
        MenuItem spinner = menu.findItem(R.id.textPages);
        pagesSppiner = (Spinner) spinner.getActionView();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, pages);
        pagesSppiner.setAdapter(adapter);
        pagesSppiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                       // Moving the pager also fires the adapter's
                                                       // onItemChange, which updates currentPos and
                                                       // refreshes the menu.
                                                       mViewPager.setCurrentItem(position);
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> parent) {
                                                   }
                                               }
        );
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called after invalidateOptionsMenu, this keeps the spinner on the page the pager last
        // reported.
        pagesSppiner.setSelection(currentPos);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next) {
            // The next and previous items only offset currentPos by one. ViewPager clamps the
            // target to its item range, so stepping past either end stays on the first or last
            // page.
            mViewPager.setCurrentItem(currentPos + 1);
            return true;
        } else if (item.getItemId() == R.id.previous) {
            mViewPager.setCurrentItem(currentPos - 1);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
    }

}
