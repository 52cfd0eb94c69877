/*
 * Draws the sky background as a bitmap mesh: a grid of vertices is projected by a RenderScript
 * script, coloured by the atmosphere SkyRenderer, and painted in two passes, a multiply pass with
 * attenuation colours and then an additive pass with meshColors. initialize must run first: it
 * sets up the grid, creates per-vertex Java arrays and Allocations sized to vertexCount, and binds
 * most of them to the script. drawBackground projects the vertices on the script and
 * readBackBuffers copies the results into meshCoords and vertexIndices. uploadColorGradient,
 * updateLandscapeMask and updateBrightness fill and consume the shared colour, mask and brightness
 * buffers; updateBrightness leaves its totals in the inherited latitude and longitude fields.
 * Parcelling keeps only the bitmap.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SkyRenderLayer extends FlatGridLayer implements Parcelable {

    /**
     * Parcelable needs this static CREATOR; it is built through the marker constructor with null.
     */
    public static final Creator CREATOR = new Creator(null);
    /**
     * Compact mode widens the sample radius to the whole shorter screen side and skips the two
     * extra samples at the end of updateBrightness.
     */
    private boolean compactMode;
    /**
     * Assigned in initialize; uploadAttenuation and uploadColorGradient throw an
     * uninitialized-property exception if it is still null.
     */
    public SkyRenderer skyRenderer;
    /**
     * Host copies of the kernel's per-vertex brightness counts and sums, filled from the matching
     * Allocations in updateBrightness.
     */
    public float[] brightnessCounterArray;
    public float[] brightnessSumArray;
    /**
     * Set to MULTIPLY blending in initialize, so the first mesh pass in draw darkens what is
     * already on the canvas.
     */
    private Paint multiplyPaint = new Paint();
    protected int[] colorsAttenuation;
    /**
     * Four floats per vertex, matching the F32_4 allocation it is copied into, so the whole array
     * uploads in one copyFrom.
     */
    protected float[] colorGradient;
    protected int[] colorGradientAttenuation;
    public Allocation allocBrightnessSum;
    public Allocation allocBrightnessCounter;
    public Allocation allocColorGradient;
    protected Allocation allocProjectedDataSky;
    protected Allocation allocIsPixelBehindLandscapeTexture;
    /**
     * Scratch output for convertViewVector, reused across calls so updateBrightness allocates no
     * array.
     */
    private float[] tempXY = new float[2];

    public SkyRenderLayer() {
    }

    /**
     * Restores only the bitmap; everything else stays unset until initialize runs again.
     */
    protected SkyRenderLayer(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "in");
        this.bitmap = (Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Sets up the grid, then sizes every array and Allocation to vertexCount and binds them to the
     * script. The Intrinsics checks throw on a null argument before any state changes, naming the
     * parameter with the string given. Call it once before any draw or update method, since they
     * all read what it creates.
     */
    public final void initialize(Context context, int gridWidth, int gridHeight, int screenWidth, int screenHeight, float gridSizeX, float gridSizeY, SkyRenderer skyRenderer, RenderScript renderScript, com.sollazo.mobileobservatoryfree.SkyRenderer skyScript) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(skyRenderer, "skyRenderer");
        Intrinsics.checkNotNullParameter(renderScript, "rs");
        Intrinsics.checkNotNullParameter(skyScript, "renderScript");
        // vertexCount is read only after setup and fillVertices have run, so every buffer below
        // matches the final grid size.
        super.setup(context, gridWidth, gridHeight, screenWidth, screenHeight, gridSizeX, gridSizeY, renderScript, skyScript);
        fillVertices();
        this.skyRenderer = skyRenderer;
        skyRenderer.initAllocations(this.positionsIn, this.vertexCount);
        setAlpha(255);
        this.colorsAttenuation = new int[this.vertexCount];
        // For example, a vertexCount of 100 gives 400 floats here and 100 entries in each
        // single-value array.
        this.colorGradient = new float[this.vertexCount * 4];
        this.colorGradientAttenuation = new int[this.vertexCount];
        this.brightnessSumArray = new float[this.vertexCount];
        this.brightnessCounterArray = new float[this.vertexCount];
        // pixelIndices is reused as the per-vertex landscape mask that updateLandscapeMask fills,
        // and it matches the I32 allocation.
        this.pixelIndices = new int[this.vertexCount];
        Allocation createSized = Allocation.createSized(renderScript, Element.F32_4(renderScript), this.vertexCount);
        Intrinsics.checkNotNullExpressionValue(createSized, "Allocation.createSized(r\u2026t.F32_4(rs), numVertices)");
        this.allocColorGradient = createSized;
        // Two floats per vertex for projected coordinates; updateBrightness fills it from
        // meshCoords, which therefore must hold two floats per vertex.
        Allocation createSized2 = Allocation.createSized(renderScript, Element.F32_2(renderScript), this.vertexCount);
        Intrinsics.checkNotNullExpressionValue(createSized2, "Allocation.createSized(r\u2026t.F32_2(rs), numVertices)");
        this.allocProjectedDataSky = createSized2;
        Allocation createSized3 = Allocation.createSized(renderScript, Element.F32(renderScript), this.vertexCount);
        Intrinsics.checkNotNullExpressionValue(createSized3, "Allocation.createSized(r\u2026ent.F32(rs), numVertices)");
        this.allocBrightnessSum = createSized3;
        Allocation createSized4 = Allocation.createSized(renderScript, Element.F32(renderScript), this.vertexCount);
        Intrinsics.checkNotNullExpressionValue(createSized4, "Allocation.createSized(r\u2026ent.F32(rs), numVertices)");
        this.allocBrightnessCounter = createSized4;
        Allocation createSized5 = Allocation.createSized(renderScript, Element.I32(renderScript), this.vertexCount);
        Intrinsics.checkNotNullExpressionValue(createSized5, "Allocation.createSized(r\u2026ent.I32(rs), numVertices)");
        this.allocIsPixelBehindLandscapeTexture = createSized5;
        Allocation allocation = this.allocBrightnessSum;
        if (allocation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocBrightnessSum");
            throw null;
        }
        // Binding these Allocations here lets computeBrightness read the gradient, projected
        // coordinates and indices, and write sums and counts, with no rebinding each frame; the
        // landscape mask is passed to computeBrightness as an argument instead.
        skyScript.setBrightnessSumAllocation(allocation);
        Allocation allocation2 = this.allocBrightnessCounter;
        if (allocation2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocBrightnessCounter");
            throw null;
        }
        skyScript.setBrightnessCounterAllocation(allocation2);
        Allocation allocation3 = this.allocColorGradient;
        if (allocation3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocColorGradient");
            throw null;
        }
        skyScript.setColorGradientAllocation(allocation3);
        Allocation allocation4 = this.allocProjectedDataSky;
        if (allocation4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocProjectedDataSky");
            throw null;
        }
        skyScript.setProjectedDataSkyAllocation(allocation4);
        skyScript.setIndicesAllocation(this.indicesIn);
        Paint paint = this.paint;
        Intrinsics.checkNotNullExpressionValue(paint, "paint");
        // ADD blending for the second mesh pass, so sky colours add light on top of the multiplied
        // background.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        Paint paint2 = this.paint;
        Intrinsics.checkNotNullExpressionValue(paint2, "paint");
        paint2.setDither(true);
        Paint paint3 = this.paint;
        Intrinsics.checkNotNullExpressionValue(paint3, "paint");
        paint3.setFilterBitmap(true);
        Paint paint4 = this.paint;
        Intrinsics.checkNotNullExpressionValue(paint4, "paint");
        paint4.setAntiAlias(true);
        this.multiplyPaint.setFilterBitmap(true);
        this.multiplyPaint.setAntiAlias(true);
        this.multiplyPaint.setDither(true);
        // MULTIPLY here is what makes the first pass in draw an attenuation pass.
        this.multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public final void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    @Override
    public void draw(Canvas canvas, boolean testSkip) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Nothing is drawn when testSkip is false; the whole method acts only when it is true.
        if (testSkip) {
            Bitmap bitmap2 = this.bitmap;
            int gridWidth = this.columns;
            int gridHeight = this.rows;
            float[] verticesScreenCoordinates = this.meshCoords;
            int[] attenuation = this.colorsAttenuation;
            if (attenuation != null) {
                // The multiply pass runs first so it dims only what was on the canvas before;
                // reversed, it would also dim the added sky. drawBitmapMesh needs each colour
                // array to hold at least (columns + 1) * (rows + 1) entries.
                canvas.drawBitmapMesh(bitmap2, gridWidth, gridHeight, verticesScreenCoordinates, 0, attenuation, 0, this.multiplyPaint);
                canvas.drawBitmapMesh(this.bitmap, this.columns, this.rows, this.meshCoords, 0, this.meshColors, 0, this.paint);
                return;
            }
            // Reached when draw runs before initialize has created colorsAttenuation.
            Intrinsics.throwUninitializedPropertyAccessException("colorsAttenuation");
            throw null;
        }
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only a Bitmap and no file descriptors.
        return 0;
    }

    /**
     * Runs the script's brightness kernel over the current gradient and projected coordinates,
     * then totals the per-vertex results: latitude collects the brightness sum and longitude the
     * count. Outside compact mode it can add two more weighted samples, taken around topLeft and
     * bottomRight and weighted by originX and originY. Each buffer it reads throws an
     * uninitialized-property exception if initialize has not run.
     */
    public final void updateBrightness(StarRenderer starRenderer) {
        Intrinsics.checkNotNullParameter(starRenderer, "skyViewDrawer");
        double radius;
        // For example, a 1080 by 1920 screen gives a radius of 1080 / 15 = 72 pixels normally, or
        // 1080 in compact mode.
        if (!this.compactMode) {
            radius = Math.min(starRenderer.getScreenWidth(), starRenderer.getScreenHeight()) / 15.0d;
        } else {
            radius = (double) Math.min(starRenderer.getScreenWidth(), starRenderer.getScreenHeight());
        }
        // The script's sample radius never drops below one grid step in projected units, so each
        // sample reaches a neighbouring vertex.
        double max = Math.max(radius, this.angleStep * starRenderer.getProjectedScale());
        double margin = starRenderer.getProjectedScale() * 0.0045d;
        com.sollazo.mobileobservatoryfree.SkyRenderer skyScript = this.renderContext;
        Intrinsics.checkNotNullExpressionValue(skyScript, "renderScript");
        skyScript.setSampleRadius((float) max);
        Allocation allocation = this.allocColorGradient;
        if (allocation != null) {
            float[] gradient = this.colorGradient;
            if (gradient != null) {
                // The gradient and coordinates must be uploaded before computeBrightness, or the
                // kernel works on the previous frame's values.
                allocation.copyFrom(gradient);
                Allocation allocation2 = this.allocProjectedDataSky;
                if (allocation2 != null) {
                    allocation2.copyFrom(this.meshCoords);
                    com.sollazo.mobileobservatoryfree.SkyRenderer skyScript2 = this.renderContext;
                    Allocation allocation3 = this.allocIsPixelBehindLandscapeTexture;
                    if (allocation3 != null) {
                        // The kernel writes its results into the bound sum and counter
                        // Allocations, which are copied back just below.
                        skyScript2.computeBrightness(allocation3);
                        Allocation allocation4 = this.allocBrightnessSum;
                        if (allocation4 != null) {
                            float[] sums = this.brightnessSumArray;
                            if (sums != null) {
                                allocation4.copyTo(sums);
                                Allocation allocation5 = this.allocBrightnessCounter;
                                if (allocation5 != null) {
                                    float[] counters = this.brightnessCounterArray;
                                    if (counters != null) {
                                        allocation5.copyTo(counters);
                                        // The totals are reset and rebuilt each call. For example,
                                        // per-vertex sums 0.4 and 0.6 with counts 2 and 3 leave
                                        // latitude 1.0 and longitude 5.0.
                                        this.latitude = 0.0d;
                                        this.longitude = 0.0d;
                                        int count = this.vertexCount;
                                        int index = 0;
                                        while (index < count) {
                                            double brightnessSum = this.latitude;
                                            float[] sumArray = this.brightnessSumArray;
                                            if (sumArray != null) {
                                                this.latitude = brightnessSum + ((double) sumArray[index]);
                                                double brightnessCount = this.longitude;
                                                float[] counterArray = this.brightnessCounterArray;
                                                if (counterArray != null) {
                                                    this.longitude = brightnessCount + ((double) counterArray[index]);
                                                    index++;
                                                } else {
                                                    Intrinsics.throwUninitializedPropertyAccessException("brightnessCounterArray");
                                                    throw null;
                                                }
                                            } else {
                                                Intrinsics.throwUninitializedPropertyAccessException("brightnessSumArray");
                                                throw null;
                                            }
                                        }
                                        // Compact mode ends with the per-vertex totals alone.
                                        if (!this.compactMode) {
                                            starRenderer.convertViewVector(this.topLeft, this.tempXY);
                                            float[] xy = this.tempXY;
                                            if (xy == null) {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                            float x = xy[0];
                                            if (xy != null) {
                                                // The topLeft sample uses a span of two margins plus
                                                // two radii. For example, a distance of 0.25 gives a
                                                // falloff of 0.75, so latitude gains originX * 0.75
                                                // and longitude gains 0.75; at a distance of 1 or
                                                // more nothing is added.
                                                double distance = starRenderer.computeAngularDistance((double) x, (double) xy[1], 2.0d * margin + radius * 2.0d);
                                                if (distance < 1.0d) {
                                                    double sum = this.latitude;
                                                    double weight = this.originX;
                                                    double falloff = 1.0d - distance;
                                                    this.latitude = sum + (weight * falloff);
                                                    this.longitude += falloff;
                                                }
                                                float threshold = 1.5f;
                                                // In dimmed mode the threshold drops to 0, so any
                                                // positive originY counts as above it.
                                                if (starRenderer.dimmedMode) {
                                                    threshold = 0.0f;
                                                }
                                                // Goes on only when the view angle is over 10 with
                                                // originY above the threshold, or over 50 with
                                                // originY at or below it. For example, at angle 30,
                                                // originY 2 goes on while originY 1 returns.
                                                if (!(starRenderer.getViewAngle() > 10.0f && this.originY > threshold) && !(this.originY <= threshold && starRenderer.getViewAngle() > 50)) {
                                                    return;
                                                }
                                                starRenderer.convertViewVector(this.bottomRight, this.tempXY);
                                                // Ramps from 0 at a view angle of 10 to 1 at 20; for
                                                // example, an angle of 15 gives 0.5.
                                                float zoomFactor = Math.max(0.0f, Math.min(1.0f, (starRenderer.getViewAngle() - 10.0f) / 10.0f));
                                                float[] xy2 = this.tempXY;
                                                if (xy2 == null) {
                                                    Intrinsics.throwNpe();
                                                    throw null;
                                                }
                                                float x2 = xy2[0];
                                                if (xy2 != null) {
                                                    // This sample's span has one margin instead of two,
                                                    // so it falls off over a shorter distance than the
                                                    // topLeft sample.
                                                    double distance2 = starRenderer.computeAngularDistance((double) x2, (double) xy2[1], margin + radius * 2.0d);
                                                    if (distance2 < 1.0d) {
                                                        double sumBefore = this.latitude;
                                                        double factor = (double) 0.01f;
                                                        double zoomWeight = (double) zoomFactor;
                                                        double scaledZoom = factor * zoomWeight;
                                                        double glare = this.originY;
                                                        double glareWeight = scaledZoom * glare;
                                                        // For example, zoom 0.5, originY 4, distance 0.5 and
                                                        // view angle 15 give 0.01 * 0.5 * 4 * 0.5 * min(1,
                                                        // 12.5 / 20) = 0.00625 added to latitude. longitude
                                                        // still gains the full 0.5 falloff, unscaled by
                                                        // zoom.
                                                        double falloff2 = 1.0d - distance2;
                                                        double contribution = glareWeight * falloff2;
                                                        double viewAngle = starRenderer.getViewAngle() - 2.5d;
                                                        double divisor = 20.0d;
                                                        double min = Math.min(1.0d, viewAngle / divisor);
                                                        this.latitude = sumBefore + (contribution * min);
                                                        this.longitude += falloff2;
                                                        return;
                                                    }
                                                    return;
                                                }
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                            Intrinsics.throwNpe();
                                            throw null;
                                        }
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("brightnessCounterArray");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("allocBrightnessCounter");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("brightnessSumArray");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("allocBrightnessSum");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("allocIsPixelBehindLandscapeTexture");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("allocProjectedDataSky");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("colorGradient");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("allocColorGradient");
        throw null;
    }

    /**
     * Only runs the script projection from positionsIn into positionsOut; the results stay in the
     * Allocation until readBackBuffers copies them to the host.
     */
    public final void drawBackground() {
        this.renderContext.projectVertices(this.positionsIn, this.positionsOut);
    }

    /**
     * Hands the renderer the vertex indices and gradient attenuation together with meshColors and
     * colorsAttenuation, the two arrays draw reads, so it needs fresh indices from readBackBuffers
     * and attenuation from uploadColorGradient.
     */
    public final void uploadAttenuation() {
        SkyRenderer renderer = this.skyRenderer;
        if (renderer != null) {
            int[] indices = this.vertexIndices;
            int[] gradientAttenuation = this.colorGradientAttenuation;
            if (gradientAttenuation != null) {
                int[] colors = this.meshColors;
                int[] attenuation = this.colorsAttenuation;
                if (attenuation != null) {
                    renderer.render(indices, gradientAttenuation, colors, attenuation);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("colorsAttenuation");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("colorGradientAttenuation");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("skyRenderer");
            throw null;
        }
    }

    /**
     * Stores one landscape-opacity value per vertex, taken at that vertex's coordinates, and
     * uploads the mask that computeBrightness receives as its argument.
     */
    public final void updateLandscapeMask(BrightnessSumLayer landscapeLayer) {
        Intrinsics.checkNotNullParameter(landscapeLayer, "drawBackgroundTextureLandscape");
        int count = this.vertexCount;
        for (int index = 0; index < count; index++) {
            int[] mask = this.pixelIndices;
            float[] coords = this.vertices;
            // Two floats per vertex; for example, vertex 3 reads vertices[6] and vertices[7].
            int offset = index * 2;
            mask[index] = landscapeLayer.isOpaqueAt(coords[offset], coords[offset + 1]);
        }
        Allocation allocation = this.allocIsPixelBehindLandscapeTexture;
        if (allocation != null) {
            allocation.copyFrom(this.pixelIndices);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("allocIsPixelBehindLandscapeTexture");
            throw null;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeParcelable(this.bitmap, flags);
    }

    /**
     * Passes colorGradient to renderSky, then the vertex coordinates and colorGradientAttenuation
     * to fillColors. These are the arrays that updateBrightness uploads and uploadAttenuation
     * reads, so call this before those two in a frame.
     */
    public final void uploadColorGradient() {
        SkyRenderer renderer = this.skyRenderer;
        if (renderer != null) {
            float[] gradient = this.colorGradient;
            if (gradient != null) {
                renderer.renderSky(gradient);
                SkyRenderer renderer2 = this.skyRenderer;
                if (renderer2 != null) {
                    float[] coords = this.vertices;
                    int[] gradientAttenuation = this.colorGradientAttenuation;
                    if (gradientAttenuation != null) {
                        renderer2.fillColors(coords, gradientAttenuation);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("colorGradientAttenuation");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("skyRenderer");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("colorGradient");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("skyRenderer");
            throw null;
        }
    }

    /**
     * Copies the projected positions into meshCoords and the script's indices into vertexIndices;
     * draw, updateBrightness and uploadAttenuation read these host copies, so call it after
     * drawBackground for current data.
     */
    public final void readBackBuffers() {
        Allocation allocation = this.positionsOut;
        float[] coords = this.meshCoords;
        allocation.copyTo(coords);
        this.indicesIn.copyTo(this.vertexIndices);
    }

    public static final class Creator implements Parcelable.Creator<SkyRenderLayer> {
        private Creator() {
        }

        /**
         * The marker argument is ignored; this public form exists so the static CREATOR can be
         * built with null.
         */
        public Creator(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @Override
        public SkyRenderLayer createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new SkyRenderLayer(parcel);
        }

        @Override
        public SkyRenderLayer[] newArray(int size) {
            // Returns an array of nulls, as Parcelable.Creator requires.
            return new SkyRenderLayer[size];
        }
    }

    /** Ends a frame's projection: the sky renderer computes the mesh colours and their attenuation. */
    public final void finish() {
        uploadAttenuation();
    }

    /**
     * Does the same as finish; both only run uploadAttenuation.
     */
    public final void finishUpdate() {
        uploadAttenuation();
    }
}
