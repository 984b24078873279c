/*
 * Builds the navigation drawer: a version and build label above a vertical list of info entries,
 * each with an icon, a title and optional detail text. onCreateView fills the item list in a fixed
 * order. DrawerAdapter shows that list with an extra section header inserted at adapter position
 * 3, which shifts the later items by one. Taps reach onItemClick through each row's holder, and
 * the adapter position chooses which screen, email chooser or web page to open.
 */
package net.mirilio.katalozi.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;

import net.mirilio.katalozi.Activities.SettingsActivity;
import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.InfoItem;
import net.mirilio.katalozi.util.RecyclerItemClickListener;
import net.mirilio.katalozi.util.SampleDivider;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DrawerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DrawerFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<InfoItem> items;

    public DrawerFragment() {
        // Required empty public constructor
    }


    public static DrawerFragment newInstance() {
        return new DrawerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_drawer, container, false);

        TextView versionText = rootView.findViewById(R.id.version);
        versionText.setText("Каталози 2.3.1");

        TextView buildText = rootView.findViewById(R.id.build);
        buildText.setText("(Build 22)");


        // The order of these five items matters: onItemClick maps adapter positions 0 to 2 to the
        // first three and positions 4 and 5 to the last two, with the header between them.
        this.items = new ArrayList<>();
        // One color is shared by the three font icons; the last two entries use bitmap drawables
        // instead.
        int color = getResources().getColor(R.color.genre);
        IconDrawable mIconDrawable = new IconDrawable(getActivity(), Iconify.IconValue.fa_info_circle).actionBarSize().color(color);
        this.items.add(new InfoItem(mIconDrawable,
                "Промени 2.3.1",
                ""));

        mIconDrawable = new IconDrawable(getActivity(), Iconify.IconValue.fa_envelope_square).actionBarSize().color(color);
        this.items.add(new InfoItem(mIconDrawable,
                "Поддръжка",
                "За проблеми или предложения"));

        mIconDrawable = new IconDrawable(getActivity(), Iconify.IconValue.fa_gear).actionBarSize().color(color);
        this.items.add(new InfoItem(mIconDrawable,
                getString(R.string.title_settings),
                ""));

        Drawable tvgIcon = getActivity().getResources().getDrawable(R.drawable.tvguide);
        this.items.add(new InfoItem(tvgIcon,
                "BgTvGuide",
                ""));

        Drawable wvIcon = getActivity().getResources().getDrawable(R.drawable.ic_launcher);
        this.items.add(new InfoItem(wvIcon,
                 "Уеб Версия",
                ""));


        this.recyclerView = rootView.findViewById(R.id.recycler_view);

        // Vertical linear list with a divider between rows; fixed size is set because the list
        // does not change after this.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setHasFixedSize(true);

        SampleDivider mDiv = new SampleDivider(getActivity());
        this.recyclerView.addItemDecoration(mDiv);

        // The adapter keeps this same list object, so it reads items directly rather than a copy.
        DrawerAdapter rvAdapter = new DrawerAdapter(this.items);
        this.recyclerView.setAdapter(rvAdapter);


        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the items plus one header row, and also serves as the click listener passed into each
     * item holder.
     */
    public static class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerItemClickListener {

        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        private static final int ITEM_VIEW_TYPE_ITEM = 1;

        /**
         * Taken from an inflated view and used in onBindViewHolder to read the header text
         * resource.
         */
        private Context context;
        private ArrayList<InfoItem> mItems;

        private DrawerAdapter(ArrayList<InfoItem> items) {
            this.mItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder vh;
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

            // viewType comes from getItemViewType, so only position 3 gets the section layout and
            // every other position gets a drawer row.
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View v = mInflater.inflate(R.layout.grid_section, parent, false);
                context = v.getContext();
                vh = new SectionViewHolder(v);
            } else {
                View v = mInflater.inflate(R.layout.drawer_row, parent, false);
                context = v.getContext();
                vh = new InfoItemViewHolder(v, this);
            }


            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Position 3 is the header. Positions 0 to 2 use the same item index, and positions
            // above 3 subtract one, so position 4 shows items[3] and position 5 shows items[4].
            if (position == 3) {
                DrawerAdapter.SectionViewHolder itemController = (DrawerAdapter.SectionViewHolder) viewHolder;
                String title = context.getString(R.string.drawer_other_apps);
                itemController.getSectionTextView().setText(title);

            } else {

                InfoItem item = position > 3 ? mItems.get(position - 1) : mItems.get(position);

                InfoItemViewHolder itemController = (InfoItemViewHolder) viewHolder;

                itemController.text.setText(item.name);
                itemController.details.setText(item.description);
                itemController.image.setImageDrawable(item.img);


            }
        }

        /**
         * One more than the item count for the header; with five items the adapter has six
         * positions, 0 to 5.
         */
        @Override
        public int getItemCount() {
            // Add extra view to show the header
            return mItems.size() + 1;
        }

        @Override
        public void onItemClick(View v, int position) {


            Intent intent;

            // Cases follow adapter positions, not item indexes. Position 0 opens the bundled about
            // page in WebActivity with its controls turned off, 1 opens an email chooser with a
            // prefilled subject, 2 opens settings, and 4 and 5 open external pages with
            // ACTION_VIEW. Position 3 is the header, which has no click listener.
            switch (position) {
                case 0: intent = new Intent(v.getContext(), WebActivity.class);
                    intent.putExtra("url", "file:///android_asset/about.html");
                    intent.putExtra("enableControls", false);
                    v.getContext().startActivity(intent);
                    break;

                case 1:
                    // ACTION_SENDTO with a mailto uri limits the chooser to apps that handle
                    // mailto links.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@brochures-app.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "За Каталози Android");
                    v.getContext().startActivity(Intent.createChooser(intent, "Send email..."));

                    break;

                case 2:
                    intent = new Intent(v.getContext(), SettingsActivity.class);
                    v.getContext().startActivity(intent);

                    break;

                case 4:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.mirilio.bgtvguide"));
                    v.getContext().startActivity(intent);
                    break;

                case 5:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://brochures-web.example/"));
                    v.getContext().startActivity(intent);
                    break;

                case 6:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio-stream.example"));
                    v.getContext().startActivity(intent);
                    break;
            }

        }


        @Override
        public void onLongPressItemClick(View v, int position) {

        }


        @Override
        public int getItemViewType(int position) {
            return position == 3 ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
        }


        /**
         * Holds the single text view of the section header row.
         */
        public static class SectionViewHolder extends RecyclerView.ViewHolder {

            private final TextView sectionText;

            public SectionViewHolder(View itemView) {
                super(itemView);
                sectionText = itemView.findViewById(R.id.sectionText);
            }


            public TextView getSectionTextView() {
                return sectionText;
            }
        }

        /**
         * Holds the icon, title and detail views of a drawer row and forwards taps on the row to
         * the adapter.
         */
        public static class InfoItemViewHolder extends RecyclerView.ViewHolder {

            public RecyclerItemClickListener mListener;
            public TextView text;
            public TextView details;
            public ImageView image;


            public InfoItemViewHolder(View v, RecyclerItemClickListener mListener) {
                super(v);

                this.mListener = mListener;

                this.image =  v.findViewById(R.id.infoImg);
                // Drawer rows always show their icon and detail line, and the selection mark is
                // hidden further down.
                this.image.setVisibility(View.VISIBLE);

                Resources r = image.getContext().getResources();

                int maxsize = 50;
                // Converts 50 dp to pixels, rounding to the nearest: at density 2.0, 50 × 2.0 +
                // 0.5 = 100.5, cast to 100 px; at density 1.5, 75.5 becomes 75 px.
                int px = (int) (maxsize * r.getDisplayMetrics().density + 0.5f);

                image.getLayoutParams().width = px;

                this.text = v.findViewById(R.id.name);
                v.invalidate();

                this.details = v.findViewById(R.id.detailsText);
                this.details.setVisibility(View.VISIBLE);

                ImageView select = v.findViewById(R.id.selection);

                select.setVisibility(View.INVISIBLE);


                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition gives the holder's position at tap time, and the adapter's
                        // switch treats it as an adapter position that counts the header.
                        InfoItemViewHolder.this.mListener.onItemClick(v, getPosition());
                    }
                });
            }
        }
    }
}
