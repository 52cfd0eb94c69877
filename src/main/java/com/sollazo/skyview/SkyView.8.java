package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.Observer;
import com.sollazo.mobileobservatoryfree.SaturationScript;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.StarMarkerRenderer;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationTable;
import com.sollazo.mobileobservatoryfree.celestial.CoordinateTransform;
import com.sollazo.mobileobservatoryfree.celestial.IntPairStore;
import com.sollazo.mobileobservatoryfree.celestial.MathUtil;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Star;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.ColorVector;
import com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer;
import com.sollazo.mobileobservatoryfree.tools.AstroEngine;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;
import java.util.ArrayList;
import java.util.HashMap;

public class SkyView extends RelativeLayout implements BooleanListener, DualBooleanListener, ObjectToggleListener, ScaleProvider, ValueListener, ProjectionSettable, SelectionListener, ObjectChooser, SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, Marker, BodyListener, TimeSliderView.TimeSliderListener, ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener {
    private final float startAngle = (float) Math.toRadians(270.0);
    private final float ANGLE_315 = (float) Math.toRadians(315.0);
    final float density;
    final float scaledDensity;
    final Paint directionPaint;
    final Paint planetPaint;
    final Paint textPaint;
    final Paint bitmapPaint;
    final AtmosphereRenderer cloudTexture;
    StarRenderer projection;
    private final Paint bitmapPaint2;
    ObjectCoordinatesManager dataSource;
    SkyObjectBuffer objectList;
    final BrightnessSumLayer projector;
    final float[] alphaValues;
    protected final Rect sourceRect;
    protected final RectF destRect;
    protected Handler delayHandler;
    protected final Runnable autoFocusTask;
    final Star labelRenderer;
    protected final Rect boundsRect;
    protected final Vector3 sunPosition;
    protected final Vector3 moonPosition;
    final Context context;
    final Resources resources;
    private Runnable pendingTask;
    final SkyRenderer colorCalculator;
    final TouchTracker locationHolder;
    ObjectFinder skyRenderer;
    StarMarkerRenderer horizonRenderer;
    final LightSourceLayer planetRenderer;
    final SkyGridLayer gridLayer;
    SkyOverlay overlay;
    SkyController controller;
    DatePositionModel skyState;
    volatile AstroEngine astroEngine;

    protected void cancelAnimation() {
        if (skyState.isRefreshPending()) {
            skyState.setRefreshPending(false);
            delayHandler.removeCallbacks(autoFocusTask);
            delayHandler.postDelayed(autoFocusTask, 5000L);
        }
    }
    private double timeSpeed;
    final float[] angles;
    float baseSize;
    boolean drawTrails;
    protected Bitmap[] planetIcons;
    protected Bitmap sunBitmap;
    private final ColorMatrix colorMatrix;
    float bodyRadius;
    float scaleX;
    float scaleY;
    boolean fadeEnabled;
    private final Bitmap pendingBitmap;
    float zoomFactor;
    private float[] projectedPoints;
    float brightnessThreshold;
    float baseAngle;
    float lastZoom;
    float fovAngle;
    int gridStyle;
    float axisLength;
    int drawCount;
    int touchCount;
    boolean startSound;
    boolean timeUpdatePending;
    long lastNotifiedTime;

    void drawOverlay(ConstellationTable layer, boolean enabled) {
        dataSource.saturationScript.setColorBoost(0.5f);
        dataSource.saturationScript.setBrightness(brightnessThreshold - 0.3f);
        layer.applyFade(fadeEnabled);
        dataSource.saturationScript.setBrightness(brightnessThreshold);
    }

    void drawGlowImage(Canvas canvas, BasisObject object, int index, float screenX, float screenY, float radius, ColorFilter colorFilter, double alphaScale, double alphaPower) {
        float effectiveRadius;
        if (!(object.getMagnitude() < brightnessThreshold) && colorFilter != null) {
            if (fadeEnabled) {
                effectiveRadius = projection.computeBrightness(MathUtil.interpolate(object.getMagnitude(), object.getRadius(), this.projection.getLabelOffset()));
            } else {
                effectiveRadius = this.projection.computeBrightness(object.getRadius());
            }
            float screenRadius = (effectiveRadius / 20.0f) * baseSize;
            if (screenRadius > 1.0f) {
                screenRadius = 1.0f;
            }
            int alpha = (int) (alphaScale * Math.pow((11.0f * screenRadius) / radius, alphaPower));
            if (alpha >= 10) {
                alphaValues[index] = screenRadius;
                bitmapPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
                bitmapPaint.setColorFilter(colorFilter);
                destRect.set(screenX - effectiveRadius, screenY - effectiveRadius, screenX + effectiveRadius, effectiveRadius + screenY);
                Bitmap tex = object.getBitmap(dataSource);
                canvas.save();
                canvas.scale(screenRadius, screenRadius, screenX, screenY);
                canvas.drawBitmap(tex, sourceRect, destRect, bitmapPaint);
                canvas.restore();
            }
        }
    }

    void drawObject(Canvas canvas, int index) {
        if (!controller.isSunPath()) {
            CelestialBody object = (CelestialBody) dataSource.solarSystemArray.getObjectAt(index);
            int objectIndex = object.getIndex();
            object.setActive(false);
            angles[objectIndex] = (float) Math.toRadians(((double) object.getArcseconds()) / 3600.0d);
            float screenX = dataSource.solarSystemArray.getXyrX(index) + (zoomFactor * dataSource.solarSystemArray.getParallax()[objectIndex]);
            float screenY = dataSource.solarSystemArray.getXyrY(index);
            object.getPlacement().setPosition(screenX, screenY);
            if (dataSource.solarSystemArray.isVisible(index)) {
                bodyRadius = angles[objectIndex] * pixelScale;
                float sizeScaleFactor = object.getSizeFactor();
                labelRenderer.reset("", object.getIndex(), dataSource.solarSystemArray.getRa(index), dataSource.solarSystemArray.getDec(index), dataSource.solarSystemArray.getAz(index), dataSource.solarSystemArray.getAlt(index), sizeScaleFactor, object.getBrightnessLevel(), null);
                object.getPlacement().setScale(sizeScaleFactor);
                dataSource.solarSystemArray.setRadius(index, bodyRadius);
                if (bodyRadius > 2.0f && bitmapCache.get(index) != null) {
                    float computeScreenAngle = SphericalGeometry.computeScreenAngle(dataSource.solarSystemArray.getRa(index), dataSource.solarSystemArray.getDec(index), (float) object.getAngleRadians() - 1.5707964f, baseAngle, observer, projection, sunPosition, moonPosition, dataSource);
                    float sat = Math.min(1.0f, (float) Math.sqrt(projection.getEffectiveRange() / 30.0));
                    colorMatrix.setScale(sat, sat, sat, 1.0f);
                    if (dataSource.solarSystemArray.getAlt(index) > 0) {
                        bitmapPaint2.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    } else {
                        bitmapPaint2.setColorFilter(null);
                    }
                    int bitmapWidth = bitmapCache.get(index).getWidth();
                    BitmapDrawHelper.drawRotatedScaled(canvas, bitmapCache.get(index), screenX, screenY, ((float) bitmapWidth) / 2.0f, ((float) bitmapWidth) / 2.0f, computeScreenAngle, this.bodyRadius / ((float) bitmapWidth), this.bodyRadius / ((float) bitmapWidth), bitmapPaint2);
                }
                ColorFilter colorFilter = dataSource.solarSystemArray.getAlt(index) > brightnessThreshold
                        ? new LightingColorFilter(Color.WHITE, 0)
                        : null;
                drawGlowImage(canvas, labelRenderer, objectIndex, screenX, screenY, this.bodyRadius / 2.0f, colorFilter, 50.0d, 1.0d);
                if (showLabels && !dataSource.solarSystemArray.getSelected()[objectIndex]) {
                    float bodyDiameter = this.bodyRadius + 25.0f;
                    canvas.save();
                    canvas.scale(scaleX, scaleY, screenX, screenY);
                    switch (gridStyle) {
                        case 1:
                            canvas.save();
                            canvas.rotate(fovAngle, 6.0f + screenX, screenY - 24.0f);
                            canvas.drawBitmap(planetIcons[objectIndex], screenX + 6.0f, screenY - 24.0f, planetPaint);
                            canvas.restore();
                            break;
                        case 2:
                            LabelDrawer.drawLabel(canvas, screenX, screenY, bodyDiameter / 1.5f, object.getLabelText(context), fovAngle, planetPaint);
                            break;
                    }
                    canvas.restore();
                }
            }
        }
    }

    public void registerListeners() {
        skyState.addRefreshListener(this);
        skyState.addBodyListener(this);
    }

    void resetZoom() {
        dataSource.saturationScript.setDimLevel(30.0f);
        dataSource.deepSkyImageArray.setVisible(fadeEnabled);
    }
    float pixelScale;
    int selectedIndex;
    private class CatalogLoadTask2 extends AsyncTask<Void, Void, Void> {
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
        protected void onPreExecute() {
            super.onPreExecute();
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

        @Override
        protected void onCancelled() {
        }
    }
    boolean fastRefresh;
    boolean autoLoad;

    void drawSelectedObject(Canvas canvas) {
        if (this.selectedType != null && this.selectedIndex >= 0 && this.selectedIndex < objectList.getCapacity()) {
            switch (this.selectedType) {
                case Comet:
                    drawComets(canvas);
                    return;
                case DeepSky:
                    drawDeepSky(canvas);
                    return;
                case MinorPlanet:
                    drawMinorPlanets(canvas);
                    return;
                case ArtificialSatellite:
                    drawSatellites(canvas);
                    return;
                case Constellation:
                    drawConstellationNames(canvas);
                    return;
                default:
                    return;
            }
        }
    }

    public void registerAllListeners() {
        skyState.addRefreshListener(this);
        skyState.addViewListener(this);
        skyState.addBodyListener(this);
        skyState.addTextListener(this);
        skyState.addScaleListener(this);
        skyState.addSelectionListener(this);
        skyState.addFlagListener(this);
        skyState.addValueListener(this);
        skyState.addMarkerListener(this);
        skyState.addProjectionListener(this);
        skyState.addOrientationListener(this);
        skyState.addBooleanListener(controller);
        skyState.addTextListener(controller);
        skyState.addBooleanListener(this);
        skyState.addRefreshListener(controller);
        skyState.addProjectionListener(controller);
    }
    float[] azimuthPoint;
    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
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
        protected void onPreExecute() {
            super.onPreExecute();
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

        @Override
        protected void onCancelled() {
        }
    }
    int viewWidth;
    int viewHeight;
    boolean isLoaded;
    boolean computeSkyBrightness;
    private final HashMap<Integer, Bitmap> bitmapCache;
    Observer observer;

    void updateSunState() {
        if (fixedSaturation) {
            dataSource.saturationScript.setMode(1);
            dataSource.saturationScript.setAmount(saturationAmount);
        } else {
            dataSource.saturationScript.setMode(0);
            dataSource.saturationScript.setAmount(Math.min(saturationAmount, projection.getObserverElevation()));
        }
        dataSource.deepSkyArray.setVisible(fadeEnabled);
    }
    float saturationAmount;
    boolean instantMode;

    void updateSkyColor() {
        double ratio;
        if (computeSkyBrightness) {
            ColorVector sunColor = getSunRawColor();
            ColorVector moonColor = getMoonRawColor();
            planetRenderer.setLightSources(sunColor, moonColor, dataSource.solarSystemArray.getAz(0), dataSource.solarSystemArray.getAlt(0), dataSource.solarSystemArray.getAz(1), dataSource.solarSystemArray.getAlt(1));
            planetRenderer.updateBrightness(projection);
            this.projector.accumulateBrightness(this.projection, (float) this.colorCalculator.getColorResult().sumComponents());
            double totalLuminance = planetRenderer.getSumX() + this.projector.getSumX();
            double totalAbsolute = planetRenderer.getSumY() + this.projector.getSumY();
            if (!(totalAbsolute > 0.0d)) {
                totalLuminance = 1.0d;
                totalAbsolute = 1.0d;
            }
            ratio = MeshLayer.reciprocalRatio(totalLuminance, totalAbsolute);
            if (this.projection.getFadeProgress() > 0.8d && dataSource.solarSystemArray.getAlt(0) > 0.0f) {
                ratio /= Math.pow((this.projection.getFadeProgress() - 0.8d) * 5.0d, 2.0d) * 4.0d + 1.0d;
            }
        } else {
            ratio = 5000.0d;
        }
        projection.setEffectiveRange(ratio);
        colorCalculator.setAmbientLight(projection.getEffectiveRange());
        cloudTexture.setTimeOffset(projection.getEffectiveRange());
    }
    boolean fixedSaturation;

    // Draws the coordinate grid lines together with their declination and right ascension labels
    void drawGridLabels2(Canvas canvas, SkyObjectBuffer object, int boundsRectLeft, String boundsRectRight, boolean line, Paint textPaint) {
        if (!line) {
            return;
        }
        int count = object.getSize();
        textPaint.getTextSize();
        boundsRectRight.length();
        int skipFactor = Math.min(10, Math.max(1, (int) (this.projection.getPosition()[0] / 2.0f)));
        ArrayList<Float> labels = new ArrayList<>();
        ArrayList<Float> drawnLabels2 = new ArrayList<>();
        for (int i = 0; i < count - 1; i++) {
            if (i / boundsRectLeft % skipFactor == 0) {
                if (i % boundsRectLeft != boundsRectLeft - 1) {
                    if (object.isVisible(i) && object.isVisible(i + 1)) {
                        canvas.drawLine(object.getXyrX(i), object.getXyrY(i), object.getXyrX(i + 1), object.getXyrY(i + 1), textPaint);
                        if (!drawnLabels2.contains(Float.valueOf(object.getDec(i))) && object.isLabelled(i) && object.getXyrX(i) > 100.0f && object.getXyrX(i) < ((float) (this.viewWidth - 100))) {
                            canvas.save();
                            canvas.scale(scaleX, scaleY, object.getXyrX(i), object.getXyrY(i) - (0.2f * textPaint.getTextSize()));
                            float x_multiplier = 0.0f > object.getXyrX(i) - object.getXyrX(i + 1) ? -1.0f : 1.0f;
                            float y_multiplier = 0.0f > object.getXyrY(i) - object.getXyrY(i + 1) ? -1.0f : 1.0f;
                            canvas.rotate(((float) (Math.acos(Math.abs(object.getXyrX(i + 1) - object.getXyrX(i)) / Math.sqrt(Math.pow(object.getXyrX(i + 1) - object.getXyrX(i), 2.0d) + Math.pow(object.getXyrY(i + 1) - object.getXyrY(i), 2.0d))) * 57.29577951308232d)) * x_multiplier * y_multiplier, object.getXyrX(i), object.getXyrY(i));
                            canvas.drawText(Formatter.formatDegrees(Math.round(57.295776f * object.getDec(i))), object.getXyrX(i), object.getXyrY(i) - (textPaint.getTextSize() * 0.2f), textPaint);
                            canvas.restore();
                            drawnLabels2.add(Float.valueOf(object.getDec(i)));
                        }
                    }
                } else if (object.isVisible(i) && object.isVisible((i + 1) - boundsRectLeft)) {
                    canvas.drawLine(object.getXyrX(i), object.getXyrY(i), object.getXyrX(i - boundsRectLeft + 1), object.getXyrY(i - boundsRectLeft + 1), textPaint);
                }
            }
            float drawerFactor = Math.max(0.0f, Math.min(10.0f, ((float) (Math.abs(object.getDec(i)) * 57.29577951308232d)) - 80.0f));
            if (i % boundsRectLeft % (skipFactor + drawerFactor) == 0.0f && i < count - boundsRectLeft && object.isVisible(i)) {
                int j = i + boundsRectLeft;
                if (object.isVisible(j)) {
                    canvas.drawLine(object.getXyrX(i), object.getXyrY(i), object.getXyrX(j), object.getXyrY(j), textPaint);
                    if (!labels.contains(Float.valueOf(object.getRa(i))) && object.isLabelled(i) && object.getXyrY(i) > this.viewHeight / 2) {
                        canvas.save();
                        canvas.scale(scaleX, scaleY, object.getXyrX(i), object.getXyrY(i) - (0.2f * textPaint.getTextSize()));
                        float x_multiplier = 0.0f > object.getXyrX(i) - object.getXyrX(i + 1) ? -1.0f : 1.0f;
                        float y_multiplier = 0.0f > object.getXyrY(i) - object.getXyrY(i + 1) ? -1.0f : 1.0f;
                        double v = Math.acos(Math.abs(object.getXyrX(i + 1) - object.getXyrX(i)) / Math.sqrt(Math.pow(object.getXyrX(i + 1) - object.getXyrX(i), 2.0d) + Math.pow(object.getXyrY(i + 1) - object.getXyrY(i), 2.0d))) * 57.29577951308232d + -90.0d;
                        canvas.rotate(((float) v) * x_multiplier * y_multiplier, object.getXyrX(i), object.getXyrY(i));
                        canvas.drawText(Formatter.formatHours(((float) Math.round(57.295776f * object.getRa(i))) / 15.0f), object.getXyrX(i), object.getXyrY(i) - (textPaint.getTextSize() * 0.2f), textPaint);
                        canvas.restore();
                        labels.add(Float.valueOf(object.getRa(i)));
                    }
                }
            }
        }
    }
    boolean showLabels;
    CelestialObjectFactory.ObjectType selectedType;

    void dimLabelLayer(SkyObjectBuffer object, boolean draw) {
        if (!draw) {
            return;
        }
        dataSource.saturationScript.setColorBoost(0.1f);
        object.computeXyr();
    }

    void dimGridLayer(SkyObjectBuffer object, boolean draw) {
        if (!draw) {
            return;
        }
        dataSource.saturationScript.setColorBoost(0.1f);
        object.computeXyr();
    }

    protected void drawMarkers(Canvas canvas) {
        ArrayList<CelestialObject> markedObjects = skyState.getMarkedObjects();
        Vector3 position = new Vector3();
        int number = 1;
        for (CelestialObject markedObject : markedObjects) {
            CoordinateTransform.toHorizontal(observer, markedObject.getBaseCoordinates().getRightAscension(), markedObject.getBaseCoordinates().getDeclination(), position, dataSource.getEpoch());
            projection.convertViewVector(position, projectedPoints);
            horizonRenderer.drawMarker(canvas, markedObject, projectedPoints, number, directionPaint, scaleX, scaleY);
            number++;
        }
    }

    void advanceTime() {
        if (!timeUpdatePending) {
            return;
        }
        timeUpdatePending = false;
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        lastFrameTime = System.currentTimeMillis();
        if (skyState.isTimeRunning()) {
            observer.advance(j.a.a.h_2.h(), (int) (elapsed * timeSpeed));
        }
        updatePositions();
        if (Math.abs(observer.getTimeMillis() - lastNotifiedTime) > 1000L) {
            lastNotifiedTime = observer.getTimeMillis();
            skyState.setObserverTime(observer);
        }
        redraw();
    }

    boolean showEquator;
    boolean isScaled;
    boolean gridVisible;
    boolean trackingEnabled;

    void drawTrackLines(Canvas canvas, String boundsRectRight, IntPairStore object, boolean line, Paint textPaint) {
        if (line) {
            int startIndex = object.getFirst(boundsRectRight);
            if (startIndex >= 0) {
                int stopIndex = object.getSecond(boundsRectRight);
                // values hold four floats per point; a segment is drawn only when both ends have a positive fourth value
                while (startIndex < stopIndex - 1) {
                    if (object.getValues()[(startIndex * 4) + 3] > 0.0f && object.getValues()[4 + (startIndex * 4) + 3] > 0.0f) {
                        float lastX = object.getX(startIndex) + (zoomFactor * object.getWeights()[startIndex]);
                        float newX = object.getX(startIndex + 1) + (zoomFactor * object.getWeights()[startIndex + 1]);
                        canvas.drawLine(lastX, object.getY(startIndex), newX, object.getY(startIndex + 1), textPaint);
                    }
                    startIndex += 2;
                }
            }
        }
    }

    long lastFrameTime;

    protected void setBrightestFlags(boolean isFirst, boolean isSecond) {
        boolean cometsChanged = false;
        boolean minorPlanetsChanged = cometsChanged;
        if (fastRefresh != isFirst) {
            minorPlanetsChanged = true;
        }

        fastRefresh = isFirst;
        if (minorPlanetsChanged) {
            getBrightestMinorPlanets();
        }

        if (autoLoad != isSecond) {
            cometsChanged = true;
        }

        autoLoad = isSecond;
        if (cometsChanged) {
            getBrightestComets();
        }

    }
    boolean showMeteorShowers;
    boolean refractionFlag;
    final SharedPreferences preferences;

    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override protected Void doInBackground(Void... voids) {
            updateCalculations();
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
            }
        }

        @Override
        protected void onCancelled() {
            skyRenderer.reset();
        }
    }
    boolean horizonFlag;

    void updateMeteorShowers() {
        if (showMeteorShowers) {
            try {
                dataSource.meteorShowersArray.setVisible(fadeEnabled);
            } catch (Exception e) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("preferenceShowMeteorShowers", false);
                showMeteorShowers = false;
                editor.apply();
            }
        }
    }
    boolean labelsEnabled;

    class Throttle {
        final double minInterval;
        long elapsedMillis;

        Throttle(double period) {
            this.minInterval = Math.max(0.03, period);
            this.elapsedMillis = 0L;
        }

        void reset() {
            this.elapsedMillis = 0L;
        }
    }
}
