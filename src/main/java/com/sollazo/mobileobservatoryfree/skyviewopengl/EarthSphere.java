/*
 * Builds the Earth from two meshes and three shader programs: day, night and clouds, each filling
 * slot 0, 1 or 2 of the location arrays once it is linked. The constructor decodes the city-light
 * and cloud textures, gets the surface bitmap from ObjectCoordinatesManager, and rebuildMeshes
 * makes a surface mesh with all three textures plus a slightly larger cloud mesh with only the
 * cloud texture. updateMatrices forwards the shared view, projection, light and model matrices to
 * the inherited sphere, both meshes and the atmosphere renderer.
 */
package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderProgram;
import com.sollazo.mobileobservatoryfree.opengl2.ShaderSourceReader;
import com.sollazo.mobileobservatoryfree.opengl2.StarFieldRenderer;
import com.sollazo.skyview.TraceRecorder;

public class EarthSphere extends SkyRenderable {

    /**
     * Surface mesh, created with all three textures.
     */
    private final EarthMesh earthMesh;

    /**
     * Cloud shell, created 2% larger than the surface mesh with only the cloud texture.
     */
    private final EarthMesh cloudMesh;

    /**
     * Each array holds one location per program, with index 0 for day, 1 for night and 2 for
     * clouds, filled by storeLocations; a name a program lacks yields -1 there.
     */
    final int[] mvpMatrixLocations = new int[3];
    final int[] mvMatrixLocations = new int[3];
    final int[] lightPosLocations = new int[3];
    final int[] eyePosLocations = new int[3];
    final int[] textureLocations = new int[3];
    final int[] cloudTextureLocations = new int[3];
    final int[] positionLocations = new int[3];
    final int[] normalLocations = new int[3];
    final int[] texCoordLocations = new int[3];
    final int[] colorLocations = new int[3];

    private ShaderProgram earthShader;
    private ShaderProgram nightShader;
    private ShaderProgram cloudShader;

    public EarthSphere(CelestialBody celestialBody, Context appContext, boolean initializeLater, float ellipsoidFactor, float earthSize, boolean isLight) {
        earthMesh = new EarthMesh();
        cloudMesh = new EarthMesh();

        new TraceRecorder();
        this.context = appContext;
        this.celestialBody = celestialBody;
        sizeScale = earthSize;
        this.initializeLater = initializeLater;
        setLightingEnabled(isLight);

        // Day side of the earth
        earthShader = new ShaderProgram() {
            @Override
            public String getFragmentSource() {
                return ShaderSourceReader.readRawResource(appContext, R.raw.per_pixel_fragment_shader_earth);
            }

            @Override
            public String getVertexSource() {
                return ShaderSourceReader.readRawResource(appContext, R.raw.per_pixel_vertex_shader_earth);
            }

            // Runs once the program is linked and stores its locations in slot 0; the night and
            // cloud programs use slots 1 and 2.
            @Override
            public void onLinked(int shaderProgram) {
                storeLocations(shaderProgram, 0);
            }
        };
        // Night side of the earth
        nightShader = new ShaderProgram() {
            @Override
            public String getFragmentSource() {
                return ShaderSourceReader.readRawResource(appContext, R.raw.per_pixel_fragment_shader_earth_night);
            }

            @Override
            public String getVertexSource() {
                return ShaderSourceReader.readRawResource(appContext, R.raw.per_pixel_vertex_shader_earth);
            }

            @Override
            public void onLinked(int shaderProgram) {
                storeLocations(shaderProgram, 1);
            }
        };
        // All three programs share the earth vertex shader and differ only in their fragment
        // shader.
        cloudShader = new ShaderProgram() {
            @Override
            public String getFragmentSource() {
                return ShaderSourceReader.readRawResource(appContext, R.raw.per_pixel_fragment_shader_clouds);
            }

            @Override
            public String getVertexSource() {
                return ShaderSourceReader.readRawResource(appContext, R.raw.per_pixel_vertex_shader_earth);
            }

            @Override
            public void onLinked(int shaderProgram) {
                storeLocations(shaderProgram, 2);
            }
        };

        // The same three attribute names go to every program, so the same mesh attribute layout
        // fits each of them.
        earthShader.bindAttributes(new String[]{"a_Position",
                "a_Normal",
                "a_TexCoordinate"});
        nightShader.bindAttributes(new String[]{"a_Position",
                "a_Normal",
                "a_TexCoordinate"});
        cloudShader.bindAttributes(new String[]{"a_Position",
                "a_Normal",
                "a_TexCoordinate"});

        // The radius is in units of 1e5 km times earthSize; for example 6400 km at earthSize 1
        // gives 0.064. celestialBody is dereferenced here, so a null body throws.
        radius = (float) (celestialBody.getRadiusKm() * 1e-5 * earthSize);

        // Passes the inherited datePosition as it stands at this point of construction.
        ObjectCoordinatesManager coordinateManager = ObjectCoordinatesManager.getInstance(appContext, datePosition);

        // Get textures
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap cityLightTexture = com.sollazo.mobileobservatoryfree.tools.BitmapUtils.decodeResourceWithOptions(appContext.getResources(), R.drawable.map_earth_night_2048, options);
        Bitmap cloudTexture = com.sollazo.mobileobservatoryfree.tools.BitmapUtils.decodeResourceWithOptions(appContext.getResources(), R.drawable.earth_cloud_map_2048, options);
        // Order matters: index 0 is the surface map, 1 city lights and 2 clouds, and rebuildMeshes
        // picks index 2 for the cloud mesh.
        Bitmap[] textures = new Bitmap[]{coordinateManager.getOrLoadBitmap(appContext, celestialBody.getObjectId(), celestialBody.getTextureVariant(appContext)),
                cityLightTexture,
                cloudTexture};
        rebuildMeshes(appContext, earthSize, textures);

        // Created with 1 and earthSize; updateMatrices later gives it only the view and projection
        // matrices.
        atmosphereMesh = new StarFieldRenderer(appContext, 1, earthSize);

        sphere.init(appContext);

        if (!initializeLater)
            initialize(appContext);
    }

    /**
     * Called from each program's onLinked with that program's slot index, so it needs the freshly
     * linked program handle.
     */
    private void storeLocations(int skyRenderProgram, int index) {
        mvpMatrixLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_MVPMatrix");
        mvMatrixLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_MVMatrix");
        lightPosLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_LightPos");
        eyePosLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_EyePos");
        textureLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_Texture");
        cloudTextureLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_CloudTexture");
        positionLocations[index] = GLES20.glGetAttribLocation(skyRenderProgram, "a_Position");
        normalLocations[index] = GLES20.glGetAttribLocation(skyRenderProgram, "a_Normal");
        texCoordLocations[index] = GLES20.glGetAttribLocation(skyRenderProgram, "a_TexCoordinate");
        colorLocations[index] = GLES20.glGetUniformLocation(skyRenderProgram, "u_Color");
    }

    @Override
    public void rebuildMeshes(Context context, float size, Bitmap[] textures) {
        sizeScale = size;
        radius = (float) (celestialBody.getRadiusKm() * 1e-5 * size);
        earthMesh.create(100,
                100,
                radius,
                celestialBody.getAspect(),
                true,
                textures
        );
        // The cloud mesh only uses the cloud texture
        Bitmap[] cloudTextures = textures;
        // A non-null array must have at least three entries, else indexing 2 throws; a null array
        // is passed on to the cloud mesh unchanged.
        if (cloudTextures != null) cloudTextures = new Bitmap[]{textures[2]};

        cloudMesh.create(100,
                100,
                radius * 1.02f,
                celestialBody.getAspect(),
                true,
                cloudTextures
        );
        Log.d("setRadiusScale", celestialBody.getName(this.context) + " " + radius);
    }

    @Override
    public void updateMatrices(final float[] viewMatrix, final float[] projectionMatrix, final float[] lightPosInEyeSpace, final float[] lightPosition) {
        // References are stored, so later changes the owner makes to these arrays are seen
        // directly.
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = projectionMatrix;

        sphere.setViewMatrix(viewMatrix);
        sphere.setProjectionMatrix(projectionMatrix);
        sphere.setModelMatrix(modelMatrix);

        earthMesh.setViewMatrix(viewMatrix);
        earthMesh.setProjectionMatrix(projectionMatrix);
        earthMesh.setLightPosInEyeSpace(lightPosInEyeSpace);
        earthMesh.setLightPosition(lightPosition);
        earthMesh.setModelMatrix(modelMatrix);

        cloudMesh.setViewMatrix(viewMatrix);
        cloudMesh.setProjectionMatrix(projectionMatrix);
        cloudMesh.setLightPosInEyeSpace(lightPosInEyeSpace);
        cloudMesh.setLightPosition(lightPosition);
        cloudMesh.setModelMatrix(modelMatrix);

        // The atmosphere renderer receives only the view and projection matrices, not the light or
        // model data.
        atmosphereMesh.setMatrices(viewMatrix, projectionMatrix);
    }
}
