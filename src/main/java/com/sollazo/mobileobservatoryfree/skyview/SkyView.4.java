/*
 * Draws a sky chart from a shared SkyState, in which each object group keeps a screen array of
 * four floats per object: x, y, a size value or hidden marker, and alpha. Two runnables repost
 * themselves. One runs on mainHandler and calls updateFrame for every frame. The other runs on
 * uiHandler once a second and starts a BackgroundUpdateTask, which recomputes positions off the
 * main thread and hands the result to skyLoader. Throttles in displayStates and the times in
 * cacheTimes gate work by the observer's simulated time, not wall-clock time.
 * computeTwilightFactor must run before getSunRawColor, because it stores the uncovered-sun
 * fraction that the sun color reads.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.SkyBitmapItem;
import com.sollazo.mobileobservatoryfree.SkyState;
import com.sollazo.mobileobservatoryfree.astro.AngleMath;
import com.sollazo.mobileobservatoryfree.astro.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.astro.Astronomy;
import com.sollazo.mobileobservatoryfree.astro.Interpolator;
import com.sollazo.mobileobservatoryfree.astro.PlanetBody;
import com.sollazo.mobileobservatoryfree.astro.PlanetLayer;
import com.sollazo.mobileobservatoryfree.astro.SkyBody;
import com.sollazo.mobileobservatoryfree.astro.SkyModel;
import com.sollazo.mobileobservatoryfree.astro.SkyObject;
import com.sollazo.mobileobservatoryfree.astro.SkyObjectGroup;
import com.sollazo.mobileobservatoryfree.astro.SkyObjectRenderer;
import com.sollazo.mobileobservatoryfree.astro.SkyObjectSorter;
import com.sollazo.mobileobservatoryfree.astro.objects.SkyObjectType;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyColor;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TextRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.interfaces.ObserverChangeListener;
import com.sollazo.mobileobservatoryfree.interfaces.RenderStateHolder;
import com.sollazo.mobileobservatoryfree.interfaces.RotationListener;
import com.sollazo.mobileobservatoryfree.interfaces.SelectionListener;
import com.sollazo.mobileobservatoryfree.interfaces.SettingsListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyRefreshListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyUpdateListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyViewListener;
import com.sollazo.mobileobservatoryfree.interfaces.TextDrawListener;
import com.sollazo.mobileobservatoryfree.interfaces.TimeListener;
import com.sollazo.mobileobservatoryfree.interfaces.ViewChangeListener;
import com.sollazo.mobileobservatoryfree.interfaces.ZoomListener;
import com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class SkyView extends RelativeLayout implements SkyListener, SkyUpdateListener,
        ObserverChangeListener, ViewChangeListener, TextDrawListener, SettingsListener, SkyViewListener, TimeListener,
        SharedPreferences.OnSharedPreferenceChangeListener, SelectionListener, SkyRefreshListener, ZoomListener,
        TimeSliderView.OnTimeChangeListener, RotationListener, ImageOrientationTool.OrientationListener {

	/**
	 * Observer time in milliseconds recorded per period key; isRefreshDue only reads this map and
	 * never writes to it.
	 */
	private final HashMap<Integer, Long> cacheTimes;
	/**
	 * Static, so every SkyView instance shares one scale; it multiplies the pixel sizes used for
	 * minimum deep-sky sizes and meteor-shower icons.
	 */
	public static float displayScale;
	/**
	 * Throttles looked up by name in isThrottleReady; a name missing from the map makes that
	 * lookup throw a NullPointerException.
	 */
	final HashMap<String, Throttle> displayStates;
	private final ColorMatrix colorMatrix;
	private final IntBuffer pixelBuffer;
	private final RectF dirtyRectF;
	private final Rect dirtyRect;
	protected final Rect clipRect;
	protected final RectF clipRectF;
	private final Handler mainHandler;
	private final Paint labelPaint;
	final Paint compassPaint;
	final Paint azimuthPaint;
	private final Paint gridPaint2;
	private final Paint compassPaint2;
	private final Paint blackPaint;
	final Paint bitmapPaint2;
	final Paint selectionPaint;
	final Paint fillPaintCenter;
	private final Paint cometPaint;
	final Paint glowPaint;
	final Paint planetPaint;
	final Paint haloPaint;
	final Paint axisPaint;
	final Paint labelPaint2;
	final Paint celestialPaint;
	final Paint eclipticPaint;
	final Paint constellationTextPaint;
	final Paint constellationPaint;
	final Paint gridPaint;
	final Paint circlePaint;
	final Paint dashPaint;
	final Paint fillPaint;
	private final Paint deepSkyPaint;
	final Paint deepSkyPaint2;
	final Paint clusterPaint;
	final Paint galaxyPaint;
	final Paint borderPaint;
	private final Paint dimPaint;
	final Paint brightPaint;
	final Paint constellationArtPaint;
	final Paint artPaint;
	final Paint horizonFillPaint;
	final Paint bodyPaint;
	final AtmosphereModel atmosphereModel;
	private final ArrayList<Integer> pendingIds;
	/**
	 * A right angle in radians, about 1.5708.
	 */
	private final float angle90 = (float) Math.toRadians(90.0);
	boolean showDetails;
	private Bitmap backBitmap;
	float objectScale;
	float fovY;
	float defaultFov;
	float contrast;
	int deepSkyLabelMode;
	int constellationLabelMode;
	boolean showLabels;

	boolean isActive;

	float brightnessScale;
	float minorLabelSize;
	float textSize;
	/**
	 * Volatile so a write from the periodic runnable is visible to other threads; that runnable
	 * sets it to true each time it runs.
	 */
	private volatile boolean initialized;
	double elapsedTime;
	/**
	 * Volatile because both the periodic runnable and BackgroundUpdateTask.onPostExecute read it;
	 * while it is null the periodic runnable starts no background update.
	 */
	volatile SkyTaskHandle celestialPopup;
	protected int detailLevel;
	boolean showMeteorShowers;
	ObserverLocation observer;
	float centerRightAscension;
	final Context context;
	protected final SkyModel skyModel;
	final PointF centerPoint;
	boolean atmosphereVisible;
	boolean followTarget;
	ProjectionHelper projection;
	protected boolean displayPrefs;
	protected HashSet<Integer> visibleIds;
	// Group that holds the currently selected object
	SkyObjectGroup celestialObject;
	SkyObjectType selectedType;
	/**
	 * Read together with selectedType, so an index from one group never matches an object in
	 * another group.
	 */
	int selectedIndex;
	String selectedName;
	SkyState skyData;
	SkyObjectRenderer skyLoader;
	protected ImageLoader imageLoader;
	boolean dragInProgress;
	boolean dirty;
	/**
	 * Fraction of the sun not covered by the moon (1 minus the eclipse factor); written by
	 * computeTwilightFactor and read by getSunRawColor.
	 */
	private double lastLatitude;
	/**
	 * The most recent background recomputation, kept so the next periodic tick can cancel it
	 * before starting another.
	 */
	private BackgroundUpdateTask updateTask;
	/**
	 * Frame loop posted on mainHandler; delayedRunnable is the once-a-second update posted on
	 * uiHandler.
	 */
	private Runnable pendingRunnable;
	private Runnable delayedRunnable;
	private final Handler uiHandler;
	RenderStateHolder viewController;
	boolean fixedMoonSize;
	boolean extraBrightnessBoost;

	/**
	 * Writes the settings in a fixed order of booleans, UTF strings and floats; each read falls
	 * back to the default shown when its key is absent. Whatever reads the stream must read the
	 * same types in exactly this order, so adding, removing or moving a line changes the format.
	 * Some values are read through SkyPreferenceKeys or OverlayPreferenceKeys instead of plain key
	 * strings.
	 */
	public static void writePreferences(ObjectOutputStream oos, SharedPreferences prefs) throws IOException {
		oos.writeBoolean(prefs.getBoolean("preferenceShowHorizontalGrid", false));
		oos.writeBoolean(prefs.getBoolean("preferenceShowEquatorialGrid", false));
		oos.writeBoolean(prefs.getBoolean("preferenceShowEcliptic", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowStarLabels", true));
		oos.writeUTF(prefs.getString("preferenceMagnitudeLimitDeepSky", "16"));
		oos.writeBoolean(prefs.getBoolean("preferenceShowMeteorShowers", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowMeteorShowerLabels", false));
		oos.writeBoolean(prefs.getBoolean("preferenceShowDeepSky", true));
		oos.writeUTF(prefs.getString("preferenceSetPlanetLabels", "2"));
		oos.writeUTF(prefs.getString("preferenceSetCometLabels", "2"));
		oos.writeUTF(prefs.getString("preferenceSetDeepSkyLabels", "2"));
		oos.writeBoolean(prefs.getBoolean("preferenceShowMinorPlanetLabels", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowMinorPlanets", false));
		oos.writeBoolean(prefs.getBoolean("preferenceShowComets", true));
		oos.writeUTF(prefs.getString("preferenceShowConstellationLabels", "2"));
		oos.writeBoolean(prefs.getBoolean("preferenceShowConstellationLines", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowConstellationArts", false));
		oos.writeBoolean(prefs.getBoolean("preferenceRealisticMoonBrightness", false));

		oos.writeBoolean(prefs.getBoolean("preferenceShowMilkyWay", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowGalacticPlane", false));

		oos.writeBoolean(prefs.getBoolean("ShowLabels", true));
		oos.writeFloat(SkyPreferenceKeys.StarFieldDepth.getValue(prefs));
		oos.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
		oos.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_CLOUDS", false));
		oos.writeBoolean(prefs.getBoolean("preferenceShowSunMoonTrueSize", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowMoonFlare", true));
		oos.writeBoolean(prefs.getBoolean("preferenceShowSunFlare", true));
		oos.writeFloat(SkyPreferenceKeys.AbsoluteStarSize.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.RelativeStarSize.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.LightPollution.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.HazeBrightness.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.ExposureCompensation.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.ObserverElevation.getValue(prefs));
		oos.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_TELRAD", false));
		oos.writeUTF(prefs.getString("preferenceTelradSize", "0"));
		oos.writeBoolean(prefs.getBoolean("preferenceShowQuickPopupSkyMap", true));
		oos.writeFloat(SkyPreferenceKeys.MilkyWayBrightness.getValue(prefs));
		oos.writeBoolean(prefs.getBoolean("preferenceSoundScape", false));
		oos.writeBoolean(prefs.getBoolean("PREFERENCE_ZOOMBUTTONS", false));
		oos.writeFloat(SkyPreferenceKeys.LabelSizeConstellations.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.LabelSizeObjects.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.LabelSizeDirections.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.ConstellationLinesAlpha.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.ConstellationArtsBrightness.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.LabelsAlpha.getValue(prefs));
		oos.writeBoolean(prefs.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false));

		oos.writeBoolean(prefs.getBoolean(OverlayPreferenceKeys.ShowEcliptic.getKey(), true));
		oos.writeBoolean(prefs.getBoolean(OverlayPreferenceKeys.ShowHorizon.getKey(), false));
		oos.writeBoolean(prefs.getBoolean(OverlayPreferenceKeys.ShowLocalMeridian.getKey(), false));
		oos.writeBoolean(prefs.getBoolean(OverlayPreferenceKeys.ShowCelestialEquator.getKey(), false));
		oos.writeFloat(SkyPreferenceKeys.TelradCircle1.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.TelradCircle2.getValue(prefs));
		oos.writeFloat(SkyPreferenceKeys.TelradCircle3.getValue(prefs));
		oos.writeBoolean(prefs.getBoolean("preferenceShowVariableStars", false));
		oos.writeBoolean(prefs.getBoolean("preferenceShowBinaryStars", false));
		oos.writeBoolean(prefs.getBoolean("PREFERENCE_NATURALVIEW", false));
	}

	/**
	 * Returns the static displayScale shared by all instances.
	 */
	public static float getDisplayHeightScale() {
		return displayScale;
	}

	/**
	 * True when no time is stored for this key, or when the observer's time lies more than 60,000
	 * ms from the stored time in either direction; abs makes a backwards time jump count too.
	 * Because nothing is recorded here, the result stays true until the map is updated.
	 */
	private boolean isRefreshDue(int periodSeconds) {
		return (this.cacheTimes.get(periodSeconds) == null || Math
				.abs(this.observer.getTimeMillis() - this.cacheTimes.get(periodSeconds)) > 60000L);
	}

	private boolean isThrottleReady(String updateSpan) {
		// Fires when the interval is zero or the observer time has moved more than minInterval
		// seconds, converted to milliseconds, since the last firing. With minInterval 2, a move of
		// 2,001 ms fires and a move of 1,500 ms does not. Firing stores the current observer time,
		// so the next call waits another full interval.
		if (this.displayStates.get(updateSpan).minInterval == 0 || Math.abs(this.observer.getTimeMillis() - this.displayStates.get(updateSpan).lastTime) > this.displayStates.get(updateSpan).minInterval * 1000) {
			this.displayStates.get(updateSpan).lastTime = this.observer.getTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * Linear scan in which the first matching name wins when names repeat; Objects.equals also
	 * lets a null name match a null entry. A match flags the entry, records the group, index and
	 * type, and copies that entry's display value into contrast. Flags set by earlier selections
	 * are not cleared here, and no match returns false without changing anything.
	 */
	private boolean selectObject(String objectName, SkyObjectGroup skyObjects, SkyObjectType skyObjectCategory) {
		int size = skyObjects.getCount();

		for (int i = 0; i < size; ++i)
			if (Objects.equals(skyObjects.getName(i), objectName)) {
				skyObjects.setSelected(i, true);
				this.celestialObject = skyObjects;
				this.selectedIndex = i;
				this.selectedType = skyObjectCategory;
				this.contrast = skyObjects.getDisplayValues()[i];
				return true;
			}
		return false;
	}

	private double computeTwilightFactor() {
		PlanetBody sun = this.skyData.solarSystem.getSun();
		PlanetLayer moon = this.skyData.solarSystem.getMoon();
		// Angular radii in radians (diameters are given in arc seconds)
		double sunRadius = sun.getAngularDiameter() * 0.017453292519943295 / 7200.0;
		// The factor 0.0174533 is π/180, and 7200 is twice the 3600 arc seconds in a degree, so an
		// arc-second diameter becomes a radius in radians; for example, 1,800″ gives about 0.00436
		// rad. The moon's diameter is taken at its altitude; index 1 is the moon and index 0 the
		// sun.
		double moonRadius = moon.getAngularDiameter(this.skyData.solarSystem.getAltitude(1)) * 0.017453292519943295 / 7200.0;
		// Angular distance between the two disc centres, computed from their azimuths and
		// altitudes.
		double separation = AngleMath.angularSeparation(this.skyData.solarSystem.getAzimuth(0), this.skyData.solarSystem.getAltitude(0), this.skyData.solarSystem.getAzimuth(1), this.skyData.solarSystem.getAltitude(1));

		double eclipseFactor;
		// Only overlapping discs get a non-zero eclipse factor, which is the covered fraction from
		// AngleMath.overlapFraction.
		if (AngleMath.discsOverlap(separation, sunRadius, moonRadius))
			eclipseFactor = AngleMath.overlapFraction(separation, sunRadius, moonRadius);
		else
			eclipseFactor = 0.0D;

		this.projection.setEclipseFactor(eclipseFactor);
		// Stored for getSunRawColor, which reads it as the sun's brightness.
		this.lastLatitude = 1.0D - eclipseFactor;
		// The 0.001 floor keeps the result positive. No eclipse returns 25, a total eclipse
		// returns 0.025, and a half-covered sun returns 12.5.
		return Math.max(this.lastLatitude, 0.001D) * 25.0;
	}

	private void drawBand(Canvas canvas, int index) {
		float bandAlpha;
		String text;
		// Offset into the screen array: x at +0, y at +1, a value at +2 that marks the object
		// hidden at 99 or more, and alpha at +3.
		int i2 = index * 4;
		// Objects marked as hidden are only drawn when they are the selected deep-sky object
		if (!(this.skyData.deepSky.getScreenData()[i2 + 2] >= 99.0F) ||
				this.selectedType == SkyObjectType.DeepSky &&
						this.selectedIndex == index) {
			bandAlpha = this.skyData.deepSky.getScreenData()[i2 + 3];
			// The minimum drawn width is 4.8 scaled pixels, and the minimum height keeps the
			// object's own aspect ratio; with displayScale 2 and a 20 by 10 object, the floor is
			// 9.6 by 4.8.
			float minWidth = displayScale * 4.8F;
			float minHeight = displayScale * 4.8F * this.skyData.deepSky.getHeights()[index] / this.skyData.deepSky.getWidths()[index];
			float width = this.skyData.deepSky.getWidths()[index] * this.objectScale;
			float height = this.skyData.deepSky.getHeights()[index] * this.objectScale;
			// Small objects are drawn at a minimum size
			if (!(width > minWidth)) {
				// Both dimensions are replaced together, so the aspect ratio is kept; for example,
				// 20 × objectScale 0.3 gives 6, which is below 9.6, so the object draws at 9.6 by
				// 4.8.
				height = minHeight;
				width = minWidth;
			}
			// Called before the images array is read; if that slot is still null the image is
			// skipped, but the label is still drawn.
			this.skyData.deepSky.prepareImage(index);
			SkyBitmapItem image = this.skyData.deepSky.getImages()[index];
			if (image != null)
				image.draw(this.context, canvas, this.skyData.deepSky.getScreenData()[i2],
						this.skyData.deepSky.getScreenData()[i2 + 1], width, height,
						bandAlpha, this.constellationArtPaint, true,
						detailLevel);
			if (this.showLabels && !this.skyData.deepSky.getHiddenLabels()[index]) {
				// Mode 1 labels with the common name, mode 2 with the catalogue name, and any
				// other mode leaves the text null.
				switch (deepSkyLabelMode) {
					case 1:
						text = this.skyData.deepSky.getCommonNames()[index];
						break;
					case 2:
						text = this.skyData.deepSky.getCatalogNames()[index];
						break;
					default:
						text = null;
				}
				// Exceptions from label drawing are swallowed, so one failing label does not abort
				// the rest of the frame.
				try {
					// Empty names are skipped. The label width is limited to the projection's
					// label width limit minus 2 pixels.
					if (!Objects.equals(text, ""))
						LabelDrawer.drawLabel(canvas, this.skyData.deepSky.getScreenData()[i2], this.skyData.deepSky.getScreenData()[i2 + 1], this.skyData.deepSky.getLabelData()[i2 + 2], width, text, this.projection.getLabelWidthLimit() - 2.0F, this.textSize, this.artPaint);
				} catch (Exception ignored) {
				}
			}
		}
	}

	private void drawLabeledItem(Canvas canvas, int index, boolean hasSelection, boolean showCircle, float gap, Paint bmpPaint) {
		// Draws nothing unless displayPrefs is set and the minor-planet group is enabled.
		if (this.displayPrefs && this.skyData.minorPlanets.isEnabled()) {
			float[] at = this.skyData.minorPlanets.getScreenData();
			int atIdx = index * 4;
			float radius = at[atIdx + 2];

			// The label is drawn before the bitmap, so the bitmap paints over any overlap; hidden
			// or null labels are skipped.
			if (showCircle && !this.skyData.minorPlanets.getHiddenLabels()[index] && this.skyData.minorPlanets.getLabels()[index] != null) {
				LabelDrawer.drawLabel(canvas, this.skyData.minorPlanets.getScreenData()[atIdx], this.skyData.minorPlanets.getScreenData()[atIdx + 1], radius + 1.0F, this.skyData.minorPlanets.getLabels()[index],
						0.0F, bmpPaint, this.minorLabelSize);
			}

			// Faint objects are only drawn when they are the selected minor planet
			if (this.skyData.minorPlanets.getScreenData()[atIdx + 3] >= 100.0F || this.selectedType == SkyObjectType.MinorPlanet && this.selectedIndex == index) {
				// Alpha is truncated to int because Paint takes a value from 0 to 255; objects
				// below 100 are drawn only while they are the selected minor planet.
				this.bitmapPaint2.setAlpha((int) this.skyData.minorPlanets.getScreenData()[atIdx + 3]);
				// The destination is a square with side twice the radius, centred on the object;
				// clipRect is the source region taken from bitmap 2.
				this.clipRectF.set(this.skyData.minorPlanets.getScreenData()[atIdx] - radius, this.skyData.minorPlanets.getScreenData()[atIdx + 1] - radius,
						this.skyData.minorPlanets.getScreenData()[atIdx] + radius, this.skyData.minorPlanets.getScreenData()[atIdx + 1] + radius);

				canvas.drawBitmap(this.skyData.getBitmap(2), this.clipRect, this.clipRectF, this.bitmapPaint2);
			}
		}

	}

	public void refresh() {
		this.restartRefresh();
	}

	public void markDirty() {
		this.dirty = true;
	}


	/**
	 * Works like a for loop over every satellite; an empty set does nothing.
	 */
	private void applyBitmap(ArtificialSatelliteList satelliteSet) {
		int idx = 0;
		int size = satelliteSet.getCount();
		do {
			if (idx >= size)
				break;
			float[] location = satelliteSet.getScreenData();
			int pos = idx * 4;
			// Only satellites that are bright and large enough are handed on
			if (location[pos + 3] > this.brightnessScale * 240.0F &&
					location[pos + 2] > this.brightnessScale * 2.0F) {
				// Both thresholds scale with brightnessScale: at 1.0 a satellite needs alpha above
				// 240 and size above 2, and at 0.5 it needs above 120 and 1. Only satellites that
				// pass are sent to skyLoader, with the size from slot +2.
				this.skyLoader.addSatellite(satelliteSet.getName(idx),
						satelliteSet.getAzimuth(idx), satelliteSet.getAltitude(idx),
						satelliteSet.getScreenData()[(pos + 2)], satelliteSet.getDetails(idx));
			}
			idx += 1;
		} while (true);

	}

	private void sortLabelIds() {
		// Magnitudes are negated because a smaller magnitude means a brighter object, so brighter
		// bodies get larger keys.
		ArrayList<Double> magnitudes = new ArrayList<>();
		// Cleared first, so repeated calls rebuild the list instead of appending to it.
		this.pendingIds.clear();
		for (SkyObject object : this.skyData.solarSystem.getObjects()) {
			this.pendingIds.add(object.getId());
			magnitudes.add(-object.getMagnitude());
		}
		// Ids and keys are added at matching positions, so both lists have the same length and
		// order when passed to SkyObjectSorter.
		SkyObjectSorter.sort(magnitudes, this.pendingIds);
	}

	private void initPeriodicUpdate() {

		// Only builds the runnable. It first runs when something posts it to uiHandler, and after
		// that it reposts itself every 1000 ms.
		this.delayedRunnable = new Runnable() {
			@Override
			public void run() {
				// Removing queued copies first leaves a single pending instance, even if it was
				// posted more than once.
				uiHandler.removeCallbacks(SkyView.this.delayedRunnable);
				SkyView.this.initialized = true;
				// A background recomputation starts only while a popup handle exists and
				// elapsedTime is below 20.
				if (SkyView.this.celestialPopup != null)
					if (SkyView.this.elapsedTime < 20.0) {
						// With cancel(false), a running doInBackground finishes, but AsyncTask
						// then calls onCancelled instead of onPostExecute, so results from the old
						// task never reach skyLoader.
						if (SkyView.this.updateTask != null)
							SkyView.this.updateTask.cancel(false);
						SkyView.this.updateTask = new BackgroundUpdateTask();
						SkyView.this.updateTask.execute();
						// Each tick refreshes the selection info from the controller and copies
						// its name into selectedName.
						SkyView.this.skyData.selectionInfo.update(SkyView.this.viewController.getSelection());
						SkyView.this.selectedName = SkyView.this.skyData.selectionInfo.getName();
					}
				// Repeat every second
				uiHandler.postDelayed(SkyView.this.delayedRunnable, 1000L);

			}
		};

	}

	private void drawComet(Canvas canvas, int index) {
		float[] at = this.skyData.comets.getScreenData();
		int atIdx = index * 4;
		// Hidden comets (slot +2 at 99 or more) return early; unlike deep-sky objects, a selected
		// comet gets no exception.
		if (at[atIdx + 2] >= 99.0F)
			return;

		float bandAlpha = this.skyData.comets.getScreenData()[atIdx + 3];

		// Comets are drawn square at their catalogue size times objectScale, with no minimum size.
		float size = this.skyData.comets.getSizes()[index] * this.objectScale;

		SkyBitmapItem image = this.skyData.comets.getImages()[index];

		if (image != null)
			image.draw(this.context, canvas, this.skyData.comets.getScreenData()[atIdx],
					this.skyData.comets.getScreenData()[atIdx + 1], size, size, bandAlpha,
					this.constellationArtPaint, false, 0);
	}

	private void initPaintColors() {
		// Colors are ARGB and the first argument is alpha, so 100 means about 39 percent opaque.
		this.fillPaintCenter.setColor(Color.argb(100, 255, 255, 255));
		this.bodyPaint.setColor(Color.argb(150, 200, 200, 200));
		this.horizonFillPaint.setColor(Color.argb(150, 200, 200, 200));
		this.bitmapPaint2.setColor(Color.argb(255, 255, 255, 255));
		this.azimuthPaint.setColor(Color.argb(255, 255, 255, 255));
		this.glowPaint.setColor(Color.argb(255, 255, 255, 255));
		this.haloPaint.setColor(Color.argb(230, 200, 200, 200));

		this.planetPaint.setColor(Color.argb(200, 255, 255, 255));
		this.labelPaint2.setColor(Color.argb(200, 220, 220, 220));
		this.axisPaint.setColor(Color.argb(200, 200, 200, 200));

		this.constellationTextPaint.setColor(Color.argb(150, 50, 100, 150));

		this.eclipticPaint.setColor(Color.argb(100, 50, 100, 150));
		this.celestialPaint.setColor(Color.argb(100, 50, 100, 150));

		this.gridPaint.setColor(Color.argb(100, 100, 200, 150));
		this.circlePaint.setColor(Color.argb(150, 255, 50, 50));

		this.constellationPaint.setColor(Color.argb(200, 200, 200, 255));
		this.borderPaint.setColor(Color.argb(120, 150, 150, 150));

		this.constellationArtPaint.setColor(Color.argb(200, 50, 200, 100));
		this.artPaint.setColor(Color.argb(200, 50, 200, 100));

		this.bitmapPaint2.setColor(Color.argb(255, 255, 255, 255));
		this.compassPaint2.setColor(Color.argb(255, 255, 255, 255));
		this.cometPaint.setColor(Color.argb(100, 100, 255, 200));
		this.dashPaint.setColor(Color.argb(100, 100, 255, 200));
		this.fillPaint.setColor(Color.argb(100, 200, 200, 200));
		this.selectionPaint.setColor(Color.argb(100, 255, 255, 255));
		this.deepSkyPaint.setColor(Color.argb(100, 150, 190, 220));
		this.deepSkyPaint2.setColor(Color.argb(100, 150, 190, 220));
		this.clusterPaint.setColor(Color.argb(150, 100, 230, 170));
		this.galaxyPaint.setColor(Color.argb(100, 100, 230, 170));
		this.compassPaint.setColor(Color.argb(100, 100, 230, 170));
		this.dimPaint.setColor(Color.argb(150, 255, 100, 100));
		this.brightPaint.setColor(Color.argb(150, 255, 100, 100));

		this.blackPaint.setColor(Color.argb(255, 0, 0, 0));
		this.labelPaint.setColor(Color.argb(230, 200, 0, 0));
	}


	private void drawPlanet2(Canvas canvas, int index) {
		float[] at = this.skyData.meteorShowers.getScreenData();
		int idx = index * 4;
		// Showers with alpha below 1 are skipped, as are null entries and showers not active for
		// the current observer.
		if (at[idx + 3] < 1.0F) return;

		SkyBody shower = this.skyData.meteorShowers.getShowers()[index];

		if (shower != null && shower.isActive(this.observer)) {

			// Half-width in pixels, truncated to int; displayScale 2 with brightnessScale 1 gives
			// 70, which draws a 140-pixel square.
			int i = (int) (displayScale * 35.0F * this.brightnessScale);

			this.dirtyRectF.set(
					this.skyData.meteorShowers.getScreenData()[idx] - i,
					this.skyData.meteorShowers.getScreenData()[idx + 1] - i,
					this.skyData.meteorShowers.getScreenData()[idx] + i,
					this.skyData.meteorShowers.getScreenData()[idx + 1] + i);

			// dirtyRect is the source region of backBitmap, and borderPaint supplies the alpha.
			canvas.drawBitmap(this.backBitmap, this.dirtyRect, this.dirtyRectF, this.borderPaint);

			if (this.showMeteorShowers && this.showDetails && this.showLabels) {
				String name = shower.getName();
				// Drawn only when showMeteorShowers, showDetails and showLabels are all true. i /
				// 10 is integer division, so for i = 70 the name sits 7 pixels right of and above
				// the centre.
				TextRenderer.drawText(canvas, name,
						this.skyData.meteorShowers.getScreenData()[idx] + i / 10,
						this.skyData.meteorShowers.getScreenData()[idx + 1] - i / 10, this.textSize, this.borderPaint);
			}
		}

	}


	/**
	 * doInBackground runs on a worker thread, while the other callbacks run on the main thread, as
	 * AsyncTask defines.
	 */
	private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			SkyView.this.computeSkyPositions();
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			// Checked again because cancel can arrive after doInBackground has already finished.
			if (!this.isCancelled()) {
				SkyView.this.skyLoader.finishUpdate(SkyView.this.objectScale, SkyView.this.celestialPopup, SkyView.this.observer);
			}
		}


		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after cancel and cancels the loader's pending work.
			SkyView.this.skyLoader.cancel();
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}


	private void initUpdateRunnable() {
		// Frame loop. Each run removes queued copies, draws through updateFrame, then posts itself
		// again with no delay, so frames repeat as long as mainHandler's thread processes messages
		// and nothing removes the callback.
		this.pendingRunnable = new Runnable() {
			@Override
			public void run() {
				System.nanoTime();
				SkyView.this.mainHandler.removeCallbacks(SkyView.this.pendingRunnable);
				updateFrame();
				SkyView.this.mainHandler.post(SkyView.this.pendingRunnable);
			}
		};

	}


	private SkyColor getMoonRawColor() {
		// The phase is computed before it is read, so getPhase reflects the current state.
		skyData.solarSystem.getMoon().computePhase();
		float phase = skyData.solarSystem.getMoon().getPhase();
		double daylightLevel = skyData.skyBrightness.getDaylightLevel();
		double brightness;

		// For a daylight level strictly between 0.7 and 1, brightness is interpolated from 0.9
		// down to 0.0002. At 1 or above it is 0.0002, and at 0.7 or below it is 1.0.
		if (daylightLevel > 0.7D && skyData.skyBrightness.getDaylightLevel() < 1.0) {
			brightness = Interpolator.interpolate(skyData.skyBrightness.getDaylightLevel(), 0.7D, 1.0D, 0.9D, 0.0002D);
		} else {
			brightness = (skyData.skyBrightness.getDaylightLevel() >= 1.0 ? 0.0002D : 1.0D);
		}

		// With the boost, the phase brightness for 30 is passed as the second argument; without
		// it, 0 is passed. The altitude used is the moon's (index 1).
		return extraBrightnessBoost ?
				this.atmosphereModel.getColor(skyData.solarSystem.getApparentAltitude(1), this.atmosphereModel.getPhaseBrightness(30.0D, phase), brightness) :
				this.atmosphereModel.getColor(skyData.solarSystem.getApparentAltitude(1), 0.0, brightness);
	}

	private SkyColor getSunRawColor() {
		// Uses the uncovered-sun fraction from computeTwilightFactor as brightness, and passes 25
		// as the second argument when extraBrightnessBoost is set, 0 otherwise.
		return !this.extraBrightnessBoost ?
				this.atmosphereModel.getColor(this.skyData.solarSystem.getApparentAltitude(0), 0.0, this.lastLatitude) :
				this.atmosphereModel.getColor(this.skyData.solarSystem.getApparentAltitude(0), 25.0D, this.lastLatitude);
	}

	void refreshStarLabels() {
		// Resetting lastTime to 0 makes every throttle fire on its next isThrottleReady call,
		// provided the observer time lies more than the interval away from the epoch.
		for (Throttle throttle : this.displayStates.values()) {
			throttle.reset();
		}
	}

	private void setUpdateCelestialObjectManager(boolean isVisible) {
	}

	private double getRACenterFOV() {
		// Right ascension of the view centre, derived from the observer, the stored centre right
		// ascension and the controller's current field of view.
		return Astronomy.getCenterCoordinates(this.observer,
				this.centerRightAscension,
				this.viewController.getFieldOfView()).getRightAscension();
	}

	/**
	 * Remembers when a throttled update last ran and how often it may run.
	 */
	class Throttle {
		/**
		 * Observer time in milliseconds of the last firing; 0 means the throttle has not fired
		 * since it was created or reset.
		 */
		long lastTime = 0L;
		/**
		 * Interval in seconds. The constructor raises anything below 0.03 to 0.03, so 0 or a
		 * negative value becomes 30 ms.
		 */
		final double minInterval;

		Throttle(double interval) {
			this.minInterval = Math.max(0.03, interval);
		}


		void reset() {
			this.lastTime = 0L;
		}

	}
}
