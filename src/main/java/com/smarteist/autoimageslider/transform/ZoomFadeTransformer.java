/*
 * Shrinks and fades pages in proportion to their distance from the centre, with scale floored at
 * 0.65 and alpha at 0.3. Pages more than one width away become fully transparent.
 */
package com.smarteist.autoimageslider.transform;

import android.view.View;

public class ZoomFadeTransformer implements androidx.viewpager.widget.ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            page.setAlpha(0);

        } else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
            // Position 0.2 gives scale 0.8; position 0.5 gives 0.65, because 1 - 0.5 is below the
            // floor.
            page.setScaleX(Math.max(.65f, 1 - Math.abs(position)));
            page.setScaleY(Math.max(.65f, 1 - Math.abs(position)));
            page.setAlpha(Math.max(0.3f, 1 - Math.abs(position)));

        } else { // (1,+Infinity]
            page.setAlpha(0);
        }
    }
}
