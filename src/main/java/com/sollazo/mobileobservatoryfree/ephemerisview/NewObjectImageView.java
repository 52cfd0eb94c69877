/*
 * Hosts an image of a celestial object inside a linear layout. Call showEphemeris first: it stores
 * a copy of the object and creates and adds the ObjectImageView child. For object id 0 it also
 * starts a texture load whose callback caches the decoded bitmap and shows it. showImage then
 * fills that child through loadImage, which either renders a solar-system body or decodes the
 * object's image resource.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.ImageSource;
import com.sollazo.mobileobservatoryfree.draw.ObjectImageView;
import com.sollazo.mobileobservatoryfree.draw.TextureLoader;
import com.sollazo.mobileobservatoryfree.tools.BitmapUtils;

import java.nio.IntBuffer;
import java.util.Objects;

public class NewObjectImageView extends LinearLayout {

    private final Context context;
    private CelestialObject ephemeris;
    private ObjectImageView ephemerisView;
    private Bitmap cachedBitmap;

    /**
     * Both fields stay null; their only use is as the bitmap and pixel buffer arguments to
     * renderBitmap.
     */
    private final Bitmap nullBitmap = null;
    private final IntBuffer pixelBuffer = null;

    public NewObjectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    /**
     * Picks the bitmap source in this order: null when there is no object, the cached download for
     * object id 0, a square render heightPixel on a side for bodies whose solar-system index is at
     * most 9, and otherwise the object's image resource for the given date and place. Example:
     * showImage passes 500, so a body renders at 500 by 500.
     */
    private Bitmap loadImage(int heightPixel, DatePosition observerData) {
        if (ephemeris == null)
            return null;

        if (cachedBitmap != null && Objects.equals(ephemeris.getObjectId(),
                Integer.valueOf(0))) {
            return cachedBitmap;
        }

        if (CelestialObjectFactory.isBody(ephemeris.getObjectId()) && CelestialObjectFactory.solarSystemIndex(ephemeris.getObjectId()) <= 9) {
            // ---------------------------------- plot object
            int bitmapSize = heightPixel;
            Bitmap bitmap = ephemeris.renderBitmap(context, observerData,
                    nullBitmap, pixelBuffer,
                    bitmapSize, bitmapSize, 0f, 1f,
                    true, false);
            return bitmap;
        } else {
            // ---------------------------------- load image
            Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), ephemeris.getImageResourceId(
                    observerData, context));
            return bitmap;
        }
    }

    public void showEphemeris(CelestialObject ephemeris,
                              DatePositionModel datePositionModel) {
        this.ephemeris = ephemeris.copy();
        // The loader starts only while no bitmap is cached for object id 0; once cachedBitmap is
        // set, later calls skip it and loadImage returns the cache.
        if (Objects.equals(this.ephemeris.getObjectId(), 0) && cachedBitmap == null) {
            TextureLoader textureLoader = new TextureLoader(context);
            textureLoader.setFileName(ImageSource.SDOVisible.getFileName());
            textureLoader.setImageSource(ImageSource.SDOVisible);
            textureLoader.load(null, false,
                    new TextureLoader.ImageCallback() {

                        @Override
                        public void onImageLoaded(String imageFileName) {
                            if (imageFileName != null) {
                                cachedBitmap = BitmapFactory.decodeFile(imageFileName);
                                ephemerisView.setImageBitmap(cachedBitmap);
                            }
                        }
                    });
        }

        // Each call adds another child view, so calling this twice leaves two image views in the
        // layout.
        this.ephemerisView = new ObjectImageView(context, null);

        ephemerisView.setData(ephemeris, datePositionModel);

        this.addView(ephemerisView);
    }

    public void showImage(DatePosition datePosition) {
        ephemerisView.setImageBitmap(loadImage(500, datePosition));
    }
}
