/*
 * Keeps a flat array of three-component position vectors and rotates them between frames using 3x3
 * matrices stored row-major in nine-element arrays. Vectors go in through setVectorAt (copied as
 * is), setCartesianAt (transposed fixed precession, then fixed nutation and a small z turn) or
 * setPrecessedVectorAt (inverse date-dependent precession). They come out through
 * getTransformedVectorAt, which precesses to the date, applies the hour-angle correction and
 * offset, and converts to spherical form. allocate must run first, because every setter and getter
 * indexes the array it creates. The date-dependent steps read the epoch from the provider's year,
 * counted from 2000.
 */
package com.sollazo.mobileobservatoryfree.astro;

/**
 * Coordinate Transformation equations
 */
class CoordinateTransform {
    /**
     * Fixed rotation built once at class load from three constant angles in radians. It is stored
     * row-major, so entry [row*3+col]; rotateByInversePrecession reads it column-wise to apply its
     * transpose.
     */
    static private final double[] precessionMatrix = {Math.cos(4.926191813753995) * Math.cos(5.707226654021458)
            - Math.sin(4.926191813753995) * Math.sin(5.707226654021458) * Math.cos(1.0925761117484503),
            Math.sin(4.926191813753995) * Math.cos(5.707226654021458)
            + Math.cos(4.926191813753995) * Math.sin(5.707226654021458) * Math.cos(1.0925761117484503),
            Math.sin(5.707226654021458) * Math.sin(1.0925761117484503),
            -Math.cos(4.926191813753995) * Math.sin(5.707226654021458)
            - Math.sin(4.926191813753995) * Math.cos(5.707226654021458) * Math.cos(1.0925761117484503),
            -Math.sin(4.926191813753995) * Math.sin(5.707226654021458)
            + Math.cos(4.926191813753995) * Math.cos(5.707226654021458) * Math.cos(1.0925761117484503),
            Math.cos(5.707226654021458) * Math.sin(1.0925761117484503),
            Math.sin(4.926191813753995) * Math.sin(1.0925761117484503),
            -Math.cos(4.926191813753995) * Math.sin(1.0925761117484503), Math.cos(1.0925761117484503)};
    /**
     * A second fixed rotation built from three small constant angles, with the same row-major
     * layout. rotateByNutation applies it directly, not transposed.
     */
    static private final double[] nutationMatrix = {Math.cos(0.005587729777901579) * Math.cos(0.004857910654906528)
            * Math.cos(0.005588689708990176) - Math.sin(0.005587729777901579) * Math.sin(0.005588689708990176),
            -Math.sin(0.005587729777901579) * Math.cos(0.004857910654906528) * Math.cos(0.005588689708990176)
            - Math.cos(0.005587729777901579) * Math.sin(0.005588689708990176),
            -Math.sin(0.004857910654906528) * Math.cos(0.005588689708990176),
            Math.cos(0.005587729777901579) * Math.cos(0.004857910654906528) * Math.sin(0.005588689708990176)
            + Math.sin(0.005587729777901579) * Math.cos(0.005588689708990176),
            -Math.sin(0.005587729777901579) * Math.cos(0.004857910654906528) * Math.sin(0.005588689708990176)
            + Math.cos(0.005587729777901579) * Math.cos(0.005588689708990176),
            -Math.sin(0.004857910654906528) * Math.sin(0.005588689708990176),
            Math.cos(0.005587729777901579) * Math.sin(0.004857910654906528),
            -Math.sin(0.005587729777901579) * Math.sin(0.004857910654906528), Math.cos(0.004857910654906528)};
    /**
     * Vector i occupies indices 3i, 3i+1 and 3i+2 (x, y, z); allocate creates the array.
     */
    double[] vectors;
    /**
     * Set by allocate; the methods in this class take the number of vectors as an argument and do
     * not read this field.
     */
    int count;

    /**
     * input and output must each hold at least 3*numberOfVectors values. All three matrix products
     * are computed before anything is written, so input and output may be the same array.
     */
    private void rotateByNutation(int numberOfVectors, double[] input, double[] output) {
        // Applies the fixed nutation matrix to each position vector (input),
        // followed by a small rotation about the z-axis; results go to output.
        double deltaEquinox = 8.726646259971648e-06;
        for (int i = 0; i < numberOfVectors; ++i) {
            double c0 = (nutationMatrix[0] * input[(i * 3) + 0] + nutationMatrix[1] *
                    input[(i * 3) + 1] + nutationMatrix[2] * input[(i * 3) + 2]);
            double c1 = (nutationMatrix[3] * input[(i * 3) + 0] + nutationMatrix[4] *
                    input[(i * 3) + 1] + nutationMatrix[5] * input[(i * 3) + 2]);
            double c2 = (nutationMatrix[6] * input[(i * 3) + 0] + nutationMatrix[7] *
                    input[(i * 3) + 1] + nutationMatrix[8] * input[(i * 3) + 2]);
            output[(i * 3) + 2] = c2;
            // The z turn mixes only x and y, so z keeps the value c2: x' = c0 cos d - c1 sin d and
            // y' = c0 sin d + c1 cos d.
            output[(i * 3) + 0] = Math.cos(deltaEquinox) * c0 - Math.sin(deltaEquinox) * c1;
            output[(i * 3) + 1] = c0 * Math.sin(deltaEquinox) + c1 * Math.cos(deltaEquinox);
        }

    }

    /**
     * Multiplies by the transpose of precessionMatrix (indices 0, 3, 6 form the first row used);
     * for a rotation matrix the transpose is the inverse. Each output component is written
     * straight from input, so input and output must be different arrays, or later components would
     * read values already overwritten.
     */
    private void rotateByInversePrecession(int numberOfVectors, double[] input, double[] output) {
        // Applies the transposed precession matrix to each position vector
        // (input), with the results stored in output.
        for (int i = 0; i < numberOfVectors; ++i) {
            output[(i * 3) + 0] = precessionMatrix[0] * input[(i * 3) + 0] +
                    precessionMatrix[3] * input[(i * 3) + 1] +
                    precessionMatrix[6] * input[(i * 3) + 2];
            output[(i * 3) + 1] = precessionMatrix[1] * input[(i * 3) + 0] +
                    precessionMatrix[4] * input[(i * 3) + 1] +
                    precessionMatrix[7] * input[(i * 3) + 2];
            output[(i * 3) + 2] = precessionMatrix[2] * input[(i * 3) + 0] +
                    precessionMatrix[5] * input[(i * 3) + 1] +
                    precessionMatrix[8] * input[(i * 3) + 2];
        }
    }

    /**
     * input and output must differ, for the same reason as in rotateByInversePrecession. The
     * matrix is filled as [1,0,0; 0,c,s; 0,-s,c] but applied transposed, so x is unchanged, y' =
     * c*y - s*z and z' = s*y + c*z. For example, (0,1,0) becomes (0, cos e, sin e).
     */
    final void rotateByObliquity(int numberOfVectors, JulianDateProvider jd, double[] input, double[] output) {
        // Rotates a set of position vectors (input) about the x-axis by the
        // obliquity of the ecliptic, and stores the results in output.
        // This is used to convert vectors between the equatorial and ecliptic
        // coordinate systems.
        double oblEcliptic = computeObliquity(jd);
        double[] rotation = new double[9];
        rotation[0] = 1.0;
        rotation[1] = 0.0;
        rotation[2] = 0.0;
        rotation[3] = 0.0;
        rotation[4] = Math.cos(oblEcliptic);
        rotation[5] = Math.sin(oblEcliptic);
        rotation[6] = 0.0;
        rotation[7] = -Math.sin(oblEcliptic);
        rotation[8] = Math.cos(oblEcliptic);
        for (int i = 0; i < numberOfVectors; ++i) {
            output[(i * 3) + 0] = rotation[0] * input[(i * 3) + 0] +
                    rotation[3] * input[(i * 3) + 1] +
                    rotation[6] * input[(i * 3) + 2];
            output[(i * 3) + 1] = rotation[1] * input[(i * 3) + 0] +
                    rotation[4] * input[(i * 3) + 1] +
                    rotation[7] * input[(i * 3) + 2];
            output[(i * 3) + 2] = rotation[2] * input[(i * 3) + 0] +
                    rotation[5] * input[(i * 3) + 1] +
                    rotation[8] * input[(i * 3) + 2];
        }
    }

    /**
     * Replaces the array with a fresh zero-filled one and discards every stored vector. Any index
     * later passed to a setter or getter must be below numberOfVectors.
     */
    void allocate(int numberOfVectors) {
        // Resizes the set to hold the given number of vectors.
        count = numberOfVectors;
        vectors = new double[3 * numberOfVectors];
    }

    /**
     * T counts centuries from year 2000. The angles g, e and com are cubic polynomials in T
     * written in degrees and divided by degrees-per-radian. At year 2000 all three are zero, so
     * precessM is the identity and vectors pass through unchanged. Year 2100 gives T = 1 and g =
     * (0.6406161 + 0.0000839 + 0.000005) / 57.29578, about 0.011182 rad. input and outputVector
     * must be different arrays.
     */
    final void precessEquatorial(int numberOfVectors, JulianDateProvider jd, double[] input, double[] outputVector) {
        // Converts a set of vectors from epoch 2000 mean equatorial
        // coordinates to equatorial coordinates for the current epoch.
        double T = (jd.getYear() - 2000.0) / 100.0;
        // Shared first-order term of g and e.
        double linearTerm = 0.6406161 * T;
        double g = (8.39e-05 * T * T + linearTerm + 5e-06 * T * T * T) / 57.29577951308232;
        double e = (linearTerm + 0.0003041 * T * T + 5.1e-06 * T * T * T) / 57.29577951308232;
        double com = (0.556753 * T - 0.0001185 * T * T - 1.16e-05 * T * T * T) / 57.29577951308232;
        double[] precessM = new double[9];
        precessM[0] = Math.cos(g) * Math.cos(com) * Math.cos(e) - Math.sin(g) *
                Math.sin(e);
        precessM[1] = -Math.sin(g) * Math.cos(com) * Math.cos(e) - Math.cos(g) *
                Math.sin(e);
        precessM[2] = -Math.sin(com) * Math.cos(e);
        precessM[3] = Math.cos(g) * Math.cos(com) * Math.sin(e) + Math.sin(g) *
                Math.cos(e);
        precessM[4] = -Math.sin(g) * Math.cos(com) * Math.sin(e) + Math.cos(g) *
                Math.cos(e);
        precessM[5] = -Math.sin(com) * Math.sin(e);
        precessM[6] = Math.cos(g) * Math.sin(com);
        precessM[7] = -Math.sin(g) * Math.sin(com);
        precessM[8] = Math.cos(com);
        int componentIndex;
        for (componentIndex = 0; componentIndex < numberOfVectors; ++componentIndex) {
            outputVector[(componentIndex * 3) + 0] = precessM[0] * input[(componentIndex * 3) + 0] +
                    precessM[1] * input[(componentIndex * 3) + 1] +
                    precessM[2] * input[(componentIndex * 3) + 2];
            outputVector[(componentIndex * 3) + 1] = precessM[3] * input[(componentIndex * 3) + 0] +
                    precessM[4] * input[(componentIndex * 3) + 1] +
                    precessM[5] * input[(componentIndex * 3) + 2];
            outputVector[(componentIndex * 3) + 2] = precessM[6] * input[(componentIndex * 3) + 0] +
                    precessM[7] * input[(componentIndex * 3) + 1] +
                    precessM[8] * input[(componentIndex * 3) + 2];
        }
    }

    /**
     * Builds exactly the same matrix as precessEquatorial and applies its transpose (indices 0, 3,
     * 6 for x), which undoes that rotation. Calling both with providers that report the same year
     * returns the original vector up to rounding. input and outputVector must differ.
     */
    final void precessEquatorialInverse(int numberOfVectors, JulianDateProvider jd, double[] input, double[] outputVector) {
        // Inverse of precessEquatorial: converts a set of vectors from
        // equatorial coordinates at the current epoch to epoch 2000.
        double T = (jd.getYear() - 2000.0) / 100.0;
        double linearTerm = 0.6406161 * T;
        double g = (8.39e-05 * T * T + linearTerm + 5e-06 * T * T * T) / 57.29577951308232;
        double e = (linearTerm + 0.0003041 * T * T + 5.1e-06 * T * T * T) / 57.29577951308232;
        double com = (0.556753 * T - 0.0001185 * T * T - 1.16e-05 * T * T * T) / 57.29577951308232;
        double[] precessM = new double[9];
        precessM[0] = Math.cos(g) * Math.cos(com) * Math.cos(e) - Math.sin(g) *
                Math.sin(e);
        precessM[1] = -Math.sin(g) * Math.cos(com) * Math.cos(e) - Math.cos(g) *
                Math.sin(e);
        precessM[2] = -Math.sin(com) * Math.cos(e);
        precessM[3] = Math.cos(g) * Math.cos(com) * Math.sin(e) + Math.sin(g) *
                Math.cos(e);
        precessM[4] = -Math.sin(g) * Math.cos(com) * Math.sin(e) + Math.cos(g) *
                Math.cos(e);
        precessM[5] = -Math.sin(com) * Math.sin(e);
        precessM[6] = Math.cos(g) * Math.sin(com);
        precessM[7] = -Math.sin(g) * Math.sin(com);
        precessM[8] = Math.cos(com);
        int componentIndex;

        for (componentIndex = 0; componentIndex < numberOfVectors; ++componentIndex) {
            outputVector[(componentIndex * 3) + 0] = precessM[0] * input[(componentIndex * 3) + 0] +
                    precessM[3] * input[(componentIndex * 3) + 1] +
                    precessM[6] * input[(componentIndex * 3) + 2];
            outputVector[(componentIndex * 3) + 1] = precessM[1] * input[(componentIndex * 3) + 0] +
                    precessM[4] * input[(componentIndex * 3) + 1] +
                    precessM[7] * input[(componentIndex * 3) + 2];
            outputVector[(componentIndex * 3) + 2] = precessM[2] * input[(componentIndex * 3) + 0] +
                    precessM[5] * input[(componentIndex * 3) + 1] +
                    precessM[8] * input[(componentIndex * 3) + 2];
        }
    }

    /**
     * The x and y outputs read input x after output x is written, so input and output must be
     * different arrays.
     */
    final void applyEquinoxCorrection(int numberOfVectors, EphemerisSource s, double[] input, double[] output) {
        // Rotates each vector by the source's hour angle (given in hours)
        // and subtracts the source's offset vector.
        double[] c = new double[4];

        // Converts hours to radians, with 12 hours equal to pi.
        double o = 3.141592653589793 * s.getHourAngle() / 12.0;
        // The block [cos, sin; sin, -cos] also flips orientation. Hour angle 0 maps (x, y) to (x,
        // -y), and hour angle 6 (o = pi/2) maps (x, y) to (y, x).
        c[0] = Math.cos(o);
        c[1] = Math.sin(o);
        c[2] = Math.sin(o);
        c[3] = -Math.cos(o);

        double[] corr = new double[3];
        // The source fills the three offset components, which are subtracted from every vector
        // after the x-y mixing; z receives only this subtraction.
        s.getOffset(corr);

        for (int i = 0; i < numberOfVectors; ++i) {
            output[(i * 3) + 0] = c[0] * input[(i * 3) + 0] +
                    c[1] * input[(i * 3) + 1] - corr[0];
            output[(i * 3) + 1] = c[2] * input[(i * 3) + 0] +
                    c[3] * input[(i * 3) + 1] - corr[1];
            output[(i * 3) + 2] = input[(i * 3) + 2] - corr[2];
        }
    }

    /**
     * Evaluates a tenth-degree polynomial by Horner's method in time, measured in units of 10,000
     * years from 2000, and returns radians.
     */
    final double computeObliquity(JulianDateProvider jd) {
        double time = (jd.getYear() - 2000.0) / 10000.0;
        double epsilon = 2.45;
        epsilon *= time;
        epsilon += 5.79;
        epsilon *= time;
        epsilon += 27.87;
        epsilon *= time;
        epsilon += 7.12;
        epsilon *= time;
        epsilon -= 39.05;
        epsilon *= time;
        epsilon -= 249.67;
        epsilon *= time;
        epsilon -= 51.38;
        epsilon *= time;
        epsilon += 1999.25;
        epsilon *= time;
        epsilon -= 1.55;
        epsilon *= time;
        epsilon -= 4680.93;
        epsilon *= time;
        epsilon += 21.448;
        // The polynomial value is used as the seconds part of a sexagesimal angle of 23 degrees 26
        // minutes. At year 2000, time = 0 leaves 21.448, giving 23 + (26 + 21.448/60)/60 = about
        // 23.43929 degrees = about 0.40909 rad.
        epsilon = epsilon / 60.0 + 26.0;
        epsilon = epsilon / 60.0 + 23.0;
        epsilon /= 57.29577951308232;
        return epsilon;
    }

    /**
     * Stores the vector at index after the transposed fixed precession and then the nutation.
     * Temporary arrays are needed because rotateByInversePrecession cannot work in place; the
     * caller's array is only read.
     */
    void setCartesianAt(int index, double[] vector) {
        double[] precessedVector = new double[3];
        double[] nutatedVector = new double[3];
        rotateByInversePrecession(1, vector, precessedVector);
        rotateByNutation(1, precessedVector, nutatedVector);
        for (int i = 0; i < 3; i++) {
            vectors[(index * 3) + i] = nutatedVector[i];
        }
    }

    /**
     * Copies the three components with no rotation; index must be below the count given to
     * allocate.
     */
    void setVectorAt(int index, double[] vector) {
        for (int i = 0; i < 3; i++) {
            vectors[(index * 3) + i] = vector[i];
        }
    }

    /**
     * Removes the date's precession before storing, so getTransformedVectorAt with a source
     * reporting the same year turns it back.
     */
    void setPrecessedVectorAt(int index, JulianDateProvider jd, double[] vector) {
        double[] precessedVector = new double[3];
        precessEquatorialInverse(1, jd, vector, precessedVector);
        for (int i = 0; i < 3; i++) {
            vectors[(index * 3) + i] = precessedVector[i];
        }
    }

    /**
     * Both outputs are filled by VectorMath.cartesianToSpherical: [0] is the angle in [0, 2pi),
     * [1] is the latitude-like angle from asin, and [2] is the distance. A stored zero vector
     * yields zeros. The EphemerisSource also serves as the date provider for precession.
     */
    void getTransformedVectorAt(int index, EphemerisSource ephemerisSource, double[] polar,
                                double[] precessedPolar) {
        // Returns the spherical position of the stored vector after precession
        // (precessedPolar) and after the additional hour-angle correction (polar).
        double[] eclCartesian = new double[3];
        double[] equVector = new double[3];
        for (int j = 0; j < 3; j++) {
            // Copies to a scratch array so the stored vector itself is never modified.
            eclCartesian[j] = vectors[(index * 3) + j];
        }
        // The source is passed where a JulianDateProvider is expected, so its year fixes the
        // precession epoch.
        precessEquatorial(1, ephemerisSource, eclCartesian, equVector);
        VectorMath.cartesianToSpherical(equVector, precessedPolar);
        precessedPolar[0] = VectorMath.wrapToTwoPi(precessedPolar[0]);
        // equVector now holds the precessed equatorial coordinates
        applyEquinoxCorrection(1, ephemerisSource, equVector, eclCartesian);
        // eclCartesian now holds the corrected cartesian coords
        VectorMath.cartesianToSpherical(eclCartesian, polar);
        polar[0] = VectorMath.wrapToTwoPi(polar[0]);
    }
}
