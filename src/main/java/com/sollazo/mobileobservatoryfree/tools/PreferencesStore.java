/*
 * Backs up and restores the app's settings and several of its databases, and can reset every
 * preference to its default. isVisibleInMode runs the backup side and isVisibleAtNight the restore
 * side. Each takes one flag per part and, for every flag that is set, asks the matching database
 * (favorites, locations, saved sky views, seen objects or menu items) to do its own work. It then
 * handles the preferences file. Preferences travel as one ObjectOutputStream file in which the
 * core keys are followed by blocks that each class writes and reads itself, so the reading order
 * must match the writing order exactly.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.AppSettings;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility;
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper;
import com.sollazo.mobileobservatoryfree.database.FavoriteObjectsDatabase;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.database.SeenObjectsDatabase;
import com.sollazo.mobileobservatoryfree.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatoryfree.fragments.BaseEventsFragment;
import com.sollazo.mobileobservatoryfree.fragments.TwilightFragment;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;
import com.sollazo.mobileobservatoryfree.opengl2.NewSolarSystemOpenGLView;
import com.sollazo.mobileobservatoryfree.opengl2.SolarSystemOpenGLCardboardView;
import com.sollazo.skyview.DisplayInformationOverlay;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.SkyViewAugmented;
import com.sollazo.skyview.SkyViewCardboard;
import com.sollazo.skyview.SkyViewZenith;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds no fields; the two overriding methods at the end are its entry points, so a fresh instance
 * works for each call.
 */
public class PreferencesStore implements OverlayVisibility {

    public PreferencesStore() {
    }

    //reset preference to default values
    public static void setDefaultPreferences(Context context) {
        // Every edit stays in the editor until commit, so an exception before it leaves the stored
        // preferences unchanged, and the exception is swallowed here.
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("preferenceImperialUnits", false);
            editor.putBoolean("preference24Hour", true);
            editor.putBoolean("preferenceGPS", false);
            editor.putBoolean("preferenceAutoUpdateDatabaseMinorPlanets", true);
            editor.putString("preferenceLanguage", "default");
            editor.putBoolean("preferenceKeepScreenOn", true);

            // Each class puts its own defaults into this same editor, so all keys are written in
            // the one commit below.
            SkyView.applyDefaultPreferences(editor);
            SkyViewCardboard.applyDefaultPreferences(editor);
            SkyViewAugmented.applyDefaultPreferences(editor);
            SolarSystemOpenGLCardboardView.setDefaultPreferences(editor);
            NewSolarSystemOpenGLView.setDefaultPreferences(editor);
            DisplayInformationOverlay.putDefaultPreferences(editor);
            TwilightFragment.resetPreferences(editor);
            AppSettings.setDefaultPreferences(editor);
            SkyObjectFilter.store.setDefaultPreferences(editor);
            BaseEventsFragment.setDefaultPreferences(editor);
            OrientationSensor.setDefaultPreferences(editor);
            editor.putBoolean("ActivateSensorFusionDialog", true);
            SkyViewZenith.applyDefaultPreferences(editor);
            DatePositionModel.putDefaults(editor);
            MobileObservatoryNew.Companion.disableMenuTiles(editor);
            TonightsBestFilter.Companion.setDefaultPreferences(editor);
            // commit writes synchronously, so the defaults are stored before this method returns.
            editor.commit();

        } catch (Exception ignored) {
        }
    }

    //restore bookmarked objects
    private void restoreFavorites(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        // Calls the database's own restore entry point with only the favorites flag set, so only
        // the favorites part is requested from it.
        FavoriteObjectsDatabase database = FavoriteObjectsDatabase.getInstance(context);
        database.isVisibleAtNight(context, false, true, false, false, false, false);
    }

    //restore  saved locations
    private void restoreSavedObjects(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        LocationDatabase database = LocationDatabase.getInstance(context);
        // Same pattern with only savedObject set.
        database.isVisibleAtNight(context, false, false, true, false, false, false);
    }

    //restore object filter
    private void restoreCustomObjects(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        DataBaseMenuItemsHelper database = DataBaseMenuItemsHelper.Companion.getInstance(context);
        // Same pattern with only customObjects set, the last flag.
        database.isVisibleAtNight(context, false, false, false, false, false, true);

    }

    //restore preferences object
    private boolean importPreferences(boolean selected, Context context) {
        // An unselected part reports success, so skipping preferences never makes isVisibleAtNight
        // return false.
        if (!selected) {
            return true;
        }

        // The file name is appended to the directory string with no separator added between them.
        String backupFileName = FileUtils.getExternalDirectory(context) + "allpreferences.dat";
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ObjectInputStream stream = null;

        try {
            FileInputStream fileInputStream = new FileInputStream(backupFileName);
            stream = new ObjectInputStream(fileInputStream);

            // Read first because exportPreferences writes it first; every block reader below
            // receives it along with the constant 12.
            int version = stream.readInt();

            // These six values must be read in the same order and with the same types as
            // exportPreferences writes them; any mismatch shifts every later read.
            editor.putBoolean("preferenceImperialUnits", stream.readBoolean());
            editor.putBoolean("preference24Hour", stream.readBoolean());
            editor.putBoolean("preferenceGPS", stream.readBoolean());
            editor.putBoolean("preferenceAutoUpdateDatabaseMinorPlanets", stream.readBoolean());
            editor.putString("preferenceLanguage", stream.readUTF());
            editor.putBoolean("preferenceKeepScreenOn", stream.readBoolean());

            // The stream has no keys and is read strictly in sequence, so this call order mirrors
            // exportPreferences item for item.
            SkyView.readPreferences(stream, editor, version, 12);
            SkyViewCardboard.readPreferences(stream, editor, version, 12);
            SkyViewAugmented.readPreferences(stream, editor, version, 12);
            SolarSystemOpenGLCardboardView.readPreferences(stream, editor, version, 12);
            NewSolarSystemOpenGLView.readPreferences(stream, editor, version, 12);
            DisplayInformationOverlay.readPreferences(stream, editor, version, 12);
            TwilightFragment.restorePreferences(stream, editor, version, 12);
            AppSettings.readPreferences(stream, editor, version, 12);
            SkyObjectFilter.store.readPreferences(stream, editor, version, 12);
            BaseEventsFragment.restorePreferences(stream, editor, version, 12);
            OrientationSensor.readPreferences(stream, editor, version, 12);
            // This lone boolean also sits between the OrientationSensor and SkyViewZenith blocks
            // in the written file.
            editor.putBoolean("ActivateSensorFusionDialog", stream.readBoolean());
            SkyViewZenith.readPreferences(stream, editor, version, 12);
            MobileObservatoryNew.Companion.readMenuTilesPref(stream, editor, version, 12);
            TonightsBestFilter.Companion.readPreferences(stream, editor, version, 12);

            editor.commit();
            stream.close();

            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            // confirm; some settings may have been restored
            editor.commit();
            // close the stream
            try {
                // stream is still null when the ObjectInputStream constructor itself failed, for
                // example on a file with a bad stream header.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
            // A read error after the file opened still reports success, so a file that ends
            // earlier than the readers expect keeps the values read up to that point.
            return true;
        }
    }

    //restore previously seen objects
    private void restoreSettings(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        SeenObjectsDatabase database = SeenObjectsDatabase.getInstance(context);
        // Same pattern with only settings set.
        database.isVisibleAtNight(context, false, false, false, false, true, false);
    }

    //restore format and view position
    private void restoreDisplayObjects(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        SkyViewSaveDatabase database = SkyViewSaveDatabase.getInstance(context);
        // Same pattern with only displayObject set.
        database.isVisibleAtNight(context, false, false, false, true, false, false);
    }

    //backup bookmarked objects
    private void backupFavorites(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        FavoriteObjectsDatabase database = FavoriteObjectsDatabase.getInstance(context);
        // Calls the database's own backup entry point with only the favorites flag set; the other
        // backup helpers follow the same pattern with their own flag.
        database.isVisibleInMode(context, false, true, false, false, false, false);
    }

    //backup saved locations
    private void backupSavedObjects(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        LocationDatabase database = LocationDatabase.getInstance(context);
        database.isVisibleInMode(context, false, false, true, false, false, false);
    }

    //backup object filter
    private void backupCustomObjects(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        DataBaseMenuItemsHelper database = DataBaseMenuItemsHelper.Companion.getInstance(context);
        database.isVisibleInMode(context, false, false, false, false, false, true);

    }

    //backup preferences object
    private boolean exportPreferences(boolean selected, Context context) {
        // As in importPreferences, an unselected part counts as success.
        if (!selected) {
            return true;
        }

        try {
            String backupFileName = FileUtils.getExternalDirectory(context) + "allpreferences.dat";
            FileOutputStream fileOutputStream = new FileOutputStream(backupFileName);
            ObjectOutputStream stream = new ObjectOutputStream(fileOutputStream);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // 13: SkyView writes the marker lines' alpha, which it reads back from backups of version 13 on
            int version = 13;
            // Written first so that importPreferences can read it before anything else.
            stream.writeInt(version);

            // These fallbacks match the values in setDefaultPreferences, so a key that was never
            // stored is backed up with its reset value.
            stream.writeBoolean(prefs.getBoolean("preferenceImperialUnits", false));
            stream.writeBoolean(prefs.getBoolean("preference24Hour", true));
            stream.writeBoolean(prefs.getBoolean("preferenceGPS", false));
            stream.writeBoolean(prefs.getBoolean("preferenceAutoUpdateDatabaseMinorPlanets", true));
            stream.writeUTF(prefs.getString("preferenceLanguage", "default"));
            stream.writeBoolean(prefs.getBoolean("preferenceKeepScreenOn", true));

            // Each class appends its own block here; adding or moving one needs a matching reader
            // call at the same place in importPreferences.
            SkyView.writePreferences(stream, prefs);
            SkyViewCardboard.writePreferences(stream, prefs);
            SkyViewAugmented.writePreferences(stream, prefs);
            SolarSystemOpenGLCardboardView.writePreferences(stream, prefs);
            NewSolarSystemOpenGLView.writePreferences(stream, prefs);
            DisplayInformationOverlay.writePreferences(stream, prefs);
            TwilightFragment.backupPreferences(stream, prefs);
            AppSettings.writePreferences(stream, prefs);
            SkyObjectFilter.store.writePreferences(stream, prefs);
            BaseEventsFragment.backupPreferences(stream, prefs);
            OrientationSensor.writePreferences(stream, prefs);
            stream.writeBoolean(prefs.getBoolean("ActivateSensorFusionDialog", true));
            SkyViewZenith.writePreferences(stream, prefs);
            MobileObservatoryNew.Companion.writeMenuTilesPref(stream, prefs);
            TonightsBestFilter.Companion.writePreferences(stream, prefs);
            // Closing flushes the buffered object stream to the file, and true is returned only
            // after that succeeds.
            stream.close();

            return true;
        } catch (IOException e) {
            // Any I/O failure, including being unable to create the file, returns false.
            return false;
        }
    }

    //backup previously seen objects
    private void backupSettings(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        SeenObjectsDatabase database = SeenObjectsDatabase.getInstance(context);
        database.isVisibleInMode(context, false, false, false, false, true, false);
    }

    //backup format and view position
    private void backupDisplayObjects(boolean selected, Context context) {
        if (!selected) {
            return;
        }

        SkyViewSaveDatabase database = SkyViewSaveDatabase.getInstance(context);
        database.isVisibleInMode(context, false, false, false, true, false, false);
    }

    /**
     * Databases are backed up first and their results ignored, and only the preferences export
     * decides the return value. For example, preferences false with favorites true asks only
     * FavoriteObjectsDatabase to back up, then returns true.
     */
    @Override
    public boolean isVisibleInMode(Context context, boolean preferences, boolean favorites, boolean savedObject, boolean displayObject, boolean settings, boolean customObjects) {
        backupFavorites(favorites, context);
        backupSavedObjects(savedObject, context);
        backupDisplayObjects(displayObject, context);
        backupSettings(settings, context);
        backupCustomObjects(customObjects, context);
        return exportPreferences(preferences, context);
    }

    /**
     * Mirrors the backup side in the same order; with preferences false no file is read and the
     * result is true.
     */
    @Override
    public boolean isVisibleAtNight(Context context, boolean preferences, boolean favorites, boolean savedObject, boolean displayObject, boolean settings, boolean customObjects) {
        restoreFavorites(favorites, context);
        restoreSavedObjects(savedObject, context);
        restoreDisplayObjects(displayObject, context);
        restoreSettings(settings, context);
        restoreCustomObjects(customObjects, context);
        return importPreferences(preferences, context);
    }
}
