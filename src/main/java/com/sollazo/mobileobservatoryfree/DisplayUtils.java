package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.util.DisplayMetrics;

// Sizes of the screen, for views that size themselves to it
public class DisplayUtils {
    // the width of the screen that drawings were designed for, in pixels
    private static final float REFERENCE_WIDTH = 1080f;
    // the widest a diagram is drawn, in dp
    private static final float MAX_DIAGRAM_WIDTH_DP = 600f;
    // the margins beside page content, in dp, on each side
    private static final float CONTENT_MARGIN_DP = 8f;
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics(Context context) {
        // With a context, the metrics are read again on each call, so rotation is seen; with null,
        // the ones last read are used.
        if (context != null)
            init(context);
        return metrics;
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static float getScaleFactor(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static float getDisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    // The screen's width less the page margins
    public static int getContentWidth(Context context) {
        DisplayMetrics m = metrics(context);
        // Example: 1080 px at density 2.75 gives 1080 - 2 × 8 × 2.75 = 1036 px.
        return Math.round(m.widthPixels - 2 * CONTENT_MARGIN_DP * m.density);
    }

    // The screen's shorter side, but no wider than a diagram is drawn
    public static int getMaxDiagramWidth(Context context) {
        DisplayMetrics m = metrics(context);
        int shorter = Math.min(m.widthPixels, m.heightPixels);
        // Example: 1080 × 2400 px at density 2.75. The shorter side, 1080, is below the cap of 600
        // × 2.75 = 1650, so the result is 1080.
        return Math.min(shorter, Math.round(MAX_DIAGRAM_WIDTH_DP * m.density));
    }

    // The screen's shorter side against the width drawings were designed for
    public static float getReferenceScale(Context context) {
        DisplayMetrics m = metrics(context);
        // Example: a shorter side of 720 px gives 720 / 1080 ≈ 0.67, the same in either
        // orientation.
        return Math.min(m.widthPixels, m.heightPixels) / REFERENCE_WIDTH;
    }
}
