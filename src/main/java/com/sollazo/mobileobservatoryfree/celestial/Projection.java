/*
 * Declares a five-argument projection, returning a scalar or filling a caller's PointF.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.graphics.PointF;

public interface Projection {
    double evaluate(double d, double d2, double d3, double d4, double d5);

    void evaluateInto(double d, double d2, double d3, double d4, double d5, PointF pointF);
}
