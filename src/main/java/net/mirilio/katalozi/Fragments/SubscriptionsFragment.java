/*
 * Shows the user's subscribed catalogs in the list inherited from CatalogsFragment and offers a
 * way into EditSubsActivity to change them. The list is re-read from CatalogsDataSource when the
 * view is created, when the fragment resumes and when a ReloadEvent arrives. An empty result shows
 * a message and a button that opens the editor. A plus item in the options menu opens the same
 * editor.
 */
package net.mirilio.katalozi.Fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import net.mirilio.katalozi.Activities.EditSubsActivity;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Events.ReloadEvent;
import net.mirilio.katalozi.util.Interfaces.HomeFragments;

public class SubscriptionsFragment extends CatalogsFragment implements HomeFragments {

	private Menu mMenu;
	private SearchView searchView;
	private String searchQuery;
	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment SubscriptionsFragment.
	 */
	public static SubscriptionsFragment newInstance() {
		return new SubscriptionsFragment();
	}

	public SubscriptionsFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A title in the arguments overrides the inherited field. newInstance sets no
			// arguments, so this applies only when a caller adds them.
			title = getArguments().getString("title");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The parent inflates the layout and creates reloadBB, emptyListTextView and rvAdapter,
		// which updateCatalogs uses, so it must run first.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		updateCatalogs();
		reloadBB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, EditSubsActivity.class);
				startActivity(intent);
			}
		});

		return rootView;
	}

	/**
	 * Re-reads the subscriptions when a ReloadEvent is delivered, so the list follows changes made
	 * elsewhere.
	 */
	public void onEvent(ReloadEvent event) {
		updateCatalogs();
	}

	public void updateCatalogs() {
		// The data source is opened for a single query. The list is taken before close and used
		// afterwards.
		CatalogsDataSource datasource = new CatalogsDataSource(getActivity());
		datasource.open();
		catalogsList = datasource.getSubs();
		datasource.close();

		// With no subscriptions, shows the no-subs message and the button leading to the editor.
		// Otherwise clears the message and removes the button from the layout.
		if(catalogsList.size() == 0) {
			emptyListTextView.setText(getString(R.string.error_no_subs));
			reloadBB.setVisibility(View.VISIBLE);
		} else {
			emptyListTextView.setText("");
			reloadBB.setVisibility(View.GONE);
		}

		rvAdapter.setItems(catalogsList);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mMenu = menu;
		if (menu != null) {
			inflater.inflate(R.menu.subs, menu);
		}
		MenuItem addMenuItem = menu.findItem(R.id.addSubs);

		// The add icon is drawn as a plus glyph, tinted with colorPrimaryDark and sized for the
		// action bar.
		int iconColor = getResources().getColor(R.color.colorPrimaryDark);
		addMenuItem.setIcon(new IconDrawable(getActivity(), Iconify.IconValue.fa_plus).actionBarSize().color(iconColor));

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		if (menu.findItem(R.id.action_search) != null) {
			searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Returns true to mark the add item handled. Other items go to the parent.
		if (id == R.id.addSubs) {
			Intent intent = new Intent(mContext, EditSubsActivity.class);
			startActivity(intent);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onResume() {
		// Runs the same refresh as updateCatalogs before the parent's onResume, so returning from
		// EditSubsActivity shows the edited subscriptions.
		CatalogsDataSource datasource = new CatalogsDataSource(getActivity());
		datasource.open();
		catalogsList = datasource.getSubs();
		datasource.close();

		if(catalogsList.size() == 0) {
			emptyListTextView.setText(getString(R.string.error_no_subs));
			reloadBB.setVisibility(View.VISIBLE);
		} else {
			emptyListTextView.setText("");
			reloadBB.setVisibility(View.GONE);
		}

		rvAdapter.setItems(catalogsList);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
