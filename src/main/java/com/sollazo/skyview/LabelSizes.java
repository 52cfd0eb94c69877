package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Scale factors of the sky views' label text, one per font-size slider (object, constellation and direction
 * labels). The views read the sliders with {@link #init} whenever they update their text sizes and scale
 * each label dimension by the factor of its kind.
 */
public final class LabelSizes {
    /**
     * Static and shared by all sky views, so the last init call sets the sizes for every view.
     * Each is 1.0 until init runs.
     */
    private static float objectScale = 1.0f;
    private static float constellationScale = 1.0f;
    private static float directionScale = 1.0f;

    private LabelSizes() {
    }

    /** Reads the three label-size sliders of a view (plain or zenith variants). */
    public static void init(Context context, PreferenceSlider objects, PreferenceSlider constellations, PreferenceSlider directions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each slider value is used as a multiplier. For example, with objectScale 1.5, scale(12)
        // gives 18.
        objectScale = objects.getValue(preferences);
        constellationScale = constellations.getValue(preferences);
        directionScale = directions.getValue(preferences);
    }

    /** Text size of an object label of the given dimension. */
    public static float scale(float size) {
        return size * objectScale;
    }

    /** Text size of a direction (compass) label of the given dimension. */
    public static float scaleBold(float size) {
        // Bold labels follow the direction slider, not the object slider.
        return size * directionScale;
    }

    /** Text size of a constellation label of the given dimension. */
    public static float scaleConstellationLabel(float size) {
        return size * constellationScale;
    }
}
