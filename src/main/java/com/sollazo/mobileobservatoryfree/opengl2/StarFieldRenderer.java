/*
 * Draws stars as textured GL points, each with its own position, RGBA colour and point size stored
 * in three direct float buffers. One constructor fills the buffers from the star catalog held by
 * ObjectCoordinatesManager. The other allocates zeroed slots for a fixed count, which callers fill
 * one at a time through setStarData or setStarDataFast. Point size grows with brightness as
 * 50·10^(-0.18·magnitude); points that would be smaller than the minimum are held at the minimum,
 * and their alpha shrinks instead. draw binds the texture loaded in the constructor, sets the
 * matrices and issues a single GL_POINTS call for starCount points.
 */
package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class StarFieldRenderer extends ShaderProgram {
    /**
     * The context is kept so the shader sources can be read when the program is built.
     */
    private final Context context;

    /** Texture handle. */
    private int textureId = 0;
    
    /** Additional constants. */
    private final static int POSITION_DATA_SIZE = 3;
    /**
     * Number of floats per star in the position and colour buffers. Every buffer offset is id
     * multiplied by one of these constants.
     */
    private final static int COLOR_DATA_SIZE = 4;

	// number of stars
	private int starCount = 0;

    /** This will be used to pass in the transformation matrix. */
    private int mvpMatrixLocation;
    private int mvMatrixLocation;
    /** This will be used to pass in the texture. */
    private int baseMapLocation;
    /** This will be used to pass in model position information. */
    private int positionLocation;
    private int pointSizeLocation;
    /** This will be used to pass in model color information. */
    private int colorLocation;

    /**
     * Direct buffers indexed by star slot: four colour floats, three position floats and one size
     * float per star.
     */
    private FloatBuffer colorBuffer;
    private FloatBuffer positionBuffer;
    private FloatBuffer sizeBuffer;
    
    private final float whiteBlueColor[] = new float[] {165f/255f, 185f/255f, 1f};
    private final float paleBlueColor[] = new float[] {170f/255f, 191f/255f, 1f};
    private final float bluishWhiteColor[] = new float[] {202f/255f, 216f/255f, 1f};
    private final float whiteColor[] = new float[] {251f/255f, 248f/255f, 1f};
    private final float yellowWhiteColor[] = new float[] {1f, 244f/255f, 232f/255f};
    private final float orangeWhiteColor[] = new float[] {1f, 215f/255f, 174f/255f};
    private final float orangeColor[] = new float[] {1f, 187f/255f, 123f/255f};
    /**
     * Palette indexed by spectral type code, in the order the init methods add it: codes 0 to 6,
     * bluest first.
     */
    private final ArrayList<float[]> colorList = new ArrayList<>(); 
    
    public StarFieldRenderer(Context context, int starCount, float forcedStarSize) {
    	this.context = context;
    	
        bindAttributes(new String[]{"a_Position", "a_Color", "a_PointSize"});
        
        // Every slot starts at the origin with zero size and zero alpha until setStarData or
        // setStarDataFast fills it.
        initBuffers(starCount, 100.0f);

        textureId = TexturedQuadRenderer.loadTextureFromResource(context, R.drawable.airy_disc_2);
    }
    
    public StarFieldRenderer(Context context, DatePosition datePosition, float forcedStarSize, boolean reducedSize) {
    	this.context = context;
    	// This call has to come before initFromCatalog, because the catalog point sizes and their
    	// minimum are multiplied by sizeScale.
    	setReducedSize(reducedSize);
        
        bindAttributes(new String[]{"a_Position", "a_Color", "a_PointSize"});
        
        initFromCatalog(datePosition, forcedStarSize);

        textureId = TexturedQuadRenderer.loadTextureFromResource(context, R.drawable.airy_disc_2);
    }
    
    private void initBuffers(int starCount, float size) {
        colorList.add(whiteBlueColor);
        colorList.add(paleBlueColor);
        colorList.add(bluishWhiteColor);
        colorList.add(whiteColor);
        colorList.add(yellowWhiteColor);
        colorList.add(orangeWhiteColor);
        colorList.add(orangeColor);    

        // Buffers start out zeroed; the star data is filled in later.
        float[] color = new float[starCount * COLOR_DATA_SIZE];
        float[] position = new float[starCount * POSITION_DATA_SIZE];
        float[] particleSize = new float[starCount];
        
        this.starCount = starCount;
        colorBuffer = toFloatBuffer(color);
        positionBuffer = toFloatBuffer(position);
        sizeBuffer = toFloatBuffer(particleSize);

    }
    
	/**
	 * Fills the buffers from every catalog star. Each RA/Dec pair is placed at a fixed distance,
	 * coloured by its spectral type code and sized by its magnitude.
	 */
	private void initFromCatalog(DatePosition datePosition,  float starSize) {
        ObjectCoordinatesManager objectCoordinatesManager = ObjectCoordinatesManager.getInstance(context, datePosition);
        StarCatalog stars = objectCoordinatesManager.starArray;
        
        int starCount = stars.getSize();
        int positionCount = stars.getSize()*3;
        
        colorList.add(whiteBlueColor);
        colorList.add(paleBlueColor);
        colorList.add(bluishWhiteColor);
        colorList.add(whiteColor);
        colorList.add(yellowWhiteColor);
        colorList.add(orangeWhiteColor);
        colorList.add(orangeColor);    

        float[] color = new float[starCount * COLOR_DATA_SIZE];
        float[] position = new float[positionCount];
        float[] particleSize = new float[stars.getSize()];

        Vector3 equatorialCoordinates = new Vector3();
        SkyCoordinate cartesianCoordinates = new SkyCoordinate();
        // Radius at which all stars are placed. For example, a starSize of 1 gives 9000.
        double distanceAuMlt = starSize * 10000.0 * 0.9f;
        for (int i = 0; i < stars.getSize(); i++) {
            int idxMult = i*POSITION_DATA_SIZE;
        	// Converts RA/Dec to a vector at that radius, passing a fixed constant, then converts
        	// the vector into the Cartesian form stored in the position buffer.
        	AstroMath.transformRaDec(stars.getRa(i), stars.getDec(i), distanceAuMlt,  0.409092804, equatorialCoordinates);        	
            SphericalGeometry.fillCartesian(equatorialCoordinates.x, equatorialCoordinates.y, equatorialCoordinates.z, cartesianCoordinates);
            position[idxMult + 0] = (float)cartesianCoordinates.x;
            position[idxMult + 1] = (float)cartesianCoordinates.y;
            position[idxMult + 2] = (float)cartesianCoordinates.z;
            
            idxMult = i*COLOR_DATA_SIZE;
            // A spectral code outside 0 to 6 throws IndexOutOfBoundsException here.
            float[] starTypeColor = colorList.get(stars.getSpecTypeCode()[i]);
        	color[idxMult + 0] = starTypeColor[0];
        	color[idxMult + 1] = starTypeColor[1];
        	color[idxMult + 2] = starTypeColor[2];
        	color[idxMult + 3] = 1.0f;
        	
        	// With sizeScale 1, magnitude 0 gives a size of 50 and magnitude 5 gives about 6.3.
        	// Magnitude 6 gives about 4.2, which falls below the minimum of 5.
        	particleSize[i] = (float)(50.0f * sizeScale * Math.pow(10, -0.18f*stars.getMagnitude(i)));
        	// Faint stars keep the minimum size and fade out through alpha instead
        	if (particleSize[i] < 5.0f * sizeScale)
        	{
        		// For magnitude 6 at full scale, s = 4.16/5 ≈ 0.83 and the size is raised to 5. In
        		// reduced mode the minimum is 2.
        		float s = particleSize[i] / (5.0f * sizeScale);
    			color[idxMult + 0] = starTypeColor[0]*1.0f;
    			color[idxMult + 1] = starTypeColor[1]*1.0f;
    			color[idxMult + 2] = starTypeColor[2]*1.0f;
    			color[idxMult + 3] = s;
    			particleSize[i] = 5.0f * sizeScale;
        	}
        }
        this.starCount = stars.getSize();
        
        colorBuffer = toFloatBuffer(color);
        positionBuffer = toFloatBuffer(position);
        sizeBuffer = toFloatBuffer(particleSize);

    }
    
    /**
     * GL reads vertex attributes from direct buffers in native byte order, at 4 bytes per float.
     * The position is rewound so the buffer is read from its start.
     */
    private static FloatBuffer toFloatBuffer(float[] data) {
    	// Initialize the buffers.
        final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        
        final FloatBuffer buffer = byteBuffer.asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }
    
    @Override
    public String getFragmentSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_fragment_shader_stars);
    }
    
    @Override
    public String getVertexSource() {
        return ShaderSourceReader.readRawResource(context, R.raw.per_pixel_vertex_shader_stars);
    }
    
    @Override
    public void onLinked(int programHandle) {
        // Retrieve uniform locations for the shader program.
        mvpMatrixLocation = GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix");
        mvMatrixLocation = GLES20.glGetUniformLocation(programHandle, "u_MVMatrix");
        positionLocation = GLES20.glGetAttribLocation(programHandle, "a_Position");
        pointSizeLocation = GLES20.glGetAttribLocation(programHandle, "a_PointSize");
        colorLocation = GLES20.glGetAttribLocation(programHandle, "a_Color");
        
        baseMapLocation = GLES20.glGetUniformLocation(programHandle, "u_baseMap");
    }
    
    @Override
    public void setReducedSize(boolean doReduceSize) {
		reducedSize = doReduceSize;
		// Reduced mode scales catalog points, including their minimum size, to 0.4. Only
		// initFromCatalog reads sizeScale, so changing it later leaves existing points unchanged.
		sizeScale = reducedSize ? 0.4f : 1.0f;
    }
    
    public void draw() {
    	GLES20.glUseProgram(programId);
    	
    	// With an identity model matrix, the model-view is just the view matrix.
    	Matrix.setIdentityM(modelMatrix, 0);

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        
        // enable blending for alpha 
        GLES20.glEnable(GLES20.GL_BLEND);
        // Each star is weighted by its source alpha, so faint stars with a small alpha contribute
        // little.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_DST_ALPHA);

        // Depth testing is turned off so that every point is blended; it is not turned back on at
        // the end of draw.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        
        // Pass in the position information
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, POSITION_DATA_SIZE, GLES20.GL_FLOAT, false,
                0, positionBuffer);        
        
        GLES20.glEnableVertexAttribArray(positionLocation);
        
        sizeBuffer.position(0);
        GLES20.glVertexAttribPointer(pointSizeLocation, 1, GLES20.GL_FLOAT, false,
                0, sizeBuffer);
        
        GLES20.glEnableVertexAttribArray(pointSizeLocation);
        
        // Pass in the color information
        colorBuffer.position(0);
        GLES20.glVertexAttribPointer(colorLocation, COLOR_DATA_SIZE, GLES20.GL_FLOAT, false,
                0, colorBuffer);
        
        GLES20.glEnableVertexAttribArray(colorLocation);
        
        // Model-view matrix: view * model.
        Matrix.multiplyMM(scratchMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixLocation, 1, false, scratchMatrix, 0);
        
        // Model-view-projection matrix: projection * model-view.
        Matrix.multiplyMM(scratchMatrix, 0, projectionMatrix, 0, scratchMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, scratchMatrix, 0);
        
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);   

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(baseMapLocation, 0);

        // Draws only the first starCount slots.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, starCount);
        
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(pointSizeLocation);
        GLES20.glDisableVertexAttribArray(colorLocation);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_TEXTURE_2D);
    }  
    
    /**
     * Overwrites slot id with a white star, so id must be below the slot count. Unlike the catalog
     * path, this method does not apply sizeScale.
     */
    public void setStarData(int id, float x, float y, float z, double magnitude, float alphaMult) {
    	float[] size = new float[1];     
        
    	// Above magnitude -2.03539 the size follows the catalog curve, and brighter objects switch
    	// to a flatter curve plus 50. Both branches give about 116 at the switch. At magnitude -10
    	// the flatter curve gives about 249, where the steep curve would give about 3155.
    	if (magnitude > -2.03539)
    	{    		
    		double magnitude2 = magnitude;
    		size[0] = (float)(50.0f *  Math.pow(10,-0.18f*magnitude2));
    	} else
    	{
    		size[0] = (float)(50.0f * Math.pow(10,-0.06f*magnitude)) + 50.0f;
    	}
    	
    	float[] color = new float[] { 1.0f, 1.0f, 1.0f, alphaMult };
    	
    	
        // Faint stars keep the minimum size and fade out through alpha instead
        if (size[0] < 5.0f)
        {
        	color[0] = 1.000f*1.0f;
        	color[1] = 1.000f*1.0f;
        	color[2] = 1.000f*1.0f;
        	// This replaces alphaMult, so a faint star ignores the caller's alpha. For example, a
        	// size of 2.5 gives an alpha of 0.5.
        	color[3] = size[0]/5.0f;
        	
        	size[0] = 5.0f;
        }
        
        colorBuffer.put(id*COLOR_DATA_SIZE +0, color[0]);
        colorBuffer.put(id*COLOR_DATA_SIZE +1, color[1]);
        colorBuffer.put(id*COLOR_DATA_SIZE +2, color[2]);
        colorBuffer.put(id*COLOR_DATA_SIZE +3, color[3]);
        
        sizeBuffer.put(id+0,  size[0]);
        
        positionBuffer.put(id*POSITION_DATA_SIZE +0, x);
        positionBuffer.put(id*POSITION_DATA_SIZE +1, y);
        positionBuffer.put(id*POSITION_DATA_SIZE +2, z);        
    }
    
    /**
     * Works like setStarData but always uses the single 10^(-0.18·magnitude) curve, so very bright
     * objects grow much larger. For example, magnitude -6 gives about 50·12 ≈ 601.
     */
    public void setStarDataFast(int id, float x, float y, float z, double magnitude, float alphaMult) {
    	float[] size = new float[1];
    	size[0] = (float)(50.0f * Math.pow(10,-0.18f*magnitude));
    	
    	float[] color = new float[] { 1.0f, 1.0f, 1.0f, alphaMult };
    	
    	
        // Faint stars keep the minimum size and fade out through alpha instead
        if (size[0] < 5.0f)
        {
        	color[0] = 1.000f*1.0f;
        	color[1] = 1.000f*1.0f;
        	color[2] = 1.000f*1.0f;
        	color[3] = size[0]/5.0f;
        	
        	size[0] = 5.0f;
        }
        
        colorBuffer.put(id*COLOR_DATA_SIZE +0, color[0]);
        colorBuffer.put(id*COLOR_DATA_SIZE +1, color[1]);
        colorBuffer.put(id*COLOR_DATA_SIZE +2, color[2]);
        colorBuffer.put(id*COLOR_DATA_SIZE +3, color[3]);
        
        sizeBuffer.put(id+0,  size[0]);
        
        positionBuffer.put(id*POSITION_DATA_SIZE +0, x);
        positionBuffer.put(id*POSITION_DATA_SIZE +1, y);
        positionBuffer.put(id*POSITION_DATA_SIZE +2, z);        
    }
    
}
