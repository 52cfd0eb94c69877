/*
 * A RelativeLayout sky view that answers many listener interfaces and turns the sky state in
 * skyData into draw calls. The draw methods filter stars, planets, comets and bodies by packed
 * flags, visibility and size, and pass each kept object to skyRenderer.addObject. A background
 * AsyncTask computes positions off the UI thread and then publishes the renderer's result.
 * Rendered bitmaps of the sun and the other bodies are cached by id, with a timestamp so they are
 * only redrawn when forced or due. If rendering runs out of memory, it is retried at a quarter of
 * the size. Two static helpers write the default preference values and restore preferences from a
 * stream, in a fixed order that depends on the version.
 */
package com.sollazo.mobileobservatoryfree.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.astro.PlanetBody;
import com.sollazo.mobileobservatoryfree.astro.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.listeners.ObserverChangeListener;
import com.sollazo.mobileobservatoryfree.listeners.RotationListener;
import com.sollazo.mobileobservatoryfree.listeners.SelectionListener;
import com.sollazo.mobileobservatoryfree.listeners.SettingsListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyUpdateListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyViewListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyRefreshListener;
import com.sollazo.mobileobservatoryfree.listeners.TextDrawListener;
import com.sollazo.mobileobservatoryfree.listeners.TimeListener;
import com.sollazo.mobileobservatoryfree.listeners.ViewChangeListener;
import com.sollazo.mobileobservatoryfree.listeners.ZoomListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.HashSet;

public class SkyView extends RelativeLayout
		implements SkyListener, SkyUpdateListener, ObserverChangeListener, ViewChangeListener, TextDrawListener, SettingsListener, SkyViewListener, TimeListener, SharedPreferences.OnSharedPreferenceChangeListener, SelectionListener, SkyRefreshListener,
		ZoomListener, TimeSliderView.OnTimeChangeListener, RotationListener, ImageOrientationTool.OrientationListener {

	float angularStep;
	com.sollazo.mobileobservatoryfree.astro.SkyObjectRenderer skyRenderer;
	ProjectionHelper projection;
	double elapsedTime;
	float centerX2;
	float centerY2;
	float centerRightAscension;
	com.sollazo.mobileobservatoryfree.ObserverLocation observer;
	com.sollazo.mobileobservatoryfree.listeners.RenderStateHolder viewController;

	/**
	 * Fixed angles kept in radians, about 4.712 and 5.498.
	 */
	private final float angle270 = (float) Math.toRadians(270f);
	private final float angle315 = (float) Math.toRadians(315f);

	/**
	 * Static, so every instance shares it; drawStars uses it for the minimum star size and
	 * drawPlanets multiplies it by 35 for planet size.
	 */
	public static float displayScale;
	/**
	 * Index 1 holds the sun's angular size in radians; cacheSunImage reads the old value for its
	 * bitmap size and then overwrites it.
	 */
	final float[] angularSizes;

	float textSize;

	private float[] screenPos;

	boolean dirty;
	boolean isActive;

	boolean followTarget;

	boolean fixedMoonSize;

	/**
	 * drawStars reads element 0 as an angle in degrees, turning it into pixels with 0.017453292
	 * and centerX2.
	 */
	protected final float[] frameBuffer;

	/**
	 * Maps a body id to its last rendered bitmap; cacheTimes keeps, under the same id, the
	 * observer time in millis when that bitmap was made.
	 */
	private final HashMap<Integer, Bitmap> bitmapCache;
	protected ImageLoader binaryStarProvider;

	/**
	 * The A pair is scratch space for the sun's bitmap and the B pair for every other body, so the
	 * two cache paths never share a buffer.
	 */
	private final Bitmap bitmapA, bitmapB;
	private final IntBuffer pixelBuffer, pixelBufferB;
	private final ArtificialSatelliteList bitmapSettings;
	protected final com.sollazo.mobileobservatoryfree.astro.SkyModel skyModel;
	long frameStart;

	float timeScale;

	protected HashSet<Integer> visibleIds;
	private final HashMap<Integer, Long> cacheTimes;
	final Context context;
	final Resources resources;

	final float density;
	float baseScale;
	float defaultFov;

	final Paint bodyPaint,  planetPaint;

	private final Paint circlePaint2,
			cometPaint;
	final Paint fillPaint;

	com.sollazo.mobileobservatoryfree.SkyState skyData;

	/**
	 * Star data is packed four floats per star, and element 2 below 99 marks a star as drawable. A
	 * star is added only when pixelPerDegree is more than twice its scaled radius. Its size is
	 * never smaller than 4.8 times displayScale. For example, with centerX2 500, frameBuffer[0] 1
	 * and radius 0.005: pixelPerDegree is about 8.73 and scale is 2.5, and 8.73 > 5, so the star
	 * is added.
	 */
	private void drawStars() {
		int count = skyData.stars.getCount();
		for (int i = 0; i < count; i++) {
			// Only this entry is read from the packed array; the other three are not read here.
			if (skyData.stars.getData()[i * 4 + 2] < 99) {
				float pxToKm = displayScale;
				float apparentSize = 4;
				final float factor = pxToKm * apparentSize * 1.2f;
				final float radius = skyData.stars.getSizes()[i];
				final float scale = centerX2 * radius;

				float pixelPerDegree = centerX2 * frameBuffer[0] * 0.017453292f;
				float temp = scale * 2;
				if (pixelPerDegree > temp) {
					float size = Math.max(scale, factor);
					skyRenderer.addObject(skyData.stars.getEntry(i), skyData.stars.getScreenX(i),
							skyData.stars.getScreenY(i), size, skyData.stars.getMagnitude(i) - 2);
				}
			}
		}
	}

	/**
	 * A planet is queued only when element 3 of its four-float record is at least 1 and the body
	 * reports itself visible for the current observer. Each planet gets the same fixed size of
	 * displayScale times 35, whatever its distance.
	 */
	private void drawPlanets() {
		int count = skyData.planets.getCount();
		float sizeFactor = displayScale * 35;
		int i;
		i = 0;
		while (i < count) {
			if (skyData.planets.getData()[i * 4 + 3] >= 1) {
				if (skyData.planets.getBodies()[i].isVisible(observer)) {
					skyRenderer.addObject(skyData.planets.getEntry(i), skyData.planets.getScreenX(i),
							skyData.planets.getScreenY(i), sizeFactor, 0);
				}
			}
			i++;
		}
	}

	private void drawComets() {
		int count = skyData.comets.getCount();
		float size;
		for (int i = 0; i < count; i++) {
			final float[] f = skyData.comets.getData();
			final int j = i * 4 + 2;
			// Element 2 of the comet record works as both the visibility test and the size passed
			// on, so zero or negative values drop the comet.
			if (f[j] > 0) {
				size = skyData.comets.getData()[j];
				skyRenderer.addObject(skyData.comets.getEntry(i),
						skyData.comets.getScreenX(i), skyData.comets.getScreenY(i),
						size, skyData.comets.getMagnitude(i) - 2);
			}
		}
	}

	/**
	 * Loops over every body but looks up visibility, position, size and magnitude by id, not by
	 * array position. Each visible body is cast to PlanetBody, so a body of any other type would
	 * throw ClassCastException here.
	 */
	private void drawDeepSkyObjects() {
		int i;
		com.sollazo.mobileobservatoryfree.astro.SkyObject[] astros = skyData.bodies.getBodies();
		for (com.sollazo.mobileobservatoryfree.astro.SkyObject astro : astros) {
			i = astro.getId();
			if (skyData.bodies.isVisible(i)) {
				PlanetBody pl = (PlanetBody) skyData.bodies.getBody(i);
				skyRenderer.addObject(pl.getEntry(), skyData.bodies.getScreenX(i),
						skyData.bodies.getScreenY(i), skyData.bodies.getSize(i),
						skyData.bodies.getMagnitude(i));
			}
		}
	}

	/**
	 * doInBackground runs computeSkyPositions on a worker thread, and onPostExecute hands the
	 * result to skyRenderer on the UI thread. A cancelled task calls skyRenderer.cancel instead.
	 */
	private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			computeSkyPositions();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask already sends cancelled tasks to onCancelled; this check also skips a
			// publish if the cancel arrives late.
			if (!isCancelled()) {
				skyRenderer.publish(centerX2, celestialPopup, observer);
			}
		}

		@Override
		protected void onCancelled() {
			skyRenderer.cancel();
		}
	}

	/**
	 * Draws the text of a string resource at the screen position of the given angle
	 */
	private void drawLabel(Canvas c, float angle, int res) {
		// project writes x and y into the shared screenPos array, which the next line reads right
		// away; two calls at once would overwrite each other.
		projection.project(angle, angularStep, screenPos);
		String name = context.getResources().getString(res);
		com.sollazo.mobileobservatoryfree.draw.TextRenderer.drawText(c, name, screenPos[0], screenPos[1], textSize, bodyPaint);
	}

	private void updateLastFrameTime() {
		// frameStart is reset only while time runs faster than real time or the controller is
		// stopped; otherwise the earlier start is kept.
		if (timeScale > 1 || !viewController.isRunning()) {
			frameStart = System.currentTimeMillis();
		}
	}

	private void noOp() {
	}


	/**
	 * The angular diameter is divided by 7200, twice 3600, so it comes out as a radius in radians,
	 * given in arcseconds as cacheSunImage also treats it. The eclipse gets that radius, and the
	 * projection is put in eclipse mode when the magnitude is above zero. The result is the sun's
	 * brightness times the unobscured part, floored at 0.01: obscuration 0.4 gives 0.6 times the
	 * brightness, and a total eclipse gives 0.01.
	 */
	private double computeTimeStep() {
		double step = skyData.bodies.getSun().getAngularDiameter(skyData.bodies.getDistance(1)) * 0.017453292519943295 / 7200d;
		skyData.eclipse.setSunRadius(step);
		projection.setEclipse(skyData.eclipse.getMagnitude() > 0);
		return skyData.bodies.getSun().getBrightness() * Math.max(1.0 - skyData.eclipse.getObscuration(), .01);
	}

	private void updateObserverState() {
		// Sidereal time is computed once and pushed to both the controller and the coordinate
		// state, so the two cannot drift apart within one update.
		centerRightAscension = (float) com.sollazo.mobileobservatoryfree.astro.Astronomy.getSiderealTime(observer);
		viewController.setSiderealTime(centerRightAscension);

		skyData.coordinates.setSiderealTime(centerRightAscension);
		// Longitude and latitude are narrowed from double to float when they are stored.
		skyData.coordinates.setLongitude((float) observer.getLongitude());
		skyData.coordinates.setLatitude((float) observer.getLatitude());
	}

	/**
	 * Sets the preferences to their defaults
	 */
	public static void putDefaultPreferences(SharedPreferences.Editor editor) {
		editor.putBoolean("preferenceShowHorizontalGrid", false);
		editor.putBoolean("preferenceShowEquatorialGrid", false);
		editor.putBoolean("preferenceShowEcliptic", true);
		editor.putBoolean("preferenceShowStarLabels", true);
		editor.putString("preferenceMagnitudeLimitDeepSky", "16");
		editor.putBoolean("preferenceShowMeteorShowers", true);
		editor.putBoolean("preferenceShowMeteorShowerLabels", false);

		editor.putBoolean("preferenceShowDeepSky", true);
		editor.putString("preferenceSetPlanetLabels", "2");
		editor.putString("preferenceSetCometLabels", "2");
		editor.putString("preferenceSetDeepSkyLabels", "2");
		editor.putBoolean("preferenceShowMinorPlanetLabels", true);
		editor.putBoolean("preferenceShowMinorPlanets", false);
		editor.putBoolean("preferenceShowComets", true);
		editor.putString("preferenceShowConstellationLabels", "2");
		editor.putBoolean("preferenceShowConstellationLines", true);
		editor.putBoolean("preferenceShowConstellationArts", false);
		editor.putBoolean("preferenceRealisticMoonBrightness", false);
		editor.putBoolean("preferenceShowMilkyWay", true);
		editor.putBoolean("preferenceShowGalacticPlane", false);
		editor.putBoolean("ShowLabels", true);
		editor.putFloat(SkyPreferenceKeys.StarFieldDepth.getKey(),
				SkyPreferenceKeys.StarFieldDepth.getDefaultValue());
		editor.putBoolean(
				"PREFERENCE_SHOW_LANDSCAPE", true);
		editor.putBoolean("PREFERENCE_SHOW_CLOUDS", false);
		editor.putBoolean("preferenceShowSunMoonTrueSize", true);
		editor.putBoolean("preferenceShowMoonFlare", true);
		editor.putBoolean("preferenceShowSunFlare", true);
		editor.putFloat(SkyPreferenceKeys.AbsoluteStarSize.getKey(),
				SkyPreferenceKeys.AbsoluteStarSize.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.RelativeStarSize.getKey(),
				SkyPreferenceKeys.RelativeStarSize.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.LightPollution.getKey(),
				SkyPreferenceKeys.LightPollution.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.HazeBrightness.getKey(),
				SkyPreferenceKeys.HazeBrightness.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.ExposureCompensation.getKey(),
				SkyPreferenceKeys.ExposureCompensation.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.ObserverElevation.getKey(),
				SkyPreferenceKeys.ObserverElevation.getDefaultValue());
		editor.putBoolean("PREFERENCE_SHOW_TELRAD", false);
		editor.putString("preferenceTelradSize", "0");
		editor.putBoolean("preferenceShowQuickPopupSkyMap", true);
		editor.putFloat(
				SkyPreferenceKeys.MilkyWayBrightness.getKey(),
				SkyPreferenceKeys.MilkyWayBrightness.getDefaultValue());
		editor.putBoolean("preferenceSoundScape", false);
		editor.putBoolean("PREFERENCE_ZOOMBUTTONS", false);
		editor.putFloat(
				SkyPreferenceKeys.LabelSizeConstellations.getKey(),
				SkyPreferenceKeys.LabelSizeConstellations.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.LabelSizeObjects.getKey(),
				SkyPreferenceKeys.LabelSizeObjects.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.LabelSizeDirections.getKey(),
				SkyPreferenceKeys.LabelSizeDirections.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.ConstellationLinesAlpha.getKey(),
				SkyPreferenceKeys.ConstellationLinesAlpha.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.ConstellationArtsBrightness.getKey(), SkyPreferenceKeys.ConstellationArtsBrightness.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.LabelsAlpha.getKey(),
				SkyPreferenceKeys.LabelsAlpha.getDefaultValue());
		editor.putBoolean(
				"PREFERENCE_SHOW_STARS_DURING_DAY", false);
		editor.putBoolean(OverlayPreferenceKeys.ShowEcliptic.getKey(), true);
		editor.putBoolean(OverlayPreferenceKeys.ShowHorizon.getKey(), false);
		editor.putBoolean(OverlayPreferenceKeys.ShowLocalMeridian.getKey(), false);
		editor.putBoolean(OverlayPreferenceKeys.ShowCelestialEquator.getKey(), false);
		editor.putFloat(SkyPreferenceKeys.TelradCircle1.getKey(),
				SkyPreferenceKeys.TelradCircle1.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.TelradCircle2.getKey(),
				SkyPreferenceKeys.TelradCircle2.getDefaultValue());
		editor.putFloat(SkyPreferenceKeys.TelradCircle3.getKey(),
				SkyPreferenceKeys.TelradCircle3.getDefaultValue());
		editor.putBoolean(
				"preferenceShowVariableStars", false);
		editor.putBoolean(
				"preferenceShowBinaryStars", false);
		editor.putBoolean("PREFERENCE_NATURALVIEW", false);
	}

	// the size is computed from the previous angular size before it is updated
	private void cacheSunImage(com.sollazo.mobileobservatoryfree.ObserverLocation location, float zoomLevel, boolean force, boolean forceLowQuality) {
		// forceLowQuality fixes the size at 200. Otherwise the size comes from the old sun radius
		// times centerY2, raised to defaultFov*density unless fixedMoonSize is set. Example:
		// 0.0093 times 800 gives 7, while a floor of 100 gives 100.
		int cacheSize = forceLowQuality ? 200 : fixedMoonSize ? (int) (angularSizes[1] * centerY2)
				: (int) Math.max(defaultFov * density, angularSizes[1] * centerY2);
		// The diameter in arcseconds is divided by 3600 to get degrees and then turned into
		// radians; this new value is used for the next call's size.
		final float moonRadianSize = (float) Math.toRadians(skyData.bodies.getSun().getAngularDiameter(skyData.bodies.getDistance(1)) / 3600d);
		angularSizes[1] = moonRadianSize;

		// forceLowQuality renders even when body 1 is not visible, but the size must still be
		// above 2.
		if (forceLowQuality || skyData.bodies.isVisible(1)) {
			if (cacheSize > 2) {
				final Integer id = 1;
				if (forceLowQuality || force || isRefreshDue(id)) {
					try {
						bitmapCache.put(id,
								skyData.bodies.getSun().renderBitmap(context, location, bitmapA, pixelBuffer, cacheSize, cacheSize, 0, zoomLevel, false, true));
						cacheTimes.put(id, location.getTimeMillis());
					} catch (OutOfMemoryError e) {
						// The retry uses a quarter of the size, so 200 becomes 50. A second
						// OutOfMemoryError is not caught and goes up to the caller.
						bitmapCache.put(id,
								skyData.bodies.getSun().renderBitmap(context, location, bitmapA, pixelBuffer, cacheSize / 4, cacheSize / 4, 0, zoomLevel, false, true));
						cacheTimes.put(id, location.getTimeMillis());
					}
				}
			}
		}
	}

	/**
	 * Caches the bitmaps of all bodies except those with the ids 0 and 1
	 */
	private void cachePlanetBitmaps(com.sollazo.mobileobservatoryfree.ObserverLocation location, boolean force, boolean forceLowQuality) {
		// first try high resolution, then fall back to a quarter of the size
		try {
			for (com.sollazo.mobileobservatoryfree.astro.SkyObject planet : skyData.bodies.getBodies()) {
				final int id = planet.getId();
				// The angular diameter goes from arcseconds to radians and is scaled by centerX2.
				// Example: 40 arcseconds with centerX2 20000 gives about 3.88, truncated to 3,
				// which passes the greater-than-2 check.
				final int cacheSize = forceLowQuality ? 100 : (int) (planet.getAngularDiameter() / 3600d * 0.017453292519943295 * centerX2);
				if (id != 1
						&& id != 0) {
					// forceLowQuality skips the refresh, visibility and size checks; otherwise all
					// three must hold.
					if (forceLowQuality
							|| ((force || isRefreshDue(id)) && skyData.bodies.isVisible(id) && cacheSize > 2)) {
						bitmapCache.put(id,
								planet.renderBitmap(context, location, bitmapB, pixelBufferB, cacheSize, cacheSize, 0, 1, false, false));
						cacheTimes.put(id, location.getTimeMillis());
					}
				}
			}
		} catch (OutOfMemoryError e) {
			// once more, but now with lower quality textures..
			for (com.sollazo.mobileobservatoryfree.astro.SkyObject planet : skyData.bodies.getBodies()) {
				final int id = planet.getId();
				final int cacheSize = (int) (planet.getAngularDiameter() / 3600d
						* 0.017453292519943295 * centerX2);
				// Because && binds tighter than ||, forceLowQuality alone lets a body through
				// here; otherwise the body must be forced or due, visible, and above 2 pixels.
				if (forceLowQuality || (force || isRefreshDue(id))
						&& skyData.bodies.isVisible(id)
						&& cacheSize > 2) {
					if (id != 1 && id != 0) {
						bitmapCache.put(id, planet.renderBitmap(context, location, bitmapB, pixelBufferB, cacheSize / 4, cacheSize / 4, 0, 1, false, false));
						cacheTimes.put(id, location.getTimeMillis());
					}
				}
			}
		}
	}

	/**
	 * Values are read in a fixed order that must match the writer exactly, since the stream holds
	 * no key names; one misplaced read shifts every later value. An EOFException partway through
	 * leaves the earlier puts in the editor, but none are saved unless the caller commits.
	 */
	public static void restorePreferences(ObjectInputStream stream, SharedPreferences.Editor editor, int version, int reserved) throws IOException {
		editor.putBoolean("preferenceShowHorizontalGrid", stream.readBoolean());
		editor.putBoolean("preferenceShowEquatorialGrid", stream.readBoolean());
		editor.putBoolean("preferenceShowEcliptic", stream.readBoolean());
		editor.putBoolean("preferenceShowStarLabels", stream.readBoolean());
		editor.putString("preferenceMagnitudeLimitDeepSky", stream.readUTF());
		editor.putBoolean("preferenceShowMeteorShowers", stream.readBoolean());
		editor.putBoolean("preferenceShowMeteorShowerLabels", stream.readBoolean());
		editor.putBoolean("preferenceShowDeepSky", stream.readBoolean());
		editor.putString("preferenceSetPlanetLabels", stream.readUTF());
		editor.putString("preferenceSetCometLabels", stream.readUTF());
		editor.putString("preferenceSetDeepSkyLabels", stream.readUTF());
		editor.putBoolean("preferenceShowMinorPlanetLabels", stream.readBoolean());
		editor.putBoolean("preferenceShowMinorPlanets", stream.readBoolean());
		editor.putBoolean("preferenceShowComets", stream.readBoolean());
		editor.putString("preferenceShowConstellationLabels", stream.readUTF());
		editor.putBoolean("preferenceShowConstellationLines", stream.readBoolean());
		editor.putBoolean("preferenceShowConstellationArts", stream.readBoolean());
		editor.putBoolean("preferenceRealisticMoonBrightness", stream.readBoolean());
		editor.putBoolean("preferenceShowMilkyWay", stream.readBoolean());
		editor.putBoolean("preferenceShowGalacticPlane", stream.readBoolean());
		editor.putBoolean("ShowLabels", stream.readBoolean());
		editor.putFloat(SkyPreferenceKeys.StarFieldDepth.getKey(),
				stream.readFloat());
		editor.putBoolean(
				"PREFERENCE_SHOW_LANDSCAPE", stream.readBoolean());
		editor.putBoolean("PREFERENCE_SHOW_CLOUDS", stream.readBoolean());
		editor.putBoolean("preferenceShowSunMoonTrueSize", stream.readBoolean());
		editor.putBoolean("preferenceShowMoonFlare", stream.readBoolean());
		editor.putBoolean("preferenceShowSunFlare", stream.readBoolean());
		editor.putFloat(SkyPreferenceKeys.AbsoluteStarSize.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.RelativeStarSize.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.LightPollution.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.HazeBrightness.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.ExposureCompensation.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.ObserverElevation.getKey(),
				stream.readFloat());
		editor.putBoolean("PREFERENCE_SHOW_TELRAD", stream.readBoolean());
		editor.putString("preferenceTelradSize", stream.readUTF());
		editor.putBoolean("preferenceShowQuickPopupSkyMap", stream.readBoolean());
		editor.putFloat(
				SkyPreferenceKeys.MilkyWayBrightness.getKey(),
				stream.readFloat());
		editor.putBoolean("preferenceSoundScape", stream.readBoolean());
		editor.putBoolean("PREFERENCE_ZOOMBUTTONS", stream.readBoolean());
		editor.putFloat(
				SkyPreferenceKeys.LabelSizeConstellations.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.LabelSizeObjects.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.LabelSizeDirections.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.ConstellationLinesAlpha.getKey(),
				stream.readFloat());
		editor.putFloat(
				SkyPreferenceKeys.ConstellationArtsBrightness.getKey(),
				stream.readFloat());
		editor.putFloat(SkyPreferenceKeys.LabelsAlpha.getKey(),
				stream.readFloat());

		// Streams of version 3 and up carry eight more values: the daytime-stars flag, four
		// overlay lines and three Telrad circles.
		if (version > 2) {
			editor.putBoolean(
					"PREFERENCE_SHOW_STARS_DURING_DAY",
					stream.readBoolean());
			editor.putBoolean(OverlayPreferenceKeys.ShowEcliptic.getKey(),
					stream.readBoolean());
			editor.putBoolean(OverlayPreferenceKeys.ShowHorizon.getKey(),
					stream.readBoolean());
			editor.putBoolean(OverlayPreferenceKeys.ShowLocalMeridian.getKey(), stream.readBoolean());
			editor.putBoolean(OverlayPreferenceKeys.ShowCelestialEquator.getKey(),
					stream.readBoolean());
			editor.putFloat(SkyPreferenceKeys.TelradCircle1.getKey(),
					stream.readFloat());
			editor.putFloat(SkyPreferenceKeys.TelradCircle2.getKey(),
					stream.readFloat());
			editor.putFloat(SkyPreferenceKeys.TelradCircle3.getKey(),
					stream.readFloat());
		}
		// Version 4 and up adds the variable-star and binary-star flags; versions 4 and 5 end
		// after these.
		if (version > 3) {
			editor.putBoolean(
					"preferenceShowVariableStars", stream.readBoolean());
			editor.putBoolean(
					"preferenceShowBinaryStars", stream.readBoolean());
		}
		// Only versions above 5 carry the natural-view flag. For older streams the key is left as
		// it was in the editor's preferences.
		if (version > 5) {
			editor.putBoolean("PREFERENCE_NATURALVIEW",
					stream.readBoolean());
		}
	}

}
