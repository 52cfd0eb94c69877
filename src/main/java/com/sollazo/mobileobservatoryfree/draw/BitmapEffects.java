package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/** Image preparation for the sky view's sun: scaling the (live or bundled) disc image and giving it a soft glow. */
public final class BitmapEffects {

	private BitmapEffects() {
	}

	/** The image scaled (keeping its aspect) so that its width is the given size in pixels. */
	public static Bitmap resize(Bitmap bitmap, float size) {
		// A null or zero-width image is returned as it is, which avoids the division below.
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		int width = Math.max(1, Math.round(size));
		// e.g. a 200×100 image at size 50 gives 50×25; neither side drops below 1 pixel.
		int height = Math.max(1, Math.round(size * bitmap.getHeight() / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The image on a larger transparent canvas with a radial glow around it: the glow reaches radius pixels beyond
	 * the disc and starts at the disc's edge with the given strength (0..1) of opacity, fading out to nothing.
	 */
	public static Bitmap addGlow(Bitmap bitmap, float strength, float radius) {
		if (bitmap == null) {
			return null;
		}
		// A negative radius gives no border.
		int border = Math.max(0, Math.round(radius));
		int width = bitmap.getWidth() + 2 * border;
		int height = bitmap.getHeight() + 2 * border;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		float discRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2.0f;
		float outerRadius = discRadius + border;
		if (outerRadius > 0 && strength > 0) {
			// strength is clamped to 0..1, so 0.5 gives alpha 128.
			int alpha = Math.round(255 * Math.max(0.0f, Math.min(1.0f, strength)));
			// Gradient fraction where the fade begins, e.g. disc 50 and border 25 give 50 / 75 ≈
			// 0.67; inside it the glow is at full strength.
			float inner = discRadius / outerRadius;
			Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			glowPaint.setShader(new RadialGradient(centerX, centerY, outerRadius,
					new int[] {Color.argb(alpha, 255, 244, 214), Color.argb(alpha, 255, 244, 214), Color.argb(0, 255, 230, 180)},
					new float[] {0.0f, inner, 1.0f}, Shader.TileMode.CLAMP));
			canvas.drawCircle(centerX, centerY, outerRadius, glowPaint);
		}
		// Drawn after the glow so that the disc covers the glow's inner part.
		canvas.drawBitmap(bitmap, border, border, null);
		return result;
	}
}
