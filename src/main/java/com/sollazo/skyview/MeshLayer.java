/*
 * Base for layers that draw a bitmap as a warped grid with Canvas.drawBitmapMesh. setup or
 * setupFromBitmap stores the bitmap; configure then sizes each vertex array and RenderScript
 * allocation and derives the latitude span the bitmap covers. Subclasses fill meshCoords and
 * meshColors. isOpaqueAt and getVisibility map a sky direction back to a pixel and read its alpha,
 * using the width and height set by configure.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import static java.lang.Math.PI;

/**
 * Bitmap drawn as a mesh over the sky.
 */
public abstract class MeshLayer {

    protected double longitude;
    protected double latitude;
    protected SkyRenderer renderContext;
    protected Bitmap bitmap;
    protected Vector3 location;
    protected final Paint paint = new Paint();
    private float width, height;
    protected double originX, originY;
    protected float[] vertices;
    protected int columns, rows, vertexCount;
    private float yScale;
    float longitudeOffset;
    protected double sunLat, sunLon;
    protected double minLat, maxLat;
    protected RenderScript renderScript;
    protected float[] coords;
    protected Allocation coordsAllocation, positionsIn, positionsOut;
    protected Allocation indicesIn, indicesOut;
    protected double angleStep, latStep, startLat;
    protected float[] meshCoords;
    protected int[] meshColors, vertexIndices, pixelIndices;
    private int margin;
    private int bitmapId = -1;

    /**
     * Returns the reciprocal of angle1 / angle2.
     */
    public static double reciprocalRatio(double angle1, double angle2) {
        // Equals angle2 / angle1; an angle1 of 0 with a nonzero angle2 gives infinity.
        return (1 / (angle1 / angle2));
    }

    /**
     * Mutated in place by setLightSources rather than replaced.
     */
    protected final com.sollazo.mobileobservatoryfree.celestial.Vector3 topLeft = new com.sollazo.mobileobservatoryfree.celestial.Vector3(), bottomRight = new com.sollazo.mobileobservatoryfree.celestial.Vector3();

    /**
     * Needs bitmap set first. There is one more vertex than cells in each direction; for example,
     * 32 by 16 cells give 33*17 = 561 vertices, with two floats each in the position buffers.
     */
    private void configure(int columns, int rows, int margin, float yScale, float longitudeOffset, RenderScript renderScript, SkyRenderer renderContext) {
        this.renderScript = renderScript;
        this.renderContext = renderContext;
        this.columns = columns;
        this.rows = rows;
        this.longitudeOffset = longitudeOffset;
        this.margin = margin;
        this.yScale = yScale;
        this.vertexCount = (rows + 1) * (columns + 1);
        vertices = new float[vertexCount * 2];
        vertexIndices = new int[vertexCount];
        positionsIn = Allocation.createSized(renderScript, Element.F32_2(renderScript), vertexCount);
        positionsOut = Allocation.createSized(renderScript, Element.F32_2(renderScript), vertexCount);
        indicesIn = Allocation.createSized(renderScript, Element.I32(renderScript), vertexCount);
        indicesOut = Allocation.createSized(renderScript, Element.I32(renderScript), vertexCount);
        meshCoords = new float[vertexCount * 2];
        meshColors = new int[vertexCount];
        pixelIndices = new int[vertexCount];

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // Example: width 2048, height 512, margin 0 and yScale 2 give angleA 0 and angleB 1, so
        // latStep = PI/rows and startLat = PI/2, spanning pole to pole.
        double angleA = (((margin * 2.0) / (width))), angleB = (((margin + (height * yScale)) * 2.0 / width));

        angleStep = (2 * Math.PI / columns);
        latStep = Math.PI * (angleB - angleA) / rows;
        startLat = Math.PI / 2.0 * (1 - angleA * 2.0);

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    private void loadBitmap(Context context, int resourceId) {
        // Decodes only when no bitmap is held or the resource id changed.
        if (bitmap == null || bitmapId != resourceId) {
            try {
                bitmap = BitmapUtils.decodeResource(context.getResources(), resourceId);
            } catch (OutOfMemoryError e) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = 2;
                bitmap = BitmapUtils.decodeResourceWithOptions(context.getResources(), resourceId, o);
            }
        }
        // Forces alpha on so the opacity tests read real alpha values.
        bitmap.setHasAlpha(true);
        bitmapId = resourceId;
    }

    public void draw(Canvas canvas, boolean visible) {

        if (visible) {
            // Skips drawing until the mesh arrays exist.
            if (meshCoords != null && meshColors != null)
                canvas.drawBitmapMesh(bitmap, columns, rows, meshCoords, 0, meshColors, 0, paint);
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setup(Context context, int resourceId, int columns, int rows, int margin, float yScale, float longitudeOffset, RenderScript renderScript, SkyRenderer renderContext) {
        loadBitmap(context, resourceId);
        configure(columns, rows, margin, yScale, longitudeOffset, renderScript, renderContext);
    }

    void setupFromBitmap(Bitmap b, int columns, int rows, int margin, float yScale, float longitudeOffset, RenderScript renderScript, SkyRenderer renderContext) {
        bitmap = b;
        bitmap.setHasAlpha(true);
        configure(columns, rows, margin, yScale, longitudeOffset, renderScript, renderContext);
    }

    /**
     * Returns 1 only for a pixel with full alpha 255. Latitudes below -0.1 and rows outside the
     * bitmap give 0. Example: width 2048, yScale 1, margin 0, longitude offset + PI and latitude 0
     * give x 1024 and y 512.
     */
    public int isOpaqueAt(double playerLon, double latitude) {
        if (latitude < -0.1)
            return 0;

        final int x = (int) ((width) * (playerLon - longitudeOffset) / (2 * PI));
        final int y = (int) (((PI / 2.0 - latitude) / PI * (yScale) * (width) * 0.5 - margin));

        // Adds or subtracts one width, so longitudes up to a turn outside the range wrap back in.
        int viewX = x < 0 ? (int) (x + width) : x >= width ? (int) (x - width) : x;
        return y >= 0 && y < height && Color.alpha(bitmap.getPixel(viewX, y)) == 255 ? 1 : 0;
    }

    // averages the transparency of four samples around the given direction
    public float getVisibility(double playerLon, double latitude) {
        // Samples lie a quarter degree to each side in longitude and latitude; the center pixel is
        // not read. Each sample adds 1 minus alpha/255, and a row off the bitmap counts as clear.
        // Example: two opaque and two clear samples give 0.5.
        if (latitude < -0.1)
            return 0;
        final double inc = 0.25 * PI / 180;
        final int x0 = (int) ((width) * (playerLon + inc - longitudeOffset) / (2 * PI));
        double y0Double = inc + (PI / 2.0 - latitude);
        final int y0 = (int) ((y0Double / PI * (yScale) * (width) * 0.5) - margin);

        final int x = (int) ((width) * (playerLon - longitudeOffset) / (2 * PI));
        final int y = (int) (((PI / 2.0 - latitude) / PI * (yScale) * (width) * 0.5) - margin);

        final int x1 = (int) ((width) * (playerLon - inc - longitudeOffset) / (2 * PI));
        final double y1Double = (PI / 2.0 - latitude - inc);
        final int y1 = (int) ((y1Double / PI * (yScale) * (width) * 0.5) - margin);

        int viewX0 = x0 < 0 ? (int) (x0 + width) : x0 >= width ? (int) (x0 - width) : x0;
        int viewX1 = x1 < 0 ? (int) (x1 + width) : x1 >= width ? (int) (x1 - width) : x1;
        int viewX = x < 0 ? (int) (x + width) : x >= width ? (int) (x - width) : x;

        int viewY0 = y0;
        int viewY1 = y1;
        int viewY = y;

        float a = 0;
        if (!(viewY < 0 || viewY >= height)) {
            a += 1 - 1.0f * Color.alpha(bitmap.getPixel(viewX0, viewY)) / 255;
        } else {
            a += 1f;
        }
        if (!(viewY < 0 || viewY >= height)) {
            a += 1 - 1.0f * Color.alpha(bitmap.getPixel(viewX1, viewY)) / 255;
        } else {
            a += 1f;
        }
        if (!(viewY0 < 0 || viewY0 >= height)) {
            a += 1 - 1.0f * Color.alpha(bitmap.getPixel(viewX, viewY0)) / 255;
        } else {
            a += 1f;
        }
        if (!(viewY1 < 0 || viewY1 >= height)) {
            a += 1 - 1.0f * Color.alpha(bitmap.getPixel(viewX, viewY1)) / 255;
        } else {
            a += 1f;
        }

        return a / 4f;
    }

    public void setLocation(Vector3 location) {
        this.location = location;
    }

    void setRenderScript(RenderScript renderScript, SkyRenderer renderContext) {
        this.renderScript = renderScript;
        this.renderContext = renderContext;
    }

    public void setLightSources(Vector3 minUVCoords, Vector3 maxUVCoords, float minLongitude, float minLatitude, float maxLongitude, float maxLatitude) {
        // Stores the sumComponents() results of the two vectors as origins and the box corners in
        // topLeft and bottomRight.
        this.originX = minUVCoords.sumComponents();
        this.originY = maxUVCoords.sumComponents();
        topLeft.set(minLongitude, minLatitude);
        bottomRight.set(maxLongitude, maxLatitude);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }
}
