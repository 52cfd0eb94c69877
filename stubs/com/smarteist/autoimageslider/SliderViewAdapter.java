/*
 * Stand-in for com.smarteist.autoimageslider.SliderViewAdapter (the "Auto Image Slider" library, which no
 * Maven Central package serves). Written for this app from its callers (tools/ProFeatureSliderAdapter,
 * and the ViewPager page transformers in com/smarteist/autoimageslider/transform): a ViewPager adapter
 * that creates one view holder per page, binds it and recycles the holders of removed pages.
 * Only the members the app calls are here.
 */
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.LinkedList;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {

    private final LinkedList<VH> recycledHolders = new LinkedList<>();

    /** Number of pages. */
    @Override
    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        VH holder = recycledHolders.poll();
        if (holder == null) {
            holder = onCreateViewHolder(container);
        }
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void destroyItem(ViewGroup container, int position, Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        recycledHolders.add(holder);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    /** Pages are rebound when the data change. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}
