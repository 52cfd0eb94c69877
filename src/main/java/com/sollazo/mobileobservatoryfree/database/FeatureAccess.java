package com.sollazo.mobileobservatoryfree.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;

import java.io.File;

/**
 * Access to the artificial-satellite features. The data checks ask whether the downloaded satellite elements
 * (norad_visual.txt, written by the satellites download of DownloadManager) are there; the unlock check asks the
 * app's own state only (the LastRewardTime that the rewarded-ad flow writes) and grants nothing by itself;
 * the Pro-only check answers from the installed package.
 */
public class FeatureAccess {

    public static final FeatureAccess instance = new FeatureAccess();

    private static final String DATA_FILE = "norad_visual.txt";
    private static final String PRO_PACKAGE = "com.sollazo.mobileobservatorypro";
    // 172800000 ms = two days, as MobileObservatoryNew.hasRewardActive counts them
    private static final long REWARD_DURATION_MS = 172800000L;
    // orbital elements older than this (from the observer's date) give no useful positions
    private static final long ELEMENTS_VALIDITY_MS = 30L * 24L * 3600L * 1000L;

    private FeatureAccess() {
    }

    public static String getDataFilePath(Context context) {
        return context.getFileStreamPath(DATA_FILE).toString();
    }

    // the satellite elements have been downloaded
    public static boolean isEnabled(Context context) {
        File file = new File(getDataFilePath(context));
        // An empty file counts as not downloaded.
        return file.exists() && file.length() > 0;
    }

    // the elements are there and close enough to the observer's date
    public static boolean isAvailable(Context context, DatePosition observer) {
        if (!isEnabled(context))
            return false;
        long downloaded = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("PREFERENCE_ARTIFICIAL_SATELLITE_DATE", new File(getDataFilePath(context)).lastModified());
        long when = observer != null ? observer.getMillis() : System.currentTimeMillis();
        // The distance counts in both directions, so an observer date 30 days before the download
        // fails too.
        return Math.abs(when - downloaded) < ELEMENTS_VALIDITY_MS;
    }

    // unlocked by a reward the rewarded-ad dialog recorded in the last two days, and the data is there
    public static boolean isUnlocked(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastRewardTime = preferences.getLong("LastRewardTime", 0L);
        // A reward time never written reads as 0, which lies far outside the two days.
        boolean rewardActive = Math.abs(System.currentTimeMillis() - lastRewardTime) < REWARD_DURATION_MS;
        return rewardActive && isEnabled(context);
    }

    // only the Pro version of the app is the full version
    public static boolean isFullVersion(Context context) {
        return PRO_PACKAGE.equals(context.getPackageName());
    }

    // The sky views draw the artificial satellites only while the feature is unlocked (see isUnlocked).
    public static boolean isActive(Context context) {
        return isUnlocked(context);
    }

    public static boolean isSatellitesEnabled(Context context) {
        return isUnlocked(context);
    }
}
