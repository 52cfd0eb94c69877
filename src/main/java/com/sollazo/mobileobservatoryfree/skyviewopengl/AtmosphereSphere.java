/*
 * Draws a textured sky dome whose shading follows the sun and the moon. The constructor loads one
 * sky texture into the inherited sphere mesh, and draw() turns the equatorial positions of both
 * bodies at the current datePosition into horizontal coordinates and passes them to the atmosphere
 * shaders as uniforms. The view and projection matrices come from the owner through the inherited
 * setters, while each draw receives a model matrix and works on its own copy. Every draw renders
 * the same triangle strip twice: first with the attenuation flag on, then additively with it off.
 */
package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.opengl.Quaternion;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderSourceReader;

import java.util.Arrays;

/**
 * Sky dome that draws the atmosphere depending on the positions of the sun and the moon.
 */
public final class AtmosphereSphere extends SkyRenderable {

    /**
     * Sent unchanged as u_Color on every draw; all four components are 1.
     */
    private final float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    /**
     * Created once here and queried on every draw, so each frame recomputes both positions for
     * whatever datePosition holds at that moment.
     */
    private SunCalculator sunEphemeris;
    private MoonCalculator moonEphemeris;

    /**
     * radiusFactor scales the dome radius, isLight sets the base class lighting flag, and
     * isInitializeLater postpones the shader setup.
     */
    public AtmosphereSphere(Context context, boolean isInitializeLater, float radiusFactor, boolean isLight) {
        sunEphemeris = new SunCalculator();
        moonEphemeris = new MoonCalculator();
        this.context = context;
        celestialBody = null;

        initializeLater = isInitializeLater;

        setLightingEnabled(isLight);
        // Only position and texture coordinates are named, so the atmosphere shaders get no
        // normals.
        setAttributeNames(new String[]{"a_Position",
                "a_TexCoordinate"});

        // Get textures
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decoded with default options; the resulting bitmap is handed to the mesh below as its
        // only texture.
        Bitmap bitmapHDR = com.sollazo.mobileobservatoryfree.tools.BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.skydome128, options);

        // Both counts are 100 and the radius is just radiusFactor, so AtmosphereDrawer's factor of
        // 1 gives a unit dome; draw() derives its vertex count from these same counts.
        sphere.create(100,
                100,
                (1f * radiusFactor) * 1.0f,
                1.0f,
                false,
                new Bitmap[]{bitmapHDR}
        );

        new Quaternion();
        new Quaternion();

        // Without deferral the GL setup happens right here, so construction must then run with a
        // current GL context, as initBackdrop does from onSurfaceCreated; with deferral initialize
        // must be called before draw.
        if (!initializeLater)
            initialize(context);
    }

    /**
     * Both shader sources are read from raw resources each time they are requested.
     */
    @Override
    public String getVertexShaderSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_vertex_shader_atmosphere);
    }

    @Override
    public String getFragmentShaderSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_atmosphere);
    }

    public final void draw(boolean useAdditiveDrawing, final float[] modelMatrix) {
        // Work on a copy of the model matrix
        float[] newMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);

        // Because the field now points at a copy, the rotation below leaves the caller's array
        // unchanged; AtmosphereDrawer rebuilds its matrix every frame anyway.
        this.modelMatrix = newMatrix;

        // Set our per-vertex lighting program.
        GLES20.glUseProgram(programHandle);

        // Turns the dome by -90 degrees about the Y axis in model space before the view matrix is
        // applied.
        Matrix.rotateM(this.modelMatrix, 0, -90.0F, 0.0F, 1.0F, 0.0F);
        GLES20.glEnable(GLES20.GL_BLEND);

        // With culling and depth testing off, faces of either winding are drawn and the dome
        // neither tests against nor writes depth.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // Set program handles for sphere drawing.
        int mvpUniformSphere = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
        // Locations are looked up on every draw; a name the program lacks returns -1, and uniform
        // calls on -1 are ignored by GL.
        int mvUniform = GLES20.glGetUniformLocation(programHandle, "u_MVMatrix");
        int textureUniformSphere = GLES20.glGetUniformLocation(programHandle, "u_Texture");
        int positionAttribute = GLES20.glGetAttribLocation(programHandle, "a_Position");
        int textureCoordinateAttribute = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
        int colorUniformHandle = GLES20.glGetUniformLocation(programHandle, "u_Color");

        int azimuthSunHandle = GLES20.glGetUniformLocation(programHandle, "u_azSun");
        int altitudeSunHandle = GLES20.glGetUniformLocation(programHandle, "u_altSun");
        int azimuthMoonHandle = GLES20.glGetUniformLocation(programHandle, "u_azMoon");
        int altitudeMoonHandle = GLES20.glGetUniformLocation(programHandle, "u_altMoon");

        int isAttenuationHandle = GLES20.glGetUniformLocation(programHandle, "u_isAttenuation");
        int intensityHandle = GLES20.glGetUniformLocation(programHandle, "u_exposureTime");

        GLES20.glUniform4fv(colorUniformHandle, 1, color, 0);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sphere.getTextureIds()[0]);
        GLES20.glUniform1i(textureUniformSphere, 0);

        Vector3 sunPosition = sunEphemeris.getEquatorialPosition(datePosition);
        Vector3 aa = new Vector3();
        // The sun's equatorial longitude and latitude are converted into horizontal coordinates
        // written into aa, for the observer and time in datePosition.
        AstroMath.equatorialToHorizontal(datePosition, sunPosition.getLongitude(), sunPosition.getLatitude(), aa, ObjectCoordinatesManager.ephemerisSourceB);

        GLES20.glUniform1f(azimuthSunHandle, (float) aa.getAzimuth());
        GLES20.glUniform1f(altitudeSunHandle, (float) aa.getAltitude());
        // Longer exposure while the sun is below the horizon
        GLES20.glUniform1f(intensityHandle, aa.getAltitude() < 0 ? 3000 : 1);

        // Same conversion for the moon, so the shader receives both bodies' azimuth and altitude
        // on every draw.
        Vector3 moonPosition = moonEphemeris.getEquatorialPosition(datePosition);
        Vector3 aaSphericalMoon = new Vector3();
        AstroMath.equatorialToHorizontal(datePosition, moonPosition.getLongitude(), moonPosition.getLatitude(), aaSphericalMoon, ObjectCoordinatesManager.ephemerisSourceB);

        GLES20.glUniform1f(azimuthMoonHandle, (float) aaSphericalMoon.getAzimuth());
        GLES20.glUniform1f(altitudeMoonHandle, (float) aaSphericalMoon.getAltitude());

        // Pass in the position information
        SphereMesh openGLSphere = sphere;
        // Rewinding to position 0 makes GL read from the first vertex; any other buffer position
        // would shift the attribute data.
        openGLSphere.getVertexBuffer().position(0);
        SphereMesh openGLSphere1 = sphere;
        // Three floats per vertex with stride 0, meaning tightly packed positions.
        GLES20.glVertexAttribPointer(positionAttribute, 3, GLES20.GL_FLOAT, false,
                0, openGLSphere1.getVertexBuffer());

        GLES20.glEnableVertexAttribArray(positionAttribute);

        // Set texture
        SphereMesh openGLSphere2 = sphere;
        openGLSphere2.getTexCoordBuffer().position(0);
        SphereMesh openGLSphere3 = sphere;
        // Two floats per texture coordinate, again tightly packed.
        GLES20.glVertexAttribPointer(textureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                openGLSphere3.getTexCoordBuffer());
        GLES20.glEnableVertexAttribArray(textureCoordinateAttribute);

        // mvpMatrix first holds view times model and is uploaded as u_MVMatrix, then is
        // overwritten with projection times that product for u_MVPMatrix, so the two uploads must
        // stay in this order.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, this.modelMatrix, 0);

        // Pass in the modelview matrix.
        GLES20.glUniformMatrix4fv(mvUniform, 1, false, mvpMatrix, 0);

        // This multiplies the modelview matrix by the projection matrix, and stores the result in the MVP matrix
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mvpUniformSphere, 1, false, mvpMatrix, 0);

        GLES20.glBlendFunc(774, 0);

        // The first pass tells the shader to apply attenuation.
        GLES20.glUniform1i(isAttenuationHandle, 1);

        // Draw
        SphereMesh openGLSphere4 = sphere;
        // Each band between stacks is (slices + 1) * 2 vertices and there are stacks - 1 bands
        // plus 2; with 100 and 100 that is 202 * 99 + 2 = 20000 vertices.
        int sphereTriangles = (openGLSphere4.getSlices() + 1) * 2;
        SphereMesh openGLSphere5 = sphere;
        int sphereVerts = sphereTriangles * (openGLSphere5.getStacks() - 1) + 2;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, sphereVerts);

        // Second pass with additive blending
        GLES20.glBlendFunc(1, 1);
        // The second pass draws the same 20000 vertices with attenuation off, so its output adds
        // onto the first pass.
        GLES20.glUniform1i(isAttenuationHandle, 0);
        SphereMesh openGLSphere6 = sphere;
        int sphere2Triangles = (openGLSphere6.getSlices() + 1) * 2;
        SphereMesh openGLSphere7 = sphere;
        int sphere2Verts = sphere2Triangles * (openGLSphere7.getStacks() - 1) + 2;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, sphere2Verts);

        // Only blending and the attribute arrays are switched off here; depth testing stays
        // disabled after draw returns.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(textureCoordinateAttribute);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
