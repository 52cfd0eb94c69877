/*
 * Holds one app-wide SoundScapePlayer and forwards lifecycle steps to it. setCurrent installs a
 * player only once the sounds-downloaded preference is true, and releases the old player when the
 * new one differs. clearCurrent, pauseCurrent and resumeCurrent act on the current player and do
 * nothing when there is none.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.database.DownloadDialog;

public class SoundManager {
    /**
     * Created eagerly when the class loads.
     */
    private static final SoundManager instance = new SoundManager();

    // The currently active sound set
    private SoundScapePlayer currentSet;

    private SoundManager() {}

    public static SoundManager getInstance() {
        return instance;
    }


    // ---- Utility: Check pref to gate usage ----
    private boolean isSoundsDownloaded(Context ctx) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(DownloadDialog.preferenceKey("SoundsDownloadedPreference"), false);
    }

    private void releaseCurrent() {
        if(currentSet != null) {
            currentSet.stopAll();
        }
    }

    public SoundScapePlayer getCurrent() {
        return currentSet;
    }

    public void clearCurrent() {
        if(currentSet != null) {
            releaseCurrent();
            // The reference is kept, so pauseCurrent or resumeCurrent can reuse this player.
            currentSet.unregisterModel();
        }
    }

    public void pauseCurrent() {
        if(currentSet != null) {
            // Re-registers the model, then refreshes through resumeCurrent.
            currentSet.registerModel();
            resumeCurrent();
        }
    }
    public void resumeCurrent() {
        if(currentSet != null) {
            currentSet.refresh();
        }
    }

    public void setCurrent(Context context, SoundScapePlayer newSet) {
        if(!isSoundsDownloaded(context)) return;

        if (currentSet != null) {
            // An equal player keeps the existing instance and its sound pool.
            if(!(currentSet == null ||currentSet.equals(newSet))) {
                currentSet.release();
                currentSet = newSet;
                newSet.ensureSoundPool();
            }

        } else {
            currentSet = newSet;
            newSet.ensureSoundPool();
        }
        // Runs in both branches, so a kept player takes the new player's sky model.
        currentSet.setSkyModel(newSet.getSkyModel());

    }
}
