/*
 * Draws a bitmap mesh with positions from the sky renderer and vertex colors from an
 * AtmosphereRenderer, blended additively at alpha 200. setupStar must run first. On each update,
 * updateVertices fills the positions and vertexIndices, and updateIndices then turns those indices
 * into meshColors.
 */
package com.sollazo.skyview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;
import com.sollazo.mobileobservatoryfree.atmosphere.AtmosphereRenderer;

public class StarMeshLayer extends FlatGridLayer {
    private AtmosphereRenderer starRenderer;
    private float[] colorBuffer;

    @Override
    public void draw(Canvas canvas, boolean visible) {
        // Unlike the base draw, this has no null check, so setupStar must have run.
        if (visible) {
            canvas.drawBitmapMesh(bitmap, columns, rows, meshCoords, 0, meshColors, 0, paint);
        }
    }

    public void updateVertices() {
        // Fills indicesIn and projects positionsIn, then copies both back for drawing and for
        // updateIndices.
        renderContext.computeIndices(indicesIn);
        renderContext.projectPositions(positionsIn, positionsOut);
        positionsOut.copyTo(meshCoords);
        indicesIn.copyTo(vertexIndices);

    }

    public void updateColors() {
        starRenderer.computeVectors(colorBuffer);
    }

    public void updateIndices() {
        starRenderer.renderColors(vertexIndices, meshColors);
    }

    public void setupStar(Bitmap b, int columns, int rows, int margin, float yScale, float longitudeOffset, AtmosphereRenderer starRenderer, RenderScript renderScript, SkyRenderer renderContext) {
        super.setupFromBitmap(b, columns, rows, margin, yScale, longitudeOffset, renderScript, renderContext);

        fillVertices();

        this.starRenderer = starRenderer;
        starRenderer.initAllocations(positionsIn, vertexCount);

        setAlpha(200);
        // Holds four floats per vertex for updateColors.
        colorBuffer = new float[vertexCount * 4];
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
    }

}
