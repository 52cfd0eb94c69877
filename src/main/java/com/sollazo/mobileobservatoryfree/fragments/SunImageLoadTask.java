/*
 * Loads one solar image into its gallery slot when run on the UI thread. It binds the slot and
 * marks it selected while the image loads, then starts a TextureLoader for the source with a
 * SunImageLoadCallback that later clears that state. It records the loader in the fragment's list
 * so onPause can release it, and attaches a click listener that opens the image viewer. The
 * callback and the listener both read the task's fields.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.view.View;

import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.draw.HorizontalImageGallery;
import com.sollazo.mobileobservatoryfree.draw.MenuBuilder;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;

@SuppressWarnings({"ClassCanBeRecord"})
class SunImageLoadTask implements Runnable {
    final SunFragment fragment;
    final HorizontalImageGallery gallery;
    final int index;
    final MenuBuilder adapter;
    final ImageSource source;
    final boolean forceRefresh;
    final boolean stopRefreshOnLoad;

    SunImageLoadTask(
            SunFragment fragment, HorizontalImageGallery gallery,
            int index, MenuBuilder adapter,
            ImageSource source,
            boolean forceRefresh,
            boolean stopRefreshOnLoad) {

        this.fragment = fragment;
        this.gallery = gallery;
        this.index = index;
        this.adapter = adapter;
        this.source = source;
        this.forceRefresh = forceRefresh;
        this.stopRefreshOnLoad = stopRefreshOnLoad;
    }

    @Override
    public void run() {
        try {
            gallery.bindItem(index, adapter);
            gallery.setItemSelected(index, true);

            TextureLoader loader = new TextureLoader(fragment.getContext());
            loader.setSource(source);
            // forceRefresh is passed through to the loader, and the same task is shared with the
            // callback.
            loader.load(forceRefresh, new SunImageLoadCallback(this));
            fragment.imageLoaders.add(loader);

            View.OnClickListener clickListener = new SunImageClickListener(this);
            gallery.setItemClickListener(index, clickListener);
        } catch (Exception e) {
        }
    }
}
