package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatoryfree.opengl2.BaseLayerRenderer;

import java.nio.FloatBuffer;

/**
 * The sphere of a SkyRenderable: BaseLayerRenderer's textured triangle strip, with the buffers, textures and
 * steps handed out to the renderables that draw it with programs of their own (AtmosphereSphere).
 */
public class SphereMesh extends BaseLayerRenderer {

	/**
	 * Builds the sphere: latitudeSteps rings, longitudeSteps segments, the equatorial axes aspect times the polar
	 * one, with the bitmaps as its textures (null keeps the textures loaded before). hasBumpmap is not used, as in
	 * the GLES 1 opengl.SphereMesh.
	 */
	public void create(int latitudeSteps, int longitudeSteps, float radius, float aspect, boolean hasBumpmap, Bitmap[] textures) {
		// Unlike init, this passes true and the given bitmaps to initMesh. hasBumpmap never
		// reaches the mesh.
		initMesh(latitudeSteps, longitudeSteps, radius, aspect, true, textures);
	}

	/** Builds a unit sphere without texture, for the renderables that draw meshes of their own (earth, comet). */
	public void init(Context context) {
		// Fixed at 30 rings by 30 segments, radius 1 and aspect 1, giving a round unit sphere. The
		// context is not used.
		initMesh(30, 30, 1.0f, 1.0f, false, null);
	}

	/**
	 * These return the base renderer's own arrays and buffers, not copies, so every renderable
	 * that draws this mesh shares them with it.
	 */
	public int[] getTextureIds() {
		return textureIds;
	}

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public FloatBuffer getTexCoordBuffer() {
		return texCoordBuffer;
	}

	/** Segments around each ring (longitude). */
	public int getSlices() {
		return lonSteps;
	}

	/** Rings from pole to pole (latitude). */
	public int getStacks() {
		return latSteps;
	}
}
