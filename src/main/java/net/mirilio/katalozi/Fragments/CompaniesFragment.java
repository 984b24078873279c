/*
 * Shows companies in a grid split into two sections, active and unactive, each led by a header row
 * that spans the full width. onCreateView keeps the recycler view and its context.
 * onActivityCreated reads both lists from CompanyDataSource into a map and builds the
 * CompaniesAdapter. onResume reads them again and hands a fresh map to the same adapter.
 */
package net.mirilio.katalozi.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.mirilio.katalozi.Adapters.CompaniesAdapter;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.Databases.CompanyDataSource;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Interfaces.HomeFragments;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompaniesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompaniesFragment extends Fragment implements HomeFragments {

    private CompaniesAdapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private String title;

    Context context;
    Menu mMenu;

    /**
     * Holds the active companies read in onActivityCreated.
     */
    ArrayList<Company> cList = new ArrayList<>();


    private String searchQuery ="";

    public CompaniesFragment() {
        // Required empty public constructor
    }


    public static CompaniesFragment newInstance() {
        return new CompaniesFragment();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return this.title;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        this.recyclerView = rootView.findViewById(R.id.catalogs_recycler_view);
        this.context = rootView.getContext();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        final CompanyDataSource data = new CompanyDataSource(getActivity());
        data.open();
        this.cList = data.getActiveCompanys();

        // The adapter takes its sections from this map under the keys "active" and "unactive";
        // both queries run before data is closed.
        Map<String, ArrayList> items = new HashMap<String, ArrayList>();
        items.put("active", data.getActiveCompanys());
        items.put("unactive", data.getUnActiveCompanys());
        data.close();

        this.recyclerViewAdapter = new CompaniesAdapter(items, this.context);
        this.recyclerView.setHasFixedSize(true);


        // The cast needs the recycler view to already have a GridLayoutManager from its layout.
        // The lookup below relies on recyclerViewAdapter being set just above it.
        final GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Example: with a span count of 3, a header position returns 3 and fills its row,
                // while each company returns 1, so three companies share a row.
                int viewType =  recyclerViewAdapter.getItemViewType(position);

                // The two section headers take the full row
                switch(viewType) {
                    case CompaniesAdapter.ITEM_VIEW_TYPE_ACTIVE:
                    case CompaniesAdapter.ITEM_VIEW_TYPE_UNACTIVE:
                        return manager.getSpanCount();

                    default:
                        return 1;
                }
            }
        });


        this.recyclerView.setAdapter(recyclerViewAdapter);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so the menu can be reached later; nothing is added to it here.
        mMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // onResume runs after onActivityCreated, so the adapter already exists; both lists are
        // reread every time the page is shown and replace the adapter's items.
        final CompanyDataSource data = new CompanyDataSource(getActivity());
        data.open();
        Map<String, ArrayList> localMap = new HashMap<String, ArrayList>();
        localMap.put("active", data.getActiveCompanys());
        localMap.put("unactive", data.getUnActiveCompanys());
        data.close();

        recyclerViewAdapter.setItems(localMap);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
