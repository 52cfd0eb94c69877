/*
 * Draws overlays for the selected object of a DatePositionModel: a spinning four-triangle marker,
 * a star marker with name label and optional image, an arrow toward the object when it lies
 * off-screen, and numbered labels with leader lines. The private screenPos array is shared:
 * setPosition, setTarget and drawStarAt write it, and drawHighlight reads it. setViewSize or
 * setSize must run first, because the bounds tests and the arrow's centre come from the stored
 * view size. setSmall sets the size factor and whether images are drawn. In stereo mode the marker
 * is drawn a second time in the right half.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ObjectList;
import com.sollazo.mobileobservatoryfree.celestial.Projection;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;
import com.sollazo.skyview.StarRenderer;

public class StarMarkerRenderer {
	private final Context context;
	private final Paint paint;
	private final Paint labelPaint;
	/**
	 * Both lengths are multiplied by the SkyViewLabelStar dimension, so callers pass them in label
	 * units rather than pixels.
	 */
	private final float starSize;
	private final float labelGap;
	private final float baseAngle;
	private final Bitmap arrowBitmap;
	private boolean showImage;
	private final Vector3 tmpPoint = new Vector3();
	private final DatePositionModel sourceObject;
	private float[] screenPos = new float[2];
	private float[] markerPos = new float[2];
	private final float[] center = new float[2];
	private final float[] offset = new float[2];
	/**
	 * 0.25 is the value setSmall(true) sets, so drawing before setSmall gives small markers.
	 */
	private float scale = 0.25f;
	private int viewHeight;
	private int viewWidth;
	private final Path path = new Path();
	private final Rect rect = new Rect();
	private final RectF rectF = new RectF();
	private ScaleProvider labelStyle;

	public StarMarkerRenderer(final Context context, final float starSize, final float labelGap,
			final float baseAngle, final Paint paint,
			final DatePositionModel sourceObject) {
		this.context = context;
		this.paint = paint;
		this.starSize = starSize
				* context.getResources().getDimension(
						R.dimen.SkyViewLabelStar);
		this.labelGap = labelGap
				* context.getResources().getDimension(
						R.dimen.SkyViewLabelStar);
		this.baseAngle = baseAngle;
		this.sourceObject = sourceObject;
		// This paint draws only the object images in drawStar, at alpha 150 of 255.
		this.labelPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.labelPaint.setStyle(Paint.Style.FILL);
		this.labelPaint.setStrokeWidth(1.0f);
		this.labelPaint.setAntiAlias(true);
		this.labelPaint.setTextAlign(Paint.Align.LEFT);
		this.labelPaint.setAlpha(150);
		this.arrowBitmap = BitmapUtils.decodeResource(context.getResources(),
				R.drawable.arrow_red_marker);
	}

	public void drawHighlight(Canvas canvas, final float starRotation) {
		final CelestialObject obj = this.sourceObject.getSelectedObject();
		if (obj != null && this.screenPos != null) {
			// The object is prepared for the model's current date before getPlotSize reads its
			// size.
			obj.prepare(this.sourceObject.getDatePosition());

			canvas.save();
			// This outer save is balanced by the final restore; the early return below restores it
			// itself.
			canvas.rotate(starRotation, this.screenPos[0], this.screenPos[1]);

			// The marker is drawn only when the point lies inside [0, viewWidth] by [0,
			// viewHeight], edges included.
			if (!(this.screenPos[0] < 0 || this.screenPos[1] < 0
					|| this.screenPos[0] > this.viewWidth || this.screenPos[1] > this.viewHeight)) {
				final float objSize = obj.getPlotSize(this.labelStyle) / 2;
				// Objects with a half plot size above 100 px get no marker, and the early return
				// restores first to keep save and restore balanced.
				if (objSize > 100) {
					canvas.restore();
					return;
				}
				// With scale 1, starSize 4 and labelGap 6, each triangle reaches from 4 to 10 px
				// beyond the object's edge and is 10 px wide at its base.
				final float size = this.scale * 5;
				final float ls = this.starSize * (this.scale * 1);
				final float lg = (this.starSize + this.labelGap)
						* (this.scale * 1);
				if (objSize >= 0) {
					canvas.save();

					// Time drives the spin: milliseconds / 100 mod 360 turns one degree per 100
					// ms, a full turn every 36 seconds, so every redraw advances it.
					final float rotation = (float) ((System
							.currentTimeMillis() / 100.0) % 360.0)
							+ this.baseAngle;
					canvas.rotate(rotation, this.screenPos[0],
							this.screenPos[1]);

					// Four triangles, one on each axis, have their tip at ls + objSize and their
					// base at lg + objSize from the centre. For example, at (100, 50) with ls 4,
					// lg 10, objSize 3 and size 5, the right one spans (107, 50), (113, 55) and
					// (113, 45).
					this.path.reset();
					this.path.moveTo(this.screenPos[0] + ls + objSize,
							this.screenPos[1]);
					this.path.lineTo(this.screenPos[0] + lg + objSize,
							this.screenPos[1] + size);
					this.path.lineTo(this.screenPos[0] + lg + objSize,
							this.screenPos[1] - size);
					this.path.lineTo(this.screenPos[0] + ls + objSize,
							this.screenPos[1]);
					this.path.moveTo(this.screenPos[0] - ls - objSize,
							this.screenPos[1]);
					this.path.lineTo(this.screenPos[0] - lg - objSize,
							this.screenPos[1] + size);
					this.path.lineTo(this.screenPos[0] - lg - objSize,
							this.screenPos[1] - size);
					this.path.lineTo(this.screenPos[0] - ls - objSize,
							this.screenPos[1]);
					this.path.moveTo(this.screenPos[0], this.screenPos[1] + ls
							+ objSize);
					this.path.lineTo(this.screenPos[0] + size, this.screenPos[1]
							+ lg + objSize);
					this.path.lineTo(this.screenPos[0] - size, this.screenPos[1]
							+ lg + objSize);
					this.path.lineTo(this.screenPos[0], this.screenPos[1] + ls
							+ objSize);
					this.path.moveTo(this.screenPos[0], this.screenPos[1] - ls
							- objSize);
					this.path.lineTo(this.screenPos[0] + size, this.screenPos[1]
							- lg - objSize);
					this.path.lineTo(this.screenPos[0] - size, this.screenPos[1]
							- lg - objSize);
					this.path.lineTo(this.screenPos[0], this.screenPos[1] - ls
							- objSize);
					canvas.drawPath(this.path, this.paint);

					canvas.restore();
				}
			}
			canvas.restore();
		}
	}

	public void drawStar(final Canvas canvas, final float[] screenPos, float rotation,
			final CelestialObject obj, final float scalingVector, final Bitmap img, final float screenRotation,
			final float screenScaledRatio, final float screenScaledPixels) {
		// A zero rotation (drawStarAt passes brightness here) or a null object draws nothing.
		if (rotation == 0)
			return;
		if (obj == null)
			return;

		// The passed array is shifted in place, so the caller sees the new x afterwards;
		// drawStarAt passes the shared screenPos.
		screenPos[0] += scalingVector;
		final float objSize = obj.getPlotSize(this.labelStyle) / 2;
		// These triangles are twice as wide as drawHighlight's.
		final float size = this.scale * 10;
		final float ls = this.starSize * (this.scale * 1);
		final float lg = (this.starSize + this.labelGap) * (this.scale * 1);

		if (objSize >= 0) {
			canvas.save();

			// The marker, label and image are all turned by screenRotation; the nested save holds
			// only the time-driven spin.
			canvas.rotate(screenRotation, screenPos[0], screenPos [1]);
			canvas.save();

			final float rotationAnimated = (float) ((System
					.currentTimeMillis() / 100.0) % 360.0)
					+ this.baseAngle;
			canvas.rotate(rotationAnimated, screenPos[0], screenPos[1]);

			// Unlike drawHighlight, objects above 100 px still get their label and image; only the
			// triangles are skipped.
			if (objSize <= 100) {
				this.path.reset();
				this.path.moveTo(screenPos[0] + ls + objSize, screenPos[1]);
				this.path
						.lineTo(screenPos[0] + lg + objSize, screenPos[1]
								+ size);
				this.path.lineTo(screenPos[0] + lg + objSize, screenPos[1]
						- size);
				this.path.lineTo(screenPos[0] + ls + objSize, screenPos[1]);
				this.path.moveTo(screenPos[0] - ls - objSize, screenPos[1]);
				this.path
						.lineTo(screenPos[0] - lg - objSize, screenPos[1]
								+ size);
				this.path.lineTo(screenPos[0] - lg - objSize, screenPos[1]
						- size);
				this.path.lineTo(screenPos[0] - ls - objSize, screenPos[1]);
				this.path.moveTo(screenPos[0], screenPos[1] + ls + objSize);
				this.path
						.lineTo(screenPos[0] + size, screenPos[1] + lg
								+ objSize);
				this.path
						.lineTo(screenPos[0] - size, screenPos[1] + lg
								+ objSize);
				this.path.lineTo(screenPos[0], screenPos[1] + ls + objSize);
				this.path.moveTo(screenPos[0], screenPos[1] - ls - objSize);
				this.path
						.lineTo(screenPos[0] + size, screenPos[1] - lg
								- objSize);
				this.path
						.lineTo(screenPos[0] - size, screenPos[1] - lg
								- objSize);
				this.path.lineTo(screenPos[0], screenPos[1] - ls - objSize);
				canvas.drawPath(this.path, this.paint);
			}

			canvas.restore();
			canvas.save();

			// The two factors 0.5 and 2 cancel, so the text size is the dimension times scale. It
			// is set on the shared paint and stays set for later draws.
			this.paint.setTextSize(this.context.getResources().getDimension(
					R.dimen.SkyViewLabelStar)
					* 0.5f * 2 * this.scale);
			canvas.scale(screenScaledRatio, screenScaledPixels, screenPos[0],
					screenPos[1]);

			final String name = obj.getShortName(this.context);
			// The name starts 1.2 times lg beyond the object's edge, clear of the triangles.
			canvas.drawText(name, screenPos[0] + lg * 1.2f + objSize,
					screenPos[1], this.paint);
			canvas.restore();

			if (this.showImage) {
				canvas.save();
				if (img != null) {
					this.rect.set(0, 0, img.getWidth(), img.getHeight());

					final float width = obj.getPreferredWidth();
					// Height keeps the bitmap's aspect ratio: a preferred width of 40 for a 200 by
					// 100 bitmap gives 20.
					final float height = ((width / img.getWidth()) * img
							.getHeight());

					// The image sits 10 px below the label's baseline, with its left edge at the
					// label's start.
					this.rectF.set(screenPos[0] + lg * 1.2f + objSize,
							screenPos[1] + 10, screenPos[0]
									+ lg * 1.2f + objSize + width,
							screenPos[1] + 10 + height);
					canvas.drawBitmap(img, this.rect, this.rectF,
							this.labelPaint);
				}

				canvas.restore();
			}
			canvas.restore();
		}
	}

	public void drawOffscreenArrow(final Canvas canvas,
			final StarRenderer starRenderer, final Projection projection,
			final DatePosition start) {
		final CelestialObject obj = this.sourceObject.getSelectedObject();
		if (obj == null)
			return;

		AstroMath.projectToVector(start, obj.getCoordinates(start), this.tmpPoint, projection);
		// The coordinates are projected into tmpPoint, then the star renderer converts them to
		// view pixels in markerPos.
		starRenderer.convertViewVector(this.tmpPoint, this.markerPos);

		// Positions inside the view get no arrow.
		if (this.markerPos[0] < 0 || this.markerPos[1] < 0
				|| this.markerPos[0] > this.viewWidth
				|| this.markerPos[1] > this.viewHeight) {
			final float deltaX = this.markerPos[0] - this.center[0];
			final float deltaY = this.markerPos[1] - this.center[1];

			canvas.save();
			// The angle is measured from the view centre. An object straight below it gives deltaX
			// 0 and deltaY positive, so 90 degrees.
			final float angle = (float) Math.toDegrees(Math.atan2(deltaY,
					deltaX));
			canvas.rotate(angle, this.center[0], this.center[1]);
			// offset was set by setViewSize or setSize so that the bitmap is centred on the centre
			// point it rotates about.
			canvas.drawBitmap(this.arrowBitmap, this.offset[0], this.offset[1],
					null);
			canvas.restore();
		}
	}

	public void drawStarAt(final Canvas canvas, final float x, final float y,
			final float brightness, final float scalingVector, final float screenRotation,
			final float screenScaledRatio, final float screenScaledPixels) {
		final CelestialObject obj = this.sourceObject.getSelectedObject();
		if (obj != null) {
			// The shared screenPos is overwritten, so a later drawHighlight uses this point too.
			this.screenPos[0] = x;
			this.screenPos[1] = y;
			// Brightness goes in as drawStar's rotation, so zero brightness draws nothing, and no
			// image is passed.
			this.drawStar(canvas, this.screenPos, brightness, obj,
					scalingVector, null, screenRotation, screenScaledRatio, screenScaledPixels);
		}
	}

	public void drawNumberLabel(final Canvas canvas,
			final CelestialObject object, final float[] flamsteeds,
			final int number, final Paint paint,
			final float screenScaledRatio, final float screenScaledPixels) {
		if (object == null)
			return;

		final float objSize = object.getPlotSize(this.labelStyle) / 2;
		final float lg = (this.starSize + this.labelGap) * this.scale;

		canvas.save();
		// The number sits up and left of the object, lg + objSize away on both axes, and is scaled
		// about its own origin.
		canvas.scale(screenScaledRatio, screenScaledPixels, flamsteeds[0]
				- (lg + objSize), flamsteeds[1] - (lg + objSize));
		canvas.drawText(Integer.toString(number), flamsteeds[0] - (lg + objSize), flamsteeds[1]
				- (lg + objSize), paint);
		canvas.restore();

		// The leader runs diagonally from 0.9 of that offset to 0.7 of objSize plus the star size.
		// With lg 10, objSize 2 and starSize times scale 4, it goes from (x-10.8, y-10.8) to
		// (x-4.2, y-4.2).
		canvas.drawLine(flamsteeds[0] - (lg + objSize) * 0.9f,
				flamsteeds[1] - (lg + objSize) * 0.9f,
				flamsteeds[0] - (objSize + this.starSize * this.scale) * 0.7f,
				flamsteeds[1] - (objSize + this.starSize * this.scale) * 0.7f,
				paint);
	}

	public void setViewSize(final int width, final int height) {
		this.viewHeight = height;
		this.viewWidth = width;
		// Until this runs, the size and centre are zero, so any point with positive coordinates
		// counts as off-screen.
		this.center[0] = width / 2.0f;
		this.center[1] = height / 2.0f;
		this.offset[0] = this.center[0]
				- (this.arrowBitmap.getWidth() / 2.0f);
		this.offset[1] = this.center[1]
				- (this.arrowBitmap.getHeight() / 2.0f);
	}

	public void setSmall(final boolean small) {
		// true gives scale 0.25 with images on; false gives scale 1 with images off.
		this.showImage = small;
		this.scale = small ? .25f : 1;
	}

	public void setPosition(final float x, final float y,
			final float angle) {
		this.screenPos[0] = x;
		this.screenPos[1] = y;
	}

	public StarMarkerRenderer withLabelStyle(final ScaleProvider labelStyle) {
		this.labelStyle = labelStyle;
		return this;
	}

	private boolean visible;
	private boolean stereoMode;
	private float targetRadius;

	/** Shows or hides the marker of the selected object. */
	public void setVisible(final boolean visible) {
		this.visible = visible;
	}

	/** Places the marker at the projected screen position (x, y) of the selected object, radius r in pixels. */
	public void setTarget(final float x, final float y, final float r) {
		this.screenPos[0] = x;
		this.screenPos[1] = y;
		this.targetRadius = r;
		// Setting a target also makes the marker visible; the radius is read back by
		// getTargetRadius.
		this.visible = true;
	}

	public float getTargetRadius() {
		return this.targetRadius;
	}

	/** In stereo (cardboard) mode the view holds two half-width images side by side: the marker goes in both. */
	public void setStereoMode(final boolean stereoMode) {
		this.stereoMode = stereoMode;
		// Before any size is known, nothing is recomputed; a later setSize applies the stereo
		// layout then.
		if (this.viewWidth > 0) {
			setSize(this.viewWidth, this.viewHeight);
		}
	}

	public void setSize(final int width, final int height) {
		setViewSize(width, height);
		if (this.stereoMode) {
			// In stereo the arrow is centred on the left half: a width of 800 gives a centre x of
			// 200. The vertical centre is kept.
			this.center[0] = width / 4.0f;
			this.offset[0] = this.center[0] - (this.arrowBitmap.getWidth() / 2.0f);
		}
	}

	/** Draws the rotating marker around the selected object, turned by the view's rotation (degrees). */
	public void draw(final Canvas canvas, final float rotation) {
		if (!this.visible) {
			return;
		}
		drawHighlight(canvas, rotation);
		if (this.stereoMode) {
			canvas.save();
			// The second copy is shifted by half the width, while the bounds test in drawHighlight
			// still uses the untranslated position.
			canvas.translate(this.viewWidth / 2.0f, 0);
			drawHighlight(canvas, rotation);
			canvas.restore();
		}
	}

	/**
	 * Draws an arrow from the view centre towards the selected object when it lies outside the view; objects not
	 * in the list of drawn objects get no arrow.
	 */
	public void draw(final Canvas canvas, final StarRenderer starRenderer, final ObjectList objects,
			final DatePosition observer) {
		// Unlike the other draw methods, this one tolerates a null model.
		final CelestialObject obj = this.sourceObject == null ? null : this.sourceObject.getSelectedObject();
		if (obj == null || starRenderer == null || observer == null) {
			return;
		}
		// A null list means no filtering, and the arrow is still considered.
		if (objects != null && !objects.containsObject(obj)) {
			return;
		}
		drawOffscreenArrow(canvas, starRenderer, null, observer);
	}

	/** Number label with a leader line at a marked object (the list of marked objects of the sky view). */
	public void drawMarker(final Canvas canvas, final CelestialObject object, final float[] position,
			final int number, final Paint paint, final float scaleX, final float scaleY) {
		drawNumberLabel(canvas, object, position, number, paint, scaleX, scaleY);
	}
}
