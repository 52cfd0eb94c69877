/*
 * Process-wide language state kept in static fields: a two-letter code, a locale used for
 * formatting and a display locale. setCurrentLanguage resolves a preference value, where "default"
 * means the device language, into these fields and records the resolved code with
 * NotificationPreferencesDatabase. The is* queries and the key-style helpers then read the code.
 * Before any call the state is English with Locale.US.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.database.NotificationPreferencesDatabase;

import java.util.Locale;

public class LanguageSetting {

	private static String language = "en";
	private static Locale currentLocale;
	private static Locale displayLocale;

	static {
		currentLocale = Locale.US;
		displayLocale = currentLocale;
	}

	public static String getLanguage() {
		return language;
	}


	public static Locale getLocale() {
		return currentLocale;
	}

	public static Locale getDisplayLocale() {
		return displayLocale;
	}

	/**
	 * Returns the same field as getLanguage and currentLanguage.
	 */
	public static String getLanguageCode() {
		return language;
	}

	public static boolean isEnglish() {
		return getLanguageCode().equals("en");
	}

	public static boolean isFrench() {
		return getLanguageCode().equals("fr");
	}

	public static boolean isGerman() {
		return getLanguageCode().equals("de");
	}

	public static boolean isItalian() {
		return getLanguageCode().equals("it");
	}

	public static boolean isSpanish() {
		return getLanguageCode().equals("es");
	}

	/**
	 * Both branches end with one of en, de, es, fr or it. With "default", the device language
	 * picks the code and the locales are set inline; with any other value, an unknown code becomes
	 * "en" and applyLocale sets the locales. For example, "default" on a Spanish device gives
	 * "es", the device locale as currentLocale and es_ES for display, while an explicit "pt"
	 * becomes "en" with Locale.US.
	 */
	public static void setCurrentLanguage(Context context, String language) {
		Log.d("LanguageSetting:setCurrentLanguage", language);
		if (language.equals("default")) {
			final String lang = Locale.getDefault().getLanguage();
			if (lang.equalsIgnoreCase("de")) {
				LanguageSetting.language = lang;
				currentLocale = Locale.GERMAN;
				displayLocale = currentLocale;
			} else if (lang.equalsIgnoreCase("es")) {
				LanguageSetting.language = lang;
				currentLocale = Locale.getDefault();
				displayLocale = new Locale("es", "ES");
			} else if (lang.equalsIgnoreCase("fr")) {
				LanguageSetting.language = lang;
				currentLocale = Locale.getDefault();
				displayLocale = Locale.FRENCH;
			} else if (lang.equalsIgnoreCase("it")) {
				LanguageSetting.language = lang;
				currentLocale = Locale.getDefault();
				displayLocale = Locale.ITALIAN;
			} else {
				currentLocale = Locale.US;
				displayLocale = currentLocale;
				LanguageSetting.language = "en";
			}
		} else {
			LanguageSetting.language = language;
			if (!LanguageSetting.language.equals("en")
					&& !LanguageSetting.language.equals("de")
					&& !LanguageSetting.language.equals("es")
					&& !LanguageSetting.language.equals("fr")
					&& !LanguageSetting.language.equals("it"))
				LanguageSetting.language = "en";
			LanguageSetting.applyLocale(context, LanguageSetting.language);
		}
		if (!LanguageSetting.language.equals("en")
				&& !LanguageSetting.language.equals("de")
				&& !LanguageSetting.language.equals("es")
				&& !LanguageSetting.language.equals("fr")
				&& !LanguageSetting.language.equals("it"))
			LanguageSetting.language = "en";
		// The resolved code is stored, never "default", so after a "default" call the database
		// holds the device's language or "en".
		NotificationPreferencesDatabase.getInstance(context).setPreference(
				"preferenceLanguage", LanguageSetting.language);
	}

	/**
	 * Spanish keeps the device default as currentLocale and uses es_ES only for display. It
	 * returns early so the last line does not overwrite displayLocale; every other code sets both
	 * locales to the same value.
	 */
	private static void applyLocale(Context context, String language) {
		Log.d("LanguageSetting:setCurrentLocale", language);
		if (language.equalsIgnoreCase("de"))
			currentLocale = Locale.GERMAN;
		else if (language.equalsIgnoreCase("es")) {
			currentLocale = Locale.getDefault();
			displayLocale = new Locale("es", "ES");
			return;
		} else if (language.equalsIgnoreCase("fr"))
			currentLocale = Locale.FRENCH;
		else if (language.equalsIgnoreCase("it"))
			currentLocale = Locale.ITALIAN;
		else
			currentLocale = Locale.US;
		displayLocale = currentLocale;
	}

	/**
	 * Resolves the stored preference through setCurrentLanguage, then reads it again to build a
	 * Configuration whose locale takes the raw code. With "default" that is the device language as
	 * is, without the fallback to the five supported codes.
	 */
	public static void setLanguageForActivity(Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		setCurrentLanguage(context,
				preferences.getString("preferenceLanguage", "default"));
		String language = preferences.getString("preferenceLanguage", "default");
		Log.d("LanguageSetting:setLanguageForActivity", language);
		if (language.equals("default"))
			language = Locale.getDefault().getLanguage();
		final Resources resources = context.getResources();
		final AssetManager assets = resources.getAssets();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		final Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = new Locale(language);
		new Resources(assets, metrics, configuration);
	}

	// The languages the app is translated to.
	private static boolean isTranslated() {
		return isGerman() || isFrench() || isItalian() || isSpanish();
	}

	// File keys (comet data) carry the localized name in the translated languages
	public static boolean useLocalizedSuffix() {
		return isTranslated();
	}

	// and the plain catalogue key in English
	public static boolean usePlainKey() {
		return isEnglish();
	}

	// A language the app has no texts for falls back to English.
	public static void checkLanguage() {
		if (!isEnglish() && !isTranslated()) {
			language = "en";
			currentLocale = Locale.US;
		}
	}

	// Applies the language preference ("default" = the device's language).
	public static void apply(Context context, String language) {
		// Identical to setCurrentLanguage, including the database write.
		setCurrentLanguage(context, language);
	}

	public static String currentLanguage() {
		return getLanguage();
	}
}
