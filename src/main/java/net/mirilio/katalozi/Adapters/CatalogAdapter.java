/*
 * Binds each Catalog to a list row showing its title, its creation-to-expiration date range, a
 * status word worked out from those dates against the current time, and a thumbnail read from the
 * app's private "catalogs_fp" directory. Each row's child views are looked up once and then cached
 * in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package net.mirilio.katalozi.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;

public class CatalogAdapter extends ArrayAdapter<Catalog>{

    Context mContext;
    private LayoutInflater l_Inflater;

    public CatalogAdapter(Context context, int textViewResourceId, ArrayList<Catalog> items){
        super(context, textViewResourceId, items);
        mContext = context;
        l_Inflater = LayoutInflater.from(context);
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder
    {
        public ImageView itemImage, disclosure;
        public TextView txt_itemName, txt_itemDescription,status;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and its holder attached as the tag that later calls read back.
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.list_item_with_disclosure,null);
            holder = new ViewHolder();
            holder.txt_itemName = convertView.findViewById(R.id.term);
            holder.status = convertView.findViewById(R.id.status);
            holder.txt_itemDescription = convertView.findViewById(R.id.term2);
            holder.disclosure = convertView.findViewById(R.id.disclosure);
            holder.itemImage = convertView.findViewById(R.id.img_cat);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        Catalog rowItem = getItem(position);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Both dates use yyyy-MM-dd and are joined by one more hyphen, so the range reads as two
        // ten-character dates separated by "-".
        String descDate = dateFormat.format(rowItem.getCreatedAt())+"-" + dateFormat.format(rowItem.getExpirationDate());

        holder.txt_itemName.setText(rowItem.getTitle());
        holder.txt_itemDescription.setText(descDate );
        holder.disclosure.setImageResource(R.drawable.disclosure);

        // newUntil is two days after creation and soonExp is two days before expiration; the
        // checks below compare both against now.
        Date curDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(rowItem.getCreatedAt());
        cal.add(Calendar.DATE, 2);
        Date newUntil = cal.getTime();

        cal.setTime(rowItem.getExpirationDate());
        cal.add(Calendar.DATE, -2);
        Date soonExp = cal.getTime();

        // An active catalog that is neither new nor near expiry has no status.
        holder.status.setText("");
        // The checks run in order, so a catalog created yesterday that also expires tomorrow shows
        // "НОВ", not "ИЗТИЧА". Any time after soonExp, including after expiration itself, gives
        // "ИЗТИЧА".
        if(rowItem.getCreatedAt().compareTo(curDate) >0){
            holder.status.setText("СКОРО");
        }else{
            if( newUntil.compareTo(curDate) > 0){
                holder.status.setText("НОВ");
            }else{
                if(soonExp.compareTo(curDate) < 0){
                    holder.status.setText("ИЗТИЧА");
                }
            }
        }

        // Loading image from local directory
        String str_itemId = Integer.toString(rowItem.getId());
        // getDir returns the app-private directory of that name and creates it if it does not
        // exist yet.
        File directory = mContext.getApplicationContext().getDir("catalogs_fp", Context.MODE_PRIVATE);

        String imgFilename = rowItem.getId() +".jpg";
        File fileWithinMyDir = new File(directory, imgFilename);

        // decodeFile returns null when the file is missing or cannot be decoded, and setting a
        // null bitmap clears the image, so a recycled row never keeps the previous catalog's
        // thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(fileWithinMyDir.getPath());
        holder.itemImage.setImageBitmap(bitmap);

        return convertView;
    }



}
