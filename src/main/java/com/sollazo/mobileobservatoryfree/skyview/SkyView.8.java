/*
 * Hosts the interactive sky chart as an Android layout that owns the projection, the per-category
 * object groups in skyData, and the paints and state shared by its many listener callbacks. A
 * background task rebuilds object screen positions off the UI thread and hands the result to
 * skyLoader. The UI-thread update methods then refresh each catalog group, recomputing positions
 * only when a named throttle allows. Drawing methods read those groups to render the coordinate
 * grid with rotated labels, compass points, satellites and the selection. Selection handling
 * clears every group and re-inserts the chosen object so it can always be drawn and labelled.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.AngleFormatter;
import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyData;
import com.sollazo.mobileobservatoryfree.astronomy.AngleMath;
import com.sollazo.mobileobservatoryfree.astronomy.Astronomy;
import com.sollazo.mobileobservatoryfree.astronomy.SkyLoader;
import com.sollazo.mobileobservatoryfree.astronomy.StarCatalog;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.RawColor;
import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.HelpDialogFragment;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TextRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.interfaces.SkyRefreshListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyViewListener;
import com.sollazo.mobileobservatoryfree.interfaces.ViewController;
import com.sollazo.mobileobservatoryfree.newlayout.SlideAnimation;
import com.sollazo.mobileobservatoryfree.theme.ColorTheme;
import com.sollazo.mobileobservatoryfree.tools.SearchIndex;
import com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener interface itself, so the fields below are shared state read and
 * written by callbacks, the background task and the drawing methods alike.
 */
public class SkyView extends RelativeLayout
		implements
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
			com.sollazo.mobileobservatoryfree.interfaces.ZoomListener, TimeSliderView.OnTimeChangeListener,
			com.sollazo.mobileobservatoryfree.interfaces.RotationListener, ImageOrientationTool.OrientationListener
{
	/**
	 * Screen width in pixels; getFOV samples the sky at 0 and at this width, and grid labels stay
	 * at least 100 px inside it.
	 */
	int viewWidth;
	/**
	 * Set by getFOV to the ratio of screen diagonal to width; a 1080 x 1920 screen gives
	 * sqrt(1.778^2 + 1) ≈ 2.04.
	 */
	protected float diagonalScale;
	SkyAnimator animator;
	int canvasHeight;
	SkyLoader skyLoader;
	SlideAnimation animator2;
	boolean hasFocus2;
	SkyPathDrawer horizonAngleDrawer;
	com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup celestialObject;
	FieldOfViewOverlay drawContext;
	/**
	 * Volatile because the background task's onPostExecute and the UI-thread callbacks both read
	 * it; every use is guarded by a null check.
	 */
	volatile SkyTaskHandle celestialPopup;
	/**
	 * Index of the selected entry in its group, or -1 when nothing is selected; applySelection
	 * resets it before each lookup.
	 */
	int selectedIndex;
	SkyProjection projection;
	long updateTime;
	float centerX2;
	float baseScale;
	float centerRightAscension;
	ObserverLocation observer;
	ViewController viewController;
	/**
	 * Compass directions in radians, passed as azimuths to drawLabel by drawCompass at 45° steps.
	 */
	private final float angle45 = (float) Math.toRadians(45.0);
	private final float angle90 = (float) Math.toRadians(90.0);
	private final float angle135 = (float) Math.toRadians(135.0);
	private final float angle180 = (float) Math.toRadians(180.0);
	private final float angle225 = (float) Math.toRadians(225.0);
	private final float angle270 = (float) Math.toRadians(270.0);
	private final float angle315 = (float) Math.toRadians(315.0);
	float brightnessLimit;
	/**
	 * Reused output array for projection.toScreen, so drawing allocates nothing per call.
	 */
	private float[] screenPos;
	float textSize;
	boolean showClusters;
	boolean showLabels;
	boolean showEquator;
	boolean showEcliptic;
	boolean redLight;
	boolean showMeridian;
	boolean showHints;
	boolean dirty;
	boolean naturalView;
	boolean isActive;
	boolean cacheReady;
	boolean timeFrozen;
	float deepSkyLimit;
	/**
	 * Holds the horizontal and vertical field of view in degrees; getFOV refills and returns this
	 * same array each call, so callers share it.
	 */
	protected final float[] frameBuffer;
	final LandscapeLayer landscapeLayer;
	final LandscapeRenderer landscapeRenderer;
	boolean isRunning;
	protected boolean hasManualOffset;
	boolean showMilkyWay;
	boolean showHorizon;
	protected boolean showConstellationArts;
	protected boolean atmosphereEnabled2;
	private final Bitmap bitmap;
	private final IntBuffer pixelBuffer;
	private final StarCatalog bitmapSettings;
	final SkyRenderer skyRenderer;
	boolean hasOverlay;
	boolean animationEnabled;
	final SearchIndex.ColorScheme colorScheme;
	boolean invertColors;
	float selectionFade;
	/**
	 * mapX, mapY and accelBuffer are scratch outputs for projection.toSky in getFOV, holding the
	 * left-edge, centre and right-edge sky points.
	 */
	float[] mapX;
	float[] mapY;
	float[] accelBuffer;
	float skyBrightness;
	private final ColorMatrix colorMatrix;
	protected boolean trackZoom;
	boolean dragInProgress;
	final Context context;
	final Resources resources;
	final AtmosphereModel atmosphereModel;
	final AtmosphereRenderer atmosphereRenderer2;
	final float density;
	float viewScale;
	int renderCount;
	boolean hasFocus;
	float defaultFov;
	final Paint linePaint;
	private final Paint fillPaint;
	final Paint bodyPaint;
	final Paint labelPaint;
	final Paint markerPaint;
	private final Paint circlePaint2;
	final Paint haloPaint;
	final Paint outlinePaint;
	private final Paint shadowPaint;
	final Paint gridPaint;
	final Paint highlightPaint;
	final Paint selectionPaint;
	final Paint bitmapPaint2;
	final Paint glowPaint;
	private final Paint shadowTextPaint;
	final Paint gridLabelPaint;
	final Paint overlayPaint;
	SkyData skyData;
	final SearchIndex searchIndex;

	/**
	 * Runs computeSkyPositions on a worker thread, then publishes the pixel scale, popup handle
	 * and observer through skyLoader on the UI thread; cancellation resets the loader instead.
	 */
	private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			computeSkyPositions();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (!isCancelled())
				skyLoader.publish(centerX2, celestialPopup, observer);
		}

		@Override
		protected void onCancelled()
		{
			skyLoader.reset();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	}

	/**
	 * Pairs a last-run time with a minimum interval that is clamped to at least 0.03, so
	 * Throttle(0.01) behaves like Throttle(0.03).
	 */
	class Throttle
	{
		long lastTime = 0L;
		final double minInterval;


		Throttle(double minInterval)
		{
			this.minInterval = Math.max(0.03, minInterval);
		}

		/**
		 * Zeroing lastTime discards the record of the previous run.
		 */
		void reset()
		{
			lastTime = 0L;
		}
	}


	/**
	 * Activating rebuilds the search index and may start the animator; deactivating stops and
	 * releases everything in roughly reverse order. Both paths end with a popup refresh unless the
	 * early return is taken.
	 */
	@Override
	public void setActive(boolean value, boolean invert)
	{
		if (value)
		{
			hasOverlay = true;
			// This return leaves hasOverlay set and skips the final popup refresh.
			if (!SearchIndex.isAvailable(context))
				return;

			viewController.animateZoom(1.2f, true, false, true);
			viewController.getZoom();

			searchIndex.rebuild(context, observer, colorScheme, viewController.getOrientation(), renderCount);
			if (celestialPopup != null)
				celestialPopup.setRunning(isRunning, false);
			// Animation starts only when enabled and no drag is in progress; the popup is attached
			// to the animator's view before start so it follows the animation.
			if (animationEnabled && !dragInProgress)
			{
				animator.prepare(context, AnimationSource.create(context, viewController));
				if (celestialPopup != null)
					celestialPopup.attach(animator.getView());
				animator.start();
				resetAnimator();
			}
		} else
		{
			// Teardown order: animator, search index, then controller reset, zero zoom, stop and
			// release. textSize is zeroed, so getRotationAngleDeg returns 0 afterwards.
			animator.stop();
			searchIndex.clear();
			viewController.reset();
			viewController.setZoom(0f);
			viewController.stopAnimation();
			viewController.release();
			textSize = 0f;
			if (celestialPopup != null)
			{
				celestialPopup.setRunning(isRunning, false);
				celestialPopup.detach(animator.getView());
			}
		}
		if (celestialPopup != null)
			celestialPopup.refresh();
	}

	@Override
	public boolean isTimeFrozen()
	{
		return timeFrozen;
	}

	/**
	 * Shows the time-bar help dialog once, under the key "TimeChangeBarHelp2", then cancels any
	 * refresh and disables the view controller.
	 */
	@Override
	public void refreshSky()
	{
		HelpDialogFragment.newInstance(R.string.TimeChangeBar, R.string.TimeChangeBarHelp, "TimeChangeBarHelp2")
				.showOnce(((androidx.appcompat.app.e_2) context).s(), "TimeChangeBarHelp2", context, "TimeChangeBarHelp2");
		cancelRefresh();
		viewController.setEnabled(false);
	}

	void drawAnnotations(Canvas canvas)
	{
		drawContext.draw(canvas, projection, skyData.getTime(), observer);
	}

	/**
	 * Draws a grid stored as consecutive rows of progress points: i / progress is the row and i %
	 * progress the column. Rows connect neighbouring points and wrap the last column back to the
	 * row's first point; columns connect each point to the same column in the next row. Labels are
	 * deduplicated by coordinate value through the two lists. Nothing is drawn unless isOrbitLine
	 * is true, and progress must be non-zero or the divisions throw ArithmeticException.
	 */
	void drawCelestialLines(Canvas canvas, com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup skyObjectGroup, int progress, String tag, boolean isOrbitLine, Paint paint)
	{
		if (!isOrbitLine)
			return;
		int interval = skyObjectGroup.size();
		float textSize = paint.getTextSize();
		int textLength = tag.length();
		// fieldOfView[0] is the horizontal FOV in degrees, as filled by getFOV.
		final int lineWidth = (int) (projection.getFieldOfView()[0]);
		// Wider views skip more rows: 60° gives 30, clamped to 10; 5° gives 2; under 2° gives 0,
		// raised to 1.
		final int dynamicInterval = Math.min(10, Math.max(1, lineWidth / 2));
		List<Float> drawnHorizontalLines = new ArrayList<>();
		List<Float> drawnVerticalLines = new ArrayList<>();
		for (int i = 0; i < interval - 1; i++)
		{
			if (i / progress % dynamicInterval == 0)
			{
				// The last column joins i to i - progress + 1, the first point of its row, closing
				// the ring.
				if (i % progress == progress - 1)
				{
					if (skyObjectGroup.isVisible(i) && skyObjectGroup.isVisible(i + 1 - progress))
						canvas.drawLine(skyObjectGroup.getX(i), skyObjectGroup.getY(i), skyObjectGroup.getX(i - progress + 1), skyObjectGroup.getY(i - progress + 1), paint);
				} else if (skyObjectGroup.isVisible(i) && skyObjectGroup.isVisible(i + 1))
				{
					canvas.drawLine(skyObjectGroup.getX(i), skyObjectGroup.getY(i), skyObjectGroup.getX(i + 1), skyObjectGroup.getY(i + 1), paint);
					// degree labels
					if (!drawnVerticalLines.contains(skyObjectGroup.getDeclination(i)) && skyObjectGroup.isLabeled(i) && skyObjectGroup.getX(i) > 100 && skyObjectGroup.getX(i) < viewWidth - (100))
					{
						canvas.save();
						// Segment angle from horizontal as acos(|dx| / length) in degrees; for dx
						// = 3, dy = 4 this is acos(0.6) ≈ 53.13°.
						double angle_rotate = Math.acos(Math.abs(skyObjectGroup.getX(i + 1) - skyObjectGroup.getX(i)) / Math.sqrt(Math.pow(skyObjectGroup.getX(i + 1) - skyObjectGroup.getX(i), 2) + Math.pow(skyObjectGroup.getY(i + 1) - skyObjectGroup.getY(i), 2))) * 57.29577951308232;
						// Each check negates once, so the angle ends negative when exactly one of
						// x or y increases toward the next point.
						if (skyObjectGroup.getX(i) < skyObjectGroup.getX(i + 1))
							angle_rotate = -angle_rotate;
						if (skyObjectGroup.getY(i) < skyObjectGroup.getY(i + 1))
							angle_rotate = -angle_rotate;
						canvas.rotate((float) angle_rotate, skyObjectGroup.getX(i), skyObjectGroup.getY(i));
						// Declination is rounded to whole degrees, and the text sits 20% of the
						// text size above the line.
						canvas.drawText(AngleFormatter.formatDegrees(Math.round(skyObjectGroup.getDeclination(i) * 57.295776f)), skyObjectGroup.getX(i), skyObjectGroup.getY(i) - (textSize * 0.2f), paint);
						canvas.restore();
						drawnVerticalLines.add(skyObjectGroup.getDeclination(i));
					}
				}
			}
			// Number of degrees that |declination| exceeds 80°, clamped to 0..10; at 85° it adds 5
			// to the column spacing, thinning meridians where they converge near the pole.
			float stepOffset = Math.max(0f, Math.min(10f, (float) (Math.abs(skyObjectGroup.getDeclination(i)) * 57.29577951308232) - (80f)));
			// hour labels
			if (i % progress % (dynamicInterval + stepOffset) == 0 && i < interval - progress && skyObjectGroup.isVisible(i) && skyObjectGroup.isVisible(i + progress))
			{
				canvas.drawLine(skyObjectGroup.getX(i), skyObjectGroup.getY(i), skyObjectGroup.getX(i + progress), skyObjectGroup.getY(i + progress), paint);
				// Hour labels appear only in the lower half of the screen, once per right
				// ascension value.
				if (!drawnHorizontalLines.contains(skyObjectGroup.getRightAscension(i))
						&& skyObjectGroup.isLabeled(i)
						&& skyObjectGroup.getY(i) > (canvasHeight / 2)
				)
				{
					canvas.save();
					// Subtracting 90° turns the label across the row segment, so it runs along the
					// meridian.
					double angle_rotate = Math.acos(Math.abs(skyObjectGroup.getX(i + 1) - skyObjectGroup.getX(i)) / Math.sqrt(Math.pow(skyObjectGroup.getX(i + 1) - skyObjectGroup.getX(i), 2) + Math.pow(skyObjectGroup.getY(i + 1) - skyObjectGroup.getY(i), 2))) * 57.29577951308232 + (-90d);
					if (skyObjectGroup.getX(i) < skyObjectGroup.getX(i + 1))
						angle_rotate = -angle_rotate;
					if (skyObjectGroup.getY(i) < skyObjectGroup.getY(i + 1))
						angle_rotate = -angle_rotate;
					canvas.rotate((float) angle_rotate, skyObjectGroup.getX(i), skyObjectGroup.getY(i));
					// Right ascension is rounded to whole degrees and divided by 15 for hours;
					// 1.5708 rad gives 90°, then 6 h.
					canvas.drawText(AngleFormatter.formatHours(Math.round(skyObjectGroup.getRightAscension(i) * 57.295776f) / 15f), skyObjectGroup.getX(i), skyObjectGroup.getY(i) - (textSize * 0.2f), paint);
					canvas.restore();
					drawnHorizontalLines.add(skyObjectGroup.getRightAscension(i));

				}
			}
		}
	}

	/**
	 * Only acts when the flag is set: lowers the minimum time rate to 0.1 before updating the
	 * group.
	 */
	void resetPathTrail(com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup group, boolean pathLineInout)
	{
		if (!pathLineInout)
			return;
		skyData.timeRate.setMinRate(0.1f);
		group.update();
	}

	/**
	 * Empties the catalog groups, clearing comets and minor planets only when
	 * showConstellationArts is set and satellites only when enabled and present, and resets all
	 * selection state. It then looks the object up by the kind derived from its key. If that
	 * fails, the object is appended to the stars, comets or minor planets group and looked up
	 * again; other kinds stay unselected.
	 */
	protected void applySelection(com.sollazo.mobileobservatoryfree.astronomy.SkyObject selectedObject)
	{
		skyData.stars.clear();
		skyData.solarSystem.clear();
		if (showConstellationArts)
		{
			skyData.minorPlanets.clear();
			skyData.comets.clear();
		}
		if (atmosphereEnabled2 && skyData.artificialSatellites != null)
		{
			skyData.artificialSatellites.clear();
		}
		skyData.meteorShowers.clear();
		skyData.deepSkyObjects.clear();
		skyData.constellations.clear();
		selectionFade = 0f;
		celestialObject = null;
		selectedIndex = -1;
		if (selectedObject == null)
			return;
		String name = selectedObject.getKey();
		com.sollazo.mobileobservatoryfree.astronomy.SkyObjectKind.Type kind = com.sollazo.mobileobservatoryfree.astronomy.SkyObjectKind.of(name);
		com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup grp;
		switch (kind)
		{
			case Star:
				// Only the star case checks selectObject's result here; the other cases ignore it.
				if (!selectObject(name, skyData.stars, kind))
					selectedIndex = -1;
				break;
			case Comet:
				grp = skyData.comets;
				selectObject(name, grp, kind);
				break;
			case DeepSky:
				grp = skyData.deepSkyObjects;
				selectObject(name, grp, kind);
				break;
			case MeteorShower:
				grp = skyData.meteorShowers;
				selectObject(name, grp, kind);
				break;
			case MinorPlanet:
				grp = skyData.minorPlanets;
				selectObject(name, grp, kind);
				break;
			case ArtificialSatellite:
				grp = skyData.artificialSatellites;
				if (grp != null)
					selectObject(name, grp, kind);
				break;
			case SolarSystem:
				grp = skyData.solarSystem;
				selectObject(name, grp, kind);
				break;
			case Constellation:
				grp = skyData.constellations;
				selectObject(name, grp, kind);
				break;
		}
		// Fallback path: the chosen object was not found in its freshly cleared group.
		if (selectedIndex < 0)
		{
			com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup g;
			switch (kind)
			{
				case Star:
					int idx = skyData.stars.size();
					// The group is grown by one before adding at the old size, so with 12 entries
					// it becomes 13 and the object goes in slot 12.
					skyData.stars.setSize(idx + 1);
					skyData.stars.add(idx, selectedObject, context);
					g = skyData.stars;
					break;
				case Comet:
					idx = skyData.comets.size();
					skyData.comets.setSize(idx + 1);
					skyData.comets.add(idx, selectedObject.getKey(), selectedObject.getDescription(context), (com.sollazo.mobileobservatoryfree.astronomy.SkyCatalogEntry) selectedObject);
					g = skyData.comets;
					break;
				case MinorPlanet:
					idx = skyData.minorPlanets.size();
					skyData.minorPlanets.setSize(idx + 1);
					skyData.minorPlanets.add(idx, selectedObject.getKey(), selectedObject.getDescription(context), selectedObject);
					g = skyData.minorPlanets;
					break;
				// Kinds other than star, comet and minor planet cannot be appended, so the
				// selection stays empty.
				default:
					return;
			}
			selectObject(name, g, kind);
		}
	}


	/**
	 * Does nothing while the controller is frozen. Otherwise it pans toward the selected object,
	 * setting hasFocus while in progress; on finish it resets the controller and inverts colours
	 * if an object is still selected. Cancelling, or having no star to pan to, clears the
	 * inversion.
	 */
	@Override
	public void startSlideAnimation(boolean fromStar)
	{
		if (viewController.isFrozen())
			return;
		if (fromStar && viewController.getCelestialObject() != null)
		{
			// view schwenken
			animator2 = new SlideAnimation(viewController)
			{
				@Override
				public void onStart()
				{
					// do nothing
				}

				@Override
				public void onCancelled()
				{
					SkyView.this.hasFocus = false;
					SkyView.this.invertColors = false;
				}

				@Override
				public void onFinished()
				{
					SkyView.this.hasFocus = false;
					SkyView.this.viewController.reset();
					// Farben invertieren
					if (SkyView.this.viewController.getCelestialObject() != null)
						SkyView.this.invertColors = true;
				}

				@Override
				public void onProgress()
				{
					SkyView.this.hasFocus = true;
					SkyView.this.invertColors = false;
				}
			};
			// src starts empty and is filled by fillRaDec from the target's position, the observer
			// and the current time; the animation then starts from it.
			com.sollazo.mobileobservatoryfree.astronomy.SkyModel src = new com.sollazo.mobileobservatoryfree.astronomy.SkyModel();
			com.sollazo.mobileobservatoryfree.astronomy.SkyModel dst = viewController.getCelestialObject().getPosition(observer);
			Astronomy.fillRaDec(observer, dst, src, skyData.getTime());
			animator2.start(src);
		} else
		{
			invertColors = false;
		}
	}

	/**
	 * Runs on the background task's thread. The star bitmap is always applied, but the full redraw
	 * runs only when the projection changed or the cache is not ready. Any exception ends the pass
	 * silently, leaving later steps undone.
	 */
	void computeSkyPositions()
	{
		try
		{
			skyLoader.reset();

			applyBitmap(skyData.stars);

			updateProjection();
			if (projection.hasChanged() || !cacheReady)
			{
				// The extra catalog is added only at magnitude limit 8 or more, when it has
				// entries and the view is not frozen.
				if (projection.getMagnitudeLimit() >= 8 && bitmapSettings.size() > 0 && !viewController.isFrozen())
					applyBitmap(bitmapSettings);
				drawStars();
				drawComets();
				drawPlanetMarks();
				drawGridMarks();
				drawStarMarks();
				drawPlanets();
			}
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Draws nothing unless satellites exist, are enabled, atmosphereEnabled2 is set and the theme
	 * check passes; each satellite is drawn through drawDeepSky with haloPaint.
	 */
	void drawArtificialSatellites(Canvas canvas)
	{
		if (skyData.artificialSatellites == null)
			return;

		if (!atmosphereEnabled2 || !skyData.artificialSatellites.isEnabled())
			return;
		if (!ColorTheme.isEnabled(context, observer))
			return;
		if (skyData.artificialSatellites == null)
			return;
		for (int i = 0; i < skyData.artificialSatellites.getCount(); i++)
		{
			drawDeepSky(canvas, i, true, hasFocus2, textSize, haloPaint);
		}

	}

	/**
	 * Same rule as resetPathTrail: only when the flag is set, lower the minimum rate to 0.1, then
	 * update the group.
	 */
	void resetComaTrail(com.sollazo.mobileobservatoryfree.astronomy.SkyObjectGroup group, boolean comaLine)
	{
		if (!comaLine)
			return;
		skyData.timeRate.setMinRate(0.1f);
		group.update();
	}

	void redraw()
	{
		// Zoom is applied before recalculate so the recalculation uses it; invalidate then
		// schedules a redraw.
		if (trackZoom)
			applyZoom(viewController.getZoom());
		recalculate();
		invalidate();
	}

	void drawOverlay(Canvas canvas)
	{
	}

	/**
	 * Uses the same gating as drawArtificialSatellites. Positions are recomputed only when the
	 * "ArtificialSatellitesAzAlt" throttle allows, but project runs on every call so screen points
	 * follow the view between recomputes.
	 */
	void updateArtificialSatellites()
	{
		if (skyData.artificialSatellites == null)
			return;
		if (!atmosphereEnabled2 || !skyData.artificialSatellites.isEnabled())
			return;
		if (!ColorTheme.isEnabled(context, observer))
			return;
		if (skyData.artificialSatellites == null)
			return;
		skyData.timeRate.setRate(projection.getMagnitudeLimit());

		if (isThrottleReady("ArtificialSatellitesAzAlt"))
			skyData.artificialSatellites.computePositions(observer);
		skyData.artificialSatellites.project();
	}

	void drawDeepSkyObjects(Canvas canvas)
	{

		// Deep-sky objects are drawn only when showClusters is set, each through drawBand.
		if (!showClusters)
			return;
		final int i_end = skyData.deepSkyObjects.size();
		for (int i = 0; i < i_end; i++)
		{
			drawBand(canvas, i);
		}
	}

	/**
	 * Gated by showConstellationArts and the comets' enabled flag; positions are recomputed under
	 * the "Comets" throttle, while the refresh with dirty runs every call.
	 */
	protected void updateComets()
	{
		if (!showConstellationArts || !skyData.comets.isEnabled())
			return;
		skyData.timeRate.setRate(projection.getMagnitudeLimit());
		if (isThrottleReady("Comets"))
			skyData.comets.computePositions(observer);
		skyData.comets.refresh(dirty);

	}

	void drawMeteorShowers(Canvas canvas)
	{
		// Iterates skyData.meteors, drawing each entry through drawComet.
		final int i_end = skyData.meteors.size();
		for (int i = 0; i < i_end; i++)
		{
			drawComet(canvas, i);
		}
	}

	void updateDeepSkyObjects()
	{
		// The rate is the smaller of the user setting and the projection's deep-sky limit.
		skyData.timeRate.setRate(Math.min(deepSkyLimit, projection.getDeepSkyLimit()));
		skyData.deepSkyObjects.refresh(dirty);
	}

	void drawCompass(Canvas canvas)
	{
		// Compass labels are hidden when a manual offset is set and the controller is frozen.
		if (hasManualOffset && viewController.isFrozen())
			return;
		drawLabel(canvas, 0f, R.string.DirectionN);

		drawLabel(canvas, angle45, R.string.DirectionNE);

		drawLabel(canvas, angle90, R.string.DirectionE);

		drawLabel(canvas, angle135, R.string.DirectionSE);

		drawLabel(canvas, angle180, R.string.DirectionS);

		drawLabel(canvas, angle225, R.string.DirectionSW);

		drawLabel(canvas, angle270, R.string.DirectionW);

		drawLabel(canvas, angle315, R.string.DirectionNW);

		// zenith
		projection.toScreen(0.0f, (float) (Math.PI / 2), screenPos);
		String label = context.getResources().getString(R.string.DirectionZ);
		TextRenderer.drawRotatedText(canvas, label, screenPos[0], screenPos[1] + bodyPaint.getTextSize() / 2, textSize,
				bodyPaint);
	}

	/**
	 * Loads 10 comets when hints are on, otherwise 3, then reapplies the selection to the reloaded
	 * groups.
	 */
	void getBrightestComets()
	{
		if (skyData == null || !skyData.canLoadComets(context, observer))
			return;
		final int numBright = (showHints ? 10 : 3);
		skyData.loadBrightestComets(context, numBright, observer);
		applySelection(viewController.getCelestialObject());
	}

	void getBrightestMinorPlanets()
	{
		if (skyData == null || !showConstellationArts)
			return;

		// Loading runs on a new thread: 1000 minor planets in red-light mode, otherwise 5.
		// Reapplying the selection is posted back to the view's thread. On an exception the
		// selection is not reapplied.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (redLight)
						skyData.loadBrightestMinorPlanets(context, 1000);
					else
						skyData.loadBrightestMinorPlanets(context, 5);
					SkyView.this.post(new Runnable()
					{
						@Override
						public void run()
						{
							applySelection(viewController.getCelestialObject());
						}
					});
				} catch (Exception ex)
				{
					// ignore
				}
			}
		}).start();
	}

	public float getCanvasHeight()
	{
		return canvasHeight;
	}

	public SkyTaskHandle getCelestialObjectPopupWindow()
	{
		return celestialPopup;
	}

	/**
	 * Returns centerX2, the same value the background task publishes through skyLoader.
	 */
	@Override
	public float getCurrentPixelScale()
	{
		return centerX2;
	}

	public ObserverLocation getDatePosition()
	{
		return observer;
	}

	@Override
	public float getDiameterPixelsMoonSunStandard()
	{
		return defaultFov;
	}

	@Override
	public float getDisplayDensity()
	{
		return density;
	}

	public float getDrawAltitude()
	{
		return brightnessLimit;
	}

	/**
	 * Sums the angular distances from the left edge to the centre and from the centre to the right
	 * edge at mid-height. With fovX = 1 rad on a 1080 x 1920 screen, this gives 57.3° across,
	 * 101.9° vertically and a diagonal of about 2.04 rad. It also updates diagonalScale and the
	 * projection's stored FOVs.
	 */
	public float[] getFOV()
	{
		// field of view across the screen width
		projection.toSky(0, canvasHeight / 2, mapX);
		projection.toSky(viewWidth / 2, canvasHeight / 2, mapY);
		projection.toSky(viewWidth, canvasHeight / 2, accelBuffer);
		final float fovX = (float) (AngleMath.angularDistance(mapX[0], mapX[1],
				mapY[0], mapY[1])
				+ AngleMath.angularDistance(accelBuffer[0],
				accelBuffer[1], mapY[0], mapY[1]));

		final float f = (float) canvasHeight / viewWidth;
		diagonalScale = (float) Math.sqrt(Math.pow(f, 2) + 1f);

		final float fov = fovX * diagonalScale;
		projection.setDiagonalFov(fov);

		frameBuffer[0] = fovX * 57.295776f;
		frameBuffer[1] = canvasHeight * 57.295776f * fovX
				/ viewWidth;
		projection.setFieldOfView(frameBuffer);
		return frameBuffer;
	}

	public Paint getMoonPaint()
	{
		return circlePaint2;
	}

	public com.sollazo.mobileobservatoryfree.astronomy.SkyModel getRADecCenterFOV()
	{
		return Astronomy
				.toRaDec(observer, centerRightAscension, viewController.getOrientation());
	}

	/**
	 * Returns textSize, which setActive(false) sets to 0.
	 */
	public float getRotationAngleDeg()
	{
		return textSize;
	}

	public SkyPathDrawer getSkyPathDrawer()
	{
		return horizonAngleDrawer;
	}

	public Paint getStarPaint()
	{
		return bitmapPaint2;
	}

	public Paint getSunPaint()
	{
		return shadowPaint;
	}

	/**
	 * Uses a fixed rate of 30 before refreshing the meteors group.
	 */
	void refreshView()
	{
		skyData.timeRate.setRate(30.0f);
		skyData.meteors.refresh(dirty);
	}

	void drawHorizonOverlay(Canvas canvas)
	{
	}

	/**
	 * When active, sun (index 0) and moon (index 1) positions drive the landscape layers. Their
	 * combined weight and count give the colour temperature, and inactive views use 5000. The
	 * value read back from the projection is passed to the atmosphere model and renderer so all
	 * three match.
	 */
	void updateSkyColors()
	{
		double waa;
		if (isActive)
		{
			final RawColor sun = getSunRawColor();
			final RawColor moon = getMoonRawColor();
			landscapeLayer.setColors(sun, moon,
					skyData.solarSystem.getAzimuth(0),
					skyData.solarSystem.getAltitude(0),
					skyData.solarSystem.getAzimuth(1),
					skyData.solarSystem.getAltitude(1));
			landscapeLayer.apply(projection);
			landscapeRenderer.apply(projection,
					(float) atmosphereModel.getConditions()
							.getBrightness());

			double weight = landscapeLayer.getWeight()
					+ landscapeRenderer.getWeight();
			double count = landscapeLayer.getCount()
					+ landscapeRenderer.getCount();
			// The negated test also catches NaN, falling back to 1 / 1 when there are no samples.
			if (!(count > 0))
			{
				weight = 1;
				count = 1;
			}

			waa = ColorTemperature.compute(
					weight,
					count);
			// Bright twilight with the sun up divides the temperature: at level 0.9 the divisor is
			// (0.5)^2 * 4 + 1 = 2, and at 1.0 it is 5.
			if (projection.getTwilightLevel() > 0.8 && skyData.solarSystem.getAltitude(0) > 0)
				waa /= Math.pow((projection.getTwilightLevel() - 0.8) * 5.0, 2.0) * 4.0 + 1.0;
		} else
			waa = 5000;
		projection.setColorTemperature(waa);
		atmosphereModel.setColorTemperature(projection.getColorTemperature());
		atmosphereRenderer2.setColorTemperature(projection.getColorTemperature());
	}

	void drawConstellationName(Canvas canvas)
	{
		// Casts the selected object to SolarObject and upper-cases its name to match items in both
		// constellation groups; the flag passed is true unless in natural view.
		String constName = ((com.sollazo.mobileobservatoryfree.astronomy.SolarObject) viewController.getCelestialObject()).getName().toUpperCase();
		drawNamedItems(canvas, constName, skyData.constellationLines, !naturalView, gridPaint);
		drawNamedItems(canvas, constName, skyData.constellations, !naturalView, gridPaint);
	}

	void updateMeteorShowers()
	{
		skyData.meteorShowers.refresh(dirty);
	}

	void drawSelectedObject(Canvas canvas)
	{
		drawBand(canvas, selectedIndex);
	}

	/**
	 * Updates minor planets despite the name: gated by showConstellationArts and the group's
	 * enabled flag, with positions recomputed under the "MinorPlanets" throttle.
	 */
	void clearSelection()
	{
		if (!showConstellationArts || !skyData.minorPlanets.isEnabled())
			return;
		skyData.timeRate.setRate(projection.getMagnitudeLimit());
		if (isThrottleReady("MinorPlanets"))
			skyData.minorPlanets.computePositions(observer);
		skyData.minorPlanets.refresh(dirty);
	}

	void drawMinorPlanets(Canvas canvas)
	{
		// Labels are drawn only when showLabels and hasFocus2 are both set.
		drawLabeledItem(canvas, selectedIndex, true, showLabels
				&& hasFocus2, textSize, haloPaint);
	}

	protected void clearCache()
	{
	}

}
