/*
 * Enum of spinner-backed preference rows, each constant owning a title, description, preference
 * key and option list, with the chosen option stored as an int index under the key. createView
 * binds a Spinner to the options, restores the stored index, saves new picks, and turns a pick of
 * a Download entry into a confirm dialog that starts a download through DownloadManager. When a
 * landscape or Milky Way download finishes, the constant copies the fields of the selector chosen
 * by the download flag, so its option list changes and the adapter is rebuilt. Because enum
 * constants are single shared instances, the spinner, preferences and option list are shared by
 * every view built from the same constant, and refresh and the download callbacks act on the
 * spinner of the last createView call.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.database.DownloadDialog;
import com.sollazo.mobileobservatoryfree.draw.ConfirmDialogFragment;
import com.sollazo.mobileobservatoryfree.draw.DownloadManager;

import java.util.Objects;

public enum ImageSelectorSetting implements PreferenceItem,SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Several constants share one preference key, so a stored index is read against whichever
     * option list is active: index 1 is Download here but MilkyWayNearIR in
     * MilkyWayImageDownload1.
     */
    MilkyWayImageNoDownload(R.string.PreferenceMilkyWayImage, R.string.PreferenceMilkyWayImageDescription, "MilkyWayImage",
            MilkyWayOption.MilkyWayOptical, MilkyWayOption.Download),
    MilkyWayImageNoDownloadFree(R.string.PreferenceMilkyWayImage, R.string.PreferenceMilkyWayImageDescription, "MilkyWayImage",
                MilkyWayOption.MilkyWayOptical),
    MilkyWayImageDownload1(R.string.PreferenceMilkyWayImage, R.string.PreferenceMilkyWayImageDescription, "MilkyWayImage",
            MilkyWayOption.MilkyWayOptical, MilkyWayOption.MilkyWayNearIR, MilkyWayOption.MilkyWayIRWise, MilkyWayOption.MilkyWayHAlpha, MilkyWayOption.CosmicBackground),
    LandscapeImageNoDownload(R.string.PreferenceLandscapeImage, R.string.PreferenceLandscapeImageDescription, "LandscapeImage",
            LandscapeOption.LandscapeDreiSchwestern, LandscapeOption.LandscapeBlack, LandscapeOption.Download),
    LandscapeImageNoDownloadFree(R.string.PreferenceLandscapeImage, R.string.PreferenceLandscapeImageDescription, "LandscapeImage",
            LandscapeOption.LandscapeDreiSchwestern, LandscapeOption.LandscapeBlack),
    LandscapeImageDownload1(R.string.PreferenceLandscapeImage, R.string.PreferenceLandscapeImageDescription, "LandscapeImage",
            LandscapeOption.LandscapeDreiSchwestern, LandscapeOption.LandscapeFreiburg, LandscapeOption.LandscapeTuetsberg, LandscapeOption.LandscapeSeppensen,
            LandscapeOption.LandscapeLueneburg, LandscapeOption.LandscapeConcordia, LandscapeOption.LandscapeCaussols,
            LandscapeOption.LandscapeAltenwalderHeide, LandscapeOption.LandscapeBlack),

    SkyViewPresets(R.string.PreferenceSkyViewPresets, R.string.PreferenceSkyViewPresetsDescription, "SkyViewPresets",
            SkyViewPreset.SkyViewPresetRealistic, SkyViewPreset.SkyViewPresetVisibility),

    ObjectListFilterType(R.string.ObjectListDisplayFilter, R.string.ObjectListDisplayFilterDescription, "ObjectListFilterType", true,
            ObjectVisibilityOption.ShowAllObjects, ObjectVisibilityOption.ShowObjectsAboveHorizon, ObjectVisibilityOption.ShowObjectsVisibleAtNight,
            ObjectVisibilityOption.ShowObjectsVisibleLatitude, ObjectVisibilityOption.ShowObjectsNowVisible),

    ObjectListFilterTypeTonightsBest(R.string.ObjectListDisplayFilter, R.string.ObjectListDisplayFilterDescription, "ObjectListFilterTypetonightsbest", true,
            ObjectVisibilityOption.ShowAllObjects, ObjectVisibilityOption.ShowObjectsNowVisible);

    /**
     * Not final, because copyFrom replaces these after a download.
     */
    private int titleRes;
    private int descriptionRes;
    private String preferenceKey;
    private DescribedItem[] options;
    /**
     * Set by createView and null until then, so refresh or a download callback before it throws
     * NullPointerException.
     */
    private Spinner spinner;
    private int defaultIndex;
    private boolean hideCancel;
    private SharedPreferences preferences;

    public String getPreferenceKey() {
        return preferenceKey;
    }

    /**
     * Picks the full landscape list once the landscape download flag is true, otherwise the free
     * list without a Download entry.
     */
    public static ImageSelectorSetting selectLandscapeImage(Context context) {
        boolean downloaded = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                DownloadDialog.downloadedPreferenceKey("LandscapesDownloadedPreference3"), false);
        if (downloaded) {
            return LandscapeImageDownload1;
        }
        return LandscapeImageNoDownloadFree;
    }

    public static ImageSelectorSetting selectMilkyWayImage(Context context) {
        boolean downloaded = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                DownloadDialog.downloadedPreferenceKey("MilkyWayDownloadedPreference13"), false);
        if (downloaded) {
            return MilkyWayImageDownload1;
        }
        return MilkyWayImageNoDownloadFree;
    }

    /**
     * hideCancel true hides the cancel button in createView; the four-argument form below leaves
     * it shown.
     */
    ImageSelectorSetting(int titleRes, int descriptionRes, String preferenceKey, boolean hideCancel, DescribedItem... options) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.preferenceKey = preferenceKey;
        this.defaultIndex = 0;
        this.hideCancel = hideCancel;
        this.options = options;
    }

    ImageSelectorSetting(int titleRes, int descriptionRes, String preferenceKey, DescribedItem... options) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.preferenceKey = preferenceKey;
        this.hideCancel = false;
        this.defaultIndex = 0;
        this.options = options;
    }

    @Override
    public int getSubtitleRes() {
        return descriptionRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public void refresh() {
        // Re-reads the stored index; needs createView to have set spinner and preferences first.
        this.spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
    }

    @Override
    public void unregister(SharedPreferences prefs) {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * hideCancel is not copied, so the constant keeps its own cancel setting.
     */
    private void copyFrom(ImageSelectorSetting setting) {
        this.titleRes = setting.titleRes;
        this.descriptionRes = setting.descriptionRes;
        this.preferenceKey = setting.preferenceKey;
        this.defaultIndex = setting.defaultIndex;
        this.options = setting.options;
    }

    private void saveSelection(int selectedIndex) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preferenceKey, selectedIndex);
        // commit writes synchronously; the change also reaches this constant's
        // onSharedPreferenceChanged, which calls refresh.
        editor.commit();
    }

    private void promptLandscapeDownload(final Context context, FragmentManager fragmentManager, DatePosition date, DatePositionModel model) {
        // Moves the spinner off the Download entry first, so the row never rests on it whether or
        // not a dialog is shown.
        spinner.setSelection(0);
        // A dialog already held under this tag means a prompt is pending, so no second one is
        // shown.
        Fragment existingDialog = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewLandscape");
        if (existingDialog != null) {
            return;
        }
        // Nothing to ask once the pack is already downloaded.
        if (DownloadManager.getInstance(context, date, fragmentManager, model).getLandscapes().isDownloaded()) {
            return;
        }

        FragmentManager dialogManager = fragmentManager;
        // This tag is the one the lookup above and createView search for; confirming starts the
        // download.
        ConfirmDialogFragment.newInstance(R.string.DownloadLandscapes, R.string.AskToDownloadLandscapes, "", true, new ConfirmDialogFragment.ConfirmCallback() {
            @Override
            public void onConfirmed() {
                downloadLandscapes(context, date, fragmentManager, model);
            }
        }).show(dialogManager, "YesNoDontShowAgainViewLandscape");
    }

    private void promptMilkyWayDownload(final Context context, FragmentManager fragmentManager, DatePosition date, DatePositionModel model) {
        spinner.setSelection(0);
        Fragment existingDialog = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewMilkyway");
        if (existingDialog != null) {
            return;
        }
        if (DownloadManager.getInstance(context, date, fragmentManager, model).getMilkyWay().isDownloaded()) {
            return;
        }

        FragmentManager dialogManager = fragmentManager;
        ConfirmDialogFragment.newInstance(R.string.DownloadMilkyWay, R.string.AskToDownloadMilkyways, "", true, new ConfirmDialogFragment.ConfirmCallback() {
            @Override
            public void onConfirmed() {
                downloadMilkyWays(context, date, fragmentManager, model);
            }
        }).show(dialogManager, "YesNoDontShowAgainViewMilkyway");
    }

    private void downloadLandscapes(final Context context, final DatePosition date, final FragmentManager fragmentManager, DatePositionModel model) {
        // On completion, switches this constant to the list the download flag now selects, e.g.
        // from the three entries of LandscapeImageNoDownload to the nine of
        // LandscapeImageDownload1, then rebuilds the adapter and reapplies the stored index
        // against the new list.
        DownloadManager.getInstance(context, date, fragmentManager, model).updateLandscapes(context, result -> {
            copyFrom(selectLandscapeImage(context));
            ArrayAdapter<DescribedItem> adapter = new ItemSpinnerAdapter(context, options);
            spinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
        });
    }

    private void downloadMilkyWays(final Context context, final DatePosition date, final FragmentManager fragmentManager, DatePositionModel model) {
        // Same rebuild as downloadLandscapes, for the Milky Way list.
        DownloadManager.getInstance(context, date, fragmentManager, model).updateMilkyWay(context, result -> {
            copyFrom(selectMilkyWayImage(context));
            ArrayAdapter<DescribedItem> adapter = new ItemSpinnerAdapter(context, options);
            spinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
        });
    }

    @Override
    public View createView(final Context context, final Dialog dialog, boolean showSidePanel,
                           final FragmentManager fragmentManager, final DatePosition date,
                           boolean showLessOverlays, ViewGroup parent, DatePositionModel model) {

        // Kept on the constant for refresh, saveSelection and the listener registered at the end.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.preferences_slider_spinner, parent, false);

        spinner = (Spinner) view.findViewById(R.id.spinnerSelector);

        ArrayAdapter<DescribedItem> itemAdapter = new ItemSpinnerAdapter(context, options);
        spinner.setAdapter(itemAdapter);

        spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));

        DownloadManager downloadManager = DownloadManager.getInstance(context, date, fragmentManager, model);
        // So that a download finishing while this view is open also refreshes its list, the
        // matching key registers a listener with the same rebuild steps as downloadLandscapes.
        if ("LandscapeImage".equals(preferenceKey)) {
            downloadManager.setLandscapeListener(result -> {
                copyFrom(selectLandscapeImage(context));

                ArrayAdapter<DescribedItem> adapter = new ItemSpinnerAdapter(context, options);
                spinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
            });
        }

        if ("MilkyWayImage".equals(preferenceKey)) {
            downloadManager.setMilkyWayListener(result -> {
                copyFrom(selectMilkyWayImage(context));

                ArrayAdapter<DescribedItem> adapter = new ItemSpinnerAdapter(context, options);
                spinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                spinner.setSelection(preferences.getInt(preferenceKey, defaultIndex));
            });
        }

        AppCompatActivity activity = (AppCompatActivity) context;
        // A confirm dialog found under the tag may still hold a callback from an earlier view;
        // pointing it at this view makes its confirmation rebuild the current spinner.
        Fragment father = activity.getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewLandscape");
        if (father != null && "LandscapeImage".equals(preferenceKey)) {
            ((ConfirmDialogFragment) father).setCallback(new ConfirmDialogFragment.ConfirmCallback() {
                @Override
                public void onConfirmed() {
                    downloadLandscapes(context, date, fragmentManager, model);
                }
            });
        }
        father = activity.getSupportFragmentManager().findFragmentByTag("YesNoDontShowAgainViewMilkyway");
        if (father != null && "MilkyWayImage".equals(preferenceKey)) {
            ((ConfirmDialogFragment) father).setCallback(new ConfirmDialogFragment.ConfirmCallback() {
                @Override
                public void onConfirmed() {
                    downloadMilkyWays(context, date, fragmentManager, model);
                }
            });
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int selectedIndex, long id) {
                // Download entries are never saved: they open the matching prompt, which moves the
                // spinner back to index 0.
                if (options[selectedIndex] == MilkyWayOption.Download) {
                    promptMilkyWayDownload(context, fragmentManager, date, model);
                } else if (options[selectedIndex] == LandscapeOption.Download) {
                    promptLandscapeDownload(context, fragmentManager, date, model);
                } else {
                    saveSelection(selectedIndex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        // Hidden when hideCancel, though its click listener is still attached below.
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Registered last and removed only through unregister, which the owner must call when the
        // view goes away.
        preferences.registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (Objects.equals(key, preferenceKey)) {
            refresh();
        }
    }

    public DescribedItem getSelectedOption(SharedPreferences prefs) {
        if (prefs != null) {
            // Clamps an index too high for the current list: a stored 8 from the nine-entry
            // landscape list read against the two-entry free list gives 1.
            int index = Math.min(options.length - 1, prefs.getInt(preferenceKey, defaultIndex));
            // A stored "Download" entry is not a real image; reset the selection to the first option.
            if (options[index] == MilkyWayOption.Download || options[index] == LandscapeOption.Download) {
                index = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(preferenceKey, 0);
                editor.commit();
            }
            return options[index];
        }
        // Without preferences the default entry, index 0, is returned.
        return options[defaultIndex];
    }

    public String getKey() {
        return getPreferenceKey();
    }

    /** The Milky Way image choice offered in the sky view's menu: the full list once the images are downloaded. */
    public static ImageSelectorSetting createMilkyWaySelector(Context context) {
        return selectMilkyWayImage(context);
    }

    /**
     * The landscape counterpart of createMilkyWaySelector.
     */
    public static ImageSelectorSetting createLandscapeSelector(Context context) {
        return selectLandscapeImage(context);
    }
}
