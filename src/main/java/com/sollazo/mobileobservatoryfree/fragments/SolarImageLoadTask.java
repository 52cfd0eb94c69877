/*
 * Starts loading one solar tile on the UI thread and marks the tile selected. It starts a
 * TextureLoader for the source, whose ImageLoadCallback later deselects the tile and sets its
 * icon. It records the loader for cancellation in onPause and gives the tile an
 * ImageClickListener. An exception at any step silently skips the remaining steps.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.view.View;

import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.draw.MenuBuilder;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;

class SolarImageLoadTask implements Runnable {

    final SolarFragment fragment;
    final int position;
    final ImageSource source;
    final MenuBuilder menu;

    SolarImageLoadTask(SolarFragment fragment, int position, ImageSource source, MenuBuilder menu) {
        this.fragment = fragment;
        this.position = position;
        this.source = source;
        this.menu = menu;
    }

    @Override
    public void run() {

        try {

            fragment.adapter.setItemSelected(position, true);

            TextureLoader textureLoader = new TextureLoader(fragment.getContext());
            textureLoader.setImageSource(source);
            textureLoader.load(false, new ImageLoadCallback(this));

            fragment.imageLoaders.add(textureLoader);

            View.OnClickListener listener = new ImageClickListener(this);
            fragment.solarItems.setClickListener(position, listener);
        } catch (Exception ignored) {
        }
    }

}
