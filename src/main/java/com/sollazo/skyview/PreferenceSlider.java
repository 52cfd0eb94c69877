/*
 * Describes each settings entry as an enum constant that builds its own settings row and keeps
 * that row in step with stored preferences. Constants given a key, range and default store one
 * float under that key through saveValue, which clamps it into the range. They edit it through a
 * SeekBar whose positions 0 to 1000 map onto that range. Constants given only a title and
 * description are headers whose row hides the slider. createView must run before refresh, because
 * it caches the preferences and the inflated view on the constant and registers the constant as a
 * listener. After that, a commit to the same key calls refresh, until unregister ends this.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

import java.util.Objects;

public enum PreferenceSlider implements PreferenceItem, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Constants ending in Zenith store under their own keys, so the two variants of a setting keep
     * separate values while sharing title, range and default.
     */
    RelativeStarSize(R.string.PreferenceStarSize, R.string.PreferenceStarSizeDescription, "RelativeStarSize", 0.3f, 3f, 1),
    RelativeStarSizeZenith(R.string.PreferenceStarSize, R.string.PreferenceStarSizeDescription, "RelativeStarSizeZenith", 0.3f, 3f, 1),
    AbsoluteStarSize(R.string.PreferenceAbsoluteStarSize, R.string.PreferenceAbsoluteStarSizeDescription, "AbsoluteStarSize", 0.1f, 2f, 1),
    AbsoluteStarSizeZenith(R.string.PreferenceAbsoluteStarSize, R.string.PreferenceAbsoluteStarSizeDescription, "AbsoluteStarSizeZenith", 0.1f, 2f, 1),
    StarFieldDepth(R.string.PreferenceStarFieldDepth, R.string.PreferenceStarFieldDepthDescription, "StarFieldDepth", -3f, 3f, 0f),
    StarFieldDepthZenith(R.string.PreferenceStarFieldDepth, R.string.PreferenceStarFieldDepthDescription, "StarFieldDepthZenith", -3f, 3f, 0f),
    ObserverElevation(R.string.PreferenceObserverAltitude, R.string.PreferenceObserverAltitudeDescription, "ObserverElevation", 0f, 5000f, 0f),
    ObserverElevationZenith(R.string.PreferenceObserverAltitude, R.string.PreferenceObserverAltitudeDescription, "ObserverElevationZenith", 0f, 5000f, 0f),
    ConstellationLinesAlpha(R.string.PreferenceConstellationLinesAlpha, R.string.PreferenceConstellationLinesAlphaDescription, "ConstellationLinesAlpha", 0f, 255f, 100f),
    ConstellationLinesAlphaZenith(R.string.PreferenceConstellationLinesAlpha, R.string.PreferenceConstellationLinesAlphaDescription, "ConstellationLinesAlphaZenith", 0f, 255f, 100f),
    LabelsAlpha(R.string.PreferenceLabelsAlpha, R.string.PreferenceLabelsAlphaDescription, "LabelsAlpha", 0f, 255f, 100f),
    LabelsAlphaZenith(R.string.PreferenceLabelsAlpha, R.string.PreferenceLabelsAlphaDescription, "LabelsAlphaZenith", 0f, 255f, 100f),
    /**
     * Two-argument constants are header rows, with no key, no range and no slider.
     */
    LabelSize(R.string.FontSizeLabels, R.string.FontSizeLabelsDescription),
    LabelSizeZenith(R.string.FontSizeLabels, R.string.FontSizeLabelsDescription),
    Brightness(R.string.Brightness, R.string.BrightnessDescription),
    Atmosphere(R.string.Atmosphere, R.string.AtmosphereDescription),
    AtmosphereZenith(R.string.Atmosphere, R.string.AtmosphereDescription),
    DisplaySettings(R.string.DisplaySettings, R.string.EmptyString),
    ConstellationLines(R.string.ShowConstellationLines, R.string.EmptyString),
    ConstellationArts(R.string.Constellations, R.string.EmptyString),
    Labels(R.string.LabelSettings, R.string.EmptyString),
    BrightnessZenith(R.string.Brightness, R.string.BrightnessDescription),
    LabelSizeObjects(R.string.FontSizeLabelsObjects, R.string.FontSizeLabelsDescription, "LabelSizeObjects", 0.3f, 2f, 1),
    LabelSizeObjectsZenith(R.string.FontSizeLabelsObjects, R.string.FontSizeLabelsDescription, "LabelSizeObjectsZenith", 0.3f, 2f, 1),
    LabelSizeConstellations(R.string.FontSizeLabelsConstellations, R.string.FontSizeLabelsDescription, "LabelSizeConstellations", 0.3f, 2f, 1),
    LabelSizeConstellationsZenith(R.string.FontSizeLabelsConstellations, R.string.FontSizeLabelsDescription, "LabelSizeConstellationsZenith", 0.3f, 2f, 1),
    LabelSizeDirections(R.string.FontSizeLabelsDirections, R.string.FontSizeLabelsDescription, "LabelSizeDirections", 0.3f, 2f, 1),
    LabelSizeDirectionsZenith(R.string.FontSizeLabelsDirections, R.string.FontSizeLabelsDescription, "LabelSizeDirectionsZenith", 0.3f, 2f, 1),
    HazeBrightness(R.string.PreferenceHazeBrightness, R.string.PreferenceHazeBrightnessDescription, "HazeBrightness", 0f, 100f, 25f),
    HazeBrightnessZenith(R.string.PreferenceHazeBrightness, R.string.PreferenceHazeBrightnessDescription, "HazeBrightnessZenith", 0f, 100f, 25f),
    MilkyWayBrightness(R.string.PreferenceMilkyWayBrightness, R.string.PreferenceMilkyWayBrightnessDescription, "MilkyWayBrightness", 0f, 100f, 50f),
    MilkyWayBrightnessZenith(R.string.PreferenceMilkyWayBrightness, R.string.PreferenceMilkyWayBrightnessDescription, "MilkyWayBrightnessZenith", 0f, 100f, 50f),
    ConstellationArtsBrightness(R.string.PreferenceConstellationArtsBrightness, R.string.PreferenceConstellationArtsBrightnessDescription, "ConstellationArtsBrightness", 0f, 255f, 100f),
    ConstellationArtsBrightnessZenith(R.string.PreferenceConstellationArtsBrightness, R.string.PreferenceConstellationArtsBrightnessDescription, "ConstellationArtsBrightnessZenith", 0f, 255f, 100f),
    ExposureCompensation(R.string.PreferenceExposureCompensation, R.string.PreferenceExposureCompensationnDescription, "PreferenceExposureCompensation", -1f, 1f, 0f),
    ExposureCompensationZenith(R.string.PreferenceExposureCompensation, R.string.PreferenceExposureCompensationnDescription, "PreferenceExposureCompensationZenith", -1f, 1f, 0f),
    LightPollution(R.string.PreferenceLightPollution, R.string.PreferenceLightPollutionDescription, "LightPollution", 0f, 10f, 0f),
    LightPollutionZenith(R.string.PreferenceLightPollution, R.string.PreferenceLightPollutionDescription, "LightPollutionZenith", 0f, 10f, 0f),
    /**
     * The stored key, not the constant name, is what persists; here it is GeneralFontSizeNew.
     * Renaming any key string leaves values saved under the old key unread.
     */
    GeneralFontSize(R.string.FontSizeLabels, R.string.FontSizeLabels, "GeneralFontSizeNew", 0.3f, 2f, 1f),
    Landscape(R.string.ShowLandscapeAtmosphere, R.string.ShowLandscapeAtmosphereDescription),
    MilkyWayImage(R.string.ShowMilkyWay, R.string.ShowMilkyWayDescription),
    Telrad(R.string.TelradPreferenceTitle, R.string.TelradPreferenceDescription),
    TelradCircle1(R.string.Telrad1, R.string.Telrad1, "TelradCircle1", 0.001f, 5f, 0.5f),
    TelradCircle2(R.string.Telrad2, R.string.Telrad2, "TelradCircle2", 0.001f, 5f, 1f),
    TelradCircle3(R.string.Telrad3, R.string.Telrad3, "TelradCircle3", 0.001f, 5f, 2f),
    TelradCircle1Augmented(R.string.Telrad1, R.string.Telrad1, "TelradCircle1Augmented", 0.001f, 5f, 0.5f),
    TelradCircle2Augmented(R.string.Telrad2, R.string.Telrad2, "TelradCircle2Augmented", 0.001f, 5f, 1f),
    TelradCircle3Augmented(R.string.Telrad3, R.string.Telrad3, "TelradCircle3Augmented", 0.001f, 5f, 2f),
    DeepSkySettings(R.string.DeepSky, R.string.EmptyString),
    StarsSettings(R.string.Stars, R.string.EmptyString),
    DeepSkyMagnitudeLimit(R.string.SetMagnitudeDeepSkyLimit, R.string.SetMagnitudeDeepSkyLimitDescription, "DeepSkyMagnitudeLimitPreference", 3, 20f, 20f),
    StarsMagnitudeLimit(R.string.SetMagnitudeLimit, R.string.SetMagnitudeLimitDescription, "StarsMagnitudeLimitPreference", 2f, 15f, 15f),
    ArtificialSatellites(R.string.ArtificialSatellites, R.string.EmptyString),
    ObjectListFilterSettings(R.string.FilterSettings, R.string.EmptyString),
    ObjectListFilterAltitude(R.string.ObjectListAltitudeFilter, R.string.ObjectListAltitudeFilterDescription, "ObjectListFilterAltitude", 0f, 90f, 0f),
    ObjectListFilterMinMagnitude(R.string.ObjectListDisplayBrightest, R.string.ObjectListDisplayBrightestDescription, "ObjectListFilterMinMagnitude", -30f, 30f, -30f),
    ObjectListFilterMaxMagnitude(R.string.ObjectListDisplayFaintest, R.string.ObjectListDisplayFaintestDescription, "ObjectListFilterMaxMagnitude", -30f, 30f, 30f),
    ObjectListFilterAltitudeTonightsBest(R.string.ObjectListAltitudeFilter, R.string.ObjectListAltitudeFilterDescription, "ObjectListFilterAltitudetonightsbest", 0f, 90f, 0f),
    ObjectListFilterMinMagnitudeTonightsBest(R.string.ObjectListDisplayBrightest, R.string.ObjectListDisplayBrightestDescription, "ObjectListFilterMinMagnitudetonightsbest", -30f, 30f, -30f),
    ObjectListFilterMaxMagnitudeTonightsBest(R.string.ObjectListDisplayFaintest, R.string.ObjectListDisplayFaintestDescription, "ObjectListFilterMaxMagnitudetonightsbest", -30f, 30f, 30f),
    MarkerLines(R.string.MarkerLines, R.string.EmptyString),
    MarkerLinesAlpha(R.string.PreferenceMarkerLinesAlpha, R.string.PreferenceMarkerLinesAlphaDescription, "MarkerLinesAlpha", 0f, 255f, 100f)
    ;
		
	/**
	 * Null for header constants. For the rest, this is the SharedPreferences key that getValue and
	 * saveValue read and write.
	 */
	private final String key;
	private final int titleResId;
    private final int descriptionResId;
	private final float maxValue;
    private final float minValue;
	private final float defaultValue;
	private final boolean hasNoSlider;
    /**
     * False in both constructors, so every constant saves while the user drags and the
     * stop-tracking handler never acts.
     */
    private final boolean touchReleased;
	/**
	 * Set by createView and kept on the enum constant itself, so each constant holds one view at a
	 * time. A second createView for the same constant replaces the first, and refresh then updates
	 * only the newer view.
	 */
	private SharedPreferences preferences;
	private View rootView;
	private Button buttonCancel;

    PreferenceSlider(int titleResId, int descriptionResId, String key, float minValue, float maxValue, float defaultValue) {
		this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
		this.key = key;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.defaultValue = defaultValue;
		this.hasNoSlider = false;
        this.touchReleased = false;
	}
	
	PreferenceSlider(int titleResId, int descriptionResId) {
		this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
		this.key = null;
		this.minValue = 0;
		this.maxValue = 0;
		this.defaultValue = 0;
        this.hasNoSlider = true;
        this.touchReleased = false;
	}

	/**
	 * The six Telrad circle constants use the quadratic mapping and display twice their stored
	 * value.
	 */
	private boolean isTelradCircle() {
		return this.equals(TelradCircle1) || this.equals(TelradCircle2) || this.equals(TelradCircle3)
				|| this.equals(TelradCircle1Augmented) || this.equals(TelradCircle2Augmented) || this.equals(TelradCircle3Augmented);
	}

    /**
     * Goes through saveValue, so the default is clamped and committed like any user value and
     * reaches the same listener.
     */
    private void resetToDefault(SharedPreferences preferences) {
        saveValue(preferences, defaultValue);
    }
	
	// Telrad circles map the slider position quadratically to the value.
	private int valueToProgress(SharedPreferences preferences, int scale) {
		// Example: TelradCircle1 at its default 0.5 with scale 1000 gives sqrt(1000000 * 0.499 /
		// 4.999), about 315.9, truncated to 315. StarFieldDepth at 0 on its -3 to 3 range gives
		// 1000 * 3 / 6 = 500.
		if (isTelradCircle())
			return (int) Math.sqrt(scale * scale * (getValue(preferences) - minValue) / (maxValue - minValue));
		else
			return (int) (scale * (getValue(preferences) - minValue) / (maxValue - minValue));	
	}
	
	/**
	 * This inverts valueToProgress only up to truncation. Progress 315 on TelradCircle1 gives
	 * 0.001 + 99225 * 4.999 / 1000000, about 0.497 rather than 0.5, while progress 500 on
	 * StarFieldDepth gives -3 + 500 * 6 / 1000 = 0. The squared curve gives finer steps near the
	 * minimum.
	 */
	private float progressToValue(int progress, int scale) {
		if (isTelradCircle())
			return (float) (minValue + Math.pow(progress, 2) * (maxValue - minValue) / Math.pow(scale, 2));
		else
			return minValue + progress * (maxValue - minValue) / scale;	
	}

    /**
     * Null preferences are ignored. The value is clamped first, so ObserverElevation 6000 is
     * stored as 5000. commit writes synchronously and notifies registered listeners, which for
     * this key leads back to refresh.
     */
    public void saveValue(SharedPreferences preferences, float value) {
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			float val = Math.min(Math.max(minValue, value), maxValue);
			editor.putFloat(key, val);
			editor.commit();
		}
	}
	
	@Override
	public int getSubtitleRes() {
		return descriptionResId;
	}

	@Override
	public int getTitleRes() {
		return titleResId;
	}

    @Override
    public void refresh() {
		// Needs rootView and preferences from createView; calling this earlier throws a
		// NullPointerException on the null rootView.
		SeekBar seekBar = (SeekBar)rootView.findViewById(R.id.seekBar);
		TextView textViewValue = (TextView)rootView.findViewById(R.id.textViewValue);
		// Telrad values are shown doubled with one decimal, so a stored 0.5 reads 1.0. Other
		// values show their plain float text.
		textViewValue.setText(isTelradCircle() ? Formatter.formatDecimals(getValue(preferences) * 2f, 1) : String.valueOf(getValue(preferences)));
        // setProgress here reports fromUser as false, so the seek bar listener updates the label
        // but does not save, and the rounded value is not written back.
        seekBar.setProgress(valueToProgress(preferences, seekBar.getMax()));
	}
	
	@Override
	public void unregister(SharedPreferences preferences) {
		// Removes the listener added in createView. Until this runs, the constant keeps refreshing
		// its cached view on every commit to its key.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public View createView(Context context, final Dialog dialog, boolean showTitle, androidx.fragment.app.FragmentManager nsbandroidFragmentManager,
                           DatePosition datePosition, boolean showButtonCancel, ViewGroup parent, DatePositionModel localSkyView) {
		// Re-read on each call and shared through the field with saveValue, getValue and refresh.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.preferences_slider_seek_bar, null);
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
		final TextView textViewValue = (TextView) rootView.findViewById(R.id.textViewValue);
		final TextView textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
		if (showTitle) {
			textViewTitle.setVisibility(View.VISIBLE);
			textViewTitle.setText(titleResId);
		}
		// The cancel button only dismisses the dialog, and does nothing when no dialog was passed.
		if (showButtonCancel) {
			rootView.findViewById(R.id.buttonCancel).setVisibility(View.VISIBLE);
			buttonCancel = (Button)rootView.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
	                }					
				}
			});
		}
        // Header rows hide the whole slider block and attach no seek bar listeners.
        if (hasNoSlider) {
            rootView.findViewById(R.id.rlSeekBar).setVisibility(View.GONE);
        } else {
            // Both mappings receive 1000 as their scale through getMax, so it sets the slider's
            // resolution. With it, a linear setting such as ObserverElevation moves 5 per step.
            seekBar.setMax(1000);
            rootView.findViewById(R.id.imageViewUndo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Commits the default, which also notifies the listener, and then moves the
                    // bar directly as well.
                    resetToDefault(preferences);
                    seekBar.setProgress(valueToProgress(preferences, seekBar.getMax()));
                }
            });
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    if (!touchReleased) {
                        final float progressValue = progressToValue(progress, seekBar.getMax());
                        textViewValue.setText(isTelradCircle() ? Formatter.formatDecimals(progressValue * 2f, 1) : Formatter.formatNumber(progressValue, 1));
                        // Only user drags save. Otherwise the programmatic setProgress from
                        // refresh and undo would re-save the value read back through the mapping,
                        // drifting a Telrad 0.5 to about 0.497.
                        if (fromUser) {
                            saveValue(preferences, progressValue);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    if (touchReleased) {
                        final float progressValue = progressToValue(seekBar.getProgress(), seekBar.getMax());
                        textViewValue.setText(isTelradCircle() ? Formatter.formatDecimals(progressValue * 2f, 1) : Formatter.formatNumber(progressValue, 1));
                        saveValue(preferences, progressValue);
                    }
                }
            });
        }
					

		// Registered for header rows too. Each change notification reaches
		// onSharedPreferenceChanged, which filters by key.
		preferences.registerOnSharedPreferenceChangeListener(this);
		return rootView;
	}

	@Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Only changes to this constant's own key refresh the view; commits to other keys are
		// ignored.
		if (Objects.equals(key, this.key)) {
			refresh();
		}		
	}
	
	/**
	 * A missing key returns the default, and so do null preferences. Any exception, such as the
	 * ClassCastException that getFloat throws when the key holds a non-float, also falls back to
	 * the default.
	 */
	public float getValue(SharedPreferences preferences) {
		try {
			if (preferences != null)
				return preferences.getFloat(key, defaultValue);
			else
				return defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public float getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Null for header constants.
	 */
	public final String getKey() {
		return key;
	}

}
