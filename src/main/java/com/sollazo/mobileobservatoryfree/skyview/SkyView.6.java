/*
 * Applies shared preferences to a sky-map layout and draws parts of the sky onto a Canvas:
 * planets, deep-sky patches, faint-object halos and angle labels along the vertical centre line.
 * applyPreferences copies preference values into many boolean, int and float fields, and the
 * drawing methods later read those fields, so a setting takes effect on the next draw after the
 * preference call. Within drawing, drawPlanet places each planet, optionally draws its textured
 * disk, hands it to drawStar for a halo and then draws its label. A nested AsyncTask computes sky
 * positions off the UI thread and passes the results to skyLoader on the UI thread.
 */
package com.sollazo.mobileobservatoryfree.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TelradOverlay;
import com.sollazo.mobileobservatoryfree.draw.TextRenderer;
import com.sollazo.mobileobservatoryfree.sky.LabelState;
import com.sollazo.mobileobservatoryfree.sky.PlanetBody;
import com.sollazo.mobileobservatoryfree.sky.AngleMath;
import com.sollazo.mobileobservatoryfree.sky.SkyObject;
import com.sollazo.mobileobservatoryfree.sky.MagnitudeMath;
import com.sollazo.mobileobservatoryfree.interfaces.SkyViewListener;
import com.sollazo.mobileobservatoryfree.interfaces.SkyRefreshListener;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * The fields below hold the state shared by applyPreferences and the draw methods; several flags
 * are read in one pass and then overridden later in the same pass.
 */
public class SkyView extends RelativeLayout implements com.sollazo.mobileobservatoryfree.interfaces.SkyListener, com.sollazo.mobileobservatoryfree.interfaces.SkyUpdateListener, com.sollazo.mobileobservatoryfree.interfaces.ObserverChangeListener, com.sollazo.mobileobservatoryfree.interfaces.ViewChangeListener, com.sollazo.mobileobservatoryfree.interfaces.TextDrawListener, com.sollazo.mobileobservatoryfree.interfaces.SettingsListener, SkyViewListener, com.sollazo.mobileobservatoryfree.interfaces.TimeListener, SharedPreferences.OnSharedPreferenceChangeListener, com.sollazo.mobileobservatoryfree.interfaces.SelectionListener, SkyRefreshListener, com.sollazo.mobileobservatoryfree.interfaces.ZoomListener, TimeSliderView.OnTimeChangeListener, com.sollazo.mobileobservatoryfree.interfaces.RotationListener, ImageOrientationTool.OrientationListener {

    int viewWidth;
    int canvasHeight;
    boolean showLabels;
    HorizonChecker horizonAngle;
    float labelScale;
    float azimuth;
    ProjectionHelper projection;
    long lastFrameTime;
    double julianDate;
    float scaleY;
    float centerRightAscension;
    com.sollazo.mobileobservatoryfree.ObserverLocation observer;
    com.sollazo.mobileobservatoryfree.interfaces.RenderStateHolder viewController;
    float brightnessLimit;
    /**
     * Angular diameter in radians for each planet slot, written by drawPlanet before it is scaled
     * to pixels.
     */
    final float[] angularSizes;
    float textSize;

    // Visibility flags (toggled by preferences)
    boolean showGrid;
    boolean showEquatorialGrid;
    boolean showEcliptic;
    boolean showHorizon;
    boolean showHorizon2;
    boolean showCelestialEquator;
    boolean showMilkyWay;
    boolean showMoonFlare;
    boolean showSunFlare;
    boolean showAltitude;
    boolean showStars;
    boolean showMeteorShowers;
    boolean showDetails;
    boolean showClusters;
    boolean naturalScale;
    boolean atmosphereEnabled;
    int gridColumns;
    int deepSkyLabelMode;
    boolean showPlanets;
    boolean mirrorX;
    boolean showDisplayInformation;
    boolean showConstellationArts;
    boolean redLight;
    boolean isActive;
    boolean autoRotate;
    boolean followTarget;
    boolean atmosphereVisible;
    boolean showHints;
    boolean naturalView;
    boolean showLandscape;
    boolean atmosphereOn;
    boolean showSunTrueSize;
    float deepSkyMagnitudeLimit;
    protected Bitmap[] bitmapFrames;
    final LabelState labelState;
    final MilkyWayRenderer milkyWayRenderer;
    boolean showQuickPopup;
    /**
     * Planet surface bitmaps keyed by the planet's index in skyData.planets; a missing entry means
     * only the halo and label are drawn.
     */
    private final HashMap<Integer, Bitmap> bitmapCache;
    boolean extraBrightnessBoost;
    boolean hasOverlay;
    protected boolean displayPrefs;
    protected boolean atmosphereEnabled2;
    protected ObserverPanel observerPanel;
    protected ImageLoader binaryStarProvider;
    private final IntBuffer pixelBuffer;
    protected final com.sollazo.mobileobservatoryfree.sky.SkyModel moonRenderer;
    protected final com.sollazo.mobileobservatoryfree.sky.SkyModel skyModel;
    /**
     * Clock multiplier chosen from the time-slider speed preference in applyPreferences.
     */
    float timeScale;
    boolean dragging;
    boolean soundScapeEnabled;
    private double naturalScaleFactor;
    Profiler profiler;
    float brightnessScale;
    /**
     * Reused for every textured planet; its scale is reset before each use, so no earlier planet's
     * brightness carries over.
     */
    private final ColorMatrix cm;
    /**
     * Source rectangle used when copying the deep-sky layer bitmap; clipRectF is the reused
     * destination square.
     */
    protected final Rect clipRect;
    protected final RectF clipRectF;
    /**
     * Indexed by the viewIndex passed to drawStar; holds the last halo radius drawn for that
     * index.
     */
    final float[] matrixValues;
    boolean drawPending;
    final Context context;
    final com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereModel atmosphereModel;
    final com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer atmosphereRenderer2;
    float defaultFov;
    float lastScale;

    // Paints
    final Paint deepSkyPaint2;
    final Paint labelPaint2;
    final Paint bitmapPaint;
    private final Paint circlePaint2;
    final Paint planetPaint;
    final Paint bitmapPaint2;
    private final Paint fillPaint2;
    final Paint bodyPaint;
    final Paint fillPaint;
    final Paint galaxyPaint;
    final Paint compassPaint;
    private final Paint cometPaint;

    com.sollazo.mobileobservatoryfree.SkyState skyData;
    final TelradOverlay telradOverlay;

    /**
     * Applies the preference settings to the view. A null key does nothing,
     * an empty key reloads every setting.
     */
    void applyPreferences(SharedPreferences prefs, String key) {
        profiler.start("SkyView:onSharedPreferenceChangedNormal1");
        if (key != null && viewController!=null) {
            // Speed codes map to multipliers 1, 10, 100, 1000 and 0.01; code 4 or any other value
            // leaves timeScale at its previous value.
            int speed = prefs.getInt(TimeSliderView.PREFERENCE_SPEED, 0);
            if (speed == 0) timeScale = 1;
            else if (speed == 1) timeScale = 10;
            else if (speed == 2) timeScale = 100;
            else if (speed == 3) timeScale = 1000;
            else if (speed == 5) timeScale = (float) 0.01;
            profiler.stop("SkyView:onSharedPreferenceChangedNormal1");
            profiler.start("SkyView:onSharedPreferenceChangedNormal2");
            displayPrefs = com.sollazo.mobileobservatoryfree.settings.DisplayUtils.isRedLight(context);
            atmosphereEnabled2 = com.sollazo.mobileobservatoryfree.settings.ColorTheme.isDark(context);
            profiler.stop("SkyView:onSharedPreferenceChangedNormal2");
            profiler.start("SkyView:onSharedPreferenceChangedNormal3");
            showGrid = prefs.getBoolean("preferenceShowHorizontalGrid", false);
            showEquatorialGrid = prefs.getBoolean("preferenceShowEquatorialGrid", false);
            showEcliptic = prefs.getBoolean("preferenceShowEcliptic", true);
            showHorizon = prefs.getBoolean("PREFERENCE_SHOW_HORIZON", false);
            showHorizon2 = prefs.getBoolean("PREFERENCE_SHOW_LOCAL_MERIDIAN", false);
            showCelestialEquator = prefs.getBoolean("preferenceShowCelestialEquator", false);
            showMilkyWay = prefs.getBoolean("preferenceShowMilkyWay", true);
            showAltitude = prefs.getBoolean("preferenceShowGalacticPlane", false);
            showStars = prefs.getBoolean("preferenceShowStarLabels", true);
            showMeteorShowers = prefs.getBoolean("preferenceShowMeteorShowers", true);
            showDetails = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);
            showClusters = prefs.getBoolean("preferenceShowDeepSky", true);
            deepSkyLabelMode = Integer.parseInt(prefs.getString("preferenceSetDeepSkyLabels",
                    "2"));
            boolean showSolarSystem = prefs.getBoolean("preferenceShowMinorPlanets", false);
            // redLight still holds the previous minor-planet setting here, so
            // getBrightestMinorPlanets runs only when that setting flips; the new value is stored
            // right after.
            if (redLight != showSolarSystem) getBrightestMinorPlanets();
            redLight = showSolarSystem;
            isActive = prefs.getBoolean("preferenceShowVariableStars", false);
            autoRotate = prefs.getBoolean("preferenceShowBinaryStars", false);
            observerPanel = PanelFactory.create(isActive);
            binaryStarProvider = BinaryStarProviders.create(autoRotate);
            profiler.stop("SkyView:onSharedPreferenceChangedNormal3");
            profiler.start("SkyView:onSharedPreferenceChangedNormal4");
            showPlanets = prefs.getBoolean("preferenceShowMinorPlanetLabels", true);
            boolean follow = prefs.getBoolean("preferenceShowComets", true);
            // Same pattern for comets: followTarget is compared before it is overwritten, so
            // getBrightestComets runs only on a change.
            if (followTarget != follow) getBrightestComets();
            followTarget = follow;
            Integer.parseInt(prefs.getString("preferenceSetCometLabels",
                    "2"));
            gridColumns = Integer.parseInt(prefs.getString("preferenceSetPlanetLabels",
                    "2"));

            setConstellationLabels(Integer.parseInt(prefs.getString("preferenceShowConstellationLabels",
                    "2")));

            mirrorX = prefs.getBoolean("preferenceShowConstellationLines", true);
            showConstellationArts = prefs.getBoolean(
                    "preferenceShowConstellationArts", false);

            // The realistic-brightness preference is read only while atmosphereOn is set;
            // otherwise it is forced off.
            if (!atmosphereOn) extraBrightnessBoost = false;
            else
                extraBrightnessBoost = prefs.getBoolean("preferenceRealisticMoonBrightness", false);

            setShowLandscape(prefs.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
            setShowAtmosphere(prefs.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
            hasOverlay = prefs.getBoolean("PREFERENCE_SHOW_CLOUDS", false);
            showHints = atmosphereVisible;
            showSunTrueSize = prefs.getBoolean("preferenceShowSunMoonTrueSize", true);
            showMoonFlare = prefs.getBoolean("preferenceShowMoonFlare", true);
            showSunFlare = prefs.getBoolean("preferenceShowSunFlare", true);
            deepSkyMagnitudeLimit = Integer.parseInt(prefs.getString("preferenceMagnitudeLimitDeepSky",
                    "16"));
            showLabels = prefs.getBoolean("ShowLabels", true);
            profiler.stop("SkyView:onSharedPreferenceChangedNormal4");
            profiler.start("SkyView:onSharedPreferenceChangedNormal5");
            // With atmosphereOn set, atmosphereEnabled is the inverse of the stars-during-day
            // preference; without it, it is always false.
            if (!atmosphereOn)
                atmosphereEnabled = false;
            else {
                atmosphereEnabled = !prefs.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);
            }

            // The stored star size is multiplied by a float dimension resource, so the same
            // preference gives a device-dependent size; the resolved value must be a float or
            // getFloat gives no meaningful result.
            float absoluteStarSize = SkyPreferenceKeys.AbsoluteStarSize.read(prefs);
            TypedValue tv = new TypedValue();
            getResources().getValue(com.sollazo.mobileobservatoryfree.R.dimen.AbsoluteStarSizeFactor, tv, true);
            absoluteStarSize = absoluteStarSize * tv.getFloat();
            float relativeStarSize = SkyPreferenceKeys.RelativeStarSize.read(prefs);
            float lightPollution = SkyPreferenceKeys.LightPollution.read(prefs);
            float hazeBrightness = SkyPreferenceKeys.HazeBrightness.read(prefs);
            float starFieldDepth = SkyPreferenceKeys.StarFieldDepth.read(prefs);
            float exposureCompensation = SkyPreferenceKeys.ExposureCompensation.read(prefs);

            // Without an observer, elevation and latitude are not pushed to the observer or the
            // atmosphere objects, though the other atmosphere settings below still are.
            if (observer != null) {
                observer.setElevation(SkyPreferenceKeys.ObserverElevation.read(prefs));
                atmosphereModel.setLatitude(observer.getLatitude());
                atmosphereRenderer2.setLatitude(observer.getLatitude());
            }

            telradOverlay.setCircles(SkyPreferenceKeys.TelradCircle1.read(prefs),
                    SkyPreferenceKeys.TelradCircle2.read(prefs),
                    SkyPreferenceKeys.TelradCircle3.read(prefs));
            telradOverlay.setVisible(prefs.getBoolean("PREFERENCE_SHOW_TELRAD", false));
            profiler.stop("SkyView:onSharedPreferenceChangedNormal5");

            profiler.start("SkyView:onSharedPreferenceChangedNormal6");
            showQuickPopup = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true);

            // Turning the quick popup off cancels a pending hide; turning it on schedules a
            // refresh instead.
            if (!showQuickPopup) cancelPendingHide();
            else scheduleRefresh();
            // Light pollution is divided by 10 before reaching the atmosphere model, renderer and
            // projection, so a stored 5 becomes 0.5 in all three.
            atmosphereModel.setLightPollution(lightPollution / 10);
            atmosphereModel.setHazeBrightness(hazeBrightness);
            atmosphereRenderer2.setLightPollution(lightPollution / 10);
            atmosphereRenderer2.setHazeBrightness(hazeBrightness);

            profiler.stop("SkyView:onSharedPreferenceChangedNormal6");
            profiler.start("SkyView:onSharedPreferenceChangedNormal7");
            showDisplayInformation = prefs.getBoolean("preferenceShowDisplayInformation", true);
            naturalView = prefs.getBoolean("PREFERENCE_NATURALVIEW", false);
            // naturalScale is set false just above, so naturalScaleFactor always becomes 1 here,
            // whatever timeScale is.
            naturalScale = false;
            naturalScaleFactor = naturalScale ? timeScale * 50 : 1;
            // Natural view needs both the landscape and atmosphereOn; otherwise the preference is
            // ignored.
            if (!showLandscape || !atmosphereOn) naturalView = false;
            // These overrides must come after all the preference reads above, since they replace
            // those values; the panel and binary-star provider are rebuilt because isActive and
            // autoRotate just changed.
            if (naturalView) {
                mirrorX = false;
                autoRotate = false;
                isActive = false;
                observerPanel = PanelFactory.create(isActive);
                binaryStarProvider = BinaryStarProviders.create(autoRotate);
                showCelestialEquator = false;
                showEcliptic = false;
                showClusters = false;
                showConstellationArts = false;
                showGrid = false;
                showEquatorialGrid = false;
                showCelestialEquator = false;
                showMeteorShowers = false;
                showMilkyWay = true;
                showHorizon = false;
                showHorizon2 = false;
                showLabels = false;
                atmosphereEnabled = true;
                showSunTrueSize = true;
                extraBrightnessBoost = true;
                telradOverlay.setVisible(false);

            }
            // Without a projection, the star settings, orientation and both background reloads are
            // skipped for this call.
            if (projection != null) {
                projection.init(context, absoluteStarSize);
                projection.setRelativeStarSize(relativeStarSize);
                projection.setLightPollution(lightPollution / 10);
                projection.setAtmosphereEnabled(atmosphereEnabled);
                projection.setStarFieldDepth(starFieldDepth);
                projection.setExposure(exposureCompensation);
                projection.update();
                projection.setOrientation(viewController.getRa(), viewController.getDec(), viewController.getRoll());

                profiler.stop("SkyView:onSharedPreferenceChangedNormal7");
                profiler.start("SkyView:onSharedPreferenceChangedNormal8");

                // The sky background is reloaded only for an empty key or for the key of the
                // current background source, keeping unrelated preference changes from loading it
                // again.
                if (key.length() == 0 || key.equals(BackgroundFactory.skyBackgroundSource(context).key())) {
                    setSkyBackground((SkyBackground) BackgroundFactory.skyBackgroundSource(context).load(prefs));
                }
                if (milkyWayRenderer != null) milkyWayRenderer.setBrightness(SkyPreferenceKeys.MilkyWayBrightness.read(prefs));
                profiler.stop("SkyView:onSharedPreferenceChangedNormal8");
                profiler.start("SkyView:onSharedPreferenceChangedNormal9");

                // Same rule for the landscape: reload only on an empty key or its own source key.
                if (key.length() == 0 || key.equals(BackgroundFactory.landscapeSource(context).key())) {
                    setLandscape((Landscape) BackgroundFactory.landscapeSource(context).load(prefs));
                }
            }
            profiler.stop("SkyView:onSharedPreferenceChangedNormal9");
            profiler.start("SkyView:onSharedPreferenceChangedNormal10");
            // The soundscape preference is not picked up while drawPending is set.
            if (!drawPending) soundScapeEnabled = prefs.getBoolean("preferenceSoundScape", false);
            // Label sizes are recomputed on an empty key or one of the three label-size keys,
            // compared without regard to case.
            if (key.length() == 0 || key.equalsIgnoreCase(SkyPreferenceKeys.LabelSizeDirections.key())|| key.equalsIgnoreCase(SkyPreferenceKeys.LabelSizeObjects.key())
                    || key.equalsIgnoreCase(SkyPreferenceKeys.LabelSizeConstellations.key())) {
                updateLabelSizes();
            }
            profiler.stop("SkyView:onSharedPreferenceChangedNormal10");
            refreshStarLabels();

            // The observer location is reapplied for an empty key or any key that changes light
            // pollution, elevation, haze or either background source.
            if (key.length() == 0 || key.equals(SkyPreferenceKeys.LightPollution.key()) || key.equals(SkyPreferenceKeys.ObserverElevation.key())
                    || key.equals(BackgroundFactory.skyBackgroundSource(context).key())       || key.equals(BackgroundFactory.landscapeSource(context).key())|| key.equals(SkyPreferenceKeys.HazeBrightness.key()))
                 setObserverLocation(observer, false);
        }
    }

    /**
     * Runs computeSkyPositions on a worker thread; the results reach skyLoader only through
     * onPostExecute, which runs on the UI thread.
     */
    private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Must not touch views here, as this runs off the UI thread.
            computeSkyPositions();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A cancelled task does not push its positions to skyLoader; onCancelled cancels the
            // loader instead.
            if (!isCancelled())
                skyLoader.update(scaleY, celestialPopup, observer);
        }

        @Override
        protected void onCancelled() {
            skyLoader.cancel();
        }
    }

    // Draws angle labels along the vertical center line of the view
    void drawAngleLabels(Canvas canvas) {
        float step;
        int lastStep = -999;
        int currentStep;
        // Each pixel row is checked; a label is drawn where the angle crosses into a new bucket
        // compared with the row above.
        for (int y = 0; y < canvasHeight; y++) {
            // The step shrinks as the field of view grows: fov 1 gives 40/3 = 13, clamped to 10;
            // fov 2 gives 40/4.83 = 8, snapped to 5; fov 4 gives 40/10 = 4, snapped to 2; fov 10
            // gives 1.
            step = (int) (float) (40 / (Math.pow(viewController.getFov(), 1.5) + 2));
            step = Math.max(1, Math.min(10, step));
            if (step > 5 && step < 10)
                step = 5;
            else if (step > 2 && step < 5)
                step = 2;
            // Angle from center, in degrees
            float angle = projection.getAngle(viewWidth / 2, y) * 57.29578f;

            // For steps above 1 the bucket is floor(angle/step) mod step, which changes each time
            // the angle crosses a multiple of step, e.g. with step 5 angles 12 and 15 give buckets
            // 2 and 3.
            if (step > 1)
                currentStep = (int) (Math.floor(angle / step) % step);
            else
                currentStep = (int) (angle / step);
            // The -999 sentinel keeps the first row from producing a label, and a rounded angle of
            // 0 is never labelled.
            if (lastStep > -999 && lastStep != currentStep && Math.round(angle) != 0) {
                String label = com.sollazo.mobileobservatoryfree.AngleFormatter.format(Math.round(angle), 0);

                galaxyPaint.setTextAlign(Paint.Align.CENTER);

                // The label sits 10 pixels right of the centre line, and half the text size is
                // added to y to centre it vertically on the row.
                canvas.drawText(label, viewWidth / 2 + 10f, (float) y
                        + galaxyPaint.getTextSize() / 2, galaxyPaint);
            }
            lastStep = currentStep;
        }
    }

    void drawPlanet(Canvas canvas, final int index) {


        // A blocked horizon stops all planet drawing, including halos and labels.
        if (horizonAngle.isBlocked()) return;

        final PlanetBody planet = (PlanetBody) skyData.planets.get(index);
        final int slotIndex = planet.getSlot();
        // The planet is marked not visible before any check; this method itself never sets it back
        // to visible.
        planet.setVisible(false);
        // Diameter in arcseconds divided by 3600 gives degrees, then radians: 1800 arcsec is 0.5
        // degrees, about 0.00873 rad.
        angularSizes[slotIndex] = (float) Math.toRadians(planet.getDiameterArcsec() / 3600.0);
        // The screen x is the planet's base value plus the azimuth field times that slot's scale
        // factor.
        float azimuthValue2 = skyData.planets.getAzimuth(index) + azimuth * skyData.planets.getScales()[slotIndex];
        float altitudeValue = skyData.planets.getAltitude(index);
        planet.getPosition().setPosition(azimuthValue2, altitudeValue);
        if (skyData.planets.isVisible(index)) {
            // Pixel diameter is angular size times scaleY, e.g. 0.00873 rad times 1000 gives about
            // 8.7 px.
            lastScale = angularSizes[slotIndex] * scaleY;
            float size = planet.getSize();
            labelState.draw("", planet.getSlot(), skyData.planets.getRightAscension(index), skyData.planets.getDeclination(index),
                    skyData.planets.getDistance(index), skyData.planets.getMagnitude(index), size, planet.getSizeFactor(), null);
            planet.getPosition().setScale(size);
            skyData.planets.setSize(index, lastScale);
            // The textured disk is drawn only once it is more than 2 pixels wide and a bitmap is
            // cached for this index.
            if (lastScale > 2 && bitmapCache.get(index) != null) {
                // The rotation comes from the phase angle minus a quarter turn (pi/2).
                float angle = AngleMath.computeAngle(skyData.planets.getRightAscension(index), skyData.planets
                                .getDeclination(index), (float) planet.getPhaseAngle()
                                + -1.5707964f, centerRightAscension, observer, projection,
                        moonRenderer, skyModel, skyData);
                // Brightness grows with the square root of the projection radius and caps at 1: a
                // radius of 7.5 gives sqrt(0.25) = 0.5.
                float brightness = Math.min(1, (float) Math.sqrt(projection.getRadius() / 30.0));
                cm.setScale(brightness, brightness, brightness, 1);

                // Only planets fainter than magnitude 0 are dimmed; brighter ones are drawn
                // without a filter.
                if (skyData.planets.getMagnitude(index) > 0)
                    circlePaint2.setColorFilter(new ColorMatrixColorFilter(cm));
                else
                    circlePaint2.setColorFilter(null);

                // The bitmap is scaled so its width equals the pixel diameter, pivoting at half
                // its width on both axes.
                TextRenderer.drawRotated(canvas, bitmapCache.get(index), azimuthValue2, altitudeValue, bitmapCache.get(index).getWidth() / 2f,
                        bitmapCache.get(index).getWidth() / 2f, angle,
                        lastScale / (float) bitmapCache.get(index).getWidth(),
                        lastScale / (float) bitmapCache.get(index).getWidth(),
                        circlePaint2);
            }

            ColorFilter colorFilter = null;

            // The white multiply filter leaves colours unchanged, but supplying a non-null filter
            // is what lets drawStar draw a halo, and it is supplied only for planets fainter than
            // brightnessLimit.
            if (skyData.planets.getMagnitude(index) > brightnessLimit) {
                colorFilter = new LightingColorFilter(0xFFFFFFFF, 0);
            }
            // labelState, after its draw call above, is what drawStar reads for magnitude, size
            // and bitmap; half the pixel diameter is passed as the on-screen size.
            drawStar(canvas, labelState, slotIndex, azimuthValue2, altitudeValue, lastScale / 2, colorFilter, 50.0, 1.0);

            if (showLabels && !skyData.planets.getHidden()[slotIndex])
                switch (gridColumns) {
                    case 0:
                        break;
                    case 1:
                        // The rotation by textSize degrees about the label corner is undone by
                        // restore, so later drawing is unaffected.
                        canvas.save();
                        float angle = textSize;
                        canvas.rotate(angle, azimuthValue2 + 6, altitudeValue - 24);

                        canvas.drawBitmap(
                                bitmapFrames[slotIndex],
                                azimuthValue2 + 6,
                                altitudeValue - 24,
                                labelPaint2);
                        canvas.restore();
                        break;
                    case 2:
                   
                        // The label distance grows with the disk: an 8.7 px planet gives (8.7 +
                        // 25) / 1.5, about 22.5.
                        LabelDrawer.draw(canvas,
                                azimuthValue2,
                                altitudeValue,
                                (lastScale + 25) / 1.5f,
                                planet.getLabelBitmap(context),
                                textSize,
                                labelPaint2
                        );
                        break;
                }

        }
    }

    void drawDeepSky(Canvas canvas, int index, boolean fovDrawn, boolean drawMainLabel, float scaleX, Paint paint) {
        // Deep-sky patches are drawn only when atmosphereEnabled2 is set and the deep-sky set is
        // enabled.
        if (!atmosphereEnabled2 || !skyData.deepSky.isEnabled()) return;
        float[] pos = skyData.deepSky.getPositions();
        // Positions are stored four floats per object (x, y, half size, alpha), so index 3 reads
        // entries 12 to 15.
        int i4 = index * 4;
        float halfSize = pos[i4 + 2];
        // The fourth entry is cast to int and used as the paint alpha.
        bitmapPaint2.setAlpha((int) skyData.deepSky.getPositions()[i4 + 3]);

        // The destination is a square of side twice the half size centred on the object's
        // position.
        clipRectF.set(skyData.deepSky.getPositions()[i4] - halfSize,
                skyData.deepSky.getPositions()[i4 + 1] - halfSize,
                skyData.deepSky.getPositions()[i4] + halfSize,
                skyData.deepSky.getPositions()[i4 + 1] + halfSize);
        canvas.drawBitmap(skyData.getLayer(2), clipRect, clipRectF, bitmapPaint2);

        // A label is drawn only when requested, not hidden, and a label bitmap exists for this
        // index.
        if (drawMainLabel && !skyData.deepSky.getHidden()[index] && skyData.deepSky.getBitmaps()[index] != null) {
            LabelDrawer.draw(canvas,
                    skyData.deepSky.getPositions()[i4],
                    skyData.deepSky.getPositions()[i4 + 1],
                    halfSize,
                    skyData.deepSky.getBitmaps()[index],
                    0,
                    paint,
                    labelScale
            );
        }
    }

    // Draws the halo of an object fainter than the brightness limit; nothing is drawn without a color filter
    void drawStar(Canvas canvas, SkyObject star, int viewIndex, float screenX,
                  float screenY, float starSizeOnScreen, ColorFilter colorFilter2,
                  double ALPHA, double ALPHA_POWER) {

        // NaN magnitudes also pass this test, since it negates a less-than comparison.
        if (!(star.getMagnitude() < brightnessLimit) && colorFilter2 != null) {

            // With showHints set, the size is first adjusted by magnitude and the projection's
            // brightness factor before scaling.
            float radiusScale = showHints ? projection.scaleOf(MagnitudeMath.apply(star.getMagnitude(), star.getSize(), projection.getBrightnessFactor())) : projection.scaleOf(star.getSize());
            // The radius is capped at 1, so the halo is never drawn larger than the bitmap's own
            // size.
            float radius = radiusScale / 20 * brightnessScale;
            if (radius > 1f)
                radius = 1f;

            // Alpha falls off with the radius
            int alpha = (int) (ALPHA * Math.pow(11 * radius / starSizeOnScreen, ALPHA_POWER));
            // Halos below alpha 10 are skipped, including a NaN result, which casts to 0.
            if (alpha < 10) return;
            // Draw the star with given alpha level
            matrixValues[viewIndex] = radius;
            // The clamp keeps alpha within the 0–255 range the paint takes, since large ALPHA
            // values can exceed it.
            bitmapPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
            bitmapPaint.setColorFilter(colorFilter2);

            canvas.save();
            // Scaling about the star's screen point shrinks the halo toward that point, not toward
            // the canvas origin.
            canvas.scale(radius, radius, screenX, screenY);
            Bitmap bitmap = star.getBitmap(skyData);
            // Offset to scaled center
            canvas.drawBitmap(bitmap, screenX - skyData.haloOffset, screenY - skyData.haloOffset, bitmapPaint);
            canvas.restore();
        }
    }


}
