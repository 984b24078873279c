/*
 * Lets the user subscribe to and unsubscribe from companies in a searchable grid. Active companies
 * are read once from the local database into cList and given to a CompanyGridAdapter in edit mode.
 * Tapping a tile toggles its subscription through CompanyDataSource.subscribe, puts the returned
 * company back at the same index and asks the adapter to restyle the tapped view. The search box
 * filters the adapter on every change and remembers the query so a rebuilt menu can restore it.
 */
package net.mirilio.katalozi.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

import net.mirilio.katalozi.Adapters.CompanyGridAdapter;
import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.Databases.CompanyDataSource;
import net.mirilio.katalozi.R;

public class EditSubsActivity extends BaseActivity {
    GridView gridView;
    ArrayList<Company> cList = new ArrayList<Company>();
    private SearchView searchView;
    /**
     * Starts as an empty string so the length check in onCreateOptionsMenu is safe before any
     * search.
     */
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gridView = findViewById(R.id.grid_view);
        setTitle(getString(R.string.select_subs_title));
        searchQuery = "";

        CompanyDataSource companiesDb = new CompanyDataSource(getApplicationContext());
        companiesDb.open();
        // Only active companies are listed, and they are loaded once, not on each resume.
        cList = companiesDb.getActiveCompanys();
        companiesDb.close();

        CompanyGridAdapter gridAdapter = new CompanyGridAdapter(EditSubsActivity.this, cList, CompanyGridAdapter.EDIT_SUB);

        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                 Company company = cList.get(position);
                 CompanyDataSource datasource = new CompanyDataSource(getApplicationContext());
                 datasource.open();

                 // subscribe returns the company with its new subscription state, which replaces
                 // the old object.
                 company = datasource.subscribe(company);
                 datasource.close();

                 // Removing and re-inserting at the same index keeps the grid order unchanged
                 // while storing the updated company.
                 cList.remove(position);
                 cList.add(position, company);
                 ((CompanyGridAdapter) gridView.getAdapter()).setSubs(v);
             }
        });
    }
    @Override
    protected int getLayoutResource() {
        return R.layout.edit_subs_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_subs, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);

        // If a query was saved earlier, the search view opens expanded with that text instead of
        // collapsed.
        if (searchQuery.length() > 0) {
            searchView.setIconifiedByDefault(false);
            searchView.setQuery(searchQuery, false);
        }

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke and saves the text so it survives a rebuilt menu.
                searchQuery = newText;
                ((CompanyGridAdapter) gridView.getAdapter()).filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                ((CompanyGridAdapter) gridView.getAdapter()).filter(query);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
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
}
