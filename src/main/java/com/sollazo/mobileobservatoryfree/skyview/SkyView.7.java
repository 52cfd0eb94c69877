/*
 * Draws the sky's overlay layers onto a Canvas: coordinate grids with rotated degree labels,
 * single named lines, point objects drawn as bitmaps with markers and labels, paired line
 * segments, and text labels. The setLineLayer, setTextLayer, setGridLayer and setStarLayer methods
 * set the shared skyData.camera scale and offset and then have a layer project itself. The draw
 * methods then read the projected positions, stored as four floats per object, where the fourth
 * value acts as brightness or visibility. Landscape and background setters load textures into
 * skyData and configure their renderers, doing nothing when the same choice is already set.
 * Observer and selection callbacks refresh observer-dependent state, and a background task
 * computes sky data before starting the loader.
 */
package com.sollazo.mobileobservatoryfree.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.AngleFormat;
import com.sollazo.mobileobservatoryfree.ObserverLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.SkyData;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.draw.LabelDrawer;
import com.sollazo.mobileobservatoryfree.newlayout.ViewAnimator;
import com.sollazo.mobileobservatoryfree.t0.ArtificialSatelliteList;
import com.sollazo.mobileobservatoryfree.t0.GridLines;
import com.sollazo.mobileobservatoryfree.t0.LabelObjects;
import com.sollazo.mobileobservatoryfree.t0.LineObjects;
import com.sollazo.mobileobservatoryfree.t0.SkyLoader;
import com.sollazo.mobileobservatoryfree.t0.SkyModel;
import com.sollazo.mobileobservatoryfree.t0.SkyObject;
import com.sollazo.mobileobservatoryfree.w0.ObserverChangeListener;
import com.sollazo.mobileobservatoryfree.w0.RenderStateHolder;
import com.sollazo.mobileobservatoryfree.w0.RotationListener;
import com.sollazo.mobileobservatoryfree.w0.SelectionListener;
import com.sollazo.mobileobservatoryfree.w0.SettingsListener;
import com.sollazo.mobileobservatoryfree.w0.SkyListener;
import com.sollazo.mobileobservatoryfree.w0.SkyRefreshListener;
import com.sollazo.mobileobservatoryfree.w0.SkyUpdateListener;
import com.sollazo.mobileobservatoryfree.w0.SkyViewListener;
import com.sollazo.mobileobservatoryfree.w0.TextDrawListener;
import com.sollazo.mobileobservatoryfree.w0.TimeListener;
import com.sollazo.mobileobservatoryfree.w0.ViewChangeListener;
import com.sollazo.mobileobservatoryfree.w0.ZoomListener;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Renders the sky view. This class manages the various rendering tasks.
 */
public class SkyView extends RelativeLayout implements SkyListener, SkyUpdateListener, ObserverChangeListener, ViewChangeListener, TextDrawListener,
        SettingsListener, SkyViewListener, TimeListener, SharedPreferences.OnSharedPreferenceChangeListener, SelectionListener, SkyRefreshListener, ZoomListener,
        TimeSliderView.OnTimeChangeListener, RotationListener, ImageOrientationTool.OrientationListener {
    /**
     * Width in pixels, used to keep grid labels away from the right edge.
     */
    int viewWidth;
    /**
     * Height in pixels; longitude labels are only drawn in the lower half of this height.
     */
    int canvasHeight;
    SkyLoader skyLoader;
    ViewAnimator animator2;
    boolean showLabels;
    ObjectSelector objectSelector;
    private SkyBackground gestureState;
    protected Landscape landscape;
    float labelScale;
    /**
     * Multiplied by each object's own x offset and added to its projected x in drawSatellite and
     * drawLines, so every object moves by a different amount.
     */
    float horizontalShift;
    ImageLayer imageLayer;
    Projection projection;
    private AtmosphereLayer atmosphereRenderer;
    float landscapeRotation;
    float timeScale;
    private Runnable delayedRunnable;
    ObserverLocation observer;
    RenderStateHolder viewController;
    /**
     * Base camera offset; setLineLayer and setTextLayer lower it by 0.3 while projecting and then
     * put it back to this value.
     */
    float scaleY;
    float labelRotation;
    boolean showSatelliteLabels;
    int constellationLabelMode;
    boolean showHints;
    boolean atmosphereVisible;
    boolean invalidSurface;
    boolean projectionFlag;
    float brightnessLimit;
    boolean clockActive;
    final LandscapeLayer landscapeLayer;
    final MilkyWayRenderer milkyWayRenderer;
    final LandscapeRenderer landscapeRenderer;
    boolean isActive;
    protected ObjectMarker observerPanel;
    protected StarMarker binaryStarProvider;
    private final Bitmap bitmapB;
    private final IntBuffer pixelBuffer;
    final LabelRect rectA;
    float brightness;
    float labelMargin;
    boolean dirty;
    /**
     * Sets the brightness cutoff in drawSatellite: objects whose fourth position value is below
     * 100 times this value squared are skipped.
     */
    float brightnessScale;
    private final ColorMatrix colorMatrix;
    /**
     * Source rectangle passed to drawBitmap for every object image.
     */
    protected final Rect clipRect;
    /**
     * Destination rectangle that drawSatellite reuses for each object, so no new RectF is
     * allocated per object.
     */
    protected final RectF clipRectF;
    /**
     * Indices of the 50 x 50 pixel cells that already hold a label; drawSatellite adds to it and
     * refuses a second label in the same cell.
     */
    protected HashSet<Integer> visibleIds;
    /**
     * Row stride of the label cell index, so cell = column + labelGridColumns * row.
     */
    protected int labelGridColumns;
    private final Rect boundsRect;
    private final PointF touchPoint;
    protected boolean hasManualOffset;
    final Context context;
    boolean hasFocus;
    float contrast;
    final Paint textPaint;
    private final Paint backgroundPaint;
    final Paint linePaint;
    private final Paint fillPaint;
    final Paint gridPaint;
    final Paint labelPaint;
    final Paint constellationPaint;
    final Paint bitmapPaint;
    final Paint markerPaint;
    final Paint binaryMarkerPaint;
    private final Paint circlePaint;
    final Paint planetPaint;
    final Paint compassPaint;
    private final Paint cometPaint;
    SkyData skyData;
    final SharedPreferences preferences;

    /**
     * Calculates the sky data in the background and starts the loader afterwards.
     */
    private class BackgroundUpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so the sky data calculation does not block
            // drawing or touch handling.
            SkyView.this.calculateSkyData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask skips onPostExecute after a cancel, and this check keeps the loader from
            // starting if a cancel comes in anyway.
            if (!isCancelled()) {
                SkyView view = SkyView.this;
                view.skyLoader.start(view.currentTime, view.timeStep, SkyView.this.observer);
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled calculation also stops the loader, so it does not keep working with data
            // that is no longer current.
            SkyView.this.skyLoader.cancel();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Grid points are read row by row, rowLength points per row, and each row forms a closed ring.
     * Rows are drawn point to point, and columns are drawn by joining point i to point i +
     * rowLength. Degree labels are drawn along the lines, at most once per latitude value and once
     * per longitude value.
     */
    void drawGrid(Canvas canvas, GridLines grid, int rowLength, String label, boolean visible, Paint paint) {
        if (!visible) {
            return;
        }
        int count = grid.size();
        paint.getTextSize();
        label.length();
        // only every step-th line is drawn, depending on the field of view
        int step = Math.min(10, Math.max(1, (int) (projection.getFov()[0] / 2.0F)));
        ArrayList<Float> labeledLongitudes = new ArrayList<>();
        ArrayList<Float> labeledLatitudes = new ArrayList<>();
        for (int i = 0; i < count - 1; i++) {
            if (i / rowLength % step == 0) {
                // The last point of a row has no following point in the same row, so it is joined
                // back to the first point of that row.
                if (i % rowLength == rowLength - 1) {
                    // closes the row with its first point
                    if (grid.isVisible(i) && grid.isVisible(i + 1 - rowLength)) {
                        float x = grid.getX(i);
                        float y = grid.getY(i);
                        int rowStart = i - rowLength + 1;
                        canvas.drawLine(x, y, grid.getX(rowStart), grid.getY(rowStart), paint);
                    }
                } else if (grid.isVisible(i)) {
                    int next = i + 1;
                    if (grid.isVisible(next)) {
                        canvas.drawLine(grid.getX(i), grid.getY(i), grid.getX(next), grid.getY(next), paint);
                        // A latitude label is drawn only when the point is more than 100 pixels
                        // from both side edges and this latitude has no label yet.
                        if (!labeledLatitudes.contains(grid.getLatitude(i)) && grid.isLabelVisible(i) && grid.getX(i) > 100.0F
                                && grid.getX(i) < viewWidth - 100) {
                            canvas.save();
                            // Gives the segment's angle to the horizontal in degrees, from 0 to
                            // 90, using acos(|dx| / length) and 57.2957... degrees per radian. The
                            // two sign flips then follow the segment's direction. For example,
                            // with dx = 10 and dy = 10 the angle is 45; a rising x makes it -45,
                            // and a rising y as well makes it 45 again.
                            float angle = (float) (Math.acos(Math.abs(grid.getX(next) - grid.getX(i))
                                    / Math.sqrt(Math.pow(grid.getX(next) - grid.getX(i), 2.0) + Math.pow(grid.getY(next) - grid.getY(i), 2.0)))
                                    * 57.29577951308232);
                            if (grid.getX(i) < grid.getX(next)) {
                                angle = -angle;
                            }
                            if (grid.getY(i) < grid.getY(next)) {
                                angle = -angle;
                            }
                            canvas.rotate(angle, grid.getX(i), grid.getY(i));
                            // Latitude is stored in radians, so it is converted to whole degrees
                            // for the text, which sits 0.2 text heights above the point.
                            canvas.drawText(AngleFormat.formatDegrees(Math.round(grid.getLatitude(i) * 57.295776F)),
                                    grid.getX(i), grid.getY(i) - paint.getTextSize() * 0.2F, paint);
                            canvas.restore();
                            labeledLatitudes.add(Float.valueOf(grid.getLatitude(i)));
                        }
                    }
                }
            }
            // fewer meridians close to the poles
            float extraStep = Math.max(0.0F, Math.min(10.0F, (float) (grid.getLatitude(i) * 57.29577951308232) - 80.0F));
            // Checks the column index within the row against the float modulus. The i < count -
            // rowLength test makes sure the point one row below exists before it is read.
            if (i % rowLength % (step + extraStep) == 0.0F && i < count - rowLength && grid.isVisible(i)) {
                int below = i + rowLength;
                if (grid.isVisible(below)) {
                    canvas.drawLine(grid.getX(i), grid.getY(i), grid.getX(below), grid.getY(below), paint);
                    // Longitude labels are placed only in the lower half of the canvas, once per
                    // longitude value.
                    if (!labeledLongitudes.contains(grid.getLongitude(i)) && grid.isLabelVisible(i) && grid.getY(i) > canvasHeight / 2) {
                        canvas.save();
                        int next = i + 1;
                        // Uses the same angle as the latitude labels, but starts from the
                        // direction towards the next point in the row and subtracts 90 degrees.
                        // This turns the text to follow the column instead of the row.
                        float angle = (float) (Math.acos(Math.abs(grid.getX(next) - grid.getX(i))
                                / Math.sqrt(Math.pow(grid.getX(next) - grid.getX(i), 2.0) + Math.pow(grid.getY(next) - grid.getY(i), 2.0)))
                                * 57.29577951308232 + -90.0);
                        if (grid.getX(i) < grid.getX(next)) {
                            angle = -angle;
                        }
                        if (grid.getY(i) < grid.getY(next)) {
                            angle = -angle;
                        }
                        canvas.rotate(angle, grid.getX(i), grid.getY(i));
                        canvas.drawText(AngleFormat.formatDegrees(Math.round(grid.getLongitude(i) * 57.295776F)),
                                grid.getX(i), grid.getY(i) - paint.getTextSize() * 0.2F, paint);
                        canvas.restore();
                        labeledLongitudes.add(Float.valueOf(grid.getLongitude(i)));
                    }
                }
            }
        }
    }

    /**
     * Draws a single open polyline between neighbouring visible points and puts the given label on
     * the first segment that can take it. labelDrawn keeps it to one label per call.
     */
    void drawGridLine(Canvas canvas, GridLines grid, String label, boolean visible, Paint paint, boolean drawLabel) {
        if (!visible) {
            return;
        }
        int count = grid.size();
        // Text size times character count is used as a rough label width. For example, size 20 and
        // 7 characters give 140, so the label start must lie left of viewWidth - 70.
        float labelWidth = paint.getTextSize() * label.length();
        int labelDrawn = 0;
        for (int i = 0; i < count - 1; i++) {
            if (grid.isVisible(i)) {
                int next = i + 1;
                if (grid.isVisible(next)) {
                    canvas.drawLine(grid.getX(i), grid.getY(i), grid.getX(next), grid.getY(next), paint);
                    if (showLabels && drawLabel && labelDrawn == 0 && grid.isLabelVisible(i) && grid.getX(i) < viewWidth - 0.5F * labelWidth) {
                        canvas.save();
                        float angle = (float) (Math.acos(Math.abs(grid.getX(next) - grid.getX(i))
                                / Math.sqrt(Math.pow(grid.getX(next) - grid.getX(i), 2.0) + Math.pow(grid.getY(next) - grid.getY(i), 2.0)))
                                * 57.29577951308232);
                        if (grid.getX(i) < grid.getX(next)) {
                            angle = -angle;
                        }
                        if (grid.getY(i) < grid.getY(next)) {
                            angle = -angle;
                        }
                        canvas.rotate(angle, grid.getX(i), grid.getY(i));
                        canvas.drawText(label, grid.getX(i), grid.getY(i) - paint.getTextSize() * 0.2F, paint);
                        canvas.restore();
                        labelDrawn = 1;
                    }
                }
            }
        }
    }

    /**
     * Reads the label alpha from preferences once, before the loop. Per-object labels appear only
     * when both the satellite-label switch and the general label switch are on.
     */
    void drawSatellites(Canvas canvas, ArtificialSatelliteList list) {
        int alpha = (int) SkySetting.LabelsAlpha.get(preferences);
        labelPaint.setAlpha(alpha);
        for (int i = 0; i < list.getCount(); i++) {
            drawSatellite(canvas, list, i, showSatelliteLabels && showLabels, labelRotation, labelPaint);
        }
    }

    /**
     * Positions hold four floats per object: x, y, radius and a brightness value that is also used
     * as paint alpha. The object is drawn as a bitmap scaled into a square of side 2 * radius
     * centred on its point, with both marker kinds drawn over it.
     */
    void drawSatellite(Canvas canvas, ArtificialSatelliteList list, int index, boolean drawLabel, float rotation, Paint paint) {
        float[] positions = list.getPositions();
        int offset = index * 4;
        float alphaValue = positions[offset + 3];
        float scale = this.brightnessScale;
        // Faint objects are dropped. For example, with brightnessScale 0.5 the cutoff is 25, so a
        // value of 20 draws nothing and leaves the label cells unchanged.
        if (alphaValue < 100.0F * scale * scale) {
            return;
        }
        // The same alpha goes to the bitmap and both marker paints, so an object and its markers
        // fade together.
        int alpha = (int) alphaValue;
        bitmapPaint.setAlpha(alpha);
        markerPaint.setAlpha(alpha);
        binaryMarkerPaint.setAlpha(alpha);
        float radius = list.getPositions()[offset + 2];
        // Only x is shifted by horizontalShift; y is used as projected.
        float x = list.getPositions()[offset] + horizontalShift * list.getXOffsets()[index];
        float y = list.getPositions()[offset + 1];
        boolean primaryMarked = list.primaryMarked[index];
        boolean secondaryMarked = list.secondaryMarked[index];
        clipRectF.set(x - radius, y - radius, x + radius, y + radius);
        canvas.drawBitmap(skyData.getImage(list.getImageIds()[index]), clipRect, clipRectF, bitmapPaint);
        observerPanel.draw(primaryMarked, canvas, x, y, radius, markerPaint);
        this.binaryStarProvider.draw(secondaryMarked, canvas, x, y, radius, binaryMarkerPaint);
        // labels are placed at most once per 50 x 50 pixel cell
        int cell = (int) (x / 50.0F) + labelGridColumns * (int) (y / 50.0F);
        if (drawLabel && !list.getLabelSuppressed()[index] && list.labelEnabled[index]) {
            if (!visibleIds.contains(cell)) {
                LabelDrawer.drawLabel(canvas, x + radius / 2.0F, y, radius, list.getNames()[index], labelMargin, paint, labelScale);
                visibleIds.add(cell);
            } else {
                // When the cell already holds a label, this object's label is hidden in the list
                // instead of being drawn on top of it.
                list.hideLabel(index);
            }
        }
    }

    /**
     * Reads points as pairs (i, i + 1), each pair being one separate segment. A segment is drawn
     * only when the fourth value of both points is positive; index i * 4 + 7 is the fourth value
     * of point i + 1. If the count is odd, the last point is never used.
     */
    void drawLines(Canvas canvas, LineObjects lines, boolean visible, Paint paint) {
        if (!visible) {
            return;
        }
        int count = lines.size();
        for (int i = 0; i < count - 1; i += 2) {
            if (lines.getPositions()[i * 4 + 3] > 0.0F) {
                if (lines.getPositions()[i * 4 + 7] > 0.0F) {
                    float startX = lines.getX(i) + horizontalShift * lines.getXOffsets()[i];
                    int next = i + 1;
                    float endX = lines.getX(next) + horizontalShift * lines.getXOffsets()[next];
                    canvas.drawLine(startX, lines.getY(i), endX, lines.getY(next), paint);
                }
            }
        }
    }

    /**
     * Each visible label is rotated by labelRotation around its own anchor. Its text comes from
     * constellationLabelMode, so changing that mode changes which text is shown.
     */
    void drawLabels(Canvas canvas, LabelObjects labels, boolean visible, Paint paint) {
        if (!visible) {
            return;
        }
        int count = labels.size();
        for (int i = 0; i < count; i++) {
            if (labels.getPositions()[i * 4 + 3] > 0.0F) {
                canvas.save();
                canvas.rotate(labelRotation, labels.getX(i), labels.getY(i));
                canvas.drawText(labels.getLabel(i, constellationLabelMode), labels.getX(i), labels.getY(i), paint);
                canvas.restore();
            }
        }
    }

    /**
     * Works like the other drawLines, but only over the index range that the line set returns for
     * the given name, taken again in pairs.
     */
    void drawLines(Canvas canvas, String name, LineObjects lines, boolean visible, Paint paint) {
        if (!visible) {
            return;
        }
        int start = lines.getStartIndex(name);
        int end = lines.getEndIndex(name);
        for (; start < end - 1; start += 2) {
            if (lines.getPositions()[start * 4 + 3] > 0.0F) {
                if (lines.getPositions()[start * 4 + 7] > 0.0F) {
                    float startX = lines.getX(start) + horizontalShift * lines.getXOffsets()[start];
                    int next = start + 1;
                    float endX = lines.getX(next) + horizontalShift * lines.getXOffsets()[next];
                    canvas.drawLine(startX, lines.getY(start), endX, lines.getY(next), paint);
                }
            }
        }
    }

    /**
     * Looks the label up by name and draws it only when it has text for the current label mode and
     * its fourth position value is positive.
     */
    void drawLabel(Canvas canvas, String name, LabelObjects labels, boolean visible, Paint paint) {
        if (labels != null && visible) {
            int index = labels.indexOf(name);
            if (labels.getLabel(index, constellationLabelMode) != null && labels.getPositions()[index * 4 + 3] > 0.0F) {
                canvas.save();
                canvas.rotate(labelRotation, labels.getX(index), labels.getY(index));
                canvas.drawText(labels.getLabel(index, constellationLabelMode), labels.getX(index), labels.getY(index), paint);
                canvas.restore();
            }
        }
    }

    /**
     * Sets the point halfway between the first two pointers. With fewer than two pointers the
     * given point is left as it was.
     */
    void setMidpoint(PointF midpoint, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        midpoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    @Override
    public void onObserverChanged(ObserverLocation location) {
        // A plain observer change is handled as not forced.
        onObserverChanged(location, false);
    }

    @Override
    public void onObserverChanged(ObserverLocation location, boolean forced) {
        // Nothing is updated until a projection exists.
        if (projection == null) {
            return;
        }
        // The observer's elevation is taken from preferences, not from the incoming location, so
        // the elevation that setLandscape stores is kept.
        observer = location.copy();
        observer.setElevation(SkySetting.ObserverElevation.get(preferences));
        setUpdateCelestialObjectManager(true);
        ImageLayer layer = this.imageLayer;
        if (layer != null) {
            // The image layer gets the incoming location and two observer values read from
            // skyData, and is only updated when it is present.
            layer.update(context, location, skyData.observerValues.secondaryValue(0), skyData.observerValues.primaryValue(0));
        }
        getBrightestComets();
    }

    /**
     * Does nothing when this landscape is already active. Otherwise it loads that landscape's
     * texture, from a drawable resource or a named image file, into skyData's shared landscape
     * texture. It then configures the renderer with that landscape's numbers and attaches it to
     * the landscape layer.
     */
    void setLandscape(Landscape l) {
        if (landscapeRenderer != null && landscape != null) {
            if (landscape.equals(l)) {
                return;
            }
        }
        landscape = l;
        // The renderer size is set before the texture so that setTexture works with the current
        // viewport and camera.
        landscapeRenderer.setSize(skyData.viewport, skyData.camera);
        switch (l) {
            case LandscapeBlack:
                skyData.getLandscapeTexture().load(context, R.drawable.landscape_black);
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 32, 1f, (float) (Math.PI * .5f), skyData.viewport, skyData.camera);
                break;
            case LandscapeFreiburg:
                skyData.getLandscapeTexture().load(context, "freiburg_schlossbergturm.png");
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 468, 1f, (float) (Math.PI * .5f), skyData.viewport, skyData.camera);
                break;
            case LandscapeDreiSchwestern:
                skyData.getLandscapeTexture().load(context, R.drawable.dreischwestern_s);
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 476, 1f, (float) (Math.PI * .5f), skyData.viewport, skyData.camera);
                break;
            case LandscapeLueneburg:
                skyData.getLandscapeTexture().load(context, "lueneburg_s.png");
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 324, 1f, -(float) (Math.PI * .5f), skyData.viewport, skyData.camera);
                break;
            case LandscapeTuetsberg:
                skyData.getLandscapeTexture().load(context, "tuetsberg_s.png");
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 454, 1f, 0f, skyData.viewport, skyData.camera);
                break;
            case LandscapeSeppensen:
                skyData.getLandscapeTexture().load(context, "seppensen_s.png");
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 397, 1f, 0f, skyData.viewport, skyData.camera);
                break;
            case LandscapeConcordia:
                skyData.getLandscapeTexture().load(context, "concordia_s.png");
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 469, 1f, 0f, skyData.viewport, skyData.camera);
                break;
            case LandscapeCaussols:
                skyData.getLandscapeTexture().load(context, "caussols_observatory_s.png");
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 385, 1f, (float) Math.PI, skyData.viewport, skyData.camera);
                break;
            case LandscapeAugumented:
                skyData.getLandscapeTexture().load(context, R.drawable.landscape_horizon);
                landscapeRenderer.setTexture(skyData.getLandscapeTexture().getBitmap(), 32, 16, 32, 1f, (float) (Math.PI * .5f), skyData.viewport, skyData.camera);
                break;
            // For any other value no texture is loaded, but the renderer is still attached and the
            // elevation still stored below.
            default:
                break;
        }
        landscapeLayer.setRenderer(landscapeRenderer);

        // The landscape's elevation is saved to preferences and applied to the current observer,
        // so later observer changes pick it up as well.
        float elevation = l.getElevation();
        SkySetting.ObserverElevation.set(preferences, elevation);
        observer.setElevation(elevation);
    }

    /**
     * gestureState holds the currently active background; choosing the same one again returns at
     * once. Each case loads its image into skyData's shared texture and sets the renderer's
     * texture. It then sets a transform, which is all zeros for some backgrounds and fixed values
     * for others.
     */
    void setSkyBackground(SkyBackground background) {
        if (milkyWayRenderer != null && gestureState != null) {
            if (gestureState.equals(background)) {
                return;
            }
        }
        gestureState = background;
        switch (background) {
            case CosmicBackground:
                skyData.getMilkyWayTexture().load(context, "microwave_background_planck_s.jpg");
                milkyWayRenderer.setTexture(skyData.getMilkyWayTexture().getBitmap(), 32, 16, 0, 1f, 0, skyData.viewport, skyData.camera);
                milkyWayRenderer.setTransform(0, 0, 0, 0);
                break;
            case MilkyWayIRWise:
                skyData.getMilkyWayTexture().load(context, "milky_way_wise.png");
                milkyWayRenderer.setTexture(skyData.getMilkyWayTexture().getBitmap(), 32, 16, 0, 1f, 0, skyData.viewport, skyData.camera);
                milkyWayRenderer.setTransform(0, 0, 0, 0);
                break;
            case MilkyWayHAlpha:
                skyData.getMilkyWayTexture().load(context, "milky_way_halpha_s.png");
                milkyWayRenderer.setTexture(skyData.getMilkyWayTexture().getBitmap(), 32, 16, 0, 1f, 0, skyData.viewport, skyData.camera);
                milkyWayRenderer.setTransform(0.03490658503988659, 6.736970912698112, 0.3141592653589793, -0.03316125578789226);
                break;
            case MilkyWayNearIR:
                skyData.getMilkyWayTexture().load(context, "allsky_2mass_s.png");
                milkyWayRenderer.setTexture(skyData.getMilkyWayTexture().getBitmap(), 32, 16, 0, 1f, 0, skyData.viewport, skyData.camera);
                milkyWayRenderer.setTransform(0, 0, 0, 0);
                break;
            case MilkyWayOptical:
                skyData.getMilkyWayTexture().load(context, R.drawable.map_eso_milkyway_6s);
                milkyWayRenderer.setTexture(skyData.getMilkyWayTexture().getBitmap(), 32, 16, 0, 1f, 0, skyData.viewport, skyData.camera);
                milkyWayRenderer.setTransform(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
                break;
            case MilkyWayOpticalExtremeHiRes:
                skyData.getMilkyWayTexture().load(context, R.drawable.milkyway_visible_huge3);
                milkyWayRenderer.setTexture(skyData.getMilkyWayTexture().getBitmap(), 32, 16, 0, 1f, 0, skyData.viewport, skyData.camera);
                milkyWayRenderer.setTransform(-0.053, 1.9216075064457567, 0.005235987755982988, -0.038397243543875255);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the given model, either directly or animated.
     */
    @Override
    public void animateTo(final SkyModel model, boolean animate) {
        // Set before the busy check, so it is marked even when the request is then ignored.
        hasManualOffset = true;
        // A call that comes while the controller is busy is dropped rather than queued.
        if (viewController.isBusy())
            return;
        viewController.setBusy(false, true);
        // Without animation the model is shown at once.
        if (!animate)
            viewController.show(model);
        else {
            // hasFocus stays true while the animation runs. Both finishing and cancelling show the
            // target model and then hide, so the view ends on the model either way.
            animator2 = new ViewAnimator(viewController) {
                @Override
                public void onUpdate() {
                }

                @Override
                public void onFinish() {
                    hasFocus = false;
                    viewController.show(model);
                    viewController.hide();
                }

                @Override
                public void onCancel() {
                    hasFocus = false;
                    viewController.show(model);
                    viewController.hide();
                }

                @Override
                public void onStart() {
                    hasFocus = true;
                }
            };
            animator2.start(model);
        }

    }

    /**
     * Projects the grid only when texts is true; otherwise the camera and the grid are left
     * unchanged.
     */
    void setGridLayer(GridLines grid, boolean texts) {
        if (!texts)
            return;
        // Bereich skalieren
        skyData.camera.setScale(.1f);
        // Koordinaten in x/y-umrechnen
        grid.project(projectionFlag);
    }

    /**
     * When an object is selected, the loader is reset before the selection is applied. Any
     * exception from applySelection is printed and swallowed, so the steps after it still run. A
     * selected object cancels a pending hide, and an empty selection schedules a refresh.
     */
    @Override
    public void onSelectionChanged(SkyObject object) {
        dirty = false;
        if (viewController.currentObject() != null)
            skyLoader.reset();
        try {
            applySelection(viewController.currentObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (viewController.currentObject() != null)
            cancelPendingHide();
        else
            scheduleRefresh();
    }

    /**
     * Passes the selection on to objectSelector with the two flags that this signature does not
     * expose both set to true.
     */
    public void selectObject(SkyObject object, ObserverLocation location, SelectionParams params, boolean tapped) {
        objectSelector.select(object, location, true, params, true, tapped);
    }

    /**
     * Intentionally empty; selection is handled through onSelectionChanged and objectSelector.
     */
    @Override
    public void onObjectSelected(SkyObject object, ObserverLocation location, boolean focus, SelectionParams params,
            boolean autoSelect, boolean tapped) {}

    /**
     * Projects with the current camera settings, unlike the line and text layers, which change the
     * camera first.
     */
    void setStarLayer(ArtificialSatelliteList list) {
        list.project(projectionFlag);
    }

    /**
     * The offset is lowered by 0.3 only for the projection and then set back to scaleY, so later
     * layers see the base offset. The scale of 0.5 stays set afterwards. For example, scaleY 1.0
     * projects at 0.7 and is restored to 1.0.
     */
    void setLineLayer(LineObjects lineLayer, boolean isHor) {
        skyData.camera.setScale(.5f);
        skyData.camera.setOffset(scaleY - .3f);
        lineLayer.project(projectionFlag);
        skyData.camera.setOffset(scaleY);
    }

    /**
     * Uses the same temporary camera offset as setLineLayer, so labels are projected with the same
     * offset as their lines.
     */
    void setTextLayer(LabelObjects textLayer, boolean isHor) {
        skyData.camera.setScale(.5f);
        skyData.camera.setOffset(scaleY - .3f);
        textLayer.project(projectionFlag);
        skyData.camera.setOffset(scaleY);
    }

    /**
     * Ignores state changes.
     */
    @Override
    public void onStateChanged(boolean state) {}
}
