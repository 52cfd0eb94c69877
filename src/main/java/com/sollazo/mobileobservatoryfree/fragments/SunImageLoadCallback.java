/*
 * Handles the finished sun image load for one gallery slot. It deselects that slot, and when a
 * file path arrives, it decodes the file into the adapter's icon and rebinds the slot. It can also
 * end the refresh button's loading state.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.sollazo.mobileobservatoryfree.draw.TextureLoader;

@SuppressWarnings({"ClassCanBeRecord"})
class SunImageLoadCallback implements TextureLoader.ImageCallback {
    final SunImageLoadTask task;

    SunImageLoadCallback(SunImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onImageLoaded(String path) {
        task.gallery.setItemSelected(task.index, false);
        // A null path sets no icon, but the slot is still deselected and the refresh flag is still
        // checked.
        if (path != null) {
            task.adapter.setIcon(
                    task.index,
                    new BitmapDrawable(
                            task
                                    .fragment
                                    .getContext()
                                    .getResources(),
                            BitmapFactory.decodeFile(path)
                    )
            );

            task.gallery.bindItem(task.index, task.adapter);
        }
        if (task.stopRefreshOnLoad) {
            task.fragment.sunInfoSection.setRefreshButtonLoading(false);
        }
    }
}
