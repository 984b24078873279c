// Stand-in for TouchGallery (see GalleryViewPager): tells its listener when the page changes.
package ru.truba.touchgallery.GalleryWidget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class BasePagerAdapter extends PagerAdapter {
    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    protected final List<String> mResources;
    private int mCurrentPosition = -1;
    private OnItemChangeListener mOnItemChangeListener;

    protected BasePagerAdapter(List<String> resources) {
        mResources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition != position) {
            mCurrentPosition = position;
            if (mOnItemChangeListener != null) mOnItemChangeListener.onItemChange(position);
        }
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
