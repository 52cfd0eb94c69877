package com.sollazo.mobileobservatoryfree.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.draw.MenuItem;
import com.sollazo.mobileobservatoryfree.tools.DataServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One downloadable data set (a catalogue database, a zip of images or sounds, the satellite elements):
 * fetches the file into its place, remembers in the preferences that and when it was downloaded and which
 * version it has, checks the version file for updates, and tells its listeners about progress and the end
 * of the download (state 1 = downloaded, 0 = failed or cancelled).
 * The addresses go through {@link DataServer#resolve}, so that the one base-address setting reaches them.
 */
public class DownloadDialog implements Parcelable {

    public interface DownloadListener {
        void onStateChanged(int state);
    }

    public interface ProgressListener {
        void onProgress(int downloadedKb, int totalKb, int percent);
    }

    // the live downloads by file, so that a parcelled reference finds its download again
    private static final HashMap<String, DownloadDialog> downloads = new HashMap<>();

    private final Context context;
    private final String filePath;
    private final String url;
    private final String versionUrl;
    private final int titleResource;
    private final String preferenceName;
    private final boolean askBeforeUpdate;
    private final float sizeMb;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String datePreferenceKey;
    private int updateIntervalDays = 30;
    private boolean forceReload = false;
    private boolean autoStart = true;
    private volatile boolean downloading = false;
    private volatile boolean cancelled = false;
    private DownloadListener downloadListener;
    private DownloadListener postDownloadListener;
    private ProgressListener progressListener;
    private final ArrayList<DownloadListener> dateListeners = new ArrayList<>();
    private final ArrayList<MenuItem> items = new ArrayList<>();

    public DownloadDialog(Context context, String filePath, String url, String versionUrl, int titleResource,
                          String preferenceName, boolean askBeforeUpdate, float sizeMb, DatePositionModel model) {
        // The application context is kept because the instance stays in the static map of
        // downloads and may outlive any activity.
        this.context = context.getApplicationContext();
        this.filePath = filePath;
        this.url = url;
        this.versionUrl = versionUrl;
        this.titleResource = titleResource;
        this.preferenceName = preferenceName;
        this.askBeforeUpdate = askBeforeUpdate;
        this.sizeMb = sizeMb;
        // The date key defaults to the name plus "Date", e.g. "Stars" gives "StarsDate".
        // setDatePreferenceKey can replace it.
        this.datePreferenceKey = preferenceName + "Date";
        // Registered by file path. A second instance for the same path replaces the first, and
        // unparcelling then returns the newer one.
        synchronized (downloads) {
            downloads.put(filePath, this);
        }
    }

    // The preference that records whether the data set of this name is downloaded
    public static String getPreferenceKey(String preferenceName) {
        return preferenceName;
    }

    // The preference that records when this data set was downloaded (milliseconds)
    public String getPreferenceKey() {
        return datePreferenceKey;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getFileName() {
        return preferenceName;
    }

    public String getDescription() {
        return context.getString(titleResource);
    }

    public int getTextResource() {
        return titleResource;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isDownloaded() {
        // Both the flag and the file are needed, so a deleted file counts as not downloaded even
        // while the flag is still set.
        return preferences().getBoolean(getPreferenceKey(preferenceName), false) && new File(filePath).exists();
    }

    public void setUpdateInterval(int days) {
        updateIntervalDays = days;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public void setDatePreferenceKey(String key) {
        datePreferenceKey = key;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public void setPostDownloadListener(DownloadListener listener) {
        postDownloadListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void addDateListener(DownloadListener listener) {
        dateListeners.add(listener);
    }

    public void registerItem(MenuItem item) {
        items.add(item);
    }

    // Reads the stored state: a download recorded for a file that is gone no longer counts
    public void prepare(Context context) {
        // Clears a flag left behind by a deleted file, so the data set is offered for download
        // again.
        if (preferences().getBoolean(getPreferenceKey(preferenceName), false) && !new File(filePath).exists()) {
            preferences().edit().putBoolean(getPreferenceKey(preferenceName), false).apply();
        }
    }

    // Checks for a newer version of a downloaded data set
    public void initialize(Context context) {
        prepare(context);
        if (isDownloaded())
            checkForUpdate(context);
    }

    public void pause(Context context) {
        // The running loop stops before its next buffer, and the download then ends with state 0.
        cancelled = true;
    }

    /**
     * Looks for a newer version when the update interval has passed (or a reload is forced), and starts the
     * download (or asks first) when there is one.
     */
    public void checkForUpdate(final Context context) {
        long last = preferences().getLong(datePreferenceKey, 0L);
        // A never recorded date reads as 0, so the check is due. Worked number: 30 days * 86400000
        // = 2592000000 ms, which needs the long literal because the int product would overflow.
        boolean due = forceReload || System.currentTimeMillis() - last >= updateIntervalDays * 86400000L;
        if (!due || downloading)
            return;
        // Without a version file, the data set is downloaded again every time the interval has
        // passed.
        if (versionUrl == null) {
            // no version file: the data set is simply fetched again
            startDownload(context);
            return;
        }
        // The version is read off the main thread because Android forbids network access there.
        // The result goes back through the handler because dialogs need the main thread.
        new Thread(() -> {
            String version = readVersion();
            // An unreadable version file means no update until the next call.
            if (version == null)
                return;
            String stored = preferences().getString(preferenceName + "Version", "");
            // Any version text different from the stored one triggers the update, including the
            // first check when nothing is stored yet.
            if (forceReload || !version.equals(stored)) {
                handler.post(() -> {
                    // The dialog is shown only when askBeforeUpdate is set and autoStart is off.
                    // Otherwise the download starts at once.
                    if (askBeforeUpdate && !autoStart)
                        showDialog(context);
                    else
                        startDownload(context);
                });
            }
        }).start();
    }

    private String readVersion() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DataServer.resolve(context, versionUrl)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = reader.readLine();
            reader.close();
            connection.disconnect();
            // Only the first line counts, trimmed, so a trailing newline or spaces do not look
            // like a new version.
            return line == null ? null : line.trim();
        } catch (IOException e) {
            Log.d("DownloadDialog", "no version for " + preferenceName + ": " + e.getMessage());
            return null;
        }
    }

    // Asks whether to download the data set now
    public void showDialog(final Context context) {
        if (downloading)
            return;
        new AlertDialog.Builder(context)
                .setTitle(titleResource)
                .setMessage(context.getString(R.string.DoYouWantToUpdate, context.getString(titleResource)))
                .setPositiveButton(R.string.Yes, (dialog, which) -> startDownload(context))
                .setNegativeButton(R.string.Later, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Synchronized together with the downloading flag, so at most one download thread runs per
     * instance. The download thread resets the flag when it ends.
     */
    public synchronized void startDownload(Context context) {
        if (downloading)
            return;
        downloading = true;
        // Reset here so that a pause before this start does not stop the new download.
        cancelled = false;
        setItemsProgressVisible(true);
        new Thread(this::download).start();
    }

    private void setItemsProgressVisible(final boolean visible) {
        handler.post(() -> {
            for (MenuItem item : items)
                item.setProgressVisible(visible);
        });
    }

    private void download() {
        File target = new File(filePath);
        // The data is written to ".part" first, so an interrupted or failed transfer never
        // replaces the existing file.
        File temporary = new File(filePath + ".part");
        boolean success = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DataServer.resolve(context, url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // This is -1 when the server sends no length. Then the percent stays 0 and the total
            // is taken from sizeMb, e.g. 12.5 MB gives 12800 KB.
            int total = connection.getContentLength();
            if (target.getParentFile() != null)
                target.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(temporary);
            byte[] buffer = new byte[8192];
            int read;
            long done = 0;
            int lastPercent = -1;
            // The cancel flag is checked before each 8 KB read.
            while (!cancelled && (read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Progress is posted only when the percent changes, about 101 posts in all instead
                // of one per buffer. With an unknown length it is posted only once.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    reportProgress((int) (done / 1024), total > 0 ? total / 1024 : (int) (sizeMb * 1024), percent);
                }
            }
            output.flush();
            output.close();
            input.close();
            connection.disconnect();
            // Success needs no cancel, at least one byte, and every byte when the length is known.
            // For example, 1000000 of 2000000 bytes counts as a failure.
            success = !cancelled && done > 0 && (total <= 0 || done == total);
            if (success) {
                // The old file is deleted first because File.renameTo does not necessarily replace
                // an existing file.
                target.delete();
                success = temporary.renameTo(target);
            }
        } catch (IOException e) {
            Log.d("DownloadDialog", "download of " + preferenceName + " failed: " + e.getMessage());
        }
        // Runs in every case. After a successful rename the ".part" file no longer exists.
        temporary.delete();
        if (success) {
            // The version is read again after the download. If that read fails, the stored version
            // stays as it was, so a later due check may fetch the data again.
            String version = versionUrl != null ? readVersion() : null;
            SharedPreferences.Editor editor = preferences().edit();
            editor.putBoolean(getPreferenceKey(preferenceName), true);
            editor.putLong(datePreferenceKey, System.currentTimeMillis());
            if (version != null)
                editor.putString(preferenceName + "Version", version);
            // commit writes synchronously on this background thread, so the flags are stored
            // before the listeners run.
            editor.commit();
            // Cleared only after success, so a failed forced reload is forced again at the next
            // check.
            forceReload = false;
        }
        // Cleared before the listeners are posted, so a listener can start another download.
        downloading = false;
        setItemsProgressVisible(false);
        final int state = success ? 1 : 0;
        // on the main thread: the post-download work (unpacking, reloading) first, then the listeners
        handler.post(() -> {
            if (postDownloadListener != null)
                postDownloadListener.onStateChanged(state);
            if (downloadListener != null)
                downloadListener.onStateChanged(state);
            for (DownloadListener listener : dateListeners)
                listener.onStateChanged(state);
        });
    }

    private void reportProgress(final int downloadedKb, final int totalKb, final int percent) {
        handler.post(() -> {
            if (progressListener != null)
                progressListener.onProgress(downloadedKb, totalKb, percent);
        });
    }

    // Parcelled as the file it downloads; the live download of that file is found again when unparcelled
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is written. Unparcelling returns the instance registered for that path, or
        // null when none is.
        dest.writeString(filePath);
    }

    public static final Creator<DownloadDialog> CREATOR = new Creator<DownloadDialog>() {
        @Override
        public DownloadDialog createFromParcel(Parcel in) {
            String path = in.readString();
            synchronized (downloads) {
                return downloads.get(path);
            }
        }

        @Override
        public DownloadDialog[] newArray(int size) {
            return new DownloadDialog[size];
        }
    };

    // The names the sound and image settings call: the key of the "downloaded" flag of a data set
    public static String preferenceKey(String preferenceName) {
        return getPreferenceKey(preferenceName);
    }

    public static String downloadedPreferenceKey(String preferenceName) {
        return getPreferenceKey(preferenceName);
    }

    // The listener that runs once the download finished (state 1 = downloaded)
    public void setListener(DownloadListener listener) {
        setPostDownloadListener(listener);
    }

    public void start(Context context) {
        startDownload(context);
    }
}
