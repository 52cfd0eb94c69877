package com.sollazo.mobileobservatoryfree.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The Sun's lens flare in the 3D solar system: a glow on the Sun and reflections strung along the
 * line from the Sun through the centre of the view, drawn as sprites in screen pixels (the same
 * optics as com.sollazo.skyview.LensFlare draws on a canvas). Brighter for a brighter Sun (smaller
 * magnitude), weaker the more of the Sun other bodies cover and the farther it is from the centre.
 */
public class LensFlare {
	/** Position along the Sun-centre line (0: the Sun, 1: the centre, 2: mirrored), size factor, colour. */
	private static final float[][] ELEMENTS = {
			{ 0.0f, 4.0f, 1.0f, 0.95f, 0.85f },
			{ 0.4f, 0.6f, 0.7f, 0.8f, 1.0f },
			{ 0.7f, 0.3f, 1.0f, 0.75f, 0.5f },
			{ 1.3f, 0.5f, 0.6f, 1.0f, 0.7f },
			{ 1.6f, 0.9f, 0.8f, 0.6f, 1.0f },
			{ 2.0f, 1.4f, 0.5f, 0.7f, 1.0f },
	};

	private final TexturedQuadRenderer sprites = new TexturedQuadRenderer();
	private final float[] rgba = new float[4];
	private int textureId = 0;
	private float width, height;
	private float centerX, centerY;
	private float sunX, sunY, sunSize;
	private float magnitude;
	private double occlusion = 0.0;
	private boolean initialized = false;

	/** Loads the sprite texture and the program (on the GL thread) for a view of width x height. */
	public void init(Context context, float width, float height, float centerX, float centerY) {
		this.width = width;
		this.height = height;
		this.centerX = centerX;
		this.centerY = centerY;
		if (!initialized) {
			sprites.initShader(context);
			textureId = TexturedQuadRenderer.loadTextureFromResource(context, R.drawable.flare_sparkle);
			initialized = true;
		}
	}

	public void updateMatrices(float[] viewMatrix, float[] projectionMatrix, float[] modelMatrix) {
		sprites.setViewMatrix(viewMatrix);
		sprites.setProjectionMatrix(projectionMatrix);
		sprites.setModelMatrix(modelMatrix);
	}

	/** The Sun on screen: pixel position, apparent size in pixels and its magnitude as seen. */
	public void setPosition(float x, float y, float size, float magnitude) {
		this.sunX = x;
		this.sunY = y;
		this.sunSize = size;
		this.magnitude = magnitude;
	}

	/** Fraction (0..1) of the Sun's disc that bodies in front of it cover. */
	public void setOcclusion(double occlusion) {
		this.occlusion = Math.max(0.0, Math.min(1.0, occlusion));
	}

	public void draw() {
		if (!initialized || textureId == 0 || width <= 0 || height <= 0) {
			return;
		}
		// the Sun as seen from the Earth is magnitude -26.7: full strength there, fading for fainter
		float brightness = (float) Math.pow(10.0, -0.4 * (magnitude + 26.7) * 0.25);
		brightness = Math.max(0.0f, Math.min(1.0f, brightness)) * (float) (1.0 - occlusion);
		double dx = centerX - sunX;
		double dy = centerY - sunY;
		double offCentre = Math.sqrt(dx * dx + dy * dy) / Math.max(1.0, Math.hypot(centerX, centerY));
		float reflections = brightness * (float) Math.max(0.0, 1.0 - offCentre);
		float base = Math.max(Math.min(width, height) * 0.08f, Math.min(sunSize, 200.0f));

		for (int i = 0; i < ELEMENTS.length; i++) {
			float[] e = ELEMENTS[i];
			float strength = i == 0 ? brightness : reflections * 0.35f;
			if (strength < 0.02f) {
				continue;
			}
			rgba[0] = e[2];
			rgba[1] = e[3];
			rgba[2] = e[4];
			rgba[3] = strength;
			sprites.drawSprite(textureId, (float) (sunX + dx * e[0]), (float) (sunY + dy * e[0]), base * e[1], width, height, rgba);
		}
	}
}
