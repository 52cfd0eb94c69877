/*
 * Places a comet in the scene as a textured mesh and positions it for a given date. The
 * constructor loads the comet texture into its own opengl2 SphereMesh, updateMatrices gives the
 * shared view, projection and model matrices to both the inherited sphere and that mesh, and
 * bindShaderLocations lets the mesh read its handles from the linked program. updatePosition
 * converts the body's position to scene units of 1e5 km scaled by distanceFactor, and positionMode
 * chooses where the position and rotation axis come from.
 */
package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderSourceReader;

/**
 * Renders a comet with a textured mesh
 */
public class CometSphere extends SkyRenderable {
    /**
     * Holds the comet geometry and texture, separate from the inherited sphere.
     */
    private final com.sollazo.mobileobservatoryfree.opengl2.SphereMesh cometMesh;

    public CometSphere(CelestialBody celestialBody, Context context, boolean initializeLater, float ellipsoidFactor, float cometSize, boolean isLight) {
        cometMesh = new com.sollazo.mobileobservatoryfree.opengl2.SphereMesh();

        this.context = context;
        this.celestialBody = celestialBody;
        sizeScale = cometSize;
        this.initializeLater = initializeLater;
        setLightingEnabled(isLight);
        // cometSize sets both sizeScale and radius; for example cometSize 2 gives radius 0.2.
        radius = (float) (cometSize * 0.1);
        setAttributeNames(new String[]{"a_Position",
                "a_Normal",
                "a_TexCoordinate"});

        sphere.init(context);

        // Get textures
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap uniTexture = com.sollazo.mobileobservatoryfree.tools.BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.comet_map, options);

        // The mesh uses 100 and 50 as counts and half of cometSize as its size, so cometSize 2
        // builds it at 1.0.
        cometMesh.init(100,
                50,
                cometSize * 0.5f,
                0.1f,
                true,
                context,
                uniTexture);

        if (!initializeLater)
            initialize(context);
    }

    @Override
    public void updateMatrices(final float[] viewMatrix, final float[] projectionMatrix, final float[] lightPosInEyeSpace, final float[] lightPosition) {
        // The arrays are stored by reference, so later changes made by the owner are seen without
        // another call.
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;

        sphere.setViewMatrix(viewMatrix);
        sphere.setProjectionMatrix(projectionMatrix);
        // The same inherited modelMatrix array is shared by both meshes.
        sphere.setModelMatrix(modelMatrix);

        cometMesh.setViewMatrix(viewMatrix);
        cometMesh.setProjectionMatrix(projectionMatrix);
        cometMesh.setModelMatrix(modelMatrix);
    }

    @Override
    public String getFragmentShaderSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_emission);
    }

    @Override
    public void bindShaderLocations(int shaderProgram) {
        // Handles are read into the comet mesh, not the inherited sphere.
        cometMesh.loadHandles(shaderProgram);
    }

    @Override
    public void updatePosition(DatePosition simulationDatePosition, double distanceFactor) {
        // Without a body nothing is updated, not even datePosition.
        if (celestialBody == null)
            return;

        // A copy is kept so that later changes to the caller's object don't move this comet.
        datePosition = simulationDatePosition.copy();
        sphericalPosition = celestialBody.getEquatorialPosition(simulationDatePosition);
        // Mode 1 uses the equatorial position and the body's pole as given; mode 0 uses
        // getCurrentPosition and converts the pole from ecliptic to equatorial; any other mode
        // only refreshes datePosition and sphericalPosition.
        switch (positionMode) {
            case 1:
                // astronomical units to units of 1e5 km
                sphericalPosition.setRadius(sphericalPosition.getRadius() * 1.495978707e8 * 1e-5 * distanceFactor);

                // For example 1 AU at distanceFactor 1 becomes 1.495978707e8 * 1e-5 = 1495.978707
                // units before conversion to Cartesian.
                setPosition(cartesianPosition = DistanceMath.cartesianOf(sphericalPosition));

                Vector3 equ = celestialBody.getRotationPole();
                equ.normalize();
                // rotationAxis becomes the same object getRotationPole returned, normalized in
                // place.
                rotationAxis = equ;
                break;
            case 0:
                currentPosition = celestialBody.getCurrentPosition();
                currentPosition.setRadius((float) (currentPosition.getRadius() * 1.495978707e8 * 1e-5 * distanceFactor));

                setPosition(cartesianPosition = SphericalGeometry.cartesianOf(currentPosition));

                // 0.4093197 rad is the obliquity of the ecliptic
                AstroMath.eclipticToEquatorial(celestialBody.getRotationPole(), 0.4093197, rotationAxis);
                // The conversion writes into the existing rotationAxis, which is then scaled to
                // unit length.
                rotationAxis.normalize();
                break;
        }

        Math.toDegrees(celestialBody.getRotationAngle());
    }
}
