/*
 * Paints a lens-flare effect on a Canvas: a glow sprite at a bright object's screen position, plus
 * a chain of tinted sprites along the line from that object through a fixed screen origin. setSize
 * must run first: it records the origin, builds the additive Paint and loads the sprite bitmaps.
 * setPosition then stores the object's per-frame position, size and brightness, builds three
 * colour filters and marks the flare active. drawGlow and drawFlares read this shared state, cull
 * when the object is far off screen, and hand each sprite to drawFlareSprite. hide, setHideFlares,
 * setSuppressed and setStereoMode cut the output down to nothing or to the single main sprite.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import kotlin.jvm.internal.Intrinsics;

public final class LensFlare {
	private final float scaleFactor = 0.6f;
	/**
	 * Each bitmap is drawn with its top-left 64 pixels up and left of its target point, so a
	 * sprite is centred there only if the bitmap is 128 pixels wide and high.
	 */
	private final float bitmapHalfSize = 64.0f;

	private Paint paint;
	/**
	 * Radians, turned into degrees in drawFlareSprite; setSize sets it to -10, which keeps every
	 * sprite's alpha at zero until setPosition supplies a real angle.
	 */
	private double angle;

	private Bitmap sparkleBitmap;
	private Bitmap hexangleBitmap;
	private Bitmap smallSparkleBitmap;
	private Bitmap sunBitmap;
	private Bitmap irisBitmap;
	private ColorFilter normalFilter;
	private ColorFilter blueFilter;
	private ColorFilter purpleFilter;

	private float screenOriginX;
	private float screenOriginY;
	private int halfWidth;
	private float scaledHalfWidth;
	private float width, height;
	private float originX, originY;
	/**
	 * Vector from the object's position to the screen origin, set in setPosition; sprite placement
	 * and the rotation of far sprites both derive from it.
	 */
	private double dx, dy;
	private float size;
	private double magnitude, sizeFactor;
	private boolean active;
	/**
	 * Either this flag or suppressed limits both draw methods to the main sparkle at the object.
	 */
	private boolean hideFlares;
	private boolean suppressed;
	private float brightnessFactor;

	/**
	 * Places a sprite at screenOrigin + (dx, dy) * factor. For example, with the origin at (500,
	 * 300) and the object at (400, 200), dx is 100: factor -1 gives x 400 (the object itself),
	 * factor 0 gives the origin, and factor 2 gives x 700 on the far side. lightness scales
	 * opacity and depth scales size; the sprite is skipped when the computed alpha is under 4.
	 */
	private void drawFlareSprite(Canvas c, Bitmap bitmap, float factor, int lightness, float depth, ColorFilter colorFilter, boolean checkRadius) {
		float sx = (float)(screenOriginX + dx * factor);
		float sy = (float)(screenOriginY + dy * factor);
		// Clamps the object size to 5..200 so tiny or huge objects do not drive alpha or scale to
		// extremes; a size of 1 counts as 5.
		float sz = Math.min(Math.max(size, 5.0f), 200.0f);
		double lightnessFactor = brightnessFactor * 10.0f * lightness / sz;
		// Fades with angle: 0 degrees or less gives 0, 5 degrees or more gives full strength, and
		// 2.5 degrees gives half.
		double k = scaleFactor * lightnessFactor * Math.min(1, Math.max(angle * (180 / Math.PI) / 5.0, 0.0));
		// For example, brightness 1, lightness 100 and sz 50 give a lightnessFactor of 20; with
		// full angle strength k is 12; magnitude 36 and sizeFactor 0.2 then give 12 * 1 * 1 * 0.7
		// = 8.4, so the alpha is 8.
		int alpha = (int)(k * (magnitude / 36.0) * (5 * sizeFactor) * 0.7);
		if (alpha < 4)
			return;
		// Shrinks depth with magnitude: magnitude 36 keeps the depth unchanged, while magnitude 0
		// keeps 30% of it.
		if (checkRadius)
			depth = (float)(depth * (0.3 + (magnitude * 0.7) / 36.0));
		paint.setAlpha(Math.max(0, Math.min(255, alpha)));
		paint.setColorFilter(colorFilter);
		// The rotate and scale below act around this sprite only; restore stops them from carrying
		// into the next sprite's draw.
		c.save();
		float rotationAngle = 0;
		// Only sprites beyond factor 1 are turned to point along the object-to-origin direction;
		// atan2 gives radians, converted to degrees for Canvas.rotate.
		if (factor > 1)
			rotationAngle = (float) Math.atan2(dy, dx);
		c.rotate(rotationAngle * (float)(180 / Math.PI), sx, sy);
		// The scale is applied about the sprite's centre, so the sprite grows in place instead of
		// drifting away from (sx, sy).
		float scale = depth * sz / 4.0f;
		c.scale(scale, scale, sx, sy);
		c.drawBitmap(bitmap, sx - bitmapHalfSize, sy - bitmapHalfSize, paint);
		c.restore();
	}

	/**
	 * Uses the same depth * sz / 4 scale as drawFlareSprite, giving the on-screen half width of
	 * the sparkle sprite. For example, halfWidth 64, size 50 and depth 2 give 64 * 2 * 50 / 4 =
	 * 1600 pixels.
	 */
	public final void updateRadius(float depth) {
		float sz = Math.min(Math.max(size, 5.0f), 200.0f);
		scaledHalfWidth = halfWidth * depth * sz / 4.0f;
	}

	public final void drawGlow(Canvas c) {
		Intrinsics.checkNotNullParameter(c, "canvas");
		// Depth 2 matches the main sparkle drawn first, so the cull margin below equals that
		// sprite's half width.
		updateRadius(2);
		if (!active)
			return;
		if (brightnessFactor == 0.0f)
			return;
		// Skips drawing only when the object lies more than one sprite half-width outside the
		// view, so a glow whose centre is just off screen still shows its edge.
		if (originX < -scaledHalfWidth || originX > width + scaledHalfWidth)
			return;
		if (originY < -scaledHalfWidth || originY > height + scaledHalfWidth)
			return;
		// Factor -1 puts the main sparkle on the object itself; it is drawn even when the flare
		// chain is hidden.
		drawFlareSprite(c, sparkleBitmap, -1, 100, 2, normalFilter, false);
		if (!hideFlares && !suppressed) {
			drawFlareSprite(c, smallSparkleBitmap, -2.9f, 20, 0.5f, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, -2, 10, 0.1f, normalFilter, false);
			drawFlareSprite(c, hexangleBitmap, 1, 20, 0.5f, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 1.3f, 20, 0.5f, normalFilter, false);
			drawFlareSprite(c, hexangleBitmap, 2, 20, 1, normalFilter, false);
		}
	}

	public final void drawFlares(Canvas c) {
		Intrinsics.checkNotNullParameter(c, "canvas");
		updateRadius(2);
		if (!active)
			return;
		if (brightnessFactor == 0.0f)
			return;
		if (originX < -scaledHalfWidth || originX > width + scaledHalfWidth)
			return;
		if (originY < -scaledHalfWidth || originY > height + scaledHalfWidth)
			return;
		// Same main sparkle as drawGlow but at twice its lightness, followed by the full chain of
		// tinted sprites on both sides of the origin.
		drawFlareSprite(c, sparkleBitmap, -1, 200, 2, normalFilter, false);
		if (!hideFlares && !suppressed) {
			drawFlareSprite(c, hexangleBitmap, -3, 20, 1, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, -2.9f, 20, 0.5f, normalFilter, false);
			drawFlareSprite(c, irisBitmap, -2.3f, 20, 0.2f, blueFilter, false);
			drawFlareSprite(c, irisBitmap, -2, 20, 0.4f, purpleFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, -2, 10, 0.1f, normalFilter, false);
			drawFlareSprite(c, hexangleBitmap, -0.2f, 5, 1.7f, purpleFilter, false);
			drawFlareSprite(c, sunBitmap, 0.7f, 10, 0.3f, normalFilter, false);
			drawFlareSprite(c, hexangleBitmap, 0.7f, 15, 0.6f, normalFilter, false);
			drawFlareSprite(c, hexangleBitmap, 1, 20, 0.5f, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 1.2f, 10, 0.3f, purpleFilter, false);
			drawFlareSprite(c, hexangleBitmap, 1.3f, 5, 2, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 1.3f, 20, 0.5f, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 1.7f, 20, 0.6f, blueFilter, false);
			drawFlareSprite(c, hexangleBitmap, 2, 20, 1, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 4, 30, 1, purpleFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 4.2f, 20, 0.7f, normalFilter, false);
			drawFlareSprite(c, smallSparkleBitmap, 4.7f, 20, 0.4f, purpleFilter, false);
			drawFlareSprite(c, hexangleBitmap, 6, 15, 3, blueFilter, false);
		}
	}

	public final void hide() {
		active = false;
	}

	/**
	 * Loads all bitmaps and rebuilds the Paint on every call, and resets angle, so drawing stays
	 * invisible until the next setPosition.
	 */
	public final void setSize(Context context, float width, float height, float centerX, float centerY) {
		Intrinsics.checkNotNullParameter(context, "context");
		this.width = width;
		this.height = height;
		screenOriginX = centerX;
		screenOriginY = centerY;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// ADD blending makes overlapping sprites brighten what lies under them instead of covering
		// it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		sparkleBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_sparkle);
		// halfWidth comes from the sparkle bitmap only and feeds the culling margin in
		// updateRadius.
		halfWidth = sparkleBitmap.getWidth() / 2;
		hexangleBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_hexangle);
		smallSparkleBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_sparkle);
		sunBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_sun);
		irisBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.flare_iris);
		angle = -10;
	}

	public final void setHideFlares(boolean hide) {
		hideFlares = hide;
	}

	public final void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public final void setPosition(double magnitude, double angle, float x, float y, float size, int color, double intensity, double sizeFactor, float brightnessFactor) {
		// The brightness is stored before the early return, so a zero brightness makes both draw
		// methods skip while the previous position and active flag stay as they were.
		this.brightnessFactor = brightnessFactor;
		if (brightnessFactor == 0.0f)
			return;
		this.angle = angle;
		originX = x;
		originY = y;
		this.size = size;
		// The intensity argument, not magnitude, becomes the magnitude field that drawFlareSprite
		// divides by 36.
		this.magnitude = intensity;
		this.sizeFactor = sizeFactor;
		// The origin minus the object position, so factor -1 in drawFlareSprite lands on (x, y).
		dx = screenOriginX - x;
		dy = screenOriginY - y;
		// Every filter multiplies sprite colours by the object colour; the blue and purple ones
		// also add 80 to green and blue, or to red and blue.
		normalFilter = new LightingColorFilter(color, 0);
		blueFilter = new LightingColorFilter(color, Color.argb(100, 0, 80, 80));
		purpleFilter = new LightingColorFilter(color, Color.argb(100, 80, 0, 80));
		active = true;
	}

	/**
	 * In the stereo (cardboard) view only the glow is drawn: the flare chain runs along one lens axis through the
	 * screen centre and would not match between the two eyes' images.
	 */
	public final void setStereoMode(boolean stereo) {
		// Passing false leaves hideFlares as it was; only setHideFlares(false) clears it.
		if (stereo) {
			hideFlares = true;
		}
	}
}
