/*
 * Static helpers draw bitmaps and text on an Android Canvas with rotation, mirroring and scaling
 * about a centre point, and build new bitmaps by cropping to a circle, zooming into the centre or
 * remapping colours. Each canvas method brackets its transforms in save/restore, so the caller's
 * matrix and clip are unchanged afterwards. Bitmap angles arrive in radians and are multiplied by
 * 57.295776 because Canvas.rotate takes degrees.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapDrawHelper {

    /**
     * Draws the bitmap centred on (x, y) as two halves split at y, each with its own vertical
     * scale, so either half can be mirrored on its own. The whole drawing turns by angleRight, and
     * each half turns a further angleCommon, which gives the bitmap a total turn of angleLeft
     * while the clip edges follow angleRight.
     */
    public static void drawMirroredBitmap(Canvas mCanvas, Bitmap bitmap, float x, float y, float bHalfWidth, float bHalfHeight, float angleLeft, float angleRight, float horizontalFlip, float verticalFlipTopHalf, float verticalFlipBottomHalf, Paint paint) {
        angleRight *= 57.295776F;
        // Example: angleLeft 0.5 rad and angleRight 0.2 rad give 28.65° − 11.46° = 17.19° of extra
        // turn.
        float angleCommon = angleLeft * 57.295776F - angleRight;  // use difference of both sides to rotate around common center
        mCanvas.save();
        mCanvas.rotate(angleRight, x, y);
        // An inner save for each half undoes that half's scale and clip before the next half; the
        // outer save undoes the shared rotation.
        mCanvas.save();
        mCanvas.scale(horizontalFlip, verticalFlipTopHalf, x, y);
        mCanvas.clipRect(x - bHalfWidth, y - bHalfHeight, x + bHalfWidth, y);
        mCanvas.rotate(angleCommon, x, y);            // now rotate around common center
        mCanvas.drawBitmap(bitmap, x - bHalfWidth, y - bHalfHeight, paint);
        mCanvas.restore();
        mCanvas.save();
        mCanvas.scale(horizontalFlip, verticalFlipBottomHalf, x, y);
        mCanvas.clipRect(x - bHalfWidth, y, x + bHalfWidth, y + bHalfHeight);
        mCanvas.rotate(angleCommon, x, y);            // now rotate around common center
        mCanvas.drawBitmap(bitmap, x - bHalfWidth, y - bHalfHeight, paint);
        mCanvas.restore();
        mCanvas.restore();
    }

    /**
     * Scale is concatenated before rotate, so the bitmap is turned first and then mirrored about
     * (x, y); with one flip of -1 the visible turn runs the other way.
     */
    public static void drawRotatedScaled(Canvas mCanvas, Bitmap bitmap, float x, float y, float bHalfWidth, float bHalfHeight, float angle, float horizontalFlip, float verticalFlip, Paint paint) {
        mCanvas.save();
        mCanvas.scale(horizontalFlip, verticalFlip, x, y);

        mCanvas.rotate(angle * 57.295776F, x, y);

        mCanvas.drawBitmap(bitmap, x - bHalfWidth, y - bHalfHeight, paint);
        mCanvas.restore();
    }

    /**
     * Rotate comes first here, so flips act along the bitmap's own axes before it turns. The
     * integer and float flip factors multiply, so -1 and -1 cancel.
     */
    public static void drawRotatedScaledPivot(Canvas mCanvas, Bitmap bitmap, float x, float y, float bHalfWidth, float bHalfHeight, float angle, float horizontalFlip, float verticalFlip, int pivotHorizontalFlip, int pivotVerticalFlip, Paint paint) {
        mCanvas.save();
        mCanvas.rotate(angle * 57.295776F, x, y);
        mCanvas.scale(pivotHorizontalFlip, pivotVerticalFlip, x, y);
        mCanvas.scale(horizontalFlip, verticalFlip, x, y);

        mCanvas.drawBitmap(bitmap, x - bHalfWidth, y - bHalfHeight, paint);
        mCanvas.restore();
    }

    /**
     * angleDegree is already in degrees. The early return skips anchors at or below 0 or above
     * 50000. Only angles strictly between 90 and 270 are shifted: 120 becomes -60.
     */
    public static void drawRotatedText(Canvas mCanvas, String text, float x, float y, float angleDegree, Paint paint) {
        if (x <= 0 || y <= 0 || x > 50000 || y > 50000) {
            return;
        }
        mCanvas.save();
        // keep the text upright: flip angles between 90 and 270 degrees by half a turn
        mCanvas.rotate(angleDegree > 90 && angleDegree < 270 ? angleDegree - 180 : angleDegree, x, y);

        mCanvas.drawText(text, x, y, paint);
        mCanvas.restore();
    }

    public static void drawScaledBitmap(Canvas mCanvas, Bitmap image, float x, float y, float bHalfWidth, float bHalfHeight, float widthScale, float heightScale, Paint paint) {
        mCanvas.save();
        mCanvas.scale(widthScale, heightScale, x, y);
        mCanvas.drawBitmap(image, x - bHalfWidth, y - bHalfHeight, paint);
        mCanvas.restore();
    }

    /**
     * Crop image to a circle
     *
     * @param bitmap Original bitmap
     * @param radius Radius
     *
     * @return Cropped bitmap
     */
    public static Bitmap cropCircle(Bitmap bitmap, float radius) {
        int bit_w = bitmap.getWidth();
        int bit_h = bitmap.getHeight();
        // The radius is cast to int before doubling, so 10.7 gives a 20 × 20 output.
        int width = (int) radius * 2;
        int height = (int) radius * 2;
        Bitmap outputBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Path path = new Path();
        path.addCircle(radius, radius, radius,
                Path.Direction.CCW);

        Canvas canvas = new Canvas(outputBitmap);
        canvas.clipPath(path);
        // Centres the source on (radius, radius): radius 50 and a 200 × 100 bitmap give left -50
        // and top 0.
        canvas.drawBitmap(bitmap, (int) (radius - bit_w / 2.0),
                (int) (radius - bit_h / 2.0), null);
        return outputBitmap;
    }

    public static Bitmap drawMagnified(Bitmap src, float scale) {
        int w = src.getWidth();
        int h = src.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float nw2 = w / scale;
        float nh2 = h / scale;
        // Left edge of the central source window. For w 400 and scale 2, nw2 is 200 and nl is 100,
        // so columns 100 to 300 stretch to fill 0 to 400; scale 1 keeps the whole image.
        int nl = (int) (w / 2 - w / (2.0 * scale));
        int nt = (int) (h / 2 - h / (2.0 * scale));
        Canvas canvas = new Canvas(outputBitmap);
        RectF toScreen = new RectF();
        Rect origScreen = new Rect();
        origScreen.set(nl, nt, nl + (int) nw2, nt + (int) nh2);
        toScreen.set(0, 0, w, h);
        canvas.drawBitmap(src, origScreen, toScreen, null);
        return outputBitmap;
    }

    /**
     * Red, green and blue each become f × channel + a, and alpha passes through unchanged, with
     * ColorMatrix results clamped to 0–255. Example: f 1.2 and a -20 turn 200 into 220.
     */
    public static Bitmap applyColorTransform(Bitmap src, float f, float a) {
        float[] matrix = {f, 0, 0, 0, a, 0, f, 0, 0, a, 0, 0, f, 0, a, 0, 0, 0, 1, 0};
        ColorMatrix colorMatrix = new ColorMatrix(matrix);
        Bitmap outputBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        return outputBitmap;
    }
}
