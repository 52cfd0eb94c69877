package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;
import com.sollazo.mobileobservatoryfree.database.SkyDatabaseUpdater;
import com.sollazo.mobileobservatoryfree.database.StarCatalogDatabase;

/**
 * Keeps the shell's data current (MobileObservatoryNew): puts the databases shipped with the app in place once
 * after each app update, loads the star catalogue and the minor planets into the object store in the
 * background, and reads the names again when the app's language changes.
 */
public class DataUpdater {

    // kept apart from the app's settings: writing it must not call the settings listeners of a screen still being built
    private static final String DATA_VERSION_KEY = "DataUpdaterVersionCode";

    private static DataUpdater instance;

    // the object store the catalogues are loaded into
    public final ObjectCoordinatesManager database;
    public StarCatalogDatabase starCatalogDatabase;
    public MinorPlanetCatalog minorPlanetCatalog;

    private DataUpdater(Context context, DatePosition datePosition) {
        database = ObjectCoordinatesManager.getInstance(context, datePosition);
    }

    public static synchronized DataUpdater getInstance(Context context, DatePosition datePosition) {
        if (instance == null) {
            // Later calls get this first instance; their context and datePosition are not used.
            instance = new DataUpdater(context.getApplicationContext(), datePosition);
        }
        return instance;
    }

    private static int appVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 0, needsUpdate is false for any stored value of 0 or more, so no copies are
            // made.
            return 0;
        }
    }

    // True when the shipped databases were not yet put in place for this version of the app
    public boolean needsUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DATA_VERSION_KEY, Context.MODE_PRIVATE);
        // A missing stored value reads as 0, so a fresh install counts as needing the copies.
        return prefs.getInt(DATA_VERSION_KEY, 0) < appVersionCode(context);
    }

    // Copies the shipped descriptions, predefined sky views and minor planets over the old ones
    public void update(Context context) {
        ObjectDescriptionDatabase.ensureDatabaseCopied(context, true);
        SkyDatabaseUpdater.ensureUpdated(context, true);
        // The minor planets are read again only when a new catalogue was copied in.
        if (MinorPlanetCatalog.ensureCatalogCopied(context, true)) {
            MinorPlanetCatalog.getInstance(context).update();
        }
        // The version is recorded only after every copy. An exception above leaves it unrecorded,
        // and the next check tries again. apply writes to disk in the background.
        context.getSharedPreferences(DATA_VERSION_KEY, Context.MODE_PRIVATE).edit()
                .putInt(DATA_VERSION_KEY, appVersionCode(context)).apply();
    }

    // The copies are made again when the app was updated since, or when asked to
    public void checkForNewVersion(Context context, boolean force) {
        // force makes the copies even when this version already has them.
        if (force || needsUpdate(context)) {
            update(context);
        }
    }

    // Opens the downloaded star catalogues (faint stars, 14th magnitude) for drawing
    public void loadStarCatalog(Context context) {
        database.loadDatabases(context);
    }

    // Reads the minor planets and the comets of the catalogue into the object store
    public void loadMinorPlanets(Context context, DatePosition datePosition) {
        database.refreshLookups(context, false);
        database.loadArtificialSatellites(context, datePosition);
    }

    // The names in the object store are in the language they were read in: read the catalogue again
    public void onLanguageChanged(Context context, DatePosition datePosition) {
        database.loadCatalog(context, datePosition, false);
    }
}
