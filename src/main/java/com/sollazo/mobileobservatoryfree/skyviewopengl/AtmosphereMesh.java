package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.opengl2.StarFieldRenderer;

/**
 * The catalogue's stars in the OpenGL sky view: opengl2.StarFieldRenderer's point sprites for the date, under
 * the sky view's camera.
 */
public class AtmosphereMesh extends StarFieldRenderer {
	private LabelRenderer labelRenderer;

	public AtmosphereMesh(Context context, DatePosition datePosition, float forcedStarSize, boolean reducedSize) {
		super(context, datePosition, forcedStarSize, reducedSize);
	}

	public void setViewMatrices(float[] viewMatrix, float[] projectionMatrix) {
		setMatrices(viewMatrix, projectionMatrix);
	}

	public void setLabelRenderer(LabelRenderer labelRenderer) {
		this.labelRenderer = labelRenderer;
	}
}
