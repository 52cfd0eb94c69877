/*
 * A half-line from origin along direction, with a parameter span [tNear, tFar] that Atmosphere
 * narrows to the part inside the air.
 */
package com.sollazo.mobileobservatoryfree.atmosphere;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

public class Ray {
    public Vector3 origin = new Vector3();
    public Vector3 direction = new Vector3();
    double tNear;
    double tFar;

    public Ray(Vector3 _origin, Vector3 _direction) {
        reset();
        origin = _origin;
        direction = _direction;
    }

    private void reset() {
        tNear = 0;
        // Double.MAX_VALUE leaves the far end open until a sphere test shortens it.
        tFar = Double.MAX_VALUE;
        RayType type = RayType.kUnknownRay;
    }

    /**
     * Writes origin + t·direction into the caller's vector rather than allocating a new one.
     */
    void pointAt(Vector3 in, double t) {
        in.x = origin.x + direction.x * t;
        in.y = origin.y + direction.y * t;
        in.z = origin.z + direction.z * t;
    }
}
