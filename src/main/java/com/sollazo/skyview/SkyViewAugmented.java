/*
 * Shows an augmented-reality sky map: a SkyView subclass whose drawn area and zoom follow the
 * device camera so the map can line up with the camera preview. setCamera supplies the camera
 * parameters that applyZoomLevel, onSizeChanged and the pinch handling in onTouchEvent read.
 * attachState builds the renderers and binds the model, and applyPreference reads user settings
 * into the many flags that the per-frame code checks. Each frame, updateFrame2 projects objects
 * and sets paint alphas, then drawFrame and drawScene paint the layers in a fixed order. Static
 * helpers set defaults for the augmented-mode preferences and read and write them to object
 * streams.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.MathUtil;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;

import android.widget.Toast;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class SkyViewAugmented extends SkyView {
    /**
     * Key of the boolean that turns the Telrad finder circles on in this view; the preference
     * helpers and applyPreference all read or write through it.
     */
    public static final String telradCirclesPreferenceKey = SettingKey.ShowTelradCirclesAugmented.getKey();
    /**
     * Same string as telradCirclesPreferenceKey, under a second public name.
     */
    public static final String TELRAD_PREFERENCE_KEY = telradCirclesPreferenceKey;
    /**
     * Camera, parameters and zoom ratios stay null until setCamera runs; zoom, sizing and pinch
     * handling all read them.
     */
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private List<Integer> zoomRatios;

    public SkyViewAugmented(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isBusy = false;
    }

    // Sets the camera zoom and returns the resulting field of view in degrees.
    private float applyZoomLevel(int index) {
        // Clamps the requested level into 0..getMaxZoom(), so a pinch that overshoots in either
        // direction stops at the nearest valid level.
        int level = Math.max(0, Math.min(this.cameraParameters.getMaxZoom(), index));
        try {
            // When zoom is unsupported the camera is left untouched, and a failing setParameters
            // is only logged; either way the field of view below is computed from whatever zoom
            // the parameters report.
            if (this.cameraParameters.isZoomSupported()) {
                this.cameraParameters.setZoom(level);
                this.camera.setParameters(this.cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Android zoom ratios are given in hundredths, so a ratio of 200 means 2x; e.g. 2x with
        // view angles of 48 and 62 degrees gives 24 and 31, and the method returns 31.
        double zoom = ((double) this.zoomRatios.get(this.cameraParameters.getZoom()).intValue()) / 100.0d;
        double vertical = ((double) this.cameraParameters.getVerticalViewAngle()) / zoom;
        return (float) Math.max(((double) this.cameraParameters.getHorizontalViewAngle()) / zoom, vertical);
    }

    /**
     * Writes the augmented-mode defaults: constellation lines and deep-sky objects on,
     * constellation art and Telrad circles off, circle radii from the default values of the plain
     * TelradCircle sliders.
     */
    public static void applyDefaultPreferences(SharedPreferences.Editor editor) {
        editor.putBoolean("preferenceShowConstellationLinesAugumented", true);
        editor.putBoolean("preferenceShowConstellationArtsAugumented", false);
        editor.putBoolean("preferenceShowDeepSkyAugumented", true);
        editor.putBoolean(telradCirclesPreferenceKey, false);
        editor.putFloat(PreferenceSlider.TelradCircle1Augmented.getKey(), PreferenceSlider.TelradCircle1.getDefaultValue());
        editor.putFloat(PreferenceSlider.TelradCircle2Augmented.getKey(), PreferenceSlider.TelradCircle2.getDefaultValue());
        editor.putFloat(PreferenceSlider.TelradCircle3Augmented.getKey(), PreferenceSlider.TelradCircle3.getDefaultValue());
    }


    /**
     * Reads values in the order writePreferences writes them: four booleans, then three floats.
     * The floats are only present when version is above 2, so older data keeps the radii already
     * in the editor.
     */
    public static void readPreferences(ObjectInputStream s, SharedPreferences.Editor editor, int version, int packageVersion) throws IOException {
        editor.putBoolean("preferenceShowConstellationLinesAugumented", s.readBoolean());
        editor.putBoolean("preferenceShowConstellationArtsAugumented", s.readBoolean());
        editor.putBoolean("preferenceShowDeepSkyAugumented", s.readBoolean());
        editor.putBoolean(telradCirclesPreferenceKey, s.readBoolean());
        // packageVersion is not consulted; only version decides whether the three radii follow.
        if (version > 2) {
            editor.putFloat(PreferenceSlider.TelradCircle1Augmented.getKey(), s.readFloat());
            editor.putFloat(PreferenceSlider.TelradCircle2Augmented.getKey(), s.readFloat());
            editor.putFloat(PreferenceSlider.TelradCircle3Augmented.getKey(), s.readFloat());
        }
    }


    /**
     * Output order is fixed and must stay in step with readPreferences; the boolean fallbacks
     * match applyDefaultPreferences.
     */
    public static void writePreferences(ObjectOutputStream s, SharedPreferences preferences) throws IOException {
        s.writeBoolean(preferences.getBoolean("preferenceShowConstellationLinesAugumented", true));
        s.writeBoolean(preferences.getBoolean("preferenceShowConstellationArtsAugumented", false));
        s.writeBoolean(preferences.getBoolean("preferenceShowDeepSkyAugumented", true));
        s.writeBoolean(preferences.getBoolean(telradCirclesPreferenceKey, false));
        s.writeFloat(PreferenceSlider.TelradCircle1Augmented.getValue(preferences));
        s.writeFloat(PreferenceSlider.TelradCircle2Augmented.getValue(preferences));
        s.writeFloat(PreferenceSlider.TelradCircle3Augmented.getValue(preferences));
    }


    /**
     * Prepares the view for a model and observer; resumeSensors, applyPreference and the frame
     * methods read fields set here, so this must run before them.
     */
    @Override
    public void attachState(DatePositionModel state, DatePosition observer) {
        this.skyState = state;
        // A null observer means the model's own date and position are used.
        if (observer == null) {
            observer = state.getDatePosition();
        }
        // Stores the result of copy() rather than the passed object.
        this.observer = observer.copy();
        // With the elevation-from-location flag on, the observer's elevation is saved into the
        // ObserverElevation slider, so later reads of that slider match the location.
        if (this.hasDeviceSensor && this.observer != null) {
            PreferenceSlider.ObserverElevation.saveValue(this.preferences, this.observer.getPlaceElevation());
        }
        // Data source and catalogue readiness flags come first; the renderers built below take the
        // context and model, and applyPreference refreshes the same three flags.
        this.dataSource = ObjectCoordinatesManager.getInstance(this.context, this.observer);
        this.minorPlanetsEnabled = MinorPlanetCatalog.isPrimaryReady(this.context);
        this.drawEnabled = MinorPlanetCatalog.isSecondaryReady(this.context);
        this.featureEnabled = FeatureAccess.isActive(this.context);
        loadResources();
        this.projection = new DefaultStarRenderer(this.context, state);
        this.clockControl = SoundManager.getInstance();
        // Label drag distance shrinks as zoom grows: 8 minus zoom^0.35, capped at 10. Zoom 1 gives
        // 7; zoom 10 gives about 8 - 2.24 = 5.76.
        this.dragDistance = (float) Math.min(10.0d, -Math.pow((double) state.getZoom(), 0.35d) + 8.0d);
        // Object finder used by tap searches in onTouchEvent, with a hit radius of five base star
        // sizes; it runs synchronously.
        this.skyRenderer = new ObjectFinder(this.context, SkyView.baseStarSize * 5.0f, state);
        this.skyRenderer.setSynchronous(true);
        // Marker drawn around the selected object; updateFrame2 moves it to that object's screen
        // position each frame.
        StarMarkerRenderer marker = new StarMarkerRenderer(this.context, 0.3f, 1.0f, 45.0f, this.redPaint, state);
        marker.withLabelStyle(this);
        this.horizonRenderer = marker;
        // The engine is optional; when present it is bound to this view and given the cardboard
        // mode and, if loaded, the sun bitmap.
        if (this.astroEngine != null) {
            this.astroEngine.bind(this, this).setLayoutInfo(this.layoutHost);
            this.astroEngine.setCardboard(this.cardboard);
            if (this.sunBitmap != null) {
                this.astroEngine.setSunBitmap(this.sunBitmap);
            }
        }
        this.controller = new ObjectPathOverlay(this.context, state);
        // Projection gets angle, limits and view position from the model before any frame is
        // computed, so the first updateFrame2 starts from the current zoom and direction.
        this.projection.setViewAngle(state.getZoom());
        this.projection.setLimits(this.lastAngle, state.getMagnitudeLimitStars(), state.getLabelLimitStars(), state.getMagnitudeLimitDeepSky());
        // Projected radius is baseRadius times scale times zoom; onSizeChanged and updateFrame2
        // use the same product.
        this.projection.setViewPosition(state.getViewDirection(), this.center, this.baseRadius * this.scale * state.getZoom());
        this.dataSource.getSatelliteLookupList().loadResourceBitmap(this.context, R.drawable.constellation_arts_alpha);
        CloudMeshLayer cloudMeshLayer = this.constellationArt;
        Bitmap bitmap = this.dataSource.getSatelliteLookupList().getBitmap();
        ObjectCoordinatesManager objectCoordinatesManager = this.dataSource;
        // Constellation art is built from the loaded bitmap as a 64x32 mesh, with the data
        // source's two scripts.
        cloudMeshLayer.setupFromBitmap(bitmap, 64, 32, 1, 0.999f, 1.525f, objectCoordinatesManager.renderScript, objectCoordinatesManager.saturationScript);
        this.constellationArt.setAlpha(255);
        // Sky colour sampling and the cloud texture both use a 16x8 grid, so the two stay the same
        // size.
        this.colorCalculator.setSampleCounts(16, 8);
        this.cloudTexture.resize(16, 8);
        SkyRenderLayer skyRenderLayer = this.planetRenderer;
        Context context2 = this.context;
        SkyRenderer skyRenderer2 = this.colorCalculator;
        ObjectCoordinatesManager objectCoordinatesManager2 = this.dataSource;
        // Sky dome layer from the skydome16 drawable, coloured through colorCalculator.
        skyRenderLayer.initialize(context2, R.drawable.skydome16, 64, 68, 0, 0.5f, 0.0f, skyRenderer2, objectCoordinatesManager2.renderScript, objectCoordinatesManager2.saturationScript);
        this.dataSource.getAuxiliaryLookupList().loadResourceBitmap(this.context, R.drawable.cloud_layer3);
        StarMeshLayer starMeshLayer = this.cloudLayer;
        Bitmap bitmap2 = this.dataSource.getAuxiliaryLookupList().getBitmap();
        AtmosphereRenderer atmosphereRenderer = this.cloudTexture;
        ObjectCoordinatesManager objectCoordinatesManager3 = this.dataSource;
        // Cloud layer from the cloud_layer3 bitmap, coloured through cloudTexture.
        starMeshLayer.setupStar(bitmap2, 64, 32, 0, 1.0f, 0.0f, atmosphereRenderer, objectCoordinatesManager3.renderScript, objectCoordinatesManager3.saturationScript);
        // Remembers the zoom in effect when the model was attached.
        this.minZoom = state.getZoom();
    }


    /**
     * Derives paint alphas from the projection's current state; called from updateFrame2 after the
     * projection is updated, and does nothing before attachState has created the projection.
     */
    @Override
    void updateAlphas() {
        if (this.projection != null) {
            // solarStrength is the alpha the projection gives a magnitude 2 star, reused below as
            // a general visibility factor from 0 upwards.
            float solarStrength = this.projection.computeStarAlpha(2.0d);
            double distance = this.projection.getObserverDistance();
            double effectiveRange = this.projection.getEffectiveRange();
            // Fade factor b2 between 0 and 2: min(1, 1e-7 / distance) times range / 10, clamped to
            // 0..1, then doubled. Distance 1e-7 and range 5 give 0.5 * 2 = 1.0.
            double b2 = Math.min(1.0d, Math.max(0.0d, Math.min(1.0d, 1.0E-7d / distance) * effectiveRange / 10.0d)) * 2.0d;
            // Art fades at wide views: (min(1, 4 / viewAngle))^2, so viewAngle 8 gives 0.25 and
            // anything up to 4 gives 1.
            double d = Math.pow(Math.min(1.0f, 4.0f / this.projection.getViewAngle()), 2.0d);
            // Art alpha is brightness slider times b2 times that view factor, then clamped to
            // 0..255 on the next line.
            int artsAlpha = (int) (PreferenceSlider.ConstellationArtsBrightness.getValue(this.preferences) * Math.pow(b2, 1.0d) * d);
            this.constellationArt.setAlpha(clampInt(artsAlpha, 0, 255));
            // frameRate here receives the constellation-line alpha, which is then set on three
            // line paints below.
            this.frameRate = (int) (PreferenceSlider.ConstellationLinesAlpha.getValue(this.preferences) * Math.pow(b2, 1.0d));
            int labelAlpha = (int) (PreferenceSlider.LabelsAlpha.getValue(this.preferences) * Math.pow(b2, 1.0d));
            // hoverIndex carries the label alpha; it is recomputed on the next lines with the
            // view-angle factor.
            this.hoverIndex = labelAlpha;
            // The view angle, held to 0.6..1.0, scales the constellation label alpha; at a view
            // angle of 0.3 labels keep 60 percent.
            float sunLabelAlpha = clampFloat(this.projection.getViewAngle(), 0.6f, 1.0f);
            this.hoverIndex = (int) (((float) labelAlpha) * sunLabelAlpha);

            this.bluePaint.setAlpha(clampInt((this.hoverIndex), 0, 255));
            this.deepBluePaint.setAlpha(clampInt(this.frameRate, 0, 255));
            this.centerMarkerPaint.setAlpha(clampInt(this.frameRate, 0, 255));
            this.greenPaint.setAlpha(clampInt(this.frameRate, 0, 255));
            // The 0.3 power lifts weak values: with LabelsAlpha 100 and solarStrength 0.5, 0.5^0.3
            // is about 0.81, giving 162 instead of 100.
            this.labelPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlpha.getValue(this.preferences) * 2.0f * Math.pow((double) solarStrength, 0.3d)), 0, 255));
            this.redPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlpha.getValue(this.preferences) * 2.0f * Math.pow((double) solarStrength, 0.3d)), 0, 255));
            this.outlinePaint.setAlpha(clampInt((int) (200.0f * solarStrength), 0, 255));
            this.fadedPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlpha.getValue(this.preferences) * 2.0f * solarStrength), 0, 255));
            this.gridPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlpha.getValue(this.preferences) * 2.0f * solarStrength), 0, 255));
            // Planet labels always draw at full opacity.
            this.planetPaint.setAlpha(255);
            this.greenAccentPaint.setAlpha(clampInt((int) (250.0f * solarStrength), 0, 255));
            this.constellationAlpha = clampInt((int) (250.0f * solarStrength), 0, 255);
            this.brightGreenPaint.setAlpha(clampInt((int) (PreferenceSlider.LabelsAlpha.getValue(this.preferences) * 1.0f * solarStrength), 0, 255));
            this.gridPaint2.setAlpha(clampInt((int) (solarStrength * 120.0f), 0, 255));
            // Marker and reference line paints take the MarkerLinesAlpha slider directly, without
            // any fading.
            this.eclipticPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
            this.textPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
            this.ivoryPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
            this.accentPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
            this.accentFillPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
            this.aquaGlowPaint.setAlpha(clampInt((int) PreferenceSlider.MarkerLinesAlpha.getValue(this.preferences), 0, 255));
        }
    }


    @Override
    public void onBothFlagsChanged(boolean location, boolean observer) {
        super.onBothFlagsChanged(location, observer);
    }


    @Override
    protected void drawMoon(Canvas canvas) {
        // The moon sits at index 1 of the solar system array, with its screen x and y stored
        // there.
        MoonCalculator moonCalculator = this.dataSource.solarSystemArray.getMoonObject();
        moonCalculator.getCatalogEntry().setHighlighted(false);
        float moonX = this.dataSource.solarSystemArray.getXyrX(1);
        float moonY = this.dataSource.solarSystemArray.getXyrY(1);
        moonCalculator.getCatalogEntry().setPosition(moonX, moonY);
        if (this.dataSource.solarSystemArray.isVisible(1)) {
            this.alphaValues[1] = 1.0f;
            // Diameter in arcseconds divided by 3600 gives degrees, which are converted to
            // radians; 1800 arcseconds is 0.5 degrees, about 0.0087 rad.
            double moonArcseconds = moonCalculator.getDiameterAtAltitude(this.dataSource.solarSystemArray.getAlt(1)) / 3600.0d;
            this.angles[1] = (float) Math.toRadians(moonArcseconds);
            // True-size mode uses angle times pixelScale; otherwise the disc is at least
            // baseFactor times density, so with baseFactor 10 the moon never shrinks below 10
            // density units.
            this.bodyRadius = this.sunMoonTrueSize ? this.angles[1] * this.pixelScale : Math.max(this.baseFactor * this.density, this.angles[1] * this.pixelScale);
            // A label is drawn only when labels are on, the moon is not selected and gridStyle is
            // 2, which applyPreference always sets.
            if (this.showLabels && !this.dataSource.solarSystemArray.getSelected()[1] && this.gridStyle == 2) {
                LabelDrawer.drawMarker(canvas, moonX, moonY, this.bodyRadius / 2.0f, moonCalculator.getShortName(this.context), this.fovAngle + -30.0f, this.planetPaint);
            }
        }
    }


    /**
     * Sets the per-frame sizing factors before drawing, so drawScene and drawStar see baseFactor
     * 10 and baseSize 1 on every frame.
     */
    @Override
    public void drawFrame(Canvas canvas) {
        if (canvas != null) {
            this.baseFactor = 10.0f;
            this.baseSize = 1.0f;
            this.zoomFactor = 0.0f;
            drawScene(canvas);
            // updateFrame2 sets drawTrails, so after drawing the model's time, direction and
            // centre are brought up to date.
            if (this.drawTrails) {
                this.observer.copy();
                this.skyState.synchronizeTime();
                this.skyState.updateDirection();
                this.skyState.updateCenter();
                this.skyState.getZoom();
            }
        }
    }


    // Stores the glow alpha of an object that is above the threshold and bright enough to show.
    @Override
    protected void drawGlowImage(Canvas canvas, BasisObject basisObject, int index, float x, float y, float radius, ColorFilter filter, double fadeDistance, double minSize) {
        float magnitude;
        // Objects below brightnessThreshold, or calls without a filter, leave the stored alpha
        // unchanged.
        if (!(basisObject.getColorIndex() < this.brightnessThreshold) && filter != null) {
            // With fading on, the magnitude is derived from colour index, distance and label
            // offset; otherwise the distance value serves as the magnitude.
            if (this.fadeEnabled) {
                magnitude = MathUtil.magnitudeAt(basisObject.getColorIndex(), basisObject.getDistance(), this.projection.getLabelOffset());
            } else {
                magnitude = basisObject.getDistance();
            }
            // Projection alpha divided by 20, capped at 1.
            float alpha2 = this.projection.computeStarAlpha(magnitude) / 20.0f;
            if (alpha2 > 1.0f) {
                alpha2 = 1.0f;
            }
            // Small, faint glows are dropped: with minSize 1 and fadeDistance 50, alpha 0.2 at
            // radius 5 gives 11*0.2/5*50 = 22 and is kept, while at radius 20 it gives 5.5,
            // truncated to 5, below 10.
            if ((int) (Math.pow((double) ((11.0f * alpha2) / radius), minSize) * fadeDistance) < 10) {
                return;
            }
            // Only the alpha is recorded; this method does no drawing of its own.
            this.alphaValues[index] = alpha2;
        }
    }

    /**
     * Positions a solar-system body, records its angular size and draws its label; nothing happens
     * while the path overlay controller is active.
     */
    @Override
    protected void drawObject(Canvas canvas, int bodyIndex) {
        // The body's own index, not bodyIndex, selects its slot in angles.
        if (!controller.isActive()) {
            CelestialBody celestialBody = (CelestialBody) dataSource.solarSystemArray.getBodyObject(bodyIndex);
            int index = celestialBody.getIndex();
            celestialBody.getCatalogEntry().setHighlighted(false);
            double arcseconds = celestialBody.getAngularDiameter() / 3600.0d;
            angles[index] = (float) Math.toRadians(arcseconds);
            float x = dataSource.solarSystemArray.getXyrX(bodyIndex);
            float y = dataSource.solarSystemArray.getXyrY(bodyIndex);
            celestialBody.getCatalogEntry().setPosition(x, y);
            if (dataSource.solarSystemArray.isVisible(bodyIndex)) {
                bodyRadius = angles[index] * pixelScale;
                float iconSize = (float) celestialBody.getSize();
                // labelRenderer is refilled with the body's coordinates and size and then passed
                // to drawGlowImage as the object to test.
                labelRenderer.reset("", celestialBody.getIndex(), dataSource.solarSystemArray.getRa(bodyIndex), dataSource.solarSystemArray.getDec(bodyIndex), dataSource.solarSystemArray.getAz(bodyIndex), dataSource.solarSystemArray.getAlt(bodyIndex), iconSize, celestialBody.getCatalogEntry().getSpectralClass(), null);

                celestialBody.getCatalogEntry().setScale(iconSize);
                // A white multiply with zero add leaves colours unchanged; it is passed only above
                // the threshold, and a null filter makes drawGlowImage return without storing
                // anything.
                LightingColorFilter undimming = dataSource.solarSystemArray.getAlt(bodyIndex) > brightnessThreshold ? new LightingColorFilter(-1, 0) : null;
                drawGlowImage(canvas, labelRenderer, index, x, y, bodyRadius / 2.0f,
                        undimming, 50.0d, 1.0d);
                // Labels sit bodyRadius plus 25 pixels, divided by 1.5, from the centre; with a
                // 20-pixel body that is 30 pixels.
                if (showLabels && !dataSource.solarSystemArray.getSelected()[index]) {
                    float spacing = bodyRadius + 25.0f;
                    LabelDrawer.drawMarker(canvas, x, y, spacing / 1.5f,
                            celestialBody.getShortName(context),
                            fovAngle + -30.0f,
                            planetPaint);
                }
            }
        }
    }


    /**
     * Draws star labels with one label per 50-pixel screen cell; stars that lose the cell have
     * their label hidden.
     */
    @Override
    protected void drawStar(Canvas canvas, StarCatalog catalog, int index, boolean phaseFlag, float scaleFactor, Paint paint) {
        // Each star has four floats in xyr: x, y, size and a value that must reach 100 times
        // baseSize squared, so 100 after drawFrame sets baseSize to 1.
        if (catalog.getXyr()[(index * 4) + 3] >= 100.0f * this.baseSize * this.baseSize) {
            float size = catalog.getXyr()[(index * 4) + 2];
            float x = catalog.getXyr()[index * 4];
            float y = catalog.getXyr()[(index * 4) + 1];
            // Screen cell of 50x50 pixels; only one label is drawn per cell.
            int cell = (int) (x / 50.0f) + (this.indexOffset * ((int) (y / 50.0f)));
            // Cells are shared through drawnCells, which drawScene clears each frame, so the first
            // star in a cell wins for that frame.
            if (phaseFlag && !catalog.getSelected()[index] && catalog.drawLabel[index]) {
                if (!this.drawnCells.contains(cell)) {
                    LabelDrawer.drawLabelText(canvas, x, y, size, catalog.getName()[index], this.dragDistance, paint, this.labelScale2);
                    this.drawnCells.add(cell);
                    return;
                }
                // A star whose cell already holds a label is told to hide its label.
                catalog.hideLabel(index);
            }
        }
    }


    /**
     * Places the sun, which sits at index 0 of the solar system array, and sets its size and
     * label.
     */
    @Override
    protected void drawSun(Canvas canvas) {
        SunCalculator sun = dataSource.solarSystemArray.getSunObject();
        sun.getCatalogEntry().setHighlighted(false);
        int index = sun.getIndex();
        // Arcseconds to degrees to radians, as for the moon; the size is computed even when the
        // sun is not visible.
        angles[index] = (float) Math.toRadians(sun.getAngularDiameter() / 3600.0d);
        // Same true-size rule as drawMoon: in true-size mode pixels follow the angle, otherwise a
        // minimum of baseFactor times density applies.
        bodyRadius = sunMoonTrueSize ? angles[index] * pixelScale : Math.max(baseFactor * density, angles[index] * pixelScale);
        float x = dataSource.solarSystemArray.getXyrX(0);
        float y = dataSource.solarSystemArray.getXyrY(0);
        sun.getCatalogEntry().setPosition(x, y);
        if (dataSource.solarSystemArray.isVisible(0)) {
            alphaValues[0] = 1.0f;
            if (showLabels && !dataSource.solarSystemArray.getSelected()[0]) {
                LabelDrawer.drawMarker(canvas, x, y, bodyRadius / 2.0f, sun.getShortName(context), fovAngle + -30.0f, planetPaint);
            }
        }
    }


    /**
     * Paints one frame; the order matters because later layers draw over earlier ones and because
     * drawnCells, cleared here, controls which star labels appear.
     */
    @Override
    protected void drawScene(Canvas canvas) {
        drawnCells.clear();
        boolean showTrack = false;
        if (!controller.isActive()) {
            // Art, galactic plane, constellation and object layers are drawn only when the
            // observer is near or data is not loaded, the same condition updateFrame2 uses before
            // projecting those objects.
            if (projection.isObserverNear() || !isLoaded) {
                constellationArt.drawIfVisible(canvas, isDragging, projection);
            }
            drawCurvedText(canvas, dataSource.horizonArray, context.getResources().getString(R.string.Horizon), true, ivoryPaint, true);
            drawCurvedText(canvas, dataSource.eclipticArray, context.getResources().getString(R.string.Ecliptic), showEcliptic, eclipticPaint, true);
            drawCurvedText(canvas, dataSource.celestialEquatorArray, context.getResources().getString(R.string.CelestialEquator), showEquator, textPaint, true);
            drawGridLabels2(canvas, dataSource.equatorialGridArray, dataSource.majorGridStepX, context.getResources().getString(R.string.EmptyString), showConstellations, aquaGlowPaint);
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawCurvedText(canvas, this.dataSource.galacticPlaneArray, this.context.getResources().getString(R.string.GalacticPlane), this.horizonFlag, this.accentPaint, true);
            }
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawLabels(canvas, this.dataSource.constellationNamesArray, this.showLabels && this.constellationLabels != 0, this.bluePaint);
                drawLinePairs(canvas, this.dataSource.constellationLinesArray, this.drawStars, this.deepBluePaint);
                if (this.drawStars && this.selectedName != null && this.astroEngine != null && this.astroEngine.isActive()) {
                    drawTrackLines(canvas, this.selectedName, this.dataSource.constellationLinesArray, true, this.centerMarkerPaint);
                    drawConstellationText(canvas, this.selectedName, this.dataSource.constellationNamesArray, true, this.centerMarkerPaint);
                }
            }
            // Reserves the selected object's 50-pixel cell before star labels are drawn, so
            // drawStar hides a label in that cell.
            if (!(this.astroEngine == null || !this.astroEngine.isActive() || this.objectList == null || this.selectedIndex >= this.objectList.getCapacity())) {
                this.drawnCells.add(((int) (this.objectList.getXyrX(this.selectedIndex) / 50.0f)) + (this.indexOffset * ((int) (this.objectList.getXyrY(this.selectedIndex) / 50.0f))));
            }
            drawStarLabels(canvas, this.dataSource.starArray);
            if (this.projection.isObserverNear() || !this.isLoaded) {
                drawMeteorShowers(canvas);
                drawDeepSky2(canvas);
                drawArtificialSatellites(canvas);
                drawAll(canvas);
            }
        } else if (!this.showGrid) {
            drawSunPathBackground(canvas);
        }
        // Grid, controller, layers and labels below are drawn whether or not the controller is
        // active.
        drawGridLabels(canvas, this.dataSource.horizontalGridArray, this.dataSource.majorGridStepY, this.context.getResources().getString(R.string.EmptyString), this.showGrid, this.accentFillPaint);
        this.controller.draw(canvas, this.projection);
        drawLayers(canvas);
        if (!this.controller.isActive() && (this.projection.isObserverNear() || !this.isLoaded)) {
            drawLabels(canvas);
        }
        // The track is drawn only when an active engine has a valid selected index inside the
        // object list; otherwise every selected object is drawn.
        if (!(this.astroEngine == null || !this.astroEngine.isActive() || this.objectList == null || this.selectedIndex >= this.objectList.getCapacity())) {
            showTrack = true;
        }
        if (showTrack) {
            drawSelectedObject(canvas);
        } else {
            drawSelectedObjects(canvas);
        }
        if (showTrack) {
            this.astroEngine.drawTrack(canvas, this.objectList.getXyrX(this.selectedIndex), this.objectList.getXyrY(this.selectedIndex), this.objectList.getXyrRadius(this.selectedIndex), 0.0f, this.fovAngle, this.scaleX, this.scaleY);
        }
        drawHorizon(canvas);
        drawSky(canvas);
        drawCompass(canvas);
        this.hudRenderer.draw(canvas, this.pixelScale);
        // Frame rate and the time step as a shutter-speed style text.
        canvas.drawText(Integer.toString(this.frameRate) + "fps", (float) (this.viewWidth / 2), 20.0f, this.fillPaint);
        // Exposure-style text from effectiveRange / 400: above 0.5 it is formatted as seconds,
        // otherwise shown as 1/N s. Range 20 gives 0.05 and "1/20s".
        double speed = this.projection.getEffectiveRange() / 400.0d;
        canvas.drawText(speed > 0.5d ? Formatter.formatValue(speed, 1, "s") : "1/" + Integer.toString((int) (1.0d / speed)) + "s", (float) (this.viewWidth / 2), this.fillPaint.getTextSize() + 20.0f, this.fillPaint);
        // Angle moved since the last frame, converted from radians to degrees, times frameRate;
        // the direction is then saved for the next frame.
        this.fovDegrees = SphericalGeometry.angularSeparation(this.skyState.getViewDirection(), this.lastPosition) * 57.29577951308232d * this.frameRate;
        this.lastPosition = this.skyState.getViewDirection().copy();
    }


    /**
     * Computes everything the next drawScene needs: view position, projections, object positions,
     * alphas and layer dimming.
     */
    @Override
    public void updateFrame2() {
        // Rate from milliseconds since the previous call; a 40 ms gap gives 25.
        this.frameRate = (int) (1000.0f / ((float) (System.currentTimeMillis() - this.lastFrameTime)));
        this.lastFrameTime = System.currentTimeMillis();
        // When the model is inactive, a selected object being scrolled to is recentred, any
        // animation stops, and rotation resets unless the animator is still running.
        if (!this.skyState.isActive()) {
            // The selected object's RA and declination are turned into targetCamera for this
            // observer and the model moves there.
            if (this.skyState.getSelectedObject() != null && this.isScrolling) {
                this.skyState.getSelectedObject().prepare(this.observer);
                AstroMath.computePosition(this.observer, this.skyState.getSelectedObject().getPosition(this.observer).getRightAscension(), this.skyState.getSelectedObject().getPosition(this.observer).getDeclination(), this.targetCamera, this.dataSource.getEphemerisSource());
                this.skyState.moveTo(this.targetCamera);
            }
            this.skyState.stopAnimation();
            if (this.animator == null || !this.animator.isRunning()) {
                this.skyState.setRotation(0.0f);
                this.fovAngle = 0.0f;
            }
        }
        boolean showConstellationLabels = true;
        this.drawTrails = true;
        // horizonCutoff in degrees becomes the radian threshold that drawObject and drawGlowImage
        // compare against.
        this.brightnessThreshold = (float) Math.toRadians(this.horizonCutoff);
        this.controller.onScale(this.brightnessThreshold);
        // A fixed 4-degree offset scaled down by zoom: zoom 2 gives about -0.0349 rad.
        this.slewOffset = ((float) Math.toRadians(-4.0d)) / this.skyState.getZoom();
        this.projection.setViewPosition(this.skyState.getViewDirection(), this.center, this.baseRadius * this.scale * this.skyState.getZoom());
        setConstantFactorsRenderScript(this.dataSource.saturationScript);
        // View position is set just above, so these projected distances of the moon (index 1) and
        // sun (index 0) use this frame's direction.
        this.eclipticY = this.projection.getProjectedDistance(this.dataSource.solarSystemArray.getAz(1), this.dataSource.solarSystemArray.getAlt(1));
        this.meridianX = this.projection.getProjectedDistance(this.dataSource.solarSystemArray.getAz(0), this.dataSource.solarSystemArray.getAlt(0));
        float selectedTextSize = clampFloat(LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)), LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, this.projection.getViewAngle() * LabelSizes.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)));
        this.bluePaint.setTextSize(selectedTextSize);
        this.centerMarkerPaint.setTextSize(selectedTextSize);
        this.greenPaint.setTextSize(selectedTextSize);
        setStarArrayRenderParameters(this.dataSource.saturationScript);
        this.controller.refreshTrack(this.fadeEnabled);
        // Background draws and buffer readbacks are interleaved: both layers render first, then
        // both copy their results.
        if (this.isLoaded) {
            this.planetRenderer.drawBackground();
        }
        if (this.showLandscape) {
            this.projector.renderLayer();
        }
        if (this.isLoaded) {
            this.planetRenderer.readBackBuffers();
        }
        if (this.showLandscape) {
            this.projector.copyVertexBuffers();
        }
        // Without loaded data the projection range is reset instead of updated.
        if (this.isLoaded) {
            updateProjection();
        } else {
            this.projection.resetRange();
        }
        // Alphas come after the projection update because they read its distance, range and view
        // angle.
        updateAlphas();
        // Objects are projected under the same condition drawScene uses to draw them.
        if (this.projection.isObserverNear() || !this.isLoaded) {
            DeepSkyDrawObject.setProjection(this.projection);
            projectStars(this.dataSource.starArray);
            updateDeepSky();
            updateComets();
            updateMinorPlanets();
            updateSatellites();
            updateMeteorShowers();
        }
        // Each reference layer is dimmed according to its own visibility flag; the horizon is
        // always shown.
        dimLabelLayer(this.dataSource.equatorialGridArray, this.showConstellations);
        dimLabelLayer(this.dataSource.horizontalGridArray, this.showGrid);
        dimLabelLayer(this.dataSource.eclipticArray, this.showEcliptic);
        dimLabelLayer(this.dataSource.celestialEquatorArray, this.showEquator);
        dimGridLayer(this.dataSource.horizonArray, true);
        if (this.projection.isObserverNear() || !this.isLoaded) {
            this.constellationArt.applyDimming(this.projection);
            resetZoom();
            dimLabelLayer(this.dataSource.galacticPlaneArray, this.horizonFlag);
            drawOverlayItem(this.dataSource.constellationLinesArray, this.drawStars);
            // A constellation label mode of 0 turns constellation names off.
            if (this.constellationLabels == 0) {
                showConstellationLabels = false;
            }
            drawOverlay(this.dataSource.constellationNamesArray, showConstellationLabels);
        }
        // Star results are copied after all projection work for this frame.
        this.dataSource.starArray.copyResult();
        resetView();
        // Moves the selection marker only when a selected object exists and its index lies inside
        // the object list.
        if (this.skyState.getSelectedObject() != null && this.objectList != null && this.selectedIndex < this.objectList.getCapacity()) {
            this.horizonRenderer.setPosition(this.objectList.getXyrX(this.selectedIndex), this.objectList.getXyrY(this.selectedIndex), this.objectList.getXyrRadius(this.selectedIndex));
        }
    }

    // Draws the name of an artificial satellite.
    @Override
    protected void drawLabel(Canvas canvas, int index, boolean phaseFlag, boolean showText, float scale, Paint paint, boolean flipFlag) {
        // Satellite names need the feature flag and a ready satellite array.
        if (this.featureEnabled && dataSource.artificialSatelliteArray.isReady()) {
            // Unselected satellites with a fourth xyr value below 1 are skipped entirely.
            if (!dataSource.artificialSatelliteArray.getSelected()[index] && dataSource.artificialSatelliteArray.getXyr()[(index * 4) + 3] < 1.0f) {
                return;
            }
            // Label size uses the satellite's xyr size but never less than 2.
            float halfSize = Math.max(2.0f, dataSource.artificialSatelliteArray.getXyr()[(index * 4) + 2]);
            if (showText && !dataSource.artificialSatelliteArray.getSelected()[index] && dataSource.artificialSatelliteArray.getName()[index] != null) {
                LabelDrawer.drawLabelText(canvas, dataSource.artificialSatelliteArray.getXyr()[index * 4], dataSource.artificialSatelliteArray.getXyr()[(index * 4) + 1], halfSize, dataSource.artificialSatelliteArray.getName()[index], 0.0f, paint, this.labelScale2);
            }
        }
    }

    // Fits the drawn area to the aspect ratio of the camera preview.
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Reading the preview size needs setCamera to have run; if it throws, including when no
        // camera is set, the full view size is used.
        try {
            Camera.Size previewSize = this.cameraParameters.getPreviewSize();
            // Portrait branch: the preview ratio is taken as long over short side, so it is always
            // 1 or more.
            if (height > width) {
                float longSide = (float) height;
                float shortSide = (float) width;
                float screenRatio = longSide / shortSide;
                float previewRatio = ((float) previewSize.height) / ((float) previewSize.width);
                if (previewRatio < 1.0f) {
                    previewRatio = 1.0f / previewRatio;
                }
                // If the preview is less elongated than the screen the full width is kept: a
                // 1080x2340 screen (2.17) with a 1.78 preview gives 1080x1920; otherwise the full
                // height is kept.
                if (previewRatio <= screenRatio) {
                    this.viewWidth = width;
                    this.viewHeight = (int) (shortSide * previewRatio);
                } else {
                    this.viewHeight = height;
                    this.viewWidth = (int) (longSide / previewRatio);
                }
            } else {
                float longSide = (float) width;
                float shortSide = (float) height;
                float screenRatio = longSide / shortSide;
                float previewRatio = ((float) previewSize.height) / ((float) previewSize.width);
                if (previewRatio < 1.0f) {
                    previewRatio = 1.0f / previewRatio;
                }
                // Landscape mirror of the case above: 2340x1080 with a 1.78 preview keeps height
                // 1080 and gives width 1920.
                if (previewRatio >= screenRatio) {
                    this.viewWidth = width;
                    this.viewHeight = (int) (longSide / previewRatio);
                } else {
                    this.viewHeight = height;
                    this.viewWidth = (int) (shortSide * previewRatio);
                }
            }
        } catch (Exception e) {
            this.viewWidth = width;
            this.viewHeight = height;
        }
        // Number of 50-pixel cells per row, used to turn a screen point into a cell key: width
        // 1080 gives 21, and point (120, 260) gives 2 + 21*5 = 107.
        this.indexOffset = (int) (((float) this.viewWidth) / 50.0f);
        Math.min(this.viewHeight, this.viewWidth);
        float longestSide = (float) Math.max(this.viewHeight, this.viewWidth);
        // Ratio of the view diagonal to its width; 1080x1920 gives about 2.04.
        this.aspectFactor = (float) Math.sqrt(Math.pow((double) (((float) this.viewHeight) / this.viewWidth), 2.0d) + 1.0d);
        this.centerY = ((float) this.viewHeight) / 2.0f;
        this.centerX = ((float) this.viewWidth) / 2.0f;
        this.horizonRenderer.setViewSize(this.viewWidth, this.viewHeight);
        this.projection.setScreenSize(this.viewWidth, this.viewHeight);
        this.hudRenderer.setCenter(this.centerX, this.centerY);
        // Radius base is 45 percent of the longer side, later multiplied by scale and zoom for the
        // projection.
        this.baseRadius = longestSide * 0.45f;
        this.skyRenderer.setCenter(this.viewWidth, this.viewHeight);
        this.center.set(this.centerX, this.centerY);
        this.glowRenderer.setSize(this.context, this.viewWidth, this.viewHeight, this.centerX, this.centerY);
        this.moonHalo.setSize(this.context, this.viewWidth, this.viewHeight, this.centerX, this.centerY);
        getLocalVisibleRect(this.boundsRect);
        // View position is reapplied with the new centre and radius before the field of view and
        // pixel scale are read back.
        this.projection.setViewPosition(this.skyState.getViewDirection(), this.center, this.baseRadius * this.scale * this.skyState.getZoom());
        this.skyState.setFieldOfView(getFOV());
        this.pixelScale = this.projection.getProjectedScale();
    }

    /**
     * Handles taps and pinches; every branch returns true, so the view consumes all touch events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch cancels a running animation first.
        this.cancelAnimation();
        // The mask strips the pointer index, so second-finger events reach the POINTER cases.
        int touchState = event.getAction() & MotionEvent.ACTION_MASK;
        switch (touchState) {
            // A first finger records the start point; a later tap search uses this point, not the
            // lift point.
            case MotionEvent.ACTION_DOWN:
                this.locationHolder.onDown(event.getX(), event.getY());
                this.touchX = event.getX();
                this.touchY = event.getY();
                this.touchCount = 1;
                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
                break;

            // A pinch starts only when the camera supports zoom, recording the starting span and
            // zoom level.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!this.cameraParameters.isZoomSupported()) {
                    return true;
                }
                this.pinchStartSpan = getPinchSpacing(event);
                this.touchCount = 2;
                this.pinchStartZoom = this.cameraParameters.getZoom();
                this.isDirty = true;
                // Spans of 10 pixels or less are too close to give a usable pinch centre.
                if (this.pinchStartSpan > 10.0f) {
                    computePinchCenter(this.lastTouch, event);
                }
                break;

            // Lifting any finger ends the gesture, so further MOVE events return early until the
            // next DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                this.touchCount = 0;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!this.locationHolder.isMoving()) {
                    return true;
                }
                int points = this.touchCount;
                if (points == 0) {
                    return true;
                }
                // Pinching changes the camera zoom; the sky view follows its field of view.
                if (points == 2 && this.cameraParameters.isZoomSupported()) {
                    float newSpan = getPinchSpacing(event);
                    if (newSpan > 10.0f) {
                        // Zoom level scales with the square of the span ratio: start level 4 and
                        // ratio 1.5 give 5*2.25 = 11.25, truncated to 11, minus 1 is 10.
                        int zoomLevel = (int) ((this.pinchStartZoom + 1.0f) * Math.pow((double) (newSpan / this.pinchStartSpan), 2.0d)) - 1;
                        this.locationHolder.onMove(event.getX() - this.lastTouchX, event.getY() - this.lastTouchY);
                        // Sky zoom follows the camera: 127 divided by the resulting field of view,
                        // so a 31-degree view gives about 4.1.
                        float zoomScale = 127.0f / applyZoomLevel(zoomLevel);
                        // The last touch is reset to the start point after each pinch step.
                        this.lastTouchX = this.touchX;
                        this.lastTouchY = this.touchY;
                        this.skyState.setZoom(zoomScale, true, false, true);
                        return true;
                    }
                }
                // Without a pinch, moves are consumed while the model is active.
                if (this.skyState.isActive()) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap while an object is selected shows a message asking to unselect first
                // instead of searching.
                if (!this.locationHolder.isIdle() && this.locationHolder.isTapped() && !this.selectionDisabled && this.skyState.getSelectedObject() != null) {
                    Toast.makeText(this.context, this.context.getString(R.string.UnselectObjectFirst) + "\n", Toast.LENGTH_SHORT).show();
                }
                // A tap with no selection, no scroll and selection allowed searches for an object
                // under the start point.
                if (!this.locationHolder.isIdle() && this.locationHolder.isTapped() && !this.isScrolling && !this.selectionDisabled && this.skyState.getSelectedObject() == null) {
                    cancelTimer();
                    updateCalculations();
                    this.skyRenderer.search(this.touchX, this.touchY, this.pixelScale, false, false);
                    finishGesture();
                    this.touchCount = 0;
                }
                // Gesture tracking is reset on every lift.
                this.locationHolder.reset();
                return true;
        }
        return true;

    }


    /**
     * Reads settings into the view's flags and renderers; a null key or a model not yet attached
     * does nothing, and an empty key applies every key-specific step.
     */
    @Override
    public void applyPreference(SharedPreferences settings, String key) {
        if (key != null && this.skyState != null) {
            // Time step setting 0 to 3 maps to scales 1, 10, 100 and 1000; any other value keeps
            // the previous scale.
            switch (settings.getInt(TimeSliderView.TIME_STEP_KEY, 0)) {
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
            this.minorPlanetsEnabled = MinorPlanetCatalog.isPrimaryReady(this.context);
            this.drawEnabled = MinorPlanetCatalog.isSecondaryReady(this.context);
            this.featureEnabled = FeatureAccess.isActive(this.context);
            this.showGrid = settings.getBoolean("preferenceShowHorizontalGrid", false);
            this.showConstellations = settings.getBoolean("preferenceShowEquatorialGrid", false);
            this.showEcliptic = settings.getBoolean("preferenceShowEcliptic", true);
            this.showPlanets = true;
            this.showMeridian = false;
            this.showEquator = settings.getBoolean("preferenceShowCelestialEquator", true);
            this.showCatalog = settings.getBoolean("preferenceShowMilkyWay", true);
            this.horizonFlag = settings.getBoolean("preferenceShowGalacticPlane", false);
            this.labelsEnabled = settings.getBoolean("preferenceShowStarLabels", true);
            this.isRotating = settings.getBoolean("preferenceShowMeteorShowers", true);
            this.isScaled = settings.getBoolean("preferenceShowMeteorShowerLabels", false);
            this.showEquator2 = settings.getBoolean("preferenceShowDeepSkyAugumented", true);
            Integer.parseInt(settings.getString("preferenceSetDeepSkyLabels", "2"));
            this.alwaysShowFaintDeepSky = settings.getBoolean(SettingKey.AlwaysShowFaintDeepSky.getKey(), false);
            setBrightestFlags(settings.getBoolean("preferenceShowMinorPlanets", false), settings.getBoolean("preferenceShowCometsNew", true));
            this.showMinorPlanetLabels = settings.getBoolean("preferenceShowMinorPlanetLabels", true);
            this.labelMode = Integer.parseInt(settings.getString("preferenceSetCometLabels", "2"));
            // Style 2 is what drawMoon checks before labelling the moon.
            this.gridStyle = 2;
            setConstellationLabels(Integer.parseInt(settings.getString("preferenceShowConstellationLabels", "2")));
            this.drawStars = settings.getBoolean("preferenceShowConstellationLinesAugumented", true);
            this.isDragging = settings.getBoolean("preferenceShowConstellationArtsAugumented", false);
            this.fastMode = false;
            setShowLandscape(true);
            this.isReady = false;
            // Fading follows whether data is loaded.
            this.fadeEnabled = this.isLoaded;
            this.sunMoonTrueSize = true;
            this.nightMode = false;
            this.refractionFlag = false;
            this.fieldOfView2 = 20.0f;
            this.alwaysShowFaintDeepSky = false;
            this.fullReload = true;
            this.labelsEnabled = true;
            this.lastAngle = 15.0f;
            PreferenceSlider.MarkerLinesAlpha.getValue(settings);
            this.showSatellites = settings.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
            this.showLabels = true;
            float particleScale = PreferenceSlider.AbsoluteStarSize.getValue(settings);
            float brightnessScale = PreferenceSlider.RelativeStarSize.getValue(settings);
            float horizontalOverride = PreferenceSlider.LightPollution.getValue(settings);
            float quality = PreferenceSlider.HazeBrightness.getValue(settings);
            float spacing = PreferenceSlider.StarFieldDepth.getValue(settings);
            // With the elevation-from-location flag on, the observer's elevation is used, so
            // attachState must have set the observer; otherwise the slider value is used.
            this.hasDeviceSensor = settings.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false);
            this.observerElevation = this.hasDeviceSensor ? this.observer.getPlaceElevation() : PreferenceSlider.ObserverElevation.getValue(settings);
            this.colorCalculator.setAltitude(this.observerElevation);
            this.cloudTexture.setAmbientLight(this.observerElevation);
            this.hudRenderer.setCircleRadii(PreferenceSlider.TelradCircle1Augmented.getValue(settings), PreferenceSlider.TelradCircle2Augmented.getValue(settings), PreferenceSlider.TelradCircle3Augmented.getValue(settings));
            this.hudRenderer.setCirclesVisible(settings.getBoolean(telradCirclesPreferenceKey, false));
            // The quick popup setting decides whether the timer is cancelled or the gesture is
            // finished.
            this.hasOrbit = settings.getBoolean("preferenceShowQuickPopupSkyMap", true);
            if (!this.hasOrbit) {
                cancelTimer();
            } else {
                finishGesture();
            }
            // Light pollution slider divided by 10 becomes the haze for both sky colour and cloud
            // texture; a slider value of 30 gives 3.0.
            float lightPollution = horizontalOverride / 10.0f;
            double haze = lightPollution;
            this.colorCalculator.setHaze(haze);
            double turbidity = quality;
            this.colorCalculator.setTurbidity(turbidity);
            this.cloudTexture.setBias(haze);
            this.cloudTexture.setTurbidity(turbidity);
            this.scaleY = 1.0f;
            this.scaleX = 1.0f;
            this.showSatellites = settings.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
            // Projection settings apply only after attachState has created the projection; image
            // and landscape changes are limited to their own keys or a full refresh.
            if (this.projection != null) {
                this.projection.adjustScale(this.scaleX, this.scaleY);
                this.projection.setMagnitudeMode(this.alwaysShowFaintDeepSky);
                this.projection.setStarSizeFactor(this.context, particleScale);
                this.projection.setBrightnessScale(brightnessScale);
                this.projection.setLabelSpacing(lightPollution);
                this.projection.applyLabelDensity(spacing);
                this.projection.setLogZoomOffset(0.0f);
                this.projection.refresh();
                this.projection.setLimits(this.lastAngle, this.skyState.getMagnitudeLimitStars(), this.skyState.getLabelLimitStars(), this.skyState.getMagnitudeLimitDeepSky());
                if (key.length() == 0 || key.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey())) {
                    applySkyBackground((MilkyWayOption) ImageSelectorSetting.selectMilkyWayImage(this.context).getSelectedOption(settings));
                }
                if (this.gridRenderer != null) {
                    this.gridRenderer.setBrightness(PreferenceSlider.MilkyWayBrightness.getValue(settings));
                }
                if (key.length() == 0 || key.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey())) {
                    setLandscape(LandscapeOption.LandscapeAugumented);
                }
            }
            // Changing any satellite group setting starts a background reload of satellite data.
            if (key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesISS.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesHST.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesStarlink.getKey()) || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesOthers.getKey())) {
                this.dataSource.startBackgroundLoad(this.context);
            }
            // Text sizes are rebuilt only for the label size sliders or a full refresh.
            if (key.length() == 0 || key.equalsIgnoreCase(PreferenceSlider.LabelSizeDirections.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeObjects.getKey()) || key.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellations.getKey())) {
                updateTextSizes();
            }
            refreshSky();
            // Settings that change sky appearance, such as light pollution, elevation, images and
            // haze, trigger a recomputation for the observer.
            if (key.length() == 0 || key.equals(PreferenceSlider.LightPollution.getKey()) || key.equals(PreferenceSlider.ObserverElevation.getKey()) || key.equals(ImageSelectorSetting.selectMilkyWayImage(this.context).getPreferenceKey()) || key.equals(ImageSelectorSetting.selectLandscapeImage(this.context).getPreferenceKey()) || key.equals(PreferenceSlider.HazeBrightness.getKey())) {
                onObjectToggled(this.observer, false);
            }
        }
    }


    /**
     * Must run before onSizeChanged and pinch handling to take effect; the zoom ratios are indexed
     * by the current zoom level in applyZoomLevel.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        this.cameraParameters = this.camera.getParameters();
        this.zoomRatios = this.cameraParameters.getZoomRatios();
    }

    /**
     * Public entry that delegates to attachState.
     */
    public void setModel(DatePositionModel state, DatePosition observer) {
        attachState(state, observer);
    }

    /** Stops the orientation sensors while the page is paused. */
    public void pauseSensors() {
        this.toolsHelper.stop();
    }

    /** Starts the orientation sensors again; the view follows the device. */
    public void resumeSensors() {
        // Reads the observer and the model's orientation, so attachState must have run first.
        this.toolsHelper.start(this.context, this.observer, this.rotationListener, this.skyState.getOrientation(), this.sensorRate);
    }
}
