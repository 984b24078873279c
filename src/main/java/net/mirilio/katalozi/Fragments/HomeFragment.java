/*
 * Hosts the home screen as swipeable tabs: latest, subscriptions, companies and categories.
 * onCreateView builds the page fragments in order and hands them to SectionsPagerAdapter. It opens
 * the subscriptions page first when the pref_subs preference is set, and ties the tab strip to the
 * pager. On tablets the categories list page is replaced by one page per category.
 */
package net.mirilio.katalozi.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Interfaces.HomeFragments;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class HomeFragment extends Fragment {

    /**
     * Fixed category list; each entry pairs a display name from resources with the key used to
     * query that category's catalogs.
     */
    private ArrayList<CategoriesFragment.Category> categories;

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        List<Fragment> fragments = new ArrayList<>();

        MainFragment lfrag = MainFragment.newInstance();
        lfrag.setTitle(getString(R.string.page_title_latest));
        fragments.add(lfrag);

        SubscriptionsFragment sfrag = SubscriptionsFragment.newInstance();
        sfrag.setTitle(getString(R.string.page_title_subs));
        fragments.add(sfrag);

        CompaniesFragment rfrag = CompaniesFragment.newInstance();
        rfrag.setTitle(getString(R.string.page_title_companies));
        fragments.add(rfrag);

        // The apiName values are what CategoriesFragment passes to the catalog query, so changing
        // one changes which catalogs that page finds.
        this.categories = new ArrayList<>();
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_food_home), "food_home"));
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_cosmetics), "Cosmetics"));
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_electronics), "Electronics"));
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_mobile), "Mobile"));
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_construction), "Construction"));
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_furniture), "Furniture"));
        this.categories.add(new CategoriesFragment.Category(getString(R.string.category_other), "Other"));

        CategoriesFragment cfrag = CategoriesFragment.listCategoriesInstance(this.categories);
        cfrag.setTitle(getString(R.string.page_title_cats));
        fragments.add(cfrag);

        //If Tablet dont show Categories List
        if (getResources().getBoolean(R.bool.isTablet)) {
            // Index 3 is the categories list page added just above. It is replaced by one
            // CategoriesFragment per category, so on a tablet the pager has 3 + 7 = 10 pages.
            fragments.remove(3);
            for (CategoriesFragment.Category cat: this.categories) {
                fragments.add(new CategoriesFragment(cat));
            }
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), fragments);


        mViewPager = view.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean boolSubs = sp.getBoolean("pref_subs", false);

        // The preference defaults to false, so without it the pager starts on page 0, the latest
        // page; when it is true the pager starts on page 1, subscriptions.
        if (boolSubs) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }

        PagerSlidingTabStrip tabsStrip = view.findViewById(R.id.tabs);
        // The adapter is set before this call, so the strip can build its tabs from the adapter's
        // page titles.
        tabsStrip.setViewPager(mViewPager);

        tabsStrip.setTextColor(this.getResources().getColor(R.color.colorIcons));

        tabsStrip.setIndicatorHeight(8);
        tabsStrip.setIndicatorColor(this.getResources().getColor(R.color.colorPrimaryDark));


        return view;
    }



    /**
     * Serves the fixed list of page fragments built in onCreateView. FragmentPagerAdapter keeps
     * pages it has created in the child fragment manager and calls getItem only for positions it
     * has not created yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page must implement HomeFragments, or this cast throws ClassCastException; the
            // tab label is whatever that page's getTitle returns.
            HomeFragments f = (HomeFragments) this.fragments.get(position);
            return f.getTitle();
        }
    }
}
