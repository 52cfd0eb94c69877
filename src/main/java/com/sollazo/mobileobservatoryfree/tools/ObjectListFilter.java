/*
 * Abstract base for object-list filters. Each subclass filters a list of celestial objects for a
 * date and position, gives a title, and says whether it is applied and available, while the base
 * keeps a preference suffix given at construction. It also exposes seven preference keys, for
 * filtering on or off, the filter type, minimum and maximum magnitude, and altitude, resolved once
 * into static constants. The nested Companion forwards the same getters, so callers can also reach
 * them through the companion field.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.skyview.ImageSelectorSetting;
import com.sollazo.skyview.PreferenceSlider;
import com.sollazo.skyview.SettingKey;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListFilter {

    /**
     * Assigned only in the constructor and read only through getPreferenceSuffix.
     */
    private String preferenceSuffix;

    public final static Companion companion = new Companion();

    /**
     * The keys come from three sources: SettingKey for the Use… keys, ImageSelectorSetting for the
     * filter type and PreferenceSlider for the numeric limits. They are read when the class is
     * initialised.
     */
    private static final String useFilterKey = SettingKey.UseFilterObjectList.getKey();
    private static final String filterTypeKey = ImageSelectorSetting.ObjectListFilterType.getPreferenceKey();
    private static final String useMagnitudeKey = SettingKey.UseFilterObjectListMagnitude.getKey();
    private static final String minMagnitudeKey = PreferenceSlider.ObjectListFilterMinMagnitude.getKey();
    private static final String maxMagnitudeKey = PreferenceSlider.ObjectListFilterMaxMagnitude.getKey();
    private static final String useAltitudeKey = SettingKey.UseFilterObjectListAltitude.getKey();
    private static final String altitudeKey = PreferenceSlider.ObjectListFilterAltitude.getKey();

    public ObjectListFilter(String preferenceSuffix) {
        this.preferenceSuffix = preferenceSuffix;
    }

    public static final String getAltitudeKey() {
        return altitudeKey;
    }

    public static final String getMinMagnitudeKey() {
        return minMagnitudeKey;
    }

    public static final String getMaxMagnitudeKey() {
        return maxMagnitudeKey;
    }

    public static final String getFilterTypeKey() {
        return filterTypeKey;
    }

    public static final String getUseAltitudeKey() {
        return useAltitudeKey;
    }

    public static final String getUseFilterKey() {
        return useFilterKey;
    }

    public static final String getUseMagnitudeKey() {
        return useMagnitudeKey;
    }

    /**
     * Takes an ArrayList but returns a List, so an implementation may return a new list rather
     * than the argument.
     */
    public abstract List<CelestialObject> filter(Context context, ArrayList<CelestialObject> arrayList, DatePosition datePosition);

    public abstract String getTitle(Context context);

    public abstract boolean isApplied(Context context);

    public abstract boolean isAvailable(Context context);

    public final String getPreferenceSuffix() {
        return this.preferenceSuffix;
    }


    /**
     * The private constructor leaves the static companion field as the only instance.
     */
    public final static class Companion {
        private Companion() {

        }

        /**
         * Each method delegates to the matching static getter of the outer class, so both routes
         * return the same constants.
         */
        public static final String getAltitudeKey() {
            return ObjectListFilter.getAltitudeKey();
        }

        public static final String getFilterTypeKey() {
            return ObjectListFilter.getFilterTypeKey();
        }

        public static final String getMaxMagnitudeKey() {
            return ObjectListFilter.getMaxMagnitudeKey();
        }

        public static final String getMinMagnitudeKey() {
            return ObjectListFilter.getMinMagnitudeKey();
        }

        public static final String getUseAltitudeKey() {
            return ObjectListFilter.getUseAltitudeKey();
        }

        public static final String getUseFilterKey() {
            return ObjectListFilter.getUseFilterKey();
        }

        public static final String getUseMagnitudeKey() {
            return ObjectListFilter.getUseMagnitudeKey();
        }
    }
}
