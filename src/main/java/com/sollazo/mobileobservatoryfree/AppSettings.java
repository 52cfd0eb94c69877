/*
 * Seeds, backs up and restores eight app-wide settings under fixed preference keys.
 * setDefaultPreferences puts the defaults into an editor. writePreferences writes the current
 * values to an object stream, using the same defaults for any key never saved. readPreferences
 * reads them back into an editor. The stream carries no field names, only values, so all three
 * methods must list the keys in the same order with the same types. None of them commits the
 * editor, so the changes take effect only when the caller applies or commits it.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// The app-wide settings that no screen backs up itself: the date format and the object lists' filter
// (the keys MobileObservatoryNew and ObjectFilterApplier read), for PreferencesStore's defaults, backup and restore
public class AppSettings {
    private static final String DATE_FORMAT = "preferenceDateFormatNew";
    private static final String USE_FILTER = "preferenceUseFilter";
    private static final String FILTER = "preferenceObjectListDisplayFilter";
    private static final String BRIGHTEST = "preferenceObjectListDisplayBright";
    private static final String FAINTEST = "preferenceObjectListDisplayFaint";
    /**
     * The magnitude bounds and the minimum altitude are stored as text such as "-30", not as
     * numbers, like the filter choice "0".
     */
    private static final String MIN_ALTITUDE = "preferenceObjectListAltitudeFilter";
    private static final String USE_MAGNITUDE = "preferenceUseMagnitudeFilter";
    private static final String USE_ALTITUDE = "preferenceUseAltitudeFilter";

    /**
     * Each value here matches the fallback that writePreferences uses for the same key.
     */
    public static void setDefaultPreferences(SharedPreferences.Editor editor) {
        editor.putString(DATE_FORMAT, "DayDotMonthDotYear");
        editor.putBoolean(USE_FILTER, false);
        editor.putString(FILTER, "0");
        editor.putString(BRIGHTEST, "-30");
        editor.putString(FAINTEST, "30");
        editor.putString(MIN_ALTITUDE, "30");
        editor.putBoolean(USE_MAGNITUDE, false);
        editor.putBoolean(USE_ALTITUDE, false);
    }

    /**
     * Because every read falls back to a default, a backup taken before any setting was saved
     * still holds all eight values: one UTF string, one boolean, four UTF strings, then two
     * booleans.
     */
    public static void writePreferences(ObjectOutputStream stream, SharedPreferences prefs) throws IOException {
        stream.writeUTF(prefs.getString(DATE_FORMAT, "DayDotMonthDotYear"));
        stream.writeBoolean(prefs.getBoolean(USE_FILTER, false));
        stream.writeUTF(prefs.getString(FILTER, "0"));
        stream.writeUTF(prefs.getString(BRIGHTEST, "-30"));
        stream.writeUTF(prefs.getString(FAINTEST, "30"));
        stream.writeUTF(prefs.getString(MIN_ALTITUDE, "30"));
        stream.writeBoolean(prefs.getBoolean(USE_MAGNITUDE, false));
        stream.writeBoolean(prefs.getBoolean(USE_ALTITUDE, false));
    }

    // in the order writePreferences wrote them (the backup's version numbers change nothing here)
    public static void readPreferences(ObjectInputStream stream, SharedPreferences.Editor editor, int version,
                                       int currentVersion) throws IOException {
        // A stream that ends early makes readUTF or readBoolean throw EOFException; the values
        // already put stay in the editor until the caller applies or discards it.
        editor.putString(DATE_FORMAT, stream.readUTF());
        editor.putBoolean(USE_FILTER, stream.readBoolean());
        editor.putString(FILTER, stream.readUTF());
        editor.putString(BRIGHTEST, stream.readUTF());
        editor.putString(FAINTEST, stream.readUTF());
        editor.putString(MIN_ALTITUDE, stream.readUTF());
        editor.putBoolean(USE_MAGNITUDE, stream.readBoolean());
        editor.putBoolean(USE_ALTITUDE, stream.readBoolean());
    }
}
