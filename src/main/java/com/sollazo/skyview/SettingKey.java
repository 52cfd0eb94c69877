/*
 * Each constant pairs a title and an optional description string resource with a shared-preference
 * key and a default value. isEnabled and setEnabled read and write the boolean under that key,
 * falling back to the default when nothing is stored. createView builds a checkbox row showing the
 * stored value and writes each change back at once through setEnabled; a tap anywhere on the row
 * flips the box. refresh and unregister do nothing, as the row registers no preference listener.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

/**
 * An on/off setting of the sky views, kept as a boolean in the default shared preferences under
 * the key that the sky views read (SkyView.applyPreference and its subclasses).
 */
public enum SettingKey implements PreferenceItem {
    /**
     * -1 as the description means no subtitle; createView hides the subtitle row for any value not
     * above 0. The stored key, not the constant name, is what the sky views read, and changing a
     * key makes any saved choice fall back to its default.
     */
    ShowHorizontalGrid(R.string.AltitudeAzimuth, -1, "preferenceShowHorizontalGrid", false),
    ShowEquatoriallGrid(R.string.equatorialRegion, -1, "preferenceShowEquatorialGrid", false),
    ShowEcliptic(R.string.Ecliptic, -1, "preferenceShowEcliptic", true),
    ShowHorizon(R.string.Horizon, -1, "PREFERENCE_SHOW_HORIZON", false),
    ShowLocalMeridian(R.string.LocalMeridian, -1, "PREFERENCE_SHOW_LOCAL_MERIDIAN", false),
    ShowCelestialEquator(R.string.CelestialEquator, -1, "preferenceShowCelestialEquator", false),
    ShowGalacticPlane(R.string.GalacticPlane, -1, "preferenceShowGalacticPlane", false),
    ShowMilkyway(R.string.ShowMilkyWay, R.string.ShowMilkyWayDescription, "preferenceShowMilkyWay", true),
    ShowLabels(R.string.LabelSettings, -1, "ShowLabels", true),
    /**
     * Zenith variants use their own keys, so the zenith view keeps a value separate from the plain
     * one.
     */
    ShowLabelsZenith(R.string.LabelSettings, -1, "ShowLabelsZenith", true),
    ShowStars(R.string.Stars, R.string.StarsDescription, "ShowStars", true),
    ShowStarsLabels(R.string.BrightStars, R.string.BrightStarsDescription, "preferenceShowStarLabels", true),
    ShowVariableStars(R.string.VariableStars, -1, "preferenceShowVariableStars", false),
    ShowBinaryStars(R.string.Binary, -1, "preferenceShowBinaryStars", false),
    ShowDeepSky(R.string.DeepSky, -1, "preferenceShowDeepSky", true),
    ShowDeepSkyLabels(R.string.DeepSky, -1, "preferenceShowDeepSkyLabels", true),
    AlwaysShowFaintDeepSky(R.string.DeepSky, -1, "AlwaysShowFaintDeepSky", false),
    ShowConstellationLines(R.string.ShowConstellationLines, -1, "preferenceShowConstellationLines", true),
    ShowConstellationLinesZenith(R.string.ShowConstellationLines, -1, "preferenceShowConstellationLinesZenith", true),
    ShowConstellationArts(R.string.Constellations, R.string.ConstellationsDescription, "preferenceShowConstellationArts", false),
    ShowConstellationArtsZenith(R.string.Constellations, R.string.ConstellationsDescription, "preferenceShowConstellationArtsZenith", false),
    ShowLandscape(R.string.ShowLandscapeAtmosphere, R.string.ShowLandscapeAtmosphereDescription, "PREFERENCE_SHOW_LANDSCAPE", true),
    ShowAtmosphere(R.string.Atmosphere, R.string.AtmosphereDescription, "PREFERENCE_SHOW_ATMOSPHERE", true),
    ShowAtmosphereZenith(R.string.Atmosphere, R.string.AtmosphereDescription, "PREFERENCE_SHOW_ATMOSPHERE_ZENITH", true),
    ShowClouds(R.string.Atmosphere, -1, "PREFERENCE_SHOW_CLOUDS", false),
    RealisticSunMoonBrightness(R.string.Brightness, R.string.BrightnessDescription, "preferenceRealisticMoonBrightness", false),
    RealisticSunMoonBrightnessZenith(R.string.Brightness, R.string.BrightnessDescription, "preferenceRealisticMoonBrightnessZenith", false),
    ShowStarsDuringDay(R.string.Stars, -1, "PREFERENCE_SHOW_STARS_DURING_DAY", false),
    ShowStarsDuringDayZenith(R.string.Stars, -1, "PREFERENCE_SHOW_STARS_DURING_DAY_ZENITH", false),
    ShowSunLensFlare(R.string.Sun, -1, "preferenceShowSunFlare", true),
    ShowMoonLensFlare(R.string.Moon, -1, "preferenceShowMoonFlare", true),
    SetElevationFromLocation(R.string.PreferenceObserverAltitude, R.string.PreferenceObserverAltitudeDescription, "PREFERENCE_SET_ELEVATION_FROM_LOCATION", false),
    SetElevationFromLocationZenith(R.string.PreferenceObserverAltitude, R.string.PreferenceObserverAltitudeDescription, "PREFERENCE_SET_ELEVATION_FROM_LOCATION_ZENITH", false),
    FlipX(R.string.AzimuthAbbrev, -1, "FlipX", false),
    FlipY(R.string.AltitudeAbbrev, -1, "FlipY", false),
    ShowTelradCircles(R.string.TelradPreferenceTitle, R.string.TelradPreferenceDescription, "PREFERENCE_SHOW_TELRAD", false),
    ShowTelradCirclesAugmented(R.string.TelradPreferenceTitle, R.string.TelradPreferenceDescription, "PREFERENCE_SHOW_TELRAD_AUGMENTED", false),
    ShowArtificialSatellites(R.string.ArtificialSatellites, R.string.ArtificialSatellitesDescription, "ShowArtificialSatellites", true),
    ShowArtificialSatellitesISS(R.string.ISS, -1, "ShowArtificialSatellitesISS", true),
    ShowArtificialSatellitesHST(R.string.ArtificialSatellites, -1, "ShowArtificialSatellitesHST", true),
    ShowArtificialSatellitesStarlink(R.string.ArtificialSatellites, -1, "ShowArtificialSatellitesStarlink", true),
    ShowArtificialSatellitesOthers(R.string.ArtificialSatellites, -1, "ShowArtificialSatellitesOthers", true),
    UseFilterObjectList(R.string.ActiveFilter, -1, "UseFilterObjectList", false),
    UseFilterObjectListMagnitude(R.string.ActiveFilterMagnitude, -1, "UseFilterObjectListMagnitude", false),
    UseFilterObjectListAltitude(R.string.ActiveFilterAltitude, -1, "UseFilterObjectListAltitude", false),
    /**
     * Preference keys are case-sensitive, so these mixed-case keys must match their readers
     * exactly.
     */
    UseFilterObjectListTonightsBest(R.string.ActiveFilter, -1, "UseFilterObjectListtonightsbest", false),
    UseFilterObjectListMagnitudeTonightsBest(R.string.ActiveFilterMagnitude, -1, "UseFilterObjectListMagnitudetonightsbest", false),
    UseFilterObjectListAltitudeTonightsBest(R.string.ActiveFilterAltitude, -1, "UseFilterObjectListAltitudetonightsbest", false);

    private final int titleRes;
    private final int descriptionRes;
    private final String key;
    private final boolean defaultValue;

    /**
     * Constant names and keys differ freely; ShowEquatoriallGrid, for example, is stored under
     * "preferenceShowEquatorialGrid".
     */
    SettingKey(int titleRes, int descriptionRes, String key, boolean defaultValue) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final String getKey() {
        return key;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    public boolean isEnabled(SharedPreferences preferences) {
        // Returns the default when the key is absent. SharedPreferences throws ClassCastException
        // if another type was stored under the same key.
        return preferences.getBoolean(key, defaultValue);
    }

    public void setEnabled(SharedPreferences preferences, boolean enabled) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following isEnabled sees the new value.
        preferences.edit().putBoolean(key, enabled).apply();
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getSubtitleRes() {
        // The same resource as getDescriptionRes, so it is -1 for constants without a description.
        return descriptionRes;
    }

    /**
     * Nothing to refresh; the row reads the preference once, when it is created.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void unregister(SharedPreferences prefs) {
    }

    @Override
    public View createView(Context context, Dialog dialog, boolean showSidePanel, FragmentManager fragmentManager, DatePosition date, boolean showLessOverlays, ViewGroup parent, DatePositionModel model) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Inflated without attaching to parent; the caller adds the returned view.
        View checkBoxView = LayoutInflater.from(context).inflate(R.layout.simple_check_box, parent, false);

        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkBox);
        // The state is set before the listener is attached, so this initial value is not written
        // back.
        checkBox.setChecked(isEnabled(preferences));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every check change is stored immediately; there is no separate confirm step.
                setEnabled(preferences, isChecked);
            }
        });
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the stored value rather than the box. setChecked fires
                // the change listener, which persists it.
                checkBox.setChecked(!isEnabled(preferences));
            }
        });
        ((TextView) checkBoxView.findViewById(R.id.textViewTitle)).setText(titleRes);
        // The check is > 0 rather than != -1, so any non-positive value hides the subtitle row.
        if (descriptionRes > 0) {
            ((TextView) checkBoxView.findViewById(R.id.textViewSubTitle)).setText(descriptionRes);
        } else {
            checkBoxView.findViewById(R.id.textViewSubTitle).setVisibility(View.GONE);
        }
        return checkBoxView;
    }
}
