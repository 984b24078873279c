/*
 * Shows companies in a grid split into two sections, each opened by a caption row: first the
 * "active" list, then the "unactive" list of the map it is given. Positions run as the first
 * caption, the active companies, the second caption, then the inactive ones. getItemCount,
 * getItemViewType and getItemAt all work out this layout from the two list sizes. Each company
 * cell loads a logo by id with Picasso and shows the company name only if the logo fails to load,
 * and tapping a cell opens CompanyActivity with that company.
 */
package net.mirilio.katalozi.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

import net.mirilio.katalozi.Activities.CompanyActivity;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.RecyclerItemClickListener;
import net.mirilio.katalozi.util.VolleySingleton;

public class CompaniesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener  {
    /**
     * Must hold both the "active" and "unactive" keys; the lists are raw, and their entries are
     * cast to Company.
     */
    private Map<String, ArrayList> mItems;
    private Context mContext;
    private ImageLoader imageLoader;

    public static final int ITEM_VIEW_TYPE_ACTIVE = 0;
    public static final int ITEM_VIEW_TYPE_UNACTIVE = 1;
    /**
     * Kept apart from both caption types so onCreateViewHolder can tell captions from companies.
     */
    private static final int ITEM_VIEW_TYPE_ITEM = 2;

    public CompaniesAdapter(Map<String, ArrayList> items, Context context) {
        mItems = items;
        mContext = context;
        imageLoader = VolleySingleton.getInstance(context).getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == ITEM_VIEW_TYPE_ACTIVE || viewType == ITEM_VIEW_TYPE_UNACTIVE) {
            View v = inflater.inflate(R.layout.grid_section, parent, false);
            viewHolder = new SectionViewHolder(v);
        }
        else {
            View view = inflater.inflate(R.layout.company_grid_item, parent, false);
            viewHolder = new CompanyViewHolder(view, this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ITEM_VIEW_TYPE_ACTIVE) {
            SectionViewHolder vh = (SectionViewHolder) holder;
            vh.sectionText.setText("С активен каталог/брошура:");
        } else if (getItemViewType(position) == ITEM_VIEW_TYPE_UNACTIVE) {
            SectionViewHolder vh = (SectionViewHolder) holder;
            vh.sectionText.setText("Без активен каталог/брошура:");
        }else {
        final Company item = getItemAt(position);
        final CompanyViewHolder vh = (CompanyViewHolder) holder;
        String imgUrl = HttpKataloziManager.WEB_BASE + "img/logos/" + item.getId() + ".jpg";


        vh.name.setText(item.getBgName());
        // Hidden on every bind so a recycled cell does not keep a name shown after an earlier
        // failed logo.
        vh.name.setVisibility(View.GONE);
        Picasso.get()
                .load(imgUrl)
                .into(vh.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // Runs only when the logo cannot be loaded, making the name the fallback.
                        vh.name.setText(item.getBgName());
                        vh.name.setVisibility(View.VISIBLE);
                    }
                });

        }

    }

    @Override
    public int getItemCount() {
        int count = mItems.get("active").size() + mItems.get("unactive").size();
        // Two extra rows are for the captions; for example, 3 active and 2 inactive companies give
        // 7 positions.
        return count + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return ITEM_VIEW_TYPE_ACTIVE;
        // The second caption directly follows the last active company; with 3 active companies it
        // is position 4.
        if (position == mItems.get("active").size() + 1)
            return ITEM_VIEW_TYPE_UNACTIVE;

        return ITEM_VIEW_TYPE_ITEM;
    }
    public  Company getItemAt(int position) {
        Company item;

        // Continuing the example, positions 1 to 3 map to active indices 0 to 2, and positions 5
        // and 6 map to inactive indices 0 and 1; caption positions must not be passed in.
        if (position <= mItems.get("active").size()) {
            item = (Company) mItems.get("active").get(position-1);
        } else {
            int idx = position - (mItems.get("active").size() + 2);
            item = (Company) mItems.get("unactive").get(idx);
        }

        return item;
    }

    /**
     * Replaces both sections at once and redraws the whole list.
     */
    public void setItems(Map<String, ArrayList> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public static class CompanyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView name;
        public TextView status;
        public TextView txt_itemDescription;
        public RecyclerItemClickListener mListener;

        public CompanyViewHolder(View v, RecyclerItemClickListener listener) {
            super(v);
            mListener = listener;

            Context context = v.getContext();
            Boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

            imageView = v.findViewById(R.id.image);
            if (isTablet) {
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ProgressBar progressSpinner = v.findViewById(R.id.progress_spinner);
            // The progress spinner in the cell is always hidden.
            progressSpinner.setVisibility(View.GONE);



            status = v.findViewById(R.id.status);

            name = v.findViewById(R.id.text3);
            txt_itemDescription = v.findViewById(R.id.text2);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before the next layout pass has no position and is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mListener.onLongPressItemClick(v, getAdapterPosition());
                    return true;
                }
            });
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        // Called from company cells, whose positions are company rows rather than captions.
        Company item = getItemAt(position);

        Intent i = new Intent(mContext, CompanyActivity.class);
        i.putExtra("company", item);
        mContext.startActivity(i);
    }

    @Override
    public void onLongPressItemClick(View v, int position) {

    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView sectionText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionText = itemView.findViewById(R.id.sectionText);
            Spinner spinner = itemView.findViewById(R.id.cities_spinner);
            // INVISIBLE rather than GONE keeps the spinner's space in the grid_section layout,
            // which the catalog list shows with the spinner visible.
            spinner.setVisibility(View.INVISIBLE);

        }
        public TextView getSectionTextView() {
            return sectionText;
        }
    }
}
