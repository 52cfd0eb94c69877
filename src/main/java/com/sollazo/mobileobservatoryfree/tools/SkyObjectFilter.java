/*
 * Filters lists of sky objects by settings kept in default shared preferences, each key built from
 * a Companion key plus this instance's suffix. filter reads an enable switch, a mode from 0 to 4,
 * magnitude bounds and a minimum altitude, then keeps objects that pass the mode's horizon test
 * and the optional magnitude and altitude tests. getTitle describes the same settings as readable
 * text, while isApplied and isAvailable report whether they take effect. The static
 * FilterSettingsStore writes defaults and copies these settings to and from object streams.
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

public final class SkyObjectFilter extends ObjectListFilter {

    /**
     * The store's constructor is private, so outside code reaches it only through this field.
     */
    public static final FilterSettingsStore store = new FilterSettingsStore();

    /**
     * The suffix is appended to every Companion key the instance methods read, so instances with
     * different suffixes keep separate settings.
     */
    public SkyObjectFilter(String preferenceSuffix) {
        super(preferenceSuffix);
    }

    /**
     * Returns an empty string unless filtering is on and the mode is non-zero or a magnitude or
     * altitude filter is on; otherwise the ActiveFilter label and a colon, then the mode,
     * magnitude and altitude parts, each but the altitude part followed by a space.
     */
    @Override
    public String getTitle(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        StringBuilder sb = new StringBuilder();

        int filterType = sharedPrefs.getInt(Companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        boolean useMagnitude = sharedPrefs.getBoolean(Companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean useAltitude = sharedPrefs.getBoolean(Companion.getUseAltitudeKey() + getPreferenceSuffix(), false);

        if (sharedPrefs.getBoolean(Companion.getUseFilterKey() + getPreferenceSuffix(), false)
                && (filterType != 0 || useMagnitude || useAltitude)) {

            float minMagnitude = sharedPrefs.getFloat(Companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30f);
            float maxMagnitude = sharedPrefs.getFloat(Companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30f);
            float altitude = sharedPrefs.getFloat(Companion.getAltitudeKey() + getPreferenceSuffix(), 30f);

            sb.append(context.getString(R.string.ActiveFilter)).append(": ");
            switch (filterType) {
                // Mode 0 and any unknown code add no mode text.
                case 1: sb.append(context.getString(R.string.ShowObjectsAboveHorizon)).append(" "); break;
                case 2: sb.append(context.getString(R.string.ShowObjectsVisibleAtNight)).append(" "); break;
                case 3: sb.append(context.getString(R.string.ShowObjectsVisibleLatitude)).append(" "); break;
                case 4: sb.append(context.getString(R.string.ShowObjectsVisibleNow)).append(" "); break;
            }
            // A lower bound below -20 is shown as no lower bound: with the default -30 and a
            // maximum of 6 only the brighter-than text with 6 is used, while bounds 2 and 6 give
            // the range text.
            if (useMagnitude)
                sb.append(minMagnitude < -20
                                ? context.getString(R.string.ActiveFilterMagnitudeOnlyBrighter, Formatter.formatMagnitude(maxMagnitude, 1))
                                : context.getString(R.string.ActiveFilterMagnitude, Formatter.formatMagnitude(minMagnitude, 1), Formatter.formatMagnitude(maxMagnitude, 1))
                        ).append(" ");
            // The altitude is formatted from the stored degrees, before any radian conversion.
            if (useAltitude)
                sb.append(context.getString(R.string.ActiveFilterAltitude, Formatter.formatAltitude(altitude, 0)));
        }

        return sb.toString();
    }

    /**
     * Returns the same list object when filtering is off, when mode 0 has both sub-filters off, or
     * for a mode outside 0 to 4; otherwise a new list holding the matches in input order.
     */
    @Override
    public List<CelestialObject> filter(Context context, ArrayList<CelestialObject> celestialObjects, DatePosition datePosition) {
        new ArrayList<>();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (!sharedPrefs.getBoolean(Companion.getUseFilterKey() + getPreferenceSuffix(), false)) {
            return celestialObjects;
        } else {
            int filterType = sharedPrefs.getInt(Companion.getFilterTypeKey() + getPreferenceSuffix(), 0);

            float minMagnitude = -30f;
            // SharedPreferences.getFloat throws ClassCastException when the key holds a non-float
            // value; the catch then keeps the -30 default, and the two reads below fall back to 30
            // the same way.
            try {
                minMagnitude = sharedPrefs.getFloat(Companion.getMinMagnitudeKey() + getPreferenceSuffix(), -30f);
            } catch (Exception e) {
            }

            float maxMagnitude;
            try {
                maxMagnitude = sharedPrefs.getFloat(Companion.getMaxMagnitudeKey() + getPreferenceSuffix(), 30f);
            } catch (Exception e) {
                maxMagnitude = 30;
            }

            float altitudeA;
            try {
                altitudeA = sharedPrefs.getFloat(Companion.getAltitudeKey() + getPreferenceSuffix(), 30f);
            } catch (Exception e)  {
                altitudeA = 30;
            }
            float altitude = altitudeA;

            // Stored in degrees but compared in radians with getAltitude; 30 becomes about 0.524.
            altitude = (float) Math.toRadians(altitudeA);
            boolean useMagnitude = sharedPrefs.getBoolean(Companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
            boolean useAltitude = sharedPrefs.getBoolean(Companion.getUseAltitudeKey() + getPreferenceSuffix(), false);
            Vector3 topocentricEquCoord;
            // One output vector is reused for every object; each conversion overwrites it, so its
            // altitude is read before the next object.
            Vector3 coordinatesB = new Vector3();
            float magnitude;
            double altitudeB;
            boolean above;
            boolean mag;
            boolean alt;
            double latitude;
            Vector3 topocentricEquSun;
            Vector3 coordinatesD;
            ArrayList<CelestialObject> filteredObjects;

            // Each mode starts an object with above, mag and alt all true and keeps it only if
            // none of them is cleared.
            switch (filterType) {
                case 0:
                    if (!useMagnitude && !useAltitude) {
                        return celestialObjects;
                    }

                    filteredObjects = new ArrayList<>();
                    for (CelestialObject celestialObject : celestialObjects) {
                        // Mode 0 has no horizon test, so above stays true and only the magnitude
                        // and altitude tests can drop an object.
                        AstroMath.equatorialToHorizontal(datePosition, celestialObject.getCoordinates(datePosition), coordinatesB, ObjectCoordinatesManager.ephemerisSourceB);
                        magnitude = celestialObject.getMagnitude();
                        altitudeB = coordinatesB.getAltitude();
                        above = true;
                        mag = true;
                        alt = true;
                        if (useMagnitude) {
                            // Fails only when the magnitude is outside minMagnitude to
                            // maxMagnitude and is not exactly -99; with bounds -30 and 6, a
                            // magnitude of 8 fails while 4 and -99 pass. A NaN magnitude fails
                            // both comparisons and is dropped.
                            if (!(magnitude >= minMagnitude) || !(magnitude <= maxMagnitude)) {
                                if (magnitude != -99) {
                                    mag = false;
                                }
                            }
                        }
                        // With the default 30 degrees, an object at 20 degrees altitude, about
                        // 0.349 radians, is dropped.
                        if (useAltitude && altitudeB < altitude) {
                            alt = false;
                        }
                        if (above && mag && alt) {
                            filteredObjects.add(celestialObject);
                        }
                    }

                    return filteredObjects;

                case 1:
                    // Check if celestial objects are above horizon
                    filteredObjects = new ArrayList<>();
                    for (CelestialObject celestialObject : celestialObjects) {
                        AstroMath.equatorialToHorizontal(datePosition, celestialObject.getCoordinates(datePosition), coordinatesB, ObjectCoordinatesManager.ephemerisSourceB);
                        magnitude = celestialObject.getMagnitude();
                        altitudeB = coordinatesB.getAltitude();
                        above = true;
                        mag = true;
                        alt = true;
                        // Mode 1 drops any object whose current altitude is below zero, that is
                        // under the horizon.
                        if (coordinatesB.getAltitude() < 0) {
                            above = false;
                        }
                        if (useMagnitude) {
                            if (!(magnitude >= minMagnitude) || !(magnitude <= maxMagnitude)) {
                                if (magnitude != -99) {
                                    mag = false;
                                }
                            }
                        }
                        if (useAltitude) {
                            if (altitudeB < altitude) {
                                alt = false;
                            }
                        }
                        if (above && mag && alt) {
                            filteredObjects.add(celestialObject);
                        }
                    }

                    return filteredObjects;
                case 2:
                    // Check if celestial objects are above the horizon during the night
                    RiseSetFinder riseSetFinder = new RiseSetFinder(datePosition);
                    ArrayList<Double> altitudes = new ArrayList<>();
                    riseSetFinder.fillAltitudes(datePosition, 10, altitudes);

                    filteredObjects = new ArrayList<>();
                    for (CelestialObject celestialObject : celestialObjects) {
                        topocentricEquCoord = celestialObject.getCoordinates(datePosition);
                        AstroMath.equatorialToHorizontal(datePosition, topocentricEquCoord, coordinatesB, ObjectCoordinatesManager.ephemerisSourceB);
                        float maxHeight = riseSetFinder.maxHeightInList(celestialObject, datePosition, celestialObject.getSearchStep(), false, altitudes);
                        magnitude = celestialObject.getMagnitude();
                        altitudeB = coordinatesB.getAltitude();
                        above = true;
                        mag = true;
                        alt = true;
                        // The object is kept only if the highest altitude found is at least zero;
                        // the altitude filter below still tests the current altitude, not this
                        // maximum.
                        if (maxHeight < 0) {
                            above = false;
                        }

                        if (useMagnitude) {
                            if (!(magnitude >= minMagnitude) || !(magnitude <= maxMagnitude)) {
                                if (magnitude != -99) {
                                    mag = false;
                                }
                            }
                        }

                        if (useAltitude) {
                            if (altitudeB < altitude) {
                                alt = false;
                            }
                        }
                        if (above && mag && alt) {
                            filteredObjects.add(celestialObject);
                        }
                    }

                    return filteredObjects;
                case 3:
                    // Check if celestial object can rise above the horizon at the observer's latitude
                    latitude = Math.toRadians(datePosition.getPlaceLatitude());

                    filteredObjects = new ArrayList<>();
                    for (CelestialObject celestialObject : celestialObjects) {
                        topocentricEquCoord = celestialObject.getCoordinates(datePosition);
                        AstroMath.equatorialToHorizontal(datePosition, topocentricEquCoord, coordinatesB, ObjectCoordinatesManager.ephemerisSourceB);
                        magnitude = celestialObject.getMagnitude();
                        altitudeB = coordinatesB.getAltitude();
                        above = true;
                        mag = true;
                        alt = true;
                        // An object can rise only if its declination clears a limit set by the
                        // latitude: at 40 degrees north, 0.698 rad, it must exceed 0.698 - 1.571 =
                        // -0.873 rad, about -50 degrees, so -60 is dropped and -45 kept; at 30
                        // degrees south it must stay below 60 degrees.
                        if (latitude >= 0) {
                            if (!(topocentricEquCoord.getDeclination() > latitude - Math.PI / 2)) {
                                above = false;
                            }
                        } else if (!(topocentricEquCoord.getDeclination() < latitude + Math.PI / 2)) {
                            above = false;
                        }
                        if (useMagnitude) {
                            if (!(magnitude >= minMagnitude) || !(magnitude <= maxMagnitude)) {
                                if (magnitude != -99) {
                                    mag = false;
                                }
                            }
                        }
                        if (useAltitude) {
                            if (altitudeB < altitude) {
                                alt = false;
                            }
                        }
                        if (above && mag && alt) {
                            filteredObjects.add(celestialObject);
                        }
                    }

                    return filteredObjects;
                case 4:
                    // Check if object is visible now, given the altitude of the sun
                    topocentricEquSun = new Vector3();
                    // Fills topocentricEquSun with the sun's equatorial coordinates for this date
                    // and place, which the next call turns into horizontal coordinates in
                    // coordinatesD.
                    SunSingleton.companion.computeTopoEquCoord(datePosition, topocentricEquSun);
                    coordinatesD = new Vector3();
                    AstroMath.equatorialToHorizontal(datePosition, topocentricEquSun, coordinatesD, ObjectCoordinatesManager.ephemerisSourceB);

                    filteredObjects = new ArrayList<>();
                    for (CelestialObject celestialObject : celestialObjects) {
                        topocentricEquCoord = celestialObject.getCoordinates(datePosition);
                        AstroMath.equatorialToHorizontal(datePosition, topocentricEquCoord, coordinatesB, ObjectCoordinatesManager.ephemerisSourceB);
                        magnitude = celestialObject.getMagnitude();
                        altitudeB = coordinatesB.getAltitude();
                        above = true;
                        mag = true;
                        alt = true;
                        if (!celestialObject.isVisible(datePosition, topocentricEquCoord, coordinatesD.getAltitude())) {
                            above = false;
                        }
                        if (useMagnitude) {
                            if (!(magnitude >= minMagnitude) || !(magnitude <= maxMagnitude)) {
                                if (magnitude != -99) {
                                    mag = false;
                                }
                            }
                        }
                        if (useAltitude) {
                            if (altitudeB < altitude) {
                                alt = false;
                            }
                        }
                        if (above && mag && alt) {
                            filteredObjects.add(celestialObject);
                        }
                    }

                    return filteredObjects;
                default:
                    return celestialObjects;
            }

        }
    }

    /**
     * True only when filtering is on and either the mode is above zero or a magnitude or altitude
     * filter is on, so mode 0 with both sub-filters off counts as not applied even though
     * filtering is enabled.
     */
    @Override
    public boolean isApplied(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        int filterType = sharedPrefs.getInt(Companion.getFilterTypeKey() + getPreferenceSuffix(), 0);
        boolean useMagnitude = sharedPrefs.getBoolean(Companion.getUseMagnitudeKey() + getPreferenceSuffix(), false);
        boolean useAltitude = sharedPrefs.getBoolean(Companion.getUseAltitudeKey() + getPreferenceSuffix(), false);

        return sharedPrefs.getBoolean(Companion.getUseFilterKey() + getPreferenceSuffix(), false)
                && (filterType > 0 || useAltitude || useMagnitude);
    }

    /**
     * Depends only on the enable switch, so it can be true while isApplied is false.
     */
    @Override
    public boolean isAvailable(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(Companion.getUseFilterKey() + getPreferenceSuffix(), false);
    }

    /**
     * Reads and writes the same seven settings as the filter, but uses the Companion keys as they
     * are, with no instance suffix appended.
     */
    public static final class FilterSettingsStore {
        private FilterSettingsStore() {
        }

        /**
         * Uses the same defaults as the fallbacks in the filter's getters: off, mode 0, magnitudes
         * -30 to 30 and altitude 30 degrees.
         */
        public final void setDefaultPreferences(SharedPreferences.Editor editor) {
            editor.putBoolean(Companion.getUseFilterKey(), false);
            editor.putInt(Companion.getFilterTypeKey(), 0);
            editor.putBoolean(Companion.getUseMagnitudeKey(), false);
            editor.putFloat(Companion.getMinMagnitudeKey(), -30f);
            editor.putFloat(Companion.getMaxMagnitudeKey(), 30f);
            editor.putBoolean(Companion.getUseAltitudeKey(), false);
            editor.putFloat(Companion.getAltitudeKey(), 30f);
        }

        /**
         * Reads the fields in the exact order writePreferences writes them (boolean, int, boolean,
         * float, float, boolean, float); a stream in any other order shifts every later value.
         * Running out of data throws EOFException, leaving earlier values staged. Values only take
         * effect once the caller commits or applies the editor.
         */
        public final void readPreferences(ObjectInputStream is, SharedPreferences.Editor editor, int version, int revision) throws IOException {
            editor.putBoolean(Companion.getUseFilterKey(), is.readBoolean());
            editor.putInt(Companion.getFilterTypeKey(), is.readInt());
            editor.putBoolean(Companion.getUseMagnitudeKey(), is.readBoolean());
            editor.putFloat(Companion.getMinMagnitudeKey(), is.readFloat());
            editor.putFloat(Companion.getMaxMagnitudeKey(), is.readFloat());
            editor.putBoolean(Companion.getUseAltitudeKey(), is.readBoolean());
            editor.putFloat(Companion.getAltitudeKey(), is.readFloat());
        }

        /**
         * Missing keys are written as their defaults, so the stream always holds all seven values.
         */
        public final void writePreferences(ObjectOutputStream os, SharedPreferences sharedPrefs) throws IOException {
            os.writeBoolean(sharedPrefs.getBoolean(Companion.getUseFilterKey(), false));
            os.writeInt(sharedPrefs.getInt(Companion.getFilterTypeKey(), 0));
            os.writeBoolean(sharedPrefs.getBoolean(Companion.getUseMagnitudeKey(), false));
            os.writeFloat(sharedPrefs.getFloat(Companion.getMinMagnitudeKey(), -30f));
            os.writeFloat(sharedPrefs.getFloat(Companion.getMaxMagnitudeKey(), 30f));
            os.writeBoolean(sharedPrefs.getBoolean(Companion.getUseAltitudeKey(), false));
            os.writeFloat(sharedPrefs.getFloat(Companion.getAltitudeKey(), 30f));
        }
    }
}
