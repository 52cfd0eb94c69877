/*
 * The sky map page: switches for what is drawn and lists that choose how much of a name is shown.
 * Four name lists share the same entries and values, so "None", "Short" and "Full" are stored as
 * "0", "1" and "2", with "2" the default. A ListPreference stores its value as a string, so a code
 * of "2" is the text "2", not a number. The Telrad list uses the same codes with its own labels
 * and defaults to "0", which is off.
 */
package com.sollazo.mobileobservatoryfree.preferences;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.sollazo.mobileobservatoryfree.R;

/**
 * More settings of the sky map: what it draws and labels.
 */
public class PreferencesSkyView extends PreferencesScreen {

	@Override
	protected int getTitleResId() {
		return R.string.SkyView;
	}

	@Override
	protected void addPreferences(Context context, PreferenceScreen screen) {
		addSwitch(context, screen, "preferenceShowConstellationLines", "Constellation lines", true);
		addSwitch(context, screen, "preferenceShowConstellationArts", "Constellation figures", false);
		// Paired with labelValues by index: "None" is "0", "Short" is "1" and "Full" is "2".
		String[] labelEntries = {"None", "Short", "Full"};
		String[] labelValues = {"0", "1", "2"};
		// The default "2" shows full names until the user picks another option.
		addList(context, screen, "preferenceShowConstellationLabels", "Constellation names", labelEntries, labelValues, "2");
		addSwitch(context, screen, "preferenceShowStarLabels", "Star names", true);
		addList(context, screen, "preferenceSetPlanetLabels", "Planet names", labelEntries, labelValues, "2");
		addSwitch(context, screen, "preferenceShowDeepSky", "Deep sky objects", true);
		addList(context, screen, "preferenceSetDeepSkyLabels", "Deep sky names", labelEntries, labelValues, "2");
		// Minor planets are off by default but their names are on, so names appear as soon as the
		// planets are switched on.
		addSwitch(context, screen, "preferenceShowMinorPlanets", "Minor planets", false);
		addSwitch(context, screen, "preferenceShowMinorPlanetLabels", "Minor planet names", true);
		addSwitch(context, screen, "preferenceShowCometsNew", "Comets", true);
		addList(context, screen, "preferenceSetCometLabels", "Comet names", labelEntries, labelValues, "2");
		addSwitch(context, screen, "preferenceShowMeteorShowers", "Meteor showers", true);
		addSwitch(context, screen, "preferenceShowMeteorShowerLabels", "Meteor shower names", false);
		addSwitch(context, screen, "preferenceShowVariableStars", "Variable stars", false);
		addSwitch(context, screen, "preferenceShowBinaryStars", "Binary stars", false);
		addSwitch(context, screen, "preferenceShowMilkyWay", "Milky Way", true);
		addSwitch(context, screen, "preferenceShowEcliptic", "Ecliptic", true);
		addSwitch(context, screen, "preferenceShowCelestialEquator", "Celestial equator", true);
		addSwitch(context, screen, "preferenceShowGalacticPlane", "Galactic plane", false);
		addSwitch(context, screen, "preferenceShowEquatorialGrid", "Equatorial grid", false);
		addSwitch(context, screen, "preferenceShowHorizontalGrid", "Horizontal grid", false);
		addSwitch(context, screen, "preferenceShowSunMoonTrueSize", "Sun and Moon at their true size", true);
		addSwitch(context, screen, "preferenceShowSunFlare", "Sun flare", true);
		addSwitch(context, screen, "preferenceShowMoonFlare", "Moon flare", true);
		addSwitch(context, screen, "preferenceRealisticMoonBrightness", "Realistic Moon brightness", false);
		addSwitch(context, screen, "preferenceShowDisplayInformation", "Information overlay", true);
		addSwitch(context, screen, "preferenceShowQuickPopupSkyMap", "Quick information on a tap", true);
		addSwitch(context, screen, "preferenceSoundScape", "Ambient sounds", false);
		// The same digits as labelValues, kept in their own array and paired with "Off", "Small"
		// and "Large".
		String[] telrad = {"0", "1", "2"};
		addList(context, screen, "preferenceTelradSize", "Telrad finder", new String[]{"Off", "Small", "Large"}, telrad, "0");
	}
}
