/*
 * Shows one company passed in the intent as "company": its logo, its catalogs from the local
 * database in a horizontal list, a description, a subscribe toggle and a sliding panel of contact
 * and social links. When online, onCreate asks the server for the company's details and shows a
 * blocking progress dialog. On success, the result goes into webCompany, is stored locally, and
 * the description, stores button and panel items are refreshed; on error, only the progress dialog
 * is closed. The description, stores map and more-info panel all depend on webCompany, which stays
 * null offline or after a failed request. Clicks from several views go through ButtonOnClick,
 * which branches on view id.
 */
package net.mirilio.katalozi.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.mirilio.katalozi.Adapters.CatalogsAdapter;
import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.Databases.CompanyDataSource;
import net.mirilio.katalozi.Fragments.SlidingListFragment;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.Interfaces.SlidingListPanel;

public class CompanyActivity extends BaseActivity {
    /**
     * Taken from the intent, then replaced by whatever subscribe returns, so later toggles start
     * from the stored state.
     */
    private Company company;
    /**
     * Null until a server response arrives, and stays null when offline or when the request fails.
     */
    private Company webCompany;
    private TextView description;
    /**
     * False shows the 75-character preview of the description; true shows the full text.
     */
    private boolean showMoreDesc = false;
    private Button subs;
    /**
     * Non-null only while a progress dialog is showing; hideProgress resets it so a second dismiss
     * is skipped.
     */
    private ProgressDialog progress;
    private SlidingUpPanelLayout slidingLayout;
    private SlidingListFragment slideView;
    ArrayList<Catalog> catalogsList = new ArrayList<Catalog>();

    private RecyclerView recyclerView;
    private CatalogsAdapter rvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra must be present, because company is dereferenced right away for the logo and
        // the subscription state.
        company = (Company) intent.getSerializableExtra("company");

        ImageView image = findViewById(R.id.image);
        // Logo address is WEB_BASE + "img/logos/" + id + ".jpg"; for id 7 that is WEB_BASE
        // followed by "img/logos/7.jpg".
        String logoUrl = HttpKataloziManager.WEB_BASE + "img/logos/" + company.getId() + ".jpg";
        Picasso.get().load(logoUrl).into(image);

        subs = findViewById(R.id.subs);
        // The button is only changed when the company is subscribed; otherwise it keeps the text
        // from the layout.
        if (company.getSubs()) {
            subs.setText(getString(R.string.bb_remove_sub));
            subs.setTextColor(Color.RED);
        }

        CatalogsDataSource catsDb = new CatalogsDataSource(getApplicationContext());
        catsDb.open();
        // Each database access opens, queries and closes its own CatalogsDataSource.
        catalogsList = catsDb.getCatForCompany(company.getId());
        catsDb.close();

        // Lookup the recyclerview in activity layout
        recyclerView = findViewById(R.id.catalogs_recycler_view);
        // Set layout manager to position the items
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The horizontal orientation makes the catalogs scroll sideways.
        recyclerView.setLayoutManager(llm);
        rvAdapter = new CatalogsAdapter(this);
        rvAdapter.setItems(catalogsList);

        recyclerView.setAdapter(rvAdapter);

        description = findViewById(R.id.description);
        // At this point webCompany is null, so getDescText yields the "No description."
        // placeholder.
        description.setText(Html.fromHtml(getDescText()));
        final ScrollView scrollview = findViewById(R.id.scroll_view_content);
        scrollview.smoothScrollTo(0, 0);

        // fetch the web company details
        if (this.isOnline()) {
            // The response is delivered later, so onCreate finishes first and the listeners then
            // fill in the server data.
            HttpKataloziManager.getInstance().getCompanyRequest(getBaseContext(), successListener(), errorListener(), company.getId());
            showProgress(getString(R.string.loading_msg));
        }

        slidingLayout = findViewById(R.id.sliding_layout);
        // The panel starts hidden and is opened only through the more_bb button.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        slideView = (SlidingListFragment) getSupportFragmentManager().findFragmentById(R.id.more_info_fragment);
        slideView.setToolbarTitle(getString(R.string.label_more_info));
        // Empty at creation because webCompany is still null; the success listener fills it again
        // later.
        slideView.setListItems(genInfoList());

        // Closing the panel hides it, and picking an entry starts the intent that the InfoItem
        // builds.
        slideView.setCloseListener(new SlidingListPanel() {
            @Override
            public void onCloseSlidingListPanel() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }

            @Override
            public void onItemClick(InfoItem item) {
                startActivity(item.getIntent(getBaseContext()));
            }
        });
    }

    private Response.Listener successListener() {
        return new Response.Listener<Company>() {
            @Override
            public void onResponse(Company response) {
                webCompany = response;

                Button storesBb;

                CompanyDataSource datasource = new CompanyDataSource(getBaseContext());
                datasource.open();
                // The server copy is saved to the local database before the screen is updated.
                datasource.updateWebCompany(webCompany);
                datasource.close();

                storesBb = findViewById(R.id.stores_bb);
                // Assumes the server response always includes a stores list, since size() is
                // called on it directly.
                int storesNum = webCompany.getStores().size();

                description.setText(Html.fromHtml(getDescText()));
                storesBb.setText(getString(R.string.bb_company_stores, storesNum));
                // With no stores the button is hidden; otherwise its label shows the count.
                if (storesNum == 0)
                    storesBb.setVisibility(View.GONE);

                hideProgress();
                // The panel is rebuilt now that contacts and social links are available.
                slideView.setListItems(genInfoList());
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error webCompany stays null, so the description keeps its placeholder and the
                // stores button reports no server connection.
                hideProgress();
            }
        };
    }

    private void showProgress(String message) {
        // The message is used as the dialog title, and the dialog cannot be cancelled, so only
        // hideProgress closes it.
        progress = ProgressDialog.show(this, message, "", true, false);
    }

    private void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, so on first open the catalogs are queried twice.
        CatalogsDataSource catsDb = new CatalogsDataSource(getApplicationContext());
        catsDb.open();
        catalogsList = catsDb.getCatForCompany(company.getId());
        catsDb.close();
        rvAdapter.setItems(catalogsList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar gets no menu items.
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.company;
    }

    private String getDescText() {
        // Returns HTML for Html.fromHtml. No data gives the placeholder, and text under 75
        // characters is shown as is. Longer text is either cut to 75 characters plus the show-more
        // string, or shown in full plus the show-less string. A description of exactly 75
        // characters takes the cut branch, so it appears whole with the show-more string added.
        if (webCompany == null || webCompany.getDesc().length() == 0)
            return "No description.";

        if (webCompany.getDesc().length() < 75 )
            return webCompany.getDesc();

        String desc = webCompany.getDesc();
        return !showMoreDesc ?
                desc.substring(0,75) + getString(R.string.show_more_info) :
                desc + getString(R.string.show_less_info);
    }

    /**
     * Contacts go into the map first and social links second, so a social entry with the same key
     * replaces the contact entry. HashMap iteration order is undefined, so the panel's item order
     * is not fixed.
     */
    private ArrayList<InfoItem> genInfoList() {
        int color = getResources().getColor(R.color.genre);

        ArrayList<InfoItem> list = new ArrayList<InfoItem>();

        if (webCompany == null)
            return list;

        Map<String, String> m = new HashMap<String, String>();

        if (webCompany.getContacts() != null)
            m.putAll(webCompany.getContacts());

        if (webCompany.getSocial() != null)
            m.putAll(webCompany.getSocial());

        for (Map.Entry<String, String> e: m.entrySet()) {
            InfoItem item = new InfoItem(e.getKey(), e.getValue());
            list.add(item);
        }

        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, not only for home.
        return true;
    }

    /**
     * Dispatches on the clicked view's id; a tap on the description switches between the preview
     * and the full text.
     */
    public void ButtonOnClick(View v) {
        if (v.getId() == R.id.description) {
            showMoreDesc = !showMoreDesc;
            description.setText(Html.fromHtml(getDescText()));
        } else if (v.getId() == R.id.site) {
            String url = company.getSite();
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } else if (v.getId() == R.id.stores_bb) {
            String errorMsg = "";
            // Being offline is checked before missing server data, so the offline message wins
            // when both apply.
            if (isOnline() == false)
                errorMsg = getString(R.string.error_no_internet_connection);
            else if (webCompany == null)
                errorMsg = getString(R.string.error_no_server_connection);

            if (errorMsg.length() > 0) {
                Toast toast = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
                toast.show();
            } else {
                Intent storesIntent = new Intent(this, MapsActivity.class);
                // The server's stores list is passed whole to the map screen.
                storesIntent.putExtra("stores", webCompany.getStores());
                startActivity(storesIntent);
            }
        } else if (v.getId() == R.id.more_bb) {
            // The panel's links need the network, so it is refused offline; when online, each
            // click toggles the panel between expanded and hidden.
            if (isOnline() == false) {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
                toast.show();
                return;
            }
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            } else {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        } else if (v.getId() == R.id.subs) {
            CompanyDataSource datasource = new CompanyDataSource(this);
            datasource.open();
            // subscribe returns the updated company, and the button and message below follow that
            // returned state.
            company = datasource.subscribe(company);
            datasource.close();

            String toastText = "";
            Context context = getApplicationContext();

            if (company.getSubs()) {
                subs.setText(getString(R.string.bb_remove_sub));
                toastText = getString(R.string.toast_add_sub, company.getBgName());
                subs.setTextColor(Color.RED);
            } else {
                subs.setText(getString(R.string.bb_add_sub));
                subs.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                toastText = getString(R.string.toast_remove_sub, company.getBgName());
            }
            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
            toast.show();

        }
    }
}
