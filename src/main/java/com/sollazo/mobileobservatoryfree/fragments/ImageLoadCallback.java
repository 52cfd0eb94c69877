/*
 * Finishes one solar tile's load. The tile is deselected on every result, and only a non-null file
 * path is decoded into a new icon for that menu position, after which the adapter updates that
 * position.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.sollazo.mobileobservatoryfree.draw.TextureLoader;

class ImageLoadCallback implements TextureLoader.ImageCallback {

    final SolarImageLoadTask task;

    ImageLoadCallback(SolarImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onImageLoaded(String imagePath) {

        task.fragment.adapter.setItemSelected(task.position, false);
        if (imagePath != null) {
            task.menu.setIcon(task.position, new BitmapDrawable(task.fragment.getContext().getResources(),
                    BitmapFactory.decodeFile(imagePath)));
            task.fragment.adapter.updateItem(task.menu, task.position);
        }

    }

}
