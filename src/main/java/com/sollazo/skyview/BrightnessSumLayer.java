/*
 * Lays a landscape bitmap over a flat longitude/latitude grid, projects it through the shared
 * SkyRenderer, and totals the per-vertex brightness results the renderer writes back.
 * setupFromBitmap fills positionsIn, sizes the host arrays and allocations to vertexCount and
 * binds them to the renderer. Each frame, renderLayer rebinds and projects, copyVertexBuffers
 * copies positionsOut and indicesOut into meshCoords and meshColors, and accumulateBrightness
 * feeds meshCoords back in, runs the sum and leaves the totals in latitude and longitude.
 * applyColorFilter tints the paint by location and range, and only the bitmap is parcelled.
 */
package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BrightnessSumLayer extends FlatGridLayer implements Parcelable {
    public final static BrightnessSumLayerCreator CREATOR = new BrightnessSumLayerCreator(null);
    /**
     * Host copies of the per-vertex sums and counters, each vertexCount long, refilled by
     * accumulateBrightness.
     */
    public float brightnessSumArray[], brightnessCounterArray[];
    /**
     * Created in setupFromBitmap and bound to the renderer; before that they are null, which
     * accumulateBrightness reports as an uninitialized property.
     */
    public Allocation allocBrightnessSum, allocProjectedDataLandscape, allocBrightnessCounter;

    public BrightnessSumLayer() {
    }

    protected BrightnessSumLayer(Parcel in) {
        Intrinsics.checkParameterIsNotNull(in, "in");
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void setupFromBitmap(Bitmap bitmap, int scale, int drawOffset, int altMode, float sunLat, float minLat, RenderScript renderScript, SkyRenderer skyRenderer) {
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(renderScript, "rs");
        Intrinsics.checkParameterIsNotNull(skyRenderer, "renderScript");

        super.setupFromBitmap(bitmap, scale, drawOffset, altMode, sunLat, minLat, renderScript, skyRenderer);

        // Grid positions come from FlatGridLayer and are uploaded to positionsIn before any buffer
        // is bound.
        this.fillVertices();

        this.brightnessSumArray = new float[this.vertexCount];
        this.brightnessCounterArray = new float[this.vertexCount];

        Allocation projectedData = Allocation.createSized(renderScript, Element.F32_4(renderScript), this.vertexCount);

        Intrinsics.checkExpressionValueIsNotNull(projectedData, "Allocation.createSized(r\u2026t.F32_4(rs), numVertices)");

        // Receives meshCoords on each accumulateBrightness call, so it holds one two-float element
        // per vertex.
        this.allocProjectedDataLandscape = Allocation.createSized(renderScript, Element.F32_2(renderScript), this.vertexCount);

        Intrinsics.checkExpressionValueIsNotNull(this.allocProjectedDataLandscape, "Allocation.createSized(r\u2026t.F32_2(rs), numVertices)");

        this.allocBrightnessSum = Allocation.createSized(renderScript, Element.F32(renderScript), this.vertexCount);

        Intrinsics.checkExpressionValueIsNotNull(this.allocBrightnessSum, "Allocation.createSized(r\u2026ent.F32(rs), numVertices)");

        this.allocBrightnessCounter = Allocation.createSized(renderScript, Element.F32(renderScript), this.vertexCount);

        Intrinsics.checkExpressionValueIsNotNull(this.allocBrightnessCounter, "Allocation.createSized(r\u2026ent.F32(rs), numVertices)");

        // Binds the sum, counter and landscape buffers so that sumBrightness fills this layer's
        // allocations, which accumulateBrightness reads back.
        skyRenderer.bindBrightnessSum(this.allocBrightnessSum);
        skyRenderer.bindBrightnessCounter(this.allocBrightnessCounter);
        skyRenderer.bindProjectedDataLandscape(this.allocProjectedDataLandscape);
        skyRenderer.bindLandscapeColors(this.indicesOut);
        this.setAlpha(0xff);
        Paint paint = this.paint;
        Intrinsics.checkExpressionValueIsNotNull(paint, "paint");
        // With no transfer mode the paint draws with default source-over blending.
        paint.setXfermode(null);
    }

    public final void accumulateBrightness(StarRenderer skyViewDrawer, float brightness) {

        Intrinsics.checkParameterIsNotNull(skyViewDrawer, "skyViewDrawer");
        // The mask radius is the larger of a quarter of the shorter screen side and one grid step
        // in screen units: a 1080x1920 screen gives 270, a step of 2 at scale 200 gives 400, so
        // 400 is used.
        double maskRadius = (Math.max(Math.min(skyViewDrawer.getScreenWidth(), skyViewDrawer.getScreenHeight()) / 4d, this.angleStep * skyViewDrawer.getProjectedScale()));

        SkyRenderer skyRenderer = this.renderContext;
        Intrinsics.checkExpressionValueIsNotNull(skyRenderer, "renderScript");
        skyRenderer.setMaskRadius((float) maskRadius);
        SkyRenderer skyRenderer2 = this.renderContext;
        Intrinsics.checkExpressionValueIsNotNull(skyRenderer2, "renderScript");
        skyRenderer2.setBrightness(brightness);
        Allocation allocation = this.allocProjectedDataLandscape;
        if (allocation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocProjectedDataLandscape");
            throw ((RuntimeException) null);
        }
        // meshCoords must already hold the projected positions, so copyVertexBuffers has to run
        // before this method in each frame.
        allocation.copyFrom(this.meshCoords);
        // The kernel runs over positionsOut and fills the sum and counter allocations that are
        // copied to the host arrays next.
        this.renderContext.sumBrightness(this.positionsOut);
        allocation = this.allocBrightnessSum;
        if (allocation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocBrightnessSum");
            throw ((RuntimeException) null);
        }
        if (this.brightnessSumArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("brightnessSumArray");
            throw ((RuntimeException) null);
        }
        allocation.copyTo(this.brightnessSumArray);
        allocation = this.allocBrightnessCounter;
        if (allocation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("allocBrightnessCounter");
            throw ((RuntimeException) null);
        }
        if (this.brightnessCounterArray == null) {
            Intrinsics.throwUninitializedPropertyAccessException("brightnessCounterArray");
            throw ((RuntimeException) null);
        }
        allocation.copyTo(this.brightnessCounterArray);
        // latitude and longitude are reset and reused as running totals, of brightness sums and of
        // counters respectively.
        this.latitude = 0.0;
        this.longitude = 0.0;

        // Sums 0.5, 0 and 1.5 with counters 1, 0 and 2 leave latitude 2.0 and longitude 3.0; a
        // grid with no vertices leaves both at 0.
        for (int i = 0; i < this.vertexCount; i++) {
            this.latitude = this.latitude + this.brightnessSumArray[i];
            this.longitude = this.longitude + this.brightnessCounterArray[i];
        }
    }


    public final void renderLayer() {
        this.renderContext.bindLandscapeColors(this.indicesOut); // the shared kernel writes into this view's grid, not the last one set up
        // Projects the flat grid from positionsIn into positionsOut.
        this.renderContext.projectGrid(this.positionsIn, this.positionsOut);
    }

    public final void applyColorFilter(StarRenderer skyViewDrawer, boolean projectionChanged) {
        // Nothing changes unless the projection changed and both drawer and location exist, so the
        // previous filter stays in place otherwise.
        if (projectionChanged && skyViewDrawer != null && this.location != null) {
            double range_ra_dec = skyViewDrawer.getEffectiveRange();
            // A LightingColorFilter with add 0 multiplies each channel by the colour's channel
            // over 255, so white leaves the bitmap unchanged and black darkens it fully.
            LightingColorFilter filter = new LightingColorFilter(com.sollazo.mobileobservatoryfree.atmosphere.SkyRenderer.toColorIntDesaturated(this.location, range_ra_dec), 0);
            Paint paint = this.paint;
            Intrinsics.checkExpressionValueIsNotNull(paint, "paint");
            paint.setColorFilter(filter);
        }
    }

    public final void copyVertexBuffers() {
        // Pulls renderer output into the host arrays; accumulateBrightness reads meshCoords from
        // here.
        this.positionsOut.copyTo(this.meshCoords);
        this.indicesOut.copyTo(this.meshColors);
    }

    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        // Only the bitmap is written, matching the Parcel constructor.
        dest.writeParcelable(this.bitmap, flags);
    }

    public static final class BrightnessSumLayerCreator implements Creator<BrightnessSumLayer> {
        private BrightnessSumLayerCreator() {
        }

        public BrightnessSumLayer createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new BrightnessSumLayer(parcel);
        }

        public BrightnessSumLayer[] newArray(int i) {
            return new BrightnessSumLayer[i];
        }

        public BrightnessSumLayerCreator(DefaultConstructorMarker marker) {
            this();
        }
    }

    /** Puts a new landscape image on the mesh (columns x rows cells, margin, vertical scale, longitude offset). */
    public final void setTexture(Bitmap bitmap, int columns, int rows, int margin, float yScale, float longitudeOffset, RenderScript renderScript, SkyRenderer skyRenderer) {
        setupFromBitmap(bitmap, columns, rows, margin, yScale, longitudeOffset, renderScript, skyRenderer);
    }

    // --- added for skyview ---
    // the sky's colours from the atmosphere renderer, for the brightness the layer sums
    private com.sollazo.mobileobservatoryfree.atmosphere.SkyColors skyColors;

    /**
     * Stores the reference as given; getSkyColors returns that same object.
     */
    public final void setSkyColors(com.sollazo.mobileobservatoryfree.atmosphere.SkyColors colors) {
        skyColors = colors;
    }

    public final com.sollazo.mobileobservatoryfree.atmosphere.SkyColors getSkyColors() {
        return skyColors;
    }
    // --- end skyview ---
}
