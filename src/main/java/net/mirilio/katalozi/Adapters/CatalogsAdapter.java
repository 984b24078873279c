/*
 * Binds a list of Catalog records to grid cells, with an optional first row holding a city spinner
 * when showHeader is set. Each cell shows the company name, an end date and a status badge worked
 * out from the creation and expiration dates. It also shows a thumbnail that Picasso loads from
 * the network or, when offline, only from its cache. Taps go through CatalogViewHolder to
 * onItemClick, which maps the adapter position back to a catalog with getItemAt and opens one of
 * two reader activities. Choosing a city in the header saves it in shared preferences and posts a
 * ReloadEvent on the default EventBus.
 */
package net.mirilio.katalozi.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.Reader2;
import net.mirilio.katalozi.util.Events.ReloadEvent;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.RecyclerItemClickListener;
import net.mirilio.katalozi.util.VolleySingleton;

public class CatalogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    protected ArrayList<Catalog> mItems = new ArrayList<Catalog>();
    /**
     * When true, adapter position 0 is the header and every catalog sits one position after its
     * list index; getItemCount, getItemViewType and getItemAt all apply this shift.
     */
    public boolean showHeader = false;
    private Context mContext;
    private ImageLoader imageLoader;

    ConnectivityManager mConnectivityManager;


    public CatalogsAdapter(Context context) {
        mContext = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        // Kept for isOnline, which decides how thumbnails are loaded.
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every view type other than the header, including any a subclass passes on, gets a
        // catalog cell.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View v = inflater.inflate(R.layout.grid_section, parent, false);
            viewHolder = new SectionViewHolder(v);
        }
        else {
            View view = inflater.inflate(R.layout.bookmark_grid_item, parent, false);
            viewHolder = new CatalogViewHolder(view, this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER)
        {
            SectionViewHolder vh = (SectionViewHolder) holder;
            vh.sectionText.setText("От град:");
            // Restores the saved city each time the header is bound.
            vh.setSpinner();
        }
        else
        {
            final Catalog item = getItemAt(position);
            CatalogViewHolder vh = (CatalogViewHolder) holder;
            // Cleared first because a recycled holder would otherwise keep the previous name when
            // this catalog has no company.
            vh.text.setText("");
            // Dates are formatted with Bulgarian month names.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", new Locale("bg"));

            final String description = "До " + sdf.format(item.getExpirationDate());
            if (item.getCompany() != null) {
                String name = item.getCompany().getBgName();
                // Unread catalogs are marked with a leading asterisk.
                if (!item.getRead()) {
                    name = "* " + name;
                }
                vh.text.setText(name);
            }
            vh.txt_itemDescription.setText(description);


            // newToDate is two days after creation and expiredToDate one day before expiration;
            // the badge is chosen from these in the order of the checks below.
            Date today = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(item.getCreatedAt());
            c.add(Calendar.DAY_OF_MONTH, 2);

            Date newToDate = c.getTime();
            c.setTime(item.getExpirationDate());
            c.add(Calendar.DAY_OF_MONTH, -1);

            Date expiredToDate = c.getTime();


            Drawable status_bg;
            vh.status.setVisibility(View.VISIBLE);

            // Not started yet: the badge reads "СКОРО" and the description shows the start date
            // instead of the end date.
            if (item.getCreatedAt().compareTo(today) > 0){
                vh.status.setText("СКОРО");

                status_bg = mContext.getResources().getDrawable(R.drawable.soon_bg);
                vh.status.setTextColor(mContext.getResources().getColor(R.color.series));
                String newDescription = "От " + sdf.format(item.getCreatedAt());
                vh.txt_itemDescription.setText(newDescription);
            } else
            if (newToDate.compareTo(today) > 0 && !item.getRead()) {
                // Reached only for unread catalogs created less than two days ago. This check
                // comes before the expiry one, so a fresh unread catalog that expires tomorrow
                // still shows "НОВ".
                vh.status.setText("НОВ");

                status_bg = mContext.getResources().getDrawable(R.drawable.new_bg);
                vh.status.setTextColor(mContext.getResources().getColor(R.color.show));
            } else if (expiredToDate.compareTo(today) < 0) {
                // Covers catalogs within their last day before expiration or already past it.
                vh.status.setText("ИЗТИЧА");

                status_bg = mContext.getResources().getDrawable(R.drawable.exp_bg);
                vh.status.setTextColor(mContext.getResources().getColor(R.color.movies));
            } else {
                // Days are whole days rounded down: 3.5 days left shows "още 3 дни".
                long diff = item.getExpirationDate().getTime() - today.getTime();
                long days = TimeUnit.MILLISECONDS.toDays(diff);

                vh.status.setText("още " + days + " дни");

                status_bg = mContext.getResources().getDrawable(R.drawable.normal_bg);
                vh.status.setTextColor(mContext.getResources().getColor(R.color.colorIcons));
            }
            vh.status.setBackground(status_bg);


            // The thumbnail is the first page in the small folder under the catalog's pages
            // directory.
            final String url = item.getPages_dir() + "/small/1.jpg";
            Picasso picasso = Picasso.get();
            // Reset because a recycled holder may still be dimmed from an offline binding.
            vh.imageView.setAlpha(1f);

            // Offline, Picasso is limited to its cache, and a catalog not marked as cached is
            // dimmed to half opacity.
            if (!isOnline()) {
                picasso
                        .load(url)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(vh.imageView);

                if (!item.isCached()) {
                    vh.imageView.setAlpha(0.5f);
                }

            } else {
                picasso
                        .load(url)
                        .into(vh.imageView);
            }
        }
    }

    /**
     * Only sets the flag and does not notify the adapter, so rows shift at the next refresh.
     */
    public void setHeader(boolean header) {
        showHeader = header;
    }

    @Override
    public int getItemCount() {

            if(showHeader) {
                return mItems.size() +1;
            } else {
                return mItems.size();
            }

    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position == 0)
            return ITEM_VIEW_TYPE_HEADER;

        return ITEM_VIEW_TYPE_ITEM;
    }

    public boolean isFullRow(int position) {
        return (showHeader && position == 0);
    }

    /**
     * Keeps the caller's list object itself, then redraws every row.
     */
    public void setItems(ArrayList<Catalog> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public boolean isOnline() {
        // When there is no active network the result is null, which counts as offline.
        return (mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());
    }


    @Override
    public void onLongPressItemClick(View v, int position) {

    }

    @Override
    public void onItemClick(View v, int position) {
        // position is an adapter position, so getItemAt applies the header shift.
        Catalog item = getItemAt(position);

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(mContext);
        // pref_old_reader defaults to false, so ReaderActivity opens unless the older reader was
        // chosen; both activities receive the catalog under the "catalog" extra.
        Boolean useOldReader = SP.getBoolean("pref_old_reader", false);
        if (useOldReader) {
            Intent i = new Intent(mContext, Reader2.class);
            i.putExtra("catalog", item);
            mContext.startActivity(i);
        } else {
            Intent i = new Intent(mContext, ReaderActivity.class);
            i.putExtra("catalog", item);
            mContext.startActivity(i);
        }
    }

    /**
     * Maps an adapter position to a catalog; with a header, position 1 is index 0, and position 0
     * must not be passed in.
     */
    public Catalog getItemAt(int position) {
        Catalog item;
        if (showHeader) {
            item = mItems.get(position - 1);
        } else {
            item = mItems.get(position);
        }
        return item;
    }

    /**
     * Holds one catalog cell and forwards taps to the adapter through RecyclerItemClickListener.
     */
    public static class CatalogViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView status;

        public TextView text;
        public TextView txt_itemDescription;
        public RecyclerItemClickListener mListener;

        public CatalogViewHolder(View v, RecyclerItemClickListener listener) {
            super(v);
            mListener = listener;

            Context context = v.getContext();
            Boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

            imageView = v.findViewById(R.id.image);
            if (isTablet) {
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ProgressBar progressSpinner = v.findViewById(R.id.progress_spinner);
            // The cell's progress spinner is always hidden here.
            progressSpinner.setVisibility(View.GONE);



            status = v.findViewById(R.id.status);

            text = v.findViewById(R.id.text);
            txt_itemDescription = v.findViewById(R.id.text2);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the layout is
                    // changing; such a tap is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListener.onLongPressItemClick(v, getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

    }

    /**
     * Header row with a caption and a city spinner whose entries come from HttpKataloziManager.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView sectionText;
        private final Spinner spinner;
        private CardView spinnerCard;
        private Context cc;
        private String[] cities;
        public SectionViewHolder(View itemView) {
            super(itemView);
            cc = itemView.getContext();
            sectionText = itemView.findViewById(R.id.sectionText);
            spinner = itemView.findViewById(R.id.cities_spinner);
            spinnerCard = itemView.findViewById(R.id.spinner_card);
            spinnerCard.setVisibility(View.VISIBLE);
            cities = HttpKataloziManager.getInstance().getCities(itemView.getContext());
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                    itemView.getContext(), R.layout.spinner_style, cities);

            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    String city = (String) parent.getItemAtPosition(position);
                    // The first entry is stored as an empty string, the same value setSpinner
                    // treats as no saved city.
                    if (position == 0) {
                        city = "";
                    }
                    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("pref_city", city);
                    // commit writes synchronously, so pref_city already holds the new value when
                    // the ReloadEvent is handled.
                    editor.commit();

                    EventBus.getDefault().post(new ReloadEvent());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        /**
         * Selects the entry equal to the saved pref_city, or the first entry when nothing is
         * saved.
         */
        public void setSpinner() {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cc);
            String saved = SP.getString("pref_city", "");
            int position = 0;
            if (saved.length() > 0) {
                List<String> asList = Arrays.asList(cities);
                position = asList.indexOf(saved);
            }
            spinner.setSelection(position);
        }
    }
}
