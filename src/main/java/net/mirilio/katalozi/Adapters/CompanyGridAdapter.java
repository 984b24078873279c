/*
 * Backs a grid of companies in which each cell shows a logo fetched with Picasso and falls back to
 * the company's name text when that load fails. The adapter takes a full snapshot of the companies
 * at construction, and filter and filterCategory rebuild the visible list from it and then ask the
 * grid to redraw. Cells reuse a GridViewHolder stored as the view's tag, and setSubs reads that
 * tag too. In EDIT_SUB mode each cell also shows one of two text views, chosen by the company's
 * subs flag.
 */
package net.mirilio.katalozi.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.VolleySingleton;

public class CompanyGridAdapter extends BaseAdapter{

    /**
     * Display modes passed to the constructor; only EDIT_SUB changes what getView draws.
     */
    public static int SHOW_COMPANY = 1;
    public static int EDIT_SUB = 2;


    int show = SHOW_COMPANY;
    /**
     * The same list object the caller passed in, so filtering clears and refills the caller's list
     * as well.
     */
    ArrayList<Company> items;
    /**
     * Unfiltered copy taken once in the constructor, so the filters never see companies added to
     * the caller's list afterwards.
     */
    ArrayList<Company> tempList;
    private LayoutInflater layoutInflator;
    private Context mContext;
    public boolean isNetworkAvailable;
    ImageLoader imageLoader;

    public CompanyGridAdapter(Context context, ArrayList<Company> cItems, int showChoose){
        mContext = context;

        show = showChoose;
        layoutInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = cItems;
        isNetworkAvailable = true;


        imageLoader = VolleySingleton.getInstance(mContext).getImageLoader();

        tempList = new ArrayList<>();
        tempList.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Swaps the two text views of an already bound cell: if textView is on screen it is hidden and
     * the description shown, otherwise the reverse. The holder comes from the view's tag, so the
     * view must be one that getView returned.
     */
    public void setSubs(View view) {

        GridViewHolder holder = (GridViewHolder) view.getTag();
        if (holder.textView.isShown()){
            holder.textView.setVisibility(View.GONE);
            holder.txt_itemDescription.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setVisibility(View.VISIBLE);
            holder.txt_itemDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final GridViewHolder holder;
        // A new cell is inflated and its child views are looked up once; recycled cells already
        // carry their holder in the tag.
        if (view == null) {
            view = layoutInflator.inflate(R.layout.company_grid_item, null);
            holder = new GridViewHolder();
            holder.imageView = view.findViewById(R.id.image);
            holder.textView = view.findViewById(R.id.text);
            holder.txt_itemDescription = view.findViewById(R.id.text2);
            holder.name = view.findViewById(R.id.text3);
            holder.progress = view.findViewById(R.id.progress_spinner);
            holder.position = i;
            holder.isNetworkAvailable = isNetworkAvailable;
            view.setTag(holder);

        } else {
            holder = (GridViewHolder) view.getTag();
        }
        Company item = items.get(i);

        // Both branches set both views because a recycled cell still shows the state of the
        // company it held before.
        if (show == EDIT_SUB) {
            if (item.getSubs()) {
                holder.textView.setVisibility(View.GONE);
                holder.txt_itemDescription.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.txt_itemDescription.setVisibility(View.GONE);
            }
        }

        holder.name.setText(item.getBgName());
        // The name is hidden on every bind so that a recycled cell does not keep a name shown by
        // an earlier failed logo load; onError makes it visible again.
        holder.name.setVisibility(View.GONE);
        holder.progress.setVisibility(View.GONE);

        // The logo URL is the web base plus img/logos/<id>.jpg, so for id 42 the path ends in
        // img/logos/42.jpg.
        String imgUrl = HttpKataloziManager.WEB_BASE + "img/logos/" + item.getId() + ".jpg";
        Picasso.get().load(imgUrl).into(holder.imageView,new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                // No logo available: show the company name instead
                holder.name.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
    static class GridViewHolder {

        boolean isNetworkAvailable;
        int position;
        ImageView imageView;
        TextView textView;
        TextView txt_itemDescription,name;
        ProgressBar progress;


    }

    /**
     * Case-insensitive substring search over getName and getBgName. Because the second test is an
     * else-if, a company that matches both is added only once. An empty query restores every
     * company from the snapshot.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(tempList);
        } else {
            for (Company x : tempList) {
                if (x.getName().toLowerCase().contains(charText)) {
                    items.add(x);
                }else if (x.getBgName().toLowerCase().contains(charText)) {
                    items.add(x);

                }


            }
        }
        notifyDataSetChanged();
    }
    /**
     * Works like filter but matches the category text only, and it starts again from the full
     * snapshot, so it replaces an earlier name filter instead of narrowing it.
     */
    public void filterCategory(String charText) {
        charText = charText.toLowerCase();
        items.clear();
        if (charText.length() == 0) {
            items.addAll(tempList);
        } else {
            for (Company x : tempList) {
                if (x.getCategory().toLowerCase().contains(charText)) {
                    items.add(x);
                }
            }
        }
        notifyDataSetChanged();
    }

}
