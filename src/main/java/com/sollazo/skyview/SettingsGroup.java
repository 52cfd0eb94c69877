/*
 * Enum grouping SettingKey toggles into one settings row: createView inflates a checkbox list with
 * one entry per key, each showing and writing that key's enabled state in the default preferences.
 * Both groups pass -1 as subtitle. No preference listener is registered, so refresh and unregister
 * do nothing and an open list does not follow changes made elsewhere.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public enum SettingsGroup implements PreferenceItem {

    MarkerLinesSettings(R.string.MarkerLines, -1,
            SettingKey.ShowEcliptic, SettingKey.ShowHorizon, SettingKey.ShowLocalMeridian, SettingKey.ShowCelestialEquator, SettingKey.ShowGalacticPlane,
            SettingKey.ShowEquatoriallGrid, SettingKey.ShowHorizontalGrid),
    DisplaySettings(R.string.DisplaySettings, -1, SettingKey.RealisticSunMoonBrightness, SettingKey.ShowStarsDuringDay, SettingKey.ShowSunLensFlare, SettingKey.ShowMoonLensFlare);

    private final int titleRes, subtitleRes;
    private final SettingKey[] settings;

    /**
     * Cached by createView for the checkbox listeners; each call replaces it.
     */
    private SharedPreferences preferences;

    SettingsGroup(int titleRes, int subtitleRes, SettingKey... settings) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.settings = settings;
    }

    @Override
    public int getSubtitleRes() {
        return subtitleRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void unregister(SharedPreferences prefs) {
    }

    @Override
    public View createView(Context context, Dialog dialog, boolean showSidePanel, FragmentManager fragmentManager, DatePosition date, boolean showLessOverlays, ViewGroup parent, DatePositionModel model) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.preferences_checkbox, null);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        for (final SettingKey setting : settings) {
            View checkBoxView = inflater.inflate(R.layout.simple_check_box, null);

            final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkBox);
            // Set before the listener is attached, so the initial state is not written back.
            checkBox.setChecked(setting.isEnabled(preferences));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle, from a tap on the box or on the row, writes straight to
                    // preferences.
                    setting.setEnabled(preferences, isChecked);
                }
            });
            checkBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row flips the stored state through setChecked, which
                    // fires the listener above.
                    checkBox.setChecked(!setting.isEnabled(preferences));
                }
            });
            ((TextView) checkBoxView.findViewById(R.id.textViewTitle)).setText(setting.getTitleRes());
            // A description id of 0 or less hides the subtitle view instead of leaving empty text.
            if (setting.getDescriptionRes() > 0) {
                ((TextView) checkBoxView.findViewById(R.id.textViewSubTitle)).setText(setting.getDescriptionRes());
            } else {
                checkBoxView.findViewById(R.id.textViewSubTitle).setVisibility(View.GONE);
            }
            linearLayout.addView(checkBoxView);
        }

        return view;
    }
}
