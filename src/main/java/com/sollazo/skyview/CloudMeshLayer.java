/*
 * Draws a bitmap as a sky mesh built on a fixed longitude/latitude grid. setupFromBitmap builds
 * the grid once. applyDimming then projects it through the renderer, copies the positions and
 * colors into the mesh arrays and sets a brightness filter; drawIfVisible draws through the base
 * class. Additive blending makes the layer brighten what lies beneath it.
 */
package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;

/**
 * Mesh layer projected from longitude/latitude coordinates, with brightness dimming.
 */
public class CloudMeshLayer extends MeshLayer {
    private float brightness = 1;
    private final ColorMatrix colorMatrix = new ColorMatrix();

    /**
     * Fills a row-major grid of (rows+1)*(columns+1) points in radians. Latitude starts at
     * startLat and drops by latStep per row; longitude starts at longitudeOffset and grows by
     * angleStep per column, so the last column lies one full turn after the first.
     */
    private void updateCoords() {
        int k = 0;
        for (int row = 0; row < (rows + 1); row++) {
            double phi = startLat - row * latStep;
            for (int col = 0; col < (columns + 1); col++) {

                double theta = col * angleStep + longitudeOffset;
                coords[2 * k] = (float) theta;
                coords[2 * k + 1] = (float) phi;
                k++;
            }
        }
        coordsAllocation.copyFrom(coords);

    }

    @Override
    public void setupFromBitmap(Bitmap b, int columns, int rows, int margin, float yScale, float longitudeOffset, RenderScript renderScript, SkyRenderer renderContext) {
        // Must run first, because it sets vertexCount and the step sizes used below.
        super.setupFromBitmap(b, columns, rows, margin, yScale, longitudeOffset, renderScript, renderContext);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

        coords = new float[vertexCount * 2];
        coordsAllocation = Allocation.createSized(renderScript, Element.F32_2(renderScript), vertexCount);
        // indicesOut receives the renderer's color output, which applyDimming reads back.
        renderContext.bindColorOutput(indicesOut);
        setAlpha(255);

        updateCoords();
    }

    /**
     * Returns early for a null renderer or an observer distance above 1, the same cutoff
     * drawIfVisible uses.
     */
    public void applyDimming(StarRenderer renderer) {

        if (renderer == null || renderer.getObserverDistance() > 1)
            return;
        renderContext.projectCoordinates(coordsAllocation, positionsOut);

        positionsOut.copyTo(meshCoords);
        indicesOut.copyTo(meshColors);

        final float newScale;

        if (renderer.autoScale && renderer.fixedScale) {

            final double scale = 1e-6;
            // Example: distance 2e-6, brightness 1 and range 250 give (0.5)^2 = 0.25, square root
            // 0.5, times 250/500 = 0.25. At 1e-6 or closer the term caps at 1, giving 0.5.
            final double scaledRadius = Math.min(1, Math.pow(scale / renderer.getObserverDistance(), 2));
            final double effectiveRange = renderer.getEffectiveRange();
            newScale = Math.min((float) (Math.sqrt((float) (scaledRadius * 1.0 * brightness))
                    * effectiveRange
                    / 500f), 1);
        } else {
            newScale = 1;
        }

        // Scales red, green and blue equally and keeps alpha.
        colorMatrix.setScale(newScale, newScale, newScale, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    // draws only while the observer distance is at most 1
    public void drawIfVisible(Canvas canvas, boolean visible, StarRenderer renderer) {
        if (!(renderer.getObserverDistance() > 1)) {
            draw(canvas, visible);
        }
    }

}
