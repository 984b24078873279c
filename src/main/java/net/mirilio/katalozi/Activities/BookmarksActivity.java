/*
 * Shows the user's saved bookmarks as cards, each with the catalog's company name, the note, a
 * page label and a page thumbnail. onCreate prunes old bookmarks once. Every resume, removal or
 * note save calls reloadBookmarks, which re-reads BookmarkManager and builds a new adapter. A long
 * press posts a ShowBookmarkDialogEvent on the default EventBus; the activity receives it only
 * between onStart and onStop and opens a BookmarkDialog whose callbacks come back here. A tap
 * opens the bookmarked catalog in one of two readers, chosen by a preference.
 */
package net.mirilio.katalozi.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Databases.Bookmark;
import net.mirilio.katalozi.Databases.BookmarkManager;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.Reader2;
import net.mirilio.katalozi.util.BookmarkDialog;
import net.mirilio.katalozi.util.Events.ShowBookmarkDialogEvent;
import net.mirilio.katalozi.util.RecyclerItemClickListener;
import net.mirilio.katalozi.util.VolleySingleton;

/**
 * As the BookmarkDialog listener, remove and save requests from the dialog write to storage and
 * then redraw the list.
 */
public class BookmarksActivity extends BaseActivity implements BookmarkDialog.BookmarkListener {
    /**
     * Created once in onCreate and reused; reloadBookmarks reads its mBookmarks list directly to
     * decide whether the empty-state text and button are shown.
     */
    private BookmarkManager bookmarkManager;
    private RecyclerView recyclerView;
    private Button infoButton;
    private TextView infoText;
    /**
     * Replaced by a fresh adapter on every reload instead of being updated in place.
     */
    private BookmarkAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookmarkManager = new BookmarkManager(this);
        // Pruning runs before the first reloadBookmarks, which comes from onResume after onCreate,
        // so pruned entries are never drawn.
        bookmarkManager.clearOldBookmarks();

        setTitle(getString(R.string.bookmark_title));

        recyclerView = findViewById(R.id.recycler_view);
        infoText = findViewById(R.id.infoText);
        infoButton = findViewById(R.id.infoButton);
        // Opens the bundled bookmark help page in WebActivity with its controls turned off; the
        // button is visible only while the list is empty.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/infoBookmarks.html");
                intent.putExtra("enableControls", false);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means the list reflects changes made while another screen was on top, not
        // just the state at creation.
        reloadBookmarks();
    }

    @Override public void onStart() {
        super.onStart();

        // Registration is tied to start and stop, so onEvent only opens dialogs while the activity
        // is visible; greenrobot EventBus finds onEvent by its name and parameter type.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Receives the long-press event posted by the adapter and shows the edit dialog for that
     * bookmark, with this activity as the listener for its actions.
     */
    public void onEvent(ShowBookmarkDialogEvent event) {
        BookmarkDialog dialog = new BookmarkDialog(this, event.bookmark);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void removeBookmark(Bookmark bookmark) {
        // Storage is changed first so the reload that follows no longer contains the removed
        // bookmark.
        bookmarkManager.removeBookmark(bookmark);
        reloadBookmarks();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_bookmarks;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_bookmark_info) {
            // Same help page as the empty-state button, but this path also sets a title for
            // WebActivity.
            Intent intent = new Intent(getBaseContext(), WebActivity.class);
            intent.putExtra("url", "file:///android_asset/infoBookmarks.html");
            intent.putExtra("enableControls", false);
            intent.putExtra("title", getString(R.string.bookmark_about_title));
            startActivity(intent);

            return true;
        }
        // The toolbar home arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void saveBookmark(Bookmark bookmark, String bookmarkNote) {
        bookmarkManager.updateBookmarkNote(bookmark, bookmarkNote);
        reloadBookmarks();
    }

    /**
     * Left empty to satisfy the listener interface, so any add request reaching this activity has
     * no effect.
     */
    @Override
    public void addBookmark(int page, String note) {
    }

    /**
     * Re-reads bookmarks, then binds a new adapter built from getByCompany(). The empty check uses
     * mBookmarks: a size of zero shows the no-bookmark text and the help button, and any other
     * size clears the text and hides the button.
     */
    private void reloadBookmarks() {
        bookmarkManager.reloadBookmarks();
        mAdapter = new BookmarkAdapter(bookmarkManager.getByCompany(), this);
        recyclerView.setAdapter(mAdapter);
        if(bookmarkManager.mBookmarks.size() == 0) {
            infoText.setText(getString(R.string.no_bookmark_text));
            infoButton.setVisibility(View.VISIBLE);
        } else {
            infoText.setText("");
            infoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Static nested adapter, so it keeps no implicit reference to the activity and uses the
     * Context passed in for strings, resources and starting readers. It is also the click listener
     * it hands to each card holder.
     */
    private static class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {

        private ArrayList<Bookmark> mItems;
        private Context mContext;
        private ImageLoader imageLoader;

        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        private static final int ITEM_VIEW_TYPE_ITEM = 1;

        /**
         * getItemViewType returns the item type for every position, so in practice only the
         * bookmark card layout is inflated here.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View itemView = inflater.inflate(R.layout.grid_section, parent, false);
                return new BookmarkAdapter.SectionViewHolder(itemView);
            } else  {
                View v = inflater.inflate(R.layout.bookmark_grid_item, parent, false);
                return new BookmarkAdapter.BookmarkViewHolder(v, this);
            }
        }

        /**
         * Wires the whole card view to the adapter's click and long-click callbacks and caches its
         * child views.
         */
        public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView  text;
            public TextView  txt_itemDescription;
            public RecyclerItemClickListener mListener;
            public TextView status;

            public BookmarkViewHolder(View v, RecyclerItemClickListener listener) {
                super(v);

                mListener = listener;

                imageView = v.findViewById(R.id.image);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                ProgressBar progressSpinner = v.findViewById(R.id.progress_spinner);
                // The card layout's spinner is hidden once here, and no code in this adapter shows
                // it again.
                progressSpinner.setVisibility(View.GONE);

                status = v.findViewById(R.id.status);
                text = v.findViewById(R.id.text);
                txt_itemDescription = v.findViewById(R.id.text2);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is looked up at click time rather than captured at bind time,
                        // so it follows the item if the list shifts.
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                });

                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mListener.onLongPressItemClick(v, getAdapterPosition());
                        // Returning true consumes the long press, so a normal click is not also
                        // delivered.
                        return true;
                    }
                });
            }
        }

        /**
         * Keeps a reference to the given list rather than a copy, and takes the image loader from
         * the shared VolleySingleton.
         */
        private BookmarkAdapter(ArrayList<Bookmark> bookmarks, Context context) {
            mItems = bookmarks;
            mContext = context;
            imageLoader = VolleySingleton.getInstance(context).getImageLoader();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rholder, int position) {
            final Bookmark bookmark = mItems.get(position);
            // This cast depends on every holder being a BookmarkViewHolder, which holds because
            // every position reports the item view type.
            BookmarkViewHolder vh = (BookmarkViewHolder) rholder;

            // The company label is set only when the catalog has a company, and cleared otherwise.
            Catalog cat = bookmark.getCat();
            if(cat.getCompany() != null) {
                String bgName = cat.getCompany().getBgName();
                vh.text.setText(bgName);
            } else {
                // Clearing matters because holders are recycled and would otherwise keep the
                // previous card's company name.
                vh.text.setText("");
            }

            // The note is inserted into the bookmark_note format string, not shown raw.
            String bookmarkNote = mContext.getString(R.string.bookmark_note, bookmark.getNote());
            vh.txt_itemDescription.setText(bookmarkNote);

            // The status badge is fully reset on each bind (visibility, text, colour, background),
            // so recycled holders never keep older styling.
            vh.status.setVisibility(View.VISIBLE);
            Drawable statusBackground = mContext.getResources().getDrawable(R.drawable.soon_bg);
            // The page number is formatted through page_label; for example, page 12 fills that
            // string's placeholder with 12.
            String page = mContext.getString(R.string.page_label, bookmark.getPage());
            vh.status.setText(page);
            vh.status.setTextColor(mContext.getResources().getColor(R.color.series));
            vh.status.setBackground(statusBackground);

            // Thumbnail path is the catalog's pages directory plus "/small/" plus the page plus
            // ".jpg"; for pages_dir "X" and page 12 this gives "X/small/12.jpg".
            String imgUrl = cat.getPages_dir() + "/small/" + bookmark.getPage() + ".jpg";

            // Picasso ties the request to the ImageView, so a recycled holder's earlier load is
            // replaced by this one.
            Picasso.get().load(imgUrl).into(vh.imageView);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public void onItemClick(View view, int position) {
            Bookmark bm = mItems.get(position);
            Catalog catalog = bm.getCat();

            // The pref_old_reader setting defaults to false, so the newer ReaderActivity is used
            // unless the user opted in.
            Boolean oldReader = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean("pref_old_reader", false);
            if (oldReader) {
                // The older reader receives only the catalog, so it does not jump to the
                // bookmarked page.
                Intent reader = new Intent(mContext, Reader2.class);
                reader.putExtra("catalog", catalog);
                mContext.startActivity(reader);
            } else {
                Intent reader = new Intent(mContext, ReaderActivity.class);
                reader.putExtra("catalog", catalog);
                // goToPage lets the newer reader open directly at the bookmarked page.
                reader.putExtra("goToPage", bm.getPage());
                mContext.startActivity(reader);
            }
        }

        @Override
        public void onLongPressItemClick(View view, int position) {
            Bookmark bookmark = mItems.get(position);

            // The adapter does not show the dialog itself; the activity's onEvent handles this
            // event while it is registered.
            EventBus.getDefault().post(new ShowBookmarkDialogEvent(bookmark));
        }

        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW_TYPE_ITEM;
        }

        /**
         * Holder for the grid_section header layout, exposing its single text view.
         */
        public static class SectionViewHolder extends RecyclerView.ViewHolder {
            private final TextView sectionText;

            public SectionViewHolder(View view) {
                super(view);

                sectionText = view.findViewById(R.id.sectionText);
            }

            public TextView getSectionTextView() {
                return sectionText;
            }
        }
    }
}
