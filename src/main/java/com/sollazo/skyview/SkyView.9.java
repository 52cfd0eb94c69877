package com.sollazo.skyview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.celestial.ObjectFinder;
import com.sollazo.mobileobservatoryfree.celestial.PathTable;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.callbacks.BodyListener;
import com.sollazo.mobileobservatoryfree.callbacks.BooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.DualBooleanListener;
import com.sollazo.mobileobservatoryfree.callbacks.FlagListener;
import com.sollazo.mobileobservatoryfree.callbacks.Marker;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.callbacks.ProjectionSettable;
import com.sollazo.mobileobservatoryfree.callbacks.RefreshListener;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.SelectionListener;
import com.sollazo.mobileobservatoryfree.callbacks.SkyState;
import com.sollazo.mobileobservatoryfree.callbacks.ValueListener;
import com.sollazo.mobileobservatoryfree.callbacks.ViewUpdater;
import com.sollazo.mobileobservatoryfree.newlayout.ViewAnimator;
import java.util.ArrayList;
import java.util.HashSet;

public class SkyView
        extends RelativeLayout
        implements ValueListener, BooleanListener, DualBooleanListener, ProjectionSettable,
        FlagListener, ObjectChooser, Marker, ObjectToggleListener,
        SharedPreferences.OnSharedPreferenceChangeListener, SelectionListener, ViewUpdater,
        BodyListener, TimeSliderView.TimeSliderListener, ScaleProvider,
        ImageOrientationTool.OrientationListener, RefreshListener {

    float baseAngle;
    ObjectFinder skyRenderer;
    SkyState skyState;
    boolean showLabels;
    ViewAnimator animator;
    StarRenderer projection;
    float labelScale;
    float labelScale2;
    protected float baseScale;
    float secondaryScale;
    float zoomFactor;
    private short glowRed, glowGreen, glowBlue;
    float meridianX;
    com.sollazo.mobileobservatoryfree.DatePosition observer;
    private RadialGradient glowGradient;
    float rotationOffset;
    final PointF center;
    float brightnessThreshold;
    // Angular diameters (rad), indexed by object id
    final float[] angles;
    float fovAngle;
    boolean showEquator;
    boolean refractionFlag;
    boolean horizonFlag;
    boolean labelsEnabled;
    boolean showDaylight;
    boolean showGalaxies;
    boolean isDragging;
    int gridStyle;
    int labelMode;
    int constellationLabels;
    boolean showObjectInfo;
    boolean fastRefresh;
    boolean loadAllStars;
    boolean fadeEnabled;
    boolean autoLoad;
    boolean fullReload;
    boolean isLoaded;
    boolean drawStars;
    boolean highlightSelection;
    float screenScale;
    float sizeFactor;
    float scaleX;
    float scaleY;
    boolean useSkyBrightness;
    boolean realisticSunColor;
    boolean trueSizeSun;
    final PathTable pathTable;
    final BrightnessSumLayer projector;
    protected Bitmap sunBitmap;
    boolean fastMode;
    boolean pendingRedraw;
    protected boolean dataInitialized;
    protected FlareDrawer displayState;
    protected MarkerDrawer backgroundTask;
    private final StarCatalog layerPaint;
    protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 sunPosition;
    protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 moonPosition;
    final LensFlare glowRenderer;
    float dragDistance;
    boolean isScrolling;
    float baseSize;
    private final ColorMatrix colorMatrix;   // Reusable ColorMatrix for flash/corona color filters
    protected final Rect sourceRect;
    protected final RectF destRect;
    protected HashSet<Integer> drawnCells;     // Tracks drawn cell indices to avoid duplicates
    protected int indexOffset;
    // Which layers are drawn, in order
    private final ArrayList<Integer> layerOrder;
    final float[] alphaValues;
    private final PointF offsetPoint;  // Reused for sun screen-space offset
    protected boolean positionRequested;
    final Context context;
    final com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer colorCalculator;
    final float density;
    boolean isDirty;
    float baseFactor;
    float bodyRadius;
    final Paint fillPaint;
    private final Paint strokePaint;
    final Paint planetPaint;
    private final Paint gradientPaint;
    final Paint labelPaint;
    final Paint textPaint;
    final Paint additiveFillPaint;
    final Paint additiveStrokePaint;
    final Paint additiveOutlinePaint;
    final Paint linePaint;
    final Paint gridPaint;
    com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager dataSource;
    private float sunDiameter;
    final SharedPreferences preferences;

    private class StarLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... vs) {
            dataSource.fillStarArray(context, loadAllStars ? 1000 : 5);
            return null;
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

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    void drawConstellationText(Canvas canvas, String figure, com.sollazo.mobileobservatoryfree.celestial.ConstellationTable ct, boolean showLabels, Paint paint) {
        if (ct != null && showLabels) {
            int index = ct.getIdByName(figure);
            if (ct.getField(index, constellationLabels) != null && ct.getColors()[index * 4 + 3] > 0.0f) {
                canvas.save();
                canvas.scale(scaleX, scaleY, ct.getCenterX(index), ct.getCenterY(index));
                canvas.rotate(fovAngle, ct.getCenterX(index), ct.getCenterY(index));
                canvas.drawText(ct.getField(index, constellationLabels), ct.getCenterX(index), ct.getCenterY(index), paint);
                canvas.restore();
            }
        }
    }

    private class CatalogLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Void doInBackground(Void... voidspls) {
            dataSource.fillPlanetArray(context, autoLoad ? 20 : 5, observer);
            return null;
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
        protected void onCancelled() {
            skyRenderer.reset();
        }

        @Override
        protected Void doInBackground(Void... params) {
            updateCalculations();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                skyRenderer.startSearchTask(pixelScale, astroEngine, observer);
            }
        }
    }

    class Throttle {
        final double minInterval;
        long elapsedMillis = 0;

        Throttle(double interval) {
            minInterval = Math.max(0.03, interval);
        }

        void reset() {
            elapsedMillis = 0;
        }

    }

    void updateMinorPlanets() {
        if (!dataInitialized || !dataSource.minorPlanetTable.isReady() || dataSource.minorPlanetTable.getLabels()[0] == null)
            return;
        dataSource.saturationScript.setSaturation(projection.getLimitSize());
        if (isLayerEnabled("MinorPlanets"))
            dataSource.minorPlanetTable.updateFromDate(observer);
        dataSource.minorPlanetTable.transformOnGpu(drawStars);
    }

    void drawLayers(Canvas canvas) {
        for (int layer : layerOrder) {
            switch (layer) {
                case 0:
                    drawSun(canvas);
                    break;
                case 1:
                    drawMoon(canvas);
                    break;
                default:
                    drawObject(canvas, layer);
                    break;
            }
        }
    }

    void drawStar(Canvas canvas, StarCatalog restructure, int index, boolean showLabels, float rotation, Paint labelPaint) {
        float[] accel = restructure.getXyr();

        if (accel[index * 4 + 3] < 100.0f * baseSize * baseSize)
            return;

        additiveFillPaint.setAlpha((int) accel[index * 4 + 3]);
        additiveStrokePaint.setAlpha((int) accel[index * 4 + 3]);
        additiveOutlinePaint.setAlpha((int) accel[index * 4 + 3]);

        float r = restructure.getXyr()[index * 4 + 2];
        float x = restructure.getXyr()[index * 4 + 0] + zoomFactor * restructure.getParallax()[index];
        float y = restructure.getXyr()[index * 4 + 1];
        boolean variabile = restructure.isVariable[index];
        boolean doubleStar = restructure.isBinary[index];
        destRect.set(x - r, y - r, x + r, y + r);

        Bitmap glowBitmap = dataSource.getGlowBitmap(restructure.getSpecTypeCode()[index]);
        canvas.drawBitmap(glowBitmap, sourceRect, destRect, additiveFillPaint);

        displayState.drawFlare(variabile, canvas, x, y, r, additiveStrokePaint);
        backgroundTask.drawMarker(doubleStar, canvas, x, y, r, additiveOutlinePaint);

        // Labels are placed on a 50 px grid, at most one per cell
        int cell = (int) (x / 50.0f) + indexOffset * (int) (y / 50.0f);

        if (showLabels && labelsEnabled && !restructure.getSelected()[index] && restructure.drawLabel[index]) {
            if (!drawnCells.contains(cell)) {
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                LabelDrawer.drawLabelText(canvas, x + r / 2,
                        y, r, restructure.getName()[index], dragDistance, labelPaint, labelScale2);
                canvas.restore();
                drawnCells.add(cell);
            } else {
                restructure.hideLabel(index);
            }
        }
    }

	void drawStarLabels(Canvas canvas, StarCatalog sinchron) {
        if (!fullReload)
            return;

        int alpha = (int) PreferenceSlider.LabelsAlpha.getValue(preferences);
        labelPaint.setAlpha(alpha);

        for (int i = 0; i < sinchron.getCapacity(); i++) {
            drawStar(canvas, sinchron, i, labelsEnabled && showLabels, fovAngle, labelPaint);
        }
    }

    /** Moves the sky view to {@code newpos}, animated when {@code smooth} is set. */
	@Override
	public void onSelected(final com.sollazo.mobileobservatoryfree.celestial.Vector3 newpos, boolean smooth) {
        positionRequested = true;

        if (skyState.isAnimating()) {
            return;
        }

        skyState.stop(false, true);

        if (!smooth) {
            skyState.moveTo(newpos);
        } else {
            animator = new ViewAnimator(skyState) {
                @Override
                public void onAnimationStart() {
                }

                @Override
                public void onAnimationEnd() {
                    isDirty = false;
                    skyState.moveTo(newpos);
                    skyState.finish();
                }

                @Override
                public void onAnimationCancel() {
                    isDirty = false;
                    skyState.moveTo(newpos);
                    skyState.finish();
                }

                @Override
                public void onAnimationRepeat() {
                    isDirty = true;
                }

            };
            animator.start(newpos);
        }

    }

    void drawSun(Canvas canvas) {
        final com.sollazo.mobileobservatoryfree.celestial.SunCalculator mapToSky = dataSource.solarSystemArray.getSunObject();
        mapToSky.setCalculating(false);
        final int index = mapToSky.getEventKind();

        angles[index] = (float) (Math.toRadians(mapToSky.getAngularDiameter() / 3600.0));

        bodyRadius = trueSizeSun ? angles[index] * meridianX :
                Math.max(baseFactor * density, angles[index] * meridianX);

        final float posXSun = dataSource.solarSystemArray.getScreenX(0);
        final float posYSun = dataSource.solarSystemArray.getScreenY(0);
        mapToSky.getCatalogEntry().setPosition(posXSun, posYSun);

        if (!dataSource.solarSystemArray.isVisible(0)) {
            alphaValues[0] = 0;
            glowRenderer.hide();
            return;
        }
        alphaValues[0] = 1;
        float radius = bodyRadius / 2;

        dataSource.solarSystemArray.setAngularRadius(0, radius);

        if (sunBitmap == null) {
            // Use baseline whiteness for the fallback gradient.
            glowRed = (short) Color.red(Color.WHITE);
            glowGreen = (short) Color.green(Color.WHITE);
            glowBlue = (short) Color.blue(Color.WHITE);

            glowGradient = new RadialGradient(
                    posXSun, posYSun, radius,
                    new int[]{
                            Color.argb(255, glowRed, glowGreen, glowBlue),
                            Color.argb(255, glowRed, glowGreen, glowBlue),
                            Color.argb(255, (int) (glowRed * .98), (int) (glowGreen * .98), (int) (glowBlue * .98)),
                            Color.argb(255, (int) (glowRed * .95), (int) (glowGreen * .95), (int) (glowBlue * .95))
                    },
                    new float[]{
                            0,
                            0.7f,
                            0.9f,
                            1f
                    },
                    Shader.TileMode.CLAMP
            );
            gradientPaint.setShader(glowGradient);
            canvas.drawCircle(posXSun, posYSun, radius, gradientPaint);
        } else {
            if (dataSource.solarSystemArray.getAlt(0) > brightnessThreshold) {
                float flashScale = fastMode ? (float) Math.sqrt(projection.getEffectiveRange() * 10.0) : 1f;
                colorMatrix.setScale(flashScale, flashScale, flashScale, 1);
                gradientPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }

            float fullRotation = com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry.computeScreenAngle(
                    dataSource.solarSystemArray.getRa(0), dataSource.solarSystemArray.getDec(0),
                    (float) mapToSky.getPositionAngle() - (float) Math.PI / 2, baseAngle, observer, projection, sunPosition, moonPosition, dataSource
            );
            float screenRotation = com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry.screenRotation(
                    dataSource.solarSystemArray.getAz(0), dataSource.solarSystemArray.getAlt(0),
                    projection, sunPosition, moonPosition);
            dataSource.getEphemerisSource().computeSkyPosition(dataSource.solarSystemArray.getRa(0), dataSource.solarSystemArray.getDec(0), baseAngle, observer.getSinLatitude(), observer.getCosLatitude(), offsetPoint);

            com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper.drawMirroredBitmap(
                    canvas,
                    sunBitmap, posXSun, posYSun,
                    sunDiameter / 2,
                    sunDiameter / 2,
                    fullRotation,
                    screenRotation,
                    bodyRadius / sunDiameter,
                    offsetPoint.x * bodyRadius / sunDiameter,
                    offsetPoint.y * bodyRadius / sunDiameter,
                    gradientPaint);

            if (projection.getFadeProgress() > 0.99) {
                float rawSize = dataSource.coronaBitmap.getWidth();
                float fadeAmount = (float) Math.min(1, (projection.getFadeProgress() - 0.99) / 0.0099);
                float flashScale = fastMode ? (float) (fadeAmount * Math.sqrt(projection.getEffectiveRange() / 100.0)) : 1f;
                colorMatrix.setScale(flashScale, flashScale, flashScale, 1);
                gradientPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

                com.sollazo.mobileobservatoryfree.draw.BitmapDrawHelper.drawMirroredBitmap(
                        canvas,
                        dataSource.coronaBitmap, posXSun, posYSun,
                        rawSize / 2,
                        rawSize / 2,
                        fullRotation,
                        screenRotation,
                        bodyRadius / sunDiameter,
                        offsetPoint.x * bodyRadius / sunDiameter,
                        offsetPoint.y * bodyRadius / sunDiameter,
                        gradientPaint
                );
            }
        }

        glowRenderer.setSuppressed(!refractionFlag || !realisticSunColor);
        if (projection.isFadeComplete()) {
            glowRenderer.hide();
        } else {
            double fadeProgress = Math.max(0, Math.min(0.05, projection.getFadeProgress() - 0.945)) * 20;
            double glowFactor = 1 - fadeProgress * fadeProgress;
            double az = dataSource.solarSystemArray.getAz(0);
            double alt = dataSource.solarSystemArray.getAlt(0);
            if (realisticSunColor) {
                com.sollazo.mobileobservatoryfree.atmosphere.Vector3 sunRgb = colorCalculator.computeSkyColorAt(
                        dataSource.solarSystemArray.getAlt(0), colorCalculator.getExposure());
                glowRenderer.setPosition(az, alt, posXSun, posYSun, radius * baseSize,
                        com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorInt(sunRgb, projection.getEffectiveRange()),
                        sunRgb.length() * glowFactor,
                        projection.getEffectiveRange(),
                        projector.computeBrightness(az, alt));
            } else {
                double intensity = colorCalculator.getExposure();
                com.sollazo.mobileobservatoryfree.atmosphere.Vector3 intensityRgb = new com.sollazo.mobileobservatoryfree.atmosphere.Vector3(intensity, intensity, intensity);
                float brightness = useSkyBrightness ?
                        projector.computeBrightness(az, alt) : 1F;
                glowRenderer.setPosition(1, 1, posXSun, posYSun, radius * baseSize,
                        com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorInt(intensityRgb, 5000.0),
                        intensityRgb.length() * glowFactor,
                        clampFloat(4.0f / skyState.getScale(), 1f, 200f),
                        brightness);
            }
        }

        if (showLabels && !isLoaded
                && !dataSource.solarSystemArray.getSelected()[index]) {

            canvas.save();
            canvas.scale(scaleX, scaleY, posXSun, posYSun);
            LabelDrawer.drawNameLabel(canvas, posXSun, posYSun,
                    bodyRadius / 2, mapToSky.getName(context), fovAngle, planetPaint);
            canvas.restore();

        }
    }

    @Override
    public void onBodySelected(com.sollazo.mobileobservatoryfree.celestial.CelestialObject body) {
        isScrolling = false;
        if (skyState.getSelectedObject() != null) {
            skyRenderer.dismissDialog();
            TipOfTheDayDialogFragment f = TipOfTheDayDialogFragment.newInstance(com.sollazo.mobileobservatoryfree.R.string.NewMethodSelectingObject, com.sollazo.mobileobservatoryfree.R.string.NewMethodSelectingObjectHelp, "NEW_METHOD_OBJECT_SELECTED");
            f.showIfEnabled(((AppCompatActivity) context).getSupportFragmentManager(), "NEW_METHOD_OBJECT_SELECTED", context, "NEW_METHOD_OBJECT_SELECTED");
        }

        try {
            onObjectSelected2(skyState.getSelectedObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (skyState.getSelectedObject() != null) {
            showLabelsOn();
        } else {
            finishGesture();
        }
    }

    protected void onReset() {
    }
}
