/*
 * Draws constellation artwork as a textured sphere: the constructor loads one alpha texture into
 * the inherited sphere mesh at 50 by 50 resolution, and the fragment shader comes from the
 * textured emission resource. Shader setup runs at once unless initializeLater is true.
 */
package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderSourceReader;

public final class ConstellationArtSphere extends SkyRenderable {
    public ConstellationArtSphere(Context context, boolean initializeLater, float radiusFactor, boolean isLight) {
        this.context = context;
        celestialBody = null;

        this.initializeLater = initializeLater;

        setLightingEnabled(isLight);
        // Only position and texture coordinates are named, so no normals reach the shader.
        setAttributeNames(new String[]{"a_Position",
                "a_TexCoordinate"});

        // Get textures
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmapConst = com.sollazo.mobileobservatoryfree.tools.BitmapUtils.decodeResourceWithOptions(context.getResources(), R.drawable.constellation_arts_alpha, options);

        // The radius equals radiusFactor; both counts are 50, half of what the atmosphere dome
        // uses.
        sphere.create(50,
                50,
                (1f * radiusFactor) * 1.0f,
                1.0f,
                false,
                new Bitmap[]{bitmapConst}
        );

        if (!initializeLater)
            initialize(context);
    }

    @Override
    public String getFragmentShaderSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_tex_and_emission);
    }
}
