/*
 * Draws a world map that shows where it is day and night, the points on Earth directly under the
 * sun and the moon, the observer's location and, once a satellite is set, its current position and
 * ground track, with pan and pinch-zoom by touch. A date/position change through onObjectToggled
 * starts an EarthMapDataTask. That task runs buildEarthMapData on a worker thread, filling the
 * reusable earthMapDataTemp with texture coordinates in the 0..1 range. On the UI thread it then
 * installs a copy as earthMapData and invalidates. onDraw maps those coordinates to the canvas
 * with toCanvasX/toCanvasY under the zoom and pan transform, clamped by updateViewport. Simple
 * mode shades night with a 240-point terminator curve, while full mode builds a per-pixel twilight
 * bitmap.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.GeometryUtils;
import com.sollazo.mobileobservatoryfree.celestial.ArtificialSatellite;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.mobileobservatoryfree.tools.TouchTracker;

import org.joda.time.DurationFieldType;

@SuppressLint("NewApi")
public class EarthMapView extends LinearLayout implements ObjectToggleListener  {

    /**
     * Day texture and night texture, both from ObjectCoordinatesManager; the day texture's size
     * fixes bitmapWidth and bitmapHeight, which every texture-to-canvas mapping uses.
     */
    protected Bitmap bitmapEarth;
    protected Bitmap bitmapNight;
    /**
     * Twilight alpha mask built in full mode by buildEarthMapData, one pixel per texture pixel,
     * drawn by drawOverlay.
     */
    private Bitmap bitmapOverlay;
    private Bitmap bitmapSatellite;
    private int canvasWidth;
    private int canvasHeight;
    private float density = 1.0F;
    private boolean zoomOnLocation;
    private DatePosition datePosition;
    private final SunCalculator sunObject = new SunCalculator();
    private final MoonCalculator moonObject = new MoonCalculator();
    private final Rect canvasRect = new Rect();
    private final Rect bitmapRect = new Rect();
    /**
     * Side in pixels of the square satellite icon; drawSatellite subtracts half of it so the icon
     * is centred on the satellite position.
     */
    private final int satelliteSize = 20;
    /**
     * Divisor applied to width for the moon image size and, doubled, for the sun glow radius.
     */
    private final float elongationScale = 7.0F;
    /**
     * earthMapData is the snapshot onDraw reads on the UI thread; earthMapDataTemp is the working
     * instance that buildEarthMapData overwrites on the worker thread and reuses across runs.
     */
    private EarthMapData earthMapData;
    private EarthMapData earthMapDataTemp;
    private EarthMapDataTask dataTask;
    private ArtificialSatellite satellite;
    /**
     * +1 or -1 as set by setSatellite from the inclination; drawTrack multiplies x values by it so
     * one comparison serves both directions.
     */
    private short satelliteDirection = 1;
    private boolean simpleMode;
    private float initialZoomLevel;
    /**
     * Reference size in pixels set through setWidth (a sixth of the width passed there); moon and
     * sun glow sizes are derived from it.
     */
    private float width;
    private float widthUnit;
    private float lastTouchX;
    private float lastTouchY;
    private float touchX;
    private float touchY;
    /**
     * Finger distance when the second pointer went down; pinch zoom is the ratio of the current
     * distance to this one.
     */
    private float pinchStartSpacing;
    private float zoomFactor = 1.0F;
    /**
     * Pan offsets in canvas units, subtracted after scaling about the canvas centre;
     * updateViewport keeps each within half the canvas size.
     */
    private float xCenterOffset;
    private float yCenterOffset;
    /**
     * Never assigned, so it stays 0; mode uses 0 for idle, 1 for a one-finger drag and 2 for a
     * pinch.
     */
    private int modeNone;
    private int mode = modeNone;
    private final PointF midpoint = new PointF();
    private boolean bitmapFitWidth;
    private boolean showNight = true;

    private Paint lightPaint;
    private Paint blackPaint;
    private Paint faintPaint;
    private Paint glowPaint;
    private Paint grayPaint;
    private Paint iconPaint;
    private Paint outlinePaint;
    private Paint trackPaint;
    private Paint overlayPaint;
    private Paint objectNamePaint;
    private Paint mapEarthNightPaint;
    private Paint positionPaint;
    private DatePositionModel model;

    /**
     * Width of the first moon phase drawable, used as the source size of every phase image when
     * scaling it in drawMoon.
     */
    private final float moonWidth;
    private final TouchTracker timeCounter;
    private final int bitmapWidth;
    private final int bitmapHeight;

    /**
     * LinearLayout is a ViewGroup, which skips onDraw unless setWillNotDraw(false) is called.
     * loadTextures must run before bitmapEarth's size is read for bitmapWidth and bitmapHeight.
     * Because datePosition is still null here, it is passed as null to
     * ObjectCoordinatesManager.getInstance.
     */
    public EarthMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.initPaints();
        this.loadTextures();
        Bitmap img = BitmapUtils.decodeResource(this.getResources(), R.drawable.artificial_satellite);
        this.bitmapSatellite = img;
        // The decoded icon is replaced by a 20x20 filtered copy, so drawSatellite works with a
        // fixed icon size.
        img = Bitmap.createScaledBitmap(this.bitmapSatellite, this.satelliteSize, this.satelliteSize, true);
        this.bitmapSatellite = img;
        Bitmap lastMoonPhase = BitmapUtils.decodeResource(context.getResources(), R.drawable.elongation_000);
        this.moonWidth = lastMoonPhase.getWidth();
        this.timeCounter = new TouchTracker(800L, 50L, 40F);
        this.timeCounter.setTimeout(500L);
        this.timeCounter.setThreshold(50F);
        this.bitmapWidth = this.bitmapEarth.getWidth();
        this.bitmapHeight = this.bitmapEarth.getHeight();
    }

    /**
     * Clamps zoom to 1..10 and each pan offset to plus or minus half the canvas dimension. It then
     * sets the source rectangle to the whole bitmap and the destination to the whole canvas, which
     * drawScaledBitmap and drawOverlay then correct for aspect ratio. For example, on a 1080x1920
     * canvas an xCenterOffset of -700 becomes -540.
     */
    private final void updateViewport() {
        if (this.zoomFactor < 1.0F) {
            this.zoomFactor = 1.0F;
        } else if (this.zoomFactor > 10F) {
            this.zoomFactor = 10F;
        }

        if (this.xCenterOffset < -this.canvasWidth / 2) {
            this.xCenterOffset = (float)(-this.canvasWidth) / 2F;
        } else if (this.xCenterOffset > this.canvasWidth / 2) {
            this.xCenterOffset = (float)this.canvasWidth / 2F;
        }

        if (this.yCenterOffset < -this.canvasHeight / 2) {
            this.yCenterOffset = (float)(-this.canvasHeight) / 2F;
        } else if (this.yCenterOffset > this.canvasHeight / 2) {
            this.yCenterOffset = (float)this.canvasHeight / 2F;
        }

        float canvasAspectRatio = (float)this.bitmapWidth * (float)this.canvasHeight / (float)this.canvasWidth;
        float bitmapAspectRatio = (float)this.bitmapHeight * (float)this.canvasWidth / (float)this.canvasHeight;
        if (this.bitmapFitWidth) {
            this.bitmapRect.set(0, (int)((float)this.bitmapHeight * 0.5F + -canvasAspectRatio * 0.5F), this.bitmapWidth, (int)((float)this.bitmapHeight * 0.5F + canvasAspectRatio * 0.5F));
        } else {
            this.bitmapRect.set((int)((float)this.bitmapWidth * 0.5F + -bitmapAspectRatio * 0.5F), 0, (int)((float)this.bitmapWidth * 0.5F + bitmapAspectRatio * 0.5F), this.bitmapHeight);
        }

        this.bitmapRect.set(0, 0, this.bitmapWidth, this.bitmapHeight);
        this.canvasRect.set(0, 0, this.canvasWidth, this.canvasHeight);
    }

    /**
     * Joins consecutive track samples with lines, white where the satellite was sunlit and dark
     * magenta otherwise. With direction +1, a step from x 1050 back to x 10, where the track wraps
     * past the map edge, fails the comparison and is not drawn. That prevents a line across the
     * whole map.
     */
    private final void drawTrack(Canvas canvas) {
        if (this.earthMapData != null && this.satellite != null) {
            int i = 0;

            // Stops one short of the end because each segment needs sample i+1.
            for(int arrayLength = this.earthMapData.getTrackLength() - 1; i < arrayLength; ++i) {
                float xStart = this.toCanvasX(this.earthMapData.getTrackX()[i]);
                float yStart = this.toCanvasY(this.earthMapData.getTrackY()[i]);
                float xEnd = this.toCanvasX(this.earthMapData.getTrackX()[i + 1]);
                float yEnd = this.toCanvasY(this.earthMapData.getTrackY()[i + 1]);

                if (this.earthMapData.getSunLit()[i]) {
                    this.trackPaint.setARGB(255, 255, 255, 255);
                } else {
                    this.trackPaint.setARGB(255, 150, 50, 100);
                }

                // skip segments running against the direction of motion
                if ((float)this.satelliteDirection * xEnd > (float)this.satelliteDirection * xStart) {
                    canvas.drawLine(xStart, yStart, xEnd, yEnd, this.trackPaint);
                }
            }
        }

    }

    /**
     * The bitmap is scaled so its reference width moonWidth becomes width/(zoom*7) canvas units.
     * Dividing by zoom cancels the canvas zoom, so the on-screen size stays fixed. For example,
     * setWidth(1200) gives width 200, and the moon is about 28.6 px at any zoom.
     */
    private final void drawMoon(Canvas canvas) {
        float scale = this.width / (this.zoomFactor * this.elongationScale);
        float xMoon = this.toCanvasX(this.earthMapData.getMoonX());
        float yMoon = this.toCanvasY(this.earthMapData.getMoonY());
        Context context = this.getContext();
        // The phase image depends on the moonObject state left by the latest buildEarthMapData
        // run, and it is decoded again on every draw.
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), this.moonObject.getPhaseImageId());
        float bX = this.moonWidth / 2F;
        float bY = this.moonWidth / 2F;
        float bScaleX = scale / this.moonWidth;
        float bScaleY = scale / this.moonWidth;
        int byteAlpha = -1;
        BitmapDrawHelper.drawRotatedScaledPivot(canvas, bitmap, xMoon, yMoon, bX, bY, 0F, bScaleX, bScaleY, byteAlpha, 1, this.iconPaint);
    }

    /**
     * Only drawn once both data and a satellite exist.
     */
    private final void drawSatellite(Canvas canvas) {
        if (this.earthMapData != null && this.satellite != null) {
            float xSatellite = this.toCanvasX(this.earthMapData.getSatelliteX()) - (float)this.satelliteSize / (float)2;
            float ySatellite = this.toCanvasY(this.earthMapData.getSatelliteY()) - (float)this.satelliteSize / (float)2;
            canvas.drawBitmap(this.bitmapSatellite, xSatellite, ySatellite, this.objectNamePaint);
        }

    }

    /**
     * Sun marker as a radial gradient, pale yellow out to half the radius, dimmed to 95% at three
     * quarters and 85% at the edge. The radius is width/(14*zoom), for example about 14.3 px with
     * width 200, constant on screen across zoom levels.
     */
    private final void drawGlow(Canvas canvas) {
        float radius = this.width / (this.elongationScale * (float)2 * this.zoomFactor);
        int[] colors = new int[]{Color.argb(255, 255, 255, 135), Color.argb(255, 255, 255, 135), Color.argb(255, (int)((double)255 * 0.95D), (int)((double)255 * 0.95D), (int)((double)135 * 0.95D)), Color.argb(255, (int)((double)255 * 0.85D), (int)((double)255 * 0.85D), (int)((double)135 * 0.85D))};
        float[] positions = new float[]{0.0F, 0.5F, 0.75F, 1.0F};
        float sunX = this.toCanvasX(this.earthMapData.getSunX());
        float sunY = this.toCanvasY(this.earthMapData.getSunY());
        RadialGradient sunShader = new RadialGradient(sunX, sunY, radius, colors, positions, Shader.TileMode.CLAMP);
        this.glowPaint.setShader(sunShader);
        canvas.drawCircle(sunX, sunY, radius, this.glowPaint);
    }

    /**
     * Stores the average of the first two pointer positions in point; with fewer than two pointers
     * point is left unchanged.
     */
    private final void calculateMidpoint(PointF point, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        float divisor = 2;
        point.set(x / divisor, y / divisor);
    }

    /**
     * Euclidean distance between the first two pointers, or 0 with fewer than two; e.g. pointers
     * at (100,100) and (400,500) give 500.
     */
    private final float calculatePointerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0.0F;
        }
        float dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Fills earthMapDataTemp for the current datePosition and returns it; runs on the worker
     * thread via EarthMapDataTask. Positions are stored in texture coordinates, x and y in 0..1.
     * The instance is recreated only when missing or when full mode needs an overlay array but the
     * existing one is empty.
     */
    public EarthMapData buildEarthMapData() {
        if (this.earthMapDataTemp == null || (!this.simpleMode && this.earthMapDataTemp.getOverlayPixels().length == 0)) {
            this.earthMapDataTemp = new EarthMapData(this.simpleMode);
        }

        // Place longitude and latitude are in degrees and are converted to radians (times pi/180)
        // before mapping to texture space.
        this.earthMapDataTemp.setObserverX(this.toTextureX(this.datePosition.getPlaceLongitude() * 0.017453292F, 0.0F));
        this.earthMapDataTemp.setObserverY(this.toTextureY(this.datePosition.getPlaceLatitude() * 0.017453292F));
        if (this.satellite != null) {
            SkyCoordinate coordSatellite = this.satellite.getCoordinates(this.datePosition);
            // The satellite longitude is mirrored as 2*pi minus the value before mapping;
            // toTextureX wraps the result into 0..1.
            this.earthMapDataTemp.setSatelliteX(this.toTextureX((float)(6.283185307179586D - coordSatellite.getLongitude()), 0.0F));
            this.earthMapDataTemp.setSatelliteY(this.toTextureY((float)coordSatellite.getLatitude()));
            // The track is stepped on a separate DatePosition from datePosition.copy(), so the
            // view's own datePosition is not advanced by the loop below.
            DatePosition currentDatePosition = this.datePosition.copy();
            int trackLength = this.earthMapDataTemp.getTrackLength();

            // ground track sampled at successive time steps
            for(int i = 0; i < trackLength; ++i) {
                // 100 samples one minute apart, so the track spans 99 minutes ahead; sunLit
                // records the satellite's isVisible result right after each position is computed.
                coordSatellite = this.satellite.getCoordinates(currentDatePosition);
                this.earthMapDataTemp.getTrackX()[i] = this.toTextureX((float)(6.283185307179586D - coordSatellite.getLongitude()), 0.0F);
                this.earthMapDataTemp.getTrackY()[i] = this.toTextureY((float)coordSatellite.getLatitude());
                this.earthMapDataTemp.getSunLit()[i] = this.satellite.isVisible();
                currentDatePosition.addToField(DurationFieldType.minutes(), 1);
            }
        }

        SkyCoordinate coordSun = this.sunObject.getCoordinates(this.datePosition);
        double sunHourAngle = AstroMath.getHourAngle(this.datePosition, coordSun.getLongitude());
        SkyCoordinate coordMoon = this.moonObject.getCoordinates(this.datePosition);
        double moonHourAngle = AstroMath.getHourAngle(this.datePosition, coordMoon.getLongitude());
        // Longitude where the body is overhead: the observer's longitude in radians minus the
        // body's local hour angle there. If the hour angle is 0 the body is on the observer's
        // meridian and the sub-point longitude equals the place longitude.
        float sunLongitude = (float)(this.datePosition.getPlaceLongitude() * 0.017453292F - sunHourAngle);
        this.earthMapDataTemp.setSunX(this.toTextureX(sunLongitude, this.earthMapDataTemp.getObserverX()));
        this.earthMapDataTemp.setSunY(this.toTextureY((float)coordSun.getLatitude()));
        float moonLongitude = (float)(this.datePosition.getPlaceLongitude() * 0.017453292F - moonHourAngle);
        this.earthMapDataTemp.setMoonX(this.toTextureX(moonLongitude, this.earthMapDataTemp.getObserverX()));
        this.earthMapDataTemp.setMoonY(this.toTextureY((float)coordMoon.getLatitude()));
        if (this.simpleMode) {
            this.earthMapDataTemp.setOverlayReady(false);
            SkyCoordinate circlePoint = new SkyCoordinate();
            SkyCoordinate rotatedPoint = new SkyCoordinate();
            int sunArrayLength = this.earthMapDataTemp.getSunArrayLength();

            // day/night boundary traced as a circle rotated towards the sun
            for(int i = 0; i < sunArrayLength; ++i) {
                // angle/(n-1) spreads the 240 points evenly from 0 to exactly 2*pi, so the first
                // and last points coincide on the circle before rotation.
                double angle = i * 6.283185307179586D;
                circlePoint.set(angle / (this.earthMapDataTemp.getSunArrayLength() - 1), 0.0D);
                // Each point on the reference circle is rotated by the sun's sub-point longitude
                // and latitude before it is stored as the terminator curve.
                AstroMath.rotate(circlePoint, 0.0D, this.datePosition.getPlaceLongitude() * 0.017453292F - sunHourAngle, coordSun.getLatitude(), rotatedPoint);
                this.earthMapDataTemp.getSunPathX()[i] = this.toTextureX((float)rotatedPoint.getLongitude(), 0.0F);
                this.earthMapDataTemp.getSunPathY()[i] = this.toTextureY((float)rotatedPoint.getLatitude());
            }

            // The x and y arrays are reordered together so drawNightShadow can join them in array
            // order from the left edge of the map to the right.
            GeometryUtils.sortPairs(this.earthMapDataTemp.getSunPathX(), this.earthMapDataTemp.getSunPathY(), 1);
        } else {
            this.earthMapDataTemp.setOverlayReady(false);
            double siderealTime = AstroMath.getSiderealTime(this.datePosition);
            int index = 0;

            // Row-major scan: index advances column by column within each row, matching the pixel
            // order Bitmap.createBitmap expects for a bitmapWidth-wide image. Row and column
            // fractions are turned back into latitude and longitude for the sun altitude test.
            for(int row = 0; row < this.bitmapHeight; ++row) {
                float latitude = this.rowToLatitude((float)row / this.bitmapHeight);

                for(int column = 0; column < this.bitmapWidth; ++column) {
                    double altitude = AstroMath.getAltitude(siderealTime, this.columnToLongitude((float)column / this.bitmapWidth), latitude, coordSun.getLongitude(), coordSun.getLatitude(), ObjectCoordinatesManager.defaultProjection) * 57.29577951308232D;
                    // day, civil, nautical and astronomical twilight, night
                    int color;
                    // Alpha grows as the sun goes deeper below the horizon. Because overlayPaint
                    // uses DST_OUT, alpha removes that share of the day map. For example, an
                    // altitude of -8 degrees gets alpha 150, removing about 59% of the day map at
                    // that pixel.
                    if (altitude > 0) {
                        color = 0;
                    } else if (altitude > -6) {
                        color = Color.argb(100, 255, 255, 255);
                    } else if (altitude > -12) {
                        color = Color.argb(150, 255, 255, 255);
                    } else if (altitude > -18) {
                        color = Color.argb(200, 255, 255, 255);
                    } else {
                        // Fully opaque black (0xFF000000), which erases the day map entirely when
                        // the sun is more than 18 degrees below the horizon.
                        color = -16777216;
                    }

                    this.earthMapDataTemp.getOverlayPixels()[index++] = color;
                }
            }

            // The flag is set true only after the bitmap exists; onDraw uses drawNightShadow
            // instead while it is false.
            this.bitmapOverlay = Bitmap.createBitmap(this.earthMapDataTemp.getOverlayPixels(), this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
            this.earthMapDataTemp.setOverlayReady(true);
        }

        return this.earthMapDataTemp;
    }

    /**
     * Texture x to canvas x. When the bitmap fills the width, it is a plain multiply. Otherwise
     * the image is as tall as the canvas and centred horizontally. For example, a 2048x1024
     * texture on a 2400x1080 canvas shows 2160 px wide, so tX 0 maps to 120 and tX 1 to 2280.
     */
    public final float toCanvasX(float tX) {
        float result;
        if (this.bitmapFitWidth) {
            result = (float)this.canvasWidth * tX;
        } else {
            float scale = (float)this.bitmapWidth * (float)this.canvasHeight / (float)this.bitmapHeight;
            result = tX * scale + (float)this.canvasWidth / 2F - scale / (float)2;
        }

        return result;
    }

    /**
     * Texture y to canvas y, the counterpart of toCanvasX. When the bitmap fills the width, the
     * image height is bitmapHeight*canvasWidth/bitmapWidth, centred vertically. For example, a
     * 2048x1024 texture on a 1080x1920 canvas is 540 tall, so tY 0 maps to 690 and tY 1 to 1230.
     */
    public final float toCanvasY(float tY) {
        float result;
        if (this.bitmapFitWidth) {
            float scale = (float)this.bitmapHeight * (float)this.canvasWidth / (float)this.bitmapWidth;
            result = tY * scale + (float)this.canvasHeight / 2F - scale / (float)2;
        } else {
            result = (float)this.canvasHeight * tY;
        }

        return result;
    }

    /**
     * The bitmap is stretched over the whole canvas, then scaled about the centre along one axis
     * to restore its aspect ratio. This gives the same placement as toCanvasX/toCanvasY. In the
     * 2048x1024 on 1080x1920 case, the vertical factor is 0.5*1080/1920 = 0.28125, giving 540 px.
     * save/restore keeps the extra scale from leaking into later drawing.
     */
    protected final void drawScaledBitmap(Canvas canvas, Bitmap bitmap, Paint paint) {
        canvas.save();
        float factor;
        if (this.bitmapFitWidth) {
            factor = (float)this.bitmapHeight / (float)this.bitmapWidth;
            canvas.scale(1.0F, factor * ((float)this.canvasWidth / (float)this.canvasHeight), (float)this.canvasWidth / 2F, (float)this.canvasHeight / 2F);
        } else {
            factor = (float)this.bitmapWidth / (float)this.bitmapHeight;
            canvas.scale(factor * ((float)this.canvasHeight / (float)this.canvasWidth), 1.0F, (float)this.canvasWidth / 2F, (float)this.canvasHeight / 2F);
        }

        canvas.drawBitmap(bitmap, this.bitmapRect, this.canvasRect, paint);
        canvas.restore();
    }

    protected final int getBitmapHeight() {
        return this.bitmapHeight;
    }

    protected final Bitmap getBitmapOverlay() {
        return this.bitmapOverlay;
    }

    protected final Bitmap getBitmapSatellite() {
        return this.bitmapSatellite;
    }

    protected final int getBitmapWidth() {
        return this.bitmapWidth;
    }

    protected final int getCANVAS_HEIGHT() {
        return this.canvasHeight;
    }

    protected final int getCANVAS_WIDTH() {
        return this.canvasWidth;
    }

    public final DatePosition getDatePosition() {
        return this.datePosition;
    }

    public final EarthMapData getEarthMapData() {
        return this.earthMapData;
    }

    protected final EarthMapData getEarthMapDataTemp() {
        return this.earthMapDataTemp;
    }

    public final float getInitialZoomLevel() {
        return this.initialZoomLevel;
    }

    protected final Paint getMapEarthNightPaint() {
        return this.mapEarthNightPaint;
    }

    protected final DatePositionModel getModel() {
        return this.model;
    }

    protected final MoonCalculator getMoonObject() {
        return this.moonObject;
    }

    protected final Paint getObjectNamePaint() {
        return this.objectNamePaint;
    }

    protected final Paint getOverlayPaint() {
        return this.overlayPaint;
    }

    public final Paint getPositionPaint() {
        return this.positionPaint;
    }

    protected final int getSatelliteSize() {
        return this.satelliteSize;
    }

    protected final SunCalculator getSunObject() {
        return this.sunObject;
    }

    protected final TouchTracker getTimeCounter() {
        return this.timeCounter;
    }

    protected final float getWMoon() {
        return this.moonWidth;
    }

    protected final float getXCenterOffset() {
        return this.xCenterOffset;
    }

    protected final float getYCenterOffset() {
        return this.yCenterOffset;
    }

    public final float getZoomFactor() {
        return this.zoomFactor;
    }

    /**
     * Same aspect correction as drawScaledBitmap, applied to the twilight mask so its pixels line
     * up with the day texture.
     */
    protected final void drawOverlay(Canvas canvas, Paint paint) {
        canvas.save();
        float factor;
        if (this.bitmapFitWidth) {
            factor = (float)this.bitmapHeight / (float)this.bitmapWidth;
            canvas.scale(1.0F, factor * ((float)this.canvasWidth / (float)this.canvasHeight), (float)this.canvasWidth / 2F, (float)this.canvasHeight / 2F);
        } else {
            factor = (float)this.bitmapWidth / (float)this.bitmapHeight;
            canvas.scale(factor * ((float)this.canvasHeight / (float)this.canvasWidth), 1.0F, (float)this.canvasWidth / 2F, (float)this.canvasHeight / 2F);
        }

        canvas.drawBitmap(this.bitmapOverlay, this.bitmapRect, this.canvasRect, paint);
        canvas.restore();
    }

    /**
     * Crosshair at the observer: a circle of radius r and four ticks from r to 3r. r and stroke
     * width are divided by zoom so the marker keeps the same screen size. At zoom 1 the circle has
     * radius 10 px and the ticks reach 30 px.
     */
    protected void drawPositionMarker(Canvas canvas) {
        if (this.datePosition != null) {
            float xPosition = this.toCanvasX(this.earthMapData.getObserverX());
            float yPosition = this.toCanvasY(this.earthMapData.getObserverY());
            float r = 10F / this.zoomFactor;
            this.positionPaint.setStrokeWidth(2F / this.zoomFactor);
            canvas.drawCircle(xPosition, yPosition, r, this.positionPaint);
            canvas.drawLine(xPosition - 3F * r, yPosition, xPosition - r, yPosition, this.positionPaint);
            canvas.drawLine(xPosition + 3F * r, yPosition, xPosition + r, yPosition, this.positionPaint);
            canvas.drawLine(xPosition, yPosition - 3F * r, xPosition, yPosition - r, this.positionPaint);
            canvas.drawLine(xPosition, yPosition + 3F * r, xPosition, yPosition + r, this.positionPaint);
        }
    }

    /**
     * Simple-mode night shading. pathShadow runs from the bottom-left corner up to the first
     * terminator point, along the curve, to the right edge and down to the bottom-right corner.
     * lineShadow is the same curve drawn as an outline. blackPaint uses DST_OUT, so the filled
     * area erases the day map rather than painting black.
     */
    protected final void drawNightShadow(Canvas canvas) {
        if (this.earthMapData != null) {
            float canvasHeight = (float)this.canvasHeight;
            Path pathShadow = new Path();
            Path lineShadow = new Path();
            // Start value larger than any canvas y, so the first point always replaces it;
            // afterwards it holds the topmost (smallest y) point of the curve.
            float yMin = 1.0e4F;
            int i = 0;

            for(int sunArrayLength = this.earthMapData.getSunArrayLength(); i < sunArrayLength; ++i) {
                float xSun = this.toCanvasX(this.earthMapData.getSunPathX()[i]);
                float ySun = this.toCanvasY(this.earthMapData.getSunPathY()[i]);
                if (ySun < yMin) {
                    yMin = ySun;
                }

                if (i == 0) {
                    pathShadow.moveTo(0.0F, canvasHeight);
                    pathShadow.lineTo(0.0F, ySun);
                    pathShadow.lineTo(xSun, ySun);
                    lineShadow.moveTo(0.0F, ySun);
                } else {
                    int lastIndex = this.earthMapData.getSunArrayLength() - 1;
                    pathShadow.lineTo(xSun, ySun);
                    if (i == lastIndex) {
                        pathShadow.lineTo((float)this.canvasWidth, ySun);
                        pathShadow.lineTo((float)this.canvasWidth, canvasHeight);
                        lineShadow.lineTo(xSun, ySun);
                        // Moves the final outline point to the right canvas edge so the outline
                        // spans the full width.
                        xSun = (float)this.canvasWidth;
                    }
                }

                lineShadow.lineTo(xSun, ySun);
            }

            pathShadow.close();
            canvas.drawPath(lineShadow, this.outlinePaint);

            // Texture y grows southward, so sunY >= 0.5 puts the sun's sub-point on or south of
            // the equator, with night to the north. The area above the curve is then erased. The
            // rectangle down to yMin and the inverse fill cover everything outside the polygon.
            // Otherwise the polygon below the curve is erased.
            if (this.earthMapData.getSunY() >= 0.5) {
                canvas.drawRect(0.0F, 0.0F, (float)this.canvasWidth, yMin, this.blackPaint);
                pathShadow.setFillType(Path.FillType.INVERSE_WINDING);
            } else {
                pathShadow.setFillType(Path.FillType.WINDING);
            }

            canvas.drawPath(pathShadow, this.blackPaint);
        }

    }

    /**
     * Inverse of toTextureY on a row fraction: 0 gives +pi/2 (north edge), 0.5 gives 0 and 1 gives
     * -pi/2.
     */
    protected final float rowToLatitude(float row) {
        return (0.5F - row) * 3.1415927F;
    }

    /**
     * Column fraction to longitude in radians, decreasing left to right: 0 gives pi, 0.5 gives 0
     * and 1 gives -pi.
     */
    protected final float columnToLongitude(float column) {
        return (-column + 0.5F) * 6.2831855F;
    }

    /**
     * Longitude in radians to a fraction across the texture, with 0 at the centre, plus or minus
     * pi at the edges, and one wrap into 0..1. For example, pi/2 gives 0.75, and 4 rad gives
     * 1.137, wrapped to 0.137.
     */
    protected final float toTextureX(float longitude, float correction) {
        float rX = longitude / 6.2831855F + 0.5F;
        if (rX > 1) {
            --rX;
        } else if (rX < 0) {
            ++rX;
        }

        return rX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zoom-on-location sets zoom 10 and centres the observer. With the full-width mapping, an
        // observer at texture x 0.75 on a 1000 px canvas gets offset 250, so the translate moves
        // its canvas x of 750 to the centre at 500.
        if (this.zoomOnLocation && this.earthMapData != null) {
            this.zoomFactor = 10.0F;
            this.xCenterOffset = (this.earthMapData.getObserverX() - 0.5F) * (float)this.canvasWidth;
            this.yCenterOffset = (this.earthMapData.getObserverY() - 0.5F) * (float)this.canvasWidth * (float)0.5;
        }

        // Scaling about the centre and then translating by the negative offset applies to every
        // draw below, so all markers use unzoomed canvas coordinates.
        canvas.scale(this.zoomFactor, this.zoomFactor, (float)this.canvasWidth / 2F, (float)this.canvasHeight / 2F);
        canvas.translate(-this.xCenterOffset, -this.yCenterOffset);
        // Order matters. The day map is drawn first, night areas are erased from it with DST_OUT,
        // and markers are drawn on top. The night texture comes last with DST_OVER, so it shows
        // only where earlier drawing left the canvas transparent or translucent.
        this.drawScaledBitmap(canvas, this.bitmapEarth, this.objectNamePaint);
        if (this.earthMapData != null) {
            if (this.showNight) {
                if (!this.simpleMode) {
                    if (this.earthMapData.getOverlayReady()) {
                        this.drawOverlay(canvas, this.overlayPaint);
                    } else {
                        this.drawNightShadow(canvas);
                    }
                } else {
                    this.drawNightShadow(canvas);
                }
            }

            this.drawGlow(canvas);
            this.drawMoon(canvas);
            this.drawPositionMarker(canvas);
            this.drawSatellite(canvas);
            this.drawTrack(canvas);
            if (this.showNight) {
                this.drawScaledBitmap(canvas, this.bitmapNight, this.mapEarthNightPaint);
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state is cast to a Bundle, so it must be the one built by onSaveInstanceState with
        // the same keys; the superclass state is nested under "default".
        Bundle bundle = (Bundle)state;
        Parcelable parcelled = bundle.getParcelable("default");
        super.onRestoreInstanceState(parcelled);
        this.xCenterOffset = bundle.getFloat("xCenterOffset");
        this.yCenterOffset = bundle.getFloat("yCenterOffset");
        this.zoomFactor = bundle.getFloat("zoomFactor");
        this.simpleMode = bundle.getBoolean("isSimpleMode");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Pan, zoom and simple-mode flag survive recreation; earthMapData does not and is rebuilt
        // by the next data task.
        Bundle saved = new Bundle();
        saved.putParcelable("default", super.onSaveInstanceState());
        saved.putFloat("xCenterOffset", this.xCenterOffset);
        saved.putFloat("yCenterOffset", this.yCenterOffset);
        saved.putFloat("zoomFactor", this.zoomFactor);
        saved.putBoolean("isSimpleMode", this.simpleMode);
        return saved;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        this.canvasWidth = width;
        this.canvasHeight = height;
        // True when the texture is relatively wider than the canvas, so it spans the full width
        // and is centred vertically. For example, a 2:1 texture on a 1080x1920 canvas gives true.
        this.bitmapFitWidth = (float)this.bitmapWidth / (float)this.bitmapHeight >= (float)width / (float)height;
        this.updateViewport();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        evt.getPointerCount();
        float spacing;
        float dx;
        float dy;
        // Masking with 255 keeps only the action code, dropping the pointer index bits that
        // ACTION_POINTER_DOWN/UP carry.
        switch(evt.getAction() & 255) {
            case MotionEvent.ACTION_POINTER_UP:
                this.mode = this.modeNone;
                this.invalidate();
                this.updateViewport();
                break;
            // Starts a one-finger drag (mode 1), feeds the press to timeCounter and resets the
            // last-position baseline so the first move measures from here.
            case MotionEvent.ACTION_DOWN:
                this.timeCounter.onTouch(evt.getX(), evt.getY());
                this.touchX = evt.getX();
                this.touchY = evt.getY();
                this.mode = 1;
                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
                this.updateViewport();
                break;
            case MotionEvent.ACTION_UP:
                if (this.mode == this.modeNone) {
                    return true;
                }

                // When timeCounter reports a double tap or movement past its threshold, the
                // release is handled like a final move. Otherwise the gesture ends with mode idle
                // and timeCounter cancelled.
                if (this.timeCounter.isDoubleTap() || !this.timeCounter.isBelowThreshold()) {
                    if (!this.timeCounter.isIdle()) {
                        return true;
                    }

                    if (this.mode == 2) {
                        spacing = this.calculatePointerSpacing(evt);
                        if (spacing > 4.0F) {
                            // Pinch zoom is the zoom at the second finger's press times the
                            // spacing ratio (the power of 1 leaves it unchanged). For example,
                            // zoom 2 with spacing going from 200 to 300 px gives 3, and
                            // updateViewport then clamps to 1..10.
                            this.zoomFactor = (float)((double)this.initialZoomLevel * Math.pow((double)spacing / (double)this.pinchStartSpacing, 1.0D));
                            this.timeCounter.addMovement(evt.getX() - this.lastTouchX, evt.getY() - this.lastTouchY);
                            this.lastTouchX = this.touchX;
                            this.lastTouchY = this.touchY;
                            this.updateViewport();
                            this.invalidate();
                            return true;
                        }
                    }

                    this.touchX = evt.getX();
                    this.touchY = evt.getY();
                    dx = this.touchX - this.lastTouchX;
                    dy = this.touchY - this.lastTouchY;
                    this.timeCounter.addMovement(dx, dy);
                    if (this.mode == 1 && !this.timeCounter.isBelowThreshold()) {
                        // Dividing by zoom makes the map follow the finger. At zoom 2, a 50 px
                        // drag changes the offset by 25 canvas units, which the scale turns back
                        // into 50 px on screen.
                        this.xCenterOffset -= dx / this.zoomFactor;
                        this.yCenterOffset -= dy / this.zoomFactor;
                    }

                    this.lastTouchX = this.touchX;
                    this.lastTouchY = this.touchY;
                    this.updateViewport();
                    this.invalidate();
                    return true;
                }

                this.mode = this.modeNone;
                this.timeCounter.cancel();
                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
                this.mode = this.modeNone;
                this.updateViewport();
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored until timeCounter reports idle.
                if (!this.timeCounter.isIdle()) {
                    return true;
                }

                if (this.mode == 2) {
                    spacing = this.calculatePointerSpacing(evt);
                    // Pinch only applies while the fingers are more than 4 px apart; otherwise the
                    // event falls through to the drag handling, which pans only in mode 1.
                    if (spacing > 4.0F) {
                        this.zoomFactor = (float)((double)this.initialZoomLevel * Math.pow((double)spacing / (double)this.pinchStartSpacing, 1.0D));
                        this.timeCounter.addMovement(evt.getX() - this.lastTouchX, evt.getY() - this.lastTouchY);
                        this.lastTouchX = this.touchX;
                        this.lastTouchY = this.touchY;
                        this.updateViewport();
                        this.invalidate();
                        return true;
                    }
                }

                this.touchX = evt.getX();
                this.touchY = evt.getY();
                dx = this.touchX - this.lastTouchX;
                dy = this.touchY - this.lastTouchY;
                this.timeCounter.addMovement(dx, dy);
                if (this.mode == 1 && !this.timeCounter.isBelowThreshold()) {
                    this.xCenterOffset -= dx / this.zoomFactor;
                    this.yCenterOffset -= dy / this.zoomFactor;
                }

                this.lastTouchX = this.touchX;
                this.lastTouchY = this.touchY;
                this.updateViewport();
                this.invalidate();
                break;
            // Records the baseline spacing and zoom for the pinch ratio and switches to mode 2;
            // the midpoint is stored only when the fingers are more than 10 px apart.
            case MotionEvent.ACTION_POINTER_DOWN:
                spacing = this.calculatePointerSpacing(evt);
                this.pinchStartSpacing = spacing;
                this.initialZoomLevel = this.zoomFactor;
                this.mode = 2;
                if (spacing > 10.0F) {
                    this.calculateMidpoint(this.midpoint, evt);
                }
        }

        return true;
    }

    /**
     * Latitude in radians to a fraction down the texture: +pi/2 gives 0 (top), 0 gives 0.5 and
     * -pi/2 gives 1 (bottom).
     */
    protected final float toTextureY(float latitude) {
        return -latitude / 3.1415927F + 0.5F;
    }

    protected final void loadTextures() {
        ObjectCoordinatesManager manager = ObjectCoordinatesManager.getInstance(this.getContext(), this.datePosition);
        this.bitmapEarth = manager.earth_map;
        this.bitmapNight = manager.earth_night;
    }

    public final boolean getShowNight() {
        return this.showNight;
    }

    public final boolean getSimpleMode() {
        return this.simpleMode;
    }

    public final void setBitmapFitWidth(boolean bitmapFitWidth) {
        this.bitmapFitWidth = bitmapFitWidth;
    }

    protected final void setBitmapOverlay(Bitmap bitmap) {
        this.bitmapOverlay = bitmap;
    }

    protected final void setBitmapSatellite(Bitmap bitmap) {
        this.bitmapSatellite = bitmap;
    }

    protected final void setCANVAS_HEIGHT(int height) {
        this.canvasHeight = height;
    }

    protected final void setCANVAS_WIDTH(int width) {
        this.canvasWidth = width;
    }

    public final void setCancel(boolean canceled) {}

    public final void setCelestialObjectCollection(ObjectList objectList) {
    }

    public final void setDatePosition(DatePosition datePosition) {
        this.datePosition = datePosition;
    }

    public final void setEarthMapData(EarthMapData data) {
        this.earthMapData = data;
    }

    protected final void setEarthMapDataTemp(EarthMapData data) {
        this.earthMapDataTemp = data;
    }

    public final void setInitialZoomLevel(float level) {
        this.initialZoomLevel = level;
    }

    protected final void setMapEarthNightPaint(Paint paint) {
        this.mapEarthNightPaint = paint;
    }

    protected final void setModel(DatePositionModel model) {
        this.model = model;
    }

    protected final void setObjectNamePaint(Paint paint) {
        this.objectNamePaint = paint;
    }

    protected final void setOverlayPaint(Paint paint) {
        this.overlayPaint = paint;
    }

    public final void setPositionPaint(Paint paint) {
        this.positionPaint = paint;
    }

    /**
     * A null argument leaves any earlier satellite in place. An inclination above pi/2 rad (90
     * degrees) sets direction -1, so drawTrack expects x to decrease along the track.
     */
    public final void setSatellite(ArtificialSatellite artificialSatellite) {
        if (artificialSatellite == null) {
            return;
        }

        this.satellite = artificialSatellite;
        this.satelliteDirection = artificialSatellite.getInclination() > 1.5707963267948966D ? (short)-1 : (short)1;
    }

    public final void setShowNight(boolean showNight) {
        this.showNight = showNight;
    }

    public final void setSimpleMode(boolean simpleMode) {
        this.simpleMode = simpleMode;
    }

    /**
     * The given width is split into twelve units and the reference size is two of them. For
     * example, 1200 gives widthUnit 100 and width 200. Paints are rebuilt afterwards.
     */
    public final void setWidth(float width) {
        this.widthUnit = width / 12F;
        this.width = this.widthUnit * 2;
        this.initPaints();
    }

    protected final void setXCenterOffset(float offset) {
        this.xCenterOffset = offset;
    }

    protected final void setYCenterOffset(float offset) {
        this.yCenterOffset = offset;
    }

    public final void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public final void setZoomOnLocation(boolean zoomOnLocation) {
        this.zoomOnLocation = zoomOnLocation;
    }

    public final boolean getZoomOnLocation() {
        return this.zoomOnLocation;
    }

    @Override
    public void onObjectToggled(DatePosition datePosition, boolean forceRefresh) {
        if (datePosition.equals(this.datePosition) && !forceRefresh) {
            return;
        }
        this.datePosition = datePosition.copy();

        EarthMapDataTask dataTaskLocal = this.dataTask;
        if (dataTaskLocal != null) {
            dataTaskLocal.cancel(true);
        }

        this.dataTask = new EarthMapDataTask();
        this.dataTask.execute(new Void[0]);
    }

    /**
     * Returns to the full, unzoomed map; updateViewport is not needed because these values are
     * within its limits.
     */
    public final void resetView() {
        this.xCenterOffset = 0.0F;
        this.yCenterOffset = 0.0F;
        this.zoomFactor = 1.0F;
        this.invalidate();
    }

    /**
     * Text sizes are multiplied by the display density so they scale with screen density. Several
     * paints carry transfer modes that onDraw's layering depends on: overlayPaint and blackPaint
     * use DST_OUT to erase the day map, and mapEarthNightPaint uses DST_OVER to place the night
     * texture behind what is already drawn.
     */
    protected void initPaints() {
        Context context = this.getContext();
        this.density = context.getResources().getDisplayMetrics().density;
        this.lightPaint = new Paint();
        this.lightPaint.setColor(Color.argb(255, 200, 200, 200));
        this.lightPaint.setStyle(Paint.Style.FILL);
        this.lightPaint.setStrokeWidth(1.0F);
        this.lightPaint.setAntiAlias(true);
        this.lightPaint.setTextAlign(Paint.Align.CENTER);
        this.lightPaint.setTextSize(13.0F * this.density);
        this.objectNamePaint = new Paint();
        this.objectNamePaint.setColor(Color.argb(200, 255, 255, 255));
        this.objectNamePaint.setStyle(Paint.Style.FILL);
        this.objectNamePaint.setStrokeWidth(1.0F);
        this.objectNamePaint.setAntiAlias(true);
        this.objectNamePaint.setTextAlign(Paint.Align.LEFT);
        this.objectNamePaint.setTextSize(11.0F * this.density);
        this.overlayPaint = new Paint();
        this.overlayPaint.setStyle(Paint.Style.FILL);
        this.overlayPaint.setStrokeWidth(1.0F);
        this.overlayPaint.setAntiAlias(true);
        this.overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.mapEarthNightPaint = new Paint();
        this.mapEarthNightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        this.grayPaint = new Paint();
        this.grayPaint.setColor(Color.argb(200, 200, 200, 200));
        this.grayPaint.setStyle(Paint.Style.FILL);
        this.grayPaint.setStrokeWidth(1.0F);
        this.grayPaint.setAntiAlias(true);
        this.grayPaint.setTextAlign(Paint.Align.CENTER);
        this.grayPaint.setTextSize(12.0F * this.density);
        this.faintPaint = new Paint();
        this.faintPaint.setColor(Color.argb(100, 200, 200, 200));
        this.faintPaint.setStyle(Paint.Style.FILL);
        this.faintPaint.setStrokeWidth(1.0F);
        this.faintPaint.setAntiAlias(true);
        this.trackPaint = new Paint();
        this.trackPaint.setColor(Color.argb(255, 255, 255, 255));
        this.trackPaint.setStyle(Paint.Style.FILL);
        this.trackPaint.setStrokeWidth(2.0F);
        this.trackPaint.setAntiAlias(true);
        this.blackPaint = new Paint();
        this.blackPaint.setColor(Color.argb(255, 0, 0, 0));
        this.blackPaint.setStyle(Paint.Style.FILL);
        this.blackPaint.setStrokeWidth(1.0F);
        this.blackPaint.setAntiAlias(true);
        // With DST_OUT only the source alpha counts, so this fully opaque paint erases the day map
        // completely wherever it fills.
        this.blackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.outlinePaint = new Paint();
        this.outlinePaint.setColor(Color.argb(255, 0, 0, 0));
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(2.0F);
        this.outlinePaint.setAntiAlias(true);
        this.glowPaint = new Paint();
        this.glowPaint.setStyle(Paint.Style.FILL);
        this.glowPaint.setStrokeWidth(1.0F);
        this.glowPaint.setAntiAlias(true);
        this.iconPaint = new Paint();
        this.iconPaint.setColor(Color.argb(255, 255, 255, 255));
        this.iconPaint.setStyle(Paint.Style.FILL);
        this.iconPaint.setStrokeWidth(1.0F);
        this.iconPaint.setAntiAlias(true);
        this.positionPaint = new Paint();
        this.positionPaint.setColor(Color.argb(255, 255, 0, 0));
        this.positionPaint.setStyle(Paint.Style.STROKE);
        this.positionPaint.setStrokeWidth(2.0F);
        this.positionPaint.setAntiAlias(true);
        this.positionPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Forces a rebuild even when the position equals the current one.
     */
    public final void refreshDatePosition(DatePosition datePosition) {
        this.onObjectToggled(datePosition, true);
    }

    /**
     * Worker that builds the map data off the UI thread. doInBackground runs on the worker, while
     * onPostExecute and onCancelled run on the UI thread.
     */
    protected final class EarthMapDataTask extends AsyncTask<Void, Void, EarthMapData> {

        public EarthMapDataTask() {}

        @Override
        protected void onCancelled() {
            EarthMapView.this.setCancel(true);
        }

        @Override
        protected EarthMapData doInBackground(Void... params) {
            EarthMapView.this.setCancel(false);
            return EarthMapView.this.buildEarthMapData();
        }

        @Override
        protected void onPostExecute(EarthMapData result) {
            // A copy is installed so the worker's next run can overwrite earthMapDataTemp without
            // changing what onDraw is reading.
            if (result != null) {
                EarthMapView.this.setEarthMapData(result.copy());
                EarthMapView.this.invalidate();
            }
        }
    }

    /**
     * Snapshot of everything drawn besides the textures, all in texture coordinates 0..1: sun,
     * moon, observer and satellite points, 100 track samples with sunlit flags, 240 terminator
     * points and, in full mode, bitmapWidth*bitmapHeight overlay pixels.
     */
    public final class EarthMapData {
        private float moonX;
        private float moonY;
        private int[] overlayPixels;
        private boolean overlayReady;
        private float observerX;
        private float observerY;
        private float satelliteX;
        private float satelliteY;
        private float[] sunPathX;
        private float[] sunPathY;
        private float sunX;
        private float sunY;
        private float[] trackX;
        private float[] trackY;
        private boolean[] sunLit;
        private final int sunArrayLength = 240;
        private final int trackLength;

        /**
         * Copy constructor used by copy(). It copies into fresh arrays, so the new instance shares
         * no array with its source. The source arrays must hold at least 100 track entries and 240
         * path entries. When the view is not in simple mode, the overlay source must hold
         * bitmapWidth*bitmapHeight entries, or System.arraycopy throws IndexOutOfBoundsException.
         */
        public EarthMapData(float moonX, float moonY, float observerX, float observerY, float satelliteX, float satelliteY, float sunX, float sunY, float[] trackX, float[] trackY, boolean[] isSunLit, int[] overlayColor, float[] sunAlt0X, float[] sunAlt0Y, boolean overlayReady) {
            this.trackLength = 100;
            this.moonX = moonX;
            this.moonY = moonY;
            this.observerX = observerX;
            this.observerY = observerY;
            this.satelliteX = satelliteX;
            this.satelliteY = satelliteY;
            this.sunX = sunX;
            this.sunY = sunY;
            this.overlayReady = overlayReady;
            this.trackX = new float[this.trackLength];
            this.trackY = new float[this.trackLength];
            this.sunLit = new boolean[this.trackLength];
            System.arraycopy(trackX, 0, this.trackX, 0, this.trackLength);
            System.arraycopy(trackY, 0, this.trackY, 0, this.trackLength);
            System.arraycopy(isSunLit, 0, this.sunLit, 0, this.trackLength);
            this.sunPathX = new float[this.sunArrayLength];
            this.sunPathY = new float[this.sunArrayLength];
            System.arraycopy(sunAlt0X, 0, this.sunPathX, 0, this.sunArrayLength);
            System.arraycopy(sunAlt0Y, 0, this.sunPathY, 0, this.sunArrayLength);
            // Overlay size follows the view's current simple mode, not the source's; in simple
            // mode the overlay becomes an empty array.
            if (EarthMapView.this.getSimpleMode()) {
                this.overlayPixels = new int[0];
            } else {
                this.overlayPixels = new int[EarthMapView.this.getBitmapWidth() * EarthMapView.this.getBitmapHeight()];
                System.arraycopy(overlayColor, 0, this.overlayPixels, 0, EarthMapView.this.getBitmapWidth() * EarthMapView.this.getBitmapHeight());
            }
        }

        /**
         * Allocates empty arrays for buildEarthMapData to fill; the overlay array is left empty in
         * simple mode, which buildEarthMapData checks before reusing an instance in full mode.
         */
        public EarthMapData(boolean simpleMode) {
            this.trackLength = 100;
            this.trackX = new float[this.trackLength];
            this.trackY = new float[this.trackLength];
            this.sunLit = new boolean[this.trackLength];
            this.sunPathX = new float[this.sunArrayLength];
            this.sunPathY = new float[this.sunArrayLength];
            if (simpleMode) {
                this.overlayPixels = new int[0];
            } else {
                this.overlayPixels = new int[EarthMapView.this.getBitmapWidth() * EarthMapView.this.getBitmapHeight()];
            }

        }

        public final void setSunY(float sunY) {
            this.sunY = sunY;
        }

        /**
         * Independent duplicate built through the copying constructor, so the UI snapshot and the
         * reusable worker instance never share arrays.
         */
        public final EarthMapData copy() {
            return new EarthMapData(this.moonX, this.moonY, this.observerX, this.observerY, this.satelliteX, this.satelliteY, this.sunX, this.sunY, this.trackX, this.trackY, this.sunLit, this.overlayPixels, this.sunPathX, this.sunPathY, this.overlayReady);
        }

        public final float getMoonX() {
            return this.moonX;
        }

        public final float getMoonY() {
            return this.moonY;
        }

        public final int[] getOverlayPixels() {
            return this.overlayPixels;
        }

        public final boolean getOverlayReady() {
            return this.overlayReady;
        }

        public final int getSunArrayLength() {
            return this.sunArrayLength;
        }

        public final int getTrackLength() {
            return this.trackLength;
        }

        public final float getObserverX() {
            return this.observerX;
        }

        public final float getObserverY() {
            return this.observerY;
        }

        public final float getSatelliteX() {
            return this.satelliteX;
        }

        public final float getSatelliteY() {
            return this.satelliteY;
        }

        public final float[] getSunPathX() {
            return this.sunPathX;
        }

        public final float[] getSunPathY() {
            return this.sunPathY;
        }

        public final float getSunX() {
            return this.sunX;
        }

        public final float getSunY() {
            return this.sunY;
        }

        public final float[] getTrackX() {
            return this.trackX;
        }

        public final float[] getTrackY() {
            return this.trackY;
        }

        public final boolean[] getSunLit() {
            return this.sunLit;
        }

        public final void setMoonX(float moonX) {
            this.moonX = moonX;
        }

        public final void setMoonY(float moonY) {
            this.moonY = moonY;
        }

        public final void setOverlayReady(boolean overlayReady) {
            this.overlayReady = overlayReady;
        }

        public final void setObserverX(float observerX) {
            this.observerX = observerX;
        }

        public final void setObserverY(float observerY) {
            this.observerY = observerY;
        }

        public final void setSatelliteX(float satelliteX) {
            this.satelliteX = satelliteX;
        }

        public final void setSatelliteY(float satelliteY) {
            this.satelliteY = satelliteY;
        }

        public final void setSunX(float sunX) {
            this.sunX = sunX;
        }
    }
}
