package com.sollazo.mobileobservatoryfree.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.opengl2.TexturedQuadRenderer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Draws the names of the sky view's objects beside them: one texture with the name per object, drawn as a
 * screen sprite by TexturedQuadRenderer. An object gets its label when it is bright enough for the field of
 * view and the star size settings (the model's selected object always does), is not farther from the point
 * looked at than the maximum distance, and its label does not cover one drawn before in the frame.
 */
public class LabelRenderer {

	/** Side of a label texture in pixels; the name runs along its middle. */
	private static final int TEXTURE_SIZE = 256;

	private final Context context;
	private final DatePositionModel model;
	private final TexturedQuadRenderer quads = new TexturedQuadRenderer();
	private final Map<String, Integer> textures = new HashMap<>();
	private final Map<String, Float> magnitudes = new HashMap<>();
	private final Set<String> readSinceRefresh = new HashSet<>();
	private final float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
	private final float[] placed = new float[4 * 64];
	private int placedCount;
	private boolean shaderReady;
	private float labelSize = TEXTURE_SIZE;
	private float relativeStarSize = 1.0f;
	private float exposureCompensation = 0.0f;
	private float fieldOfView = 45.0f;
	private double maxDistance = Double.MAX_VALUE;
	private double magnitudeThreshold;

	public LabelRenderer(Context context, DatePositionModel model) {
		this.context = context;
		this.model = model;
	}

	/** The size of the labels: the absolute star size setting in density-independent pixels. */
	public void setAbsoluteStarSize(Context context, float starSize) {
		labelSize = TEXTURE_SIZE * 0.5f * starSize * DisplayUtils.getDensity(context);
	}

	/** How much larger the labels of brighter objects are, per magnitude. */
	public void setRelativeStarSize(float relativeStarSize) {
		this.relativeStarSize = relativeStarSize;
	}

	/** Magnitudes added to the limit of the objects that get a label. */
	public void setExposureCompensation(float exposureCompensation) {
		this.exposureCompensation = exposureCompensation;
	}

	public void setMaxDistance(double maxDistance) {
		this.maxDistance = maxDistance;
	}

	/** Starts a frame: no label placed yet. */
	public void beginFrame() {
		placedCount = 0;
	}

	/** Zooming in (a smaller field of view) labels fainter objects. */
	public void updateFieldOfView(float fieldOfView) {
		this.fieldOfView = fieldOfView;
	}

	/**
	 * The date changed: the objects' magnitudes are read again when labels are drawn; a label keeps its magnitude
	 * unless it changed by more than threshold, all are renewed when force is set.
	 */
	public void refresh(double threshold, boolean force) {
		magnitudeThreshold = force ? 0.0 : threshold;
		readSinceRefresh.clear();
	}

	/** Limiting magnitude of the labelled objects: 2 at a 45 degree field, 5 magnitudes fainter per tenfold zoom. */
	private double getLimitingMagnitude() {
		return 2.0 + exposureCompensation + 5.0 * Math.log10(45.0 / fieldOfView);
	}

	/**
	 * Draws the object's label right of its screen position (screenCoords as SkyRenderable.getScreenPosition gives
	 * it) in a view of width x height pixels.
	 */
	void drawLabel(CelestialObject object, float[] screenCoords, float distance, boolean selected, int width, int height) {
		if (object == null || distance > maxDistance)
			return;
		if (!shaderReady) {
			quads.initShader(context);
			shaderReady = true;
		}
		CelestialObject selectedObject = model.getSelectedObject();
		selected |= selectedObject != null && object.getId().equals(selectedObject.getId());

		float magnitude = getMagnitude(object);
		if (!selected && magnitude > getLimitingMagnitude())
			return;

		float size = (float) (labelSize * Math.pow(relativeStarSize, Math.max(0.0, -magnitude) * 0.2));
		float left = screenCoords[0] + screenCoords[3];
		float top = screenCoords[1] - size * 0.5f;
		if (!selected && overlapsPlaced(left, top, size))
			return;
		place(left, top, size);

		color[3] = selected ? 1.0f : 0.7f;
		quads.drawSprite(getTexture(object), left + size * 0.5f, screenCoords[1], size, width, height, color);
	}

	private float getMagnitude(CelestialObject object) {
		String id = object.getId();
		Float known = magnitudes.get(id);
		if (readSinceRefresh.add(id) || known == null) {
			float magnitude = object.getMagnitude();
			if (known == null || Math.abs(magnitude - known) > magnitudeThreshold) {
				magnitudes.put(id, magnitude);
				return magnitude;
			}
		}
		return known;
	}

	/** The label covers only the band of its text: a quarter of the sprite's height. */
	private boolean overlapsPlaced(float left, float top, float size) {
		float textTop = top + size * 0.375f;
		for (int i = 0; i < placedCount; i++) {
			int o = i * 4;
			if (left < placed[o + 2] && left + size > placed[o] && textTop < placed[o + 3] && textTop + size * 0.25f > placed[o + 1])
				return true;
		}
		return false;
	}

	private void place(float left, float top, float size) {
		if (placedCount * 4 >= placed.length)
			return;
		int o = placedCount * 4;
		placed[o] = left;
		placed[o + 1] = top + size * 0.375f;
		placed[o + 2] = left + size;
		placed[o + 3] = top + size * 0.625f;
		placedCount++;
	}

	/** The texture with the object's name, made on first use (on the GL thread). */
	private int getTexture(CelestialObject object) {
		Integer texture = textures.get(object.getId());
		if (texture != null)
			return texture;

		Bitmap bitmap = Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		Paint textPaint = new Paint();
		textPaint.setTextSize(TEXTURE_SIZE / 8.0f);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		canvas.drawText(object.getName(context), 4, TEXTURE_SIZE * 0.5f + TEXTURE_SIZE / 24.0f, textPaint);

		int textureId = TexturedQuadRenderer.loadTextureFromBitmap(bitmap);
		bitmap.recycle();
		textures.put(object.getId(), textureId);
		return textureId;
	}
}
