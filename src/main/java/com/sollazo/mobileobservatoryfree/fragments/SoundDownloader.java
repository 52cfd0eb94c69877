/*
 * Offers an optional download of ambient sounds: showDownloadPrompt shows a confirm dialog, and
 * confirming runs downloadSounds, which starts a download dialog that saves a zip archive in the
 * app's private files. When the dialog reports success, the archive is unpacked into the files
 * directory and the boolean preference named by the constructor's key is set to true. Callers can
 * read that preference to learn the sounds are present.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.database.DownloadDialog;
import com.sollazo.mobileobservatoryfree.draw.ConfirmDialogFragment;
import com.sollazo.mobileobservatoryfree.tools.ZipExtractor;

import java.io.IOException;

public class SoundDownloader {

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Set to true only after a successful unpack; it is separate from the fixed preference name
     * handed to DownloadDialog.
     */
    private String preferenceKey;

    public SoundDownloader(Context context, String preferenceKey) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferenceKey = preferenceKey;
    }


    /**
     * The dialog's target path and the unzip source both come from getFileStreamPath with the same
     * file name, so extraction reads the very file the dialog wrote.
     */
    private void downloadSounds(final Context currentContext, final DatePositionModel model) {
        DownloadDialog downloadDialog = new DownloadDialog(currentContext,
                currentContext.getFileStreamPath("ambient_music.zip").toString(),
                "https://media.example/ambient_music.zip",
                "https://media.example/ambient_music_version.txt",
                R.string.DownloadSounds,
                "SoundsDownloadedPreference",
                true, 7.f, model);
        downloadDialog.setListener(result -> {
            // 1 means the archive was downloaded; unpack it and remember that sounds are available
            if (result == 1) {
                ZipExtractor extractor = new ZipExtractor();
                // If unzip throws, the exception is printed and the preference stays unset,
                // because the write comes after the unzip call.
                try {
                    extractor.unzip(currentContext, currentContext.getFileStreamPath("ambient_music.zip").toString(), currentContext.getFilesDir().toString());

                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putBoolean(preferenceKey, true);
                    // commit writes the preference synchronously on the calling thread.
                    ed.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        downloadDialog.start(currentContext);
    }

    public void showDownloadPrompt(FragmentManager fragmentManager, final DatePositionModel model) {
        // The lambda runs only when the user confirms, and it downloads with the context given to
        // the constructor.
        ConfirmDialogFragment confirmDialogFragment = ConfirmDialogFragment.newInstance(R.string.DownloadSound, R.string.AskToDownloadSounds, "", true, () -> downloadSounds(context, model));
        confirmDialogFragment.show(fragmentManager, "YesNoDontShowAgainView");
    }
}
