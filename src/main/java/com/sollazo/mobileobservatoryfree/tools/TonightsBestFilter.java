/*
 * Filters a list of celestial objects for a tonight's-best view and describes the active settings.
 * Each setting is read from default shared preferences under a key made of a base key from
 * ObjectListFilter plus this instance's suffix. filter first drops objects for which
 * maxHeightInList returns a negative height. When the use-filter flag is on, it also applies an
 * optional magnitude range and minimum altitude, and the filter type then picks that result, a
 * further visibility check at the current sun altitude, or the unfiltered input. The nested
 * FilterPreferences holds the defaults and the stream layout for the settings stored under the
 * suffix "tonightsbest".
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import com.sollazo.mobileobservatoryfree.celestial.SunSingleton;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class TonightsBestFilter extends ObjectListFilter {
    /**
     * Shared holder for the preference helpers; it is built through the marker constructor, which
     * only delegates to the private one.
     */
    public static final FilterPreferences Companion = new FilterPreferences(null);

    /**
     * The suffix is appended to every preference key, so filters with different suffixes keep
     * separate settings; a null suffix is rejected.
     */
    public TonightsBestFilter(String prefSuffix) {
        super(prefSuffix);
        Intrinsics.checkParameterIsNotNull(prefSuffix, "preferenceSuffix");
    }

    @Override
    public String getTitle(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        final StringBuilder buffer = new StringBuilder();
        // Filter type 0 means no extra type filter; the title only spells out type 1.
        int filterType = prefs.getInt(ObjectListFilter.companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        boolean useMagAll = prefs.getBoolean(ObjectListFilter.companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean useAltAll = prefs.getBoolean(ObjectListFilter.companion.getUseAltitudeKey() + getPreferenceSuffix(), false);
        // The title stays an empty string unless the use-filter flag is on and at least one part
        // is active: a non-zero type, the magnitude check or the altitude check.
        if (prefs.getBoolean(ObjectListFilter.companion.getUseFilterKey() + getPreferenceSuffix(), false) && (filterType != 0 || useMagAll || useAltAll)) {
            float minMagAll = prefs.getFloat(ObjectListFilter.companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30);
            float maxMagAll = prefs.getFloat(ObjectListFilter.companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30);
            float altAll = prefs.getFloat(ObjectListFilter.companion.getAltitudeKey() + getPreferenceSuffix(), 30);
            if (c == null) {
                Intrinsics.throwNpe();
            }
            buffer.append(c.getString(R.string.ActiveFilter)).append(": ");
            if (filterType == 1) {
                buffer.append(c.getString(R.string.ShowObjectsVisibleNow)).append(" ");
            }

            if (useMagAll) {
                // A lower bound below -20 is read as no lower bound. With the defaults -30 and 30
                // this shows the brighter-than text with 30.0, and with 2 and 8 it shows the range
                // 2.0 to 8.0.
                if (minMagAll < -20)
                    buffer.append(c.getString(R.string.ActiveFilterMagnitudeOnlyBrighter, Formatter.formatDecimal(maxMagAll, 1)));
                else
                    buffer.append(c.getString(R.string.ActiveFilterMagnitude, Formatter.formatDecimal(minMagAll, 1), Formatter.formatDecimal(maxMagAll, 1)));
                buffer.append(" ");
            }
            if (useAltAll) {
                // The altitude threshold is stored in degrees and shown as a whole number, for
                // example 30.
                buffer.append(c.getString(R.string.ActiveFilterAltitude, Formatter.formatWholeNumber(altAll, 0)));
            }
        }
        return buffer.toString();
    }

    @Override
    public boolean isApplied(Context c) {
        // Reports the filter as applied whatever the preferences hold; whether it is offered
        // depends on isAvailable.
        return true;
    }

    @Override
    public boolean isAvailable(Context c) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Availability follows the same use-filter flag that gates the magnitude and altitude
        // checks in filter.
        return prefs.getBoolean(ObjectListFilter.companion.getUseFilterKey() + getPreferenceSuffix(), false);
    }

    @Override
    public List<CelestialObject> filter(Context c, ArrayList<CelestialObject> l, DatePosition datepos) {

        final ArrayList<CelestialObject> filteredList = new ArrayList<CelestialObject>();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        final boolean isUse = prefs.getBoolean(ObjectListFilter.companion.getUseFilterKey() + getPreferenceSuffix(), false);
        int filter = prefs.getInt(ObjectListFilter.companion.getFilterTypeKey() + getPreferenceSuffix(), 0);

        final Ref.FloatRef minMagnitude = new Ref.FloatRef();
        final Ref.FloatRef maxMagnitude = new Ref.FloatRef();
        final Ref.FloatRef altitude = new Ref.FloatRef();
        // If a value is stored under a key with a type other than float, getFloat throws; each
        // threshold then falls back to the same default that is used when the key is missing.
        try {
            minMagnitude.element = prefs.getFloat(ObjectListFilter.companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30);
        } catch (Exception e) {
            minMagnitude.element = -30;
        }
        try {
            maxMagnitude.element = prefs.getFloat(ObjectListFilter.companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30);
        } catch (Exception e) {
            maxMagnitude.element = 30;
        }
        try {
            altitude.element = prefs.getFloat(ObjectListFilter.companion.getAltitudeKey() + getPreferenceSuffix(), 30);
        } catch (Exception e) {
            altitude.element = 30;
        }
        // minAltitudeRad is the same FloatRef as altitude, so the degree value is overwritten in
        // place with radians, for example 30 degrees becomes about 0.5236. After this line
        // altitude.element no longer holds degrees.
        final Ref.FloatRef minAltitudeRad = altitude;
        minAltitudeRad.element = (float) Math.toRadians(altitude.element);

        // The magnitude and altitude checks each need both their own flag and the use-filter flag;
        // with the use-filter flag off only the height check below applies.
        final boolean isUseMag = isUse && prefs.getBoolean(ObjectListFilter.companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        final boolean isUseAlt = isUse && prefs.getBoolean(ObjectListFilter.companion.getUseAltitudeKey() + getPreferenceSuffix(), false);

        final Ref.ObjectRef topocentricCoord = new Ref.ObjectRef();
        final Vector3 horizontalCoord = new Vector3();
        final Ref.FloatRef magnitude = new Ref.FloatRef();
        final Ref.DoubleRef altitudeObject = new Ref.DoubleRef();
        final Ref.BooleanRef isInTime = new Ref.BooleanRef();
        final Ref.BooleanRef isInMag = new Ref.BooleanRef();
        final Ref.BooleanRef isInAlt = new Ref.BooleanRef();

        // The sun altitudes are sampled once, with 10 steps, before the loop and the same list is
        // passed to every maxHeightInList call, so the per-object work does not repeat the sun
        // computation.
        final RiseSetFinder riseSetFinder = new RiseSetFinder(datepos);
        final int numSteps = 10;
        final ArrayList<Double> sunAltitudes = new ArrayList<Double>();
        riseSetFinder.fillAltitudes(datepos, numSteps, sunAltitudes);
        if (l == null) {
            Intrinsics.throwNpe();
        }
        // A null list or a null entry stops filtering with a NullPointerException.
        for (final CelestialObject entry : l) {
            if (entry == null) {
                Intrinsics.throwNpe();
            }
            topocentricCoord.element = entry.getCoordinates(datepos);
            Intrinsics.checkExpressionValueIsNotNull(topocentricCoord.element, "it!!.getTopocentricEquat\u2026Coordinates(datePosition)");
            // horizontalCoord is a single vector reused for every object; its altitude is read
            // right after this conversion, before the next object overwrites it.
            AstroMath.toHorizontal(datepos, (Vector3)topocentricCoord.element, horizontalCoord, ObjectCoordinatesManager.ephemerisSourceB);
            float height = riseSetFinder.maxHeightInList(entry, datepos, entry.getSearchStep(), false, sunAltitudes);

            magnitude.element = entry.getMagnitude();
            altitudeObject.element = horizontalCoord.getAltitude();

            isInTime.element = true;
            isInMag.element = true;
            isInAlt.element = true;

            // This check runs even when the use-filter flag is off, so an object whose maximum
            // height is negative is always dropped from filteredList.
            if (height < 0)
                isInTime.element = false;

            // Magnitude -99 always passes. Otherwise the value must lie in the range from min to
            // max, inclusive. With min -30 and max 6, a magnitude of 7 fails while 6 passes. The
            // negated comparisons also make a NaN magnitude fail.
            if (isUseMag && ((!(magnitude.element >= minMagnitude.element) || !(magnitude.element <= maxMagnitude.element)) && magnitude.element != -99))
                isInMag.element = false;

            // The object's current altitude is compared with the threshold in radians; the
            // comparison is strict, so an object exactly at the threshold passes.
            if (isUseAlt && altitudeObject.element < minAltitudeRad.element)
                isInAlt.element = false;

            if (isInTime.element && isInMag.element && isInAlt.element)
                filteredList.add(entry);
        }
        // end time, mag, alt
        if (!isUse)
            return filteredList;

        // filter type 1: keep the objects that pass the check at the current sun altitude
        ArrayList<CelestialObject> list;
        // When the use-filter flag is off, the list after the height check has already been
        // returned above. Otherwise type 1 narrows that list further, type 0 returns it unchanged,
        // and any other type returns the original input list, which discards the height, magnitude
        // and altitude results.
        switch (filter) {
            case 1:
                // The sun's horizontal position is computed once for the given time and its
                // altitude is shared by every visibility test in the loop.
                final Vector3 sunPositionTopo = new Vector3();
                final SunSingleton.Companion companion = SunSingleton.companion;
                if (datepos == null) {
                    Intrinsics.throwNpe();
                }
                companion.computeTopoEquCoord(datepos, sunPositionTopo);
                final Vector3 sunPositionHorizontal = new Vector3();
                AstroMath.toHorizontal(datepos, sunPositionTopo, sunPositionHorizontal, ObjectCoordinatesManager.ephemerisSourceB);

                list = new ArrayList<CelestialObject>();
                for (final CelestialObject entry : filteredList) {
                    if (entry == null) {
                        Intrinsics.throwNpe();
                    }
                    topocentricCoord.element = entry.getCoordinates(datepos);
                    Intrinsics.checkExpressionValueIsNotNull(topocentricCoord.element, "it!!.getTopocentricEquat\u2026Coordinates(datePosition)");
                    AstroMath.toHorizontal(datepos, (Vector3)topocentricCoord.element, horizontalCoord, ObjectCoordinatesManager.ephemerisSourceB);

                    magnitude.element = entry.getMagnitude();
                    altitudeObject.element = horizontalCoord.getAltitude();

                    isInTime.element = true;

                    // Only visibility decides here; the magnitude and altitude read in this loop
                    // do not affect which entries are kept.
                    if (!entry.isVisible(datepos, (Vector3)topocentricCoord.element, sunPositionHorizontal.getAltitude())) {
                        isInTime.element = false;
                    }
                    if (isInTime.element)
                        list.add(entry);
                }
                break;
            case 0:
                list = filteredList;
                break;
            default:
                list = l;
                break;
        }
        return list;
    }

    /**
     * Reads and writes the settings stored under the suffix "tonightsbest". The order of fields in
     * the stream must match between readPreferences and writePreferences: use flag, type,
     * magnitude flag, min, max, altitude flag, altitude.
     */
    public static final class FilterPreferences {

        private FilterPreferences() {
        }

        public FilterPreferences(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The defaults match the fallbacks used when reading: filter off, type 0, magnitude range
         * -30 to 30, altitude 30 degrees. The caller must commit or apply the editor.
         */
        public final void setDefaultPreferences(SharedPreferences.Editor editor) {
            Intrinsics.checkParameterIsNotNull(editor, "editor");
            editor.putBoolean(ObjectListFilter.companion.getUseFilterKey() + "tonightsbest", false);
            editor.putInt(ObjectListFilter.companion.getFilterTypeKey() + "tonightsbest", 0);
            editor.putBoolean(ObjectListFilter.companion.getUseMagnitudeKey() + "tonightsbest", false);
            editor.putFloat(ObjectListFilter.companion.getMinMagnitudeKey() + "tonightsbest", -30);
            editor.putFloat(ObjectListFilter.companion.getMaxMagnitudeKey() + "tonightsbest", 30);
            editor.putBoolean(ObjectListFilter.companion.getUseAltitudeKey() + "tonightsbest", false);
            editor.putFloat(ObjectListFilter.companion.getAltitudeKey() + "tonightsbest", 30);
        }

        /**
         * Values are read in the fixed order written by writePreferences. A stream that is short
         * or laid out differently raises an IOException partway through, after some keys have
         * already been put into the editor.
         */
        public final void readPreferences(ObjectInputStream is, SharedPreferences.Editor editor, int version, int appVersionRelease) throws IOException {
            Intrinsics.checkParameterIsNotNull(is, "is");
            Intrinsics.checkParameterIsNotNull(editor, "editor");
            editor.putBoolean(ObjectListFilter.companion.getUseFilterKey() + "tonightsbest", is.readBoolean());
            editor.putInt(ObjectListFilter.companion.getFilterTypeKey() + "tonightsbest", is.readInt());
            editor.putBoolean(ObjectListFilter.companion.getUseMagnitudeKey() + "tonightsbest", is.readBoolean());
            editor.putFloat(ObjectListFilter.companion.getMinMagnitudeKey() + "tonightsbest", is.readFloat());
            editor.putFloat(ObjectListFilter.companion.getMaxMagnitudeKey() + "tonightsbest", is.readFloat());
            editor.putBoolean(ObjectListFilter.companion.getUseAltitudeKey() + "tonightsbest", is.readBoolean());
            editor.putFloat(ObjectListFilter.companion.getAltitudeKey() + "tonightsbest", is.readFloat());
        }

        /**
         * Missing keys are written with the same defaults that setDefaultPreferences stores, so a
         * later read always gets all seven values.
         */
        public final void writePreferences(ObjectOutputStream os, SharedPreferences sharedPrefs) throws IOException {
            Intrinsics.checkParameterIsNotNull(os, "os");
            Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");
            os.writeBoolean(sharedPrefs.getBoolean(ObjectListFilter.companion.getUseFilterKey() + "tonightsbest", false));
            os.writeInt(sharedPrefs.getInt(ObjectListFilter.companion.getFilterTypeKey() + "tonightsbest", 0));
            os.writeBoolean(sharedPrefs.getBoolean(ObjectListFilter.companion.getUseMagnitudeKey() + "tonightsbest", false));
            os.writeFloat(sharedPrefs.getFloat(ObjectListFilter.companion.getMinMagnitudeKey() + "tonightsbest", -30));
            os.writeFloat(sharedPrefs.getFloat(ObjectListFilter.companion.getMaxMagnitudeKey() + "tonightsbest", 30));
            os.writeBoolean(sharedPrefs.getBoolean(ObjectListFilter.companion.getUseAltitudeKey() + "tonightsbest", false));
            os.writeFloat(sharedPrefs.getFloat(ObjectListFilter.companion.getAltitudeKey() + "tonightsbest", 30));
        }
    }
}
