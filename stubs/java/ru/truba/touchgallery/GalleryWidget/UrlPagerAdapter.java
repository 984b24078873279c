// Stand-in for TouchGallery (see GalleryViewPager): each page is an image loaded by Picasso.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {
    private final Context mContext;

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(resources);
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(mContext);
        page.setTag(mResources.get(position));
        Picasso.get().load(mResources.get(position)).into(page);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }
}
