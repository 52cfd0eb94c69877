/*
 * Renders the sky for a RelativeLayout-based view and ties it to the render-state controller, the
 * preferences and background workers. Each frame, drawLayers2 paints back to front
 * (constellations, reference lines, labels, stars, planets, deep sky, grids, moon, trails,
 * landscape, foreground, glows, popup, markers, counters). drawSun places the sun as a bitmap or a
 * gradient disc and feeds the separate glow layer. onResume registers for preference changes,
 * reapplies settings, restores the saved view, starts the popup task and loads data on a new
 * thread; release undoes this. Two AsyncTasks recompute object and satellite positions off the UI
 * thread and publish the results on it, reading shared fields such as projection, observer and
 * centerRightAscension.
 */
package com.sollazo.mobileobservatoryfree.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.NumberFormatter;
import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyState;
import com.sollazo.mobileobservatoryfree.astro.AngleMath;
import com.sollazo.mobileobservatoryfree.astro.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.astro.CelestialBody;
import com.sollazo.mobileobservatoryfree.skyview.ImageLoader;
import com.sollazo.mobileobservatoryfree.astro.SkyDirection;
import com.sollazo.mobileobservatoryfree.astro.SkyObjectGroup;
import com.sollazo.mobileobservatoryfree.color.BlackbodyColor;
import com.sollazo.mobileobservatoryfree.color.RgbColor;
import com.sollazo.mobileobservatoryfree.control.ObserverChangeListener;
import com.sollazo.mobileobservatoryfree.control.OnResumeAction;
import com.sollazo.mobileobservatoryfree.control.RenderStateHolder;
import com.sollazo.mobileobservatoryfree.control.RotationListener;
import com.sollazo.mobileobservatoryfree.control.SelectionListener;
import com.sollazo.mobileobservatoryfree.control.SettingsListener;
import com.sollazo.mobileobservatoryfree.control.SkyListener;
import com.sollazo.mobileobservatoryfree.control.SkyRefreshListener;
import com.sollazo.mobileobservatoryfree.control.SkyUpdateListener;
import com.sollazo.mobileobservatoryfree.control.SkyViewListener;
import com.sollazo.mobileobservatoryfree.control.TextDrawListener;
import com.sollazo.mobileobservatoryfree.control.TimeListener;
import com.sollazo.mobileobservatoryfree.control.ViewChangeListener;
import com.sollazo.mobileobservatoryfree.control.ZoomListener;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawer;
import com.sollazo.mobileobservatoryfree.draw.FieldOfViewOverlay;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.tools.SearchIndex;
import com.sollazo.mobileobservatoryfree.tools.SkyTaskHandle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * The main sky view.
 */
public class SkyView extends RelativeLayout implements SkyListener, SkyUpdateListener, ObserverChangeListener, ViewChangeListener, TextDrawListener, SettingsListener, SkyViewListener, TimeListener, SharedPreferences.OnSharedPreferenceChangeListener, SelectionListener, SkyRefreshListener, ZoomListener, TimeSliderView.OnTimeChangeListener, RotationListener, ImageOrientationTool.OrientationListener {
    /**
     * Static, so its value is shared by every instance and passed to the crosshair overlay each
     * frame.
     */
    public static float displayScale;
    int viewWidth;
    SkyAnimator animator;
    ImageLoader skyLoader;
    boolean showLabels;
    SkyOverlayController skyController;
    SkyObjectGroup celestialObject;
    /**
     * Volatile because it is read by the draw code and the lifecycle methods and replaced as a
     * field, so a write becomes visible to other threads without a lock.
     */
    volatile SkyTaskHandle celestialPopup;
    protected OnResumeAction onResumeAction;
    int selectedIndex;
    SkyProjection projection;
    long lastFrameTime;
    double elapsedTime;
    private short skyWidth;
    private short toolsState;
    private short markerSize;
    float fovY;
    float centerX2;
    float centerY2;
    float moonAngularScale;
    float centerRightAscension;
    ObserverLocation observer;
    private BackgroundUpdateTask updateTask;
    private RadialGradient horizonGradient;
    RenderStateHolder viewController;
    private final float angle270 = (float) Math.toRadians(270.0);
    private final float angle315 = (float) Math.toRadians(315.0);
    float horizonLimit;
    /**
     * Angular sizes in radians, indexed by body index; drawSun writes the sun's entry before
     * sizing it.
     */
    final float[] angularSizes;
    float textSize;
    boolean dragInProgress;
    boolean showPlanets;
    boolean showEcliptic;
    boolean showHorizonLine;
    boolean showMeridian;
    boolean showCelestialEquator;
    boolean showConstellationLines;
    boolean hideSunGlow;
    boolean showGalacticPlane;
    boolean showHorizon;
    int constellationLabelMode;
    boolean showStars;
    boolean showCounters;
    boolean showConstellationArts;
    boolean naturalView;
    boolean mirrorX;
    boolean minimalLabels;
    boolean showSatelliteLabels;
    boolean autoRotate;
    boolean showLandscape;
    boolean atmosphereOn;
    boolean trueSizes;
    final LandscapeLayer landscapeLayer;
    final ClockOverlay clockOverlay;
    final ConstellationArtRenderer constellationRenderer;
    final ConstellationLineRenderer constellationLineRenderer;
    final LandscapeRenderer landscapeRenderer;
    protected boolean hasDatePosition;
    protected Bitmap cachedBitmap;
    boolean extraBrightnessBoost;
    boolean clockActive;
    boolean panEnabled;
    protected boolean displayPrefs;
    protected boolean drawPending;
    protected ObserverPanel observerPanel;
    protected SkyMenuPanel menuPanel;
    private final ArtificialSatelliteList bitmapSettings;
    protected final SkyDirection tempDirection;
    protected final SkyDirection tempDirection2;
    final GlowLayer sunGlow;
    final GlowLayer glowRenderer;
    SkyDirection lastViewDirection;
    protected boolean restoreView;
    /**
     * onResume restores the saved zoom only when this is not -1.0, so -1.0 means no saved view.
     */
    float savedZoom;
    float savedAzCenter;
    float savedAltCenter;
    Profiler profiler;
    float brightnessScale;
    int fps;
    private final ArtificialSatelliteList overlayRenderer;
    private final ColorMatrix colorMatrix;
    /**
     * Cleared at the start of every frame; holds cell ids of the form column + gridColumns * row
     * over a 50 px grid, used to keep labels apart.
     */
    protected HashSet<Integer> occupiedLabelCells;
    protected int gridColumns;
    /**
     * Per-body visibility flags; index 0 is the sun, set to 1 or 0 by drawSun each frame.
     */
    final float[] visibilityFlags;
    /**
     * Reused scratch point that computeOffset fills, so drawSun allocates no point per frame.
     */
    private final PointF offsetPoint;
    String selectedName;
    protected boolean isResumed;
    boolean observerFixed;
    final Context context;
    final Resources resources;
    final BlackbodyColor atmosphereModel;
    final float density;
    float minSunSize;
    float sunDiameter;
    final Paint infoTextPaint;
    private final Paint outlinePaint;
    final Paint markerPaint;
    final Paint labelPaint;
    final Paint symbolPaint;
    private final Paint highlightPaint;
    final Paint planetPaint;
    private final Paint sunPaint;
    final Paint constellationLabelPaint;
    final Paint starNamePaint;
    final Paint selectedNamePaint;
    final Paint cometPaint;
    final Paint asteroidPaint;
    final Paint deepSkyPaint;
    final Paint satellitePaint;
    final Paint meteorPaint;
    private final Paint moonPaint;
    final Paint referenceLinePaint;
    final Paint equatorPaint;
    final Paint horizonPaint;
    final Paint galacticPlanePaint;
    final Paint horizontalGridPaint;
    final Paint shadowPaint;
    final Paint equatorialGridPaint;
    private final Paint borderPaint;
    final Paint compassPaint;
    SkyState skyData;
    final FieldOfViewOverlay crosshair;
    final SearchIndex searchIndex;
    private float sunBitmapWidth;
    final SharedPreferences preferences;

    /**
     * Computes the sun's size and screen position, draws it as a shaded disc or a rotated bitmap
     * with an optional corona, then sets or clears the sun glow and draws the label. Body slot 0
     * in skyData.bodies is read as the sun throughout.
     */
    void drawSun(Canvas canvas) {
        CelestialBody sun = this.skyData.bodies.getSun();
        sun.update(false);
        int sunIndex = sun.getIndex();
        // Dividing by 3600 turns arcseconds into degrees before the radian conversion; for example
        // 1920 arcsec gives 0.533 degrees, about 0.0093 rad.
        this.angularSizes[sunIndex] = (float) Math.toRadians(sun.getAngularSize() / 3600.0);
        // The radian size times centerY2 gives pixels, so 0.0093 rad with centerY2 = 1000 is 9.3
        // px. Without trueSizes, that is raised to at least minSunSize * density so the sun stays
        // visible when zoomed out.
        this.sunDiameter = this.trueSizes ? this.angularSizes[sunIndex] * this.centerY2 : Math.max(this.minSunSize * this.density, this.angularSizes[sunIndex] * this.centerY2);
        float x = this.skyData.bodies.getScreenX(0);
        float y = this.skyData.bodies.getScreenY(0);
        // The screen position is stored on the body as well so other code reading it sees this
        // frame's position.
        sun.getScreenPosition().set(x, y);
        if (this.skyData.bodies.isVisible(0)) {
            this.visibilityFlags[0] = 1.0f;
            float sunRadius = this.sunDiameter / 2.0f;
            this.skyData.bodies.setScreenRadius(0, sunRadius);
            // With no loaded bitmap, the sun falls back to a radial gradient disc.
            if (this.cachedBitmap == null) {
                // -1 is opaque white, so each of the three channels read here is 255.
                skyWidth = (short) Color.red(-1);
                toolsState = (short) Color.green(-1);
                markerSize = (short) Color.blue(-1);
                // With 255 channels, the last two stops come out as 249 and 242, giving a slight
                // darkening toward the rim.
                int[] horizonColors = {Color.argb(255, skyWidth, toolsState, markerSize), Color.argb(255, skyWidth, toolsState, markerSize), Color.argb(255, (int) (skyWidth * 0.98), (int) (toolsState * 0.98), (int) (markerSize * 0.98)), Color.argb(255, (int) (skyWidth * 0.95), (int) (toolsState * 0.95), (int) (markerSize * 0.95))};
                float[] horizonOffsets = {0.f, 0.7f, 0.9f, 1.f};
                horizonGradient = new RadialGradient(x, y, sunRadius, horizonColors, horizonOffsets, Shader.TileMode.CLAMP);
                sunPaint.setShader(horizonGradient);
                canvas.drawCircle(x, y, sunRadius, sunPaint);
            } else {
                // The filter is only recomputed above horizonLimit; below it, sunPaint keeps
                // whatever filter it last had.
                if (this.skyData.bodies.getAltitude(0) > this.horizonLimit) {
                    float rs;
                    if (this.extraBrightnessBoost) {
                        // The boost scales RGB by the square root of ten times the exposure, so an
                        // exposure of 0.4 gives a factor of 2.
                        rs = (float) Math.sqrt(projection.getExposure() * 10.0);
                    } else {
                        rs = 1.0f;
                    }
                    this.colorMatrix.setScale(rs, rs, rs, 1.0f);
                    this.sunPaint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
                }
                // The position angle is shifted by -pi/2 before conversion so the bitmap's axis
                // lines up with the sun's rotation axis in screen terms.
                float angle = AngleMath.positionAngle(sun.getRotationAxis().getRightAscension(), sun.getRotationAxis().getDeclination(), (float) sun.getPositionAngle() + -1.5707964f, centerRightAscension, this.observer, this.projection, tempDirection, tempDirection2, this.skyData);
                this.skyData.getConverter().computeOffset(this.skyData.bodies.getRightAscension(0), this.skyData.bodies.getDeclination(0), centerRightAscension, this.observer.getLatitude(), this.observer.getLongitude(), this.offsetPoint);
                Bitmap bitmap = this.cachedBitmap;
                float halfSize = this.sunBitmapWidth / 2.0f;
                // Bitmap scale is sunDiameter / sunBitmapWidth, for example 32 / 256 = 0.125; the
                // offset from computeOffset is scaled by the same ratio so it matches the drawn
                // size.
                BitmapDrawer.draw(canvas, bitmap, x, y, halfSize, halfSize, angle, this.sunDiameter / this.sunBitmapWidth, this.offsetPoint.x * this.sunDiameter / this.sunBitmapWidth, this.offsetPoint.y * this.sunDiameter / this.sunBitmapWidth, this.sunPaint);
                // The corona only appears in near-full daylight, above 0.99.
                if (projection.getDaylight() > 0.99) {
                    float glowDiameter = this.skyData.coronaBitmap.getWidth();
                    // alphaBoost ramps from 0 at daylight 0.99 to 1 at 0.9999; at 0.995 it is
                    // about 0.505.
                    float alphaBoost = (float) Math.min(1.0, (projection.getDaylight() - 0.99) / 0.0099);
                    float sunGlowScale;
                    if (this.extraBrightnessBoost) {
                        // Without the boost the corona scale is a fixed 1, so alphaBoost only
                        // takes effect when the boost is on.
                        sunGlowScale = (float) (alphaBoost * Math.sqrt(projection.getExposure() / 100.0));
                    } else {
                        sunGlowScale = 1.0f;
                    }
                    this.colorMatrix.setScale(sunGlowScale, sunGlowScale, sunGlowScale, 1.0f);
                    this.sunPaint.setColorFilter(new ColorMatrixColorFilter(this.colorMatrix));
                    // The corona uses the same angle, scale and offset as the sun bitmap, but is
                    // centred on half its own width.
                    BitmapDrawer.draw(canvas, this.skyData.coronaBitmap, x, y, glowDiameter / 2.0f, glowDiameter / 2.0f, angle, this.sunDiameter / this.sunBitmapWidth, this.offsetPoint.x * this.sunDiameter / this.sunBitmapWidth, this.offsetPoint.y * this.sunDiameter / this.sunBitmapWidth, this.sunPaint);
                }
            }
            // The glow is hidden only when hideSunGlow and atmosphereOn are both true.
            this.sunGlow.setVisible(!this.hideSunGlow || !this.atmosphereOn);
            if (this.projection.isGlowSuppressed()) {
                this.sunGlow.clear();
            } else {
                // The dim factor is 1 at daylight 0.945 or lower, falls to 0 at 0.995 or higher
                // and is quadratic in between; at 0.97 the clamped 0.025 * 20 = 0.5 gives 1 - 0.25
                // = 0.75.
                double atmDimFactor = 1.0 - Math.pow(Math.max(0.0, Math.min(0.05, this.projection.getDaylight() - 0.945)) * 20.0, 2.0);
                double azimuth = this.skyData.bodies.getAzimuth(0);
                double altitude = this.skyData.bodies.getAltitude(0);
                GlowLayer glow;
                float glowRadius;
                int glowColor;
                double glowBrightness;
                double glowExposure;
                float landscapeFactor;
                // With the atmosphere on, the glow takes the sun's altitude-dependent color and
                // the projection exposure, and the landscape factor follows the real azimuth and
                // altitude.
                if (this.atmosphereOn) {
                    RgbColor rayleighColor = this.atmosphereModel.getSunColor(this.skyData.bodies.getAltitude(0), this.atmosphereModel.getIntensity());
                    glow = this.sunGlow;
                    glowRadius = this.brightnessScale * sunRadius;
                    glowColor = BlackbodyColor.toArgb(rayleighColor, this.projection.getExposure());
                    glowBrightness = rayleighColor.getBrightness() * atmDimFactor;
                    glowExposure = this.projection.getExposure();
                    landscapeFactor = this.landscapeRenderer.getVisibility(azimuth, altitude);
                } else {
                    double skyLuminance = this.atmosphereModel.getIntensity();
                    RgbColor daytimeColor = new RgbColor(skyLuminance, skyLuminance, skyLuminance);
                    // The landscape factor is computed here, before azimuth and altitude are
                    // overwritten below, so it still uses the sun's real direction.
                    landscapeFactor = this.showLandscape ? this.landscapeRenderer.getVisibility(azimuth, altitude) : 1.0f;
                    glow = this.sunGlow;
                    azimuth = 1.0;
                    altitude = 1.0;
                    glowRadius = this.brightnessScale * sunRadius;
                    glowColor = BlackbodyColor.toArgb(daytimeColor, 5000.0);
                    glowBrightness = daytimeColor.getBrightness() * atmDimFactor;
                    // Exposure follows zoom: zoom 2 gives 4 / 2 = 2, and a very small zoom gives a
                    // large quotient bounded by the 200 passed to clampFloat.
                    glowExposure = clampFloat(4.0f / this.viewController.getZoom(), 1.0f, 200.0f);
                }
                glow.set(azimuth, altitude, x, y, glowRadius, glowColor, glowBrightness, glowExposure, landscapeFactor);
            }
            if (this.showLabels && !this.minimalLabels && !this.skyData.bodies.getHiddenLabels()[sunIndex]) {
                LabelDrawer.drawLabel(canvas, x, y, this.sunDiameter / 2.0f, sun.getName(this.context), textSize, this.labelPaint);
            }
        } else {
            // A sun below the visible area drops its flag and its glow so no stale glow from an
            // earlier frame is drawn.
            visibilityFlags[0] = 0.0f;
            this.sunGlow.clear();
        }
    }

    // stops all running threads
    public void release() {
        // Dropping the pending action keeps a later onResume from running it after teardown.
        this.onResumeAction = null;
        this.viewController.getObserver();
        this.stopTimers();
        this.stopSensors();
        this.releaseResources();
        this.skyLoader.cancel();
        // updateTask may never have been created, hence the null check; cancel(true) also
        // interrupts a running background pass.
        if (this.updateTask != null) {
            this.updateTask.cancel(true);
        }
        if (this.animator != null) {
            this.animator.stop();
        }
        this.searchIndex.close();
        // Pairs with the registration in onResume so preference changes stop reaching a released
        // view.
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        if (this.celestialPopup != null) {
            this.celestialPopup.stop();
            this.celestialPopup.release();
            this.celestialPopup.clear();
        }
    }

    /**
     * Drawing order is the stacking order: later calls paint over earlier ones. When skyController
     * is active, the detailed layers are replaced by drawSimpleView, which is skipped while a drag
     * is in progress.
     */
    void drawLayers2(Canvas canvas) {
        this.occupiedLabelCells.clear();
        if (!this.skyController.isActive()) {
            // Constellation lines and art appear only when the projection is dark or the
            // atmosphere is off, so daylight sky hides them.
            if (this.projection.isDark() || !this.atmosphereOn) {
                this.constellationLineRenderer.draw(canvas, this.showConstellationLines, this.projection);
            }
            if (this.projection.isDark() || !this.atmosphereOn) {
                this.constellationRenderer.draw(canvas, this.showConstellationArts, this.projection);
            }
            this.drawReferenceLine(canvas, this.skyData.eclipticLine, this.context.getResources().getString(R.string.Ecliptic), this.showEcliptic, this.referenceLinePaint, true);
            this.drawReferenceLine(canvas, this.skyData.meridianLine, this.context.getResources().getString(R.string.LocalMeridian), this.showMeridian, this.referenceLinePaint, true);
            this.drawReferenceLine(canvas, this.skyData.equatorLine, this.context.getResources().getString(R.string.CelestialEquator), this.showCelestialEquator, this.equatorPaint, true);
            this.drawEquatorialGrid(canvas, this.skyData.equatorialGrid, this.skyData.equatorialGridLines, this.context.getResources().getString(R.string.EmptyString), this.showPlanets, this.equatorialGridPaint);
            // Galactic plane and star or constellation names show when the horizon is off, the sky
            // is dark, or the atmosphere is off.
            if (!this.showHorizon || this.projection.isDark() || !this.atmosphereOn) {
                this.drawReferenceLine(canvas, this.skyData.galacticPlaneLine, this.context.getResources().getString(R.string.GalacticPlane), this.showGalacticPlane, this.galacticPlanePaint, true);
            }
            if (!this.showHorizon || this.projection.isDark() || !this.atmosphereOn) {
                this.drawLabels(canvas, this.skyData.constellationLabels, this.showLabels && this.constellationLabelMode != 0, this.constellationLabelPaint);
                this.drawLabels(canvas, this.skyData.starLabels, this.showStars, this.starNamePaint);
                // The selected name is redrawn in the highlight paint only while the popup is
                // active.
                if (this.selectedName != null && this.celestialPopup != null && this.celestialPopup.isActive()) {
                    this.drawSelectedLabel(canvas, this.selectedName, this.skyData.starLabels, !this.autoRotate, this.selectedNamePaint);
                    this.drawSelectedLabel(canvas, this.selectedName, this.skyData.constellationLabels, !this.autoRotate, this.selectedNamePaint);
                }
            }
            if (this.celestialPopup != null && this.celestialPopup.isActive()) {
                // The index is checked against the group size before reading coordinates; for x =
                // 130, y = 75 and gridColumns = 20, the taken cell is 2 + 20 * 1 = 22.
                if (this.celestialObject != null && this.selectedIndex < this.celestialObject.size()) {
                    // marks the 50 px grid cell taken by the selected object
                    int cell = (int) (this.celestialObject.getX(this.selectedIndex) / 50.0f) + this.gridColumns * (int) (this.celestialObject.getY(this.selectedIndex) / 50.0f);
                    this.occupiedLabelCells.add(cell);
                }
            }
            // Stars are drawn in every detailed frame; their daylight visibility is left to
            // drawStars.
            this.drawStars(canvas, this.skyData.starField);
            if (this.projection.isDark() || !this.atmosphereOn) {
                // Planets, minor bodies and deep-sky objects share the same dark-or-no-atmosphere
                // rule as the constellations.
                this.drawPlanets(canvas);
                this.drawMinorBodies(canvas);
                this.drawPlanetLines(canvas);
                this.drawPlanetLabels(canvas);
                this.drawDeepSky(canvas);
                this.drawDeepSkyLabels(canvas);
            }
        } else if (!this.dragInProgress) {
            drawSimpleView(canvas);
        }
        // The horizontal grid is drawn in every frame, after the sky layers, with dragInProgress
        // passed as its flag.
        this.drawHorizontalGrid(canvas, this.skyData.horizontalGrid, this.skyData.horizontalGridLines, this.context.getResources().getString(R.string.EmptyString), this.dragInProgress, this.horizontalGridPaint);
        this.skyController.draw(canvas, this.projection);
        // The moon body and label are always drawn, but surface details follow the
        // dark-or-no-atmosphere rule and are hidden while skyController is active.
        this.drawMoon(canvas);
        if (!this.skyController.isActive() && (this.projection.isDark() || !this.atmosphereOn)) {
            this.drawMoonDetails(canvas);
        }
        this.drawMoonLabel(canvas);
        if (this.viewController.getTrackedObjects().size() > 0) {
            this.drawTrails(canvas);
        }
        if (this.clockActive) {
            this.clockOverlay.draw(canvas, this.minimalLabels);
        }
        this.landscapeLayer.draw(canvas, this.minimalLabels);

        // The landscape is updated for the current projection before it is drawn, but only when it
        // is shown.
        if (showLandscape) this.landscapeRenderer.update(projection, true);
        this.landscapeRenderer.draw(canvas, showLandscape);

        this.drawReferenceLine(canvas, this.skyData.horizonLine, this.context.getResources().getString(R.string.Horizon), this.showHorizonLine, this.horizonPaint, true);
        this.drawForeground(canvas);
        crosshair.draw(canvas, centerRightAscension, observer, this.viewController.getOverlayMode(), projection, displayScale, centerX2, this.viewController.getZoom());

        // Glows are painted after the landscape and foreground so they light up over them.
        sunGlow.drawGlow(canvas);
        glowRenderer.draw(canvas);
        if (this.celestialPopup != null && this.celestialPopup.isActive()) {
            if (this.celestialObject != null && this.selectedIndex < this.celestialObject.size()) {
                // The popup is placed at the selected object's current screen position and size,
                // with the same bounds check as above.
                this.celestialPopup.draw(canvas, this.celestialObject.getX(this.selectedIndex), this.celestialObject.getY(this.selectedIndex), this.celestialObject.getSize(this.selectedIndex), 0.0f, this.textSize);
            }
        }

        this.drawMarkers(canvas);
        this.drawOverlays(canvas);

        // frame rate and exposure time
        if (this.showCounters) {
            canvas.drawText(Integer.toString(this.fps) + "fps", (float) (this.viewWidth / 2), 20.0f, this.infoTextPaint);
            // Dividing the exposure by 400 gives seconds: 800 gives 2.0 s, shown with one decimal;
            // 100 gives 0.25 s, shown as 1/4s; exactly 0.5 goes to the fraction form, 1/2s.
            double exposuretime = this.projection.getExposure() / 400.0;
            String exposuretimeStr;
            if (exposuretime > 0.5)
                exposuretimeStr = NumberFormatter.format(exposuretime, 1, "s");
            else
                exposuretimeStr = "1/" + Integer.toString((int) (1.0 / exposuretime)) + "s";
            canvas.drawText(exposuretimeStr, (float) (this.viewWidth / 2), infoTextPaint.getTextSize() + 20.0f, this.infoTextPaint);
        }

        // speed in °/s
        this.elapsedTime = AngleMath.angularDistance(this.viewController.getViewDirection(), lastViewDirection) * 57.29577951308232 * this.fps;
        // The next frame measures its speed against the direction stored here.
        this.lastViewDirection = this.viewController.getViewDirection().copy();
    }

    /**
     * Resumes in profiled stages: listeners and settings first, then observer and view restore,
     * then the data load on a separate thread, time state and updates, and finally any one-shot
     * action.
     */
    public void onResume() {
        this.profiler.start("SkyView:onResume1");
        // Registered here and unregistered in release, so preference callbacks only arrive between
        // the two.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        this.readDisplaySettings();
        this.isResumed = true;
        this.profiler.stop("SkyView:onResume1");
        this.profiler.start("SkyView:onResume2");
        this.applyPreferences(this.preferences, "");
        this.profiler.stop("SkyView:onResume2");
        this.profiler.start("SkyView:onResume3");
        // The observer is set once from the controller and again at the end of stage 3, after it
        // may have been replaced from the observer settings.
        this.setObserverLocation(this.viewController.getObserver(), false);
        if (this.celestialPopup != null) {
            // Exceptions from updateSatellites are caught and printed so they don't escape the
            // popup's callback.
            this.celestialPopup.setListener((SkyTaskHandle.ResultListener) result -> {
                try {
                    updateSatellites(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            this.celestialPopup.start();
        }
        // A fixed observer keeps its current location instead of taking the one from the settings.
        if (!this.observerFixed) {
            this.observer = this.viewController.getObserverSettings().getLocation();
        }
        // The saved zoom and centre are restored only when one was saved, restoreView and
        // hasDatePosition are set, and no resume action is pending, so a pending action decides
        // the view instead.
        if (this.viewController != null && savedZoom != -1.0f && restoreView && hasDatePosition && onResumeAction == null) {
            this.viewController.setZoom(savedZoom, true, true, true);
            this.viewController.setViewCenter(savedAzCenter, savedAltCenter, 0.0, true);
        }
        this.profiler.stop("SkyView:onResume3");
        this.profiler.start("SkyView:onResume4");
        this.setObserverLocation(this.observer, false);
        this.profiler.stop("SkyView:onResume4");
        this.profiler.start("SkyView:onResume5");
        // loadData runs on a plain new thread so onResume returns without waiting for it.
        new Thread(() -> loadData()).start();
        this.profiler.stop("SkyView:onResume5");
        this.applyTimeState(this.viewController.getTimeState());
        this.viewController.resume();
        this.resumeUpdates();
        // The action runs once with the controller and is then cleared, so a later resume won't
        // repeat it.
        if (this.onResumeAction != null) {
            this.onResumeAction.run(this.viewController);
            this.onResumeAction = null;
        }
    }

    /**
     * Only timers stop here; sensors, tasks and the preference listener stay until release.
     */
    public void onPause() {
        this.stopTimers();
    }

    /**
     * Subscribes this view to eleven controller events and skyController to four, then starts and
     * unpauses the controller.
     */
    public void registerListeners() {
        this.viewController.addListener((ObserverChangeListener) this);
        this.viewController.addListener((TimeListener) this);
        this.viewController.addListener((SkyUpdateListener) this);
        this.viewController.addListener((TextDrawListener) this);
        this.viewController.addListener((SkyListener) this);
        this.viewController.addListener((SettingsListener) this);
        this.viewController.addListener((SkyViewListener) this);
        this.viewController.addListener((SelectionListener) this);
        this.viewController.addListener((ZoomListener) this);
        this.viewController.addListener((SkyRefreshListener) this);

        this.viewController.addListener((RotationListener) skyController);
        this.viewController.addListener((SkyUpdateListener) skyController);
        this.viewController.addListener((RotationListener) this);
        this.viewController.addListener((ObserverChangeListener) skyController);
        this.viewController.addListener((ZoomListener) skyController);
        this.viewController.start();
        this.viewController.setPaused(false);
    }

    /**
     * Makes the same fifteen subscriptions as registerListeners but leaves the controller's
     * running and paused state unchanged.
     */
    public void addListeners() {
        this.viewController.addListener((ObserverChangeListener) this);
        this.viewController.addListener((TimeListener) this);
        this.viewController.addListener((SkyUpdateListener) this);
        this.viewController.addListener((TextDrawListener) this);
        this.viewController.addListener((SkyListener) this);
        this.viewController.addListener((SettingsListener) this);
        this.viewController.addListener((SkyViewListener) this);
        this.viewController.addListener((SelectionListener) this);
        this.viewController.addListener((ZoomListener) this);
        this.viewController.addListener((SkyRefreshListener) this);

        this.viewController.addListener((RotationListener) skyController);
        this.viewController.addListener((SkyUpdateListener) skyController);
        this.viewController.addListener((RotationListener) this);
        this.viewController.addListener((ObserverChangeListener) skyController);
        this.viewController.addListener((ZoomListener) skyController);
    }

    /**
     * Recomputes object positions on AsyncTask's worker thread; the loader then runs on the UI
     * thread, and only if the task was not cancelled.
     */
    private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            SkyView.this.updateObjectPositions();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!this.isCancelled()) {
                SkyView.this.skyLoader.load(SkyView.this.centerX2, SkyView.this.celestialPopup, SkyView.this.observer);
            }
        }

        @Override
        protected void onCancelled() {
            SkyView.this.skyLoader.reset();
        }
    }

    /**
     * Refreshes both satellite catalogs for the current view off the UI thread, then hands the
     * merged items and names to the overlay renderer on the UI thread.
     */
    private class LoadPageTask extends AsyncTask<Void, Void, ArtificialSatelliteList> {

        private Map<String, ArtificialSatelliteList> pendingItems;
        private ArrayList<String> pendingNames;

        @Override
        protected void onPreExecute() {
            // Star render parameters are set on the UI thread before the background step starts.
            super.onPreExecute();
            SkyView.this.setStarArrayRenderParameters(SkyView.this.skyData.starArray);
        }

        @Override
        protected void onPostExecute(ArtificialSatelliteList result) {
            if (!this.isCancelled()) {
                // The same non-empty check as in doInBackground, so pendingItems and pendingNames
                // are only used when they were filled.
                if (SkyView.this.skyData.satelliteCatalog.getNames().size() > 0) {
                    SkyView.this.overlayRenderer.set(this.pendingItems, this.pendingNames);
                    SkyView.this.overlayRenderer.setShowLabels(SkyView.this.showSatelliteLabels);
                }
                if (SkyView.this.overlayRenderer != null && SkyView.this.skyData.satelliteCatalog.getNames().size() > 0) {
                    // bitmapSettings takes its values from overlayRenderer only after
                    // overlayRenderer has been given this pass's satellites.
                    SkyView.this.bitmapSettings.copyFrom(SkyView.this.overlayRenderer);
                }
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected ArtificialSatelliteList doInBackground(Void... voids) {
            // Both catalogs get the same view geometry: centre right ascension, observer latitude
            // and longitude, sine and cosine of the view rotation, elevation, half the view size,
            // horizon limit, projection centre, scale, and the camera roll's cosine and sine.
            SkyView.this.skyData.satelliteCatalog.setViewParameters(SkyView.this.centerRightAscension, (float) SkyView.this.observer.getLatitude(), (float) SkyView.this.observer.getLongitude(), (float) Math.sin(SkyView.this.viewController.getViewDirection().getRotationAngle()), (float) Math.cos(SkyView.this.viewController.getViewDirection().getRotationAngle()), (float) SkyView.this.viewController.getViewDirection().getElevation(), SkyView.this.projection.getViewSize() / 2.0f, SkyView.this.horizonLimit, SkyView.this.projection.getCenter().x, SkyView.this.projection.getCenter().y, SkyView.this.projection.getScale(), (float) Math.cos(SkyView.this.projection.getCamera().getRoll()), (float) Math.sin(SkyView.this.projection.getCamera().getRoll()));
            SkyView.this.skyData.extraSatelliteCatalog.setViewParameters(SkyView.this.centerRightAscension, (float) SkyView.this.observer.getLatitude(), (float) SkyView.this.observer.getLongitude(), (float) Math.sin(SkyView.this.viewController.getViewDirection().getRotationAngle()), (float) Math.cos(SkyView.this.viewController.getViewDirection().getRotationAngle()), (float) SkyView.this.viewController.getViewDirection().getElevation(), SkyView.this.projection.getViewSize() / 2.0f, SkyView.this.horizonLimit, SkyView.this.projection.getCenter().x, SkyView.this.projection.getCenter().y, SkyView.this.projection.getScale(), (float) Math.cos(SkyView.this.projection.getCamera().getRoll()), (float) Math.sin(SkyView.this.projection.getCamera().getRoll()));
            SkyView.this.skyData.satelliteCatalog.update();
            // Only the extra catalog is given the projection time when it updates.
            SkyView.this.skyData.extraSatelliteCatalog.update(SkyView.this.projection.getTime());
            if (SkyView.this.skyData.satelliteCatalog.getNames().size() > 0) {
                // When the main catalog has names, the extra catalog's items are added to its map
                // (entries with the same key are replaced) and its names are appended.
                this.pendingItems = SkyView.this.skyData.satelliteCatalog.getItems();
                this.pendingItems.putAll(SkyView.this.skyData.extraSatelliteCatalog.getItems());
                this.pendingNames = SkyView.this.skyData.satelliteCatalog.getNames();
                this.pendingNames.addAll(SkyView.this.skyData.extraSatelliteCatalog.getNames());
            }
            // The result is always null; the data is passed through the task's fields.
            return null;
        }

    }

    /**
     * Keeps a minimum interval, floored at 0.03, and the time of the last event, where 0 means
     * none has been recorded; for example, 0.01 is raised to 0.03.
     */
    class Throttle {

        final double minInterval;
        long lastTime;

        Throttle(double minInterval) {
            this.lastTime = 0L;
            this.minInterval = Math.max(0.03, minInterval);
        }

        /**
         * Setting lastTime back to 0 makes the next event look like the first.
         */
        void reset() {
            this.lastTime = 0L;
        }
    }
}
