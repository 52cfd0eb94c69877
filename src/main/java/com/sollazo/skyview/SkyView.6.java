package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.LabelSizes;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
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
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;
import java.util.ArrayList;

public class SkyView extends RelativeLayout
        implements BooleanListener, DualBooleanListener, ObjectToggleListener,
        ScaleProvider, ValueListener, ProjectionSettable, SelectionListener,
        ObjectChooser, SharedPreferences.OnSharedPreferenceChangeListener,
        FlagListener, Marker, BodyListener, TimeSliderView.SliderListener,
        ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener {

    public static float baseStarSize;
    int viewHeight;
    float zoomRate;
    ObjectFinder skyRenderer;
    float panRate;
    DatePositionModel skyState;
    StarMarkerRenderer horizonRenderer;
    SoundManager clockControl;
    protected int constellationAlpha;
    boolean showLabels;
    ObjectPathOverlay controller;
    volatile CelestialObjectPopup astroEngine;
    SkyObjectBuffer objectList;
    protected LayoutHost layoutHost;
    int selectedIndex;
    StarRenderer projection;
    float baseRadius;
    float labelScale;
    protected float scaleFactor;
    float labelScale2;
    private Runnable pendingRunnable;
    float panX;
    float panY;
    float pinchStartSpan;
    private short frameCounter;
    float touchX;
    DatePosition observer;
    int viewWidth;
    final PointF center;
    private float[] projectedPoints;
    boolean showPlanets;
    float fovAngle;
    boolean showDaylight;
    boolean showEquator;
    boolean isDragging;
    int labelMode;
    boolean showMinorPlanetLabels;
    boolean fastMode;
    boolean drawTrails;
    boolean drawStars;
    boolean autoZoom;
    boolean invertLabels;
    boolean hasDeviceSensor;
    float halfWidth;
    float sizeFactor;
    float scaleX;
    float scaleY;
    float lastAngle;
    final PointF touchPoint;
    int viewId;
    protected Bitmap[] planetIcons;
    int frameRate;
    final SkyRenderLayer planetRenderer;
    final StarMeshLayer cloudLayer;
    int hoverIndex;
    final CloudMeshLayer constellationArt;
    protected boolean cardboard;
    protected Bitmap sunBitmap;
    boolean redrawPending;
    boolean touchActive;
    protected boolean minorPlanetsEnabled;
    protected boolean drawEnabled;
    protected boolean featureEnabled;
    float dragDistance;
    float[] azimuthPoint;
    protected float minZoom;
    boolean dirty;
    final Context context;
    final Resources resources;
    final SkyRenderer colorCalculator;
    final AtmosphereRenderer cloudTexture;
    float scale;
    final TouchTracker locationHolder;
    final Paint fillPaint;
    final Paint boldTextPaint;
    final Paint directionPaint;
    final Paint planetPaint;
    final Paint gridPaint;
    final Paint outlinePaint;
    final Paint fadedPaint;
    final Paint bluePaint;
    final Paint deepBluePaint;
    final Paint centerMarkerPaint;
    final Paint greenPaint;
    final Paint redPaint;
    final Paint labelPaint;
    final Paint gridPaint2;
    final Paint brightGreenPaint;
    final Paint greenAccentPaint;
    final Paint eclipticPaint;
    final Paint textPaint;
    final Paint ivoryPaint;
    final Paint accentPaint;
    final Paint accentFillPaint;
    final Paint aquaPaint;
    final Paint aquaGlowPaint;
    final Paint coralGlowPaint;
    ObjectCoordinatesManager dataSource;
    protected final Rect boundsRect;
    final SharedPreferences preferences;

    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (autoLoad) {
                dataSource.fillPlanetArray(context, 20, observer);
            } else {
                dataSource.fillPlanetArray(context, 5, observer);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectSelected2(skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class CatalogLoadTask2 extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (fastRefresh) {
                dataSource.loadTopObjects(context, 1000);
            } else {
                dataSource.loadTopObjects(context, 5);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                try {
                    refreshSky();
                    onObjectSelected2(skyState.getSelectedObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateCalculations();
            return null;
        }

        @Override
        protected void onCancelled() {
            skyRenderer.reset();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
            }
        }
    }

    public SkyView withObserver(DatePosition observer){
        this.observer = observer;
        return this;
    }

    class Throttle {
        final double minInterval;
        long elapsedMillis = 0;

        Throttle(double d) {
            this.minInterval = Math.max(0.03, d);
        }

        void reset() {
            elapsedMillis = 0;
        }
    }

    void drawGridLabels(Canvas canvas, SkyObjectBuffer objectList, int gridWidth, String observerName, boolean showLabels, Paint paint) {
        if (!showLabels)
            return;

        int count = objectList.getSize();
        float fontSize = paint.getTextSize();
        int nameLength = observerName.length();
        int gridStep = Math.min(10, Math.max(1, (int) (projection.getPosition()[0] / 2.0f)));

        ArrayList<Float> drawnAzimuths = new ArrayList<Float>();
        ArrayList<Float> drawnAltitudes = new ArrayList<Float>();

        for (int i = 0; i < count - 1; i++) {
            int j = i / gridWidth;
            int k = i % gridWidth;

            // Segments along a grid row, labelled with the altitude
            if (j % gridStep == 0) {
                if (k % gridWidth == gridWidth - 1) {
                    if (objectList.isVisible(i) && objectList.isVisible(i + 1 - gridWidth)) {
                        canvas.drawLine(objectList.getXyrX(i), objectList.getXyrY(i), objectList.getXyrX(i + 1 - gridWidth), objectList.getXyrY(i + 1 - gridWidth), paint);
                    }
                }
                else if (objectList.isVisible(i) && objectList.isVisible(i + 1)) {
                    canvas.drawLine(objectList.getXyrX(i), objectList.getXyrY(i), objectList.getXyrX(i + 1), objectList.getXyrY(i + 1), paint);
                    if (!drawnAltitudes.contains(objectList.getAlt(i)) && (objectList.isLabelled(i))&& objectList.getXyrX(i) > 100 && objectList.getXyrX(i) < viewWidth - 100) {
                        canvas.save();
                        float angle1 = (float) (Math.acos(Math.abs(objectList.getXyrX(i + 1) - objectList.getXyrX(i)) / Math.sqrt(Math.pow(objectList.getXyrX(i + 1) - objectList.getXyrX(i), 2) + Math.pow(objectList.getXyrY(i + 1) - objectList.getXyrY(i), 2))) * 57.29577951308232);
                        if (objectList.getXyrX(i) < objectList.getXyrX(i + 1))
                            angle1 = -angle1;
                        if (objectList.getXyrY(i) < objectList.getXyrY(i + 1))
                            angle1 = -angle1;
                        canvas.scale(scaleX, scaleY, objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f);
                        canvas.rotate(angle1, objectList.getXyrX(i), objectList.getXyrY(i));
                        canvas.drawText(Formatter.formatDegrees(Math.round(57.295776f * objectList.getAlt(i))), objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f, paint);
                        canvas.restore();
                        drawnAltitudes.add(objectList.getAlt(i));
                    }
                }
            }

            // Segments between grid rows, labelled with the azimuth; thinned out near the zenith
            float fZoomedPolarFactor = Math.max(0, Math.min(10, (float) (objectList.getAlt(i) * 57.29577951308232) - 80.0f));

            if (k % (gridStep + fZoomedPolarFactor) == 0 && i < count - gridWidth && objectList.isVisible(i) && objectList.isVisible(i + gridWidth)) {
                canvas.drawLine(objectList.getXyrX(i), objectList.getXyrY(i), objectList.getXyrX(i + gridWidth), objectList.getXyrY(i + gridWidth), paint);
                if (!drawnAzimuths.contains(objectList.getAz(i)) && (objectList.isLabelled(i)) && (objectList.getXyrY(i) > viewHeight / 2)) {
                    canvas.save();
                    float angle0 = (float) (Math.acos(Math.abs(objectList.getXyrX(i + 1) - objectList.getXyrX(i)) / Math.sqrt(Math.pow((objectList.getXyrX(i + 1) - objectList.getXyrX(i)), 2) + Math.pow((objectList.getXyrY(i + 1) - objectList.getXyrY(i)), 2))) * 57.29577951308232 - 90.0);
                    if (objectList.getXyrX(i) < objectList.getXyrX(i + 1))
                        angle0 = -angle0;
                    if (objectList.getXyrY(i) < objectList.getXyrY(i + 1))
                        angle0 = -angle0;
                    canvas.scale(scaleX, scaleY, objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f);
                    canvas.rotate(angle0, objectList.getXyrX(i), objectList.getXyrY(i));
                    canvas.drawText(Formatter.formatDegrees(Math.round(57.295776f * objectList.getAz(i))), objectList.getXyrX(i), objectList.getXyrY(i) - fontSize * 0.2f, paint);
                    canvas.restore();
                    drawnAzimuths.add(objectList.getAz(i));
                }
            }
        }
    }

    void drawSatellites(Canvas canvas) {
        drawLabel(canvas, selectedIndex, true, showLabels, fovAngle, gridPaint, true);
    }

    void drawComets(Canvas canvas) {
        drawCometLabel(canvas, selectedIndex, showLabels, fovAngle, labelPaint);
    }

    public void markDirty() {
        dirty = true;
    }

    void drawConstellationNames(Canvas canvas) {
        try {
            ConstellationObject o = (ConstellationObject) astroEngine.getObject();
            final String name = o.getName().toUpperCase();
            drawTrackLines(canvas, name, dataSource.constellationLinesArray, !invertLabels, greenPaint);
            drawConstellationLabels(canvas, name, dataSource.constellationNamesArray, !invertLabels, greenPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachState(DatePositionModel timeState, DatePosition position) {
        skyState = timeState;

        observer = position != null ? position : timeState.getDatePosition();
        observer = observer.copy();

        if(hasDeviceSensor && observer != null)
            Obliquity.ObserverElevation.setValue(preferences, observer.getPlaceElevation());

        dataSource = ObjectCoordinatesManager.getInstance(context, observer);

        minorPlanetsEnabled = MinorPlanetCatalog.isMinorPlanetsEnabled(context);
        drawEnabled = MinorPlanetCatalog.isDrawEnabled(context);
        featureEnabled = FeatureAccess.isEnabled(context);

        loadResources();
        projection = new DefaultStarRenderer(context, skyState);

        clockControl = SoundManager.getInstance();

        dragDistance = (float) Math.min(10, -Math.pow(skyState.getFieldOfView(), 0.35) + 8);
        skyRenderer = new ObjectFinder(context, baseStarSize * 5, skyState);
        skyRenderer.setSynchronous(true);

        StarMarkerRenderer stringLayer = new StarMarkerRenderer(context, 0.3f, 1, 45, redPaint, skyState);
        stringLayer.withLabelStyle(this);
        horizonRenderer = stringLayer;

        if(astroEngine != null) {
            astroEngine.setListeners(this, this).setLayoutInfo(layoutHost);
            astroEngine.setSuppressed(this.cardboard);

            if(sunBitmap != null)
                astroEngine.setObjectBitmap(sunBitmap);
        }

        controller = new ObjectPathOverlay(context, skyState);
        projection.setViewAngle(skyState.getFieldOfView());
        projection.setOrientation(lastAngle, skyState.getAzimuth(), skyState.getAltitude(), skyState.getRotation());
        projection.setViewPosition(skyState.getViewCenter(), center, baseRadius * scale * skyState.getFieldOfView());

        dataSource.getSatelliteLookupList().loadBitmap(context, R.drawable.constellation_arts);
        constellationArt.setupFromBitmap(dataSource.getSatelliteLookupList().getBitmap(), 64, 32, 1, 0.999f, 1.525f, dataSource.renderScript, dataSource.saturationScript);
        constellationArt.setAlpha(255);

        colorCalculator.setSampleCounts(16, 8);
        cloudTexture.resize(16, 8);

        planetRenderer.initialize(context, R.drawable.skydome16, 64, 68, 0, 0.5f, 0, colorCalculator, dataSource.renderScript, dataSource.saturationScript);

        dataSource.getPlanetLookupList().loadBitmap(context, R.drawable.cloud_layer3);
        cloudLayer.setupStar(dataSource.getPlanetLookupList().getBitmap(), 64, 32, 0, 1, 0, cloudTexture, dataSource.renderScript, dataSource.saturationScript);

        minZoom = skyState.getFieldOfView();
    }

    void drawDeepSky(Canvas canvas) {
        drawObject2(canvas, selectedIndex);
    }

    void updateAlphas() {
        if (projection != null) {
            // Alpha values depending on Magnitude limit
            float fStarAlpha = projection.computeStarAlpha(2.0);
            double lL = projection.getRangeFactor();
            double l = projection.getEffectiveRangeLimit();
            double magnitudeRatio = Math.min(1.0, Math.max(0.0, Math.min(1.0, 1e-07 / lL) * l / 10.0)) * 2.0;

            // Lines between Constellations
            double dConstellationsLinesAlpha = Math.pow(Math.min(1.0f, 10.0f / projection.getViewAngle()), 2.0);

            // Constellation Arts Images
            double dConstellationsArtsAlpha = Math.pow(Math.min(1.0f, 4.0f / projection.getViewAngle()), 2.0);

            int iConstellationsAlpha = (int) (Obliquity.ConstellationArtsBrightness.getValue(preferences) * Math.pow(magnitudeRatio, 1.0) * dConstellationsArtsAlpha);
            constellationArt.setAlpha(clampInt(iConstellationsAlpha, 0, 255));

            int iLinesAlpha = (int) (Obliquity.ConstellationLinesAlpha.getValue(preferences) * Math.pow(magnitudeRatio, 1.0) * dConstellationsLinesAlpha);
            this.frameRate = iLinesAlpha;

            // Labels Alpha
            int iLabelsAlpha = (int) (Obliquity.LabelsAlpha.getValue(preferences) * Math.pow(magnitudeRatio, 1.0));
            this.hoverIndex = iLabelsAlpha;
            iLabelsAlpha = (int) (this.hoverIndex * clampFloat(projection.getViewAngle(), 0.6f, 1));
            this.hoverIndex = iLabelsAlpha;

            bluePaint.setAlpha(clampInt(iLabelsAlpha, 0, 255));

            deepBluePaint.setAlpha(clampInt(iLinesAlpha, 0, 255));
            centerMarkerPaint.setAlpha(clampInt(iLinesAlpha, 0, 255));

            greenPaint.setAlpha(clampInt(iLinesAlpha, 0, 255));

            labelPaint.setAlpha(clampInt((int) (2f * Obliquity.LabelsAlpha.getValue(preferences) * Math.pow(fStarAlpha, 0.3)), 0, 255));

            outlinePaint.setAlpha(clampInt((int) (200.0f * fStarAlpha), 0, 255));
            fadedPaint.setAlpha(clampInt((int) (2f * Obliquity.LabelsAlpha.getValue(preferences) * fStarAlpha), 0, 255));
            gridPaint.setAlpha(clampInt((int) (2f * Obliquity.LabelsAlpha.getValue(preferences) * fStarAlpha), 0, 255));

            planetPaint.setAlpha(clampInt((int) (2f * Obliquity.LabelsAlpha.getValue(preferences) * Math.pow(fStarAlpha, 0.3)), 0, 255));

            greenAccentPaint.setAlpha(clampInt((int) (400.0f * fStarAlpha), 0, 255));
            this.constellationAlpha = clampInt((int) (400.0f * fStarAlpha), 0, 255);
            brightGreenPaint.setAlpha(clampInt((int) (1f * Obliquity.LabelsAlpha.getValue(preferences) * fStarAlpha), 0, 255));
            gridPaint2.setAlpha(clampInt((int) (fStarAlpha * 120.0f), 0, 255));

            // Markers
            eclipticPaint.setAlpha(clampInt((int) Obliquity.MarkerLinesAlpha.getValue(preferences), 0, 255));
            textPaint.setAlpha(clampInt((int) Obliquity.MarkerLinesAlpha.getValue(preferences), 0, 255));
            ivoryPaint.setAlpha(clampInt((int) Obliquity.MarkerLinesAlpha.getValue(preferences), 0, 255));
            accentPaint.setAlpha(clampInt((int) Obliquity.MarkerLinesAlpha.getValue(preferences), 0, 255));
            accentFillPaint.setAlpha(clampInt((int) Obliquity.MarkerLinesAlpha.getValue(preferences), 0, 255));
            aquaGlowPaint.setAlpha(clampInt((int) Obliquity.MarkerLinesAlpha.getValue(preferences), 0, 255));
        }
    }

    void drawMinorPlanets(Canvas canvas) {
        drawHighlightedMarker(canvas, selectedIndex, true, showMinorPlanetLabels && showLabels, fovAngle, gridPaint, true);
    }

    void updateTextSizes() {
        LabelSizes.init(context,
                Obliquity.LabelSizeObjects, Obliquity.LabelSizeConstellations,
                Obliquity.LabelSizeDirections);

        planetPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelPlanet)));

        gridPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelMinorPlanet)));
        labelPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));

        fadedPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelComet)));
        redPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));

        gridPaint2.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelStar)));

        brightGreenPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelDeepSky)));
        labelScale2 = labelPaint.getTextSize();
        labelScale = gridPaint.getTextSize();
        // Misc
        fillPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelFPS));
        eclipticPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        textPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        ivoryPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        accentPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        accentFillPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        aquaPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        aquaGlowPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelEcliptic));
        coralGlowPaint.setTextSize(resources.getDimension(R.dimen.SkyViewLabelTelrad));

        // Directions
        boldTextPaint.setTextSize(LabelSizes.scaleBold(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
        directionPaint.setTextSize(LabelSizes.scale(resources.getDimension(R.dimen.SkyViewLabelDirectionStereo)));
    }

    void drawSelectedObjects(Canvas canvas) {
        if (skyState.getSelectedObject() == null)
            return;
        CelestialObjectFactory.ObjectType objType = this.selectedType;

        if (objType == null) return;

        if ((selectedIndex < 0) || (selectedIndex >= objectList.getCapacity()))
            return;
        switch (objType) {
            case DeepSky:
                drawDeepSky(canvas);
                break;
            case Constellation:
                drawConstellationNames(canvas);
                break;
            case MinorPlanet:
                drawMinorPlanets(canvas);
                break;
            case ArtificialSatellite:
                drawSatellites(canvas);
                break;
            case Comet:
                drawComets(canvas);
                break;
            default:
                break;
        }
    }

}
