package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject;
import com.sollazo.mobileobservatoryfree.Observer;
import com.sollazo.mobileobservatoryfree.SkyDataSource;
import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.draw.AngleScaleDrawer;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.celestial.Comet2;
import com.sollazo.mobileobservatoryfree.celestial.EphemerisSource;
import com.sollazo.mobileobservatoryfree.celestial.ObjectSearch;
import com.sollazo.mobileobservatoryfree.celestial.Star;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.MenuListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.RotationManager;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyColorCalculator;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;

public class SkyView extends RelativeLayout implements MenuListener,
        BooleanListener, DualBooleanListener, ObjectToggleListener,
        ScaleProvider, ValueListener, SelectionListener, ObjectChooser,
        SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, Marker,
        BodyListener,
        TimeSliderView.TimeSliderListener,
        ViewUpdater,
        ImageOrientationTool.OrientationListener,
        RefreshListener {

    int viewHeight;
    float ephemerisFactor;
    DatePositionModel skyState;
    boolean showLabels;
    SkyGestureHandler gestureHandler;
    volatile CelestialObjectPopup astroEngine;
    protected RotationManager onResumeAction;
    StarRenderer projection;
    float zoomLevel;
    private Runnable pendingTask;
    float meridianX;
    Observer observer;
    float touchStartX;
    int viewWidth;
    private final float ANGLE_45 = (float) Math.toRadians(45.0);
    final PointF center;
    float brightnessThreshold;
    float fovAngle;
    boolean showGrid;
    boolean showConstellations;
    boolean showEcliptic;
    boolean showPlanets;
    boolean showMeridian;
    boolean showEquator;
    boolean showCatalog;
    boolean nightMode;
    boolean refractionFlag;
    boolean showGalacticPlane;
    boolean labelsEnabled;
    boolean isRotating;
    boolean isScaled;
    boolean showDeepSky;
    boolean showDeepSkyLabels;
    boolean showGalaxies;
    boolean hideDuringMotion;
    int gridStyle;
    int labelMode;
    boolean showMinorPlanetLabels;
    boolean drawStars;
    boolean drawPlanets;
    boolean isDragging;
    boolean fastRefresh;
    boolean showVariableStars;
    boolean autoZoom;
    boolean autoLoad;
    boolean fullReload;
    boolean isLoaded;
    boolean fadeEnabled;
    boolean invertLabels;
    boolean elevationFromLocation;
    boolean alwaysShowFaintDeepSky;
    float observerElevation;
    float horizonCutoff;
    float horizonCutoffRadians;
    float scaleX;
    float scaleY;
    boolean showSatellites;
    boolean showLandscape;
    boolean showAtmosphere;
    boolean sunMoonTrueSize;
    float deepSkyMagnitudeLimit;
    float lastAngle;
    protected Bitmap[] bitmaps;
    final Star starCatalog;
    protected final float[] fovScale;
    final SkyLayer skyLayer;
    final BrightnessLayer gridRenderer;
    boolean hasOrbit;
    protected boolean viewInitialized;
    protected boolean cardboard;
    protected Bitmap sunBitmap;
    boolean fastMode;
    boolean isReady;
    boolean viewerActive;
    protected boolean minorPlanetsEnabled;
    protected boolean drawEnabled;
    protected boolean satellitesEnabled;
    protected FlareDrawer displayState;
    protected MarkerDrawer backgroundTask;
    float animationScale;
    boolean soundScape;
    private double currentZoom;
    protected boolean hasSavedView;
    float savedZoom;
    float savedCenterX;
    float savedCenterY;
    float[] rotationValues;
    private final Rect textBounds;
    protected boolean isResumed;
    boolean dirty;
    final Context context;
    final SkyColorCalculator colorCalculator;
    final AtmosphereRenderer cloudTexture;
    final Paint fillPaint;
    final Paint linePaint;
    final Paint labelPaint;
    final Paint textPaint;
    final Paint markerPaint;
    SkyDataSource dataSource;
    final AngleScaleDrawer hudRenderer;
    final SharedPreferences preferences;

    private class TopObjectsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            dataSource.loadTopObjects(context, fastRefresh ? 1000 : 5);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectChanged(skyState.getSelectedObject());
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

    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            dataSource.fillPlanetArray(context, autoLoad ? 20 : 5, observer);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectChanged(skyState.getSelectedObject());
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

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            updateCalculations();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                objectSearch.start(pixelScale, astroEngine, observer);
            }
        }

        @Override
        protected void onCancelled() {
            objectSearch.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    class Throttle {
        long elapsedMillis = 0L;
        final double minInterval;

        Throttle(double minInterval) {
            // at most about 30 updates per second
            this.minInterval = Math.max(0.03, minInterval);
        }

        void reset() {
            elapsedMillis = 0L;
        }
    }

    public void resume() {
        preferences.registerOnSharedPreferenceChangeListener(this);
        refreshSky();
        isResumed = true;
        startSensors();
        dataSource.solarSystem.update(fadeEnabled, ephemerisFactor, (float) observer.getLatitude(), (float) observer.getLongitude());
        if (satellitesEnabled && !dataSource.satellites.isLoaded()) {
            dataSource.startBackgroundLoad(context);
        }
        if (minorPlanetsEnabled && !dataSource.minorPlanets.isLoaded()) {
            dataSource.loadMinorPlanets(context, false);
        }
        applyPreference(preferences, "");
        updateTimeMode(skyState.isTimeFollowing(), false);
        if (astroEngine != null) {
            astroEngine.setOnObjectChangedListener(object -> {
                try {
                    onObjectChanged(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            astroEngine.refresh();
        }
        if (!dirty) {
            observer = skyState.getLocationSource().getObserver();
        }
        DatePositionModel state = skyState;
        if (state != null) {
            float zoom = savedZoom;
            // restore the saved view unless a resume action takes over
            if (zoom != -1.0F && hasSavedView && viewInitialized && onResumeAction == null) {
                state.setZoom(zoom, true, true, true);
                skyState.setCenter(savedCenterX, savedCenterY, 0.0, true);
            }
        }
        applyObserver(observer, false);
        new Thread(this::preloadObjects).start();
        onObjectSelected(skyState.getSelectedObject());
        skyState.start();
        invalidateSky();
        RotationManager action = onResumeAction;
        if (action != null) {
            action.apply(skyState);
            onResumeAction = null;
        }
    }

    void applyPreference(SharedPreferences preferences, String key) {
        if (null == key || null == skyState)
            return;
        switch (preferences.getInt(TimeSliderView.TIME_FACTOR_KEY, 0)) {
            case 0:
                animationScale = 1.0F;
                break;
            case 1:
                animationScale = 10.0F;
                break;
            case 2:
                animationScale = 100.0F;
                break;
            case 3:
                animationScale = 1000.0F;
                break;
            case 5:
                animationScale = 0.01F;
                break;
        }
        minorPlanetsEnabled = MinorPlanetCatalog.isMinorPlanetsEnabled(context);
        drawEnabled = MinorPlanetCatalog.isCometsEnabled(context);
        satellitesEnabled = FeatureAccess.isSatellitesEnabled(context);
        showGrid = preferences.getBoolean("preferenceShowHorizontalGrid", false);
        showConstellations = preferences.getBoolean("preferenceShowEquatorialGrid", false);
        showEcliptic = preferences.getBoolean("preferenceShowEcliptic", true);
        showPlanets = preferences.getBoolean("PREFERENCE_SHOW_HORIZON", false);
        showMeridian = preferences.getBoolean("PREFERENCE_SHOW_LOCAL_MERIDIAN", false);
        showEquator = preferences.getBoolean("preferenceShowCelestialEquator", false);
        showCatalog = preferences.getBoolean("preferenceShowMilkyWay", true);
        showGalacticPlane = preferences.getBoolean("preferenceShowGalacticPlane", false);
        labelsEnabled = preferences.getBoolean("preferenceShowStarLabels", true);
        showDeepSkyLabels = preferences.getBoolean(SettingKey.ShowDeepSkyLabels.getKey(), true);
        isRotating = preferences.getBoolean("preferenceShowMeteorShowers", true);
        isScaled = preferences.getBoolean("preferenceShowMeteorShowerLabels", false);
        showDeepSky = preferences.getBoolean("preferenceShowDeepSky", true);
        alwaysShowFaintDeepSky = preferences.getBoolean(SettingKey.AlwaysShowFaintDeepSky.getKey(), false);
        fullReload = preferences.getBoolean(SettingKey.ShowStars.getKey(), true);
        labelsEnabled = preferences.getBoolean(SettingKey.ShowStarsLabels.getKey(), true);
        lastAngle = PreferenceSlider.StarsMagnitudeLimit.getValue(preferences);
        Integer.parseInt(preferences.getString("preferenceSetDeepSkyLabels", "2"));
        showVariableStars = preferences.getBoolean("preferenceShowVariableStars", false);
        autoZoom = preferences.getBoolean("preferenceShowBinaryStars", false);
        displayState = FlareDrawerFactory.createDrawer(showVariableStars);
        backgroundTask = MarkerDrawerFactory.create(autoZoom);
        showMinorPlanetLabels = preferences.getBoolean("preferenceShowMinorPlanetLabels", true);
        setBrightestFlags(
                preferences.getBoolean("preferenceShowMinorPlanets", false),
                preferences.getBoolean("preferenceShowCometsNew", true)
        );
        labelMode = Integer.parseInt(preferences.getString("preferenceSetCometLabels", "2"));
        gridStyle = Integer.parseInt(preferences.getString("preferenceSetPlanetLabels", "2"));
        setConstellationLabels(Integer.parseInt(preferences.getString("preferenceShowConstellationLabels", "2")));
        drawStars = preferences.getBoolean("preferenceShowConstellationLines", true);
        isDragging = preferences.getBoolean("preferenceShowConstellationArts", false);
        setShowLandscape(preferences.getBoolean("PREFERENCE_SHOW_LANDSCAPE", true));
        setShowAtmosphere(preferences.getBoolean("PREFERENCE_SHOW_ATMOSPHERE", true));

        fastMode = !showAtmosphere ? false : preferences.getBoolean("preferenceRealisticMoonBrightness", false);
        isReady = preferences.getBoolean("PREFERENCE_SHOW_CLOUDS", false);
        fadeEnabled = isLoaded;
        sunMoonTrueSize = preferences.getBoolean("preferenceShowSunMoonTrueSize", true);
        nightMode = preferences.getBoolean("preferenceShowMoonFlare", true);
        refractionFlag = preferences.getBoolean("preferenceShowSunFlare", true);
        deepSkyMagnitudeLimit = PreferenceSlider.DeepSkyMagnitudeLimit.getValue(preferences);
        PreferenceSlider.MarkerLinesAlpha.getValue(preferences);
        showLabels = preferences.getBoolean("ShowLabels", true);
        hideDuringMotion = !showAtmosphere ? false : !preferences.getBoolean("PREFERENCE_SHOW_STARS_DURING_DAY", false);

        final float starSizeBonus = PreferenceSlider.AbsoluteStarSize.getValue(preferences);
        TypedValue typedValue = new TypedValue();
        getResources().getValue(com.sollazo.mobileobservatoryfree.R.dimen.AbsoluteStarSizeFactor, typedValue, true);
        float starSize = (starSizeBonus * typedValue.getFloat());
        float brightnessBonus = PreferenceSlider.RelativeStarSize.getValue(preferences);
        float lightPolutionSliderSetting = PreferenceSlider.LightPollution.getValue(preferences);
        float extinction = PreferenceSlider.HazeBrightness.getValue(preferences);
        float lOD = PreferenceSlider.StarFieldDepth.getValue(preferences);
        float lOD2 = PreferenceSlider.ExposureCompensation.getValue(preferences);

        observerElevation = (elevationFromLocation = preferences.getBoolean("PREFERENCE_SET_ELEVATION_FROM_LOCATION", false))
                ? observer.getPlaceElevation()
                : PreferenceSlider.ObserverElevation.getValue(preferences);
        colorCalculator.setElevation(observerElevation);
        cloudTexture.setElevation(observerElevation);
        hudRenderer.setCircleSizes(
                PreferenceSlider.TelradCircle1.getValue(preferences),
                PreferenceSlider.TelradCircle2.getValue(preferences),
                PreferenceSlider.TelradCircle3.getValue(preferences)
        );
        hudRenderer.setVisible(preferences.getBoolean("PREFERENCE_SHOW_TELRAD", false));

        hasOrbit = preferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
        if (! hasOrbit)
            cancelTimer();
        else finishGesture();
        float multiplyILPBy10 = lightPolutionSliderSetting / 10.0F;
        colorCalculator.setLightPollution(multiplyILPBy10);
        colorCalculator.setHaze(extinction);
        cloudTexture.setLightPollution(multiplyILPBy10);
        cloudTexture.setHaze((double) extinction);
        scaleX = (preferences.getBoolean(SettingKey.FlipX.getKey(), false) ? -1f : 1f);
        scaleY = (!preferences.getBoolean(SettingKey.FlipY.getKey(), false) ? 1f : -1f);
        showSatellites = preferences.getBoolean(SettingKey.ShowArtificialSatellites.getKey(), true);
        drawPlanets = preferences.getBoolean("preferenceShowDisplayInformation", true);

        invertLabels = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
        showGalaxies = false;
        currentZoom = 0 != 0 ? animationScale * 50.0F : 1.0;

        if (!showLandscape || !showAtmosphere)
            invertLabels = false;
        // the natural view overrides the individual display settings
        if (invertLabels) {
            drawStars = false;
            autoZoom = false;
            showVariableStars = false;
            displayState = FlareDrawerFactory.createDrawer(false);
            backgroundTask = MarkerDrawerFactory.create(autoZoom);
            showEquator = false;
            showEcliptic = false;
            showDeepSky = false;
            fullReload = true;
            lastAngle = 15.0F;
            isDragging = false;
            showGrid = false;
            showConstellations = false;
            showEquator = false;
            isRotating = false;
            showSatellites = true;
            showCatalog = true;
            showPlanets = false;
            showMeridian = false;
            showLabels = false;
            hideDuringMotion = true;
            sunMoonTrueSize = true;
            fastMode = true;
            hudRenderer.setVisible(false);
            scaleX = 1.0F;
            scaleY = 1.0F;
        }
        if (null != projection) {
            projection.setMagnitudeMode(alwaysShowFaintDeepSky);
            projection.setStarSizeFactor(context, starSize);
            projection.setBrightnessScale(brightnessBonus);
            projection.setLabelSpacing(multiplyILPBy10);
            projection.setUseFixedRange(hideDuringMotion);
            projection.applyLabelDensity(lOD);
            projection.setLogZoomOffset(lOD2);
            projection.refresh();
            projection.adjustScale(scaleX, scaleY);
            projection.setMagnitudeLimit(lastAngle, skyState.getZoomLevel(), skyState.getMinZoom(), skyState.getMaxZoom());

            if (0 == key.length() || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey()))
                applySkyBackground((MilkyWayOption) ImageSelectorSetting.selectMilkyWayImage(context).getSelectedOption(preferences));
            if (null != gridRenderer)
                gridRenderer.setBrightness(PreferenceSlider.MilkyWayBrightness.getValue(preferences));
            if (0 == key.length() || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey()))
                setLandscape((LandscapeOption) ImageSelectorSetting.selectLandscapeImage(context).getSelectedOption(preferences));
        }
        if (!dirty) {
            soundScape = preferences.getBoolean("preferenceSoundScape", false);
        }
        // reload the artificial satellites when one of their groups is switched
        if (key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesISS.getKey())
                || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesHST.getKey())
                || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesStarlink.getKey())
                || key.equalsIgnoreCase(SettingKey.ShowArtificialSatellitesOthers.getKey())) {
            dataSource.startBackgroundLoad(context);
        }
        if (0 == key.length()
                || key.equalsIgnoreCase(PreferenceSlider.LabelSizeDirections.getKey())
                || key.equalsIgnoreCase(PreferenceSlider.LabelSizeObjects.getKey())
                || key.equalsIgnoreCase(PreferenceSlider.LabelSizeConstellations.getKey())) {
            updateTextSizes();
        }
        refreshSky();
        if (0 == key.length() || key.equals(PreferenceSlider.LightPollution.getKey()) || key.equals(PreferenceSlider.ObserverElevation.getKey())
                || key.equals(ImageSelectorSetting.selectMilkyWayImage(context).getPreferenceKey())
                || key.equals(ImageSelectorSetting.selectLandscapeImage(context).getPreferenceKey())
                || key.equals(PreferenceSlider.HazeBrightness.getKey())) {
            applyObserver(this.observer, false);
        }
    }

    void drawArtificialSatellites(Canvas canvas) {
        if (autoLoad && drawEnabled && dataSource.cometArray.isLoaded()) {
            Comet2[] transOn = dataSource.cometArray.getItems();
            if (transOn[0] == null)
                return;
            final int plotted = dataSource.cometArray.getCapacity();
            for (int comet = 0; comet < plotted; ++comet)
                drawLabel(canvas, comet, showLabels, fovAngle, labelPaint);
        }
    }

    public void refreshView() {
        cancelPending();
    }

    void setCardboard(boolean cardboard) {
        this.cardboard = cardboard;
    }

    public void setCelestialObjectPopupWindow(CelestialObjectPopup popUp) {
        this.astroEngine = popUp;
    }

    void setConstantFactorsRenderScript(SkyRenderer skyRenderer) {
        skyRenderer.setSiderealTime((float) skyState.getSkyTime().getSiderealTime());
        skyRenderer.setCenterX(projection.getCenterPoint().x);
        skyRenderer.setCenterY(projection.getCenterPoint().y);
        skyRenderer.setZoom(projection.getZoomFactor());
        skyRenderer.setSinLatitude((float) Math.sin(skyState.getSkyTime().getLatitude()));
        skyRenderer.setCosLatitude((float) Math.cos(skyState.getSkyTime().getLatitude()));
        skyRenderer.setCosViewAltitude((float) Math.cos(projection.getViewVector().getAltitude()));
        skyRenderer.setSinViewAltitude((float) Math.sin(projection.getViewVector().getAltitude()));
        skyRenderer.setHalfTextScale(projection.getTextScale() / 2.0F);
        skyRenderer.setBrightnessThreshold(brightnessThreshold);
        skyRenderer.setLabelOffset(isLoaded ? projection.getLabelOffset() : 0.0F);
        skyRenderer.setExtinction((float) projection.getExtinctionValue());
        skyRenderer.setIntensityScale(projection.getIntensityScale() * baseSize);
        skyRenderer.setWidth(viewWidth);
        skyRenderer.setHeight(viewHeight);
    }

    void setConstellationLabels(int constellationLabels) {
        this.constellationLabels = constellationLabels;
    }

    public void setDeepSkyImageOrientationTool(ImageOrientationTool ior) {
        DeepSkyDrawObject.orientationTool = ior;
        ior.setOrientation(0, 1000, 0, 0);
        ior.setOrientation(0, 1000, 0, 0);
        onOrientationChanged(0.0F, 1000.0F, 0.0F, 0.0F);
    }

    public void setFOV(float degrees) {
        skyState.setZoom(viewWidth * 3282.806F / (degrees * 832.0F), true, true, true);
    }

    public void setMyFragmentManager(LayoutHost host) {
        this.fragmentManager = host;
    }

    public void setOnResumeAction(RotationManager action) {
        onResumeAction = action;
    }

    @Override
    public void setProjectionMode(int mode) {
        isDirty = false;
        center.set(viewWidth / 2, viewHeight / 2);
        getFOV();
        if (projection.getPosition()[0] == 0.0F) {
            skyState.setPosition(fovScale);
        } else {
            skyState.setPosition(projection.getPosition());
        }
        skyState.setZoom(projection.getViewAngle(), false, true, true);
        pixelScale = projection.getPixelScale();
        eclipticY = projection.projectCoordinate(dataSource.solarSystem.getAzimuth(1), dataSource.solarSystem.getAltitude(1));
        meridianX = projection.projectCoordinate(dataSource.solarSystem.getAzimuth(0), dataSource.solarSystem.getAltitude(0));
    }

    public void setShowAtmosphere(boolean flag) {
        if (!showLandscape) {
            flag = false;
        }
        showAtmosphere = flag;
        isLoaded = flag;
        hideDuringMotion = flag;
        projection.setUseFixedRange(flag);
        fadeEnabled = flag;
        if (!isLoaded) {
            fastMode = false;
        }
        projection.setFixedScale(flag);
        dataSource.setEphemerisSource(fadeEnabled ? SkyDataSource.ephemerisWithAtmosphere : SkyDataSource.ephemerisWithoutAtmosphere);
        colorCalculator.setEnabled(flag);
        cloudTexture.setEnabled(flag);
    }

    public void setShowConstellationArts(boolean value) {
        isDragging = value;
    }

    public void setShowLandscape(boolean selection) {
        this.showLandscape = selection;
        projection.setAutoScale(selection);
        if (!selection) {
            horizonCutoff = -91.0F;
            horizonCutoffRadians = -1.5882496F;
        } else {
            horizonCutoff = -5.0F;
            horizonCutoffRadians = 0.0F;
        }
        setShowAtmosphere(selection);
    }

    public void setShowMeteorShowers(boolean value) {
        isRotating = value;
    }

    public void setSkyViewInformationText(DisplayInformationOverlay text) {
        this.overlay = text;
    }
}
