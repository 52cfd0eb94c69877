/*
 * Renders a solar-system body the way PlanetRenderer2 does, and adds a lens flare and a halo point
 * whose brightness falls with the eye's distance from the centre. setSurfaceSize is the only place
 * the flare is initialised, so it has to run before drawFlare. setMatrices passes each frame's
 * matrices on to the quad renderer and the flare, so call it before drawing.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

public final class SolarObjectRenderer extends PlanetRenderer2 {
    private final TexturedQuadRenderer glowStarField = new TexturedQuadRenderer();
    private final LensFlare lensFlare = new LensFlare();

    public SolarObjectRenderer(CelestialBody solarSystemObject, Context context, boolean drawWireframe,
                                               float x, float y, boolean drawTexture) {
        super(solarSystemObject, context, drawWireframe, x, y, drawTexture);
        glowStarField.initShader(context);

        if (!drawWireframe) {
            final int glowTextureId = TexturedQuadRenderer.loadTextureFromResource(context, R.drawable.flare_sparkle);
        }
    }

    @Override
    public void setSurfaceSize(float width, float height) {
        super.setSurfaceSize(width, height);
        // The flare is set up again on every surface change and centred on the surface. For
        // example, a 1080 by 1920 surface centres it at (540, 960).
        lensFlare.init(context, width, height, width / 2, height / 2);
    }

    @Override
    public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix, float[] mLightPosInEyeSpace, float[] eyeposition) {
        super.setMatrices(viewMatrix, mProjectionMatrix, mLightPosInEyeSpace, eyeposition);
        glowStarField.setProjectionMatrix(viewMatrix);
        glowStarField.setViewMatrix(mProjectionMatrix);
        glowStarField.setModelMatrix(modelMatrix);
        lensFlare.updateMatrices(viewMatrix, mProjectionMatrix, modelMatrix);
    }

    public final void drawFlare(double magnitude) {
        // The flare is drawn only when the third screen coordinate is positive, and the fourth
        // coordinate is passed to it as the size.
        if (screenCoords[2] > 0) {
            lensFlare.setPosition(screenCoords[0], screenCoords[1], screenCoords[3], (float)magnitude);
            lensFlare.draw();
        }
    }

    /** Fraction of the Sun's disc covered by the bodies in front of it: dims the flare. */
    public void setOcclusion(double occlusion) {
        lensFlare.setOcclusion(occlusion);
    }

    @Override
    public String getFragmentSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_emission);
    }

    @Override
    protected void drawHalo(float[] eyeposition) {
        if (halo != null) {
            // The halo is skipped at sizes of 50 or more. At a size of 35, alpha works out to 1 -
            // 15/30 = 0.5.
            if (screenCoords[3]<50) {
                // Halo fades out as its on-screen size grows from 20 to 50
                float alpha =  Math.max(0, 1 - (screenCoords[3] - 20) / 30);
                double distanceFromCenterM = vectorLength(eyeposition);
                double distanceFromCenterAU = distanceFromCenterM / 1495.978707;
                // This simplifies to -6 + 5·log10(d), so d = 1 gives -6 and d = 10 gives -1: the
                // halo dims by five magnitudes for each tenfold increase in distance.
                double mag  = -6 -Math.log10(1/(distanceFromCenterAU*distanceFromCenterAU)) * 2.5;
                // Only slot 0 of the halo is written, so it draws a single point at the body's
                // world position.
                halo.setStarDataFast(0, (float) worldPosition[0], (float) worldPosition[1], (float) worldPosition[2], mag, alpha);
                halo.draw();
            }
        }
    }
}
