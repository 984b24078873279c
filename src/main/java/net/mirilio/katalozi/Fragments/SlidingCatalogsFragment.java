/*
 * A panel fragment with a toolbar and a horizontal list of catalogs, used inside MapFragment's
 * sliding layout. The host sets the title and a SlidingListPanel listener, and later passes in a
 * company's catalogs through setCatalogsList. The toolbar's close item notifies that listener. The
 * setters use the toolbar and adapter created in onViewCreated, so they need the view to exist.
 */
package net.mirilio.katalozi.Fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;

import net.mirilio.katalozi.Adapters.CatalogsAdapter;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Interfaces.SlidingListPanel;

public class SlidingCatalogsFragment extends Fragment {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CatalogsAdapter rvCatAdapter;
    private SlidingListPanel mListener;


    public SlidingCatalogsFragment() {
        // Required empty public constructor
    }
    public static SlidingCatalogsFragment newInstance(String param1, String param2) {
        return new SlidingCatalogsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sliding_catalogs, container, false);
    }
    /**
     * Starts empty, so the adapter has a list before the host supplies catalogs; setCatalogsList
     * replaces it.
     */
    ArrayList<Catalog> catalogsList = new ArrayList<>();
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        toolbar = view.findViewById(R.id.toolbar);

        toolbar.inflateMenu(R.menu.menu_company_sliding_fragment);
        // The first item of the inflated toolbar menu is treated as the close item and gets a font
        // icon in place of its resource icon.
        MenuItem close= toolbar.getMenu().getItem(0);

        close.setIcon(getIcon(Iconify.IconValue.fa_close));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Only action_close is handled. It calls the listener from setCloseListener, which
                // must be set before the user taps the item.
                if(id == R.id.action_close){
                    mListener.onCloseSlidingListPanel();
                }
                return false;
            }
        });

        recyclerView = view.findViewById(R.id.catalogs_recycler_view );
        // Horizontal and not reversed, so the catalogs scroll sideways in the panel.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(llm);
        rvCatAdapter = new CatalogsAdapter(getContext());
        rvCatAdapter.setItems(catalogsList);
        recyclerView.setAdapter(rvCatAdapter);


    }


    public Drawable getIcon(Iconify.IconValue icon){
        // Builds an action-bar-sized Iconify glyph tinted with colorTransWhite.
        int color=getResources().getColor(R.color.colorTransWhite);
        return  new IconDrawable(getContext(), icon).actionBarSize().color(color);
    }
    public void setCatalogsList(ArrayList<Catalog> catalogsList ){
        this.catalogsList = catalogsList;
        // The new list also goes to the adapter, so the shown items change at once.
        rvCatAdapter.setItems(catalogsList);
    }

    public CatalogsAdapter getAdapter(){
        // Casts the RecyclerView's adapter back to the CatalogsAdapter set in onViewCreated.
        return (CatalogsAdapter)recyclerView.getAdapter();
    }
    public Toolbar getToolbar(){
        return this.toolbar;
    }
    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }
    public void setCloseListener(SlidingListPanel listener){
        this.mListener = listener;
    }
}
