package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.opengl.Matrix;

/**
 * A layer of EarthSphere's globe (the ground with its night lights, the clouds): SphereMesh's lit sphere,
 * lit by the Sun given in eye space or in world space.
 */
public class EarthMesh extends SphereMesh {

	/** The Sun in eye space: the shaders' u_LightPos. */
	public void setLightPosInEyeSpace(float[] lightPosInEyeSpace) {
		lightPosInEye = lightPosInEyeSpace;
	}

	/** The Sun in world space, turned into eye space with the view matrix set before. */
	@Override
	public void setLightPosition(float[] lightPosition) {
		float[] inEyeSpace = new float[4];
		Matrix.multiplyMV(inEyeSpace, 0, viewMatrix, 0, lightPosition, 0);
		lightPosInEye = inEyeSpace;
	}
}
