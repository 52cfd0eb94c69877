package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatoryfree.draw.CrossedCircleSymbol;
import com.sollazo.mobileobservatoryfree.draw.DashedCircleSymbol;
import com.sollazo.mobileobservatoryfree.draw.DrawDeepSkyImage;
import com.sollazo.mobileobservatoryfree.draw.ImageOrientationTool;
import com.sollazo.mobileobservatoryfree.draw.SquareSymbolDrawer;

import java.util.HashMap;
import java.util.Map;

// How a deep sky object is drawn on the sky map: a chart symbol for its kind, or its image
public abstract class DeepSkyDrawObject {
    // kinds of deep sky object, as the deep sky tables store them
    public static final int TYPE_OPEN_CLUSTER = 1;
    public static final int TYPE_GLOBULAR_CLUSTER = 2;
    public static final int TYPE_PLANETARY_NEBULA = 4;
    public static final int TYPE_NEBULA_OPEN_CLUSTER = 5;

    // the drawers created so far, by object id
    public static final Map<String, DeepSkyDrawObject> drawObjects = new HashMap<>();
    // the tool with which the user aligns an image over the sky, while it is shown
    public static ImageOrientationTool orientationTool;
    // brightness of drawn images, 1 = as stored
    public static float globalScale = 1.0f;
    // the projection the sky view draws with, handed over when the view or the observer changes
    public static com.sollazo.skyview.StarRenderer projection;

    /**
     * Each drawer has its own Paint, so changing it leaves the paint passed to draw alone.
     */
    protected final Paint workPaint = new Paint();

    // Draws at (x, y) on the canvas: size and rotation as the sky view gives them
    public abstract void draw(Context context, Canvas canvas, float x, float y, float width, float height,
                              float rotation, Paint paint, boolean highlighted, int alpha);

    // The drawing's own angular radius; a chart symbol has none and takes the object's size
    public float getRadians() {
        return 0f;
    }

    // The chart symbol for the kind of object (galaxies, nebulae (3) and the other kinds get the square)
    public static DeepSkyDrawObject create(int type, String objectId) {
        DeepSkyDrawObject drawObject;
        switch (type) {
            case TYPE_OPEN_CLUSTER:
            case TYPE_NEBULA_OPEN_CLUSTER:
                drawObject = new DashedCircleSymbol();
                break;
            case TYPE_GLOBULAR_CLUSTER:
            case TYPE_PLANETARY_NEBULA:
                drawObject = new CrossedCircleSymbol();
                break;
            default:
                drawObject = new SquareSymbolDrawer();
                break;
        }
        // Registered before being returned, so every drawer handed out is in drawObjects under its
        // id.
        drawObjects.put(objectId, drawObject);
        return drawObject;
    }

    // The object's image
    public static DeepSkyDrawObject createImage(String objectId) {
        // Replaces any chart symbol registered for the same id.
        DeepSkyDrawObject drawObject = new DrawDeepSkyImage(objectId);
        drawObjects.put(objectId, drawObject);
        return drawObject;
    }

    // The sky view hands over its projection before the deep sky objects are drawn again
    public static void setProjection(com.sollazo.skyview.StarRenderer skyProjection) {
        // Static: all drawers read this one projection, which stays null until it is first set.
        projection = skyProjection;
    }
}
