/*
 * Static view helpers: converting dp to whole pixels with the system display density, and applying
 * a text appearance followed by the app's normal text colour.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;

public class ViewUtils {

    public static int dpToPx(float dpValue) {
        // densityDpi / 160 is the dp scale factor; at 480 dpi, 10 dp gives 10 × 3 = 30 px.
        final float scale = Resources.getSystem().getDisplayMetrics().densityDpi / 160f;
        return Math.round(dpValue * scale);
    }

	@SuppressWarnings("deprecation")
	public static void applyTextStyle(Context context, TextView view, int id) {
		view.setTextAppearance(context, id);

		// Set after the appearance, so this colour replaces any colour the style defines.
		view.setTextColor(context.getResources().getColor(R.color.NormalTextColor));

	}

}
