package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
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
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.GeometryUtils;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.SkyObjectBuffer;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SkyView extends RelativeLayout implements BooleanListener, DualBooleanListener, ObjectToggleListener, ScaleProvider, ValueListener, ProjectionSettable, SelectionListener, ObjectChooser, SharedPreferences.OnSharedPreferenceChangeListener, FlagListener, Marker, BodyListener, TimeSliderView.OnTimeChanged, ViewUpdater, ImageOrientationTool.OrientationListener, RefreshListener {
    public static float baseStarSize;
    float baseAngle;
    ObjectFinder skyRenderer;
    DatePositionModel skyState;
    float fieldOfView;
    boolean showLabels;
    SkyObjectBuffer objectList;
    CelestialObjectFactory.ObjectType selectedType;
    int selectedIndex;
    StarRenderer projection;
    float labelScale;
    protected float baseScale;
    private Runnable pendingTask;
    float zoomFactor;
    float pixelScale;
    float eclipticY;
    DatePosition observer;
    private Bitmap glowBitmap;
    final float[] angles;
    float fovAngle;
    boolean showConstellations;
    boolean showPlanets;
    boolean isRotating;
    boolean isScaled;
    int constellationLabels;
    boolean autoZoom;
    boolean fullReload;
    boolean isLoaded;
    boolean fadeEnabled;
    float scaleX;
    float scaleY;
    boolean markersEnabled;
    boolean useTrueScale;
    float lastAngle;
    protected final float[] fovScale;
    int hoverIndex;
    private final HashMap<Integer, Bitmap> bitmapCache;
    boolean interactionActive;
    protected boolean showMinorPlanets;
    protected boolean overlayEnabled;
    private final Bitmap pendingBitmap;
    private final Bitmap placeholderBitmap;
    private final IntBuffer pixelBuffer;
    private final IntBuffer scratchBuffer;
    private final StarCatalog starCatalog;
    long lastFrameTime;
    float animationScale;
    private final Handler handler;
    float elapsedTime;
    float[] azimuthPoint;
    float baseSize;
    protected final Rect sourceRect;
    protected final RectF destRect;
    private final Rect emptyRect;
    private final RectF textBoundsF;
    private final ArrayList<Integer> layerOrder;
    private double latitude;
    private final HashMap<Integer, Long> lastUpdateTimes;
    final Context context;
    final float density;
    float baseFactor;
    final Paint fillPaint;
    private final Paint backgroundPaint;
    final Paint grayPaint;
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
    final Paint greenAccentPaint;
    final Paint brightGreenPaint;
    final Paint additiveFillPaint;
    final Paint additiveStrokePaint;
    final Paint additiveOutlinePaint;
    private final Paint alphaStrokePaint;
    final Paint eclipticPaint;
    final Paint textPaint;
    final Paint ivoryPaint;
    final Paint accentPaint;
    final Paint accentFillPaint;
    final Paint aquaPaint;
    final Paint aquaGlowPaint;
    private final Paint coralPaint;
    final Paint coralGlowPaint;
    private final Paint redGlowPaint;
    private final Paint borderPaint;
    ObjectCoordinatesManager dataSource;

    private class TopObjectsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... args) {
            if (SkyView.this.fastRefresh) {
                SkyView.this.dataSource.loadTopObjects(SkyView.this.context, 1000);
            } else {
                SkyView.this.dataSource.loadTopObjects(SkyView.this.context, 5);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (this.isCancelled()) {
                return;
            }
            try {
                SkyView.this.refreshSky();
                SkyView.this.selectObject(SkyView.this.skyState.getSelectedObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private class PlanetLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (SkyView.this.autoLoad) {
                SkyView.this.dataSource.fillPlanetArray(SkyView.this.context, 20, SkyView.this.observer);
            } else {
                SkyView.this.dataSource.fillPlanetArray(SkyView.this.context, 5, SkyView.this.observer);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void param) {
            if (this.isCancelled()) {
                return;
            }
            try {
                SkyView.this.refreshSky();
                SkyView.this.selectObject(SkyView.this.skyState.getSelectedObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            updateCalculations();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void param) {
            if (this.isCancelled()) {
                return;
            }
            skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
        }

        @Override
        protected void onCancelled() {
            skyRenderer.reset();
        }
    }

    class Throttle {
        long elapsedMillis;
        final double minInterval;

        Throttle(double minIntervalSeconds) {
            this.elapsedMillis = 0;
            this.minInterval = Math.max(0.03, minIntervalSeconds);
        }

        void reset() {
            this.elapsedMillis = 0;
        }
    }

    private void addSatellites() {
        if (!this.dataSource.artificialSatelliteArray.isReady()) {
            return;
        }
        int n = this.dataSource.artificialSatelliteArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.artificialSatelliteArray.getXyr()[i * 4 + 2] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.artificialSatelliteArray.getObjectId(i), this.dataSource.artificialSatelliteArray.getXyrX(i), this.dataSource.artificialSatelliteArray.getXyrY(i), this.dataSource.artificialSatelliteArray.getXyr()[i * 4 + 2], this.dataSource.artificialSatelliteArray.getMagnitude(i));
            }
        }
    }

    private void applyLayerColors() {
        this.fillPaint.setColor(Color.argb(100, 255, 255, 255));
        this.grayPaint.setColor(Color.argb(150, 200, 200, 200));
        this.directionPaint.setColor(Color.argb(150, 200, 200, 200));
        this.additiveFillPaint.setColor(Color.argb(255, 255, 255, 255));
        this.additiveOutlinePaint.setColor(Color.argb(255, 255, 255, 255));
        this.additiveStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        this.gridPaint.setColor(Color.argb(230, 200, 200, 200));
        this.outlinePaint.setColor(Color.argb(200, 255, 255, 255));
        this.planetPaint.setColor(Color.argb(200, 220, 220, 220));
        this.fadedPaint.setColor(Color.argb(200, 200, 200, 200));
        this.bluePaint.setColor(Color.argb(150, 50, 100, 150));
        this.deepBluePaint.setColor(Color.argb(100, 50, 100, 150));
        this.centerMarkerPaint.setColor(Color.argb(100, 50, 100, 150));
        this.greenPaint.setColor(Color.argb(100, 100, 200, 150));
        this.redPaint.setColor(Color.argb(150, 255, 50, 50));
        this.labelPaint.setColor(Color.argb(200, 200, 200, 255));
        this.gridPaint2.setColor(Color.argb(120, 150, 150, 150));
        this.brightGreenPaint.setColor(Color.argb(200, 50, 200, 100));
        this.greenAccentPaint.setColor(Color.argb(200, 50, 200, 100));
        this.additiveFillPaint.setColor(Color.argb(255, 255, 255, 255));
        this.alphaStrokePaint.setColor(Color.argb(255, 255, 255, 255));
        this.eclipticPaint.setColor(Color.argb(100, 100, 255, 200));
        this.textPaint.setColor(Color.argb(100, 200, 200, 200));
        this.ivoryPaint.setColor(Color.argb(100, 255, 255, 255));
        this.accentPaint.setColor(Color.argb(100, 150, 190, 220));
        this.accentFillPaint.setColor(Color.argb(150, 100, 230, 170));
        this.aquaPaint.setColor(Color.argb(100, 100, 230, 170));
        this.aquaGlowPaint.setColor(Color.argb(100, 100, 230, 170));
        this.coralPaint.setColor(Color.argb(150, 255, 100, 100));
        this.coralGlowPaint.setColor(Color.argb(150, 255, 100, 100));
        this.backgroundPaint.setColor(Color.argb(255, 0, 0, 0));
        this.redGlowPaint.setColor(Color.argb(230, 200, 0, 0));
    }

    private void addComets() {
        int n = this.dataSource.cometArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.cometArray.getXyr()[i * 4 + 2] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.cometArray.getObjectId(i), this.dataSource.cometArray.getXyrX(i), this.dataSource.cometArray.getXyrY(i), 10.0f, 0.0f);
            }
        }
    }

    private void createRedrawRunnable() {
        this.pendingTask = new Runnable(){

            @Override
            public void run() {
                System.nanoTime();
                SkyView.this.handler.removeCallbacks(SkyView.this.pendingTask);
                SkyView.this.updateFrame();
                SkyView.this.handler.post(SkyView.this.pendingTask);
            }
        };
    }

    private void addExtraObjects() {
        float[] scaleFactors = this.projection.getScaleFactors();
        if (scaleFactors[0] < 5.0f) {
            return;
        }
        int n = this.dataSource.extraObjectArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.extraObjectArray.getXyr()[i * 4 + 3] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.extraObjectArray.getObjectId(i), this.dataSource.extraObjectArray.getXyrX(i), this.dataSource.extraObjectArray.getXyrY(i), 0.01f * this.pixelScale, 0.0f);
            }
        }
    }

    private void addDeepSkyObjects() {
        int n = this.dataSource.deepSkyArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.deepSkyArray.getXyr()[i * 4 + 2] < 99.0f) {
                float f = baseStarSize * 4.0f * 1.2f;
                float f2 = this.dataSource.deepSkyArray.getSizes()[i] * this.pixelScale;
                // only objects clearly smaller than the field of view
                if (this.pixelScale * this.fovScale[0] * 0.017453292f > f2 * 2.0f) {
                    this.skyRenderer.addObject(this.dataSource.deepSkyArray.getObjectId(i), this.dataSource.deepSkyArray.getXyrX(i), this.dataSource.deepSkyArray.getXyrY(i), Math.max(f2, f), this.dataSource.deepSkyArray.getMagnitude(i) - 2.0f);
                }
            }
        }
    }

    private void addMeteorShowers() {
        int n = this.dataSource.meteorShowersArray.getSize();
        float f = baseStarSize * 35.0f;
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.meteorShowersArray.getXyr()[i * 4 + 3] >= 1.0f && this.dataSource.meteorShowersArray.getMeteorShowers()[i].isVisibleAt(this.observer)) {
                this.skyRenderer.addObject(this.dataSource.meteorShowersArray.getObjectId(i), this.dataSource.meteorShowersArray.getXyrX(i), this.dataSource.meteorShowersArray.getXyrY(i), f, 0.0f);
            }
        }
    }

    private void addMinorPlanets() {
        if (!this.dataSource.minorPlanetArray.isReady()) {
            return;
        }
        int n = this.dataSource.minorPlanetArray.getSize();
        for (int i = 0; i < n; ++i) {
            if (this.dataSource.minorPlanetArray.getXyr()[i * 4 + 2] > 0.0f) {
                this.skyRenderer.addObject(this.dataSource.minorPlanetArray.getObjectId(i), this.dataSource.minorPlanetArray.getXyrX(i), this.dataSource.minorPlanetArray.getXyrY(i), this.dataSource.minorPlanetArray.getXyr()[i * 4 + 2], this.dataSource.minorPlanetArray.getMagnitude(i) - 2.0f);
            }
        }
    }

    private void addSolarSystemObjects() {
        for (CelestialObject co : this.dataSource.solarSystemArray.getCelestialObjects()) {
            int id = co.getEventKind();
            if (this.dataSource.solarSystemArray.isVisible(id)) {
                CelestialObject body = (CelestialBody)this.dataSource.solarSystemArray.getCelestialObject(id);
                this.skyRenderer.addObject(body.getKey(), this.dataSource.solarSystemArray.getXyrX(id), this.dataSource.solarSystemArray.getXyrY(id), this.dataSource.solarSystemArray.getSizeAt(id), this.dataSource.solarSystemArray.getMagnitude(id));
            }
        }
    }

    private void addCatalogObjects(StarCatalog catalog) {
        int total = catalog.getSize();
        for (int i = 0; i < total; ++i) {
            if (catalog.getXyr()[i * 4 + 3] > baseSize * 240.0f) {
                if (catalog.getXyr()[i * 4 + 2] > baseSize * 2.0f) {
                    this.skyRenderer.addObject(catalog.getObjectId(i), catalog.getXyrX(i), catalog.getXyrY(i), catalog.getXyr()[i * 4 + 2], catalog.getMagnitude(i));
                }
            }
        }
    }

    private void updateTimestamp() {
        if (this.animationScale > 1.0f || !this.skyState.isPlaying()) {
            this.lastFrameTime = System.currentTimeMillis();
        }
    }

    private void clearPendingTasks() {
    }

    private void drawBodyLabel(Canvas canvas, int index) {
        float[] arrf = this.dataSource.meteorShowersArray.getXyr();
        int n = 4 * index;
        if (arrf[n + 3] < 1.0f) {
            return;
        }
        MeteorShower ms = this.dataSource.meteorShowersArray.getMeteorShowers()[index];
        if (ms == null) {
            return;
        }
        if (!ms.isVisibleAt(this.observer)) {
            return;
        }
        int size = (int)(SkyView.baseStarSize * 35.0f * this.baseSize);
        RectF rectF = this.textBoundsF;
        float f = size;
        float f2 = this.dataSource.meteorShowersArray.getXyr()[n];
        float[] core = this.dataSource.meteorShowersArray.getXyr();
        int n2 = n + 1;
        float f3 = core[n2];
        rectF.set(f2 - f, f3 - f, f2 + f, f3 + f);
        canvas.drawBitmap(this.glowBitmap, this.emptyRect, this.textBoundsF, this.gridPaint2);
        if (this.isRotating && this.isScaled && this.showLabels) {
            canvas.save();
            canvas.scale(this.scaleX, this.scaleY, this.dataSource.meteorShowersArray.getXyr()[n] + (float)(size / 10), this.dataSource.meteorShowersArray.getXyr()[n2] - (float)(size / 10));
            BitmapDrawHelper.drawRotatedText(canvas, ms.getName(), this.dataSource.meteorShowersArray.getXyr()[n] + (float)(size / 10), this.dataSource.meteorShowersArray.getXyr()[n2] - (float)(size / 10), this.fovAngle, this.gridPaint2);
            canvas.restore();
        }
    }

    private void sortByDistance() {
        ArrayList<Double> keys = new ArrayList<Double>();
        this.layerOrder.clear();
        for (CelestialObject object : this.dataSource.solarSystemArray.getCelestialObjects()) {
            this.layerOrder.add(object.getEventKind());
            keys.add(-object.getDistanceEarth());
        }
        GeometryUtils.sortByKeys(keys, this.layerOrder);
    }

    private void drawHighlightedMarker(Canvas canvas, int index, boolean isTextActive, boolean fillLabel, float labelSize, Paint p0, boolean drawGlow) {
        if (this.showMinorPlanets && this.dataSource.minorPlanetArray.isReady()) {
            if (!this.dataSource.minorPlanetArray.getSelected()[index] && this.dataSource.minorPlanetArray.getXyr()[index * 4 + 3] < 1.0f) {
                return;
            }
            int n = index * 4;
            float radius = Math.max(1.0f, this.dataSource.minorPlanetArray.getXyr()[n + 2]);
            if (fillLabel && !this.dataSource.minorPlanetArray.getSelected()[index] && this.dataSource.minorPlanetArray.getLabels()[index] != null) {
                canvas.save();
                canvas.scale(this.scaleX, this.scaleY, this.dataSource.minorPlanetArray.getXyr()[n], this.dataSource.minorPlanetArray.getXyr()[n + 1]);
                LabelDrawer.drawLabel(canvas, this.dataSource.minorPlanetArray.getXyr()[n], this.dataSource.minorPlanetArray.getXyr()[n + 1], radius + 1.0f, this.dataSource.minorPlanetArray.getLabels()[index], 0.0f, p0, this.labelScale);
                canvas.restore();
            }
            if (!drawGlow) {
                return;
            }
            this.additiveFillPaint.setAlpha((int)this.dataSource.minorPlanetArray.getXyr()[n + 3]);
            this.destRect.set(this.dataSource.minorPlanetArray.getXyr()[n] - radius, this.dataSource.minorPlanetArray.getXyr()[n + 1] - radius, this.dataSource.minorPlanetArray.getXyr()[n] + radius, this.dataSource.minorPlanetArray.getXyr()[n + 1] + radius);
            canvas.drawBitmap(this.dataSource.getGlowBitmap(2), this.sourceRect, this.destRect, this.additiveFillPaint);
        }
    }

    // Renders body 1 into the bitmap cache, at a quarter of the size if memory runs out.
    private void renderLayerBitmap(DatePosition bodyContext, float scale, boolean forceRender, boolean forceFixedSize) {
        Integer eventKind = 1;
        int radius2;
        if (forceFixedSize) {
            radius2 = 200;
        } else {
            radius2 = (int)(this.useTrueScale ? this.angles[1] * this.eclipticY : Math.max(this.baseFactor * this.density, this.angles[1] * this.eclipticY));
        }
        this.angles[1] = (float)Math.toRadians(this.dataSource.solarSystemArray.getTargetObject().getFractionAt(this.dataSource.solarSystemArray.getAlt(1)) / 3600.0);
        if (forceFixedSize || this.dataSource.solarSystemArray.isVisible(1) && radius2 > 2 && (forceRender || this.isCacheExpired(1))) {
            try {
                this.bitmapCache.put(eventKind, this.dataSource.solarSystemArray.getTargetObject().renderImage(this.context, bodyContext, this.pendingBitmap, this.pixelBuffer, radius2, radius2, 0.0f, scale, false, true));
                this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
            } catch (OutOfMemoryError e) {
                int reduced = radius2 / 4;
                this.bitmapCache.put(eventKind, this.dataSource.solarSystemArray.getTargetObject().renderImage(this.context, bodyContext, this.pendingBitmap, this.pixelBuffer, reduced, reduced, 0.0f, scale, false, true));
                this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
            }
        }
    }

    private double computeTimeScale() {
        double alt = this.dataSource.solarSystemArray.getTargetObject().getFractionAt(this.dataSource.solarSystemArray.getAlt(1));
        double angleRad = alt * 0.017453292519943295;
        double step = angleRad / 7200.0;
        this.dataSource.observerLocation.setTimeStep(step);
        this.projection.setDimmedMode(this.dataSource.observerLocation.getTimeSpeed() > 0.0);
        double baseMagnitude = this.dataSource.solarSystemArray.getTargetObject().getMagnitude();
        double dayFraction = 1.0 - this.dataSource.observerLocation.getDayFraction();
        double factor = Math.max(dayFraction, 0.01);
        return baseMagnitude * factor;
    }

    // Renders the remaining bodies into the bitmap cache; on low memory starts over at a quarter of the size.
    private void renderBodyBitmaps(DatePosition bodyContext, boolean forceRender, boolean forceFixedSize) {
        try {
            for (CelestialObject celestialBody : this.dataSource.solarSystemArray.getCelestialObjects()) {
                int eventKind = celestialBody.getEventKind();
                int width;
                if (forceFixedSize) {
                    width = 100;
                } else {
                    width = (int)(celestialBody.getAngularDiameter() / 3600.0 * 0.017453292519943295 * this.pixelScale);
                }
                if (eventKind != 1 && eventKind != 0 && (forceFixedSize || (forceRender || this.isCacheExpired(eventKind)) && this.dataSource.solarSystemArray.isVisible(eventKind) && width > 2)) {
                    this.bitmapCache.put(eventKind, celestialBody.renderImage(this.context, bodyContext, this.placeholderBitmap, this.scratchBuffer, width, width, 0.0f, 1.0f, false, false));
                    this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
                }
            }
        } catch (OutOfMemoryError oom) {
            for (CelestialObject celestialBody : this.dataSource.solarSystemArray.getCelestialObjects()) {
                int eventKind = celestialBody.getEventKind();
                int width = (int)(celestialBody.getAngularDiameter() / 3600.0 * 0.017453292519943295 * this.pixelScale);
                if ((forceFixedSize || (forceRender || this.isCacheExpired(eventKind)) && this.dataSource.solarSystemArray.isVisible(eventKind) && width > 2) && eventKind != 1 && eventKind != 0) {
                    int reduced = width / 4;
                    this.bitmapCache.put(eventKind, celestialBody.renderImage(this.context, bodyContext, this.placeholderBitmap, this.scratchBuffer, reduced, reduced, 0.0f, 1.0f, false, false));
                    this.lastUpdateTimes.put(eventKind, bodyContext.getMillis());
                }
            }
        }
    }

    private boolean selectItemByName(String name, SkyObjectBuffer storage, CelestialObjectFactory.ObjectType objectType) {
        int size = storage.getSize();
        for (int i = 0; i < size; ++i) {
            if (!Objects.equals(storage.getObjectId(i), name)) continue;
            storage.setSelected(i, true);
            this.objectList = storage;
            this.selectedIndex = i;
            this.selectedType = objectType;
            this.elapsedTime = storage.getParallax()[i];
            return true;
        }
        return false;
    }

    private double computeSkyAngle() {
        CelestialBody body = this.dataSource.solarSystemArray.getCentralBody();
        MoonCalculator target = this.dataSource.solarSystemArray.getTargetObject();
        double sunRadius = body.getAngularDiameter() * 0.017453292519943295 / 7200.0;
        double moonRadius = target.getFractionAt(this.dataSource.solarSystemArray.getDecRadians(1)) * 0.017453292519943295 / 7200.0;
        double angularSeparation = SphericalGeometry.greatCircleAngle(this.dataSource.solarSystemArray.getRaRadians(0), this.dataSource.solarSystemArray.getDecRadians(0), this.dataSource.solarSystemArray.getRaRadians(1), this.dataSource.solarSystemArray.getDecRadians(1));
        double ratio = SphericalGeometry.canIntersect(angularSeparation, sunRadius, moonRadius) ? SphericalGeometry.circleOverlapFraction(angularSeparation, sunRadius, moonRadius) : 0.0;
        this.projection.setFadeProgress(ratio);
        this.latitude = 1.0 - ratio;
        return Math.max(this.latitude, 0.001) * 25.0;
    }

    public static float getDisplayHeightScale() {
        return baseStarSize;
    }
}
