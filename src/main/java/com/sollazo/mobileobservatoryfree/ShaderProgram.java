/*
 * Holds one decoded bitmap for use as a texture, loaded either from an app resource or from a file
 * in the app's private files directory. It decodes again only when there is no bitmap yet or the
 * requested source differs from the one last loaded. Each load records its own source and resets
 * the other, so switching between resources and files forces a fresh decode. If memory runs out,
 * decoding is retried at half resolution, and a null result ends in a NullPointerException.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

public final class ShaderProgram {

    private Bitmap              bitmap;
    /**
     * -1 marks a bitmap that did not come from a resource, so any later resource request reloads.
     */
    private int                 resourceId  = -1;
    private String              texturePath;

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void loadResourceBitmap(final Context context, final int resourceId) {
        if (bitmap == null || this.resourceId != resourceId) {
            try {
                bitmap = BitmapUtils.decodeResource(context.getResources(), resourceId);
            } catch (final OutOfMemoryError e) {
                final BitmapFactory.Options o;

                o = new BitmapFactory.Options();
                // inSampleSize 2 halves width and height, a quarter of the pixels. A second
                // OutOfMemoryError on this retry is not caught and propagates to the caller.
                o.inSampleSize = 2;

                bitmap = BitmapUtils.decodeResourceWithOptions(context.getResources(), resourceId, o);
            }
        }

        if (bitmap == null)
            throw new NullPointerException();
        // Marks the bitmap as having an alpha channel whether or not the source image had one.
        bitmap.setHasAlpha(true);

        this.resourceId = resourceId;
        // Cleared to an empty string, not null, so a following texture request with a real path
        // sees a difference and reloads.
        texturePath = "";
    }

    public final void loadTextureBitmap(final Context context, final String textureFilePath) {
        if (bitmap == null || (texturePath != null && !texturePath.equals(textureFilePath)))
            try {
                // getFileStreamPath resolves the name inside the app's private files directory, so
                // textureFilePath is a file name there, not an absolute path.
                bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(textureFilePath).toString());
            } catch (final OutOfMemoryError e) {
                final BitmapFactory.Options o;

                o = new BitmapFactory.Options();
                o.inSampleSize = 2;

                bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(textureFilePath).toString(), o);
            }

        if (bitmap == null)
            throw new NullPointerException();
        bitmap.setHasAlpha(true);
        texturePath = textureFilePath;
        resourceId = -1;
    }

}
