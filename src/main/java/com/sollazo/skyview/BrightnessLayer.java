/*
 * Builds a latitude/longitude grid of planar vertex coordinates for a bitmap mesh, runs it through
 * the shared SkyRenderer, and tints the drawn mesh with a brightness scale. setupFromBitmap
 * prepares the superclass mesh, fills coordsAllocation and binds indicesOut as the renderer's
 * brightness colours. setOrientation stores the sun angles and rebuilds the coordinates in
 * projected form. Each frame, renderProjected fills positionsOut, applyBrightness copies the
 * outputs into meshCoords and meshColors and sets a scaling colour filter, and drawIfVisible
 * draws; the last two act only while the observer distance is not above 1. Only the bitmap goes
 * through a parcel.
 */
package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BrightnessLayer extends MeshLayer implements Parcelable {
    /**
     * Parcelable factory; the marker argument is ignored and null is passed.
     */
    public final static BrightnessLayerCreator CREATOR = new BrightnessLayerCreator(null);
    /**
     * Linear multiplier set by setBrightness; the initial 1 equals the result of
     * setBrightness(50).
     */
    private float brightnessGain = 1f;

    /**
     * Reused by every applyBrightness call; only its scale entries are set.
     */
    private ColorMatrix scaleMatrix = new ColorMatrix();

    public BrightnessLayer() {
    }

    protected BrightnessLayer(Parcel in) {
        Intrinsics.checkParameterIsNotNull(in, "in");
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void setupFromBitmap(Bitmap bitmap, int scale, int drawOffset, int altMode, float sunLat, float defaultBMinLatVal, RenderScript renderScript, SkyRenderer skyRenderer) {

        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(renderScript, "rs");
        Intrinsics.checkParameterIsNotNull(skyRenderer, "renderScript");

        // rebuildVertices reads vertexCount, rows, columns and the step fields, so it runs only
        // after the superclass setup.
        super.setupFromBitmap(bitmap, scale, drawOffset, altMode, sunLat, defaultBMinLatVal, renderScript, skyRenderer);

        // Unprojected coordinates at first; setOrientation later rebuilds them in projected form.
        rebuildVertices(false);
        // The renderer writes brightness colours into this layer's indicesOut, which
        // applyBrightness later copies into meshColors.
        skyRenderer.bindBrightnessColors(this.indicesOut);
        this.setAlpha(0xff);
    }

    /**
     * Reads coordsAllocation, which exists only once rebuildVertices has run, and writes
     * positionsOut for applyBrightness to copy.
     */
    public final void renderProjected() {
        this.renderContext.projectBrightness(this.coordsAllocation, this.positionsOut);
    }

    public final void applyBrightness(final StarRenderer skyViewDrawer) {
        // A null drawer leaves buffers and filter unchanged, as does a distance above 1; NaN
        // passes because the test is written as not greater than 1.
        if (skyViewDrawer != null) {
            double altMode = skyViewDrawer.getObserverDistance();
            if (!(altMode > 1.)) {
                this.positionsOut.copyTo(this.meshCoords);
                this.indicesOut.copyTo(this.meshColors);
                float lightScale;
                // With both flags set, the scale falls with the square of the observer distance
                // beyond 1e-6 and grows with the effective range; distance 2e-6, range 10000, view
                // angle 1 and gain 1 give sqrt(0.25) * 1 = 0.5.
                if (skyViewDrawer.autoScale && skyViewDrawer.fixedScale) {
                    double distMaxZoomIn = 1e-6;
                    double brightnessSolarSystem = Math.min(1.d, Math.pow(distMaxZoomIn / skyViewDrawer.getObserverDistance(), 2.d));
                    double range_ra_dec = skyViewDrawer.getEffectiveRange();
                    lightScale = (float) (Math.sqrt((float) (Math.pow(skyViewDrawer.getViewAngle(), 0.1) * brightnessSolarSystem * this.brightnessGain)) * Math.pow(range_ra_dec / 10000., 0.75));
                } else {
                    // Otherwise distance is ignored and the range is fixed at 3000: view angle 1
                    // and gain 1 give 1 * 0.3^0.75, about 0.405.
                    lightScale = (float) (Math.sqrt((float) (Math.pow(skyViewDrawer.getViewAngle(), 0.1) * 1. * this.brightnessGain)) * Math.pow(3000 / 10000., 0.75));
                }
                // Red, green and blue are multiplied by the same factor and alpha is kept, so
                // factors above 1 brighten and channel values clamp at full intensity.
                this.scaleMatrix.setScale(lightScale, lightScale, lightScale, 1f);
                Paint paint = this.paint;
                Intrinsics.checkExpressionValueIsNotNull(paint, "paint");
                paint.setColorFilter(new ColorMatrixColorFilter(this.scaleMatrix));
            }
        }
    }

    public final void drawIfVisible(final Canvas canvas, boolean z, StarRenderer starRenderer) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        Intrinsics.checkParameterIsNotNull(starRenderer, "skyViewDrawer");
        // Draws only when the observer distance is not above 1; unlike applyBrightness, a null
        // drawer is rejected by the check above.
        if (!(starRenderer.getObserverDistance() > 1.)) {
            this.draw(canvas, z);
        }
    }

    /**
     * Allocates a new coordinate array and allocation on every call and fills (rows+1)*(columns+1)
     * vertices row by row, latitude falling from startLat by latStep per row and longitude rising
     * from 0 by angleStep per column; vertexCount must be at least that product or the array index
     * overflows. With 3 columns, the vertex at row 1, column 2 is index 1*4+2 = 6, stored in
     * coords[12] and coords[13].
     */
    public final void rebuildVertices(boolean renderProjected) {
        int index = 0;
        double lat, lon;
        Vector3 unprojectedPlanarPos = new Vector3() ;
        Vector3 projectedPlanarPos = new Vector3();
        this.coords = new float[this.vertexCount * 2];
        this.coordsAllocation = Allocation.createSized(this.renderScript, Element.F32_2(this.renderScript), this.vertexCount);
        for (int y = 0; y < this.rows + 1; y++) {
            lat = this.startLat - (double) y * this.latStep;
            for (int x = 0; x < this.columns + 1; x++) {
                lon = (double) x * this.angleStep;
                // The planar position depends on sunLat in both branches; the projected branch
                // also uses sunLon, minLat and maxLat from setOrientation.
                AstroMath.toPlanar(lon, lat, this.sunLat, unprojectedPlanarPos);
                if (renderProjected) {
                    AstroMath.projectPlanar(unprojectedPlanarPos, this.sunLon, this.minLat, this.maxLat, projectedPlanarPos);
                    this.coords[index * 2] = (float) projectedPlanarPos.x;
                    this.coords[index * 2 + 1] = (float) projectedPlanarPos.y;
                } else {
                    this.coords[index * 2] = (float) unprojectedPlanarPos.x;
                    this.coords[index * 2 + 1] = (float) unprojectedPlanarPos.y;
                }
                index++;
            }
        }
        this.coordsAllocation.copyFrom(this.coords);
    }

    public final void setBrightness(final float brightness) {
        // Exponential mapping around 50: 0 gives 2^-4 = 1/16, 50 gives 1 and 100 gives 2^4 = 16,
        // so each step of 12.5 doubles or halves the gain.
        brightnessGain = (float) (Math.pow(2, 4 * (brightness / 50 - 1)));
    }

    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        // Only the bitmap is written, matching the Parcel constructor; grid, allocations and gain
        // are not.
        dest.writeParcelable(this.bitmap, flags);
    }

    public static final class BrightnessLayerCreator implements Creator<BrightnessLayer> {
        private BrightnessLayerCreator() {
        }

        public BrightnessLayer createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new BrightnessLayer(parcel);
        }

        public BrightnessLayer[] newArray(int i) {
            return new BrightnessLayer[i];
        }

        public BrightnessLayerCreator(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Stores the four angles, then rebuilds the coordinates in projected form, replacing the
     * previous array and allocation.
     */
    public final void setOrientation(double sunLatitude, double sunLongitude, double defaultBMinLatVal, double axisStart) {
        this.sunLat = sunLatitude;
        this.sunLon = sunLongitude;
        this.minLat = defaultBMinLatVal;
        this.maxLat = axisStart;
        this.rebuildVertices(true);
    }

    /** Puts a new Milky Way image on the mesh (columns x rows cells, margin, vertical scale, longitude offset). */
    public final void setTexture(Bitmap bitmap, int columns, int rows, int margin, float yScale, float longitudeOffset, RenderScript renderScript, SkyRenderer skyRenderer) {
        setupFromBitmap(bitmap, columns, rows, margin, yScale, longitudeOffset, renderScript, skyRenderer);
    }
}
