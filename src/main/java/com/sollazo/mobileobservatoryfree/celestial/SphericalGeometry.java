package com.sollazo.mobileobservatoryfree.celestial;

/**
 * The spherical geometry of DistanceMath under the name most of its callers use: the same static methods
 * (angular distances, great circles, cartesian conversion, screen angles).
 */
public class SphericalGeometry extends DistanceMath {
}
