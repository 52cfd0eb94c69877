/*
 * Renders the sky as a side-by-side stereo pair for a headset viewer, drawing every layer once per
 * eye, and keeps its own boolean preferences under keys ending in Cardboard. The three static
 * methods serialize those ten booleans to a stream, restore them in the same fixed order, and
 * write their defaults. applyPreferences copies shared preferences into inherited view flags and
 * pushes derived values into the atmosphere model, the second atmosphere renderer and the
 * projection. Each frame, updateFrame advances observer time by wall-clock time times timeScale2,
 * which setObserver derives from the timelapse setting and the sun. updateFrame2 then projects
 * everything, and drawFrame draws both eyes through drawLayers2.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.astro.AngleMath;
import com.sollazo.mobileobservatoryfree.colors.ColorTheme;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.tools.SensorSupport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Works as a stereo variant of SkyView: it overrides the per-frame update, draw and touch hooks,
 * and reuses the base class's renderers, paints and flags.
 */
public class SkyViewCardboard extends SkyView {
    /**
     * Star eye offset magnitude: the left eye gets +stellarDistanceScale and the right eye gets
     * the negative. It is 25 when SimulateStellarDistancesCardboard is on and 0 when it is off, so
     * with the setting off both eyes see identical star positions.
     */
    private float stellarDistanceScale;
    /**
     * Multiplier applied to elapsed wall-clock milliseconds in updateFrame. setObserver sets it to
     * timelapseSpeed when the view controller is automatic and to 1 otherwise.
     */
    private double timeScale2;
    private boolean timelapseEnabled;
    /**
     * Is 1 with timelapse off. With timelapse on, applyPreferences sets it to 100, then
     * setObserver sets it to 5, 500 or 100 depending on the sun.
     */
    private double timelapseSpeed;

    /**
     * Reads exactly ten booleans in the order writePreferences writes them, so both methods must
     * list the keys in the same sequence or values land under the wrong keys. A stream that ends
     * early throws an EOFException partway through, leaving only the keys read so far in the
     * editor. The skyViewMode and cubemapMode arguments are not read here. The caller must commit
     * or apply the editor.
     */
    static public void restorePreferences(ObjectInputStream is, SharedPreferences.Editor editor, int skyViewMode, int cubemapMode) throws IOException {
        editor.putBoolean("SimulateStellarDistancesCardboard", is.readBoolean());
        editor.putBoolean("SoundscapeCardboard", is.readBoolean());
        editor.putBoolean("ShowConstellationArtCardboard", is.readBoolean());
        editor.putBoolean("ShowDeepskyCardboard", is.readBoolean());
        editor.putBoolean("ShowLandscapeCardboard", is.readBoolean());
        editor.putBoolean("ShowConstellationLinesCardboard", is.readBoolean());
        editor.putBoolean("ShowLabelsCardboard", is.readBoolean());
        editor.putBoolean("ShowCloudsCardboard", is.readBoolean());
        editor.putBoolean("TimelapseCardboard", is.readBoolean());
        editor.putBoolean("preferenceRealisticMoonBrightnessCardboard", is.readBoolean());
    }

    /**
     * Writes the ten values in the order restorePreferences reads them. The fallback values match
     * putDefaultPreferences, so a key that was never stored is written as its default. A new key
     * must go at the same position in all three methods.
     */
    static public void writePreferences(ObjectOutputStream os, SharedPreferences sharedPreferences) throws IOException {
        os.writeBoolean(sharedPreferences.getBoolean("SimulateStellarDistancesCardboard", false));
        os.writeBoolean(sharedPreferences.getBoolean("SoundscapeCardboard", false));
        os.writeBoolean(sharedPreferences.getBoolean("ShowConstellationArtCardboard", false));
        os.writeBoolean(sharedPreferences.getBoolean("ShowDeepskyCardboard", true));
        os.writeBoolean(sharedPreferences.getBoolean("ShowLandscapeCardboard", true));
        os.writeBoolean(sharedPreferences.getBoolean("ShowConstellationLinesCardboard", false));
        os.writeBoolean(sharedPreferences.getBoolean("ShowLabelsCardboard", true));
        os.writeBoolean(sharedPreferences.getBoolean("ShowCloudsCardboard", false));
        os.writeBoolean(sharedPreferences.getBoolean("TimelapseCardboard", false));
        os.writeBoolean(sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false));
    }

    /**
     * With these defaults only deep sky, landscape and labels start on; stellar-distance
     * simulation, soundscape, timelapse, clouds, constellation art and lines start off.
     */
    static public void putDefaultPreferences(SharedPreferences.Editor editor) {
        editor.putBoolean("SimulateStellarDistancesCardboard", false);
        editor.putBoolean("SoundscapeCardboard", false);
        editor.putBoolean("ShowConstellationArtCardboard", false);
        editor.putBoolean("ShowDeepskyCardboard", true);
        editor.putBoolean("ShowLandscapeCardboard", true);
        editor.putBoolean("ShowConstellationLinesCardboard", false);
        editor.putBoolean("ShowLabelsCardboard", true);
        editor.putBoolean("ShowCloudsCardboard", false);
        editor.putBoolean("TimelapseCardboard", false);
        editor.putBoolean("preferenceRealisticMoonBrightnessCardboard", false);
    }

    /**
     * The field values set here hold only until applyPreferences runs with a non-null key, which
     * overwrites stellarDistanceScale, timelapseSpeed and timelapseEnabled.
     */
    public SkyViewCardboard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.stellarDistanceScale = 25;
        this.timelapseSpeed = 1.0d;
        this.timeScale2 = 1.0d;
        this.timelapseEnabled = false;
        ToggleMode mode = ToggleMode.Off;
        // Puts the base view into stereo mode before any frame is drawn; drawFrame also switches
        // the selection marker and popup to stereo every frame.
        setCardboard(true);

        glowRenderer.setStereo(true);

        // Strokes are thinned to 0.3 px because each eye gets only part of the screen width.
        eclipticPaint.setStrokeWidth(0.3f);
        celestialPaint.setStrokeWidth(0.3f);

        constellationArtPaint.setStrokeWidth(0.3f);

        interactiveMode = false;
    }

    /**
     * Recomputes label and line opacity from the current projection; nothing changes while the
     * projection is null. fade is min(1, 1e-7 / backgroundBrightness) times contrast / 10, clamped
     * to [0, 1] and then doubled, so it ranges from 0 to 2. For example, brightness 1e-6 and
     * contrast 10 give min(1, 0.1) = 0.1, then 0.1, then 0.2.
     */
    @Override
    protected void updateAlphas() {
        SkyProjection projection = this.projection;
        if (projection != null) {
            float labelFade = projection.getLabelFade(2.0);
            double backgroundBrightness = this.projection.getBackgroundBrightness();
            double contrast = this.projection.getContrast();
            double fade = Math.min(1.0d, Math.max(0.0d, Math.min(1.0d, 1.0E-7d / backgroundBrightness) * contrast / 10.0d)) * 2.0d;
            // Dims constellation art as the projection scale grows past 4: at scale 8 the factor
            // is (4/8)² = 0.25, and at scale 4 or below it is 1.
            double zoomFactor = Math.pow(Math.min(1.0f, 4.0f / this.projection.getScale()), 2.0d);
            constellationRenderer.setAlpha(clampInt((int) (SkySetting.ConstellationArtsBrightness.getValue(this.preferences) * Math.pow(fade, 1.0d) * zoomFactor), 0, 255));
            // Line alpha runs from 0 to 100: a dark sky with fade 2 gives 100, and fade 0.2 gives
            // 10.
            lineAlpha = (int) (Math.pow(fade, 1.0d) * 50.0d);
            // Constellation text alpha starts at fade × 50 and is then scaled by the projection
            // scale clamped to [0.6, 1]. For example, fade 2 at scale 0.5 gives 100 × 0.6 = 60.
            hoverIndex = (int) (Math.pow(fade, 1.0d) * 50.0d);
            hoverIndex = (int) (hoverIndex * clampFloat(this.projection.getScale(), 0.6f, 1.0f));
            this.constellationTextPaint.setAlpha(clampInt(hoverIndex, 0, 255));
            this.eclipticPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            this.celestialPaint.setAlpha(clampInt(lineAlpha, 0, 255));
            // The 0.3 power makes constellation labels fade more slowly than other labels:
            // labelFade 0.5 becomes about 0.81. Each product is clamped to 0..255 because
            // LabelsAlpha × 2 can exceed 255.
            this.constellationPaint.setAlpha(clampInt((int) ((SkySetting.LabelsAlpha.getValue(this.preferences) * 2.0f) * Math.pow(labelFade, 0.3d)), 0, 255));
            this.planetPaint.setAlpha(clampInt((int) (200.0f * labelFade), 0, 255));
            this.axisPaint.setAlpha(clampInt((int) ((SkySetting.LabelsAlpha.getValue(this.preferences) * 2.0f) * labelFade), 0, 255));
            this.haloPaint.setAlpha(clampInt((int) (230.0f * labelFade), 0, 255));
            this.labelPaint2.setAlpha(clampInt((int) (Math.pow(labelFade, 1.0d) * 230.0d), 0, 255));
            constellationArtPaint.setAlpha(clampInt((int) (50.0f * labelFade), 0, 255));
            this.artPaint.setAlpha(clampInt((int) (SkySetting.LabelsAlpha.getValue(this.preferences) * 1.5d * labelFade), 0, 255));
            this.borderPaint.setAlpha(clampInt((int) (labelFade * 90.0f), 0, 255));
        }
    }

    /**
     * Refreshes the shared LabelSizes scaling from the three size settings first, because every
     * scaleObjectLabel and scaleDirectionLabel call below depends on it. Most sizes are then cut
     * to 30% to fit a single eye's view.
     */
    @Override
    protected void updateLabelSizes() {
        com.sollazo.mobileobservatoryfree.LabelSizes.update(this.context, SkySetting.LabelSizeObjects, SkySetting.LabelSizeConstellations, SkySetting.LabelSizeDirections);

        this.labelPaint2.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelPlanet)) * 0.3f);
        this.haloPaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)) * 0.3f);
        this.axisPaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelComet)) * 0.3f);
        this.constellationPaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)) * 0.3f);
        this.circlePaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelStar)) * 0.3f);
        this.borderPaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelMeteorShower)) * 0.3f);
        this.artPaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleObjectLabel(resources.getDimension(R.dimen.SkyViewLabelDeepSky)) * 0.3f);
        // These are read back after the setters above, so they pick up the new star and
        // minor-planet label sizes.
        this.scaleY = this.constellationPaint.getTextSize();
        this.minorLabelSize = this.haloPaint.getTextSize();

        // The frame-rate label keeps its full dimension and is the only size here without the 0.3
        // factor.
        this.fillPaintCenter.setTextSize(resources.getDimension(R.dimen.SkyViewLabelFPS));
        this.dashPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.selectionPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.deepSkyPaint2.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.clusterPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.galaxyPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.compassPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.brightPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelTelrad) * 0.3f);
        this.bodyPaint.setTextSize(com.sollazo.mobileobservatoryfree.LabelSizes.scaleDirectionLabel(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)) * 0.3f);
    }

    /**
     * Advances sky time by the wall-clock gap since the last frame times timeScale2. For example,
     * a 40 ms frame with timeScale2 = 100 moves the observer forward 4000 ms, while in manual
     * mode, where timeScale2 = 1, it moves 40 ms. The product is truncated to int.
     */
    @Override
    protected void updateFrame() {
        long timeDelta = System.currentTimeMillis() - this.frameStart;
        this.frameStart = System.currentTimeMillis();
        this.observer.advanceTime(h.a.a.h_2.g(), (int) (timeDelta * this.timeScale2));
        this.viewController.setObserver(this.observer);
        updateViewState();

        // When observer time has moved more than one second away from animStart, animStart is
        // reset to it and the observer is pushed to the view controller again.
        if (Math.abs(this.observer.getTimeMillis() - this.animStart) > 1000) {
            this.animStart = this.observer.getTimeMillis();
            this.viewController.setObserver(this.observer);
        }
        refreshView();
    }

    /**
     * Returns at once when the key is null or there is no view controller yet. An empty key means
     * apply everything: the Milky Way, landscape, label-size and setObserver steps run only when
     * the key is empty or matches their own setting.
     */
    @Override
    public void applyPreferences(SharedPreferences sharedPreferences, String str) {
        if (str == null || this.viewController == null) {
            return;
        }
        // A non-zero speed index sets timeScale to 10, 100 or 1000 for indices 1, 2 and 3; any
        // other non-zero index leaves timeScale unchanged. Index 0 takes the second path below,
        // which sets it to 1. The two paths differ only in this step, so both must be kept in
        // step.
        int speedIndex = sharedPreferences.getInt(TimeSliderView.SPEED_KEY, 0);
        if (speedIndex != 0) {
            if (speedIndex == 1) {
                this.timeScale = 10.0f;
            } else if (speedIndex == 2) {
                this.timeScale = 100.0f;
            } else if (speedIndex == 3) {
                this.timeScale = 1000.0f;
            }
            this.colorSettings = com.sollazo.mobileobservatoryfree.colors.ColorSettings.load(this.context);
            this.colorTheme = ColorTheme.load(this.context);
            // Ecliptic, equator, horizon and altitude overlays are forced off in this view
            // whatever the stored preferences say.
            this.showEcliptic = false;
            this.showCelestialEquator = false;
            this.showHorizon = false;
            this.showClusters = false;
            this.showHorizon2 = false;
            this.showAltitude = false;
            // showGrid holds the Milky Way preference and is what drawLayers2 passes to
            // milkyWayRenderer.draw. showAzimuth holds the galactic-plane preference and gates
            // projecting and labelling that line.
            this.showGrid = sharedPreferences.getBoolean("preferenceShowMilkyWay", true);
            this.showAzimuth = sharedPreferences.getBoolean("preferenceShowGalacticPlane", false);
            this.showStars = sharedPreferences.getBoolean("preferenceShowStarLabels", true);
            this.hasOverlay = sharedPreferences.getBoolean("SimulateStellarDistancesCardboard", false);

            // The stellar-distance toggle becomes the eye offset used in drawFrame: 25 when on, 0
            // when off.
            if (this.hasOverlay) {
                this.stellarDistanceScale = 25.0f;
            } else {
                this.stellarDistanceScale = 0.0f;
            }
            this.showMeteorShowers = sharedPreferences.getBoolean("preferenceShowMeteorShowers", true);
            this.showDetails = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabels", false);
            this.showDeepSky = sharedPreferences.getBoolean("ShowDeepskyCardboard", true);
            this.deepSkyLabelMode = Integer.parseInt(sharedPreferences.getString("preferenceSetDeepSkyLabels", "2"));
            // The previous flag is read before it is overwritten, so the brightest-minor-planet
            // list is rebuilt only when the setting actually flips. Comets follow the same pattern
            // below.
            boolean previousShowMinorPlanets = this.showMinorPlanets;
            boolean showMinorPlanetsPreference = sharedPreferences.getBoolean("preferenceShowMinorPlanets", false);

            if (previousShowMinorPlanets != showMinorPlanetsPreference) {
                getBrightestMinorPlanets();
            }
            this.showMinorPlanets = showMinorPlanetsPreference;
            this.showMinorPlanetLabels = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabels", true);
            boolean previousShowComets = this.showComets;
            boolean showCometsPreference = sharedPreferences.getBoolean("preferenceShowComets", false);

            if (previousShowComets != showCometsPreference) {
                getBrightestComets();
            }
            this.showComets = showCometsPreference;
            Integer.parseInt(sharedPreferences.getString("preferenceSetCometLabels", "2"));
            this.planetLabelMode = Integer.parseInt(sharedPreferences.getString("preferenceSetPlanetLabels", "2"));
            setConstellationLabels(Integer.parseInt(sharedPreferences.getString("preferenceShowConstellationLabels", "2")));
            this.showConstellationLines = sharedPreferences.getBoolean("ShowConstellationLinesCardboard", false);
            this.showConstellationArts = sharedPreferences.getBoolean("ShowConstellationArtCardboard", false);
            this.realisticMoonBrightness = sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false);
            setShowLandscape(sharedPreferences.getBoolean("ShowLandscapeCardboard", true));
            setShowAtmosphere(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
            this.showClouds = sharedPreferences.getBoolean("ShowCloudsCardboard", false);
            this.timelapseEnabled = sharedPreferences.getBoolean("TimelapseCardboard", false);
            // A provisional value; setObserver replaces it with 5, 500 or 100 from the sun's state
            // when timelapse is on.
            this.timelapseSpeed = this.timelapseEnabled ? 100.0d : 1.0d;
            this.showHints = this.elapsed;
            this.fixedMoonSize = sharedPreferences.getBoolean("preferenceShowSunMoonTrueSize", true);
            this.showMoonFlare = sharedPreferences.getBoolean("preferenceShowMoonFlare", true);
            this.showSunFlare = sharedPreferences.getBoolean("preferenceShowSunFlare", true);
            // The limit is stored as a string, so Integer.parseInt throws NumberFormatException if
            // the stored text is not a whole number. The same applies to the other parseInt calls
            // here.
            this.deepSkyMagnitudeLimit = Integer.parseInt(sharedPreferences.getString("preferenceMagnitudeLimitDeepSky", "16"));
            this.showLabels = sharedPreferences.getBoolean("ShowLabelsCardboard", true);
            float absoluteStarSize = SkySetting.AbsoluteStarSize.getValue(sharedPreferences);
            float relativeStarSize = SkySetting.RelativeStarSize.getValue(sharedPreferences);
            float lightPollution = SkySetting.LightPollution.getValue(sharedPreferences);
            float hazeBrightness = SkySetting.HazeBrightness.getValue(sharedPreferences);
            float starFieldDepth = SkySetting.StarFieldDepth.getValue(sharedPreferences);
            float exposureCompensation = SkySetting.ExposureCompensation.getValue(sharedPreferences);

            // Elevation is applied only when an observer exists. The atmosphere model and the
            // second renderer both take the value back from the observer so that all three agree.
            if (this.observer != null) {
                this.observer.setElevation(SkySetting.ObserverElevation.getValue(sharedPreferences));
                this.atmosphereModel.setElevation(this.observer.getElevation());
                atmosphereRenderer2.setElevation(this.observer.getElevation());
            }

            // The telrad size is read from preferences, but the telrad is kept hidden in this
            // view.
            this.telradSize.setSize(Integer.parseInt(sharedPreferences.getString("preferenceTelradSize", "0")));
            this.telradSize.setVisible(false);

            this.showQuickPopupSkyMap = sharedPreferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
            if (this.showQuickPopupSkyMap) {
                enableQuickPopup();
            } else {
                disableQuickPopup();
            }

            // Light pollution is divided by 10 before use, so a setting of 5 becomes 0.5. The
            // atmosphere model, the second renderer and the projection all get the same scaled
            // value.
            this.atmosphereModel.setLightPollution(lightPollution / 10.0f);
            this.atmosphereModel.setHaze(hazeBrightness);
            atmosphereRenderer2.setLightPollution(lightPollution / 10.0f);
            atmosphereRenderer2.setHaze(hazeBrightness);
            // Star sizing is pushed only when a projection exists. updateMagnitudeScale runs after
            // the size, depth and exposure setters, so it sees their new values.
            if (this.projection != null) {
                this.projection.setAbsoluteStarSize(this.context, absoluteStarSize);
                this.projection.setRelativeStarSize(relativeStarSize);
                this.projection.setLightPollution(lightPollution / 10.0f);
                this.projection.setStarFieldDepth(starFieldDepth);
                this.projection.setExposureCompensation(exposureCompensation);
                this.projection.updateMagnitudeScale();
                this.projection.setOrientation(this.viewController.getYaw(), this.viewController.getPitch(), this.viewController.getRoll());
                // The Milky Way type is fixed to optical and the landscape below is fixed to one
                // choice, whatever the stored settings hold; each is applied only for an empty key
                // or its own key.
                if (str.length() == 0 || str.equals(SkyPreferences.milkyWaySetting(this.context).getKey())) {
                    setMilkyWay(MilkyWayType.MilkyWayOptical);
                }

                if (this.milkyWayRenderer != null) {
                    this.milkyWayRenderer.setScale(25.0f);
                }
                if (str.length() == 0 || str.equals(SkyPreferences.landscapeSetting(this.context).getKey())) {
                    setLandscape(Landscape.LandscapeDreiSchwestern);
                }
            }
            // While isRunning is true the soundscape flag is not re-read, so a change takes effect
            // only once playback is not running.
            if (!this.isRunning) {
                this.soundscapeEnabled = sharedPreferences.getBoolean("SoundscapeCardboard", false);
            }
            // Keys are compared case-insensitively here, but exactly in the setObserver check
            // below.
            if (str.length() == 0 || str.equalsIgnoreCase(SkySetting.LabelSizeDirections.getKey()) || str.equalsIgnoreCase(SkySetting.LabelSizeObjects.getKey()) || str.equalsIgnoreCase(SkySetting.LabelSizeConstellations.getKey())) {
                updateLabelSizes();
            }
            updateSkyColors();
            // These settings affect the atmosphere or landscape, so setObserver is run again. It
            // also recomputes timelapseSpeed and timeScale2.
            if (str.length() == 0 || str.equals(SkySetting.LightPollution.getKey()) || str.equals(SkySetting.ObserverElevation.getKey()) || str.equals(SkyPreferences.milkyWaySetting(this.context).getKey()) || str.equals(SkyPreferences.landscapeSetting(this.context).getKey()) || str.equals(SkySetting.HazeBrightness.getKey())) {
                setObserver(this.observer);
                return;
            }
            return;
        }
        // Speed index 0 means real-time speed. From here on this path repeats the steps above.
        this.timeScale = 1.0f;
        this.colorSettings = com.sollazo.mobileobservatoryfree.colors.ColorSettings.load(this.context);
        this.colorTheme = ColorTheme.load(this.context);
        this.showEcliptic = false;
        this.showCelestialEquator = false;
        this.showHorizon = false;
        this.showClusters = false;
        this.showHorizon2 = false;
        this.showAltitude = false;
        this.showGrid = sharedPreferences.getBoolean("preferenceShowMilkyWay", true);
        this.showAzimuth = sharedPreferences.getBoolean("preferenceShowGalacticPlane", false);
        this.showStars = sharedPreferences.getBoolean("preferenceShowStarLabels", true);
        this.hasOverlay = sharedPreferences.getBoolean("SimulateStellarDistancesCardboard", false);

        if (this.hasOverlay) {
            this.stellarDistanceScale = 25.0f;
        } else {
            this.stellarDistanceScale = 0.0f;
        }
        this.showMeteorShowers = sharedPreferences.getBoolean("preferenceShowMeteorShowers", true);
        this.showDetails = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabels", false);
        this.showDeepSky = sharedPreferences.getBoolean("ShowDeepskyCardboard", true);
        this.deepSkyLabelMode = Integer.parseInt(sharedPreferences.getString("preferenceSetDeepSkyLabels", "2"));
        boolean previousShowMinorPlanets = this.showMinorPlanets;
        boolean showMinorPlanetsPreference = sharedPreferences.getBoolean("preferenceShowMinorPlanets", false);

        if (previousShowMinorPlanets != showMinorPlanetsPreference) {
            getBrightestMinorPlanets();
        }
        this.showMinorPlanets = showMinorPlanetsPreference;
        this.showMinorPlanetLabels = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabels", true);
        boolean previousShowComets = this.showComets;
        boolean showCometsPreference = sharedPreferences.getBoolean("preferenceShowComets", false);

        if (previousShowComets != showCometsPreference) {
            getBrightestComets();
        }
        this.showComets = showCometsPreference;
        Integer.parseInt(sharedPreferences.getString("preferenceSetCometLabels", "2"));
        this.planetLabelMode = Integer.parseInt(sharedPreferences.getString("preferenceSetPlanetLabels", "2"));
        setConstellationLabels(Integer.parseInt(sharedPreferences.getString("preferenceShowConstellationLabels", "2")));
        this.showConstellationLines = sharedPreferences.getBoolean("ShowConstellationLinesCardboard", false);
        this.showConstellationArts = sharedPreferences.getBoolean("ShowConstellationArtCardboard", false);
        this.realisticMoonBrightness = sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false);
        setShowLandscape(sharedPreferences.getBoolean("ShowLandscapeCardboard", true));
        setShowAtmosphere(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
        this.showClouds = sharedPreferences.getBoolean("ShowCloudsCardboard", false);
        this.timelapseEnabled = sharedPreferences.getBoolean("TimelapseCardboard", false);
        // The same provisional timelapse speed as in the first path; setObserver later decides its
        // final value.
        this.timelapseSpeed = this.timelapseEnabled ? 100.0d : 1.0d;
        this.showHints = this.elapsed;
        this.fixedMoonSize = sharedPreferences.getBoolean("preferenceShowSunMoonTrueSize", true);
        this.showMoonFlare = sharedPreferences.getBoolean("preferenceShowMoonFlare", true);
        this.showSunFlare = sharedPreferences.getBoolean("preferenceShowSunFlare", true);
        this.deepSkyMagnitudeLimit = Integer.parseInt(sharedPreferences.getString("preferenceMagnitudeLimitDeepSky", "16"));
        this.showLabels = sharedPreferences.getBoolean("ShowLabelsCardboard", true);
        float absoluteStarSize = SkySetting.AbsoluteStarSize.getValue(sharedPreferences);
        float relativeStarSize = SkySetting.RelativeStarSize.getValue(sharedPreferences);
        float lightPollution = SkySetting.LightPollution.getValue(sharedPreferences);
        float hazeBrightness = SkySetting.HazeBrightness.getValue(sharedPreferences);
        float starFieldDepth = SkySetting.StarFieldDepth.getValue(sharedPreferences);
        float exposureCompensation = SkySetting.ExposureCompensation.getValue(sharedPreferences);

        // Skipped when no observer is set yet; the elevation is then applied on a later call.
        if (this.observer != null) {
            this.observer.setElevation(SkySetting.ObserverElevation.getValue(sharedPreferences));
            this.atmosphereModel.setElevation(this.observer.getElevation());
            atmosphereRenderer2.setElevation(this.observer.getElevation());
        }

        this.telradSize.setSize(Integer.parseInt(sharedPreferences.getString("preferenceTelradSize", "0")));
        this.telradSize.setVisible(false);

        this.showQuickPopupSkyMap = sharedPreferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (this.showQuickPopupSkyMap) {
            enableQuickPopup();
        } else {
            disableQuickPopup();
        }

        this.atmosphereModel.setLightPollution(lightPollution / 10.0f);
        this.atmosphereModel.setHaze(hazeBrightness);
        atmosphereRenderer2.setLightPollution(lightPollution / 10.0f);
        atmosphereRenderer2.setHaze(hazeBrightness);
        if (this.projection != null) {
            this.projection.setAbsoluteStarSize(this.context, absoluteStarSize);
            this.projection.setRelativeStarSize(relativeStarSize);
            this.projection.setLightPollution(lightPollution / 10.0f);
            this.projection.setStarFieldDepth(starFieldDepth);
            this.projection.setExposureCompensation(exposureCompensation);
            this.projection.updateMagnitudeScale();
            this.projection.setOrientation(this.viewController.getYaw(), this.viewController.getPitch(), this.viewController.getRoll());
            if (str.length() == 0 || str.equals(SkyPreferences.milkyWaySetting(this.context).getKey())) {
                setMilkyWay(MilkyWayType.MilkyWayOptical);
            }

            if (this.milkyWayRenderer != null) {
                this.milkyWayRenderer.setScale(25.0f);
            }
            if (str.length() == 0 || str.equals(SkyPreferences.landscapeSetting(this.context).getKey())) {
                setLandscape(Landscape.LandscapeDreiSchwestern);
            }
        }
        // Same rule as in the first path: the soundscape flag is frozen while isRunning is true.
        if (!this.isRunning) {
            this.soundscapeEnabled = sharedPreferences.getBoolean("SoundscapeCardboard", false);
        }
        if (str.length() == 0 || str.equalsIgnoreCase(SkySetting.LabelSizeDirections.getKey()) || str.equalsIgnoreCase(SkySetting.LabelSizeObjects.getKey()) || str.equalsIgnoreCase(SkySetting.LabelSizeConstellations.getKey())) {
            updateLabelSizes();
        }
        updateSkyColors();
        // There is no return here because the method ends right after this check.
        if (str.length() == 0 || str.equals(SkySetting.LightPollution.getKey()) || str.equals(SkySetting.ObserverElevation.getKey()) || str.equals(SkyPreferences.milkyWaySetting(this.context).getKey()) || str.equals(SkyPreferences.landscapeSetting(this.context).getKey()) || str.equals(SkySetting.HazeBrightness.getKey())) {
            setObserver(this.observer);
        }
    }

    /**
     * Draws one star bitmap scaled around (x, y). Stars below brightnessLimit, which updateFrame2
     * derives from minAltitudeDegrees, are skipped, as are calls with no color filter. When
     * showHints is true, atmospheric extinction is applied to the magnitude first.
     */
    @Override
    protected void drawStar(Canvas canvas, com.sollazo.mobileobservatoryfree.astro.Star star, int index, float x, float y, float referenceSize, ColorFilter colorFilter, double alphaFactor, double alphaExponent) {
        float magnitude;
        if (star.getAltitude() < this.brightnessLimit || colorFilter == null) {
            return;
        }
        if (this.showHints) {
            magnitude = com.sollazo.mobileobservatoryfree.astro.MagnitudeMath.applyExtinction(star.getAltitude(), star.getMagnitude(), this.projection.getExtinction());
        } else {
            magnitude = star.getMagnitude();
        }
        // Size is the projected star size divided by 20 times brightnessScale (0.3 from
        // drawFrame), capped at 0.5. For example, a projected size of 20 gives 1 × 0.3 = 0.3.
        float size = (this.projection.getStarSize(magnitude) / 20.0f) * this.brightnessScale;
        if (size > 0.5f) {
            size = 0.5f;
        }
        // Alpha is (11 × size / referenceSize) raised to alphaExponent, times alphaFactor. With
        // size 0.3, referenceSize 3.3, exponent 1 and factor 255, this gives 1 × 255 = 255. Stars
        // whose alpha falls below 10 are not drawn and their starSizes entry is not updated.
        int alpha = (int) (Math.pow((11.0f * size) / referenceSize, alphaExponent) * alphaFactor);
        if (alpha < 10) {
            return;
        }
        this.starSizes[index] = size;
        this.bitmapPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
        this.bitmapPaint.setColorFilter(colorFilter);
        // Scaling about (x, y) shrinks the bitmap toward the star's position. save and restore
        // keep the scale from affecting later drawing.
        canvas.save();
        canvas.scale(size, size, x, y);
        canvas.drawBitmap(star.getBitmap(this.skyData), x - this.skyData.bitmapRadius, y - this.skyData.bitmapRadius, this.bitmapPaint);
        canvas.restore();
    }

    /**
     * After the base update, timelapse speed is set from the sun (index 0, the same index
     * updateFrame2 projects as the sun). With the sun up, near-full daylight (above 0.99) gives 5
     * and any other daylight gives 500. With the sun at or below the horizon the speed is 100.
     */
    @Override
    public void setObserver(ObserverLocation observerLocation) {
        super.setObserver(observerLocation);
        if (this.timelapseEnabled) {
            // Time runs slower while the sun is above the horizon
            this.timelapseSpeed = this.skyData.sunMoon.getAltitude(0) > 0.0f ? this.projection.daylight > 0.99d ? 5.0d : 500.0d : 100.0d;
        } else {
            this.timelapseSpeed = 1.0d;
        }
        // Only the automatic view controller runs accelerated; manual viewing always advances at
        // real time.
        this.timeScale2 = this.viewController.isAutomatic() ? this.timelapseSpeed : 1.0d;
    }

    /**
     * Deactivating stops the soundscape and sensors, zeroes zoom speed and applies the current
     * rotation and zoom so the view freezes where it is. Activating marks a draw as pending;
     * everything else runs only when orientation sensors are available.
     */
    @Override
    public void setActive(boolean active, boolean resetView) {
        if (!active) {
            this.soundscapePlayer.stop();
            this.sensorTracker.stop();
            this.viewController.update();
            this.viewController.setZoomSpeed(0.0f);
            this.viewController.applyRotation();
            this.viewController.applyZoom();
            this.autoZoomSpeed = 0.0f;
            if (this.celestialPopup != null) {
                this.celestialPopup.setVisible(this.showQuickPopupSkyMap, false);
                this.celestialPopup.hideSoundscape(this.soundscapePlayer.getCurrent());
                return;
            }
            return;
        }
        this.drawPending = true;
        if (SensorSupport.isAvailable(this.context)) {
            if (resetView) {
                // A view reset zooms to 1.3 and nudges yaw and roll by 3 from the controller's
                // current values before sensor tracking starts from the controller's orientation.
                this.viewController.zoomTo(1.3f, false, false, true);
                this.projection.setZoom(1.3f);
                this.projection.setOrientation(this.viewController.getYaw() + 3.0f, this.viewController.getPitch(), this.viewController.getRoll() + 3.0f);
            }
            this.viewController.getZoom();
            this.sensorTracker.start(this.context, this.observer, this.sensorConfig, this.viewController.getOrientation(), this.sensorMode);
            if (this.celestialPopup != null) {
                this.celestialPopup.setVisible(this.showQuickPopupSkyMap, false);
            }
            // A soundscape is loaded and started only when it is enabled and isRunning is false,
            // and the popup is told which track is current before playback starts.
            if (this.soundscapeEnabled && !this.isRunning) {
                this.soundscapePlayer.load(this.context, SoundscapeSelector.select(this.context, this.viewController));
                if (this.celestialPopup != null) {
                    this.celestialPopup.showSoundscape(this.soundscapePlayer.getCurrent());
                }
                this.soundscapePlayer.start();
                onSoundscapeStarted();
            }
            setZoomLevel(this.viewController.getZoom());
        }
    }

    /**
     * Computes everything drawFrame needs, in order: frame rate, tracking, projection, then object
     * positions. For example, 25 ms between frames gives fps = 40, which drawLayers2 later uses
     * for the rotation speed.
     */
    @Override
    public void updateFrame2() {
        com.sollazo.mobileobservatoryfree.newlayout.TourPlayer tourPlayer;
        this.fps = (int) (1000.0f / (System.currentTimeMillis() - this.lastFrameTime));
        this.lastFrameTime = System.currentTimeMillis();
        // In manual mode a tracked object is re-targeted only when hasDatePosition is set. Zoom
        // speed is cleared unless a tour is playing, so zooming stops when no tour drives it.
        if (!this.viewController.isAutomatic()) {
            if (this.viewController.getTrackedObject() != null && this.hasDatePosition) {
                this.viewController.getTrackedObject().computePosition(this.observer);
                com.sollazo.mobileobservatoryfree.astro.TargetCalculator.calculate(this.calculator, this.observer, this.viewController.getTrackedObject().getPosition().getRightAscension(), this.viewController.getTrackedObject().getPosition().getDeclination(), this.trackedPosition, this.skyData.getEpoch());
                this.viewController.setTarget(this.trackedPosition);
            }
            this.viewController.update();
            tourPlayer = this.tourPlayer;
            if (tourPlayer == null || !tourPlayer.isPlaying()) {
                this.viewController.setZoomSpeed(0.0f);
                autoZoomSpeed = 0.0f;
            }
        }

        // This flag lets drawFrame apply rotation and zoom after both eyes are drawn.
        this.frameComputed = true;
        this.brightnessLimit = (float) Math.toRadians(this.minAltitudeDegrees);
        this.horizonAngle.setAngle(this.brightnessLimit);
        // The horizon margin is -4° divided by zoom, in radians: zoom 2 gives -2°, about -0.035
        // rad.
        this.horizonMargin = ((float) Math.toRadians(-4.0d)) / this.viewController.getZoom();
        // The view must be set before the sun, moon and every projection below, since they all
        // read the projection.
        this.projection.setView(this.viewController.getOrientation(), this.viewCenter, this.viewScale * this.density * this.viewController.getZoom());
        setConstantFactorsRenderScript(this.skyData.stars);
        this.moonPosition = this.projection.project((double) this.skyData.sunMoon.getAzimuth(1), (double) this.skyData.sunMoon.getAltitude(1));
        this.sunPosition = this.projection.project((double) this.skyData.sunMoon.getAzimuth(0), (double) this.skyData.sunMoon.getAltitude(0));

        // The stereo constellation label size s is clamped to between 0.2s and projection scale ×
        // s, then cut to 30%. For example, s = 40 at scale 0.5 gives clamp(40, 8, 20) = 20, then
        // 6. At scale 2 it gives 40, then 12.
        float constellationLabelSize = clampFloat(com.sollazo.mobileobservatoryfree.LabelSizes.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), com.sollazo.mobileobservatoryfree.LabelSizes.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, projection.getScale() * com.sollazo.mobileobservatoryfree.LabelSizes.scaleConstellationLabel(resources.getDimension(R.dimen.SkyViewLabelConstellationStereo))) * 0.3f;

        constellationTextPaint.setTextSize(constellationLabelSize);
        celestialPaint.setTextSize(constellationLabelSize);
        constellationNamePaint.setTextSize(constellationLabelSize);

        setStarArrayRenderParameters(this.skyData.stars);
        this.horizonAngle.setEnabled(showHints);
        // Each renderer is prepared before it is updated; the landscape renderer is skipped
        // entirely when the landscape is hidden.
        this.skyRenderer.prepare();
        if (landscapeVisible) {
            this.landscapeRenderer.prepare();
        }
        this.skyRenderer.update();
        if (landscapeVisible) {
            this.landscapeRenderer.update();
        }
        updateSolarSystem();
        // Alphas are updated after setView because updateAlphas reads the projection's scale,
        // contrast and background brightness.
        updateAlphas();
        com.sollazo.mobileobservatoryfree.CurrentProjection.set(this.projection);
        this.milkyWayRenderer.update();
        projectSolarSystem(this.skyData.solarSystemObjects);
        updateComets();
        updateMeteorShowers();
        updateDeepSkyObjects();
        projectLines(this.skyData.eclipticLine, this.showHorizon);
        // These layers are projected only when the sky is visible or the landscape is hidden.
        // drawLayers2 uses the same condition, so it draws only what was projected.
        if (this.projection.isSkyVisible() || !landscapeVisible) {
            this.constellationRenderer.project(this.projection);
            projectConstellations();
            projectHorizon(this.skyData.horizonLine, !landscapeVisible);
            projectLines(this.skyData.galacticPlaneLine, this.showAzimuth);
            projectLines(this.skyData.constellationLines, this.showConstellationLines);
            projectLines(this.skyData.constellationLabels, this.constellationLabelMode != 0);
        }
        this.milkyWayRenderer.project(this.projection);
        // Solar-system draw order is updated after projection, then the sky renderer is finished
        // once all sky layers are in.
        this.skyData.solarSystemObjects.updateOrder();
        this.skyRenderer.finish();
        if (this.showClouds) {
            this.cloudRenderer.prepare();
            this.cloudRenderer.update();
        }
        updateLabelPositions();
        // When an object is tracked, the selection marker is moved to the current marker entry at
        // selectionIndex.
        if (this.viewController.getTrackedObject() != null && this.selectionMarkers != null) {
            this.selectionMarker.setPosition(this.selectionMarkers.getX(this.selectionIndex), this.selectionMarkers.getY(this.selectionIndex), this.selectionMarkers.getSize(this.selectionIndex));
        }
    }

    /**
     * Every event is consumed by returning true, including while touch is disabled. Only
     * single-finger drags rotate the view; a second finger sets touchMode to 0, which stops
     * dragging until the next ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Log.d("onTouchEvent", "" + hasDatePosition);
        if (!this.touchEnabled) {
            return true;
        }
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            touchTracker.start(motionEvent.getX(), motionEvent.getY());
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            this.touchMode = 1;
            float[] zenithOnScreen = new float[2];
            // Screen y grows downward, so a zenith projected below the touch point flips the drag
            // direction to -1.
            this.projection.projectToScreen(0.0f, 1.5707964f, zenithOnScreen);
            int direction = zenithOnScreen[1] > touchY ? -1 : 1;
            float altitude = Math.abs(this.projection.getAltitudeAt(touchX, touchY));
            // Horizontal drag gain is the direction divided by (π/2 minus the touched altitude).
            // Near the zenith the altitude is replaced by 0.001, so the divisor never reaches
            // zero. For example, altitude 0 gives about ±0.637 and altitude 1.0 rad gives about
            // ±1.75.
            fovY = direction / (1.5707964f - (1.5707964f - altitude < 0.001d ? 0.001f : altitude));
        } else if (action == MotionEvent.ACTION_UP) {
            touchTracker.end();
            // Returns before the shared last-position update at the end, so a release does not
            // record a new drag origin unless focus was held.
            if (!this.viewController.isAutomatic() && this.hasFocus) {
                this.hasFocus = false;
                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
                this.touchMode = 0;
            }
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!touchTracker.isActive()) {
                return true;
            }
            if (this.touchMode == 0) {
                return true;
            }
            // Drags are ignored in mode 1 while hasDatePosition is set, and always in automatic
            // mode.
            if (this.touchMode == 1 && this.hasDatePosition) {
                return true;
            }
            if (this.viewController.isAutomatic()) {
                return true;
            }
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();
            // Deltas are measured from the previous move, not from ACTION_DOWN, because the last
            // position is updated after each handled move.
            deltaX = touchX - this.lastTouchX;
            deltaY = touchY - this.lastTouchY;
            touchTracker.move(deltaX, deltaY);
            if (this.touchMode == 1 && !touchTracker.isLocked()) {
                this.hasFocus = true;
                // Yaw change is -fovY × deltaX × dragScale / zoom. For example, fovY 0.637, deltaX
                // 10, dragScale 1 and zoom 2 give about -3.18. Higher zoom therefore turns the
                // view less per pixel.
                viewController.rotate(-fovY * deltaX * dragScale / viewController.getZoom(), deltaY * dragScale / this.viewController.getZoom(), 0.0d);
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            this.touchMode = 0;
            return true;
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            this.touchMode = 0;
            return true;
        } else {
            return true;
        }
        this.lastTouchX = this.touchX;
        this.lastTouchY = this.touchY;
        return true;
    }

    /**
     * Draws the left eye, then the right eye translated sideways, each clipped to viewWidth ×
     * canvasHeight. The star eye offset and angleLeft have opposite signs for the two eyes. A null
     * canvas draws nothing and skips the rotation step.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        this.selectionMarker.setStereo(true);
        if (this.celestialPopup != null) {
            this.celestialPopup.setStereo(true);
        }
        this.defaultFov = 5.0f;
        // drawStar multiplies every star size by this 0.3 factor.
        this.brightnessScale = 0.3f;
        // Left eye
        canvas.save();
        this.angleLeft = this.stellarDistanceScale;
        canvas.clipRect(0, 0, this.viewWidth, this.canvasHeight);
        this.skyData.stars.setEyeOffset(this.angleLeft);
        drawLayers2(canvas);
        ImageLayer imageLayer = this.imageLayer;
        if (imageLayer != null) {
            imageLayer.draw(canvas);
        }
        canvas.restore();
        // Right eye
        canvas.save();
        this.angleLeft = -this.stellarDistanceScale;
        // The right eye starts at viewWidth / 0.49 × 0.51. For example, a viewWidth of 490 puts it
        // at 510, leaving a 20 px gap after the left eye.
        canvas.translate((this.viewWidth / 0.49f) * 0.51f, 0.0f);
        canvas.clipRect(0, 0, this.viewWidth, this.canvasHeight);
        this.skyData.stars.setEyeOffset(this.angleLeft);
        drawLayers2(canvas);
        ImageLayer rightImageLayer = this.imageLayer;
        if (rightImageLayer != null) {
            rightImageLayer.draw(canvas);
        }
        canvas.restore();
        // Observer time and view rotation and zoom are applied once, after both eyes, so the two
        // eyes show the same moment and orientation.
        if (this.frameComputed) {
            this.observer.updateTime();
            this.viewController.getRotation();
            this.viewController.applyRotation();
            this.viewController.applyZoom();
            this.viewController.getZoom();
        }
    }

    /**
     * Runs once per eye. The occupied label cells are cleared first so one eye's label layout does
     * not block the other's. Layers drawn later paint over earlier ones. When the horizon view
     * blocks the sky, only the ground is drawn, and only when showEcliptic is false.
     */
    @Override
    protected void drawLayers2(Canvas canvas) {
        this.occupiedCells.clear();
        if (!this.horizonAngle.isBlockingView()) {
            if (this.projection.isSkyVisible() || !landscapeVisible) {
                this.milkyWayRenderer.draw(canvas, this.showGrid, this.projection);
            }
            if (!this.horizonAngle.isBlockingView() && (this.projection.isSkyVisible() || !landscapeVisible)) {
                this.constellationRenderer.draw(canvas, this.showConstellationArts, this.projection);
            }
            drawLabelAlongLine(canvas, this.skyData.horizonLine, this.context.getResources().getString(R.string.Horizon), !landscapeVisible, this.selectionPaint, true);
            drawLabelAlongLine(canvas, this.skyData.eclipticLine, this.context.getResources().getString(R.string.Ecliptic), this.showHorizon, this.dashPaint, true);
            if (this.projection.isSkyVisible() || !landscapeVisible) {
                drawLabelAlongLine(canvas, this.skyData.galacticPlaneLine, this.context.getResources().getString(R.string.GalacticPlane), this.showAzimuth, this.deepSkyPaint2, true);
            }
            if (this.projection.isSkyVisible() || !landscapeVisible) {
                drawLines(canvas, this.skyData.constellationLabels, this.showLabels && this.constellationLabelMode != 0, this.constellationTextPaint);
                drawLines(canvas, this.skyData.constellationLines, this.showConstellationLines, this.eclipticPaint);
                if (this.highlightedConstellation != null && this.celestialPopup != null && this.celestialPopup.isShowing()) {
                    drawLinesForName(canvas, this.highlightedConstellation, this.skyData.constellationLines, true, this.celestialPaint);
                    drawLinesForName(canvas, this.highlightedConstellation, this.skyData.constellationLabels, true, this.celestialPaint);
                }
            }
            // Cells are 50 px squares numbered column + gridColumns × row. For example, (120, 260)
            // with 20 columns gives 2 + 20 × 5 = 102.
            if (this.celestialPopup != null && this.celestialPopup.isShowing() && this.selectionMarkers != null && this.selectionIndex < this.selectionMarkers.size()) {
                // Mark the grid cell under the popup as occupied
                this.occupiedCells.add(Integer.valueOf(((int) (this.selectionMarkers.getX(this.selectionIndex) / 50.0f)) + (this.gridColumns * ((int) (this.selectionMarkers.getY(this.selectionIndex) / 50.0f)))));
            }
            drawAngleLabels(canvas, this.skyData.solarSystemObjects);
            if (this.projection.isSkyVisible() || !landscapeVisible) {
                drawSun(canvas);
                drawMoon(canvas);
                drawCompass(canvas);
            }
        } else if (!this.showEcliptic) {
            drawGround(canvas);
        }
        this.horizonAngle.draw(canvas, this.projection);
        drawConstellationName(canvas);
        if (!this.horizonAngle.isBlockingView() && (this.projection.isSkyVisible() || !landscapeVisible)) {
            drawCelestialObjects(canvas);
        }
        drawMinorPlanets(canvas);
        if (this.celestialPopup != null && this.celestialPopup.isShowing() && this.selectionMarkers != null && this.selectionIndex < this.selectionMarkers.size()) {
            // The popup is offset by angleLeft × stereoScale, so it shifts in opposite directions
            // for the two eyes.
            this.celestialPopup.draw(canvas, this.selectionMarkers.getX(this.selectionIndex), this.selectionMarkers.getY(this.selectionIndex), this.selectionMarkers.getSize(this.selectionIndex), this.angleLeft * this.stereoScale, this.autoZoomSpeed);
        }
        drawLabels(canvas);
        if (this.showClouds) {
            this.cloudRenderer.draw(canvas, this.elapsed);
        }
        this.skyRenderer.draw(canvas, this.elapsed);
        if (landscapeVisible) {
            // The landscape is re-projected for each eye before drawing, and the draw call
            // receives the visibility flag.
            this.landscapeRenderer.project(this.projection, true);
        }
        this.landscapeRenderer.draw(canvas, landscapeVisible);
        drawDirections(canvas);
        telradSize.draw(canvas, this.calculator, this.observer, this.viewController.getRotation(), this.projection, SkyView.telradMode, this.telradOffset, this.viewController.getZoom());
        this.overlayRenderer.draw(canvas);
        this.glowRenderer.draw(canvas);
        // Rotation speed in degrees per second
        this.rotationSpeed = AngleMath.angleBetween(this.viewController.getOrientation(), this.lastOrientation) * 57.29577951308232d * this.fps;
        this.lastOrientation = this.viewController.getOrientation().copy();
    }
}
