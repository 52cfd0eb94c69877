package com.sollazo.mobileobservatoryfree.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * This class represents a textured mesh of rings around the y axis, arranged
 * by height and longitude. The ring radius grows with the square root of the
 * height, so the surface is a paraboloid.
 * 
 * 
 */
public class SphereMesh {

	// --- Attributes ---
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	protected float radius;
	private int l;
	private int w;
	private Bitmap bitmap;
	private float[] texCoords = null;
	private float scale = 1.0f;
	private final int[] textureId = new int[1];

	// --- Methods ---
	private void uploadTexture(GL10 gl, Context context) {
		// Without a bitmap textureId[0] stays 0, and draw then binds the default texture.
		if (bitmap == null)
			return;

	gl.glGenTextures(1, textureId, 0);
    // ...and bind it
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
    // use Android GLUtils to specify a two-dimensional texture image from our bitmap    
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    // Linear filtering with no mipmaps, so only the base level is used.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
            GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	}

	/**
	 * buffer helper function
	 */
	private static FloatBuffer toFloatBuffer(float[] a) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(a.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer result = byteBuffer.asFloatBuffer();
		result.put(a);
		result.position(0);
		return result;
	}

	/**
	 * Draws the mesh on the passed context.
	 * 
	 * @param gl
	 *            The OpenGLES context
	 */
	public void draw(GL10 gl) {

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glDisable(GL10.GL_CULL_FACE);

		gl.glDisable(GL10.GL_LIGHTING);

		// set the vertex array
		// --------------------------------------------
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		if( texCoords!= null ){
	    gl.glEnable(GL10.GL_TEXTURE_2D);            // Enable Texture Mapping
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // bind the previously generated texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
	    // Set The Texture Pointer To The Texel Array
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		}

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// Draws 2 vertices per longitude step for every row plus one repeated pair: a 20×20 mesh
		// draws 802 vertices.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 2 * (w + 0) * l + 2);

		// Only the texture-coordinate array is turned off. The vertex array, texturing, and the
		// disabled lighting and culling stay as set for the caller.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Generates the vertices for the mesh with the passed size and detail and
	 * the given texture.
	 * 
	 * @param latitudeVertices
	 *            The number of rows
	 * @param longitudeVertices
	 *            The number of vertices in longitude
	 * @param r
	 *            The size of the mesh
	 * @param oblate
	 *            The horizontal scale factor
	 * @param texture
	 *            The texture to use.
	 */
	public void init(final int latitudeVertices, final int longitudeVertices,
			final float r, float oblate, boolean hasBumpmap,
			GL10 gl, Context context,
			Bitmap texture) {

		bitmap = texture;

		uploadTexture(gl, context);

		// scale is never changed from 1.0, so radius equals r.
		radius = scale * r;
		l = latitudeVertices;
		w = longitudeVertices;

		l = latitudeVertices;
		w = longitudeVertices;
		// Room for 2w+2 vertices per row at 3 floats each: 30×30 gives 5580 floats. Only 2w per
		// row plus one final pair are filled, so the tail stays zero.
		final int vcount = (w * 2 + 2) * (l + 0) * 3;
		final float[] vertices = new float[vcount];
		// texCoords is non-null from here on, so the null checks below always pass.
		texCoords = new float[(w * 2 + 2) * (l + 0) * 2];

		int vi = 0;
		int ti = 0;
		final int c = longitudeVertices;

		for (int lt = 0; lt < l; lt++) {
			// setRingVertex in this class ignores these sines and cosines; an override can use
			// them.
			float u0 = ((lt + 0) * (1f / (l + 0)) - 0.5f) * (float) Math.PI;
			double u1 = ((lt + 1) * (1f / (l + 0)) - 0.5f) * (float) Math.PI;
			// relative heights of the lower and the upper row
			double t0 = (lt + 0.0) * 1.0 / (l + 0.0);
			double t1 = (lt + 1.0) * 1.0 / (l + 0.0);

			double cosU0 = Math.cos(u0);
			double sinU0 = Math.sin(u0);
			double cosU1 = Math.cos(u1);
			double sinU1 = Math.sin(u1);

			for (int ln = 0; ln < c; ln++) {
				// The step is 2π/(c-1), so the last vertex lands at 2π and closes the ring. c must
				// be at least 2. The texture u coordinate runs from 1 down to 0.
				double ln0 = (ln * 2 * Math.PI * (1f / (c - 1)));
				double cosLn0 = Math.cos(ln0);
				double sinLn0 = Math.sin(ln0);
				setRingVertex(vertices, vi, oblate, t0, cosU0, sinU0, cosLn0, sinLn0);
				setRingVertex(vertices, vi + 3, oblate, t1, cosU1, sinU1, cosLn0, sinLn0);
				if( texCoords != null ){
				texCoords[ti + 0] = 1.0f - (float)ln * (1f/(c-1));
				texCoords[ti + 1] = 1.0f - 1.0f/l * (float)lt;
				texCoords[ti + 2] = 1.0f - (float)ln * (1f/(c-1));
				texCoords[ti + 3] = 1.0f - 1.0f/l * (float)(lt+1);
				}
				vi += 6;
				if( texCoords != null )
				ti += 4;
			}
			// repeat the last vertex pair at the end of the row
			vertices[vi + 0] = vertices[vi - 3];
			// vi and ti are not advanced after this pair, so the next row overwrites it. Only the
			// last row's pair remains, giving the 2*w*l+2 vertices that draw uses.
			vertices[vi + 3] = vertices[vi - 3];
			vertices[vi + 1] = vertices[vi - 2];
			vertices[vi + 4] = vertices[vi - 2];
			vertices[vi + 2] = vertices[vi - 1];
			vertices[vi + 5] = vertices[vi - 1];
			if( texCoords != null ){
			texCoords[ti + 0] = texCoords[ti - 2];
			texCoords[ti + 2] = texCoords[ti - 2];
			texCoords[ti + 1] = texCoords[ti - 1];
			texCoords[ti + 3] = texCoords[ti - 1];
			}
		}

		this.vertexBuffer = toFloatBuffer(vertices);
		if( texCoords != null )
			this.texCoordBuffer = toFloatBuffer(texCoords);
	}

	/**
	 * Sets the vertex at i of the ring at relative height t (latitude with cosine cosU and sine sinU) and the
	 * longitude with cosine cosLn and sine sinLn: the ring radius grows with the square root of the height.
	 */
	protected void setRingVertex(float[] vertices, int i, float oblate, double t, double cosU, double sinU,
			double cosLn, double sinLn) {
		// At t = 0.25 the ring radius is half of radius*oblate, at height 0.25*radius. At t = 0
		// the bottom ring collapses to a point on the axis.
		vertices[i] = (float) (radius * oblate * Math.sqrt(t) * cosLn);
		vertices[i + 1] = (float) (radius * t);
		vertices[i + 2] = (float) (radius * oblate * Math.sqrt(t) * sinLn);
	}

	/** The texture name the bitmap was loaded into. */
	public int[] getTextureIds() {
		return textureId;
	}

	public FloatBuffer getTextureBuffer() {
		return texCoordBuffer;
	}

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	/** Vertices around each ring (longitude). */
	public int getSlices() {
		return w;
	}

	/** Rings from bottom to top (latitude). */
	public int getStacks() {
		return l;
	}
}
