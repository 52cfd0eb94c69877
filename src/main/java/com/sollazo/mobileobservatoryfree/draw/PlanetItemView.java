/*
 * Holds a celestial object and its date settings for one planet entry, together with a flag for
 * showing the image. The only view logic here toggles the names row when that row exists in the
 * hierarchy.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.opengl.PlanetOpenGLView;

public class PlanetItemView extends RelativeLayout {

    /**
     * Context passed to the constructor, kept for use by this view.
     */
    final Context context;
    CelestialObject observer;
    DatePositionModel settings;
    boolean showImage = true;

    public PlanetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Layouts skip their own drawing pass by default; this turns it on so this view's drawing
        // runs.
        setWillNotDraw(false);
    }

    public void setImageDrawable(Drawable drawable) {
    }

    public void setImageBitmap(Bitmap bm) {
    }

    public void setImageResource(int resId) {
    }

    /**
     * Package-private; keeps the object and the settings exactly as passed, without copying them.
     */
    void setData(CelestialObject obj, DatePositionModel settings) {
        this.observer = obj;
        this.settings = settings;
    }

    public ImageView getIvObject() {
        return null;
    }

    public PlanetOpenGLView getGlsvObject() {
        return null;
    }

    /**
     * Only records the flag.
     */
    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public void setShowName(boolean show) {
        // Returns without effect when the names row is not found under this view, for example
        // before its layout has been inflated.
        LinearLayout linearLayoutNames = (LinearLayout) findViewById(R.id.linearLayoutNames);
        if (linearLayoutNames == null)
            return;
        linearLayoutNames.setVisibility(show ? VISIBLE : GONE);
    }

}
