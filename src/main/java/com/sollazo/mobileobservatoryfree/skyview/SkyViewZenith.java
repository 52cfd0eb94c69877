/*
 * A fixed sky view that keeps its own "Zenith" set of display preferences and renders stars,
 * lines, deep-sky objects and a landscape over a black background. Preferences move three ways:
 * putDefaultPreferences seeds an editor, writePreferences and restorePreferences stream the same
 * fields in one fixed order, and applyPreferences turns stored values into view flags and
 * projection, atmosphere and renderer settings. Each frame, updateFrame2 recomputes the
 * projection, render parameters and layer contents, and drawFrame paints them through drawLayers2
 * before advancing the view controller's animations. onSizeChanged derives a zoom range that pinch
 * gestures in onTouchEvent are held within.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.ProjectionSync;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.RenderParams;
import com.sollazo.mobileobservatoryfree.TextSizer;
import com.sollazo.mobileobservatoryfree.astro.AngleMath;
import com.sollazo.mobileobservatoryfree.astro.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.astro.Astronomy;
import com.sollazo.mobileobservatoryfree.astro.SkyModel;
import com.sollazo.mobileobservatoryfree.astro.SkyObject;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.model.RenderStateHolder;
import com.sollazo.mobileobservatoryfree.settings.ColorTheme;
import com.sollazo.mobileobservatoryfree.settings.DisplayPrefs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A SkyView that is re-aimed at the same fixed direction on every frame, with pan and pinch-zoom
 * touch handling and its own preference keys.
 */
public class SkyViewZenith extends SkyView {

    /**
     * Lowest zoom that pinch zooming allows; derived from screen geometry in onSizeChanged and
     * also used there as the starting zoom.
     */
    private float zenithScale;
    /**
     * Highest zoom that pinch zooming allows, always three times zenithScale.
     */
    private float zenithScaleTriple;

    /**
     * Clears hasDatePosition right after the base constructor runs.
     */
    public SkyViewZenith(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasDatePosition = false;
    }

    /**
     * Puts default values into the given editor without committing it, so the caller must apply or
     * commit. The fallback defaults in writePreferences match the values set here. Two grid keys
     * written here are not part of the write/restore stream.
     */
    public static void putDefaultPreferences(SharedPreferences.Editor edit) {
        edit.putBoolean("preferenceShowHorizontalGrid", false);
        edit.putBoolean("preferenceShowEquatorialGrid", false);
        edit.putBoolean("preferenceShowEclipticZenith", false);
        edit.putBoolean("preferenceShowStarLabelsZenith", true);
        edit.putString("preferenceMagnitudeLimitDeepSkyZenith", "16");
        edit.putBoolean("preferenceShowMeteorShowersZenith", true);
        edit.putBoolean("preferenceShowMeteorShowerLabelsZenith", false);
        edit.putBoolean("preferenceShowDeepSkyZenith", true);
        edit.putString("preferenceSetPlanetLabelsZenith", "2");
        edit.putBoolean("preferenceShowMinorPlanetLabelsZenith", true);
        edit.putBoolean("preferenceShowMinorPlanetsZenith", false);
        edit.putBoolean("preferenceShowCometsZenith", false);
        edit.putString("preferenceShowConstellationLabelsZenith", "2");
        edit.putBoolean("preferenceShowConstellationLinesZenith", true);
        edit.putBoolean("preferenceShowConstellationArtsZenith", false);
        edit.putBoolean("preferenceRealisticMoonBrightnessZenith", false);
        edit.putBoolean("preferenceShowMilkyWayZenith", true);
        edit.putBoolean("preferenceShowGalacticPlaneZenith", false);
        edit.putFloat(SkyViewSetting.RelativeStarSize.getKey(), SkyViewSetting.RelativeStarSize.getDefault());
        edit.putBoolean("ShowLabelsZenith", true);
        edit.putFloat(SkyViewSetting.StarFieldDepthZenith.getKey(), SkyViewSetting.StarFieldDepthZenith.getDefault());
        edit.putFloat(SkyViewSetting.AbsoluteStarSizeZenith.getKey(), SkyViewSetting.AbsoluteStarSizeZenith.getDefault());
        edit.putFloat(SkyViewSetting.LightPollutionZenith.getKey(), SkyViewSetting.LightPollutionZenith.getDefault());
        edit.putFloat(SkyViewSetting.HazeBrightnessZenith.getKey(), SkyViewSetting.HazeBrightnessZenith.getDefault());
        edit.putFloat(SkyViewSetting.ExposureCompensationZenith.getKey(), SkyViewSetting.ExposureCompensationZenith.getDefault());
        edit.putFloat(SkyViewSetting.ObserverElevationZenith.getKey(), SkyViewSetting.ObserverElevationZenith.getDefault());
        edit.putFloat(SkyViewSetting.MilkyWayBrightnessZenith.getKey(), SkyViewSetting.MilkyWayBrightnessZenith.getDefault());
        edit.putFloat(SkyViewSetting.LabelSizeConstellationsZenith.getKey(), SkyViewSetting.LabelSizeConstellationsZenith.getDefault());
        edit.putFloat(SkyViewSetting.LabelSizeObjectsZenith.getKey(), SkyViewSetting.LabelSizeObjectsZenith.getDefault());
        edit.putFloat(SkyViewSetting.LabelSizeDirectionsZenith.getKey(), SkyViewSetting.LabelSizeDirectionsZenith.getDefault());
        edit.putFloat(SkyViewSetting.ConstellationLinesAlphaZenith.getKey(), SkyViewSetting.ConstellationLinesAlphaZenith.getDefault());
        edit.putFloat(SkyViewSetting.ConstellationArtsBrightnessZenith.getKey(), SkyViewSetting.ConstellationArtsBrightnessZenith.getDefault());
        edit.putFloat(SkyViewSetting.LabelsAlphaZenith.getKey(), SkyViewSetting.LabelsAlphaZenith.getDefault());
        edit.putBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false);
    }

    /**
     * Reads values back in exactly the order writePreferences writes them: three UTF strings and
     * booleans first, then fourteen floats with one boolean among them, then an optional final
     * boolean. Moving, adding or removing a read without the same change in writePreferences
     * shifts every later field. A stream that ends early makes the read methods throw, and the
     * IOException reaches the caller; edits already put stay in the editor uncommitted.
     */
    public static void restorePreferences(ObjectInputStream bstoi, SharedPreferences.Editor edit, int version, int invert) throws IOException {
        edit.putBoolean("preferenceShowEclipticZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowStarLabelsZenith", bstoi.readBoolean());
        edit.putString("preferenceMagnitudeLimitDeepSkyZenith", bstoi.readUTF());
        edit.putBoolean("preferenceShowMeteorShowersZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowMeteorShowerLabelsZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowDeepSkyZenith", bstoi.readBoolean());
        edit.putString("preferenceSetPlanetLabelsZenith", bstoi.readUTF());
        edit.putBoolean("preferenceShowMinorPlanetLabelsZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowMinorPlanetsZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowCometsZenith", bstoi.readBoolean());
        edit.putString("preferenceShowConstellationLabelsZenith", bstoi.readUTF());
        edit.putBoolean("preferenceShowConstellationLinesZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowConstellationArtsZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceRealisticMoonBrightnessZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowMilkyWayZenith", bstoi.readBoolean());
        edit.putBoolean("preferenceShowGalacticPlaneZenith", bstoi.readBoolean());
        edit.putFloat(SkyViewSetting.RelativeStarSizeZenith.getKey(), bstoi.readFloat());
        edit.putBoolean("ShowLabelsZenith", bstoi.readBoolean());
        edit.putFloat(SkyViewSetting.StarFieldDepthZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.AbsoluteStarSizeZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.LightPollutionZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.HazeBrightnessZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.ExposureCompensationZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.ObserverElevationZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.MilkyWayBrightnessZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.LabelSizeConstellationsZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.LabelSizeObjectsZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.LabelSizeDirectionsZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.ConstellationLinesAlphaZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.ConstellationArtsBrightnessZenith.getKey(), bstoi.readFloat());
        edit.putFloat(SkyViewSetting.LabelsAlphaZenith.getKey(), bstoi.readFloat());
        // Only streams with a version above 2 carry the realistic-star-brightness flag; older
        // streams end after the labels-alpha float, so reading further would run past their data.
        if (version > 2)
            edit.putBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", bstoi.readBoolean());
    }

    /**
     * Writes 32 values in a fixed order that restorePreferences mirrors. Missing keys fall back to
     * the same defaults as putDefaultPreferences. The trailing realistic-star-brightness boolean
     * is always written, so a reader must treat this output as version 3 or later.
     */
    public static void writePreferences(ObjectOutputStream bstoo, SharedPreferences preferences) throws IOException {
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowEclipticZenith", false));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowStarLabelsZenith", true));
        bstoo.writeUTF(preferences.getString("preferenceMagnitudeLimitDeepSkyZenith", "16"));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowMeteorShowersZenith", true));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowMeteorShowerLabelsZenith", false));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowDeepSkyZenith", true));
        bstoo.writeUTF(preferences.getString("preferenceSetPlanetLabelsZenith", "2"));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowMinorPlanetLabelsZenith", true));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowMinorPlanetsZenith", false));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowCometsZenith", false));
        bstoo.writeUTF(preferences.getString("preferenceShowConstellationLabelsZenith", "2"));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowConstellationLinesZenith", true));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowConstellationArtsZenith", false));
        bstoo.writeBoolean(preferences.getBoolean("preferenceRealisticMoonBrightnessZenith", false));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowMilkyWayZenith", true));
        bstoo.writeBoolean(preferences.getBoolean("preferenceShowGalacticPlaneZenith", false));
        bstoo.writeFloat(SkyViewSetting.RelativeStarSizeZenith.getValue(preferences));
        bstoo.writeBoolean(preferences.getBoolean("ShowLabelsZenith", true));
        bstoo.writeFloat(SkyViewSetting.StarFieldDepthZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.AbsoluteStarSizeZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.LightPollutionZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.HazeBrightnessZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.ExposureCompensationZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.ObserverElevationZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.MilkyWayBrightnessZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.LabelSizeConstellationsZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.LabelSizeObjectsZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.LabelSizeDirectionsZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.ConstellationLinesAlphaZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.ConstellationArtsBrightnessZenith.getValue(preferences));
        bstoo.writeFloat(SkyViewSetting.LabelsAlphaZenith.getValue(preferences));
        bstoo.writeBoolean(preferences.getBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false));
    }

    /**
     * Recomputes paint and renderer alphas from the projection's fade factor and zoom state. It is
     * called every frame from updateFrame2 after updateSkyColors. When projection is null nothing
     * changes and every paint keeps its previous alpha.
     */
    @Override
    void updateAlphas() {
        if (projection != null) {
            float alpha = projection.fadeFactor(2.0);
            double r = projection.getDistance();
            double distanceToFOV = projection.getFovDistance();
            // alphaZoom lies between 0 and 2: the product is clamped to [0,1] and then doubled.
            // Example: r = 1e-6 gives min(1, 0.1) = 0.1; with a FOV distance of 50 that is 0.1 ×
            // 50 / 10 = 0.5, doubled to 1.0. factorAtmosphere is 1 up to zoom level 4 and falls
            // with the square beyond that: zoom 8 gives (0.5)² = 0.25.
            double alphaZoom = Math.min(1, Math.max(0, Math.min(1, 0.0000001 / r) * distanceToFOV / 10)) * 2;
            double factorAtmosphere = Math.pow(Math.min(1, 4f / projection.getZoomLevel()), 2D);

            // Constellation art brightness is scaled by both the zoom factor and the atmosphere
            // factor, so it fades at high zoom levels, where lines and labels are not affected.
            int alphaConstellationArt = (int) (SkyViewSetting.ConstellationArtsBrightness.getValue(preferences) * Math.pow(alphaZoom, 1.0) * factorAtmosphere);

            constellationRenderer.setAlpha(clampInt(alphaConstellationArt, 0, 255));

            lineAlpha = (int) (SkyViewSetting.ConstellationLinesAlphaZenith.getValue(preferences) * Math.pow(alphaZoom, 1.0));

            // hoverIndex holds the constellation label alpha here, not an index: the labels-alpha
            // setting scaled by alphaZoom.
            hoverIndex = (int) (SkyViewSetting.LabelsAlphaZenith.getValue(preferences) * Math.pow(alphaZoom, 1.0));
            // The compound assignment truncates back to int after scaling by the zoom level held
            // in [0.6, 1]; for example 200 at zoom 0.3 becomes 200 × 0.6 = 120.
            hoverIndex *= clampFloat(projection.getZoomLevel(), 0.6f, 1);

            constellationTextPaint.setAlpha(clampInt(hoverIndex, 0, 255));

            // Ecliptic, celestial and grid paints all share the one lineAlpha value.
            eclipticPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            celestialPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            gridPaint.setAlpha(clampInt((int) lineAlpha, 0, 255));
            // Raising alpha to the 0.3 power makes label paints fade more slowly than the fade
            // factor itself: alpha 0.5 gives about 0.81 of full strength.
            circlePaint.setAlpha(clampInt((int) (2f * SkyViewSetting.LabelsAlphaZenith.getValue(preferences) * Math.pow(alpha, 0.3)), 0, 255));
            constellationPaint.setAlpha(clampInt((int) (2f * SkyViewSetting.LabelsAlphaZenith.getValue(preferences) * Math.pow(alpha, 0.3)), 0, 255));
            planetPaint.setAlpha(clampInt((int) (200f * alpha), 0, 255));
            axisPaint.setAlpha(clampInt((int) (2f * SkyViewSetting.LabelsAlphaZenith.getValue(preferences) * alpha), 0, 255));
            haloPaint.setAlpha(clampInt((int) (230f * alpha), 0, 255));
            labelPaint2.setAlpha(clampInt((int) (2f * SkyViewSetting.LabelsAlphaZenith.getValue(preferences) * Math.pow(alpha, 0.3)), 0, 255));
            constellationArtPaint.setAlpha(clampInt((int) (250f * alpha), 0, 255));
            artPaint.setAlpha(clampInt((int) (SkyViewSetting.LabelsAlphaZenith.getValue(preferences) * 1.5 * alpha), 0, 255));
            borderPaint.setAlpha(clampInt((int) (120f * alpha), 0, 255));
        }
    }

    /**
     * Loads text scale factors from the three Zenith label-size settings, then sizes each label
     * paint. Object labels go through objectSize and the direction paint through directionSize.
     * The FPS, ecliptic and telrad paints take raw dimensions without any user scaling.
     */
    @Override
    void updateLabelSizes() {
        TextSizer.loadScales(context, SkyViewSetting.LabelSizeObjectsZenith, SkyViewSetting.LabelSizeConstellationsZenith, SkyViewSetting.LabelSizeDirectionsZenith);
        this.labelPaint2.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelPlanet)));
        this.haloPaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
        this.axisPaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelComet)));
        this.constellationPaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.circlePaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.borderPaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelStar)));
        this.artPaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
        // scaleY and minorLabelSize are read back from paints sized just above, so these two lines
        // must stay after those setTextSize calls. drawStar passes scaleY to LabelDrawer.
        this.scaleY = this.constellationPaint.getTextSize();
        this.minorLabelSize = this.haloPaint.getTextSize();
        // These paints take the resource dimension directly, so the user's label size settings do
        // not affect them.
        this.fillPaintCenter.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelFPS));
        this.dashPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.selectionPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.deepSkyPaint2.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.clusterPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.galaxyPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.compassPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        this.brightPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelTelrad));
        // bodyPaint and horizonFillPaint start from the same dimension but scale it differently:
        // one by the direction factor, the other by the object factor.
        this.bodyPaint.setTextSize(TextSizer.directionSize(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
        this.horizonFillPaint.setTextSize(TextSizer.objectSize(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
    }

    /**
     * After the base update, sets brightness to 3 × clamp(4 + √zoom, 4, 10). For any zoom of 0 or
     * more this falls between 12 and 30: zoom 4 gives 3 × 6 = 18, and zoom 36 or more gives 30.
     * drawStar passes this value on to LabelDrawer.
     */
    @Override
    protected void updateView(float scaleFactor) {
        super.updateView(scaleFactor);
        this.brightness = (float) (3 * Math.min(10, Math.max(4, 4 + Math.pow(this.viewController.getZoom(), 0.5))));
    }

    /**
     * Maps stored preferences onto view flags and projection settings. It does nothing when key or
     * viewController is null. An empty key acts as a full refresh: every key-specific branch below
     * treats length 0 as a match.
     */
    @Override
    void applyPreferences(SharedPreferences preferences, String key) {
        if (key != null && this.viewController != null) {
            // Speed codes 0–3 and 5 set timeScale. Any other code, such as 4, leaves the previous
            // timeScale in place.
            switch (preferences.getInt(TimeSliderView.SPEED_KEY, 0)) {
                case 0:
                    this.timeScale = 1.0f;
                    break;
                case 1:
                    this.timeScale = 10.0f;
                    break;
                case 2:
                    this.timeScale = 100.0f;
                    break;
                case 3:
                    this.timeScale = 1000.0f;
                    break;
                case 5:
                    this.timeScale = 0.01f;
                    break;
            }
            this.displayPrefs = DisplayPrefs.read(this.context);
            this.atmosphereEnabled2 = ColorTheme.current(this.context);
            // These flags are fixed for this view whatever is stored. showStars gates the
            // horizontal grid, showPlanets the equatorial grid, showDeepSky the ecliptic layer and
            // label, and showCelestialEquator the celestial equator.
            this.showStars = false;
            this.showPlanets = false;
            this.showDeepSky = true;
            this.showHorizon = true;
            this.showGrid = false;
            this.showCelestialEquator = true;
            // showEcliptic takes the Milky Way preference and is the flag that gates
            // milkyWayRenderer.draw in drawLayers2. showAzimuth takes the galactic plane
            // preference and gates that layer.
            this.showEcliptic = preferences.getBoolean("preferenceShowMilkyWayZenith", true);
            this.showAzimuth = preferences.getBoolean("preferenceShowGalacticPlaneZenith", false);
            this.showAltitude = preferences.getBoolean("preferenceShowStarLabelsZenith", true);
            this.showMeteorShowers = preferences.getBoolean("preferenceShowMeteorShowersZenith", true);
            this.showDetails = preferences.getBoolean("preferenceShowMeteorShowerLabelsZenith", false);
            this.showClusters = preferences.getBoolean("preferenceShowDeepSkyZenith", true);
            this.deepSkyLabelMode = 1;
            boolean doGetMinorPlanets = preferences.getBoolean("preferenceShowMinorPlanetsZenith", false);
            // redLight holds the previous minor-planet toggle, so the list is fetched only when
            // the toggle changes, in either direction, and is compared before redLight is
            // overwritten. The comet block below follows the same pattern with followTarget.
            if (this.redLight != doGetMinorPlanets) {
                getBrightestMinorPlanets();
            }
            this.redLight = doGetMinorPlanets;
            this.invertView = preferences.getBoolean("preferenceShowMinorPlanetLabelsZenith", true);
            boolean doGetComets = preferences.getBoolean("preferenceShowCometsZenith", false);
            if (this.followTarget != doGetComets) {
                getBrightestComets();
            }
            this.followTarget = doGetComets;
            this.gridColumns = 1;
            // Constellation label mode is always 1 here; the stored constellation label preference
            // is not read.
            setConstellationLabels(1);
            // mirrorX carries the constellation-lines preference and gates both setLineLayer and
            // drawLines for constellation lines.
            this.mirrorX = preferences.getBoolean("preferenceShowConstellationLinesZenith", true);
            this.showConstellationArts = preferences.getBoolean("preferenceShowConstellationArtsZenith", false);
            this.extraBrightnessBoost = preferences.getBoolean("preferenceRealisticMoonBrightnessZenith", false);
            setShowLandscape(true);
            setShowAtmosphere(true);
            this.clockActive = false;
            this.showHints = this.atmosphereVisible;
            this.fixedMoonSize = false;
            this.fastRenderMode = false;
            this.showHorizon2 = false;
            // Integer.parseInt throws NumberFormatException if the stored limit is not a whole
            // number, for example "16.5".
            this.deepSkyMagnitudeLimit = Integer.parseInt(preferences.getString("preferenceMagnitudeLimitDeepSkyZenith", "16"));
            this.showLabels = preferences.getBoolean("ShowLabelsZenith", true);
            // atmosphereEnabled is the inverse of the realistic star brightness flag. When it is
            // false, updateFrame2 and drawLayers2 prepare and draw the constellation and
            // galactic-plane layers even while dragging.
            this.atmosphereEnabled = !preferences.getBoolean("PREFERENCE_REALISTIC_STAR_BRIGHTNESSZenith", false);
            // The absolute star size becomes setting × 1.5 × the AbsoluteStarSizeFactor dimension;
            // a setting of 2 with a factor of 0.5 gives 1.5.
            float len = SkyViewSetting.AbsoluteStarSizeZenith.getValue(preferences);
            TypedValue value = new TypedValue();
            this.getResources().getValue(R.dimen.AbsoluteStarSizeFactor, value, true);
            len *= 1.5 * value.getFloat();
            float relStarSize = SkyViewSetting.RelativeStarSizeZenith.getValue(preferences);
            float lightPollution = SkyViewSetting.LightPollutionZenith.getValue(preferences);
            float hazeBrightness = SkyViewSetting.HazeBrightnessZenith.getValue(preferences);
            float starFieldDepth = SkyViewSetting.StarFieldDepthZenith.getValue(preferences);
            float exposureCompensation = SkyViewSetting.ExposureCompensationZenith.getValue(preferences);

            // Elevation changes reach the atmosphere model and the renderer only when an observer
            // exists; with no observer, these three calls are skipped.
            if (this.observer != null) {
                this.observer.setElevation(SkyViewSetting.ObserverElevationZenith.getValue(preferences));
                this.atmosphereModel.setObserverElevation(this.observer.getElevation());
                this.atmosphereRenderer2.setObserverElevation(this.observer.getElevation());
            }

            // Light pollution is divided by 10 before it reaches the model, the renderer and the
            // projection, so a setting of 5 is passed on as 0.5.
            this.atmosphereModel.setPollution((double) (lightPollution / 10.0f));
            this.atmosphereModel.setHaze(hazeBrightness);
            this.atmosphereRenderer2.setPollution((double) (lightPollution / 10.0f));
            this.atmosphereRenderer2.setHaze((double) hazeBrightness);
            // With no projection, none of the star, exposure, background or landscape settings
            // below are applied.
            if (this.projection != null) {
                this.projection.setAbsoluteStarSize(this.context, len);
                this.projection.setRelativeStarSize(relStarSize);
                this.projection.setLightPollution(lightPollution / 10.0f);
                this.projection.setAtmosphereEnabled(this.atmosphereEnabled);
                this.projection.setStarFieldDepth(starFieldDepth);
                this.projection.setExposureCompensation((double) exposureCompensation);
                // recalculate runs after every star and exposure setter so that it sees all new
                // values, and before the view parameters are reapplied from the controller.
                this.projection.recalculate();
                this.projection.setViewParameters(this.viewController.getProjectionMode(), this.viewController.getMirrorX(), this.viewController.getMirrorY());
                // The background is reset only on a full refresh or a Milky Way theme change, and
                // it is always MilkyWayOptical whatever theme is stored. The landscape below
                // follows the same pattern and is always LandscapeBlack.
                if (key.length() == 0 || key.equals(SkyThemes.milkyWayTheme(this.context).getPreferenceKey()))
                    setSkyBackground(SkyBackground.MilkyWayOptical);

                if (this.milkyWayRenderer != null)
                    this.milkyWayRenderer.setBrightness(SkyViewSetting.MilkyWayBrightnessZenith.getValue(preferences));

                if (key.length() == 0 || key.equals(SkyThemes.landscapeTheme(this.context).getPreferenceKey()))
                    setLandscape(LandscapeType.LandscapeBlack);
            }

            // The overlay flag is cleared unless a drag is in progress.
            if (!this.dragInProgress)
                this.hasOverlay = false;

            // Label-size keys are matched with equalsIgnoreCase, while the other key checks in
            // this method use exact equals.
            if (key.length() == 0 || key.equalsIgnoreCase(SkyViewSetting.LabelSizeDirectionsZenith.getKey()) || key.equalsIgnoreCase(SkyViewSetting.LabelSizeObjectsZenith.getKey()) || key.equalsIgnoreCase(SkyViewSetting.LabelSizeConstellationsZenith.getKey()))
                this.updateLabelSizes();

            this.refreshStarLabels();

            // For changes that affect the sky's appearance from the observer's place (pollution,
            // elevation, themes, haze), the current observer is passed back through setObserver.
            if (key.length() == 0 || key.equals(SkyViewSetting.LightPollutionZenith.getKey()) || key.equals(SkyViewSetting.ObserverElevationZenith.getKey()) || key.equals(SkyThemes.milkyWayTheme(this.context).getPreferenceKey()) || key.equals(SkyThemes.landscapeTheme(this.context).getPreferenceKey()) || key.equals(SkyViewSetting.HazeBrightnessZenith.getKey()))
                this.setObserver(this.observer);

            Log.d("SkyView:onSharedPreferenceChanged", "end");
        }
    }

    /**
     * Draws one star from render data laid out as four floats per star: x, y, radius and alpha. A
     * star with alpha 0 or less is skipped entirely, including its label.
     */
    @Override
    void drawStar(Canvas canvas, ArtificialSatelliteList skyObjectList, int starCounter, boolean render, float zoom, Paint paint) {
        float[] positions = skyObjectList.getRenderData();

        if (positions[starCounter * 4 + 3] <= 0)
            return;
        // The stored alpha float is truncated to int for the paint.
        this.bitmapPaint2.setAlpha((int) positions[starCounter * 4 + 3]);
        float radius = skyObjectList.getRenderData()[(starCounter * 4) + 2];

        float xPos = skyObjectList.getRenderData()[(starCounter * 4) + 0];
        // x is shifted by azimuth times the star's offset. drawFrame sets azimuth to 0 before
        // drawing layers, so during drawFrame this adds nothing.
        xPos += this.azimuth * skyObjectList.getOffsets()[starCounter];
        float yPos = skyObjectList.getRenderData()[(starCounter * 4) + 1];

        // The star bitmap is scaled from the clipRect source into a square of side 2 × radius
        // centred on the star.
        this.clipRectF.set(xPos - radius, yPos - radius, xPos + radius, yPos + radius);
        canvas.drawBitmap(this.skyData.getStarBitmap(skyObjectList.getBitmapIds()[starCounter]), this.clipRect, this.clipRectF, this.bitmapPaint2);

        // at most one label per 50px screen cell
        int hash = (int) (xPos / 50) + this.selectedCount * (int) (yPos / 50);
        // The cell key is column + selectedCount × row; for example x = 120, y = 260 and
        // selectedCount = 20 give 2 + 20 × 5 = 102. visibleIds is cleared at the start of
        // drawLayers2, so within one frame the first star drawn in a cell gets the label. Later
        // stars there have their label hidden through hideLabel, which is stored in the list
        // itself.
        if (render && !skyObjectList.getLabelHidden()[starCounter] && skyObjectList.labelVisible[starCounter]) {

            if (!visibleIds.contains(hash)) {
                LabelDrawer.drawLabel(canvas, xPos + (radius / 2), yPos, radius, skyObjectList.getLabels()[starCounter], this.brightness, paint, this.scaleY);
                visibleIds.add(hash);
            } else {
                skyObjectList.hideLabel(starCounter);
            }
        }
    }

    /**
     * Switches the landscape texture and sets the observer elevation to the landscape's height. It
     * returns early when the same landscape is already set and a renderer exists. Otherwise
     * landscapeRenderer and observer are both dereferenced below, so they must be set before any
     * change.
     */
    @Override
    void setLandscape(LandscapeType tlandscape) {
        if (this.landscapeRenderer != null && this.landscape != null && this.landscape.equals(tlandscape))
            return;

        this.landscape = tlandscape;
        this.landscapeRenderer.reset(this.skyData.renderScript, this.skyData.renderParams);
        // Only LandscapeBlack loads a texture; any other type leaves the renderer reset with no
        // texture.
        switch (tlandscape) {
            case LandscapeBlack:
                this.skyData.getLandscapeTexture().load(this.context, R.drawable.landscape_black);
                this.landscapeRenderer.setTexture(this.skyData.getLandscapeTexture().getBitmap(), 64, 32, 32, 1, (float) (Math.PI / 2d), this.skyData.renderScript, this.skyData.renderParams);
                break;
            default:
                break;
        }

        this.landscapeLayer.setLandscape(this.landscapeRenderer);

        float landscapeHeight1 = tlandscape.getHeight();
        // The landscape height is written back into the Zenith elevation preference as well as
        // applied to the observer, so the stored setting follows the landscape.
        SkyViewSetting.ObserverElevationZenith.setValue(this.preferences, landscapeHeight1);
        this.observer.setElevation(landscapeHeight1);
    }

    /**
     * Sets the target and starts the controller animation; the skipTransition flag plays no part
     * in this.
     */
    @Override
    public void animateTo(SkyModel target, boolean skipTransition) {
        this.viewController.setTarget(target);
        this.viewController.startAnimation();
    }

    /**
     * Sets invertColors, which blocks tap selection in onTouchEvent. When activating with a
     * selected object, it computes that object's position at the controller's time, converts it
     * with Astronomy.transform using the current sky state, and animates the view to the result.
     */
    @Override
    public void startSlideAnimation(boolean activate) {
        this.invertColors = activate;
        if (this.viewController.getSelectedObject() != null && activate) {
            SkyModel source = new SkyModel();
            SkyModel origin = this.viewController.getSelectedObject().positionAt(this.viewController.getTime());
            Astronomy.transform(this.viewController.getTime(), origin, source, this.skyData.getState());
            this.viewController.setTarget(source);
            this.viewController.startAnimation();
            this.invertColors = true;
        }
    }

    /**
     * Measures the horizontal field of view by projecting the left edge, centre and right edge of
     * the middle row to sky coordinates and adding the two angular distances. 57.295776 is 180/π,
     * so frameBuffer holds degrees. Example: l = 1 rad on a 1080×1920 view gives 57.3° wide and
     * 57.3 × 1920 / 1080 ≈ 101.9° tall. The returned frameBuffer is a shared field that the next
     * call overwrites.
     */
    @Override
    public float[] getFOV() {
        this.projection.screenToSky(0.0F, this.canvasHeight / 2, this.mapX);
        this.projection.screenToSky(this.viewWidth / 2, this.canvasHeight / 2, this.mapY);
        this.projection.screenToSky(this.viewWidth, this.canvasHeight / 2, this.accelBuffer);
        float l = (float) (AngleMath.angularDistance(this.mapX[0], this.mapX[1], this.mapY[0], this.mapY[1])
                + AngleMath.angularDistance(this.accelBuffer[0], this.accelBuffer[1], this.mapY[0], this.mapY[1]));
        // The projection's field of view is scaled to the screen diagonal: for h/w = 1920/1080 the
        // factor is √(1 + 3.16) ≈ 2.04.
        this.diagonalScale = (float) Math.sqrt(1 + Math.pow(((float) this.canvasHeight / (float) this.viewWidth), 2));
        this.projection.setFieldOfView(diagonalScale * l);
        this.frameBuffer[0] = 57.295776f * l;
        this.frameBuffer[1] = this.canvasHeight * 57.295776f * l / this.viewWidth;
        this.projection.setFieldOfViewDegrees(this.frameBuffer);
        return this.frameBuffer;
    }

    /**
     * drawLayers2 calls this last, and this view draws nothing at that step.
     */
    @Override
    public void drawLabels(Canvas canvas) {
    }

    /**
     * Per-frame update. It computes fps, re-aims the controller at the fixed pair (π, π/2),
     * rebuilds projection and render parameters, and refreshes each layer. Expensive layers are
     * only refreshed when the projection is idle or no drag is active. frameReady, set here, lets
     * drawFrame start advancing the controller.
     */
    @Override
    public void updateFrame2() {
        // Float division: if no millisecond has passed since the last frame the result is
        // infinity, and the cast turns it into Integer.MAX_VALUE.
        this.fps = (int) (1000.0F / (System.currentTimeMillis() - lastFrameTime));
        lastFrameTime = System.currentTimeMillis();
        this.viewController.lookAt((float) Math.PI, (float) (Math.PI / 2d));
        this.frameReady = true;

        // landscapeHeight is converted from degrees to radians. setConstantFactorsRenderScript
        // reads brightnessLimit as the landscape angle, so this must come before that call.
        this.brightnessLimit = (float) Math.toRadians(this.landscapeHeight);
        this.horizonAngle.setAngle(this.brightnessLimit);
        // One degree divided by zoom, negated: zoom 2 gives about -0.00873 rad.
        this.angularStep = (float) Math.toRadians(-1) / this.viewController.getZoom();
        this.projection.setView(this.viewController.getCenter(), this.viewController.getCenterPoint(), this.altitude * this.baseScale * this.viewController.getZoom());
        // Render parameters read the projection's centre, scale and zoom, so this has to follow
        // setView.
        this.setConstantFactorsRenderScript(this.skyData.renderParams);

        this.moonAngularScale = this.projection.project((double) this.skyData.referencePoints.getLongitude(1), (double) this.skyData.referencePoints.getLatitude(1));
        this.centerY2 = this.projection.project((double) this.skyData.referencePoints.getLongitude(0), (double) this.skyData.referencePoints.getLatitude(0));

        // Constellation label size is clamped between 0.2× and 3 × zoomLevel × its base size. At
        // zoom level 0.2, for example, the upper bound is 0.6× and the label shrinks to that.
        float s = TextSizer.constellationSize(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo));
        s = clampFloat(s, s * 0.2f,
                projection.getZoomLevel() * s * 3.0f);
        this.constellationTextPaint.setTextSize(s);
        this.celestialPaint.setTextSize(s);
        this.gridPaint.setTextSize(s);

        this.setStarArrayRenderParameters(this.skyData.renderParams);

        this.landscapeLayer.updateGeometry();
        // The landscape renderer's geometry and shading are refreshed only while dragging, while
        // landscapeLayer is refreshed every frame.
        if (this.dragging)
            this.landscapeRenderer.updateGeometry();
        this.landscapeLayer.updateShading();
        if (this.dragging)
            this.landscapeRenderer.updateShading();

        // Sky colours are updated before alphas, and both before ProjectionSync and the layer
        // updates that follow.
        updateSkyColors();
        updateAlphas();
        ProjectionSync.sync(this.projection);
        this.milkyWayRenderer.update();
        this.setStarLayer(this.skyData.stars);

        this.updateDeepSkyObjects();
        this.clearSelection();
        this.updateComets();
        this.updateArtificialSatellites();
        this.updateSolarSystem();
        // Grid layers and their flags: equatorial grid uses showPlanets, horizontal grid uses
        // showStars, ecliptic uses showDeepSky, and celestial equator uses its own flag. All four
        // flags are fixed in applyPreferences.
        this.setGridLayer(this.skyData.equatorialGrid, this.showPlanets);
        this.resetComaTrail(this.skyData.horizontalGrid, this.showStars);
        this.setGridLayer(this.skyData.ecliptic, this.showDeepSky);
        this.setGridLayer(this.skyData.celestialEquator, this.showCelestialEquator);
        this.resetPathTrail(this.skyData.horizon, true);

        // Meteor showers are only recomputed when the projection is idle or no drag is active,
        // which keeps dragging cheaper.
        if (this.projection.isIdle() || !this.dragging)
            this.updateMeteorShowers();

        // The constellation and galactic-plane layers follow the same idle-or-not-dragging rule,
        // except that with atmosphereEnabled false they are always refreshed.
        if (!this.atmosphereEnabled || this.projection.isIdle() || !this.dragging) {
            this.constellationRenderer.prepare(this.projection);
            this.setGridLayer(this.skyData.galacticPlane, this.showAzimuth);
            this.setLineLayer(this.skyData.constellationLines, this.mirrorX);
            this.setTextLayer(this.skyData.constellationLabels, this.constellationLabelMode != 0);
        }
        this.milkyWayRenderer.prepare(this.projection);
        // The star layer is closed for the frame only after all star-related parameters above have
        // been set.
        this.skyData.stars.finishFrame();

        this.horizonAngle.setVisible(this.showHints);
        this.landscapeLayer.finishFrame();
        this.resetViewState();

        // With a selected object, the draw context targets the screen position and size of the
        // entry at selectedIndex.
        if (this.viewController.getSelectedObject() != null && this.celestialObject != null)
            drawContext.setTarget(this.celestialObject.getX(this.selectedIndex),
                    this.celestialObject.getY(this.selectedIndex), this.celestialObject.getSize(this.selectedIndex));

        if (this.viewController.getTrackedObjects().size() > 0) {
            this.updateCelestialObjects();
        }
    }

    /**
     * Derives the pinch zoom range from the altitude at a reference screen point. In landscape (h
     * ≤ w) the point is about 30 dp below the top edge at the horizontal centre. In portrait it is
     * the left edge at mid-height. The view then starts at the lowest zoom, centred on the screen.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float factor;
        if (h <= w) {
            factor = 30f * this.context.getResources().getDisplayMetrics().density;
            // factor is reused: first as a pixel offset (30 × density, truncated to int), then
            // overwritten with the altitude at that point.
            factor = this.projection.altitudeAt((float) (this.viewWidth / 2), (float) ((int) factor));
        } else {
            factor = this.projection.altitudeAt(0.0F, (float) this.canvasHeight / 2);
        }

        // zenithScale = (π/2 − altitude) × 0.3 / (π/2) × 0.95. For an altitude of π/4 this gives
        // 0.5 × 0.3 × 0.95 = 0.1425, so pinch zoom ranges from 0.1425 to 0.4275.
        this.zenithScale = ((float) Math.PI / 2f - factor) * 0.3f / ((float) Math.PI / 2f) * 0.95f;
        this.zenithScaleTriple = 3 * this.zenithScale;
        this.viewController.setZoom(this.zenithScale, true, false, false);
        this.viewController.setScreenCenter(this.viewWidth / 2, this.canvasHeight / 2);
    }

    /**
     * Returns false and consumes nothing unless animating is set. touchMode is 1 for a
     * single-finger drag, 2 for a pinch and 0 for none. lastTouchX and lastTouchY are updated at
     * the end only for cases that break out of the switch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.animating)
            return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.colorPalette.down(event.getX(), event.getY());
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.touchMode = 1;
                float[] center = new float[2];
                this.projection.skyToScreen(0.0f, (float) (Math.PI / 2d), center);
                // Screen y grows downward, so the direction is -1 when the zenith's screen point
                // lies below the touch and +1 otherwise.
                float rotationDirection = center[1] > this.touchY ? -1 : 1;
                float horizonInPixels = Math.abs(this.projection.altitudeAt(this.touchX, this.touchY));

                // Near the zenith the altitude is replaced by 0.001, so the divisor becomes about
                // π/2 − 0.001 ≈ 1.5698 instead of nearly zero. Example: altitude 1.0 rad gives 1 /
                // 0.5708 ≈ 1.75 in magnitude.
                if ((float) (Math.PI / 2d) - horizonInPixels < 0.001)
                    horizonInPixels = 0.001f;
                this.landscapeRotation = rotationDirection / ((float) (Math.PI / 2d) - horizonInPixels);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.touchMode = 2;
                // The starting distance and zoom are kept so that later MOVE events scale zoom by
                // the ratio of distances. The midpoint is only recorded when the fingers are more
                // than 10 px apart.
                this.pinchStartDistance = pointerDistance(event);
                this.pinchStartZoom = this.viewController.getZoom();
                this.hasFocus = true;
                if (this.pinchStartDistance > 10f) {
                    this.setMidpoint(this.lastTouch, event);
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch sets mode 0, so later MOVE events are ignored
                // until a new ACTION_DOWN.
                this.touchMode = 0;
                return true;
            case MotionEvent.ACTION_UP:
                float touchAlt = this.projection.altitudeAt(this.touchX, this.touchY);
                // A short tap selects only when no long press, slide animation or drag is active.
                // Taps at or above minTouchAltitude select at that point; lower taps clear any
                // selection. touchMode is reset only inside this branch.
                if (!this.colorPalette.isLongPress() && this.colorPalette.isTap() && !this.invertColors && !this.dragInProgress) {
                    if (touchAlt >= this.minTouchAltitude) {
                        markDirty();
                        this.skyLoader.selectAt(this.touchX, this.touchY, this.centerX2, false, false);
                    } else if (this.viewController.getSelectedObject() != null)
                        this.viewController.setSelectedObject((SkyObject) null);
                    this.touchMode = 0;
                }
                this.colorPalette.up();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.colorPalette.isActive()) {
                    return true;
                }
                if (this.touchMode == 0) {
                    return true;
                } else if (this.touchMode == 2) {
                    float newDistance = pointerDistance(event);
                    if (newDistance > 10f) {
                        // New zoom is start zoom × current / start distance, so spreading from 200
                        // px to 300 px at zoom 0.2 gives 0.3. setZoomWithin holds it between
                        // zenithScale and zenithScaleTriple.
                        float newZoom = (float) (this.pinchStartZoom * Math.pow(newDistance / this.pinchStartDistance, 1.0));
                        this.colorPalette.move(event.getX() - this.lastTouchX, event.getY() - this.lastTouchY);
                        // This branch returns before the end of the method, so lastTouchX and
                        // lastTouchY are set here from the stored touch point rather than the
                        // event coordinates.
                        this.lastTouchX = this.touchX;
                        this.lastTouchY = this.touchY;
                        this.viewController.setZoomWithin(newZoom, true, false, this.zenithScale, this.zenithScaleTriple);
                        return true;
                    }
                }

                // A pinch with fingers 10 px apart or less falls through to here, but only updates
                // touch state, since panning below needs mode 1.
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.deltaX = this.touchX - this.lastTouchX;
                this.deltaY = this.touchY - this.lastTouchY;
                this.colorPalette.move(this.deltaX, this.deltaY);

                // Panning starts only once the gesture is no longer counted as a tap, and
                // centerPoint is copied from the controller after each pan.
                if (this.touchMode == 1 && !this.colorPalette.isTap()) {
                    this.hasFocus = true;
                    this.hasManualOffset = false;
                    this.viewController.pan(this.deltaX, this.deltaY);
                    // Debug output: the distance of the controller's centre point from the screen
                    // centre, followed by the zoom.
                    Log.d("Dist", Math.sqrt(Math.pow(this.viewWidth / 2.0 - this.viewController.getCenterPoint().x, 2) + Math.pow(this.canvasHeight / 2.0 - this.viewController.getCenterPoint().y, 2)) + " " + this.viewController.getZoom());
                    this.centerPoint.set(this.viewController.getCenterPoint());
                }
                break;
            default:
                return true;
        }
        this.lastTouchX = this.touchX;
        this.lastTouchY = this.touchY;
        return true;
    }

    /**
     * Skips a null canvas, clears to black, fixes the per-frame factors, draws the layers and any
     * image layer, then advances the controller. azimuth 0 is read by drawStar during this frame.
     * brightnessScale is read by setConstantFactorsRenderScript at the next updateFrame2.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null)
            return;
        canvas.drawColor(Color.BLACK);
        this.drawContext.setEnabled(false);
        this.defaultFov = 15f;
        this.brightnessScale = 1.0f;
        this.azimuth = 0.0f;
        this.drawLayers2(canvas);
        if (this.imageLayer != null)
            this.imageLayer.draw(canvas);
        // Controller rotation, pan and zoom only advance after updateFrame2 has run at least once
        // and set frameReady.
        if (this.frameReady) {
            this.observer.update();
            this.viewController.updateRotation();
            this.viewController.updatePan();
            this.viewController.updateZoom();
            this.viewController.getZoom();
        }
    }

    /**
     * Copies per-frame constants into the render parameters: screen centre, scale, zoom,
     * brightness, size, and sines and cosines of the view centre and observer latitudes. The
     * trigonometry is done once here rather than per object. Dip is applied only while the
     * atmosphere is visible and is 0 otherwise.
     */
    @Override
    void setConstantFactorsRenderScript(RenderParams skyData) {
        skyData.setCenterLongitude((float) this.viewController.getCenter().getLongitude());
        skyData.setOffsetX(this.projection.getScreenCenter().x);
        skyData.setOffsetY(this.projection.getScreenCenter().y);
        skyData.setScale(this.projection.getScale());
        skyData.setSinCenterLatitude((float) Math.sin(this.viewController.getCenter().getLatitude()));
        skyData.setCosCenterLatitude((float) Math.cos(this.viewController.getCenter().getLatitude()));
        skyData.setCosObserverLatitude((float) Math.cos(this.projection.getLocation().getLatitude()));
        skyData.setSinObserverLatitude((float) Math.sin(this.projection.getLocation().getLatitude()));
        skyData.setHorizonLimit(1.5865043F);
        skyData.setLandscapeAngle(this.brightnessLimit);
        skyData.setDipAngle(this.atmosphereVisible ? this.projection.getDip() : 0.0F);
        skyData.setZoom((float) this.projection.getZoomFactor());
        skyData.setBrightness(this.projection.getBrightness() * this.brightnessScale);
        skyData.setWidth(this.viewWidth);
        skyData.setHeight(this.canvasHeight);
    }

    /**
     * After the base model swap, the landscape layer is marked dirty so it is rebuilt with the new
     * model.
     */
    @Override
    public void setModel(RenderStateHolder param) {
        super.setModel(param);
        this.landscapeLayer.setDirty(true);
    }

    /**
     * Recentres the view and recomputes the field of view through getFOV. If the projection still
     * reports a zero width, the freshly computed frameBuffer is used instead. The resulting
     * centerX2 is later passed to skyLoader.selectAt on taps.
     */
    @Override
    public void setProjectionMode(int i) {
        this.hasFocus = false;
        this.centerPoint.set(this.viewWidth / 2, this.canvasHeight / 2);
        this.viewController.setScreenCenter(this.viewWidth / 2, this.canvasHeight / 2);
        this.getFOV();
        if (this.projection.getFieldOfViewDegrees()[0] == 0.0f) {
            this.viewController.setFieldOfView(this.frameBuffer);
        } else {
            this.viewController.setFieldOfView(this.projection.getFieldOfViewDegrees());
        }
        this.viewController.setZoom(this.projection.getZoomLevel(), false, true, false);
        this.centerX2 = this.projection.getCenterX();
    }

    @Override
    void drawLayers2(Canvas canvas) {
        // Clearing visibleIds here scopes drawStar's one-label-per-cell rule to a single frame.
        this.visibleIds.clear();

        // When horizonAngle covers the view, every sky layer in this block is skipped; grid
        // labels, the horizon, the landscape and the overlays below are still drawn.
        if (!this.horizonAngle.isCovering()) {
            if (this.projection.isIdle() || !this.dragging)
                this.milkyWayRenderer.draw(canvas, this.showEcliptic, this.projection);

            if (!this.horizonAngle.isCovering() && (this.projection.isIdle() || !this.dragging))
                this.constellationRenderer.draw(canvas, this.showConstellationArts, this.projection);

            // The ecliptic is gated by showDeepSky and the equatorial grid by showPlanets,
            // matching the flags used for these layers in updateFrame2.
            this.drawLabelAlongLine(canvas, this.skyData.ecliptic,
                    this.context.getResources().getString(R.string.Ecliptic), this.showDeepSky, this.dashPaint, false);
            this.drawLabelAlongLine(canvas, this.skyData.celestialEquator,
                    this.context.getResources().getString(R.string.CelestialEquator), this.showCelestialEquator, this.fillPaint, false);
            this.drawCelestialLines(canvas, this.skyData.equatorialGrid, this.skyData.equatorialGridLabels,
                    this.context.getResources().getString(R.string.EmptyString), this.showPlanets, this.compassPaint);

            if (!this.atmosphereEnabled || this.projection.isIdle() || !this.dragging)
                this.drawLabelAlongLine(canvas, this.skyData.galacticPlane,
                        this.context.getResources().getString(R.string.GalacticPlane), this.showAzimuth, this.deepSkyPaint2, true);

            if (!this.atmosphereEnabled || this.projection.isIdle() || !this.dragging) {
                this.drawTexts(canvas, this.skyData.constellationLabels, this.showLabels && this.constellationLabelMode != 0,
                        this.constellationTextPaint);

                this.drawLines(canvas, this.skyData.constellationLines, this.mirrorX, this.eclipticPaint);
            }

            // Stars are drawn whenever the sky is not covered, even while dragging, while deep-sky
            // objects, meteor showers and other objects below wait for idle or no drag.
            this.drawStars(canvas, this.skyData.stars);

            if (this.projection.isIdle() || !this.dragging) {
                this.drawDeepSkyObjects(canvas);
                this.drawMeteorShowers(canvas);
                this.drawGrid(canvas);
                this.drawOverlay(canvas);
                this.drawAllObjects(canvas);
            }
        }
        // The horizontal grid labels are drawn even when the sky is covered, gated by showStars,
        // which applyPreferences always sets to false.
        this.drawGridLabels(canvas, this.skyData.horizontalGrid, this.skyData.horizontalGridLabels,
                this.context.getResources().getString(R.string.EmptyString),
                this.showStars, this.clusterPaint);
        this.horizonAngle.draw(canvas, this.projection);
        this.drawLayers(canvas);

        if (!this.horizonAngle.isCovering() && (this.projection.isIdle() || !this.dragging)) {
            drawArtificialSatellites(canvas);
        }

        this.drawSelectedObject2(canvas);

        if (this.viewController.getTrackedObjects().size() > 0) {
            this.drawCelestialObjects(canvas);
        }
        if (this.clockActive) {
            this.clockOverlay.draw(canvas, this.atmosphereVisible);
        }

        // The landscape is drawn after the sky and grid layers so that it covers them; its
        // renderer is re-prepared only while dragging.
        this.landscapeLayer.draw(canvas, this.atmosphereVisible);

        if (dragging)
            this.landscapeRenderer.prepare(this.projection, true);
        this.landscapeRenderer.draw(canvas, dragging);

        this.drawLabelAlongLine(canvas, this.skyData.horizon,
                this.context.getResources().getString(R.string.Horizon), true, this.selectionPaint, false);
        this.drawCompass(canvas);

        // The popup is drawn only when selectedIndex lies inside the object's count, so a stale
        // index cannot read past the list.
        if (this.celestialPopup != null && this.celestialPopup.isVisible() && this.celestialObject != null && this.selectedIndex < this.celestialObject.count())
            this.celestialPopup.draw(canvas, this.celestialObject.getX(this.selectedIndex),
                    this.celestialObject.getY(this.selectedIndex), this.celestialObject.getSize(this.selectedIndex), 0, this.textSize);

        this.drawLabels(canvas);
    }

    /**
     * Each resume resets the view to the fixed direction (π, π/2) with zoom 0.3, centres it on the
     * screen, and syncs centerPoint from the controller.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.viewController.setDirection(Math.PI, Math.PI / 2d, 0, true);
        this.viewController.setZoom(0.3f, true, false, false);
        this.viewController.setScreenCenter(this.viewWidth / 2, this.canvasHeight / 2);
        this.centerPoint.set(this.viewController.getCenterPoint());
    }
}
