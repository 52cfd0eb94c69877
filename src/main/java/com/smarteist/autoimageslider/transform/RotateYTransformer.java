/*
 * Rotates each page about its vertical axis while cancelling the pager's sideways slide. Only the
 * page within half a width of the centre is shown, so the pages swap while edge-on.
 */
package com.smarteist.autoimageslider.transform;

import android.view.View;

public class RotateYTransformer implements androidx.viewpager.widget.ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position *page.getWidth());
        // The camera distance sets the perspective depth of the rotation; a larger value flattens
        // the 3D effect.
        page.setCameraDistance(12000);
        if(position < 0.5 && position > -0.5) {
            page.setVisibility(View.VISIBLE);
        } else {
            page.setVisibility(View.INVISIBLE);
        }
        if (position < -1) {
            page.setAlpha(0); // [-Infinity,-1)
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setRotationY(180 * (1 - Math.abs(position) + 1));

        } else if (position <= 1) {
            page.setAlpha(1);
            // Position 0.5 gives -180*1.5 = -270, the page edge-on, which matches the INVISIBLE
            // cut-off.
            page.setRotationY(-180 * (1 - Math.abs(position) + 1));

        } else {
            page.setAlpha(0);
        }
    }
}
