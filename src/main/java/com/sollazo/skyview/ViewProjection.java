package com.sollazo.skyview;

/**
 * Placement of the projected sky on the screen beyond the view centre: the vertical offset (pixels) by which the
 * view's centre is moved, as the stereo and camera views do; 0 for the plain sky map.
 */
public class ViewProjection {
    /**
     * Package-private, so this package may set it directly; left unset it is 0, placing the sky as
     * the plain map does.
     */
    double verticalOffset;

    public double getVerticalOffset() {
        return verticalOffset;
    }

    public void setVerticalOffset(double verticalOffset) {
        this.verticalOffset = verticalOffset;
    }
}
