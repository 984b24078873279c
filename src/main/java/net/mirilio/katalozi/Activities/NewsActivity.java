/*
 * Lists news items from a NewsManager, shows unread ones with a bold title and a blue dot, and
 * opens a tapped item's URL in WebActivity. The activity itself only sets the layout, the Up
 * button and the title. The nested List fragment owns the manager and rebuilds its adapter both
 * when its activity is created and on each resume, after calling updateLocal. NewsAdapter fills
 * recycled rows through the views cached in NewsViewHolder.
 */
package net.mirilio.katalozi.Activities;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import net.mirilio.katalozi.Databases.NewsItem;
import net.mirilio.katalozi.Databases.NewsManager;
import net.mirilio.katalozi.R;

public class NewsActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Новини и Съобщения");
    }

    /**
     * This fragment's name shadows java.util.List within this file.
     */
    public static class List extends ListFragment implements
            View.OnClickListener {
        NewsManager newsM;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Created here and then used by onResume and clicks. onActivityCreated runs before
            // onResume in the fragment lifecycle.
            newsM = new NewsManager(getActivity());

            setListAdapter(new NewsAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    newsM.getNews()));
        }

        @Override
        public void onResume() {
            super.onResume();

            // Refreshes the manager first, then builds a new adapter from getNews, so the list is
            // rebuilt each time the fragment comes back into view.
            newsM.updateLocal();

            setListAdapter(new NewsAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    newsM.getNews()));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // position indexes the same manager list the adapter was built from.
            Intent i = new Intent(getActivity().getApplicationContext(), WebActivity.class);
            i.putExtra("url", newsM.getNewsItem(position).getNewsUrl());

            // An unread item is marked read before its page opens, and an already-read item is
            // left alone.
            if (!newsM.getNewsItem(position).getRead())
                newsM.setNewsAsRead(position);

            startActivity(i);

        }

        @Override
        public void onClick(View v) {
        }

        /**
         * A non-static inner class, so each adapter belongs to a List fragment instance.
         */
        public class NewsAdapter extends ArrayAdapter<NewsItem> {
            private LayoutInflater l_Inflater;
            Context mContext;

            public NewsAdapter(Context context, int resourceId,
                               ArrayList<NewsItem> list) {
                super(context, resourceId, list);
                mContext = context;
                l_Inflater = LayoutInflater.from(context);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NewsViewHolder holder;
                // Rows are inflated once, with their views cached in a holder stored as the tag.
                // Recycled rows reuse that holder instead of calling findViewById again.
                if (convertView == null) {
                    convertView = l_Inflater.inflate(
                            R.layout.list_item_icon_text, null);
                    holder = new NewsViewHolder();
                    holder.txt_itemName = convertView
                            .findViewById(R.id.term);
                    holder.txt_itemDescription = convertView
                            .findViewById(R.id.term2);

                    holder.disclosure = convertView
                            .findViewById(R.id.disclosure);

                    holder.itemImage = convertView
                            .findViewById(R.id.img_cat);
                    convertView.setTag(holder);
                } else {
                    holder = (NewsViewHolder) convertView.getTag();
                }

                NewsItem newsItem = getItem(position);

                holder.txt_itemName.setText(newsItem.getTitle());

                // Recycled rows can carry an earlier item's state, so both branches set the
                // typeface and the image.
                if (newsItem.getRead()) {
                    holder.txt_itemName.setTypeface(null, Typeface.NORMAL);
                    holder.itemImage.setImageDrawable(null);
                } else {
                    holder.txt_itemName.setTypeface(null, Typeface.BOLD);
                    holder.itemImage
                            .setImageResource(R.drawable.circle_blue);

                    int sizeInDP = 40;
                    float scale = mContext.getResources().getDisplayMetrics().density;
                    // Example: 40 dp at density 2.0 gives 80 px, and the cast truncates any
                    // fraction.
                    int dpAsPixels = (int) (sizeInDP * scale);

                    holder.itemImage.setLayoutParams(new LinearLayout.LayoutParams(
                            dpAsPixels, dpAsPixels));
                }

                holder.disclosure
                        .setImageResource(R.drawable.disclosure);

                return convertView;
            }
        }

        static class NewsViewHolder {
            TextView txt_itemName;
            TextView txt_itemDescription;
            ImageView itemImage;
            ImageView disclosure;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and every other item goes to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:

                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
