/*
 * Draws the sky view as a side-by-side stereo pair: drawFrame renders drawScene twice, once per
 * half of the screen, with opposite signs of stellarDistanceOffset passed as an eye offset to the
 * saturation script. updateFrame2 prepares each frame's projection, alphas, text sizes and
 * renderer buffers, and drawScene then draws from that state. updateFrame advances the observer's
 * time by wall-clock milliseconds times timeScale, which onObjectToggled derives from the
 * timelapse preference. The ten "...Cardboard" boolean preferences get defaults in
 * applyDefaultPreferences, are streamed in a fixed order by readPreferences and writePreferences,
 * and are read into fields by applyPreference, which also reapplies projection, landscape and
 * sound settings.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.MathUtil;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.SkyAnimator;
import com.sollazo.mobileobservatoryfree.tools.NetworkUtil;

import org.joda.time.DurationFieldType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SkyViewCardboard extends SkyView {
    /**
     * Magnitude of the per-eye offset: drawFrame uses +stellarDistanceOffset for the left eye and
     * -stellarDistanceOffset for the right. applyPreference sets it to 25 when
     * SimulateStellarDistancesCardboard is on and to 0 otherwise, so with 0 both eyes get the same
     * offset.
     */
    private float stellarDistanceOffset = 25;
    /**
     * Timelapse factor chosen by onObjectToggled: 1 when timelapse is off, otherwise 5, 500 or 100
     * depending on the sky state. applyPreference also presets it to 100 or 1.
     */
    private double timelapseSpeed = 1;
    /**
     * Multiplier on real elapsed milliseconds in updateFrame. It equals timelapseSpeed only while
     * skyState.isActive(), and is 1 otherwise.
     */
    private double timeScale = 1;
    private boolean timelapseEnabled = false;

    /**
     * Puts the base view into cardboard mode with a stereo moon halo, and narrows three line
     * paints to a stroke width of 0.3. The same 0.3 factor scales the label text sizes in
     * updateTextSizes and the glow size in drawFrame.
     */
    public SkyViewCardboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        TimeScale speedMode = TimeScale.Off;
        this.setCardboard(true);
        this.moonHalo.setStereoMode(true);
        this.deepBluePaint.setStrokeWidth((float) 0.3);
        this.centerMarkerPaint.setStrokeWidth((float) 0.3);
        this.greenAccentPaint.setStrokeWidth((float) 0.3);
        this.isBusy = false;

    }

    /**
     * Writes the ten cardboard defaults into the given editor, which the caller still has to apply
     * or commit. They match the fallbacks used in writePreferences and applyPreference, so an
     * unset key reads the same everywhere.
     */
    public static void applyDefaultPreferences(SharedPreferences.Editor prefs) {
        prefs.putBoolean("SimulateStellarDistancesCardboard", false);
        prefs.putBoolean("SoundscapeCardboard", false);
        prefs.putBoolean("ShowConstellationArtCardboard", false);
        prefs.putBoolean("ShowDeepskyCardboard", true);
        prefs.putBoolean("ShowLandscapeCardboard", true);
        prefs.putBoolean("ShowConstellationLinesCardboard", false);
        prefs.putBoolean("ShowLabelsCardboard", true);
        prefs.putBoolean("ShowCloudsCardboard", false);
        prefs.putBoolean("TimelapseCardboard", false);
        prefs.putBoolean("preferenceRealisticMoonBrightnessCardboard", false);
    }

    /**
     * Reads the ten booleans in exactly the order writePreferences writes them; adding, removing
     * or reordering a key in one method without the other shifts every later value. A stream that
     * ends early makes readBoolean throw an EOFException, which is an IOException.
     */
    public static void readPreferences(ObjectInputStream in, SharedPreferences.Editor editor, int iVersion, int iSubversion) throws IOException {
        editor.putBoolean("SimulateStellarDistancesCardboard", in.readBoolean());
        editor.putBoolean("SoundscapeCardboard", in.readBoolean());
        editor.putBoolean("ShowConstellationArtCardboard", in.readBoolean());
        editor.putBoolean("ShowDeepskyCardboard", in.readBoolean());
        editor.putBoolean("ShowLandscapeCardboard", in.readBoolean());
        editor.putBoolean("ShowConstellationLinesCardboard", in.readBoolean());
        editor.putBoolean("ShowLabelsCardboard", in.readBoolean());
        editor.putBoolean("ShowCloudsCardboard", in.readBoolean());
        editor.putBoolean("TimelapseCardboard", in.readBoolean());
        editor.putBoolean("preferenceRealisticMoonBrightnessCardboard", in.readBoolean());
    }

    /**
     * Serializes the current cardboard flags in the fixed order readPreferences expects, falling
     * back to the same defaults as applyDefaultPreferences for keys that were never set.
     */
    public static void writePreferences(ObjectOutputStream out, SharedPreferences preferences) throws IOException {
        out.writeBoolean(preferences.getBoolean("SimulateStellarDistancesCardboard", false));
        out.writeBoolean(preferences.getBoolean("SoundscapeCardboard", false));
        out.writeBoolean(preferences.getBoolean("ShowConstellationArtCardboard", false));
        out.writeBoolean(preferences.getBoolean("ShowDeepskyCardboard", true));
        out.writeBoolean(preferences.getBoolean("ShowLandscapeCardboard", true));
        out.writeBoolean(preferences.getBoolean("ShowConstellationLinesCardboard", false));
        out.writeBoolean(preferences.getBoolean("ShowLabelsCardboard", true));
        out.writeBoolean(preferences.getBoolean("ShowCloudsCardboard", false));
        out.writeBoolean(preferences.getBoolean("TimelapseCardboard", false));
        out.writeBoolean(preferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false));
    }

    @Override
    protected void updateAlphas() {
        if (projection != null) {
            float a = projection.computeStarAlpha(2);
            double a3 = Math.min(1.0, 1E-7 / projection.getRangeFactor());
            double a4 = projection.getEffectiveRangeLimit();
            double b1 = Math.min(1.0, a3 * a4 / 10);
            double b2 = Math.min(1.0, Math.max(0.0, b1));
            double b = b2 * 2.0;
            // e1 dims constellation art once the view angle grows past 4. Example: a view angle of
            // 8 gives e = 0.5 and e1 = 0.25, so the art gets a quarter of the slider value times
            // b.
            double e = Math.min(1.0f, 4.0f / projection.getViewAngle());
            double e1 = Math.pow(e, 2);
            int conArtBrightness = (int) (PreferenceSlider.ConstellationArtsBrightness.getValue(preferences) * Math.pow(b, 1) * e1);
            this.constellationArt.setAlpha(clampInt(conArtBrightness, 0, 255));
            // frameRate and hoverIndex are reused here to hold line alphas. Both start at 50·b,
            // and hoverIndex is then scaled by the view angle clamped to [0.6, 1]. With b = 1 and
            // a view angle of 0.3 that is 50 × 0.6 = 30. The compound assignment truncates back to
            // int.
            this.frameRate = (int) (50 * Math.pow(b, 1));
            this.hoverIndex = (int) (50 * Math.pow(b, 1));
            this.hoverIndex *= clampFloat(projection.getViewAngle(), 0.6f, 1);
            this.bluePaint.setAlpha(clampInt(hoverIndex, 0, 255));
            this.deepBluePaint.setAlpha(clampInt(frameRate, 0, 255));
            this.centerMarkerPaint.setAlpha(clampInt(frameRate, 0, 255));
            this.labelPaint.setAlpha(clampInt((int) (2 * PreferenceSlider.LabelsAlpha.getValue(preferences) * Math.pow(a, 0.3)), 0, 255));
            outlinePaint.setAlpha(clampInt((int) (200 * a), 0, 255));
            fadedPaint.setAlpha(clampInt((int) (2 * PreferenceSlider.LabelsAlpha.getValue(preferences) * a), 0, 255));
            gridPaint.setAlpha(clampInt((int) (230 * a), 0, 255));
            planetPaint.setAlpha(clampInt((int) (230 * Math.pow(a, 1)), 0, 255));
            greenAccentPaint.setAlpha(clampInt((int) (50 * a), 0, 255));
            brightGreenPaint.setAlpha(clampInt((int) (1.5 * PreferenceSlider.LabelsAlpha.getValue(preferences) * Math.pow(a, 1)), 0, 255));
            gridPaint2.setAlpha(clampInt((int) (90 * a), 0, 255));
            constellationAlpha = clampInt((int) (50 * a), 0, 255);
            // The ecliptic, text and marker paints all share the MarkerLinesAlpha slider, clamped
            // to 0..255, independent of the projection-derived a and b.
            eclipticPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            textPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            ivoryPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            accentPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            accentFillPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
            aquaGlowPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(preferences), 0, 255));
        }
    }

    @Override
    protected void updateTextSizes() {
        float f = 0.3f;
        LabelSizes.init(this.context, PreferenceSlider.LabelSizeObjects, PreferenceSlider.LabelSizeConstellations, PreferenceSlider.LabelSizeDirections);
        this.planetPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelPlanet)) * f);
        this.gridPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)) * f);
        this.fadedPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelComet)) * f);
        this.labelPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelStar)) * f);
        this.redPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelStar)) * f);
        this.gridPaint2.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelMeteorShower)) * f);
        this.brightGreenPaint.setTextSize(LabelSizes.scale(this.resources.getDimension(R.dimen.SkyViewLabelDeepSky)) * f);
        // labelScale2 and labelScale copy the star and minor-planet text sizes, so these lines
        // must stay after the setTextSize calls above them.
        labelScale2 = labelPaint.getTextSize();
        labelScale = gridPaint.getTextSize();
        // The FPS label is the only size not reduced by the 0.3 stereo factor.
        this.fillPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelFPS));
        this.eclipticPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.ivoryPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.accentPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.accentFillPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.aquaPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.aquaGlowPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelEcliptic) * 0.3f);
        this.coralGlowPaint.setTextSize(this.resources.getDimension(R.dimen.SkyViewLabelTelrad) * 0.3f);
        this.boldTextPaint.setTextSize(LabelSizes.scaleBold(this.resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)) * 0.3f);
    }

    @Override
    public void onBothFlagsChanged(boolean visible, boolean animate) {
        if (visible) {
            this.timeUpdatePending = true;
            if (!NetworkUtil.isAvailable(this.context)) {
                return;
            }
            // The animated entry zooms to 1.3 and widens the star and deep-sky magnitude limits by
            // 3 over the sky state's values. applyPreference later resets the limits to the
            // unwidened values.
            if (animate) {
                this.skyState.setZoom(1.3f, false, false, true);
                this.projection.setZoom(1.3f);
                this.projection.setLimits(this.lastAngle, this.skyState.getMagnitudeLimitStars() + 3, this.skyState.getLabelLimitStars(), this.skyState.getMagnitudeLimitDeepSky() + 3);
            }
            this.skyState.getZoom();
            this.toolsHelper.start(this.context, this.observer, this.rotationListener, this.skyState.getOrientation(), this.sensorRate);
            if (this.astroEngine != null) {
                this.astroEngine.setQuickPopup(this.hasOrbit, false);
            }
            // The soundscape is created, handed to the engine, paused and then stepped, and only
            // when the soundscape preference is on and dirty is false. applyPreference reads that
            // preference under the same dirty check.
            if (this.soundScape && !this.dirty) {
                this.clockControl.setCurrent(this.context, AmbientSoundFactory.create(this.context, this.skyState));
                if (this.astroEngine != null) {
                    this.astroEngine.startSound(this.clockControl.getCurrent());
                }
                this.clockControl.pauseCurrent();
                stepClock();
            }
            prepareFrame(this.skyState.getZoom());
            return;
        }
        // Reached only when visible is false; it undoes what the visible branch started and
        // returns the view to zero rotation.
        this.clockControl.clearCurrent();
        this.toolsHelper.stop();
        this.skyState.stopAnimation();
        this.skyState.setRotation(0.0f);
        this.skyState.updateDirection();
        this.skyState.updateCenter();
        this.fovAngle = 0.0f;
        if (this.astroEngine != null) {
            this.astroEngine.setQuickPopup(this.hasOrbit, false);
            this.astroEngine.stopSound(this.clockControl.getCurrent());
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas == null) return;
        canvas.drawColor(Color.BLACK);
        horizonRenderer.setStereoMode(true);
        if (astroEngine != null) {
            astroEngine.setStereoMode(true);
        }
        float f2 = 0.3f;
        // baseSize = 0.3 is the factor drawGlowImage multiplies into every glow size.
        this.baseFactor = 5f;
        this.baseSize = f2;
        // left eye
        canvas.save();
        // zoomFactor must be set before drawScene, because drawScene passes it to
        // astroEngine.drawMarker for the selected object.
        zoomFactor = stellarDistanceOffset;
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        this.dataSource.saturationScript.setEyeOffset(zoomFactor);
        drawScene(canvas);
        if (overlay != null) {
            overlay.drawOverlay(canvas);
        }
        canvas.restore();
        // right eye, shifted to the other half of the screen
        canvas.save();
        zoomFactor = -stellarDistanceOffset;
        // Shifts the right eye by viewWidth/0.49×0.51. Example: with viewWidth = 490 the second
        // image starts at x = 510, and the clip rectangle in local coordinates then covers 510 to
        // 1000.
        canvas.translate(viewWidth / 0.49f * 0.51f, 0);
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        this.dataSource.saturationScript.setEyeOffset(zoomFactor);
        drawScene(canvas);
        if (overlay != null) {
            overlay.drawOverlay(canvas);
        }
        canvas.restore();
        // drawTrails is set by updateFrame2, so this resynchronization of observer, time,
        // direction and center runs after both eyes have been drawn from the same state.
        if (this.drawTrails) {
            this.observer.copy();
            this.skyState.synchronizeTime();
            this.skyState.updateDirection();
            this.skyState.updateCenter();
            this.skyState.getZoom();
        }
    }

    @Override
    protected void drawGlowImage(Canvas canvas, BasisObject basisObject, int cacheIndex, float centerX, float centerY, float pixelRadius, ColorFilter colorFilter, double alphaScale, double exponent) {
        float altitude = basisObject.getColorIndex();
        if (!(altitude < this.brightnessThreshold) && colorFilter != null) {
            float effectiveRadius;
            // With fadeEnabled, which applyPreference copies from isLoaded, the distance is first
            // passed through MathUtil.applyExtinction before brightness is computed.
            if (fadeEnabled) {
                effectiveRadius = MathUtil.applyExtinction(basisObject.getColorIndex(), basisObject.getDistance(), projection.getLabelOffset());
            } else {
                effectiveRadius = basisObject.getDistance();
            }
            float brightness = projection.computeBrightness(effectiveRadius);
            // The glow size is capped at 0.5. Example: brightness 20 with baseSize 0.3 gives
            // 20/20×0.3 = 0.3. With pixelRadius 3.3, radialFactor = 11×0.3/3.3 = 1.0, so alpha2
            // equals alphaScale for any exponent.
            float glowSize = brightness / 20 * baseSize;
            if (glowSize > 0.5f) {
                glowSize = 0.5f;
            }
            float radialFactor = (11 * glowSize) / pixelRadius;
            int alpha2 = (int) (Math.pow((double) radialFactor, exponent) * alphaScale);
            if (alpha2 < 10) return;
            this.alphaValues[cacheIndex] = glowSize;
            this.bitmapPaint.setAlpha(Math.min(255, Math.max(0, alpha2)));
            this.bitmapPaint.setColorFilter(colorFilter);
            canvas.save();
            // The scale is centred on (centerX, centerY), so the bitmap, placed glowRadius up and
            // left of that point, shrinks toward it. restore() keeps the scale from affecting
            // later drawing.
            canvas.scale(glowSize, glowSize, centerX, centerY);
            Bitmap bitmap = basisObject.getBitmap(dataSource);
            float imageHalfSize = dataSource.glowRadius;
            canvas.drawBitmap(bitmap, centerX - imageHalfSize, centerY - imageHalfSize, bitmapPaint);
            canvas.restore();
        }
    }

    @Override
    protected void updateFrame() {
        long elapsed = System.currentTimeMillis() - this.lastFrameTime;
        this.lastFrameTime = System.currentTimeMillis();
        this.observer.addToField(DurationFieldType.millis(), (int) (elapsed * timeScale));
        this.skyState.setDatePosition(observer);
        updateFrame3();
        // Pushes the date position again, and records it in lastTouchTime, only when the observer
        // has moved more than one second of sky time from the last recorded value.
        if (Math.abs(this.observer.getMillis() - this.lastTouchTime) > 1000) {
            lastTouchTime = observer.getMillis();
            this.skyState.setDatePosition(observer);
        }
        onRefresh();
    }

    @Override
    protected void drawScene(Canvas canvas) {
        this.drawnCells.clear();
        if (!this.controller.isActive()) {
            // The condition isObserverNear() || !isLoaded gates every layer that updateFrame2
            // projects under the same condition, so the two methods must keep it in step.
            if (this.projection.isObserverNear() || !this.isLoaded) {
                this.gridRenderer.drawIfVisible(canvas, this.showCatalog, this.projection);
            }
            if (!this.controller.isActive() && (this.projection.isObserverNear() || !this.isLoaded)) {
                this.constellationArt.drawIfVisible(canvas, this.isDragging, this.projection);
            }
            drawCurvedText(canvas, dataSource.horizonArray, context.getResources().getString(R.string.Horizon), this.showPlanets, ivoryPaint, true);
            drawCurvedText(canvas, dataSource.eclipticArray, context.getResources().getString(R.string.Ecliptic), this.showEcliptic, eclipticPaint, true);
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawCurvedText(canvas, dataSource.galacticPlaneArray, context.getResources().getString(R.string.GalacticPlane), this.horizonFlag, accentPaint, true);
            }
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawLabels(canvas, dataSource.constellationNamesArray, showLabels && this.constellationLabels != 0, this.bluePaint);
                drawLinePairs(canvas, dataSource.constellationLinesArray, this.drawStars, this.deepBluePaint);
                if (selectedName != null && (astroEngine != null && astroEngine.isTracking())) {
                    drawTrackLines(canvas, selectedName, dataSource.constellationLinesArray, true, centerMarkerPaint);
                    drawConstellationText(canvas, this.selectedName, this.dataSource.constellationNamesArray, true, this.centerMarkerPaint);
                }
            }
            if (astroEngine != null && astroEngine.isTracking() && objectList != null && selectedIndex < objectList.size()) {
                // Registers the selected object's 50-pixel grid cell. Example: x = 120 and y = 260
                // with indexOffset 20 give cell 2 + 20×5 = 102.
                this.drawnCells.add(((int) (objectList.getX(selectedIndex) / 50) + (indexOffset * (int) (objectList.getY(selectedIndex) / 50))));
            }
            drawStarLabels(canvas, dataSource.starArray);
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawMeteorShowers(canvas);
                drawComets(canvas);
                drawDeepSky2(canvas);
            }
        } else {
            if (!showGrid) drawSunPathBackground(canvas);
        }
        this.controller.draw(canvas, this.projection);
        drawLayers(canvas);
        if (!this.controller.isActive() && (this.projection.isObserverNear() || !this.isLoaded)) {
            drawLabels(canvas);
        }
        // With a tracked, in-range selection, only that object is drawn and the engine adds its
        // marker. Otherwise all selected objects are drawn the usual way.
        boolean selectObject = astroEngine != null && astroEngine.isTracking() && objectList != null && selectedIndex < objectList.size();
        if (selectObject) {
            drawSelectedObject(canvas);
        } else {
            drawSelectedObjects(canvas);
        }
        if (selectObject) {
            astroEngine.drawMarker(canvas, objectList.getX(selectedIndex), objectList.getY(selectedIndex), objectList.getZ(selectedIndex), zoomFactor * elapsedTime, fovAngle, scaleX, scaleY);
        }
        drawHorizon(canvas);
        if (this.isReady) {
            this.cloudLayer.draw(canvas, this.isLoaded);
        }
        this.planetRenderer.draw(canvas, this.isLoaded);
        if (this.showLandscape) {
            // The landscape colour filter is applied before projector.draw, and only when the
            // landscape is shown.
            this.projector.applyColorFilter(this.projection, true);
        }
        this.projector.draw(canvas, this.showLandscape);
        drawCompass(canvas);
        this.hudRenderer.draw(canvas, pixelScale);
        this.glowRenderer.drawGlow(canvas);
        this.moonHalo.drawGlow(canvas);
        // fovDegrees is the angle in degrees between the current view direction and the one stored
        // on the previous call, multiplied by frameRate, which updateAlphas last set.
        this.fovDegrees = SphericalGeometry.angularSeparation(skyState.getViewDirection(), lastPosition) * (180.0 / Math.PI) * frameRate;
        lastPosition = skyState.getViewDirection().copy();
    }

    @Override
    public void updateFrame2() {
        this.frameRate = (int) (1000.0f / (System.currentTimeMillis() - lastFrameRateTime));
        lastFrameRateTime = System.currentTimeMillis();
        if (!skyState.isActive()) {
            // While the sky state is not active and a scroll is in progress, the camera is moved
            // onto the selected object's freshly computed right ascension and declination.
            if (skyState.getSelectedObject() != null && isScrolling) {
                skyState.getSelectedObject().prepare(this.observer);
                AstroMath.computePosition(observer, skyState.getSelectedObject().getPosition(observer).getRightAscension(), skyState.getSelectedObject().getPosition(observer).getDeclination(), targetCamera, dataSource.getEphemerisSource());
                skyState.moveTo(targetCamera);
            }
            this.skyState.stopAnimation();
            SkyAnimator currentAnimator = this.animator;
            // Rotation and fovAngle are reset only when no animator is running, so a running
            // animation keeps its rotation.
            if (currentAnimator == null || !currentAnimator.isRunning()) {
                this.skyState.setRotation(0.0f);
                fovAngle = 0.0f;
            }
        }
        // Makes drawFrame resynchronize the observer and sky state after the next stereo pair is
        // drawn.
        this.drawTrails = true;
        // horizonCutoff is taken in degrees and converted to radians. Example: 5° gives about
        // 0.0873, which drawGlowImage then compares against colour indices.
        this.brightnessThreshold = (float) Math.toRadians(this.horizonCutoff);
        this.controller.onScale(this.brightnessThreshold);
        // slewOffset is −4° in radians divided by zoom. At zoom 2 that is about −0.0349.
        this.slewOffset = (float) Math.toRadians(-4.0) / skyState.getZoom();
        this.projection.setViewPosition(this.skyState.getViewDirection(), this.center, this.baseRadius * this.scale * this.skyState.getZoom());
        setConstantFactorsRenderScript(this.dataSource.saturationScript);
        eclipticY = this.projection.getProjectedDistance(dataSource.solarSystemArray.getAz(1), dataSource.solarSystemArray.getAlt(1));
        meridianX = this.projection.getProjectedDistance(dataSource.solarSystemArray.getAz(0), dataSource.solarSystemArray.getAlt(0));
        // The constellation label size is kept between 20% of its scaled dimension and that
        // dimension times the view angle, and then multiplied by the stereo factor 0.3. Example:
        // at view angle 0.5 it is 0.5×size×0.3.
        float constelTextSize = clampFloat(LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * this.projection.getViewAngle()) * 0.3f;
        this.bluePaint.setTextSize(constelTextSize);
        this.centerMarkerPaint.setTextSize(constelTextSize);
        this.greenPaint.setTextSize(constelTextSize);

        setStarArrayRenderParameters(this.dataSource.saturationScript);

        controller.refreshTrack(fadeEnabled);

        // The renderer and landscape steps run in a fixed sequence: background, layer render,
        // read-back, vertex copy. The landscape steps run only when it is shown.
        planetRenderer.drawBackground();
        if (showLandscape) {
            projector.renderLayer();
        }
        planetRenderer.readBackBuffers();
        if (showLandscape) {
            projector.copyVertexBuffers();
        }

        // updateAlphas reads projection values, so it follows updateProjection here.
        updateProjection();
        updateAlphas();

        this.gridRenderer.renderProjected();

        projectStars(this.dataSource.starArray);
        // Planets, minor planets and satellites are projected under the same near-or-unloaded
        // condition that drawScene uses to draw them.
        if (this.projection.isObserverNear() || !this.isLoaded) {
            DeepSkyDrawObject.setProjection(this.projection);
            updatePlanets();
            updateMinorPlanets();
            updateSatellites();
        }
        dimLabelLayer(dataSource.eclipticArray, showEcliptic);
        if (this.projection.isObserverNear() || !this.isLoaded) {
            constellationArt.applyDimming(this.projection);
            resetZoom();
            dimGridLayer(dataSource.horizonArray, !this.isLoaded);
            dimLabelLayer(dataSource.galacticPlaneArray, this.horizonFlag);
            drawOverlayItem(dataSource.constellationLinesArray, this.drawStars);
            drawOverlay(dataSource.constellationNamesArray, this.constellationLabels != 0);
        }
        gridRenderer.applyBrightness(projection);
        // Star results are copied out only after projection and the layer dimming above have
        // finished for this frame.
        dataSource.starArray.copyResult();
        planetRenderer.finishUpdate();
        if (isReady) {
            cloudLayer.updateVertices();
            cloudLayer.updateIndices();
        }
        resetView();
        // The horizon renderer gets the selected object's coordinates only when an object is
        // selected and selectedIndex is inside objectList.
        if (skyState.getSelectedObject() != null && objectList != null && selectedIndex < objectList.size()) {
            horizonRenderer.setTarget(objectList.getX(selectedIndex), objectList.getY(selectedIndex), objectList.getZ(selectedIndex));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        timeUpdatePending = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Log.d("onTouchEvent", "" + isScrolling);
        if (!touchEnabled) return true;

        switch (motionEvent.getAction() & 255) {
            case 0:
                this.locationHolder.onDown(motionEvent.getX(), motionEvent.getY());
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                touchCount = 1;
                float[] coordinates = new float[2];
                float halfPi = (float) (Math.PI / 2);
                projection.convertFromScreen(0, halfPi, coordinates);
                // The sign compares the touch's y with the screen y of the projected point (0,
                // π/2), so dragging on either side of that point turns the view in opposite
                // directions.
                float north = coordinates[1] > touchY ? -1 : 1;
                float altitude = Math.abs(projection.getAltitudeAt(touchX, touchY));
                // Keeps the divisor from reaching zero near altitude π/2. Example: altitude 1.0
                // gives a sensitivity of ±1/0.5708 ≈ ±1.75, and within 0.001 of π/2 altitude
                // becomes 0.001, giving about ±0.637.
                if (halfPi - altitude < 0.001) {
                    altitude = 0.001f;
                }
                dragSensitivity = north / (halfPi - altitude);
                break;
            case 1:
                this.locationHolder.onUp();
                // The drag state is cleared on release only when a drag actually rotated the view
                // and the sky state is not animating.
                if (!skyState.isActive() && isDirty) {
                    isDirty = false;
                    lastTouchX = touchX;
                    lastTouchY = touchY;
                    touchCount = 0;
                }
                return true;
            case 2:
                if (!this.locationHolder.isEnabled()) return true;
                // Moves are ignored with no active pointer, during a single-finger scroll, or
                // while the sky state is active, and lastTouchX and lastTouchY stay unchanged in
                // those cases.
                if (touchCount == 0) return true;
                if (touchCount == 1 && isScrolling) return true;
                if (skyState.isActive()) {
                    return true;
                }
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                dragDeltaX = touchX - lastTouchX;
                dragDeltaY = touchY - lastTouchY;
                locationHolder.onMove(dragDeltaX, dragDeltaY);
                if (touchCount != 1 || this.locationHolder.isFlinging()) break;
                // drag anywhere on the screen scrolls the view
                isDirty = true;
                // These locals shadow the scaleX and scaleY fields that applyPreference sets to 1,
                // so the fields are not changed here. Horizontal motion is weighted by
                // dragSensitivity, and both axes by maxZoom/zoom, so a drag turns the view less
                // when zoomed in.
                double scaleX = this.dragSensitivity * dragDeltaX * maxZoom / this.skyState.getZoom();
                double scaleY = dragDeltaY * maxZoom / this.skyState.getZoom();
                skyState.rotate(-scaleX, scaleY, 0.0);
                break;
            case 5:
                // Any second pointer going down or up sets touchCount to 0, which stops rotation
                // until the next first-finger down.
                touchCount = 0;
                return true;
            case 6:
                touchCount = 0;
                return true;
            default:
                return true;
        }
        // Only a down event or a handled move reaches this point and records the position used for
        // the next delta.
        lastTouchX = touchX;
        lastTouchY = touchY;
        return true;
    }

    @Override
    public void applyPreference(SharedPreferences sharedPreferences, String key) {
        if (key != null && skyState != null) {
            // Time-speed values 0 to 3 map to scales 1, 10, 100 and 1000. Any other value leaves
            // animationScale unchanged.
            switch (sharedPreferences.getInt(TimeSliderView.TIME_SPEED_KEY, 0)) {
                case 0:
                    this.animationScale = 1.0f;
                    break;
                case 1:
                    this.animationScale = 10.0f;
                    break;
                case 2:
                    this.animationScale = 100.0f;
                    break;
                case 3:
                    this.animationScale = 1000.0f;
                    break;
            }
            this.flagJ2 = MinorPlanetCatalog.isMinorPlanetDisplayEnabled(context);
            this.drawEnabled = MinorPlanetCatalog.isCometDisplayEnabled(context);
            this.satellitesEnabled = FeatureAccess.isFullVersion(context);
            showGrid = false;
            this.showConstellations = false;
            this.showEcliptic = false;
            this.showEquator = false;
            this.showPlanets = false;
            this.showMeridian = false;
            this.showCatalog = sharedPreferences.getBoolean("preferenceShowMilkyWay", true);
            this.horizonFlag = sharedPreferences.getBoolean("preferenceShowGalacticPlane", false);
            this.labelsEnabled = sharedPreferences.getBoolean("preferenceShowStarLabels", true);
            // The assignment inside the condition both stores the preference in flagI2 and selects
            // the eye offset: 25 when on, 0 when off.
            if (this.flagI2 = sharedPreferences.getBoolean("SimulateStellarDistancesCardboard", false)) {
                stellarDistanceOffset = 25;
            } else {
                stellarDistanceOffset = 0;
            }
            this.isRotating = sharedPreferences.getBoolean("preferenceShowMeteorShowers", true);
            this.isScaled = sharedPreferences.getBoolean("preferenceShowMeteorShowerLabels", false);
            showEquator2 = sharedPreferences.getBoolean("ShowDeepskyCardboard", true);
            Integer.parseInt(sharedPreferences.getString("preferenceSetDeepSkyLabels", "2"));
            this.setBrightestFlags(false, true);
            this.showMinorPlanetLabels = sharedPreferences.getBoolean("preferenceShowMinorPlanetLabels", true);
            // The label-mode preferences are stored as strings, so a non-numeric value makes
            // Integer.parseInt throw a NumberFormatException out of this method.
            this.labelMode = Integer.parseInt(sharedPreferences.getString("preferenceSetCometLabels", "2"));
            this.gridStyle = Integer.parseInt(sharedPreferences.getString("preferenceSetPlanetLabels", "2"));
            this.setConstellationLabels(Integer.parseInt(sharedPreferences.getString("preferenceShowConstellationLabels", "2")));
            this.drawStars = sharedPreferences.getBoolean("ShowConstellationLinesCardboard", false);
            this.isDragging = sharedPreferences.getBoolean("ShowConstellationArtCardboard", false);
            this.fastMode = sharedPreferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false);
            setShowLandscape(sharedPreferences.getBoolean("ShowLandscapeCardboard", true));
            setShowAtmosphere(sharedPreferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));
            this.isReady = sharedPreferences.getBoolean("ShowCloudsCardboard", false);
            this.timelapseEnabled = sharedPreferences.getBoolean("TimelapseCardboard", false);
            // This is only a preset. onObjectToggled recomputes timelapseSpeed from the sky state
            // whenever it runs.
            this.timelapseSpeed = timelapseEnabled ? 100 : 1;
            this.fadeEnabled = this.isLoaded;
            this.flagY1 = sharedPreferences.getBoolean("preferenceShowSunMoonTrueSize", true);
            this.nightMode = sharedPreferences.getBoolean("preferenceShowMoonFlare", true);
            this.refractionFlag = sharedPreferences.getBoolean("preferenceShowSunFlare", true);
            this.alwaysShowFaintDeepSky = false;
            this.fieldOfView2 = 20;
            this.fullReload = true;
            this.labelsEnabled = true;
            this.lastAngle = 8;
            this.showSatellites = sharedPreferences.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
            float MarkerLinesAlpha = PreferenceSlider.MarkerLinesAlpha.getValue(sharedPreferences);
            this.showLabels = sharedPreferences.getBoolean("ShowLabelsCardboard", true);
            float starSize3 = PreferenceSlider.AbsoluteStarSize.getValue(sharedPreferences);
            float starSize4 = PreferenceSlider.RelativeStarSize.getValue(sharedPreferences);
            float lightPollution = PreferenceSlider.LightPollution.getValue(sharedPreferences);
            float hazeBrightness = PreferenceSlider.HazeBrightness.getValue(sharedPreferences);
            float preferenceStarFieldDepth = PreferenceSlider.StarFieldDepth.getValue(sharedPreferences);
            float preferenceExposureCompensation = PreferenceSlider.ExposureCompensation.getValue(sharedPreferences);
            observerElevation = PreferenceSlider.ObserverElevation.getValue(sharedPreferences);
            this.colorCalculator.setElevation(this.observerElevation);
            this.cloudTexture.setElevation(this.observerElevation);
            this.hudRenderer.setTelradSize(Integer.parseInt(sharedPreferences.getString("preferenceTelradSize", "0")));
            this.hudRenderer.setEnabled(false);
            this.hasOrbit = sharedPreferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
            if (!this.hasOrbit) {
                cancelTimer();
            } else {
                finishGesture();
            }
            // The light-pollution slider is divided by 10 everywhere it is passed on: colour
            // calculator, cloud texture and projection label spacing.
            this.colorCalculator.setLightPollution(lightPollution / 10);
            this.colorCalculator.setHaze(hazeBrightness);
            this.cloudTexture.setLightPollution(lightPollution / 10);
            this.cloudTexture.setHaze(hazeBrightness);
            this.scaleX = 1;
            this.scaleY = 1;
            // Projection settings, limits, sky background, grid brightness and landscape are
            // applied only once a projection exists. The limits here are the sky state's own
            // values, without the +3 used in onBothFlagsChanged.
            if (this.projection != null) {
                this.projection.adjustScale(this.scaleX, this.scaleY);
                this.projection.setMagnitudeMode(this.alwaysShowFaintDeepSky);
                this.projection.setStarSizeFactor(this.context, starSize3);
                this.projection.setBrightnessScale(starSize4);
                this.projection.setLabelSpacing(lightPollution / 10);
                this.projection.applyLabelDensity(preferenceStarFieldDepth);
                this.projection.setLogZoomOffset(preferenceExposureCompensation);
                this.projection.refresh();
                this.projection.setLimits(this.lastAngle, this.skyState.getMagnitudeLimitStars(), this.skyState.getLabelLimitStars(), this.skyState.getMagnitudeLimitDeepSky());
                if (key.length() == 0 || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey())) {
                    applySkyBackground(MilkyWayOption.MilkyWayOptical);
                }
                if (this.gridRenderer != null) {
                    this.gridRenderer.setBrightness(25);
                }
                if (key.length() == 0 || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey())) {
                    setLandscape(LandscapeOption.LandscapeDreiSchwestern);
                }
            }
            // The soundscape flag is picked up only when dirty is false, the same condition
            // onBothFlagsChanged checks before starting sound.
            if (!this.dirty) {
                this.soundScape = sharedPreferences.getBoolean("SoundscapeCardboard", false);
            }
            this.showSatellites = sharedPreferences.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
            // Changing any of the four satellite group keys restarts the data source's background
            // load.
            if (key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesISS.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesHST.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesStarlink.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesOthers.getKey())) {
                this.dataSource.startBackgroundLoad(this.context);
            }
            if (key.length() == 0 || key.equalsIgnoreCase(PreferenceSlider.LabelSizeDirections.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeObjects.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellations.getKey())) {
                this.updateTextSizes();
            }
            refreshSky();
            // Keys that affect sky colour, background or landscape, or an empty key, trigger
            // onObjectToggled, which also recomputes timelapseSpeed and timeScale.
            if (key.length() == 0 || key.equals(PreferenceSlider.LightPollution.getKey()) || key.equals(PreferenceSlider.ObserverElevation.getKey()) ||
                    key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey()) || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey()) || key.equals(PreferenceSlider.HazeBrightness.getKey())) {
                onObjectToggled(this.observer, false);
            }
        }
    }

    @Override
    public void onObjectToggled(DatePosition datePosition, boolean z) {
        super.onObjectToggled(datePosition, z);
        if (timelapseEnabled) {
            this.timelapseSpeed = this.dataSource.solarSystemArray.getAlt(0) > 0f ? (projection.fadeProgress > 0.99 ? 5 : 500) : 100;
        } else {
            this.timelapseSpeed = 1;
        }
        if (skyState.isActive()) {
            this.timeScale = timelapseSpeed;
        } else {
            this.timeScale = 1;
        }
    }

    /** Planets, sun and moon projected for this frame (the cardboard view's name for it). */
    void updatePlanets() {
        // Called from updateFrame2 only under the isObserverNear() || !isLoaded condition, next to
        // the minor-planet and satellite updates.
        projectPlanets();
    }
}
