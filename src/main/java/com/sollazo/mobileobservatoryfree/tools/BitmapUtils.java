package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

/**
 * Static helpers that decode drawable resources, optionally downsampled to a requested size.
 */
public class BitmapUtils {
	/**
	 * <pre>
	 * calculates the appropriate value to scale the resolution
	 * Use as a static helper method
	 * </pre>
	 * 
	 * @param options
	 *            bitmap options
	 * @param reqWidth
	 *            requested width for sclaing
	 * @param reqHeight
	 *            requested height for the scaling
	 * @return scaling inSampleSize
	 */
	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The result is a power of two and never below 1; 1 means no downsampling. Example: a
		// 4000x3000 image with 500x500 requested goes 1, 2, 4 and stops, since 1500/4 = 375 is
		// below 500. The decode is then 1000x750, still at least the requested size.
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * <pre>
	 * scale the requested resource.
	 * first loads the bitmap size and dimensions and 
	 * then scales the size needed
	 * 
	 * Use as a static helper method
	 * </pre>
	 * 
	 * @return scaled Bitmap
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight, without allocating pixels, so the size is
		// known before the real decode.
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// inJustDecodeBounds has to be false again here, or this call returns only the bounds and
		// no bitmap.
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * read the width value of a resource
	 * 
	 * @param resId
	 *            resource
	 * @return width of the resource
	 */
	public static int getResourceWidth(Context ctx, int resId) {
		final Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(ctx.getResources(), resId, options);

		return options.outWidth;
	}

	/**
	 * <pre>
	 * load the requested resource with a scaling of 1 and
	 * return it to allow additional properties
	 * </pre>
	 */
	public static Bitmap decodeResource(Resources res, int resId) {
		// Decode bitmap with inSampleSize set
		final Options options = new Options();
		options.inSampleSize = 1;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * decode resource with the given bitmap factory options
	 */
	public static Bitmap decodeResourceWithOptions(Resources res, int resId, Options optionsPredefined) {

		// This writes into the caller's options object, so any inSampleSize the caller set is
		// replaced by 1.
		optionsPredefined.inSampleSize = 1;

		return BitmapFactory.decodeResource(res, resId, optionsPredefined);
	}

}
