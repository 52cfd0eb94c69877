/*
 * A RelativeLayout that draws an interactive sky (Sun, Moon, planets, stars, meteor showers,
 * marked objects, constellation art, clouds, landscape and atmosphere) and listens for many kinds
 * of app events. setModel must be called first: it binds the render-state holder and observer,
 * gets the shared SkyState, loads bitmaps through reloadLocal and builds the projection, overlays
 * and textured renderers. updateViewState recomputes planet positions, refreshes cached planet
 * images and passes Sun and Moon elevation, bearing and landscape visibility into both atmosphere
 * models, whose zenith colour then sets sky brightness. drawFrame clears to black and draws the
 * layers; drawLayers sends ids 0 and 1 to drawSun and drawMoon. setShowLandscape and
 * setShowAtmosphere switch the landscape, refraction, atmosphere and colour scheme together.
 */
package com.sollazo.mobileobservatoryfree.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.celestial.PlanetLayer;
import com.sollazo.mobileobservatoryfree.celestial.AngleMath;
import com.sollazo.mobileobservatoryfree.celestial.StarArray;
import com.sollazo.mobileobservatoryfree.interfaces.SkyViewListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyRefreshListener;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SkyView extends RelativeLayout implements
		com.sollazo.mobileobservatoryfree.interfaces.SkyListener,
		com.sollazo.mobileobservatoryfree.interfaces.SkyUpdateListener,
		com.sollazo.mobileobservatoryfree.interfaces.ObserverChangeListener,
		com.sollazo.mobileobservatoryfree.interfaces.ViewChangeListener,
		com.sollazo.mobileobservatoryfree.interfaces.TextDrawListener,
		com.sollazo.mobileobservatoryfree.interfaces.SettingsListener,
		SkyViewListener,
		com.sollazo.mobileobservatoryfree.interfaces.TimeListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		com.sollazo.mobileobservatoryfree.interfaces.SelectionListener,
		SkyRefreshListener,
		com.sollazo.mobileobservatoryfree.interfaces.ZoomListener,
		TimeSliderView.OnTimeChangeListener,
		com.sollazo.mobileobservatoryfree.interfaces.RotationListener,
		ImageOrientationTool.OrientationListener {

	/**
	 * Static, so every SkyView shares it; setModel multiplies it by 5 to size the
	 * SkyObjectRenderer.
	 */
	public static float screenDensity;
	private Bitmap meteorShowerBitmap;
	int viewWidth;
	SkyAnimator animator;
	int canvasHeight;
	com.sollazo.mobileobservatoryfree.celestial.SkyObjectRenderer skyLoader;
	boolean showLabels;
	ArtificialSatelliteList objectTracker;
	FieldOfViewOverlay drawContext;
	volatile com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle celestialPopup;
	protected com.sollazo.mobileobservatoryfree.interfaces.OnResumeAction onResumeAction;
	protected com.sollazo.mobileobservatoryfree.newlayout.MyFragmentManager fragmentManager;
	float azimuth;
	SkyViewInformationText imageLayer;
	SkyProjection projection;
	long lastFrameTime;
	float altitude;
	double elapsedTime;
	private RenderTask renderTask;
	float targetZoom;
	float centerX2;
	float centerY2;
	float moonAngularScale;
	float centerRightAscension;
	com.sollazo.mobileobservatoryfree.ObserverState observer;
	com.sollazo.mobileobservatoryfree.interfaces.RenderStateHolder viewController;
	final PointF centerPoint;
	float brightnessLimit;
	/**
	 * Indexed by planet id; drawMoon writes slot 1 with the Moon's apparent diameter in radians.
	 */
	final float[] angularSizes;
	private float[] screenPos;
	boolean frameReady;
	float textSize;
	boolean showMoonHalo;
	boolean showMeteorShowers;
	boolean atmosphereEnabled;
	int viewMode;
	int constellationLabelMode;
	boolean showConstellationArts;
	boolean panEnabled;
	boolean atmosphereVisible;
	boolean showHints;
	float landscapeHeight;
	float landscapeRotation;
	boolean dragging;
	boolean atmosphereOn;
	boolean trueMoonSize;
	protected Bitmap[] bitmapFrames;
	protected final float[] frameBuffer;
	final SkyDomeRenderer landscapeLayer;
	final com.sollazo.mobileobservatoryfree.skyview.CloudLayerRenderer clockOverlay;
	final ConstellationArtRenderer constellationRenderer;
	final LandscapeRenderer landscapeRenderer;
	/**
	 * Key 1 holds the Moon bitmap; drawMoon draws nothing until it is present.
	 */
	private final HashMap<Integer, Bitmap> bitmapCache;
	protected boolean cacheReady;
	protected Bitmap cachedBitmap;
	boolean extraBrightnessBoost;
	boolean clockActive;
	boolean needsRedraw;
	protected boolean atmosphereEnabled2;
	protected boolean displayPrefs;
	protected ToolsState toolsState;
	protected BinaryStarProvider binaryStarProvider;
	private final Bitmap bitmapB;
	private final IntBuffer pixelBuffer;
	private final StarArray bitmapSettings;
	protected final com.sollazo.mobileobservatoryfree.celestial.SkyModel skyModel;
	protected final com.sollazo.mobileobservatoryfree.celestial.SkyModel skyModel2;
	final MoonGlowRenderer moonGlow;
	float horizonAngle;
	float brightnessScale;
	private final StarArray overlayRenderer;
	private final ColorMatrix colorMatrix;
	protected final Rect clipRect;
	protected HashSet<Integer> visibleIds;
	private final Rect dirtyRect;
	private final ArrayList<Integer> pendingIds;
	/**
	 * Slot 1 is set to 1 while the Moon is visible and to 0 when it is not.
	 */
	final float[] matrixValues;
	private final com.sollazo.mobileobservatoryfree.draw.EclipseShader eclipseShader;
	private final PointF offsetPoint;
	protected float manualOffset;
	protected boolean doubleTapped;
	/**
	 * Holds the Sun's landscape visibility, written in updateViewState only while the landscape is
	 * shown, so it keeps its last value once the landscape is turned off.
	 */
	private double lastLatitude;
	/**
	 * Holds the Moon's landscape visibility, or 1.0 without a landscape; drawMoon shows the moon
	 * glow only while it is above 0.
	 */
	private double lastLongitude;
	final Context context;
	final com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel atmosphereModel;
	final com.sollazo.mobileobservatoryfree.atmosphere.CloudAtmosphere atmosphereRenderer2;
	final float density;
	float baseScale;
	boolean hasFocus;
	float defaultFov;
	float moonDiameter;
	final Paint basePaint;
	final Paint objectPaint;
	final Paint labelPaint;
	private final Paint moonPaint;
	final Paint linePaint;
	final Paint ringPaint;
	final Paint overlayPaint;
	final Paint textPaint;
	final Paint fillPaint;
	private final Paint strokePaint;
	final Paint gridPaint;
	final Paint horizonPaint;
	com.sollazo.mobileobservatoryfree.SkyState skyData;

	/**
	 * Runs computeSkyPositions on a worker thread, then hands the result to skyLoader on the UI
	 * thread.
	 */
	private class UpdateTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			SkyView.this.computeSkyPositions();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task skips the update; onCancelled tells skyLoader to cancel instead.
			if (!isCancelled()) {
				SkyView view = SkyView.this;
				// celestialPopup is volatile and may be null if no popup has been attached yet.
				view.skyLoader.update(view.centerX2, view.celestialPopup,
						SkyView.this.observer);
			}
		}

		@Override
		protected void onCancelled() {
			SkyView.this.skyLoader.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Draws the Moon for the current frame: position, apparent size, a brightness filter based on
	 * phase and eclipse, the eclipse shadow, rotation to the sky's position angle, glow and label.
	 * It also sets the horizontal shift used by the next frame.
	 */
	void drawMoon(Canvas canvas) {
		// While another object is tracked, the Moon is skipped and its glow hidden so it does not
		// linger from an earlier frame.
		if (objectTracker.isTracking()
				&& !objectTracker.getTrackedObject().equals(skyData.planets.getMoon())) {
			this.moonGlow.hide();
			return;
		}
		if (bitmapCache.get(1) == null) {
			return;
		}
		PlanetLayer moon = skyData.planets.getMoon();
		moon.setDrawn(false);
		// Without pan speed, x moves by azimuth times the Moon's shift; drawFrame sets azimuth to
		// 0 before drawing layers.
		float x = projection.panSpeed > 0.0 ? skyData.planets.getScreenX(1)
				: skyData.planets.getScreenX(1) + this.azimuth * skyData.planets.getShifts()[1];
		float y = skyData.planets.getScreenY(1);
		moon.getPosition().set(x, y);
		if (skyData.planets.isVisible(1)) {
			matrixValues[1] = 1.0F;
			// apparent diameter is given in arcseconds
			angularSizes[1] = (float) Math.toRadians(moon.getApparentDiameter(skyData.planets.getAltitude(1)) / 3600.0);
			// Unless true size is on, the disc has a minimum of defaultFov * density pixels.
			// Example: 0.00873 rad * scale 1000 = 8.7 px, but with defaultFov 15 and density 2 the
			// minimum of 30 px is used.
			moonDiameter = trueMoonSize ? angularSizes[1] * moonAngularScale
					: Math.max(defaultFov * density, angularSizes[1] * moonAngularScale);
			float radius = moonDiameter / 2.0F;
			skyData.planets.setRadius(1, radius);
			// -1.5707964F is -π/2 radians; the angle returned turns the bitmap in drawRotated and
			// the shadow in applyShadow.
			float angle = AngleMath.getPositionAngle(skyData.planets.getRightAscension(1),
					skyData.planets.getDeclination(1), -1.5707964F, centerRightAscension, observer,
					projection, skyModel, skyModel2, skyData);
			skyData.getCoordinateSystem().computeOffset(skyData.planets.getRightAscension(1),
					skyData.planets.getDeclination(1), centerRightAscension, observer.getLatitude(),
					observer.getLongitude(), offsetPoint);
			float illumination = moon.getIllumination();
			Bitmap bitmap = null;
			// Below brightnessLimit, bitmap stays null, so only an eclipse pass can give something
			// to draw.
			if (skyData.planets.getAltitude(1) > brightnessLimit) {
				atmosphereModel.getColor(skyData.planets.getAltitude(1),
						atmosphereModel.getBrightness(1.0, illumination)).getLuminance();
				float brightness;
				if (extraBrightnessBoost) {
					// phase is -cos(phase angle); for example, a phase angle of π gives 1.
					double phase = -Math.cos(moon.getPhaseAngle());
					float factor;
					// Example: phase 0.8 and zoom factor 100 give (0.8-0.6)/2 = 0.1, then 1/0.1 *
					// 0.01 * 100 = 10.
					if (phase > 0.6 && phase < 0.98) {
						factor = (float) Math.max(0.0,
								1.0F / (float) Math.max(0.0, (Math.pow(phase, 1.0) - 0.6) / 2.0) * 0.01
										* projection.getZoomFactor());
					} else {
						// From 0.98 to 0.99 the factor is interpolated from the formula value
						// towards the zoom-based value; from 0.99 up it is zoom factor * 0.01,
						// limited to 1..2.
						factor = (float) (phase >= 0.98 && phase < 0.99
								? com.sollazo.mobileobservatoryfree.celestial.Interpolation.linear(phase, 0.98,
										(float) Math.max(0.0,
												1.0F / (float) Math.max(0.0, (Math.pow(phase, 1.0) - 0.6) / 2.0)
														* 0.01 * projection.getZoomFactor()),
										0.99, Math.max(1.0, Math.min(2.0, projection.getZoomFactor() * 0.01)))
								: Math.max(1.0, Math.min(2.0, projection.getZoomFactor() * 0.01)));
					}
					// brighten the moon during a deep eclipse
					if (skyData.eclipse.getMagnitude() > 0.8) {
						// The eclipse divisor moves from 1.0 at magnitude 0.8 to 0.003 at 1.0, and
						// stays 0.003 at totality; a divisor of 0.003 multiplies the factor by
						// about 333 before the cap of 10.
						double eclipseFactor = 0.003;
						if (skyData.eclipse.getMagnitude() > 0.8 && skyData.eclipse.getMagnitude() < 1.0) {
							eclipseFactor = com.sollazo.mobileobservatoryfree.celestial.Interpolation.linear(
									skyData.eclipse.getMagnitude(), 0.8, 1.0, 1.0, 0.003);
						} else if (!(skyData.eclipse.getMagnitude() >= 1.0)) {
							eclipseFactor = 1.0;
						}
						factor = (float) (factor / eclipseFactor);
					}
					brightness = Math.min(10.0F, factor);
				} else {
					double phase = -Math.cos(moon.getPhaseAngle());
					float factor;
					if (phase > 0.6 && phase < 0.98) {
						// Without the boost, the factor never falls below 1, so the Moon is never
						// dimmed below its bitmap colours.
						factor = (float) Math.max(1.0,
								1.0F / (float) Math.max(0.0, (Math.pow(phase, 1.0) - 0.6) / 2.0) * 0.01
										* projection.getZoomFactor());
					} else {
						factor = 1.0F;
					}
					if (skyData.eclipse.getMagnitude() > 0.8) {
						double eclipseFactor = 0.003;
						if (skyData.eclipse.getMagnitude() > 0.8 && skyData.eclipse.getMagnitude() < 1.0) {
							eclipseFactor = com.sollazo.mobileobservatoryfree.celestial.Interpolation.linear(
									skyData.eclipse.getMagnitude(), 0.8, 1.0, 1.0, 0.003);
						} else if (!(skyData.eclipse.getMagnitude() >= 1.0)) {
							eclipseFactor = 1.0;
						}
						factor = (float) (factor / eclipseFactor);
					}
					brightness = Math.min(10.0F, factor);
				}
				bitmap = bitmapCache.get(1);
				// Scales R, G and B equally and keeps alpha, so the brightness factor only changes
				// intensity.
				colorMatrix.setScale(brightness, brightness, brightness, 1.0F);
				moonPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			}
			// Any exception while shading or drawing is printed, and the rest of the method still
			// runs, so the glow, label and shift are still updated.
			try {
				int width = bitmapCache.get(1).getWidth();
				if (skyData.eclipse.isInProgress()) {
					float shadowX = skyData.planets.getScreenX(10);
					float shadowY = skyData.planets.getScreenY(10);
					float max;
					if (!trueMoonSize) {
						// When the disc was enlarged to the minimum size, this ratio (at least 1)
						// reduces the shadow's scale to match the real angular size.
						max = Math.max(1.0F, defaultFov * density / (angularSizes[1] * moonAngularScale));
					} else {
						max = 1.0F;
					}
					float bitmapWidth = width;
					float half = bitmapWidth / 2.0F;
					bitmap = eclipseShader.applyShadow(bitmap, x, y, half, half, angle,
							moonDiameter / (bitmapWidth * max), shadowX, shadowY, angularSizes[1],
							skyData.eclipse.getUmbraRadius(), skyData.eclipse.getPenumbraRadius(),
							projection.getZoomFactor());
				}
				if (bitmap != null) {
					float bitmapWidth = width;
					float half = bitmapWidth / 2.0F;
					// Scale is moonDiameter / bitmap width, and the offset from computeOffset is
					// converted to pixels by the same ratio.
					com.sollazo.mobileobservatoryfree.draw.BitmapDrawer.drawRotated(canvas, bitmap, x, y, half, half,
							angle, moonDiameter / bitmapWidth, offsetPoint.x * moonDiameter / bitmapWidth,
							offsetPoint.y * moonDiameter / bitmapWidth, moonPaint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.moonGlow.setSuppressed(!showMoonHalo || !atmosphereOn);
			// The glow needs the Moon to be visible over the landscape (lastLongitude > 0) and
			// true-size drawing to be on.
			if (lastLongitude > 0.0 && trueMoonSize) {
				double glowAzimuth = skyData.planets.getAzimuth(1);
				double glowAltitude = skyData.planets.getAltitude(1);
				MoonGlowRenderer glow;
				float glowRadius;
				int glowColor;
				double luminance;
				double glowSize;
				float visibility;
				if (atmosphereOn) {
					com.sollazo.mobileobservatoryfree.atmosphere.SkyColor color = atmosphereModel.getColor(
							skyData.planets.getAltitude(1), Math.pow(atmosphereModel.getIntensity(), 0.35) * 0.1);
					glow = this.moonGlow;
					glowRadius = radius * this.brightnessScale;
					glowColor = com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel.toColor(color,
							projection.getZoomFactor() * this.brightnessScale);
					luminance = color.getLuminance();
					glowSize = projection.getZoomFactor() * this.brightnessScale;
					visibility = landscapeRenderer.getVisibility(glowAzimuth, glowAltitude);
				} else {
					double grey = Math.pow(atmosphereModel.getIntensity(), 0.35) * 4.0;
					com.sollazo.mobileobservatoryfree.atmosphere.SkyColor color = new com.sollazo.mobileobservatoryfree.atmosphere.SkyColor(
							grey, grey, grey);
					visibility = dragging ? landscapeRenderer.getVisibility(glowAzimuth, glowAltitude) : 1.0F;
					glow = this.moonGlow;
					// Without atmosphere, azimuth and altitude are replaced by 1.0 and the colour
					// is a flat grey from the intensity.
					glowAzimuth = 1.0;
					glowAltitude = 1.0;
					glowRadius = radius * this.brightnessScale;
					glowColor = com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel.toColor(color,
							projection.getZoomFactor() * this.brightnessScale);
					luminance = color.getLuminance();
					// Example: brightnessScale 1 gives 3000, which is passed to clampFloat with
					// bounds 50 and 100.
					glowSize = clampFloat(this.brightnessScale * 3000.0F, 50.0F, 100.0F);
				}
				glow.show(glowAzimuth, glowAltitude, x, y, glowRadius, glowColor, luminance, glowSize, visibility);
			} else {
				this.moonGlow.hide();
			}
			// A selected Moon gets no label here.
			if (showLabels && !skyData.planets.getSelected()[1]) {
				LabelDrawer.drawLabel(canvas, x, y, moonDiameter / 2.0F, moon.getName(context), textSize, labelPaint);
			}
		} else {
			matrixValues[1] = 0.0F;
			this.moonGlow.hide();
		}
		// The shift set here is read by the next call for x when panSpeed is not positive: 0 while
		// the view rotates, √5 otherwise.
		if (projection.getAngularVelocity() > 0.0) {
			skyData.planets.getShifts()[1] = 0.0F;
		} else {
			skyData.planets.getShifts()[1] = (float) Math.sqrt(5.0);
		}
	}

	/**
	 * Needs skyData, so setModel calls it only after getting the SkyState. Readies both star
	 * arrays with the render script, loads the meteor-shower bitmap and ten planet frames, and
	 * sets clipRect and dirtyRect to bitmap sizes. It throws if the meteor-shower bitmap or
	 * indexed bitmap 0 is absent.
	 */
	protected void reloadLocal() {
		Log.d("SkyView", "initialize");
		Log.d("SkyView", new StringBuilder().append(skyData.renderScript == null).append(" ")
				.append(skyData.script).toString());
		bitmapSettings.initialize(skyData.renderScript, skyData.script);
		overlayRenderer.initialize(skyData.renderScript, skyData.script);
		meteorShowerBitmap = skyData.getBitmap("bmMeteorShower");
		skyData.getBitmap("bmArtificialSatellite");
		// Slots 0..9 of bitmapFrames are filled, so the array needs at least ten entries.
		for (int i = 0; i < 10; i++) {
			bitmapFrames[i] = com.sollazo.mobileobservatoryfree.PlanetBitmaps.load(context, i);
		}
		clipRect.set(0, 0, skyData.getIndexedBitmap(0).getWidth(), skyData.getIndexedBitmap(0).getHeight());
		dirtyRect.set(0, 0, meteorShowerBitmap.getWidth(), meteorShowerBitmap.getHeight());
		skyData.getBitmap("elongation_000").getWidth();
		getBrightestComets();
		getBrightestMinorPlanets();
	}

	/**
	 * Per-frame entry point; a null canvas is ignored.
	 */
	public void drawFrame(Canvas canvas) {
		if (canvas == null)
			return;
		canvas.drawColor(Color.BLACK);
		drawContext.setActive(false);
		if (celestialPopup != null)
			celestialPopup.setCardboardMode(false);

		// These three values are reset on every frame before the layers read them, so changes made
		// between frames do not carry over.
		defaultFov = 15;

		brightnessScale = 1;

		azimuth = 0;

		drawLayers2(canvas);
		// The information text is drawn only when the cardboard flag (cacheReady) is off.
		if (imageLayer != null)
			if (!cacheReady) {
				imageLayer.draw(canvas);
			}
		// Once frameReady is set, each frame also refreshes the observer and the controller's
		// time, location, orientation and zoom.
		if (frameReady) {
			observer.refresh();
			viewController.refreshTime();
			viewController.refreshLocation();
			viewController.refreshOrientation();
			viewController.getZoom();
		}

	}

	void resetAnimator() {
		animator.stop();
	}


	/**
	 * Stars in bitmapSettings are skipped when the limiting magnitude is below 8, when the array
	 * is empty and while the view moves.
	 */
	protected void drawMeteors(Canvas canvas) {
		if ((projection.getLimitingMagnitude() < 8))
			return;
		int numShowers = bitmapSettings.getCount();
		if (numShowers != 0 && !viewController.isMoving()) {
			StarArray bS = bitmapSettings;
			drawStars(canvas, bS);

		}
	}


	/**
	 * Projects each marked object from its right ascension and declination to screen space and
	 * draws it numbered from 1 in list order.
	 */
	protected void drawCelestialObjects(Canvas canvas) {
		ArrayList<com.sollazo.mobileobservatoryfree.celestial.CelestialObject> objects = viewController
				.getMarkedObjects();
		// One SkyModel is reused for each object, and screenPos is overwritten on each pass.
		com.sollazo.mobileobservatoryfree.celestial.SkyModel model = new com.sollazo.mobileobservatoryfree.celestial.SkyModel();
		int i = 1;
		for (com.sollazo.mobileobservatoryfree.celestial.CelestialObject skyObject : objects) {
			com.sollazo.mobileobservatoryfree.celestial.CoordinateTransform.toHorizontal(observer, skyObject
					.getCoordinates().getRightAscension(), skyObject.getCoordinates()
					.getDeclination(), model,
					skyData.getCoordinateSystem());

			projection.project(model, screenPos);
			drawContext.draw(canvas, skyObject, screenPos,
					i++, objectPaint);
		}
	}


	void setCardboard(boolean value) {
		cacheReady = value;
	}

	public void setCelestialObjectPopupWindow(com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle celestialPopup2) {
		this.celestialPopup = celestialPopup2;
	}

	/**
	 * Copies view direction, centre, scale, roll, point size and brightness into the script
	 * parameters. Sines and cosines of altitude and roll are computed once here, not per star.
	 */
	void setConstantFactorsRenderScript(com.sollazo.mobileobservatoryfree.RenderScriptParameters sp) {

		sp.setViewAzimuth((float) viewController.getViewDirection().getAzimuth());
		sp.setCenterX(projection.getCenter().x);
		sp.setCenterY(projection.getCenter().y);
		sp.setScale(projection.getScale());
		sp.setSinViewAltitude((float) Math
				.sin(viewController.getViewDirection().getAltitude()));
		sp.setCosViewAltitude((float) Math
				.cos(viewController.getViewDirection().getAltitude()));
		sp.setCosRoll((float) Math.cos(projection.getOrientation().getRoll()));
		sp.setSinRoll((float) Math.sin(projection.getOrientation().getRoll()));
		sp.setHalfPointSize(projection.getPointSize() * 0.5f);
		sp.setBrightnessLimit(brightnessLimit);
		// Refraction is 0 whenever the atmosphere is hidden.
		sp.setRefraction(atmosphereVisible ? projection.getRefraction() : 0);
		sp.setMagnitudeOffset((float) projection.getMagnitudeOffset());
		sp.setBrightness(projection.getBrightness() * brightnessScale);

		sp.setWidth(viewWidth);
		sp.setHeight(canvasHeight);
	}

	void setConstellationLabels(int value) {
		constellationLabelMode = value;
	}

	public void setDeepSkyImageOrientationTool(ImageOrientationTool m) {
		// Stored in a static field, so the tool is shared by all users of DeepSkyImages.
		com.sollazo.mobileobservatoryfree.DeepSkyImages.orientationTool = m;
		com.sollazo.mobileobservatoryfree.DeepSkyImages.orientationTool.setBounds(0, 1000, 0, 0);
		m.setBounds(0, 1000, 0, 0);
		onViewportChanged(0, 1000, 0, 0);
	}

	/**
	 * Turns a field of view into zoom. Example: width 1080 and value 60 give 1080 * 3282.806 / (60
	 * * 832) ≈ 71.0. In float, a value of 0 gives Infinity.
	 */
	public void setFOV(float value) {
		viewController.setZoom(viewWidth * 3282.806F / (value * 832.0F), true, true, true);
	}

	/**
	 * The order matters: observer before SkyState, SkyState before reloadLocal and the textures,
	 * projection before anything that sets its zoom or view.
	 */
	public void setModel(com.sollazo.mobileobservatoryfree.interfaces.RenderStateHolder model) {
		viewController = model;
		observer = model.getObserver();
		skyData = com.sollazo.mobileobservatoryfree.SkyState.getInstance(context, observer);
		atmosphereEnabled2 = com.sollazo.mobileobservatoryfree.preferences.AtmospherePreference.isEnabled(context);
		displayPrefs = com.sollazo.mobileobservatoryfree.preferences.DisplayPreference.isEnabled(context);
		reloadLocal();
		projection = new ProjectionHelper(context, model);
		animator = SkyAnimator.getInstance();
		// 8 minus zoom to the power 0.35, at most 10. Example: zoom 1 gives 7, and zoom 100 gives
		// about 3.0.
		horizonAngle = (float) Math
				.min(10, -Math
						.pow(model.getZoom(), 0.35) + 8);
		skyLoader = new com.sollazo.mobileobservatoryfree.celestial.SkyObjectRenderer(context,
				screenDensity * 5, model);
		skyLoader.setEnabled(true);

		drawContext = new FieldOfViewOverlay(context,
				0.3f, 1f, 45, overlayPaint, model);
		drawContext.setListener(this);

		// A popup attached before the model gets the fragment manager, cardboard state and any
		// cached background now.
		if (celestialPopup != null) {
			celestialPopup.attach(this, this).setFragmentManager(fragmentManager);
			celestialPopup.setCardboardMode(cacheReady);
			if (cachedBitmap != null) {
				celestialPopup.setBackgroundBitmap(cachedBitmap);
			}
		}
		objectTracker = new ArtificialSatelliteList(context,
				model);
		projection.setZoom(model.getZoom());
		projection.setOrientation(model.getRotationX(), model.getRotationY(),
				model.getRotationZ());
		projection.setView(model.getViewDirection(), centerPoint,
				altitude * baseScale * model.getZoom());

		skyData.getConstellationTexture().load(context,
				com.sollazo.mobileobservatoryfree.R.drawable.constellation_arts);
		constellationRenderer.initialize(skyData.getConstellationTexture()
				.getBitmap(), 64, 32, 1, 0.999f, 1.525f,
				skyData.renderScript, skyData.script);
		constellationRenderer.setAlpha(255);

		// Both atmosphere models use a 16 by 8 grid before the sky dome and cloud layer are set up
		// with them.
		atmosphereModel.setGridSize(16, 8);
		atmosphereRenderer2.setGridSize(16, 8);
		landscapeLayer.initialize(context,
				com.sollazo.mobileobservatoryfree.R.drawable.skydome16, 64, 68, 0, 0.5f, 0,
				atmosphereModel, skyData.renderScript, skyData.script);
		skyData.getCloudTexture().load(context,
				com.sollazo.mobileobservatoryfree.R.drawable.cloud_layer3);

		clockOverlay.initialize(skyData.getCloudTexture()
				.getBitmap(), 64, 32, (int) (0), 1.0f, 0.0f,
				atmosphereRenderer2, skyData.renderScript, skyData.script);
		// Keeps the zoom from the time of binding.
		manualOffset = model.getZoom();
	}

	public void setMyFragmentManager(com.sollazo.mobileobservatoryfree.newlayout.MyFragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;

	}

	public void setOnResumeAction(com.sollazo.mobileobservatoryfree.interfaces.OnResumeAction onResumeAction) {
		this.onResumeAction = onResumeAction;

	}

	/**
	 * The value argument is not read. The centre is reset to the middle of the view (integer
	 * halves), and rotation and zoom are restored from the projection's saved values.
	 */
	@Override
	public void setProjectionMode(int value) {
		hasFocus = false;
		centerPoint.set(viewWidth / 2, canvasHeight / 2);
		getFOV();
		// A saved rotation whose first element is 0 is taken as none saved, and frameBuffer is
		// used instead.
		if (projection.getSavedRotation()[0] == 0) {
			viewController.setRotation(frameBuffer);
		} else {
			viewController.setRotation(projection.getSavedRotation());
		}
		viewController.setZoom(projection.getSavedZoom(), false,
				true, true);
		centerX2 = projection.getFieldRadius();
		// Local projection scales at the Moon (id 1) and Sun (id 0); drawMoon uses
		// moonAngularScale for the disc size.
		moonAngularScale = projection.getLocalScale((double) skyData.planets.getAzimuth(1),
				(double) skyData.planets.getAltitude(1));
		centerY2 = projection.getLocalScale((double) skyData.planets.getAzimuth(0),
				(double) skyData.planets.getAltitude(0));
	}

	/**
	 * The atmosphere can only be on while the landscape is shown (dragging); otherwise the
	 * argument is forced to false.
	 */
	public void setShowAtmosphere(boolean value) {
		if (!dragging)
			value = false;
		atmosphereOn = value;
		atmosphereVisible = value;
		atmosphereEnabled = value;
		projection.setAtmosphere(atmosphereEnabled);
		showHints = value;
		// Turning the atmosphere off also clears the extra Moon brightness boost used in drawMoon.
		if (!atmosphereVisible)
			extraBrightnessBoost = false;
		projection.setRefractionEnabled(value);
		skyData.setColorScheme(showHints ? com.sollazo.mobileobservatoryfree.SkyState.atmosphereColorScheme
				: com.sollazo.mobileobservatoryfree.SkyState.plainColorScheme);
		atmosphereModel.setEnabled(value);
		atmosphereRenderer2.setEnabled(value);
	}

	public void setShowConstellationArts(boolean value) {
		showConstellationArts = value;
	}

	/**
	 * Showing or hiding the landscape also sets the atmosphere to the same state, replacing any
	 * earlier setShowAtmosphere choice.
	 */
	public void setShowLandscape(boolean value) {
		dragging = value;
		projection.setLandscape(dragging);
		landscapeHeight = !dragging ? -91 : -5;
		landscapeRotation = !dragging ? -1.5882496f : 0;

		setShowAtmosphere(dragging);
	}

	public void setShowMeteorShowers(boolean value) {
		showMeteorShowers = value;
	}

	public void setSkyViewInformationText(SkyViewInformationText infoText) {
		this.imageLayer = infoText;
	}

	void setStarArrayRenderParameters(com.sollazo.mobileobservatoryfree.RenderScriptParameters sp) {

		sp.setCenterRightAscension(centerRightAscension);

		sp.setLatitude((float) observer.getLatitude());
		sp.setLongitude((float) observer.getLongitude());
		// While the view moves, the limiting magnitude is set to 8 instead of the projection's
		// value.
		sp.setLimitingMagnitude(viewController.isMoving() ? 8 : projection.getLimitingMagnitude());

		setConstantFactorsRenderScript(sp);
	}

	/**
	 * Resets the view and marks it changed before applying the controller's view state.
	 */
	public void reload() {
		viewController.resetView();
		viewController.setChanged(true);
		applyViewState(viewController.getViewState());

	}

	/**
	 * pendingIds gives the draw order, so later ids are painted over earlier ones; 0 is the Sun, 1
	 * the Moon, and the rest go to drawPlanet.
	 */
	void drawLayers(Canvas canvas) {
		for (int id : pendingIds) {

			switch (id) {
			case 0:
				drawSun(canvas);
				continue;
			case 1:
				drawMoon(canvas);
				continue;
			}
			drawPlanet(canvas, id);
		}
	}

	/**
	 * Steps must run in this order: observer, projection and planet positions first, then cached
	 * images, horizontal coordinates, then the atmosphere inputs that use them.
	 */
	void updateViewState() {
		updateObserverState();
		viewController.setPlanets(skyData.planets);

		projection.update();
		setUpdateCelestialObjectManager(true);

		skyData.planets.update(observer);

		// doubleTapped is passed to both cache calls and then cleared, so one double tap affects
		// only one update.
		cacheSunImage(observer, 0.3f, false, doubleTapped);
		cachePlanetBitmaps(observer, false, doubleTapped);
		doubleTapped = false;

		skyData.planets.updateHorizontal(showHints,
				centerRightAscension, (float) observer.getLatitude(),
				(float) observer.getLongitude());
		double sunElevation = skyData.planets.getElevation(0);
		double sunBearing = skyData.planets.getBearing(0);
		double moonElevation = skyData.planets.getElevation(1);
		double moonBearing = skyData.planets.getBearing(1);
		double sunAzimuth = skyData.planets.getAzimuth(0);
		double sunAltitude = skyData.planets.getAltitude(0);
		double moonAzimuth = skyData.planets.getAzimuth(1);
		double moonAltitude = skyData.planets.getAltitude(1);
		double sunFactor = computeTwilightFactor();
		double moonFactor = computeTimeStep();
		double moonVisibility;
		// Landscape visibility of the Sun and Moon dims their light in the atmosphere; without a
		// landscape the Moon counts as fully visible.
		if (dragging) {
			lastLatitude = landscapeRenderer.getVisibility(sunAzimuth, sunAltitude);
			moonVisibility = landscapeRenderer.getVisibility(moonAzimuth, moonAltitude);
		} else {
			moonVisibility = 1.0;
		}
		lastLongitude = moonVisibility;
		atmosphereModel.setSun(sunElevation, sunBearing, sunFactor, lastLatitude);
		atmosphereModel.setMoon(moonElevation, moonBearing, moonFactor, lastLongitude);

		// The cloud-layer atmosphere and its colours are updated only while clockActive is set.
		if (clockActive) {
			atmosphereRenderer2.setSun(sunElevation, sunBearing, sunFactor, lastLatitude);
			atmosphereRenderer2.setMoon(moonElevation, moonBearing, moonFactor, lastLongitude);
			clockOverlay.updateColors();
		}

		// Sky-dome colours are recomputed only when the "SkyColor" throttle allows, not on every
		// update.
		if (isThrottleReady("SkyColor")) {
			landscapeLayer.updateColors();
		}
		com.sollazo.mobileobservatoryfree.atmosphere.SkyColor c = atmosphereModel.getZenith()
				.getColor();

		// Zenith luminance sets the projection's sky brightness, which changes the brightness
		// passed to the render scripts.
		projection.setSkyBrightness(c.getLuminance(), extraBrightnessBoost);

		landscapeRenderer.setSkyColor(c);

	}
}
