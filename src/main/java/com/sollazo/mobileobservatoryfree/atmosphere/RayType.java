/*
 * The kinds a ray can have: unknown, camera or shadow ray.
 */
package com.sollazo.mobileobservatoryfree.atmosphere;

public enum RayType {
    kUnknownRay,
    kCameraRay,
    kShadowRay
}
