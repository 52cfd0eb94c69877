/*
 * Draws one textured, lit sphere layer through the shader locations that an EarthRenderer holds,
 * choosing them by index. The layer's texture goes to unit 0 and textureIds[2] goes to unit 1.
 * Each attribute buffer is bound from position 0, and the model-view and model-view-projection
 * matrices are rebuilt from the stored matrices on every call. Face culling and the three
 * attribute arrays are switched on only for the draw and switched off again afterwards.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class SphereLayerRenderer extends BaseLayerRenderer {


    /**
     * index selects both the EarthRenderer's program locations and the layer texture, so it must
     * be a valid index into both arrays.
     */
    public void draw(EarthRenderer earthRenderer, int index) {
        // Pass the color to the shader
        GLES20.glUniform4fv(earthRenderer.colorLocations[index], 1, color, 0);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // cullFace decides which winding side of the sphere is discarded while this layer is
        // drawn.
        GLES20.glCullFace(cullFace);

        GLES20.glUniform1i(earthRenderer.textureLocations[index], 0);
        GLES20.glUniform1i(earthRenderer.cloudTextureLocations[index], 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[index]); // earth texture

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[2]); // overlay texture

        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(earthRenderer.positionLocations[index], 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(earthRenderer.positionLocations[index]);

        normalBuffer.position(0);
        GLES20.glVertexAttribPointer(earthRenderer.normalLocations[index], 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
        GLES20.glEnableVertexAttribArray(earthRenderer.normalLocations[index]);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(earthRenderer.texCoordLocations[index], 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(earthRenderer.texCoordLocations[index]);

        Matrix.multiplyMM(scratchMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(earthRenderer.mvMatrixLocations[index], 1, false, scratchMatrix, 0);
        // scratchMatrix first holds the model-view, which is sent as its own uniform, and is then
        // overwritten with projection times model-view.
        Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, scratchMatrix, 0);
        GLES20.glUniformMatrix4fv(earthRenderer.mvpMatrixLocations[index], 1, false, scratchMatrix, 0);

        GLES20.glUniform3f(earthRenderer.lightPosLocations[index], lightPosInEye[0], lightPosInEye[1], lightPosInEye[2]);
        GLES20.glUniform3f(earthRenderer.eyePosLocations[index], eyePos[0], eyePos[1], eyePos[2]);

        // Vertex count of the strip. For example, lonSteps 36 and latSteps 18 give 37·2·17 + 2 =
        // 1260 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, (lonSteps + 1) * 2 * (latSteps - 1) + 2);

        GLES20.glDisable(GLES20.GL_CULL_FACE);

        GLES20.glDisableVertexAttribArray(earthRenderer.positionLocations[index]);
        GLES20.glDisableVertexAttribArray(earthRenderer.normalLocations[index]);
        GLES20.glDisableVertexAttribArray(earthRenderer.texCoordLocations[index]);

    }
}
