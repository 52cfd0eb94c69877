/*
 * Gives StarRenderer a sphere projection and a concrete brightness model. Every view-angle change
 * recomputes intensityScale, then limitSize, which is the value of f at which computeBrightness
 * reaches 0.626.
 */
package com.sollazo.skyview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.SphereProjection;

public class DefaultStarRenderer extends StarRenderer {
    public DefaultStarRenderer(Context context, DatePositionModel datePositionModel) {
        super(context, datePositionModel);
        // The base constructor leaves projector null, and both setViewPosition and the conversion
        // methods call it.
        this.projector = new SphereProjection();
    }

    @Override // com.sollazo.skyview.StarRenderer
    public void setViewAngle(float f) {
        super.setViewAngle(f);
        // This must run after super stores the angle, because updateIntensity reads
        // this.viewAngle.
        updateIntensity();
        Math.pow(f / 2.0f, 0.5d);
        // Solves 10^(extinction·brightnessScale·m)·intensityScale = 0.626 for m. At the defaults
        // (-0.18 and 1), intensityScale 0.0626 gives 1 / -0.18 ≈ -5.56.
        this.limitSize = (float) (Math.log10(0.626d / this.intensityScale) / getExtinctionValue());
    }

    private void updateIntensity() {
        double d;
        double range;
        // A fixed range weights star size by brightnessExponent and uses effectiveRange; otherwise
        // the weight is 1 and maxRange is used.
        if (this.useFixedRange) {
            d = this.starSize * this.brightnessExponent * 0.1d;
            range = this.effectiveRange;
        } else {
            d = this.starSize * 1.0f * 0.1d;
            range = this.maxRange;
        }
        // For example, starSize 1, exponent 1, range 1 and view angle 2 give 0.1·√(2^1.2/2) ≈
        // 0.107.
        this.intensityScale = (float) (d * Math.sqrt(range * Math.pow(this.viewAngle, 1.2d) / 2.0d));
    }

    @Override // com.sollazo.skyview.StarRenderer
    public float computeBrightness(float f) {
        // At the default extinction, each added unit of f scales the result by 10^-0.18 ≈ 0.66.
        return (float) Math.pow(10.0d, this.extinction * this.brightnessScale * f) * this.intensityScale;
    }
}
