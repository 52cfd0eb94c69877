/*
 * Opens the full image viewer for one gallery entry: a click starts an image activity from the
 * fragment's context and passes the task's image source as the SunSource extra.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Intent;
import android.view.View;

import com.sollazo.mobileobservatoryfree.draw.ImageViewActivity;

@SuppressWarnings({"ClassCanBeRecord"})
class SunImageClickListener implements View.OnClickListener {
    final SunImageLoadTask task;

    SunImageClickListener(SunImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(task.fragment.getContext(), ImageViewActivity.class);
        i.putExtra("SunSource", task.source);
        task.fragment.getContext().startActivity(i);
    }
}
