package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.skyview.PreferenceSlider;

// The sky views' label text sizes: each dimension times the factor the user set with the label size sliders
// (object labels, constellation names, compass directions)
public class LabelSizes {
    private static float objectScale = 1f;
    private static float constellationScale = 1f;
    private static float directionScale = 1f;

    // Reads the three factors from the sliders' preferences
    public static void init(Context context, PreferenceSlider objects, PreferenceSlider constellations,
                            PreferenceSlider directions) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        objectScale = objects.getValue(preferences);
        constellationScale = constellations.getValue(preferences);
        directionScale = directions.getValue(preferences);
    }

    // an object label of the given base size
    public static float scale(float size) {
        return size * objectScale;
    }

    // a direction (compass) label of the given base size
    public static float scaleBold(float size) {
        return size * directionScale;
    }

    // a constellation name of the given base size
    public static float scaleConstellation(float size) {
        return size * constellationScale;
    }
}
