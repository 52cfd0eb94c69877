package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Lays the earth's shadow on the moon's image during a lunar eclipse: the penumbra darkens the disc gradually,
 * the umbra leaves only a dim red glow (sunlight refracted by the earth's atmosphere) that a longer exposure
 * of the view brings up.
 */
public class GlowDrawer {
	/**
	 * The umbra tint keeps a quarter of the red and far less green and blue, which gives the
	 * reddish glow.
	 */
	private static final float UMBRA_RED = 0.25f;
	private static final float UMBRA_GREEN = 0.07f;
	private static final float UMBRA_BLUE = 0.03f;

	private Bitmap output;
	private int[] pixels;

	/**
	 * The moon's bitmap with the shadow applied. (x, y) is the screen position of the image pivot (pivotX, pivotY),
	 * angle (radians) the image's turn on the screen, scale screen pixels per image pixel; (shadowX, shadowY) the
	 * screen position of the shadow's centre; moonDiameter, umbraRadius and penumbraRadius are angles in radians;
	 * exposure is the view's brightness range (larger shows the dim umbra brighter).
	 */
	public Bitmap render(Bitmap moon, float x, float y, float pivotX, float pivotY, float angle, float scale,
			float shadowX, float shadowY, double moonDiameter, double umbraRadius, double penumbraRadius,
			double exposure) {
		// Returns the input bitmap unchanged, not a copy, when there is nothing to shade.
		if (moon == null || moonDiameter <= 0.0 || scale <= 0.0f || penumbraRadius <= 0.0) {
			return moon;
		}
		final int width = moon.getWidth();
		final int height = moon.getHeight();
		// The image width spans the moon's diameter. For example, 200 px at scale 1.5 over 0.009
		// rad gives about 33,333 screen px per radian.
		final double pixelsPerRadian = width * scale / moonDiameter;
		// nothing to do when the whole disc is outside the penumbra
		final double centreDistance = Math.hypot(x - shadowX, y - shadowY) / pixelsPerRadian;
		// The margin is a whole diameter, so a disc just outside the penumbra is still processed.
		// Its pixels then all fall through unchanged.
		if (centreDistance - moonDiameter > penumbraRadius) {
			return moon;
		}
		// output and pixels are reused between calls and replaced only when the size changes. The
		// bitmap returned is overwritten by the next call.
		if (output == null || output.getWidth() != width || output.getHeight() != height) {
			output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			pixels = new int[width * height];
		}
		moon.getPixels(pixels, 0, width, 0, 0, width, height);
		final double cos = Math.cos(angle);
		final double sin = Math.sin(angle);
		// Exposure scales the umbra glow. Exposure 100 gives 0.4, 0.5 or less gives the floor
		// 0.002, and 250 or more gives 1.
		final double umbraLight = Math.min(1.0, Math.max(0.002, 0.004 * exposure));
		// Keeps the division below finite when the umbra and penumbra radii are equal.
		final double penumbraWidth = Math.max(1e-9, penumbraRadius - umbraRadius);
		for (int row = 0; row < height; row++) {
			final double dy = (row - pivotY) * scale;
			for (int column = 0; column < width; column++) {
				final int index = row * width + column;
				final int color = pixels[index];
				// Fully transparent pixels outside the disc are left as they are.
				if (Color.alpha(color) == 0) {
					continue;
				}
				final double dx = (column - pivotX) * scale;
				// Rotates the pixel's offset from the pivot by the image's angle to find its
				// screen position.
				final double screenX = x + dx * cos - dy * sin;
				final double screenY = y + dx * sin + dy * cos;
				final double distance = Math.hypot(screenX - shadowX, screenY - shadowY) / pixelsPerRadian;
				double red;
				double green;
				double blue;
				if (distance <= umbraRadius) {
					red = UMBRA_RED * umbraLight;
					green = UMBRA_GREEN * umbraLight;
					blue = UMBRA_BLUE * umbraLight;
				} else if (distance < penumbraRadius) {
					// the sun's visible part grows linearly across the penumbra
					final double light = (distance - umbraRadius) / penumbraWidth;
					// At light 0 this equals the umbra tint and at light 1 it is 1.0, so the
					// shading is continuous at both edges.
					red = UMBRA_RED * umbraLight + (1.0 - UMBRA_RED * umbraLight) * light;
					green = UMBRA_GREEN * umbraLight + (1.0 - UMBRA_GREEN * umbraLight) * light;
					blue = UMBRA_BLUE * umbraLight + (1.0 - UMBRA_BLUE * umbraLight) * light;
				} else {
					continue;
				}
				pixels[index] = Color.argb(Color.alpha(color), (int) (Color.red(color) * red),
						(int) (Color.green(color) * green), (int) (Color.blue(color) * blue));
			}
		}
		output.setPixels(pixels, 0, width, 0, 0, width, height);
		return output;
	}
}
