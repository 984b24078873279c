/*
 * Extends the catalog grid adapter so that banner AdViews are mixed into the catalog list.
 * setItems copies the catalogs into recyclerViewItems and inserts an AdView every ITEMS_PER_AD
 * slots, starting at ads_start_position. It then starts a chain that loads those ads one after
 * another. isAdViewType works out the same slots from the adapter position, and getItemViewType,
 * isFullRow and onBindViewHolder all rely on it, so the insertion and lookup arithmetic must stay
 * in step. The header row (position 0 when showHeader is set) is handled by shifting every
 * position by one, as in the superclass.
 */
package net.mirilio.katalozi.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.List;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;

public class AdsRecyclerViewAdapter extends CatalogsAdapter {
    public static final int BANNER_AD_VIEW_TYPE = 9;
    /**
     * Declared again here, so it hides the superclass field of the same name; setItems in this
     * class assigns only this one, and rows are read from recyclerViewItems.
     */
    protected ArrayList<Catalog> mItems;
    public static final int SPAN_PER_ROW = 4;
    /**
     * Overwritten in the constructor with the banner_ad_unit_id string resource before any AdView
     * is built.
     */
    private String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final int ROWS_BETWEEN_ADS = 10;
    /**
     * Distance in list slots from one ad to the next, counting the ad itself; the constructor sets
     * it to span_per_row times ROWS_BETWEEN_ADS, so 4 columns give 40.
     */
    private int ITEMS_PER_AD = 22;
    /**
     * Index in recyclerViewItems (not an adapter position) of the first ad, and the first index
     * loadBannerAd is called with.
     */
    public int ads_start_position = ROWS_BETWEEN_ADS;
    private final Context context;
    /**
     * Mixed list of Catalog and AdView objects; the casts in getItemAt and onBindViewHolder depend
     * on isAdViewType telling which kind sits in each slot.
     */
    private List<Object> recyclerViewItems;
    /**
     * Stays false until setItems runs, so before that no position is treated as an ad.
     */
    private boolean showAds = false;
    public AdsRecyclerViewAdapter(Context c) {
        super(c);
        this.context = c;
        Integer span_per_row = c.getResources().getInteger(R.integer.span_per_row);
        AD_UNIT_ID = c.getResources().getString(R.string.banner_ad_unit_id);
        ITEMS_PER_AD = span_per_row * ROWS_BETWEEN_ADS;
    }

    @Override
    public void setItems(ArrayList<Catalog> items) {
        mItems = items;
        // A new list on each call, so ads from an earlier setItems are dropped rather than
        // doubled.
        recyclerViewItems = new ArrayList<>(mItems.size());
        for (int i=0; i<mItems.size(); i++) {
            Log.d(Iconify.TAG, "updateItems: AdsRecyclerViewAdapter" +  mItems.get(i).getTitle());
            recyclerViewItems.add(mItems.get(i));
        }

        showAds = true;

        // Ads must be inserted before loading starts, because loadBannerAd expects an AdView at
        // each index it visits.
        addBannerAds();
        loadBannerAd(ads_start_position);
        notifyDataSetChanged();
    }

    /**
     * Valid only for catalog positions: at an ad slot the cast to Catalog throws
     * ClassCastException, so callers check the view type first.
     */
    @Override
    public  Catalog getItemAt(int position) {
        Catalog item;
        if (showHeader) {
            item = (Catalog) recyclerViewItems.get(position - 1);
        } else {
            item = (Catalog) recyclerViewItems.get(position);
        }
        return item;
    }


    @Override
    public int getItemCount() {
        return showHeader ? recyclerViewItems.size() + 1 : recyclerViewItems.size();
    }

    public boolean isAdViewType(int position) {
        if (!showAds) return false;
        // This must match the indices addBannerAds inserts at, shifted by the header like
        // getItemAt. Positions before the start give a negative nonzero remainder, so they are
        // never ads.
        if (showHeader) position--;
        // Example with ITEMS_PER_AD 40 and a header: positions 11 and 51 become list indices 10
        // and 50, both ads, while the header at position 0 gives -11 and stays a header.
        return (position - ads_start_position) % ITEMS_PER_AD == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // BANNER_AD_VIEW_TYPE is 9, apart from the superclass's header and item types, so every
        // other type is left to the superclass.
        if (viewType == BANNER_AD_VIEW_TYPE) {
            View banner_ads_layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_container, parent, false);
            return new AdViewHolder(banner_ads_layout);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == BANNER_AD_VIEW_TYPE) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            // The same AdView object stays in the list, so it moves between containers as holders
            // are recycled.
            AdView adView = (AdView) recyclerViewItems.get(showHeader ? position - 1 : position);
            ViewGroup adCardView = (ViewGroup) adHolder.itemView;
            // A recycled container may still hold a different ad from its previous binding.
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            // An Android view can have only one parent, so the ad is detached from the container
            // that showed it last before it is added here.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adCardView.addView(adView);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so that ad slots take precedence over the superclass's header and item
        // types.
        if (isAdViewType(position)) {
            return BANNER_AD_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public boolean isFullRow(int position) {
        // Only ad positions and the header report true.
        if (isAdViewType(position)) return true;

        return (showHeader && position == 0);
    }


    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }

    private void addBannerAds() {
         // The bound is read again after each insert, because every AdView grows the list by one.
         // With 100 catalogs and ITEMS_PER_AD 40, ads go in at 10, 50 and 90; then 130 exceeds the
         // size of 103 and the loop ends.
         for (int i = ads_start_position; i <= recyclerViewItems.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(context);
            // Tablets get the fixed leaderboard size, other devices the smart banner that fits the
            // screen width.
            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            if (isTablet) {
                adView.setAdSize(AdSize.LEADERBOARD);
            } else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            adView.setAdUnitId(AD_UNIT_ID);
             recyclerViewItems.add(i, adView);
        }
    }

    /**
     * Sets up and loads the banner ads.
     *
     */
    private void loadBannerAd(final int index) {
        Log.d(Iconify.TAG, "AdsRecyclerViewAdapter: loadBannerAd" + index);
        // Ends the chain once the next ad index falls past the end of the list.
        if (index >= recyclerViewItems.size()) {
            return;
        }

        Object item = recyclerViewItems.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad" + " ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("MainActivity", "onAdLoaded" + index);
                // The previous banner ad loaded successfully, call this method again for the
                // next banner ad in the items list.
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // A banner that fails must not stop the chain, so the next one is loaded too.
                loadBannerAd(index + ITEMS_PER_AD);
            }

        });
        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }


}
