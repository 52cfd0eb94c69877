package com.sollazo.mobileobservatoryfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The app's first run as tests need it: the place (Munich) saved as LocationHolder saves it, then SplashScreen's own
// start (databases copied from assets, catalogues loaded) until it hands on to the next activity
public final class FirstRunData {

	public static GeoLocation munich() {
		return new GeoLocation(1, "Munich", "Europe/Berlin", 11.575f, 48.137f);
	}

	public static Intent prepare() throws InterruptedException {
		return prepare(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
	}

	// the same start from another launch intent (a notification's, a widget's)
	public static Intent prepare(Intent launch) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Stored before SplashScreen starts, so it hands on to the main window and does not ask
		// for a place.
		LocationHolder.getInstance(app, false).setPlace(app, munich(), true);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		// Up to 600 rounds of 50 ms (about 30 s). It stops once an activity is started or the
		// splash finishes without starting one.
		for (int i = 0; i < 600 && shadowOf(splash).peekNextStartedActivity() == null && !splash.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// null when the splash finished or the wait ran out without starting anything.
		return shadowOf(splash).getNextStartedActivity();
	}
}
