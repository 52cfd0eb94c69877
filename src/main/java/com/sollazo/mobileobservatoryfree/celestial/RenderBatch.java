/*
 * Holds body types with matching magnitudes, which addItem appends in pairs so that index i names
 * the same entry in both lists. It also holds one parent object, whose rendered square image
 * render stores for getBitmap.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatoryfree.DatePosition;

import java.nio.IntBuffer;
import java.util.ArrayList;

public class RenderBatch {
    private final ArrayList<Float> magnitudes = new ArrayList<Float>();
    private final ArrayList<BodyCatalog.BodyType> items = new ArrayList<BodyCatalog.BodyType>();
    private CelestialObject parent;
    private Bitmap bitmap;
    private float scale;
    private int width;
    private float offset;

    public void addItem(BodyCatalog.BodyType info, float magnitude) {
        this.magnitudes.add(magnitude);
        this.items.add(info);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScale() {
        return this.scale;
    }

    public int getItemWidth(int index) {
        return this.items.get(index).getColor();
    }

    public int getItemHeight(int index) {
        return this.items.get(index).getNameResource();
    }

    public BodyCatalog.BodyType getItem(int index) {
        return this.items.get(index);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public float getMagnitude(int index) {
        return this.magnitudes.get(index);
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Renders a width × width image through the parent and replaces the stored bitmap; getBitmap
     * returns null until the first render.
     */
    public void render(Context context, DatePosition ltMc, Bitmap texture, IntBuffer windowBuffer) {
        bitmap = this.parent.renderImage(context, ltMc, texture, windowBuffer, this.width, this.width, 0.0f, 1.0f, true, false);
    }

    /**
     * Must run before render, which dereferences parent and uses size as both the width and the
     * height.
     */
    public void init(CelestialObject parent, int index, float offset, float scale, int size, int maskSize) {
        this.parent = parent;
        this.scale = scale;
        this.width = size;
        this.offset = offset;
    }

}
