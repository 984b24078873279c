/*
 * Supplies one WebPageFragment per pager screen for a catalog, each with a list of pages to show.
 * In portrait every screen holds one page. In spread mode the cover is shown alone, then pages in
 * pairs, with null marking an empty half. getCount and getItem both depend on the same isLandscape
 * value.
 */
package net.mirilio.katalozi.Adapters;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.Page;
import net.mirilio.katalozi.Fragments.WebPageFragment;
import net.mirilio.katalozi.util.CacheCatalogPage;
import net.mirilio.katalozi.util.ChangePageListener;

public class FragmentWebPagerAdapter extends FragmentStatePagerAdapter {

    private Catalog mCatalog;


    boolean isLandscape;

    private ChangePageListener listener;

    /**
     * The landscape argument is overridden to false when the catalog reports landscape pages, so
     * those are shown one per screen.
     */
    public FragmentWebPagerAdapter(FragmentManager fm, Catalog catalog, Boolean landscape) {
        super(fm);
        this.isLandscape=landscape;
        mCatalog = catalog;
        if (catalog.isLandscape()) {
            this.isLandscape = false;
        }
    }


    public boolean isLandscape() {
        return isLandscape;
    }

    @Override
    public int getCount() {
        // Spread count: 5 pages give 5/2+1 = 3 screens (cover, 1-2, 3-4), and 4 pages also give 3
        // (cover, 1-2, 3 alone).
        if (isLandscape) return (mCatalog.getImgPages().size())/2 + 1;
        return mCatalog.getImgPages().size();
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<Page> pages = new ArrayList<>();

        if (isLandscape){
            int maxPos = mCatalog.getImgPages().size()-1;
            int cutPos = (mCatalog.getImgPages().size())/2;

            // Spread layout: cover alone, then pairs of pages, last page alone when it has no pair
            if (position == 0){
                pages.add(null);
                pages.add(mCatalog.getImgPages().get(position));

            } else if (position == cutPos && mCatalog.getImgPages().size() % 2 == 0){
                pages.add(mCatalog.getImgPages().get(maxPos));
                pages.add(null);
            } else {
                // Screen n shows indexes 2n-1 and 2n, so with 5 pages screen 2 shows indexes 3 and
                // 4. If 2n is past the end, the list stays empty.
                if (position * 2 < mCatalog.getImgPages().size()) {
                    pages.add(mCatalog.getImgPages().get(position * 2 - 1));
                    pages.add(mCatalog.getImgPages().get(position * 2));
                }
            }

        } else {
            pages.add(mCatalog.getImgPages().get(position));
        }

        return WebPageFragment.newInstance(pages,mCatalog);
    }

    public void test(){
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CacheCatalogPage.DID_SUCCEED) {
                Log.e("demo","download page ended reload:");
            }
        }
    };
}
