/*
 * Shows a closable panel with a toolbar and a vertical list of InfoItem rows, and passes the close
 * action and row taps to a SlidingListPanel. onViewCreated builds the toolbar menu, the
 * RecyclerView and its SlidingListAdapter over an empty list. The host then fills the list through
 * setListItems and names the receiver with setCloseListener. Both the close item and row taps call
 * that receiver directly, so it must be set before the user can touch the panel. The setters that
 * touch views only work after onViewCreated has run.
 */
package net.mirilio.katalozi.Fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import net.mirilio.katalozi.Adapters.SlidingListAdapter;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.Interfaces.SlidingListPanel;
import net.mirilio.katalozi.util.RecyclerItemClickListener;
import net.mirilio.katalozi.util.SampleDivider;

public class SlidingListFragment extends Fragment {

  private Toolbar toolbar;
  private RecyclerView recyclerView;
  /**
   * Backing list of the rows. The row click handler reads this field at tap time, so positions
   * always resolve against the latest list passed to setListItems.
   */
  private ArrayList<InfoItem> mItems;
  private SlidingListPanel mListener;
  private SlidingListAdapter recyclerAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(
      R.layout.sliding_fragment_layout,
      container,
      false
    );
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.toolbar = view.findViewById(R.id.toolbar);
    this.toolbar.inflateMenu(R.menu.menu_company_sliding_fragment);
    // Replaces the icon of the menu's first item with a glyph drawn by getIcon.
    this.toolbar.getMenu().getItem(0).setIcon(getIcon(Iconify.IconValue.fa_close));
    this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if(id == R.id.action_close) {
          mListener.onCloseSlidingListPanel();
        }
        // Returning false leaves the click reported as unhandled.
        return false;
      }
    });

    this.recyclerView = view.findViewById(R.id.recycler_view);

    // use this setting to improve performance if you know that changes
    // in content do not change the layout size of the RecyclerView
    recyclerView.setHasFixedSize(true);

    // use a linear layout manager
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

    ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(mLayoutManager);

    SampleDivider sampleDivider = new SampleDivider(getActivity());
    recyclerView.addItemDecoration(sampleDivider);
    // specify an adapter
    mItems = new ArrayList<>();
    // Starts with an empty list so the panel can be shown before setListItems supplies data.
    recyclerAdapter = new SlidingListAdapter(mItems, getActivity());
    recyclerView.setAdapter(recyclerAdapter);

    getAdapter().setClickListener(new RecyclerItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
       mListener.onItemClick(mItems.get(position));
      }

      @Override
      public void onLongPressItemClick(View view, int position) {

      }
    });

  }

  public void setToolbar() {

  }

  /**
   * Builds an action-bar-sized icon tinted with the colorTransWhite resource. It reads resources
   * and the context, so the fragment must be attached.
   */
  public Drawable getIcon(Iconify.IconValue value) {
    int selectedTrans = getResources().getColor(R.color.colorTransWhite);
    return new IconDrawable(getContext(), value).actionBarSize().color(selectedTrans);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Replaces both the field and the adapter's data. It must run after onViewCreated, because
   * recyclerAdapter is created there.
   */
  public void setListItems(ArrayList<InfoItem> mItems) {
    this.mItems = mItems;
    recyclerAdapter.setItems(this.mItems);
  }

  /**
   * Casts whatever adapter the RecyclerView holds, which is the SlidingListAdapter set in
   * onViewCreated.
   */
  public SlidingListAdapter getAdapter() {
    return (SlidingListAdapter) recyclerView.getAdapter();
  }

  public Toolbar getToolbar() {
    return toolbar;
  }

  public void setToolbarTitle(String title) {
    this.toolbar.setTitle(title);
  }

  public void setCloseListener(SlidingListPanel listener) {
    mListener = listener;
  }
}
