/*
 * Declares an abstract, position-based source of image items: callers read a count and fetch items
 * by index, and can set an item's state, remove an item or move it to another position; each item
 * reports its name, index, bitmap, render and source types, timestamp and string metadata.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.graphics.Bitmap;

import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView;
import com.sollazo.mobileobservatoryfree.draw.MenuItemType;

import java.util.HashMap;

public abstract class ImageItemSource {
    public abstract int getCount();

    public abstract ImageItem getItem(int index);

    public abstract void setItemState(int selectedPosition, int position);

    public abstract void removeItem(int fromPosition);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract static class ImageItem {
        public abstract String getName();

        public abstract int getIndex();

        public abstract Bitmap getBitmap();

        public abstract MenuItemType getRenderType();

        public abstract CelestialObjectInfoView getSourceType();

        public abstract long getTimestamp();

        public abstract HashMap<String, String> getMetadata();
    }
}
