/*
 * Click handler for one solar image tile: it opens ImageViewActivity with the task's ImageSource
 * in the "SunSource" extra, started from the task's fragment context.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Intent;
import android.view.View;

import com.sollazo.mobileobservatoryfree.draw.ImageViewActivity;

class ImageClickListener implements View.OnClickListener {

    final SolarImageLoadTask task;

    ImageClickListener(SolarImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(task.fragment.getContext(), ImageViewActivity.class);
        intent.putExtra("SunSource", task.source);
        task.fragment.getContext().startActivity(intent);
    }
}
