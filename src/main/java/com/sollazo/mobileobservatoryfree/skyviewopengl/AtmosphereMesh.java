package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.opengl2.StarFieldRenderer;

/**
 * The catalogue's stars in the OpenGL sky view: opengl2.StarFieldRenderer's point sprites for the date, under
 * the sky view's camera.
 */
public class AtmosphereMesh extends StarFieldRenderer {
	public AtmosphereMesh(Context context, DatePosition datePosition, float forcedStarSize, boolean reducedSize) {
		super(context, datePosition, forcedStarSize, reducedSize);
	}

	public void setViewMatrices(float[] viewMatrix, float[] projectionMatrix) {
		setMatrices(viewMatrix, projectionMatrix);
	}

	/** The stars are drawn without labels: nothing is kept. */
	public void setLabelRenderer(LabelRenderer labelRenderer) {
	}
}
