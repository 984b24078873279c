/*
 * Feeds a grid of catalogs, each cell showing the company name, a validity date, a status badge
 * with its own text colour and background, and a first-page thumbnail fetched over the network
 * through Volley's shared ImageLoader. Two lists are kept: items is what the grid shows, and
 * tempList is a copy of the starting items. filter and filterCategory clear items and refill it
 * from tempList, then notify the grid. setItems swaps the shown list but leaves tempList as it
 * was.
 */
package net.mirilio.katalozi.Adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.VolleySingleton;

public class CatalogGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflator;

    /**
     * This is the same list object the caller passed in or last handed to setItems, so the
     * clear-and-refill in the filters changes that caller's list too.
     */
    ArrayList<Catalog> items;
    private boolean isTablet;
    boolean isNetworkAvailable;
    ImageLoader imageLoader;
    /**
     * A copy taken once in the constructor; it is the full set that every filter draws from.
     */
    ArrayList<Catalog> tempList;

    public CatalogGridAdapter(Context c, ArrayList<Catalog> aitems) {
        mContext = c;
        layoutInflator = (LayoutInflater) c.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Always true here; it is only copied into each holder as the holder is created.
        isNetworkAvailable = true;

        items = aitems;
        isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
        imageLoader = VolleySingleton.getInstance(c).getImageLoader();
        tempList =  new ArrayList<Catalog>();
        tempList.addAll(aitems);
    }

    /**
     * Follows items, so the grid shrinks to the filtered result.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a view for each item referenced by the Adapter
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View getView(final int position, View convertView, ViewGroup parent) {
        // TODO change setting of parameters
        GridViewHolder holder = null;

        if (convertView == null) {
            convertView = layoutInflator.inflate(R.layout.catalog_grid_item, null);
            holder = new GridViewHolder();
            holder.imageView = convertView.findViewById(R.id.image);
            if(isTablet) {
            }
            // FIT_CENTER scales the thumbnail to fit inside the cell while keeping its aspect
            // ratio.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            holder.status = convertView.findViewById(R.id.status);
            holder.textView = convertView.findViewById(R.id.text);
            holder.txt_itemDescription = convertView.findViewById(R.id.text2);

            holder.progress = convertView.findViewById(R.id.progress_spinner);
            holder.position = position;
            holder.isNetworkAvailable = isNetworkAvailable;
            convertView.setTag(holder);
        }
        else
        {
            holder = (GridViewHolder) convertView.getTag();
        }

        Catalog rowItem = items.get(position);

        // The "bg" locale makes MMM print abbreviated Bulgarian month names, for example "dd MMM
        // yyyy" as day, short month, year.
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy", new Locale("bg"));
        String descDate = "До "+dateFormat2.format(rowItem.getExpirationDate());

        // With no company the name cell is blanked so a recycled cell doesn't show the old name;
        // unread catalogs get a leading "* " marker.
        if(rowItem.getCompany() != null){
            String nameCat = rowItem.getCompany().getBgName();
            if(!rowItem.getRead())
                nameCat = "* " + nameCat;
            holder.textView.setText(nameCat);
        } else {
            holder.textView.setText("");
        }

        holder.txt_itemDescription.setText(descDate);
        holder.progress.setVisibility(View.GONE);

        Date curDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(rowItem.getCreatedAt());
        cal.add(Calendar.DATE, 2);
        Date newUntil = cal.getTime();

        cal.setTime(rowItem.getExpirationDate());
        cal.add(Calendar.DATE, -2);
        Date soonExp = cal.getTime();
        Drawable bg;

        // A recycled cell may have had its badge set to GONE, so the badge is made visible again
        // before the branches decide.
        holder.status.setVisibility(View.VISIBLE);
        if(rowItem.getCreatedAt().compareTo(curDate) >0){
            holder.status.setText("СКОРО");
            bg = mContext.getResources().getDrawable(R.drawable.soon_bg);
            holder.status.setTextColor(mContext.getResources().getColor(R.color.series));
            descDate = "От "+dateFormat2.format(rowItem.getCreatedAt());
            holder.txt_itemDescription.setText(descDate);
        }else{
            // NEW also needs the catalog to be unread. A read catalog created yesterday that
            // expires in ten days fails this test, and its soonExp is eight days ahead, so the
            // badge is hidden.
            if( newUntil.compareTo(curDate) > 0 && !rowItem.getRead()){
                holder.status.setText("НОВ");
                bg = mContext.getResources().getDrawable(R.drawable.new_bg);
                holder.status.setTextColor(mContext.getResources().getColor(R.color.show));
            }else{
                if(soonExp.compareTo(curDate) < 0){
                    holder.status.setText("ИЗТИЧА");
                    bg = mContext.getResources().getDrawable(R.drawable.exp_bg);
                    holder.status.setTextColor(mContext.getResources().getColor(R.color.movies));
                }else{
                    holder.status.setVisibility(View.GONE);
                    // bg still gets a drawable so the background call below always has a value.
                    bg = mContext.getResources().getDrawable(R.drawable.soon_bg);
                }
            }
        }
        // setBackground exists only from Jelly Bean (API 16); older devices use
        // setBackgroundDrawable.
        if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
            holder.status.setBackgroundDrawable(bg);
        }else
        {
            holder.status.setBackground(bg);
        }

        // Thumbnails are read from the "small" folder under the catalog's pages directory and
        // always use page 1.
        String urlThumbnail = rowItem.getPages_dir() + "/small/1.jpg";

        holder.imageView.setImageUrl(urlThumbnail, imageLoader);
        return convertView;
    }

    /**
     * Because tempList is not updated here, a later filter rebuilds from the constructor's items,
     * not from this list.
     */
    public void setItems(ArrayList<Catalog> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * An empty query restores the full set. Otherwise a catalog is kept when its company's name or
     * Bulgarian name contains the lowercased query, and the else branch keeps a catalog that
     * matches both from being added twice.
     */
    public void filter(String charText) {
        charText=charText.toLowerCase();
        items.clear();
        if(charText.length()==0){
            items.addAll(tempList);
        }else{
            for (Catalog cat : tempList){
                if(cat.getCompany().getName().toLowerCase().contains(charText)){
                    items.add(cat);
                }else {
                    if(cat.getCompany().getBgName().toLowerCase().contains(charText)) {
                        items.add(cat);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Like filter but matches the company category; each filter starts again from tempList, so it
     * replaces rather than narrows the other's result.
     */
    public void filterCategory(String charText){
        charText=charText.toLowerCase();
        items.clear();
        if(charText.length()==0){
            items.addAll(tempList);
        }else{
            for (Catalog cat : tempList){
                if(cat.getCompany().getCategory().toLowerCase().contains(charText)){
                    items.add(cat);
                }
            }
        }
        notifyDataSetChanged();
    }

    static class GridViewHolder {
        NetworkImageView imageView;
        ProgressBar progress;
        TextView textView,txt_itemDescription;
        TextView status;

        boolean isNetworkAvailable;
        int position;
    }
}
