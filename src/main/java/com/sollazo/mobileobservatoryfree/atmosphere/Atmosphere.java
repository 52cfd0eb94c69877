/*
 * Models a spherical planet inside a shell of air and computes how much light survives the trip
 * from a point to the top of that shell in a fixed light direction. computeScattering first clips
 * the caller's ray against the outer sphere using intersectSphere and solveQuadratic. It then
 * marches a second ray from the first ray's origin along lightDirection, summing Rayleigh, Mie and
 * ozone densities, and turns the optical depth into a per-channel transmittance. The light
 * direction is set only at construction; setMieScattering can retune the Mie coefficient, and each
 * later call uses the new value.
 */
package com.sollazo.mobileobservatoryfree.atmosphere;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import android.util.Log;

public class Atmosphere {
    /**
     * Per-channel coefficients per metre, since every radius and height here is in metres;
     * Rayleigh grows from x to z, so the z channel is scattered most.
     */
    private Vector3 rayleighScattering = new Vector3(3.8e-6, 1.35e-5, 3.31e-5);
    private Vector3 mieScattering = new Vector3(2.1e-5);
    private Vector3 ozoneAbsorption = new Vector3(1e-4, 1e-4, 1e-6);
    private Vector3 lightDirection = new Vector3();
    /**
     * Heights over which the Rayleigh and Mie densities fall by a factor of e, as used in the
     * exp(-height / scaleHeight) terms of computeScattering.
     */
    private final double rayleighScaleHeight;
    private final double mieScaleHeight;
    public final double planetRadius;
    private final double atmosphereRadius;

    public Atmosphere() {
        this.rayleighScaleHeight = 7994;
        this.mieScaleHeight = 1100;
        // The outer sphere lies 60 km above the surface; computeScattering treats points between
        // the two spheres as air and any point below planetRadius as ground.
        this.planetRadius = 6360e3;
        this.atmosphereRadius = 6420e3;
    }

    public Atmosphere(Vector3 lightDir) {
        this.rayleighScaleHeight = 7994;
        this.mieScaleHeight = 1100;
        this.planetRadius = 6360e3;
        this.atmosphereRadius = 6420e3;
        setLightDirection(lightDir);
    }

    // Relative ozone density: rises from 10 km to 35 km, falls to zero at 70 km
    private double ozoneProfile(double altitude) {
        // Example: at 22.5 km the first branch gives 12.5/25 = 0.5, at 35 km the second gives the
        // peak of 1, and at 52.5 km it gives 0.5 again; exactly 10 km falls through to 0.
        if (altitude < 35000 && altitude > 10000) {
            return (altitude - 10000.0) / 25000.0;
        }
        else if (altitude >= 35000 && altitude <= 70000) {
            return (70000.0 - altitude) / 35000.0;
        }
        else {
            return 0;
        }
    }

    private void setLightDirection(Vector3 direction) {
        // Keeps the caller's vector itself, so changing that vector later also changes this
        // atmosphere's light direction.
        lightDirection = direction;
    }

    /**
     * Solves |origin + t·direction|² = radius² for a sphere centred at the coordinate origin, with
     * a, b and c as the quadratic's coefficients. On success t[0] holds the nearer parameter and
     * t[1] the farther one; either can be negative when the sphere lies partly or wholly behind
     * the origin.
     */
    private boolean intersectSphere(Ray ray, double radius, double[] t) {
        Vector3 orig = ray.origin;
        Vector3 dir = ray.direction;
        double a = dir.x * dir.x + dir.y * dir.y + dir.z * dir.z;
        double b = 2 * (dir.x * orig.x + dir.y * orig.y + dir.z * orig.z);
        double c = orig.x * orig.x + orig.y * orig.y + orig.z * orig.z - radius * radius;

        if (!solveQuadratic(a, b, c, t)) return false;
        // solveQuadratic returns its roots in no fixed order, so they are sorted here.
        if (t[0] > t[1]) {
            swap(t);
        }
        return true;
    }

    private boolean solveQuadratic(double a, double b, double c, double[] x) {
        if (b == 0) {
            if (a == 0) return false;
            x[0] = 0;
            x[1] = Math.sqrt(-c / a);
            Log.d("x", "" + x[0] + ", " + x[1]);
            return true;
        }
        double discr = b * b - 4 * a * c;

        if (discr < 0) return false;

        double sqrtDiscr = Math.sqrt(discr);

        // Numerically stable form of the quadratic formula
        double q = (b < 0) ? -0.5 * (b - sqrtDiscr) : -0.5 * (b + sqrtDiscr);
        // q takes the sign of b, so |q| ≥ |b|/2 and q is not zero here. The roots are q/a and c/q,
        // whose product is c/a as the quadratic requires, and neither root is formed by
        // subtracting nearly equal numbers.
        x[0] = (q / a);
        x[1] = (c / q);
        return true;
    }

    private void swap(double[] t) {
        double temp = t[0];
        t[0] = t[1];
        t[1] = temp;
    }

    /**
     * Returns intensity times the transmittance from the ray's origin to the top of the air along
     * lightDirection. It returns zero when the ray misses the atmosphere, when the atmosphere lies
     * wholly behind the origin, or when the light path dips below the ground. It also narrows
     * ray.tNear and ray.tFar to the atmosphere's span.
     */
    public Vector3 computeScattering(Ray ray, double intensity, int sampleCount, int subSampleCount) {
        double[] t = new double[2];

        if (!intersectSphere(ray, atmosphereRadius, t)) {
            return new Vector3(0);
        }

        // Both intersections lie behind the origin, so the atmosphere is wholly behind the ray.
        if (t[1] < 0) {
            return new Vector3(0);
        }
        // tNear moves forward only when the entry point lies in front of the origin; an origin
        // already inside the air keeps its tNear.
        if (t[0] > ray.tNear && t[0] > 0) {
            ray.tNear = t[0];
        }
        if (t[1] < ray.tFar) {
            ray.tFar = t[1];
        }

        double[] t_l = new double[2];

        Vector3 result = new Vector3();
        Vector3 sampleP = new Vector3();
        Vector3 cumulativeOpticalDepth = new Vector3();

        double sumR = 0, sumM = 0, sumO = 0;

        // Ray from the origin towards the light, up to the top of the atmosphere
        Vector3 pOrigin = new Vector3();
        ray.pointAt(pOrigin, 0);
        Ray ray_l = new Ray(pOrigin, lightDirection);

        // For an origin inside the atmosphere, t_l[0] is negative and t_l[1] is the distance to
        // the top; the march below runs from 0 to t_l[1].
        intersectSphere(ray_l, atmosphereRadius, t_l);

        ray_l.tNear = t_l[0];
        ray_l.tFar = t_l[1];

        // Example: from the surface straight up, t_l[1] = 60 000 m, so 8 sub-samples give steps of
        // 7 500 m, sampled at their midpoints 3 750, 11 250 and so on.
        double segmentLengthL = ray_l.tFar / subSampleCount;
        double tCurrentL = 0;


        int j;
        for (j = 0; j < subSampleCount; j++) {
            ray_l.pointAt(sampleP, tCurrentL + 0.5 * segmentLengthL);
            double height = sampleP.length() - planetRadius;
            // A sample under the surface means the planet blocks the light; leaving early keeps j
            // below subSampleCount, so the result stays zero.
            if (height < 0) {
                break;
            }
            sumR += Math.exp(-height / rayleighScaleHeight) * segmentLengthL;
            sumM += Math.exp(-height / mieScaleHeight) * segmentLengthL;
            // Ozone density follows the Rayleigh falloff scaled by ozoneProfile, so it is zero
            // outside 10–70 km.
            sumO += Math.exp(-height / rayleighScaleHeight) * segmentLengthL * ozoneProfile(height);
            tCurrentL += segmentLengthL;
        }

        // Only light paths that do not hit the ground contribute
        if (j == subSampleCount) {
            // Mie counts at 1.1 times its scattering coefficient in the optical depth.
            cumulativeOpticalDepth.x = rayleighScattering.x * sumR + mieScattering.x * 1.1  * sumM + ozoneAbsorption.x * sumO;
            cumulativeOpticalDepth.y = rayleighScattering.y * sumR + mieScattering.y * 1.1 * sumM + ozoneAbsorption.y * sumO;
            cumulativeOpticalDepth.z = rayleighScattering.z * sumR + mieScattering.z * 1.1  * sumM + ozoneAbsorption.z * sumO;
            // Transmittance is exp(-depth) per channel; for example, a depth of 0.1 keeps about
            // 0.905 of the intensity.
            result.x = Math.exp(-cumulativeOpticalDepth.x) * intensity;
            result.y = Math.exp(-cumulativeOpticalDepth.y) * intensity;
            result.z = Math.exp(-cumulativeOpticalDepth.z) * intensity;
        }

        return result;
    }

    public void setMieScattering(double turbidity) {
        // Gives all three channels the same value, so Mie scattering does not tint the light.
        this.mieScattering.set(turbidity, turbidity, turbidity);
    }
}
