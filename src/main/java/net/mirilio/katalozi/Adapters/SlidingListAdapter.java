/*
 * Binds InfoItem titles and descriptions into drawer_row rows of a RecyclerView and forwards row
 * clicks, with the row's adapter position, to a RecyclerItemClickListener. Each view holder
 * receives the listener when it is created, so setClickListener has to be called before the rows
 * are first built; holders made earlier keep the listener that was set at that time.
 */
package net.mirilio.katalozi.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.RecyclerItemClickListener;

public class SlidingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<InfoItem> mItems;
    private Context mContext;
    private RecyclerItemClickListener clickListener;


    public SlidingListAdapter(ArrayList<InfoItem> items, Context context) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // Hands the current clickListener to the new holder; a later call to setClickListener does
        // not reach rows that already exist.
        return new InfoItemViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.drawer_row, parent, false),clickListener);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder viewHolder, int i) {
        InfoItemViewHolder holder = (InfoItemViewHolder) viewHolder;
        InfoItem item = mItems.get(i);

        holder.text.setText(item.title);
        holder.details.setText(item.description);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setClickListener(RecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds a row's text views. At creation it forces details visible and hides the selection
     * image, and binding never changes them.
     */
    public static class InfoItemViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public TextView details;
        public ImageView image;

        public RecyclerItemClickListener mListener;


        public InfoItemViewHolder(View itemView,final RecyclerItemClickListener listener) {
            super(itemView);
            mListener = listener;

            text = itemView.findViewById(R.id.name);
            itemView.invalidate();
            details = itemView.findViewById(R.id.detailsText);
            details.setVisibility(View.VISIBLE);

            ImageView img = itemView.findViewById(R.id.selection);
            img.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current index in the adapter, or
                    // RecyclerView.NO_POSITION while the data is being changed.
                    mListener.onItemClick(view,getAdapterPosition());
                }
            });
        }
    }


    /**
     * Replaces the list reference and redraws every row; no copy is kept, so the adapter reads the
     * caller's list directly.
     */
    public void setItems(ArrayList<InfoItem> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }
}
