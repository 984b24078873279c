/*
 * Shows either a list of product categories or the catalogs of one category, depending on which
 * argument the fragment was built with. listCategoriesInstance stores the whole list, and the
 * Category constructor stores a single Category. onCreate reads them back from the arguments and
 * sets showCategoriesList, which onCreateView and onResume then branch on. In list mode a tap
 * opens CategoryActivity with the tapped Category. In single mode the catalogs are read from
 * CatalogsDataSource by the category's apiName when the view is built, and read again on every
 * resume.
 */
package net.mirilio.katalozi.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import net.mirilio.katalozi.Activities.CategoryActivity;
import net.mirilio.katalozi.Adapters.CatalogsAdapter;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Interfaces.HomeFragments;

public class CategoriesFragment extends Fragment implements HomeFragments {

    /**
     * Bundle keys: CAT holds one Category and LIST_CATS the list of categories; which one is
     * present decides the mode in onCreate.
     */
    private static final String CAT = "category";
    private static final String LIST_CATS = "categories";

    /**
     * True when no single category was passed in, so the fragment lists categories instead of
     * catalogs.
     */
    private boolean showCategoriesList;
    private ListView listView;
    private RecyclerView recyclerView;

    /**
     * Set only in single-category mode; its apiName is the key for the catalog query.
     */
    private Category category;
    private String title;
    private ArrayList<Category> categories;

    private CatalogsAdapter rvAdapter;
    private ArrayList<Catalog> catalogsList = new ArrayList<Catalog>();
    

    private OnFragmentInteractionListener mListener;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the category in the arguments, so onCreate shows its catalogs, also when the fragment
     * is recreated. The category must not be null, because its name is read here.
     */
    public CategoriesFragment(Category category) {
        this.category = category;
        this.title = category.name;
        Bundle args = new Bundle();
        args.putSerializable(CAT, category);
        setArguments(args);
    }

    /**
     * Builds the list-mode fragment; the list goes under LIST_CATS and no CAT is set, so onCreate
     * sees a null category and turns on list mode.
     */
    public static CategoriesFragment listCategoriesInstance(ArrayList<Category> categories) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        args.putSerializable(LIST_CATS, categories);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read again here so the mode survives recreation through the empty
        // constructor. With no arguments at all, showCategoriesList stays false and category stays
        // null, so onCreateView would need a category that is not there; the fragment must be
        // built through one of the two creators.
        if (getArguments() != null) {
            category = (Category) getArguments().getSerializable(CAT);
            categories = (ArrayList<Category>) getArguments().getSerializable(LIST_CATS);
            if (category == null) {
                showCategoriesList =  true;
            }else {
                this.title = category.name;
                showCategoriesList =  false;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The single-category layout is the default; list mode replaces it with its own layout
        // below, so only one of the two is returned.
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);

        if (showCategoriesList) {

            rootView = inflater.inflate(R.layout.fragment_categories, container, false);

            listView = rootView.findViewById(R.id.listCats);
            listView.setAdapter(new CatListAdapter(getActivity(), categories));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes categories directly because the adapter shows them in the
                    // same order, one row each.
                    Category category = categories.get(position);

                    Intent intent = new Intent(view.getContext(), CategoryActivity.class);
                    // Category is Serializable, so it travels in the intent as an extra under the
                    // same key used for the arguments.
                    intent.putExtra(CAT, category);
                    startActivity(intent);
                }
            });
        } else {

            this.recyclerView = rootView.findViewById(R.id.catalogs_recycler_view);

            // The source is opened, queried and closed in that order, and the query runs only
            // between open and close. For example, a category with apiName "Mobile" fills the
            // adapter with the catalogs that getCatCategory returns for "Mobile".
            CatalogsDataSource data = new CatalogsDataSource(getActivity());
            data.open();
            catalogsList = data.getCatCategory(this.category.apiName);
            data.close();

            this.rvAdapter = new CatalogsAdapter(getActivity());
            this.rvAdapter.setItems(catalogsList);
            recyclerView.setAdapter(rvAdapter);
        }

        // Lets onCreateOptionsMenu run so the search item can be hidden.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Runs after onCreateView, so rvAdapter is already set in single mode; the catalogs are
     * reloaded each time the page comes back, so the adapter shows what the database holds at that
     * point.
     */
    public void onResume() {
        super.onResume();

        if (! showCategoriesList) {
            CatalogsDataSource data = new CatalogsDataSource(getActivity());
            data.open();
            catalogsList = data.getCatCategory(this.category.apiName);
            data.close();

            this.rvAdapter.setItems(catalogsList);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Hides the search action, if the menu has one, while this fragment adds to the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Value passed between fragments and activities as a Serializable; name is the label shown and
     * apiName is the key used to query catalogs.
     */
    public static class Category implements Serializable {
        /**
         * Fixed serial version, so serialized Category objects are matched to this class by this
         * number rather than by one computed from the class shape.
         */
        private static final long serialVersionUID = -2875901021692711701L;
        public String name;
        public String apiName;

        public int imgRes;
        public int colorRes;

        public Category(String name, String apiName) {
            this.name = name;
            this.apiName = apiName;
        }
    }



    /**
     * Row adapter for list mode; it keeps the list it was given, not a copy, and binds only the
     * category name.
     */
    private static class CatListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflator;
        private ArrayList<Category> items;

        public CatListAdapter(Context context, ArrayList<Category> items) {

            layoutInflator = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            CatListViewHolder holder;

            // New rows are inflated once and their views are cached in a holder stored as the tag;
            // recycled rows reuse the holder, so findViewById runs only for new rows.
            if (convertView == null) {
                convertView = layoutInflator.inflate(R.layout.cat_row, null);

                holder = new CatListViewHolder();
                holder.name = convertView.findViewById(R.id.name);
                holder.detailsText = convertView.findViewById(R.id.detailsText);


                convertView.setTag(holder);
            } else {
                holder = (CatListViewHolder) convertView.getTag();
            }

            // Only the name is filled in; detailsText is looked up but left as the layout sets it.
            Category category = this.items.get(position);

            holder.name.setText(category.name);

            return convertView;

        }


        static class CatListViewHolder {
            TextView name;
            TextView detailsText;
            ImageView imageView;

            int position;
        }
    }
}
