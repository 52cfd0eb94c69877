/*
 * Sixteen switches, one for each kind of event the reminder can report, and each one is on by
 * default, so a new user is told of every kind. The keys are what gets stored; changing one starts
 * that setting over from its default and drops the value the user chose. The switches appear on
 * the screen in the order they are added here.
 */
package com.sollazo.mobileobservatoryfree.preferences;

import android.content.Context;

import androidx.preference.PreferenceScreen;

import com.sollazo.mobileobservatoryfree.R;

/**
 * Which kinds of events the daily reminder tells of (the keys the notifications settings carry over).
 */
public class PreferencesNotifications extends PreferencesScreen {

	@Override
	protected int getTitleResId() {
		return R.string.Notifications;
	}

	@Override
	protected void addPreferences(Context context, PreferenceScreen screen) {
		// Title and key differ in wording, so search by key, not by the shown text.
		addSwitch(context, screen, "preferenceShowNotificationsEventSmallestSeparation", "Close approaches", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventMoonPhases", "Moon phases", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventConjunctionMoon", "Conjunctions with the Moon", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventMoonOther", "Other Moon events", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventConjunctionPlanets", "Conjunctions of planets", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventPlanetaryConstellations", "Planetary configurations", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventStationary", "Stationary points", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventPeroApogee", "Perigee and apogee", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventPerAphelion", "Perihelion and aphelion", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventBrilliance", "Greatest brilliancy", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventMaxElongation", "Greatest elongations", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventSunRiseSet", "Sunrise and sunset", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventMorningEveningVisibility", "Morning and evening visibility", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventOppositionStarsConstellations", "Oppositions of stars and constellations", true);
		addSwitch(context, screen, "preferenceShowNotificationsEventMeteorShowers", "Meteor showers", true);
		// The last switch added, so it is the last one on the screen.
		addSwitch(context, screen, "preferenceShowNotificationsEventISS", "ISS passes", true);
	}
}
