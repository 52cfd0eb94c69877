/*
 * Lays out a horizontal strip of LabeledObjectView items, one for each entry of a MenuBuilder,
 * sized so that a set number of items fill the gallery's width. setAdapter creates the items and
 * attaches them. The index-based methods then rebind, select or add click handlers to items that
 * already exist. onSizeChanged keeps the gallery's height and each item's width equal to the
 * gallery width divided by imagesPerScreen.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalImageGallery extends LinearLayout {
    /*
     * Data
     */

    private final List<LabeledObjectView> items = new ArrayList<>();
    /*
     * Layout
     */
    private final LinearLayout galleryLayout;
    private MenuBuilder adapter;
    private Context context;
    /**
     * The 3 never survives construction: the constructor always replaces it with the styled
     * attribute, or with the HorizontalImageGallery integer resource when the attribute is absent.
     */
    private float imagesPerScreen = 3;

    public HorizontalImageGallery(Context ctx, AttributeSet attributeSet) {
        super(ctx, attributeSet);
        context = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.horizontal_image_gallery, this);
        galleryLayout = findViewById(R.id.linearLayoutGallery);
        TypedArray a = ctx.obtainStyledAttributes(attributeSet,
                R.styleable.HorizontalImageGallery);
        // Index 0 is the first attribute of the HorizontalImageGallery styleable. The TypedArray
        // is recycled right after this single read.
        imagesPerScreen = a.getInt(0,
                ctx.getResources().getInteger(
                        R.integer.HorizontalImageGalleryImages));
        a.recycle();
    }

    /**
     * Views are appended in list order, so each child's position in galleryLayout matches its item
     * index.
     */
    private void addItemViews() {
        int imageCount = items.size();
        for (int pos = 0; pos < imageCount; pos++) {
            galleryLayout.addView(items.get(pos));
        }
    }

    /**
     * Indexes at or past the item count are ignored, so this is a no-op before setAdapter has
     * created the items.
     */
    public void bindItem(int index, MenuBuilder menuBuilder) {
        if (index < items.size()) {
            items.get(index).setItem(menuBuilder, index);
        }
    }

    public void setItemSelected(int index, boolean selected) {
        if (index < items.size()) {
            items.get(index).setItemSelected(selected);
        }
    }

    public void setItemClickListener(int index, View.OnClickListener clickListener) {
        if (index < items.size()) {
            items.get(index).setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Example: a width of 900 with imagesPerScreen 3 gives the gallery a height of 300 and
        // each item a width of 300. Resizing is skipped when width equals height or when layout
        // params are not yet attached.
        if (getLayoutParams() != null && width != height) {
            getLayoutParams().height = (int) (width / imagesPerScreen);
            setLayoutParams(getLayoutParams());
            /*
             * Resize the item views to the new gallery width
             */
            for (int pos = 0; pos < adapter.getCount(); pos++) {
                ViewGroup.LayoutParams lp = items.get(pos).getLayoutParams();
                lp.width = (int) (width / imagesPerScreen);
                items.get(pos).setLayoutParams(lp);
            }
        }
        // Posted so the layout is requested again in a later pass, after this size change has
        // finished.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Each adapter position gets a new item with its label hidden, bound to that position. The
     * adapter's count therefore decides how many items the index-based methods can reach.
     */
    public void setAdapter(MenuBuilder menuBuilder) {
        context = context;
        adapter = menuBuilder;
        for (int ku = 0; ku < adapter.getCount(); ku++) {
            LabeledObjectView objectImage = new LabeledObjectView(context, null);
            objectImage.setItem(adapter, ku);
            objectImage.setLabelVisibility(false);
            items.add(objectImage);
        }
        addItemViews();
    }
}
