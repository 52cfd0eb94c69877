/*
 * Implements Projection; evaluate takes the spherical form sin h = a·sin y + b·cos y·cos(project −
 * x) and returns h in radians through asin.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.graphics.PointF;

public class AlternativeProjection implements Projection {
   public double evaluate(double x, double y, double project, double tan, double dec) {
      // Math.asin returns NaN if the sum falls outside [-1, 1].
      return Math.asin(tan * Math.sin(y) + dec * Math.cos(y) * Math.cos(project - x));
   }

   public void evaluateInto(double theta, double phi, double scale, double center, double lambda, PointF pointF) {
      pointF.x = 1.0F;
      pointF.y = 1.0F;
   }
}
