package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.AngleScaleDrawer;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SolarSystemTable;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Star;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import java.util.HashMap;

public class SkyView
extends RelativeLayout
implements BooleanListener, DualBooleanListener, ObjectToggleListener,
ScaleProvider, ValueListener, ProjectionSettable, SelectionListener,
ObjectChooser, SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, Marker,
BodyListener, TimeSliderView.TimeSliderListener, ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener {

	float viewRotation;
	DatePositionModel skyState;
	private Runnable animationRunnable;
	StarMarkerRenderer horizonRenderer;
	protected float pinchStartScale;
	CameraPreview cameraPreview;
	boolean showObjectOutlines;
	ObjectPathOverlay controller;
	volatile com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup astroEngine;
	ViewProjection viewProjection;
	float startSpacing;
	protected float rotationStart;
	private Runnable refreshRunnable;
	float previousScale;
	float labelOffsetFactor;
	float pixelsPerRadian;
	private SatelliteUpdateTask updateTask;
	com.sollazo.mobileobservatoryfree.DatePosition observer;
	float touchStartX;
	private final float ANGLE_45 = (float) Math.toRadians(45.0);
	private final float ANGLE_90 = (float) Math.toRadians(90.0);
	private final float ANGLE_135 = (float) Math.toRadians(135.0);
	float horizonAltitude;
	final float[] angularDiameters;
	float fovAngle;
	boolean showGrid;
	boolean showEquator;
	boolean showMeridian;
	boolean showEcliptic;
	boolean showMilkyWay;
	boolean showHorizonLine;
	boolean showDaylight;
	boolean showConstellations;
	boolean showNames;
	int constellationLabels;
	boolean showPlanets;
	boolean nightMode;
	boolean autoLoad;
	boolean fastMode;
	boolean hasOrbit;
	float labelScale;
	float flipX;
	float flipY;
	boolean isRotating;
	boolean shadeHalo;
	boolean atmosphericHalo;
	boolean realisticSizes;
	float brightnessThreshold;
	final Star referenceStar;
	protected final float[] rotationMatrix;
	final SkyBrightnessModel skyBrightness;
	boolean animationEnabled;
	private final HashMap<Integer, Bitmap> bitmapCache;
	protected Bitmap sunBitmap;
	boolean enhancedMoonBrightness;
	boolean showMoonPhase;
	protected boolean showMinorPlanets;
	protected boolean showSatellites;
	protected MarkerDrawer backgroundTask;
	protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 sunPosition;
	protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 moonPosition;
	final HaloDrawer moonHalo;
	private final Handler frameHandler;
	boolean sensorModeActive;
	boolean cameraEnabled;
	final com.sollazo.mobileobservatoryfree.tools.NetworkUtil.TouchGestureListener preferenceHelper;
	final HashMap<String, Throttle> throttles;
	float drawScale;
	private final ColorMatrix colorMatrix;
	final float[] objectVisibility;
	private final com.sollazo.mobileobservatoryfree.draw.GlowDrawer glowDrawer;
	private final PointF offsetPoint;
	private final Handler animationHandler;
	protected boolean autoZoom;
	private double haloStrength;
	boolean cameraSuppressed;
	final Context context;
	final float density;
	int sensorRate;
	float minimumObjectSize;
	final Paint labelPaint;
	final Paint textPaint;
	com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager dataSource;
	final AngleScaleDrawer hudRenderer;
	final com.sollazo.mobileobservatoryfree.tools.NetworkUtil toolsHelper;
	final SharedPreferences preferences;

	/**
	 * Loads minor planets in the background, many of them when they are enabled.
	 */
	private class MinorPlanetLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			SkyView view = SkyView.this;
			com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager source;
			Context context;
			int count;
			if (view.minorPlanetsEnabled) {
				source = view.dataSource;
				context = view.context;
				count = 1000;
			} else {
				source = view.dataSource;
				context = view.context;
				count = 5;
			}
			source.loadMinorPlanets(context, count);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				try {
					SkyView.this.refreshSky();
					SkyView.this.selectObject(SkyView.this.skyState.getSelectedObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads comets in the background, more of them when auto loading is on.
	 */
	private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			SkyView view = SkyView.this;
			com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager source;
			Context context;
			int count;
			if (view.autoLoad) {
				source = view.dataSource;
				context = view.context;
				count = 20;
			} else {
				source = view.dataSource;
				context = view.context;
				count = 5;
			}
			source.loadComets(context, count, view.observer);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				try {
					SkyView.this.refreshSky();
					SkyView.this.selectObject(SkyView.this.skyState.getSelectedObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Recalculates positions in the background and renders the result.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			SkyView.this.updateCalculations();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				SkyView view = SkyView.this;
				view.projection.render(view.pixelScale, view.astroEngine, SkyView.this.observer);
			}
		}

		@Override
		protected void onCancelled() {
			SkyView.this.projection.cancelRender();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Minimum interval between two updates of one layer.
	 */
	class Throttle {
		long lastUpdate = 0L;
		final double interval;

		Throttle(double interval) {
			this.interval = Math.max(0.03, interval);
		}

		void reset() {
			lastUpdate = 0L;
		}
	}

	protected void initThrottles() {
		throttles.put("SkyColorOpenGL", new Throttle(10.0));
		throttles.put("SkyColor", new Throttle(10.0));
		throttles.put("SolarSystemObjects", new Throttle(10.0));
		throttles.put("InnerSolarSystem", new Throttle(5.0));
		throttles.put("MinorPlanets", new Throttle(60.0));
		throttles.put("Comets", new Throttle(60.0));
		throttles.put("StarsASUAzAlt", new Throttle(0.0));
		throttles.put("StarsAzAlt", new Throttle(0.0));
		throttles.put("DeepSkyAzAlt", new Throttle(0.0));
		throttles.put("DeepSkyImagesAzAlt", new Throttle(0.0));
		throttles.put("MinorPlanetsAzAlt", new Throttle(0.0));
		throttles.put("ArtificialSatellitesAzAlt", new Throttle(0.0));
		throttles.put("ConstellationLinesAzAlt", new Throttle(0.0));
		throttles.put("ConstellationNamesAzAlt", new Throttle(0.0));
		throttles.put("SolarSystemAzAlt", new Throttle(0.0));
		throttles.put("CelestialPlaneAzAlt", new Throttle(0.0));
		throttles.put("skyPathDrawer", new Throttle(60.0));
	}

	void drawHorizon(Canvas canvas) {
		horizonRenderer.draw(canvas, fovAngle);
	}

	public void applyView(
			com.sollazo.mobileobservatoryfree.celestial.CelestialObject object,
			com.sollazo.mobileobservatoryfree.DatePosition time,
			ObjectPathType mode,
			boolean flag) {
		this.controller.updateView(object, time, true, mode, true, flag);
	}

	void refreshView() {
		if (autoZoom) {
			applyZoom(skyState.getZoom());
		}
		recalculate();
		invalidate();
	}

	void drawConstellations(Canvas canvas) {
		if (!showConstellations) {
			return;
		}
		int i = 0;
		try {
			for (; i < dataSource.constellationArray.size(); i++) {
				drawConstellation(canvas, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Distance between the first two pointers, or 0 when fewer are down.
	 */
	float getPointerDistance(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0.0F;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public void onSensorModeChanged(boolean enabled, boolean secondary) {
		float flip = 1.0F;
		if (enabled) {
			sensorModeActive = true;
			flipY = 1.0F;
			flipX = 1.0F;
			viewProjection.setFlip(1.0F, 1.0F);
			if (!com.sollazo.mobileobservatoryfree.tools.NetworkUtil.isAvailable(context)) {
				return;
			}
			skyState.setZoom(1.2F, true, false, true);
			skyState.getZoom();
			toolsHelper.start(context, observer, preferenceHelper, skyState.getOrientation(), sensorRate);
			if (astroEngine != null) {
				astroEngine.updateAnimationState(animationEnabled, false);
			}
			if (cameraEnabled && !cameraSuppressed) {
				CameraPreview preview = cameraPreview;
				Context ctx = context;
				preview.open(ctx, CameraSettings.create(ctx, skyState));
				if (astroEngine != null) {
					astroEngine.addCameraView(cameraPreview.getView());
				}
				cameraPreview.start();
				updateLayers();
			}
		} else {
			flipX = preferences.getBoolean(SettingKey.FlipX.key(), false) ? -1.0F : 1.0F;
			if (preferences.getBoolean(SettingKey.FlipY.key(), false)) {
				flip = -1.0F;
			}
			flipY = flip;
			viewProjection.setFlip(flipX, flip);
			cameraPreview.stop();
			toolsHelper.stop();
			skyState.resetRotation();
			skyState.setRotation(0.0F);
			skyState.updateDirection();
			skyState.updateCenter();
			fovAngle = 0.0F;
			if (astroEngine != null) {
				astroEngine.updateAnimationState(animationEnabled, false);
				astroEngine.removeCameraView(cameraPreview.getView());
			}
		}
		if (astroEngine != null) {
			astroEngine.refresh();
		}
	}

	void startAnimation() {
		if (!animationEnabled) {
			return;
		}
		stopAnimation();
		prepareAnimation();
		animationHandler.post(animationRunnable);
	}

	void updateSatellites() {
		if (showSatellites && dataSource.satelliteArray.isEnabled()) {
			if (!com.sollazo.mobileobservatoryfree.satellite.SatelliteElements.isUpToDate(context, observer)) {
				return;
			}
			dataSource.drawSettings.setLimitingMagnitude(20.0F);
			if (shouldUpdate("ArtificialSatellitesAzAlt")) {
				dataSource.satelliteArray.updatePositions(observer);
			}
			dataSource.satelliteArray.recalculate();
		}
	}

	void drawMinorPlanets(Canvas canvas) {
		if (showMinorPlanets && dataSource.minorPlanetArray.isEnabled()) {
			if (dataSource.minorPlanetArray.getObjects()[0] == null) {
				return;
			}
			int count = dataSource.minorPlanetArray.size();
			for (int i = 0; i < count; i++) {
				drawMinorBody(canvas, i, true, showNames && showObjectOutlines, fovAngle, labelPaint, !dataSource.minorPlanetArray.getHiddenFlags()[i]);
			}
		}
	}

	public void startUpdates() {
		if (dataSource.asuStar14Database != null) {
			dataSource.asuStar14Database.setRadius(1000.0F);
		}
		stopUpdates();
		prepareRefresh();
		frameHandler.post(refreshRunnable);
		if (!animationEnabled) {
			stopAnimation();
		} else {
			startAnimation();
		}
	}

	void updateObjectArray(com.sollazo.mobileobservatoryfree.celestial.ObjectArray objects, boolean enabled) {
		if (!enabled) {
			return;
		}
		dataSource.drawSettings.setSizeFactor(0.1F);
		objects.calculate(fastMode);
	}

	/**
	 * Draws the moon image, tinted by the sky and lit from the sun, plus its halo and outline.
	 */
	void drawMoon(Canvas canvas) {
		if (controller.isActive() && !controller.getObject().equals(dataSource.solarSystemArray.getMoon())) {
			moonHalo.hide();
			return;
		}
		if (bitmapCache.get(1) == null) {
			return;
		}
		MoonCalculator moon = dataSource.solarSystemArray.getMoon();
		moon.setHighlighted(false);
		float x = viewProjection.verticalOffset > 0.0 ? dataSource.solarSystemArray.getScreenX(1) : dataSource.solarSystemArray.getScreenX(1) + labelOffsetFactor * dataSource.solarSystemArray.getLabelOffsets()[1];
		float y = dataSource.solarSystemArray.getScreenY(1);
		moon.getScreenPoint().set(x, y);
		if (dataSource.solarSystemArray.isVisible(1)) {
			objectVisibility[1] = 1.0F;
			angularDiameters[1] = (float) Math.toRadians(moon.getAngularDiameter(dataSource.solarSystemArray.getAltitude(1)) / 3600.0);
			objectDiameter = realisticSizes ? angularDiameters[1] * pixelsPerRadian : Math.max(minimumObjectSize * density, angularDiameters[1] * pixelsPerRadian);
			float radius = objectDiameter / 2.0F;
			dataSource.solarSystemArray.setRadius(1, radius);
			float rotation = SphericalGeometry.getPositionAngle(dataSource.solarSystemArray.getRightAscension(1), dataSource.solarSystemArray.getDeclination(1), -1.5707964F, viewRotation, observer, viewProjection, sunPosition, moonPosition, dataSource);
			dataSource.getCoordinateConverter().computeOffset(dataSource.solarSystemArray.getRightAscension(1), dataSource.solarSystemArray.getDeclination(1), viewRotation, observer.getLatitude(), observer.getLongitude(), offsetPoint);
			float magnitude = moon.getApparentMagnitude();
			Bitmap bitmap = null;
			if (dataSource.solarSystemArray.getAltitude(1) > horizonAltitude) {
				colorCalculator.getColor(dataSource.solarSystemArray.getAltitude(1), colorCalculator.getExtinction(1.0, magnitude)).getLuminance();
				float min;
				// Brightness grows with the illuminated fraction and is damped in twilight
				if (this.enhancedMoonBrightness) {
					double illumination = -Math.cos(moon.getPhaseAngle());
					float brightness;
					if (illumination > 0.6 && illumination < 0.98) {
						brightness = (float) Math.max(0.0,
								1.0F / (float) Math.max(0.0, (Math.pow(illumination, 1.0) - 0.6) / 2.0) * 0.01 * viewProjection.getScale());
					} else {
						brightness = (float) (illumination >= 0.98 && illumination < 0.99
								? com.sollazo.mobileobservatoryfree.celestial.Interpolation.interpolate(illumination, 0.98,
								(float) Math.max(0.0,
								1.0F / (float) Math.max(0.0, (Math.pow(illumination, 1.0) - 0.6) / 2.0) * 0.01 * viewProjection.getScale()), 0.99,
								Math.max(1.0, Math.min(2.0, viewProjection.getScale() * 0.01)))
								: Math.max(1.0, Math.min(2.0, viewProjection.getScale() * 0.01)));
					}
					min = Math.min(10.0F,
							dataSource.atmosphere.getTwilightFactor() > 0.8
							? (float) (brightness / (dataSource.atmosphere.getTwilightFactor() > 0.8 && dataSource.atmosphere.getTwilightFactor() < 1.0
							? com.sollazo.mobileobservatoryfree.celestial.Interpolation.interpolate(dataSource.atmosphere.getTwilightFactor(), 0.8, 1.0, 1.0, 0.003)
							: dataSource.atmosphere.getTwilightFactor() >= 1.0 ? 0.003 : 1.0)) : brightness);
				} else {
					double illumination = -Math.cos(moon.getPhaseAngle());
					float brightness;
					if (illumination > 0.6 && illumination < 0.98) {
						brightness = (float) Math.max(1.0,
								1.0F / (float) Math.max(0.0, (Math.pow(illumination, 1.0) - 0.6) / 2.0) * 0.01 * viewProjection.getScale());
					} else {
						brightness = 1.0F;
					}
					min = Math.min(10.0F,
							dataSource.atmosphere.getTwilightFactor() > 0.8
							? (float) (brightness / (dataSource.atmosphere.getTwilightFactor() > 0.8 && dataSource.atmosphere.getTwilightFactor() < 1.0
							? com.sollazo.mobileobservatoryfree.celestial.Interpolation.interpolate(dataSource.atmosphere.getTwilightFactor(), 0.8, 1.0, 1.0, 0.003)
							: dataSource.atmosphere.getTwilightFactor() >= 1.0 ? 0.003 : 1.0)) : brightness);
				}
				bitmap = bitmapCache.get(1);
				colorMatrix.setScale(min, min, min, 1.0F);
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			}
			try {
				int width = bitmapCache.get(1).getWidth();
				if (dataSource.atmosphere.isSunVisible()) {
					com.sollazo.mobileobservatoryfree.celestial.ObjectArray objects = dataSource.solarSystemArray;
					SolarSystemTable table = dataSource.solarSystemArray;
					float sunX = objects.getScreenX(10);
					com.sollazo.mobileobservatoryfree.celestial.ObjectArray objects2 = dataSource.solarSystemArray;
					SolarSystemTable table2 = dataSource.solarSystemArray;
					float sunY = objects2.getScreenY(10);
					float max;
					if (!realisticSizes) {
						max = Math.max(1.0F, minimumObjectSize * density / (angularDiameters[1] * pixelsPerRadian));
					} else {
						max = 1.0F;
					}
					com.sollazo.mobileobservatoryfree.draw.GlowDrawer drawer = glowDrawer;
					float bitmapWidth = width;
					float center = bitmapWidth / 2.0F;
					bitmap = drawer.render(bitmap, x, y, center, center, rotation, objectDiameter / (bitmapWidth * max), sunX, sunY, angularDiameters[1], dataSource.atmosphere.getGlowRadius(),
							dataSource.atmosphere.getGlowIntensity(), viewProjection.getScale());
				}
				if (bitmap != null) {
					float parallacticAngle = SphericalGeometry.getParallacticAngle(dataSource.solarSystemArray.getAzimuth(1), dataSource.solarSystemArray.getAltitude(1), viewProjection, sunPosition, moonPosition);
					float bitmapWidth = width;
					float center = bitmapWidth / 2.0F;
					com.sollazo.mobileobservatoryfree.draw.BitmapDrawer.drawRotated(canvas, bitmap, x, y, center, center, rotation, parallacticAngle, objectDiameter / bitmapWidth,
							offsetPoint.x * objectDiameter / bitmapWidth, offsetPoint.y * objectDiameter / bitmapWidth, imagePaint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			moonHalo.setDimmed(!showDaylight || !atmosphericHalo);
			if (haloStrength > 0.0 && realisticSizes) {
				double azimuth = dataSource.solarSystemArray.getAzimuth(1);
				double altitude = dataSource.solarSystemArray.getAltitude(1);
				HaloDrawer halo;
				float haloRadius;
				int color;
				double luminance;
				double scale;
				float brightness;
				if (atmosphericHalo) {
					com.sollazo.mobileobservatoryfree.atmosphere.RgbColor haloColor = colorCalculator.getColor(dataSource.solarSystemArray.getAltitude(1), Math.pow(colorCalculator.getSkyBrightness(), 0.35) * 0.1);
					halo = moonHalo;
					haloRadius = radius * drawScale;
					color = com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColor(haloColor, viewProjection.getScale() * drawScale);
					luminance = haloColor.getLuminance();
					scale = viewProjection.getScale() * drawScale;
					brightness = skyBrightness.getBrightness(azimuth, altitude);
				} else {
					double intensity = Math.pow(colorCalculator.getSkyBrightness(), 0.35) * 4.0;
					com.sollazo.mobileobservatoryfree.atmosphere.RgbColor haloColor = new com.sollazo.mobileobservatoryfree.atmosphere.RgbColor(intensity, intensity, intensity);
					brightness = shadeHalo ? skyBrightness.getBrightness(azimuth, altitude) : 1.0F;
					halo = moonHalo;
					azimuth = 1.0;
					altitude = 1.0;
					haloRadius = radius * drawScale;
					color = com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColor(haloColor, viewProjection.getScale() * drawScale);
					luminance = haloColor.getLuminance();
					scale = clampFloat(drawScale * 3000.0F, 50.0F, 100.0F);
				}
				halo.show(azimuth, altitude, x, y, haloRadius, color, luminance, scale, brightness);
			} else {
				moonHalo.hide();
			}
			if (showObjectOutlines && !dataSource.solarSystemArray.getHiddenFlags()[1]) {
				canvas.save();
				canvas.scale(flipX, flipY, x, y);
				com.sollazo.mobileobservatoryfree.draw.OutlineDrawer.draw(canvas, x, y, objectDiameter / 2.0F, moon.getName(context), fovAngle, outlinePaint);
				canvas.restore();
			}
		} else {
			objectVisibility[1] = 0.0F;
			moonHalo.hide();
		}
		if (viewProjection.getVerticalOffset() > 0.0) {
			dataSource.solarSystemArray.getLabelOffsets()[1] = 0.0F;
		} else {
			dataSource.solarSystemArray.getLabelOffsets()[1] = (float) Math.sqrt(5.0);
		}
	}

	/**
	 * Starts loading faint stars for the current view center when the database does not cover it yet.
	 */
	protected void updateFaintStars() {
		if (showFaintStars && !(viewProjection.getLimitingMagnitude() < 8.0) && !skyState.isMoving()) {
			skyState.getViewCenter(this.viewCenter, observer);
			if (dataSource.asuStar14Database != null && !dataSource.asuStar14Database.containsView(this.viewCenter, skyState.getViewSize()[0]) && dataSource.asuStar14Database.isAvailable() && dataSource.downloadState.isReady()) {
				if (faintStarCatalog.size() > 0) {
					faintStarCatalog.calculate(fastMode);
				}
				com.sollazo.mobileobservatoryfree.celestial.Vector3 lastCenter = this.lastCenter;
				com.sollazo.mobileobservatoryfree.celestial.Vector3 viewCenter = this.viewCenter;
				lastCenter.longitude = viewCenter.longitude;
				lastCenter.latitude = viewCenter.latitude;
				AsyncTask task = this.updateTask;
				if (task != null) {
					task.cancel(true);
				}
				(this.updateTask = new SatelliteUpdateTask()).execute(new Void[0]);
				return;
			}
			if (faintStarCatalog.size() > 0) {
				faintStarCatalog.calculate(fastMode);
			}
		}
	}

	protected void updateComets() {
		if (autoLoad && showComets && dataSource.cometArray.isEnabled()) {
			if (dataSource.cometArray.getObjects()[0] == null) {
				return;
			}
			dataSource.drawSettings.setLimitingMagnitude(viewProjection.getLimitingMagnitude());
			if (shouldUpdate("Comets")) {
				dataSource.cometArray.updatePositions(observer);
			}
			dataSource.cometArray.calculate(fastMode);
		}
	}

	public void drawSnapshot(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		canvas.drawColor(-16777216);
		horizonRenderer.setVisible(false);
		if (astroEngine != null) {
			astroEngine.setVisible(false);
		}
		minimumObjectSize = 15.0F;
		drawScale = 1.0F;
		labelOffsetFactor = 0.0F;
		drawSky(canvas);
		if (resetAfterSnapshot) {
			observer.reset();
			skyState.synchronizeTime();
			skyState.updateDirection();
			skyState.updateCenter();
			skyState.getZoom();
		}
	}

	void stopAnimation() {
		animationHandler.removeCallbacks(animationRunnable);
	}

	void updateObjectsNearHorizon(com.sollazo.mobileobservatoryfree.celestial.CelestialObjectArray objects, boolean enabled) {
		dataSource.drawSettings.setSizeFactor(0.5F);
		dataSource.drawSettings.setMinimumAltitude(horizonAltitude - 0.3F);
		objects.calculate(fastMode);
		dataSource.drawSettings.setMinimumAltitude(horizonAltitude);
	}

	protected void drawFaintStars(Canvas canvas) {
		if (!(viewProjection.getLimitingMagnitude() < 8.0) && faintStarCatalog.size() != 0 && !skyState.isMoving()) {
			drawStars(canvas, faintStarCatalog);
		}
	}

	public void stopUpdates() {
		frameHandler.removeCallbacks(refreshRunnable);
		stopAnimation();
	}
}
