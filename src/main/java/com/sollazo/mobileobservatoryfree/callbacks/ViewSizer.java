/*
 * Sizes a view from a saved preference. loadSize reads an integer height stored under the key,
 * defaulting to 100 times the display density, and applySize writes it into the view's layout
 * params. The width wraps its content when scale is 0 and otherwise equals the height times scale.
 * setScale only stores the ratio, so it takes effect on the next refresh or loadSize. The view's
 * layout params must be RelativeLayout.LayoutParams or the cast fails.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

public class ViewSizer {
    private final SharedPreferences prefs;
    private final View view;
    private final String key;
    private int size;
    private final float density;
    private float scale = 0;

    public ViewSizer(Context context, View view, View parent, String key) {
        this.view = view;
        this.key = key;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Resources r = context.getResources();
        density = r.getDisplayMetrics().density;
    }

    private void applySize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (scale == 0) {
            lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lp.height = size;
        } else {
            // The cast truncates: a height of 200 with scale 1.5 gives a width of 300, and scale
            // 0.333 gives 66.
            lp.width = (int) (size * scale);
            lp.height = size;
        }
        view.setLayoutParams(lp);
    }

    public void refresh() {
        loadSize(view, key);
    }

    public void loadSize(View view, String key) {
        try {
            // If a non-integer value is stored under the key, getInt throws, and the catch falls
            // back to the same default; for example, density 2 gives 200 pixels.
            size = prefs.getInt(key, (int) (100 * density));
        } catch (Exception e) {
            size = (int) (100 * density);
        }
        applySize();
    }

    /**
     * Sets the width-to-height ratio of the view
     *
     * @param scale width as a multiple of the height; 0 lets the width wrap its content
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

}
