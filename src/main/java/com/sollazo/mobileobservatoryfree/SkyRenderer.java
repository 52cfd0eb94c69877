package com.sollazo.mobileobservatoryfree;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

// Projects the sky objects of a SkyObjectBuffer onto the screen: each entry of the input allocation is
// (right ascension or azimuth, declination or altitude, magnitude, angle) in radians, each entry of the
// output (x, y, depth, radius) in pixels. Stereographic projection around the view direction, turned by the
// view rotation; an object fainter than the magnitude limit, or farther from the view centre than the horizon
// limit, gets radius 0. Computed on the CPU (the compiled RenderScript kernel is not part of the sources).
public class SkyRenderer {
    private final RenderScript renderScript;
    private float siderealTime;
    private float sinLatitude;
    /**
     * Cosine 1 with sine 0 means latitude 0, view altitude 0 and no rotation until the view sets
     * them.
     */
    private float cosLatitude = 1f;
    private float azimuth;
    private float sinViewAltitude;
    private float cosViewAltitude = 1f;
    private float sinRotation;
    private float cosRotation = 1f;
    private float zoom = 1f;
    private float radius;
    private float centerX;
    private float centerY;
    private int width;
    private int height;
    private float magnitudeLimit = 6f;
    private float starSize = 1f;
    private float extinction;
    /**
     * cos π = -1, so the angle cut spans the whole sphere until a limit is set.
     */
    private float horizonLimit = (float) Math.PI;
    /**
     * -1 matches no entry index, so nothing counts as selected.
     */
    private int selectedIndex = -1;

    public SkyRenderer(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    public void setSiderealTime(float siderealTime) {
        this.siderealTime = siderealTime;
    }

    public void setSinLatitude(float sinLatitude) {
        this.sinLatitude = sinLatitude;
    }

    public void setCosLatitude(float cosLatitude) {
        this.cosLatitude = cosLatitude;
    }

    // azimuth of the view centre
    public void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    public void setSinViewAltitude(float sinViewAltitude) {
        this.sinViewAltitude = sinViewAltitude;
    }

    public void setCosViewAltitude(float cosViewAltitude) {
        this.cosViewAltitude = cosViewAltitude;
    }

    public void setSinRotation(float sinRotation) {
        this.sinRotation = sinRotation;
    }

    public void setCosRotation(float cosRotation) {
        this.cosRotation = cosRotation;
    }

    // the projection's scale at the view centre in pixels per radian (the sky view's zoom factor)
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    // radius of the horizon circle in pixels, when the view shows it (0: the zoom sets the scale)
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMagnitudeLimit(float magnitudeLimit) {
        this.magnitudeLimit = magnitudeLimit;
    }

    public void setStarSize(float starSize) {
        this.starSize = starSize;
    }

    // magnitudes lost per air mass
    public void setExtinction(float extinction) {
        this.extinction = extinction;
    }

    // largest angle from the view centre that is drawn, in radians
    public void setHorizonLimit(float horizonLimit) {
        this.horizonLimit = horizonLimit;
    }

    // the selected object is drawn even when fainter than the limit
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void transformRaDecToXyr(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    // without the dimming by the air mass
    public void transformRaDecToXyrFast(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void transformAzAltToXyr(Allocation azAltMag, Allocation xyr) {
        transform(azAltMag, xyr, false, true);
    }

    private void transform(Allocation input, Allocation output, boolean equatorial, boolean withExtinction) {
        float[] in = new float[input.getBytesSize() / 4];
        input.copyTo(in);
        // out has as many floats as in, so output is expected to match input in size.
        float[] out = new float[in.length];
        project(in, out, equatorial, withExtinction);
        output.copyFrom(out);
    }

    /**
     * Four floats per entry; out must be at least as long as in. A trailing partial entry is
     * skipped and its out values are left untouched.
     */
    void project(float[] in, float[] out, boolean equatorial, boolean withExtinction) {
        // A positive horizon radius takes precedence over the zoom. Distance from the centre is
        // 2·tan(c/2) units: about c radians near the centre, 2 at c = 90°, 3.46 at 120°.
        float pixelsPerUnit = radius > 0 ? radius : zoom;
        double cosHorizonLimit = Math.cos(horizonLimit);
        for (int i = 0; i + 3 < in.length; i += 4) {
            double az = in[i];
            double alt = in[i + 1];
            if (equatorial) {
                // hour angle, then the horizontal coordinates (azimuth from north through east)
                double hourAngle = siderealTime - in[i];
                double sinDec = Math.sin(in[i + 1]);
                double cosDec = Math.cos(in[i + 1]);
                double sinAlt = sinLatitude * sinDec + cosLatitude * cosDec * Math.cos(hourAngle);
                // Clamped because rounding can push the sum just outside [-1, 1], where asin
                // returns NaN.
                alt = Math.asin(Math.max(-1.0, Math.min(1.0, sinAlt)));
                az = Math.atan2(-cosDec * Math.sin(hourAngle), sinDec * cosLatitude - cosDec * sinLatitude * Math.cos(hourAngle));
            }
            double sinAlt = Math.sin(alt);
            double cosAlt = Math.cos(alt);
            // No wrapping is needed, since dAz enters only through sin and cos.
            double dAz = az - azimuth;
            // Cosine of the angle c between the object and the view centre: 1 at the centre, 0 at
            // 90°, -1 opposite.
            double cosC = sinViewAltitude * sinAlt + cosViewAltitude * cosAlt * Math.cos(dAz);
            // Stereographic scale 2/(1+cos c). The floor on cos c turns the point opposite the
            // centre into a large finite k (about 2·10^6) instead of a division by zero.
            double k = 2.0 / (1.0 + Math.max(cosC, -0.999999));
            double px = k * cosAlt * Math.sin(dAz);
            double py = k * (cosViewAltitude * sinAlt - sinViewAltitude * cosAlt * Math.cos(dAz));
            double rx = px * cosRotation - py * sinRotation;
            double ry = px * sinRotation + py * cosRotation;
            out[i] = (float) (centerX + rx * pixelsPerUnit);
            // Screen y grows downward, so a point higher on the sky gets a smaller y.
            out[i + 1] = (float) (centerY - ry * pixelsPerUnit);
            // The third slot carries cos c, which the mesh code reads as depth.
            out[i + 2] = (float) cosC;

            double magnitude = in[i + 2];
            // Air mass is taken as 1/sin(alt), capped near 28.6 (about 2° altitude), minus 1 so
            // the zenith adds nothing. With extinction 0.2 at 30° altitude: 0.2·(2−1) = 0.2
            // magnitudes. Objects at or below the horizon are not dimmed, and the sign of
            // extinction is ignored.
            if (withExtinction && sinAlt > 0)
                magnitude += Math.abs(extinction) * (1.0 / Math.max(sinAlt, 0.035) - 1.0);
            boolean selected = (i / 4) == selectedIndex;
            // Radius 0 marks an entry as not drawn.
            if (cosC < cosHorizonLimit || (magnitude > magnitudeLimit && !selected)) {
                out[i + 3] = 0f;
            } else {
                // Half the star size is added per magnitude brighter than the limit. Limit 6,
                // magnitude 2, star size 1: 1·(1+4·0.5) = 3 px. A selected object fainter than the
                // limit gets exactly starSize.
                out[i + 3] = (float) (starSize * (1.0 + Math.max(0.0, magnitudeLimit - magnitude) * 0.5));
            }
        }
    }

    // --- added for skyrest ---
    // The mesh layers of the sky view (landscape, sky dome, Milky Way, constellation art, atmosphere colours):
    // each vertex of an input allocation is a (longitude, latitude) pair in radians, each vertex of the output
    // its (x, y) on the screen; a vertex behind the view gets a transparent colour in the bound colour output.
    private static final int FRAME_HORIZONTAL = 0, FRAME_EQUATORIAL = 1, FRAME_GALACTIC = 2;
    private Allocation colorOutput;
    private Allocation brightnessColors;
    private Allocation landscapeColors;
    private Allocation brightnessSum;
    private Allocation brightnessCounter;
    private Allocation projectedDataLandscape;
    private Allocation colorGradient;
    private Allocation projectedDataSky;
    private Allocation skyIndices;
    private float maskRadius;
    private float sampleRadius;
    private float brightness = 1f;

    // the colours of the constellation-art mesh
    public void bindColorOutput(Allocation colors) {
        this.colorOutput = colors;
    }

    // the colours of the Milky Way mesh
    public void bindBrightnessColors(Allocation colors) {
        this.brightnessColors = colors;
    }

    public void bindLandscapeColors(Allocation colors) {
        this.landscapeColors = colors;
    }

    public void bindBrightnessSum(Allocation sums) {
        this.brightnessSum = sums;
    }

    public void bindBrightnessCounter(Allocation counters) {
        this.brightnessCounter = counters;
    }

    public void bindProjectedDataLandscape(Allocation projected) {
        this.projectedDataLandscape = projected;
    }

    /**
     * Writes the same field as bindBrightnessSum; whichever call comes last wins.
     */
    public void setBrightnessSumAllocation(Allocation sums) {
        this.brightnessSum = sums;
    }

    public void setBrightnessCounterAllocation(Allocation counters) {
        this.brightnessCounter = counters;
    }

    public void setColorGradientAllocation(Allocation gradient) {
        this.colorGradient = gradient;
    }

    public void setProjectedDataSkyAllocation(Allocation projected) {
        this.projectedDataSky = projected;
    }

    public void setIndicesAllocation(Allocation indices) {
        this.skyIndices = indices;
    }

    // radius in pixels around the view centre over which the landscape brightness is summed
    public void setMaskRadius(float maskRadius) {
        this.maskRadius = maskRadius;
    }

    // radius in pixels around the view centre over which the sky brightness is summed
    public void setSampleRadius(float sampleRadius) {
        this.sampleRadius = sampleRadius;
    }

    // brightness of the lit landscape
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    // sky dome (azimuth, altitude): screen positions, and 1 in the bound indices for each vertex in front (projectPairs:
    // within the horizon limit and less than 120 degrees from the view centre): farther vertices project beyond 3.5
    // view radii, and the triangles around the point opposite the view centre would span the whole screen
    public void projectVertices(Allocation azAlt, Allocation xy) {
        float[] depth = projectPairs(azAlt, xy, FRAME_HORIZONTAL);
        if (skyIndices != null) {
            // One int per vertex, so skyIndices must hold as many ints as azAlt holds pairs.
            int[] visible = new int[depth.length];
            for (int i = 0; i < depth.length; i++)
                visible[i] = depth[i] > 0 ? 1 : 0;
            skyIndices.copyFrom(visible);
        }
    }

    // atmosphere mesh: each vertex reads its colour from its own entry of the colour table
    public void computeIndices(Allocation indices) {
        int[] out = new int[indices.getBytesSize() / 4];
        for (int i = 0; i < out.length; i++)
            out[i] = i;
        indices.copyFrom(out);
    }

    public void projectPositions(Allocation azAlt, Allocation xy) {
        projectPairs(azAlt, xy, FRAME_HORIZONTAL);
    }

    // constellation art (right ascension, declination)
    public void projectCoordinates(Allocation raDec, Allocation xy) {
        // With no colour allocation bound, only the positions are written.
        writeColors(colorOutput, projectPairs(raDec, xy, FRAME_EQUATORIAL));
    }

    // landscape (azimuth, altitude)
    public void projectGrid(Allocation azAlt, Allocation xy) {
        writeColors(landscapeColors, projectPairs(azAlt, xy, FRAME_HORIZONTAL));
    }

    // Milky Way (galactic longitude, latitude)
    public void projectBrightness(Allocation lonLat, Allocation xy) {
        writeColors(brightnessColors, projectPairs(lonLat, xy, FRAME_GALACTIC));
    }

    // landscape: each vertex within the mask radius of the view centre adds the landscape brightness, weighted
    // by its nearness to the centre, to the bound sums and its weight to the bound counters
    public void sumBrightness(Allocation xy) {
        // Two floats per vertex; a trailing odd float is ignored.
        float[] positions = new float[xy.getBytesSize() / 4];
        xy.copyTo(positions);
        int count = positions.length / 2;
        float[] sums = new float[count];
        float[] counters = new float[count];
        for (int i = 0; i < count; i++) {
            // With mask radius 100, a vertex 25 px from the centre weighs 0.75.
            float weight = centreWeight(positions[2 * i], positions[2 * i + 1], maskRadius);
            sums[i] = weight * brightness;
            counters[i] = weight;
        }
        // Both allocations must be bound before this call; each receives one float per vertex.
        brightnessSum.copyFrom(sums);
        brightnessCounter.copyFrom(counters);
    }

    // sky dome: each vertex within the sample radius of the view centre and not behind the landscape (mask 0)
    // adds the luminance of its colour in the bound gradient, weighted by its nearness to the centre
    public void computeBrightness(Allocation behindLandscape) {
        int[] mask = new int[behindLandscape.getBytesSize() / 4];
        behindLandscape.copyTo(mask);
        // Sizes follow the mask: projectedDataSky holds two floats per vertex and colorGradient
        // four, of which the first three are averaged.
        float[] positions = new float[mask.length * 2];
        projectedDataSky.copyTo(positions);
        float[] colors = new float[mask.length * 4];
        colorGradient.copyTo(colors);
        float[] sums = new float[mask.length];
        float[] counters = new float[mask.length];
        for (int i = 0; i < mask.length; i++) {
            // A vertex behind the landscape adds nothing.
            float weight = mask[i] != 0 ? 0f : centreWeight(positions[2 * i], positions[2 * i + 1], sampleRadius);
            sums[i] = weight * (colors[4 * i] + colors[4 * i + 1] + colors[4 * i + 2]) / 3f;
            counters[i] = weight;
        }
        brightnessSum.copyFrom(sums);
        brightnessCounter.copyFrom(counters);
    }

    private float centreWeight(float x, float y, float radius) {
        // A radius of zero or less turns the weighting off and keeps the division below from
        // reaching zero.
        if (radius <= 0)
            return 0f;
        double distance = Math.hypot(x - centerX, y - centerY);
        // Linear falloff: 1 at the centre, 0 at the radius and beyond.
        return distance < radius ? (float) (1.0 - distance / radius) : 0f;
    }

    // projects (longitude, latitude) pairs given in the frame; returns the cosine of each vertex's angle from
    // the view centre, or 0 when it lies beyond the horizon limit
    private float[] projectPairs(Allocation input, Allocation output, int frame) {
        float[] pairs = new float[input.getBytesSize() / 4];
        input.copyTo(pairs);
        int count = pairs.length / 2;
        float[] in = new float[count * 4];
        for (int i = 0; i < count; i++) {
            double lon = pairs[2 * i], lat = pairs[2 * i + 1];
            if (frame == FRAME_GALACTIC) {
                // galactic to equatorial (J2000): north galactic pole at 192.85948, 27.12825 degrees, north
                // celestial pole at galactic longitude 122.93192 degrees
                double poleRa = Math.toRadians(192.85948), poleDec = Math.toRadians(27.12825);
                double lNcp = Math.toRadians(122.93192);
                double sinDec = Math.sin(lat) * Math.sin(poleDec) + Math.cos(lat) * Math.cos(poleDec) * Math.cos(lNcp - lon);
                double y = Math.cos(lat) * Math.sin(lNcp - lon);
                double x = Math.sin(lat) * Math.cos(poleDec) - Math.cos(lat) * Math.sin(poleDec) * Math.cos(lNcp - lon);
                // The right ascension may fall outside 0..2π. project uses it only through sin and
                // cos of the hour angle.
                lon = poleRa + Math.atan2(y, x);
                lat = Math.asin(Math.max(-1.0, Math.min(1.0, sinDec)));
            }
            in[4 * i] = (float) lon;
            in[4 * i + 1] = (float) lat;
            // Magnitude -100 is far brighter than any limit, so only the angle cut can drop a
            // vertex. Extinction is off below, so this value is never dimmed.
            in[4 * i + 2] = -100f;
        }
        float[] out = new float[in.length];
        // Horizontal pairs skip the equatorial step. Galactic pairs are already right ascension
        // and declination here.
        project(in, out, frame != FRAME_HORIZONTAL, false);
        float[] xy = new float[count * 2];
        float[] depth = new float[count];
        for (int i = 0; i < count; i++) {
            xy[2 * i] = out[4 * i];
            xy[2 * i + 1] = out[4 * i + 1];
            // in front: within the horizon limit and less than 120 degrees from the view centre
            depth[i] = out[4 * i + 3] > 0 && out[4 * i + 2] > -0.5f ? Math.max(out[4 * i + 2], Float.MIN_VALUE) : 0f;
        }
        output.copyFrom(xy);
        return depth;
    }

    // opaque white for the vertices in front, transparent for the others
    private static void writeColors(Allocation colors, float[] depth) {
        if (colors == null)
            return;
        int[] out = new int[depth.length];
        for (int i = 0; i < depth.length; i++)
            out[i] = depth[i] > 0 ? 0xffffffff : 0;
        colors.copyFrom(out);
    }

    // stereo (cardboard) view: the projection shifted sideways by the eye's offset in pixels, 0 for the centre
    private float eyeOffset;

    public void setEyeOffset(float offset) {
        // Moves the centre only by the change in offset. Offsets 0, 20, -20 shift it by +20 and
        // then -40.
        centerX += offset - eyeOffset;
        eyeOffset = offset;
    }
    // --- end skyrest ---

    // --- added for core ---
    // The kernels the sky buffers of celestial/ run: "full" ones dim by the air mass, "approximate"/"simple" ones
    // do not. Extended objects (deep-sky tables) take their drawn radius from a bound allocation of angular radii
    // (radians, one float per entry) when it is larger than the radius their magnitude gives.
    private Allocation angularRadius;
    private Allocation catalogAngularRadius;
    private Allocation colors;
    /**
     * -1 means every entry of the input is processed.
     */
    private int count = -1;
    private float magnitudeShift;
    private float bright = 1f, faint, contrast = 1f, transition, saturation = 1f, time, gamma = 1f;
    private float fieldOfView, fovNearLimit, fovFarLimit, centerRa, centerDec, aspectRatio = 1f;

    public void bindAngularRadius(Allocation angularRadius) {
        this.angularRadius = angularRadius;
    }

    public void bindCatalogAngularRadius(Allocation angularRadius) {
        this.catalogAngularRadius = angularRadius;
    }

    // star colours (ARGB per entry) for the star layer
    public void setColors(Allocation colors) {
        this.colors = colors;
    }

    // number of entries the star kernels process
    public void setCount(int count) {
        this.count = count;
    }

    public void projectAzAlt(Allocation azAltMag, Allocation xyr) {
        transformExtended(azAltMag, xyr, false, true, angularRadius);
    }

    public void projectPositionsApprox(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, false, angularRadius);
    }

    public void projectPositionsExact(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, true, angularRadius);
    }

    public void projectCatalog(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, true, catalogAngularRadius);
    }

    public void projectCatalogApprox(Allocation raDecMag, Allocation xyr) {
        transformExtended(raDecMag, xyr, true, false, catalogAngularRadius);
    }

    public void projectSatellites(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void projectAzAltMag(Allocation azAltMag, Allocation xyr) {
        transform(azAltMag, xyr, false, true);
    }

    public void projectRaDecMag(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void projectRaDecMagOnGpu(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void projectRaDecMagOnCpu(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void transformWithRefraction(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void transformWithoutRefraction(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void forEachAzAltToXyr(Allocation azAltMag, Allocation xyr) {
        transform(azAltMag, xyr, false, true);
    }

    public void forEachRaDecToXyrScaled(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void forEachRaDecToXyr(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    public void forEachFull(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void forEachSimple(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    // stars: the first count entries
    public void recalculateAlternate(Allocation raDecMag, Allocation xyr) {
        transformCounted(raDecMag, xyr, true);
    }

    public void recalculate(Allocation raDecMag, Allocation xyr) {
        transformCounted(raDecMag, xyr, false);
    }

    public void transformAlternate(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, true);
    }

    public void transform(Allocation raDecMag, Allocation xyr) {
        transform(raDecMag, xyr, true, false);
    }

    private void transformCounted(Allocation input, Allocation output, boolean withExtinction) {
        // Magnitudes get the shift before the limit and the brightness below see them.
        float[] in = readShifted(input);
        float[] out = new float[in.length];
        // Starts from the output's current contents; project overwrites only the first n floats.
        output.copyTo(out);
        // count counts entries of four floats: count 100 takes the first 400. A negative count
        // takes the whole input.
        int n = count < 0 ? in.length : Math.min(in.length, count * 4);
        project(java.util.Arrays.copyOf(in, n), out, true, withExtinction);
        // a drawn star: its brightness as the sky view's StarRenderer.computeBrightness gives it (the intensity
        // scale times 10^(coefficient * magnitude)); (x, y, radius in pixels, alpha 0..255), as the view reads it
        for (int i = 0; i + 3 < n; i += 4) {
            if (out[i + 3] <= 0f)
                continue;
            // Bright 1, extinction 0.4, magnitude 2: 10^-0.8 ≈ 0.158, so radius ≈ 0.40 and alpha ≈
            // 15.8.
            double starBrightness = bright * Math.pow(10.0, -Math.abs(extinction) * in[i + 2]);
            out[i + 2] = (float) Math.sqrt(starBrightness);
            // Alpha reaches 255 once the brightness is 2.55 or more.
            out[i + 3] = (float) Math.min(255.0, 100.0 * starBrightness);
        }
        // Entries beyond count get alpha 0.
        for (int i = n; i + 3 < out.length; i += 4)
            out[i + 3] = 0f;
        output.copyFrom(out);
    }

    private float[] readShifted(Allocation input) {
        float[] in = new float[input.getBytesSize() / 4];
        input.copyTo(in);
        // Index 2 is the magnitude slot of each four-float entry.
        for (int i = 2; i < in.length; i += 4)
            in[i] += magnitudeShift;
        return in;
    }

    private void transformExtended(Allocation input, Allocation output, boolean equatorial, boolean withExtinction,
                                   Allocation radii) {
        float[] in = readShifted(input);
        float[] out = new float[in.length];
        project(in, out, equatorial, withExtinction);
        // a deep-sky object left out (beyond the horizon limit or fainter than the limit): 99 in its third value,
        // the mark SkyView.drawObject2/drawObject3 skip
        for (int i = 0; i + 3 < out.length; i += 4)
            if (out[i + 3] <= 0f)
                out[i + 2] = 99f;
        // One radius per entry while the input has four floats per entry, so radii needs at least
        // a quarter of the input's bytes. 50 entries: 800 input bytes, 200 radii bytes.
        if (radii != null && radii.getBytesSize() * 4 >= input.getBytesSize()) {
            float[] angular = new float[radii.getBytesSize() / 4];
            radii.copyTo(angular);
            // Same scale as in project, where one unit is about one radian near the centre.
            float pixelsPerRadian = radius > 0 ? radius : zoom;
            for (int i = 0; i + 3 < out.length; i += 4)
                if (out[i + 3] > 0)
                    out[i + 3] = Math.max(out[i + 3], angular[i / 4] * pixelsPerRadian);
        }
        output.copyFrom(out);
    }

    // star shading parameters
    public void setBright(float bright) {
        this.bright = bright;
        // Star size follows, so the radii project draws scale with this value.
        this.starSize = bright;
    }

    public void setFaint(float faint) {
        this.faint = faint;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setTransition(float transition) {
        this.transition = transition;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    /**
     * Stored as given, in the same field setFieldOfView writes.
     */
    public void setFovDegrees(float fovDegrees) {
        this.fieldOfView = fovDegrees;
    }

    public void setFieldOfView(float fieldOfView) {
        this.fieldOfView = fieldOfView;
    }

    public void setFovNearLimit(float fovNearLimit) {
        this.fovNearLimit = fovNearLimit;
    }

    public void setFovFarLimit(float fovFarLimit) {
        this.fovFarLimit = fovFarLimit;
    }

    public void setLimitingMagnitude(float limitingMagnitude) {
        this.magnitudeLimit = limitingMagnitude;
    }

    // added to every magnitude before the limit is applied
    public void setMagShift(float magShift) {
        this.magnitudeShift = magShift;
    }

    /**
     * Same field as setMagShift; whichever call comes last wins.
     */
    public void setMagnitudeOffset(float magnitudeOffset) {
        this.magnitudeShift = magnitudeOffset;
    }

    public void setCenterRa(float centerRa) {
        this.centerRa = centerRa;
    }

    public void setCenterDec(float centerDec) {
        this.centerDec = centerDec;
    }

    // the turn of the sky about the pole the sky view hands the star kernel: the local sidereal time
    public void setRotation(float rotation) {
        this.siderealTime = rotation;
    }

    public void setScale(float scale) {
        this.zoom = scale;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScreenWidth(float screenWidth) {
        // Truncated toward zero: 1079.9 becomes 1079.
        this.width = (int) screenWidth;
    }

    public void setScreenHeight(float screenHeight) {
        this.height = (int) screenHeight;
    }
    // --- end core ---

    // --- added for skyview ---
    // the kernel's label and saturation parameters the sky view sets: half the text size and the magnitude
    // offset of the labels (pixels, magnitudes), and whether the saturation is fixed (1) or follows the
    // observer's elevation (0); the CPU projection leaves the labels to the view
    private float halfTextScale;
    private float labelOffset;
    private int saturationMode;

    public void setHalfTextScale(float halfTextScale) {
        this.halfTextScale = halfTextScale;
    }

    public float getHalfTextScale() {
        return halfTextScale;
    }

    public void setLabelOffset(float labelOffset) {
        this.labelOffset = labelOffset;
    }

    public float getLabelOffset() {
        return labelOffset;
    }

    public void setMode(int mode) {
        saturationMode = mode;
    }

    public int getMode() {
        return saturationMode;
    }
    // --- end skyview ---
}
