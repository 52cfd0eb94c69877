/*
 * A sky-chart layout that reacts to controller events by moving the observer's clock,
 * reconfiguring the projection, resizing and fading its paints, and redrawing. A time drag in
 * applyZoomStep advances the observer, refreshes observer and view state, notifies the controller,
 * updates the projection and image layer, then redraws. updateView copies the controller's yaw,
 * pitch, roll, projection mode and zoom into the projection helper, and updateAlphas turns fade,
 * altitude, zoom and field of view into paint alphas. restartRefresh and cancelRefresh post and
 * remove runnables on mainHandler and uiHandler, and Throttle objects in displayStates hold
 * per-layer minimum intervals.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.LabelScale;
import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyState;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.listeners.ObserverChangeListener;
import com.sollazo.mobileobservatoryfree.listeners.RotationListener;
import com.sollazo.mobileobservatoryfree.listeners.RenderStateHolder;
import com.sollazo.mobileobservatoryfree.listeners.SelectionListener;
import com.sollazo.mobileobservatoryfree.listeners.SettingsListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyRefreshListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyUpdateListener;
import com.sollazo.mobileobservatoryfree.listeners.SkyViewListener;
import com.sollazo.mobileobservatoryfree.listeners.TextDrawListener;
import com.sollazo.mobileobservatoryfree.listeners.TimeListener;
import com.sollazo.mobileobservatoryfree.listeners.ViewChangeListener;
import com.sollazo.mobileobservatoryfree.listeners.ZoomListener;
import com.sollazo.mobileobservatoryfree.sky.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.sky.SkyModel;
import java.nio.IntBuffer;
import java.util.HashMap;

public class SkyView extends RelativeLayout implements
		SkyListener,
		SkyUpdateListener,
		ObserverChangeListener, ViewChangeListener,
		TextDrawListener, SettingsListener,
		SkyViewListener, TimeListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		SelectionListener, SkyRefreshListener,
		ZoomListener, TimeSliderView.OnTimeChangeListener, RotationListener, ImageOrientationTool.OrientationListener {
	/**
	 * Selects how applyZoomStep scales a drag. Modes 1 to 4 truncate the step to a whole count,
	 * and a drag too small to reach one unit is ignored.
	 */
	protected final static int MODE_STEP = 0;
	protected final static int MODE_ACTUAL = 1;
	protected final static int MODE_SECOND = 2;
	protected final static int MODE_MINUTE = 3;
	protected final static int MODE_SIDEREAL = 4;
	protected final static int MODE_AUTO = 5;
	private final Handler uiHandler;
	private final Handler mainHandler;
	private final IntBuffer pixelBuffer;
	final Paint borderPaint;
	private final Paint cometPaint;
	private final SkyModel starTexture;
	protected final Runnable delayedRunnable2;
	private final float angle45 = (float) Math.toRadians(45);
	private final float angle90 = (float) Math.toRadians(90);
	private final ArtificialSatelliteList bitmapSettings;
	private final Paint circleStrokePaint;
	protected int detailLevel;
	boolean isRunning;
	HorizonOverlay horizonAngle;
	final Context context;
	final Resources resources;
	/**
	 * Maps a layer name to its Throttle. It is filled by initDisplayStates, so the keys used
	 * elsewhere must match those strings exactly.
	 */
	final HashMap<String, Throttle> displayStates;
	boolean clockActive;
	boolean drawPending;
	//timing
	long frameStart;
	float defaultFov;
	float baseScale;
	final float density;
	final float dragScale;
	//helpers
	ProjectionHelper projection;
	final ConstellationArtLayer constellationArt;
	int hoverIndex;//labels
	int lineAlpha;
	//view
	ObserverLocation observer;
	long lastFrameTime;
	boolean atmosphereVisible;
	//dimming
	float brightness;
	float altitude;
	long animStart;
	//paints
	final Paint dashPaint;
	final Paint planetPaint;
	final Paint constellationTextPaint;
	final Paint selectionPaint;
	final Paint constellationPaint;
	final Paint celestialPaint;
	final Paint axisPaint;
	final Paint fillPaintCenter;
	final Paint bodyPaint;
	final Paint brightPaint;
	final Paint artPaint;
	float moonAngularScale;
	boolean isActive;
	SkyState skyData;
	private final Paint labelPaint;
	private final Paint dimPaint;
	private final Paint circlePaint2;
	final Paint gridPaint;
	final Paint constellationArtPaint;
	final Paint eclipticPaint;
	final Paint circlePaint;
	final Paint galaxyPaint;
	final Paint clusterPaint;
	final Paint horizonFillPaint;
	final Paint deepSkyPaint2;
	final Paint haloPaint;
	final Paint compassPaint;
	final Paint labelPaint2;
	private final Paint deepSkyPaint;
	protected boolean hasManualOffset;
	protected float manualOffset;
	private Runnable delayedRunnable;
	private Runnable pendingRunnable;
	boolean showHints;
	private LoadPageTask loadTask;
	float currentOffset;
	boolean extraBrightnessBoost;
	float scaleY;
	float minorLabelSize;
	protected Handler delayHandler;
	float centerX2;
	float centerY2;
	private double naturalScaleFactor;
	ImageOverlay imageLayer;
	final PointF centerPoint;
	final Paint fillPaintCompass;
	RenderStateHolder viewController;
	boolean labelsHidden;
	final SharedPreferences preferences;
	protected boolean atmosphereEnabled1;


	/**
	 * Reloads the three label-size settings into LabelScale first, because every scale call below
	 * depends on them. Object, star and deep-sky labels are scaled, while FPS, ecliptic-style and
	 * Telrad labels keep their raw dimension. scaleY and minorLabelSize are read back after the
	 * setTextSize calls, so they cache the scaled star and minor-planet sizes.
	 */
	void updateLabelSizes() {
		LabelScale.init(context, SkyViewSetting.LabelSizeObjects, SkyViewSetting.LabelSizeConstellations, SkyViewSetting.LabelSizeDirections);
		labelPaint2.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelPlanet)));
		haloPaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
		axisPaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelComet)));
		constellationPaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));
		circlePaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));
		borderPaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));
		artPaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
		scaleY = constellationPaint.getTextSize();
		minorLabelSize = haloPaint.getTextSize();
		fillPaintCenter.setTextSize(resources.getDimension(R.dimen.SkyViewLabelFPS));
		dashPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		fillPaintCompass.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		selectionPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		deepSkyPaint2.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		clusterPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		galaxyPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		compassPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
		brightPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelTelrad));
		// bodyPaint and horizonFillPaint start from the same direction dimension, but bodyPaint
		// goes through scaleStereo and horizonFillPaint through scale.
		bodyPaint.setTextSize(LabelScale.scaleStereo(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)
		));
		horizonFillPaint.setTextSize(LabelScale.scale(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
	}

	/**
	 * Intervals are given in seconds, and Throttle raises anything below 0.03 s to 0.03 s, so the
	 * zero entries still throttle at that floor. Calling this again replaces every entry, which
	 * also resets each lastTime to 0.
	 */
	protected void initDisplayStates() {
		displayStates.put("SkyColorOpenGL", new Throttle(10));
		displayStates.put("SkyColor", new Throttle(10));
		displayStates.put("SolarSystemObjects", new Throttle(10.0f));
		displayStates.put("InnerSolarSystem", new Throttle(5.0f));
		displayStates.put("MinorPlanets", new Throttle(60.0f));
		displayStates.put("Comets", new Throttle(60.0f));
		displayStates.put("StarsASUAzAlt", new Throttle(0));
		displayStates.put("StarsAzAlt", new Throttle(0));
		displayStates.put("DeepSkyAzAlt", new Throttle(0));
		displayStates.put("DeepSkyImagesAzAlt", new Throttle(0));
		displayStates.put("MinorPlanetsAzAlt", new Throttle(0));
		displayStates.put("ArtificialSatellitesAzAlt", new Throttle(0));
		displayStates.put("ConstellationLinesAzAlt", new Throttle(0));
		displayStates.put("ConstellationNamesAzAlt", new Throttle(0));
		displayStates.put("SolarSystemAzAlt", new Throttle(0));
		displayStates.put("CelestialPlaneAzAlt", new Throttle(0));
		displayStates.put("skyPathDrawer", new Throttle(60));
	}

	/**
	 * Does nothing until a projection exists. alpha is the projection's fade factor, and most
	 * label alphas are a setting scaled by it and clamped to 0–255.
	 */
	void updateAlphas() {
		if (projection != null) {
			float alpha = (float) projection.getFadeFactor(2.0);
			double altitude = projection.getAltitude();
			double zoom = projection.getZoom();
			// Squared ratio that stays 1 while the FOV value is at most 4 and falls off beyond it:
			// FOV 8 gives (4/8)^2 = 0.25.
			double alpha3 = Math.pow(Math.min(1.0f, 4.0f / projection.getFov()), 2);
			float zoomFactor = Math.min(1.0f, (10 / projection.getFov()));
			double alpha2 = Math.pow(zoomFactor, 2);
			// min(1, 1e-7/altitude) times zoom/10, clamped to [0,1] and then doubled, so the
			// result lies in [0,2]. With altitude at or below 1e-7 and zoom 5, it gives 0.5 × 2 =
			// 1.0. Raising it to the power 1.0 below leaves it unchanged.
			double alpha1 = Math.min(1.0,Math.max(0.0,(Math.min(1.0,1e-7/altitude)*zoom/10.0))) * 2;
			int arts = clampInt((int) ((SkyViewSetting.ConstellationArtsBrightness.getValue(preferences)) * Math.pow(alpha1, 1.0) * alpha3), 0, 255);
			constellationArt.setAlpha(arts);
			// lineAlpha is kept unclamped here. Each paint clamps it when it is applied.
			lineAlpha = (int) (SkyViewSetting.ConstellationLinesAlpha.getValue(preferences) * Math.pow(alpha1, 1.0) * alpha2);
			hoverIndex = (int) (SkyViewSetting.LabelsAlpha.getValue(preferences) * Math.pow(alpha1, 1.0));
			// The compound assignment truncates back to int. A value of 200 at FOV 0.8 becomes
			// 160, and any FOV of 1 or more leaves it unchanged.
			hoverIndex *= clampFloat(projection.getFov(), 0.6f, 1.0f);
			constellationTextPaint.setAlpha(clampInt(hoverIndex, 0, 255));
			eclipticPaint.setAlpha(clampInt(lineAlpha, 0, 255));
			celestialPaint.setAlpha(clampInt(lineAlpha, 0, 255));
			gridPaint.setAlpha(clampInt(lineAlpha, 0, 255));
			// The power 0.3 lifts small fades sharply: alpha 0.1 becomes about 0.50, so the star
			// labels stay visible while other labels have mostly faded.
			constellationPaint.setAlpha(clampInt((int) ((SkyViewSetting.LabelsAlpha.getValue(preferences)*2) * Math.pow(alpha, 0.3)), 0, 255));
			circlePaint.setAlpha(clampInt((int) ((SkyViewSetting.LabelsAlpha.getValue(preferences)*2) * Math.pow(alpha, 0.3)), 0, 255));
			planetPaint.setAlpha(clampInt((int) (200 * alpha), 0, 255));
			axisPaint.setAlpha(clampInt((int) ((SkyViewSetting.LabelsAlpha.getValue(preferences)*2) * alpha), 0, 255));
			haloPaint.setAlpha(clampInt((int) ((SkyViewSetting.LabelsAlpha.getValue(preferences)*2) * alpha), 0, 255));
			labelPaint2.setAlpha(clampInt((int) ((SkyViewSetting.LabelsAlpha.getValue(preferences) * 2) * Math.pow(alpha, 0.3)), 0, 255));
			constellationArtPaint.setAlpha(clampInt((int) (400 * alpha), 0, 255));
			// Uses the same value as constellationArtPaint, 400 × alpha, which reaches the 255 cap
			// once alpha is about 0.64 or more.
			detailLevel = clampInt((int) (400 * alpha), 0, 255);
			artPaint.setAlpha(clampInt((int) (SkyViewSetting.LabelsAlpha.getValue(preferences) * alpha), 0, 255));
			borderPaint.setAlpha(clampInt((int) (alpha * 120), 0, 255));
		}
	}

	float clampFloat(float value, float min, float max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Only acts while isRunning. Any queued delayedRunnable is removed before initPeriodicUpdate
	 * and the new post, so a previous post is not left alongside the new one.
	 */
	void scheduleRefresh() {
		if (!isRunning)
			return;
		cancelPendingHide();
		initPeriodicUpdate();
		uiHandler.post(delayedRunnable);
	}

	/**
	 * Returns 0 for fewer than two pointers. Otherwise it returns the distance between the first
	 * two pointers; pointers at (0,0) and (3,4) give 5.
	 */
	float pointerDistance(MotionEvent motionEvent) {
		if (motionEvent.getPointerCount() < 2)
			return 0;
		float x = motionEvent.getX(0) - motionEvent.getX(1);
		float y = motionEvent.getY(0) - motionEvent.getY(1);
		return (float) Math.sqrt((x * x) + (y * y));
	}

	int clampInt(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	@Override
	public ObserverLocation applyZoomStep(float f, int mode, float viewHist) {
		updateLastFrameTime();
		float inc = f * dragScale;
		switch (mode) {
			case MODE_STEP:
				inc = (float) (inc * (Math.sqrt(viewHist) * 0.01f * 0.3f));
				break;
			case MODE_ACTUAL:
				inc = (int) (inc * 10);
				if (inc == 0)
					return null;
				break;
			case MODE_SECOND:
				inc = (int) (inc * 70);
				if (inc == 0)
					return null;
				break;
			case MODE_MINUTE:
				inc = (int) (inc * 300);
				if (inc == 0)
					return null;
				break;
			case MODE_SIDEREAL:
				inc = (int) (inc * 10);
				if (inc == 0)
					return null;
				// Applied after the zero check, so a one-unit step becomes 0.9972696 rather than a
				// whole number.
				inc *= 0.9972696f;
				break;
			case MODE_AUTO:
				inc = (float) (inc * (Math.sqrt(viewHist) * 0.0001f * 0.3f));
		}
		// The time must advance before the state updates and notifications, so every listener sees
		// the new time. The image layer is then aligned to solar-system body 0's azimuth and
		// altitude before the redraw.
		observer.advanceTime((double) inc);
		updateObserverState();
		updateViewState();
		viewController.setSolarSystem(skyData.solarSystem);
		viewController.notifyTimeChanged(context, observer);
		projection.update();
		if (imageLayer != null)
			imageLayer.update(context, observer, skyData.solarSystem.getAzimuth(0), skyData.solarSystem.getAltitude(0));
		refreshView();
		return observer;
	}

	/**
	 * Viewport changes are ignored by this view.
	 */
	@Override
	public void onViewportChanged(float width, float height, float grabY, float grabX) {
	}

	/**
	 * Clears hasManualOffset but still applies the stored manualOffset. The projection scale is
	 * altitude × baseScale × the controller zoom factor. The body 1 and body 0 projections are
	 * cached in moonAngularScale and centerY2 for later drawing.
	 */
	protected void updateView(float alt) {
		hasManualOffset = false;
		projection.setManualOffset(manualOffset);
		projection.setOrientation(viewController.getYaw(alt), viewController.getPitch(alt), viewController.getRoll(alt));
		projection.setProjection(viewController.getProjectionMode(), centerPoint, altitude * baseScale * viewController.getZoomFactor());
		viewController.setFieldOfView(getFOV());
		centerX2 = projection.getCenterX();
		moonAngularScale = projection.projectAngle((double) skyData.solarSystem.getAzimuth(1), (double) skyData.solarSystem.getAltitude(1));
		centerY2 = projection.projectAngle((double) skyData.solarSystem.getAzimuth(0), (double) skyData.solarSystem.getAltitude(0));
		currentOffset = alt;
		cacheSunImage(observer,0.3f,true,false);
		cachePlanetBitmaps(observer,true,false);
		// Both branches compute sqrt(zoom)+4 clamped to [4,8]. The result is doubled unless
		// atmosphereVisible and extraBrightnessBoost are both set: zoom 4 gives 6, or 12 when
		// doubled.
		brightness = (float) (atmosphereVisible && extraBrightnessBoost ? Math.min(8, Math.max(4,Math.pow(viewController.getZoomFactor(),0.5)+4)) : Math.min(8, Math.max(4,Math.pow(viewController.getZoomFactor(), 0.5)+4))*2);
		skyData.planets.resetCache();
		// The satellite cache is reset only when the list has entries.
		if (bitmapSettings.size() > 0)
			bitmapSettings.resetCache();
	}


	@Override
	public void onManualOffsetChanged(float offsetX, boolean fullRefresh) {
		this.manualOffset = offsetX;
		hasManualOffset = true;
		this.projection.setManualOffset(manualOffset);
	}



	@Override
	public void onStartView(Context context) {
		refreshStarLabels();
		viewController.updateObserver(getContext(), observer, false, false);
		restartRefresh();
	}

	/**
	 * Runs only when a draw was requested, and clears the request first so it is handled once. The
	 * elapsed time is the gap in milliseconds since the last frame, scaled by naturalScaleFactor
	 * when the clock runs. Observer-change listeners are notified at most once per 1000 ms of
	 * observer time, not wall time.
	 */
	void updateFrame() {
		if (!drawPending)
			return;
		drawPending = false; // Clear the flag after processing
		long nextFrameDelayNs = System.currentTimeMillis() - frameStart;
		frameStart = System.currentTimeMillis();
		if (viewController.isTimeRunning()) {
			observer.setTime(h.a.a.h_2.g(), (int) (nextFrameDelayNs *naturalScaleFactor));
		}
		updateViewState();
		if (Math.abs(observer.getTimeMillis() - this.animStart) > 1000) {// Trigger every 1000 ms.
			this.animStart = observer.getTimeMillis();
			viewController.notifyObserverChanged(observer);
		}
		refreshView();
	}

	/**
	 * cancelRefresh runs before initUpdateRunnable, so the old pendingRunnable is removed before
	 * it is rebuilt and posted. The periodic refresh is scheduled only while isRunning.
	 */
	protected void restartRefresh() {
		if(skyData.imageProvider!=null)
			skyData.imageProvider.setFadeDuration(1000.0f);
		cancelRefresh();
		initUpdateRunnable();
		mainHandler.post(pendingRunnable);
		if (!isRunning) {
			cancelPendingHide();
		} else
			scheduleRefresh();
	}

	protected void cancelRefresh() {
		mainHandler.removeCallbacks(pendingRunnable);
		cancelPendingHide();
	}

	/**
	 * Skipped below zoom level 8 or while the controller is busy. It also returns early when there
	 * is no image provider, when the provider already covers the current center and first FOV
	 * value, or when the provider or source is not ready. Label visibility is applied on both
	 * paths. Otherwise it copies the center into starTexture and cancels any previous LoadPageTask
	 * before starting a new one.
	 */
	protected void startAsyncUpdate() {
		if (projection.getZoomLevel() < 8 ||viewController.isBusy())
			return;
		if (skyData.imageProvider == null || skyData.imageProvider.isCurrent(viewController.getCenter(), viewController.getFovValues()[0]) || !skyData.imageProvider.isReady() || !skyData.imageSource.isReady()) {
			if (bitmapSettings.size()>0)
			bitmapSettings.setLabelsVisible(showHints);
			return;
		}
		if (bitmapSettings.size()>0)
		bitmapSettings.setLabelsVisible(showHints);
		starTexture.longitude = viewController.getCenter().longitude;
		starTexture.latitude = viewController.getCenter().latitude;
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}
		this.loadTask = new LoadPageTask();
		this.loadTask.execute();
	}

	void cancelPendingHide() {
		uiHandler.removeCallbacks(delayedRunnable);
	}

	/**
	 * Acts only while labels are shown. It removes any queued delayedRunnable2 before reposting
	 * it, so each call restarts the 5-second delay.
	 */
	protected void hideLabelsLater() {
		if (viewController.areLabelsShown()) {
			viewController.setLabelsShown(false);
			delayHandler.removeCallbacks(this.delayedRunnable2);
			delayHandler.postDelayed(this.delayedRunnable2, 5000L);
		}
	}

	/**
	 * Removes only the observer-change and time roles of this view.
	 */
	public void removeBasicListeners() {
		viewController.removeListener((ObserverChangeListener) this);
		viewController.removeListener((TimeListener) this);
	}

	/**
	 * The casts pick which listener role is removed, because this view implements many listener
	 * interfaces. horizonAngle is removed in its rotation, sky-update, observer-change and zoom
	 * roles.
	 */
	public void removeAllListeners() {
		viewController.removeListener((ObserverChangeListener) this);
		viewController.removeListener((TimeListener) this);
		viewController.removeListener((SkyUpdateListener) this);
		viewController.removeListener((TextDrawListener) this);
		viewController.removeListener((SkyListener) this);
		viewController.removeListener((SettingsListener) this);
		viewController.removeListener((SkyViewListener) this);
		viewController.removeListener((SelectionListener) this);
		viewController.removeListener((ZoomListener) this);
		viewController.removeListener((SkyRefreshListener) this);
		viewController.removeListener((RotationListener) horizonAngle);
		viewController.removeListener((SkyUpdateListener) horizonAngle);
		viewController.removeListener((RotationListener) this);
		viewController.removeListener((ObserverChangeListener) horizonAngle);
		viewController.removeListener((ZoomListener) horizonAngle);
	}

	/**
	 * doInBackground runs computeSkyPositions off the UI thread. The loader is handed centerX2,
	 * celestialPopup and the observer on the UI thread only if the task was not cancelled, and
	 * onCancelled tells the loader to cancel instead.
	 */
	private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			computeSkyPositions();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {

				skyLoader.update(centerX2, celestialPopup, observer);
			}
		}

		@Override
		protected void onCancelled() {
			skyLoader.cancelUpdate();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Holds a per-layer minimum interval in seconds, floored at 0.03, plus the last time stamp.
	 * reset puts lastTime back to its initial 0.
	 */
	class Throttle {
		final double minInterval;
		long lastTime = 0L;

		Throttle(double intervalSeconds) {
			this.minInterval = Math.max(0.03, intervalSeconds);
		}


		void reset() {
			lastTime = 0L;
		}
	}

}
