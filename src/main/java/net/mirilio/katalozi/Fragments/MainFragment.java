/*
 * Shows the locally stored catalogs in the list set up by CatalogsFragment, and refills that list
 * when its view is built or a ReloadEvent arrives. Both cases go through updateCatalogs, which
 * reads the catalog database, switches the empty-state text and reload button, and hands the rows
 * to the inherited adapter. The options menu adds the main menu and a settings entry.
 */
package net.mirilio.katalozi.Fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import net.mirilio.katalozi.Activities.SettingsActivity;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.MainActivity;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Events.ReloadEvent;
import net.mirilio.katalozi.util.Interfaces.HomeFragments;

public class MainFragment extends CatalogsFragment implements HomeFragments{

    private String searchQuery;
    private SearchView searchView;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // updateCatalogs writes to the inherited text view, button and adapter, so it runs only
        // after super.onCreateView has built the view.
        updateCatalogs();
        return rootView;
    }
    /**
     * Called for each ReloadEvent; repeats the same database read as the first fill, so the list
     * matches the catalogs stored at that moment.
     */
    public void onEvent(ReloadEvent event) {
        Log.e("demo", "reload main fargment list");
        updateCatalogs();
    }



    /**
     * Opens the catalog database only for this read and closes it before any UI work. With no rows
     * and no connection it shows the no-internet text and the reload button. With no rows while
     * online, those views keep their previous state. With rows, the text is cleared and the button
     * hidden. The host activity must be a MainActivity for the online check.
     */
    public void updateCatalogs(){
        CatalogsDataSource dbCatalogs = new  CatalogsDataSource(getActivity());
        dbCatalogs.open();
        catalogsList = dbCatalogs.getAllCatalogs();
        dbCatalogs.close();
        if(catalogsList.size()==0){
            if (!((MainActivity) getActivity()).isOnline()) {
                emptyListTextView.setText(getString(R.string.error_no_internet_connection));
                reloadBB.setText(R.string.reload_list_bb);
                reloadBB.setVisibility(View.VISIBLE);
            }
        }else{
            emptyListTextView.setText("");
            reloadBB.setVisibility(View.GONE);
        }
        // The adapter gets the list in every case, so an empty read also empties the shown list.
        rvAdapter.setItems(catalogsList);
        rvAdapter.showHeader = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            inflater.inflate(R.menu.menu_main, menu);
        }
        if(getActivity()==null){
            return;
        }
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The SearchView is stored only when the inflated menu contains the search item.
        if (menu.findItem(R.id.action_search) != null) {
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Menu item id 1 opens the settings screen; any other id is passed to the superclass.
            case 1:
                Intent intent = new Intent(mContext, SettingsActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
