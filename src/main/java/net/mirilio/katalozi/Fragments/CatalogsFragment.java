/*
 * Shared base of the catalogue grid screens. onCreateView inflates the grid and wires the reload
 * button to post a ReloadCatalogs event. It also sizes rows so that full-row items span the whole
 * grid. Registration with the default EventBus lasts from view creation to onDestroyView, so
 * events arrive only while the views that a subclass's onEvent methods touch exist; subclasses
 * fill catalogsList and the adapter.
 */
package net.mirilio.katalozi.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.mirilio.katalozi.Adapters.CatalogsAdapter;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Events.ReloadCatalogs;

/**
 * Grid of catalogues with an empty-list text and a reload button. Subclasses fill catalogsList
 * and receive EventBus events in their onEvent methods while their view exists.
 */
public abstract class CatalogsFragment extends Fragment {

    protected ArrayList<Catalog> catalogsList = new ArrayList<>();
    protected TextView emptyListTextView;
    protected Button reloadBB;
    protected CatalogsAdapter rvAdapter;
    protected Context mContext;
    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        // Context of the inflated view, kept for the adapter and for subclasses.
        mContext = rootView.getContext();
        // Lets subclasses contribute menu items.
        setHasOptionsMenu(true);

        emptyListTextView = rootView.findViewById(R.id.text);
        reloadBB = rootView.findViewById(R.id.addButton);
        // The button only posts the event; whichever subscriber is registered does the reloading.
        reloadBB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ReloadCatalogs());
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.catalogs_recycler_view);
        rvAdapter = new CatalogsAdapter(mContext);
        // The layout manager comes from the layout file, and this cast requires it to be a
        // GridLayoutManager.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three spans, for example, an item the adapter marks as a full row takes all
                // three cells and every other item takes one.
                return rvAdapter.isFullRow(position) ? manager.getSpanCount() : 1;
            }
        });
        recyclerView.setAdapter(rvAdapter);

        // Registered last, once the views exist for event handlers to update.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, matching the registration in onCreateView, so a
        // recreated view does not add a second registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
