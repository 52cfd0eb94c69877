/*
 * Produces the sky's look on two paths: RenderScript kernels on the shared kernel object for the
 * sky dome and mean sky colour, and CPU code built on Atmosphere for per-vertex sky and extinction
 * colours. initAllocations must run before render or renderSky, since both use its buffers and the
 * positions in inputAllocation. renderSky pushes the current settings to the kernels, averages
 * their colours and stores the mean in colorResult, which getColors later tone-maps. render runs
 * the index kernel, then replaces its outputs with CPU colours from computeColors, which stay
 * cached until the sun, altitude, turbidity, exposure or enabled flag change.
 */
package com.sollazo.mobileobservatoryfree.atmosphere;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import android.content.Context;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer2;

public class SkyRenderer {
    private final SkyRenderer2 kernels;
    private final RenderScript renderScript;
    /**
     * These are created and bound in initAllocations; inputAllocation comes from the caller and
     * holds two floats per vertex, azimuth then elevation, as computeColors reads it.
     */
    private  Allocation inputAllocation;
    private  Allocation outputColors;
    private  Allocation inputCounts;
    private  Allocation outputIndices;
    private  Allocation outputCounts;
    private  Allocation inputIndices;
    private  Allocation weightAllocation;
    private  Allocation colorAllocation;
    private  Allocation resultAllocation;
    /**
     * Host copies of the weight and colour buffers; colors has four floats per vertex because
     * float3 elements are padded to four.
     */
    private float[] weights;
    private float[] colors;

    private double haze;
    private double viewElevation;
    private double viewAzimuth;
    private double lightAzimuth;
    private double lightElevation;
    /**
     * Brightness derived from the light's magnitude by magnitudeToIntensity, not the raw
     * magnitude.
     */
    private double sunIntensity;
    private Vector3 skyColor = new Vector3();
    private double altitude;
    private double exposure = 25;
    private double ambientLight;
    /**
     * Weights of the view-direction and light-direction colours that renderSky adds to the
     * averaged kernel colour.
     */
    private double viewWeight;
    private double lightWeight;
    /**
     * Raw 2.1e-5 until setTurbidity replaces it with 0.5 + value/100; that value multiplies the
     * base Mie coefficient 2.1e-5 wherever an Atmosphere here is tuned.
     */
    private double turbidity = 2.1e-5;
    /**
     * Scales every CPU-sampled colour; setViewDirection sets it from unitFactor, which returns 1.
     */
    private double distanceFactor = 1;
    private Vector3 colorResult = new Vector3();
    /**
     * Sets the shell count in computeColors and the sample counts passed to computeScattering.
     */
    private int sampleCount = 16;
    private int subsampleCount = 8;
    private Atmosphere viewAtmosphere = new Atmosphere();
    private Atmosphere lightAtmosphere = new Atmosphere();
    /**
     * The base sky tint and the horizon glow tint used by computeSkyColor; the first tint's z
     * channel is six times its x and y.
     */
    private static final Vector3 rayleighCoefficients = new Vector3(4e-7, 4e-7, 2.4e-6);
    private static final Vector3 ozoneAbsorption = new Vector3(6e-5, 3.9e-5, 2.1e-5);
    private boolean enabled = true;

    public SkyRenderer(Context context) {
        renderScript = RenderScript.create(context);
        kernels = new SkyRenderer2(renderScript);
    }

    private void computeSkyColor(double viewElevation, double viewAzimuth) {

        // Only directions at or below the horizon (elevation ≤ 0) get a colour, and only when
        // enabled.
        if (viewElevation > 0 || !enabled) {
            this.skyColor.x = 0;
            this.skyColor.y = 0;
            this.skyColor.z = 0;
            return;
        }

        double degElev = viewElevation * (180 / Math.PI);
        // Example: elevation 0 and azimuth 0 give 2000·1·1 − 1 = 1999; at −10°, exp(−5) cuts this
        // to about 12.5, and each channel below is at least its coefficient.
        double baseBrightness = 2000 * (0.75 + 0.25 * Math.cos(viewAzimuth)) * Math.exp(degElev / 2.0) - 1;

        this.skyColor.x = Math.max(baseBrightness * rayleighCoefficients.x, rayleighCoefficients.x);
        this.skyColor.y = Math.max(baseBrightness * rayleighCoefficients.y, rayleighCoefficients.y);
        this.skyColor.z = Math.max(baseBrightness * rayleighCoefficients.z, rayleighCoefficients.z);

        if (haze > 0.0) {
            // Haze adds glow only below −3° and reaches full strength at −6° through min(1,
            // −deg/6); it is strongest toward azimuth 0, where the cos⁴ term adds 1.
            if (degElev >= -3) return;
            this.skyColor.x += haze * Math.min(1.0, -degElev / 6.0) * ozoneAbsorption.x * (0.5 + Math.pow(Math.cos(viewAzimuth), 4));
            this.skyColor.y += haze * Math.min(1.0, -degElev / 6.0) * ozoneAbsorption.y * (0.5 + Math.pow(Math.cos(viewAzimuth), 4));
            this.skyColor.z += haze * Math.min(1.0, -degElev / 6.0) * ozoneAbsorption.z * (0.5 + Math.pow(Math.cos(viewAzimuth), 4));
        }
    }

    private double unitFactor(double elevation) {
        return 1;
    }

    /**
     * A gamma curve with exponent about 1/2.2 below 1.413 and 1 − e^−x above it; both give about
     * 0.757 at 1.413, so the curve has no jump there.
     */
    private static double toneMap(double color) {
        if (color < 1.413) {
            return Math.pow(color * 0.38317, 0.4545);
        }
        else {
            return 1.0 - Math.exp(-color);
        }
    }

    private Vector3 computeRadiance(double elevation, double exposure) {
        // Turns elevation into a zenith angle; dir works out to (≈0, sin e, −cos e), the same
        // vector as lightDir, so light is transmitted along the view direction itself.
        elevation = 0 + Math.PI / 2.0 - elevation;
        Vector3 dir = new Vector3(Math.sin(elevation) * Math.cos(-Math.PI / 2.0), Math.cos(elevation), Math.sin(elevation) * Math.sin(-Math.PI / 2.0));
        Vector3 lightDir = new Vector3(0, Math.cos(elevation), -Math.sin(elevation));
        Atmosphere atm = new Atmosphere(lightDir);
        // The eye sits altitude metres above the surface on the +y axis.
        Vector3 eye = new Vector3(0, altitude + atm.planetRadius, 0);
        Ray ray = new Ray(eye, dir);
        Vector3 result = atm.computeScattering(ray, 1.0, sampleCount, subsampleCount);
        result.x *= distanceFactor;
        result.y *= distanceFactor;
        result.z *= distanceFactor;
        return result;
    }

    private Vector3 sampleAtmosphere(Atmosphere atm, double elevation, double intensity) {
        // Builds the direction as computeRadiance does, but uses the caller's atmosphere and
        // intensity.
        elevation = 0 + Math.PI / 2.0 - elevation;
        Vector3 dir = new Vector3(Math.sin(elevation) * Math.cos(-Math.PI / 2.0), Math.cos(elevation), Math.sin(elevation) * Math.sin(-Math.PI / 2.0));
        Vector3 eye = new Vector3(0, altitude + atm.planetRadius, 0);
        Ray ray = new Ray(eye, dir);
        Vector3 result = atm.computeScattering(ray, intensity, sampleCount, subsampleCount);
        Vector3 out = new Vector3(0);
        out.x = result.x * distanceFactor;
        out.y = result.y * distanceFactor;
        out.z = result.z * distanceFactor;

        return out;
    }

    public static int toColorInt(Vector3 a, double k) {
        // Example: a channel equal to 1.413 after scaling by k tone-maps to 0.757 and becomes 192.
        int r = (int) Math.max(0, Math.min(1.0, toneMap(a.x * k)) * 255.0);
        int g = (int) Math.max(0, Math.min(1.0, toneMap(a.y * k)) * 255.0);
        int b = (int) Math.max(0, Math.min(1.0, toneMap(a.z * k)) * 255.0);

        return Color.argb(255, r, g, b);
    }

    public static int toColorIntDesaturated(Vector3 a, double k) {
        int r = (int) (Math.min(1.0, toneMap(a.x * k)) * 255.0);
        int g = (int) (Math.min(1.0, toneMap(a.y * k)) * 255.0);
        int b = (int) (Math.min(1.0, toneMap(a.z * k)) * 255.0);

        // Red is capped at 0.9·(g + b); for example, g = 100 and b = 50 cap red at 135.
        return Color.argb(255,
                (int) Math.min((g + b) * 0.9, r), g, b);
    }

    public void fillColors(float[] color, int[] colorBuffer) {
        // color holds pairs, and the second value of each pair is the elevation; colorBuffer needs
        // color.length / 2 entries.
        for (int i = 0; i < color.length / 2; i++) {
            // Reuse the previous color when the elevation is unchanged
            if (i > 0 && color[2 * i + 1] == color[2 * i - 1]) {
                colorBuffer[i] = colorBuffer[i - 1];
            }
            else {
                // The stored colour is computeRadiance at this elevation, tone-mapped with factor
                // 5.
                computeSkyColor(viewElevation, color[2 * i + 1]);
                colorBuffer[i] = toColorInt(computeRadiance(color[2 * i + 1], exposure), 5.0);
            }
        }

    }

    public double hazeFactor(double depth, double hazeFactor) {
        // Example: depth 10 and factor 2 give 10·2·0.3 = 6.
        return depth * (hazeFactor + 0) * 0.3;
    }

    /**
     * indices and counts go to the kernel buffers, and slot 7 runs over the indices. After the
     * outputs are read back, computeColors overwrites outIndices with sky colours and outCounts
     * with attenuation colours, choosing for each vertex by whether indices[i] is 0. All four
     * arrays must match the vectorCount given to initAllocations.
     */
    public void render(int[] indices, int[] counts, int[] outIndices, int[] outCounts) {
        inputIndices.copyFrom(indices);

        kernels.bindSlot6(inputIndices);
        kernels.setFloat22((float) ambientLight);
        inputCounts.copyFrom(counts);
        kernels.forEachSlot7(inputIndices);
        outputCounts.copyTo(outCounts);
        outputIndices.copyTo(outIndices);
        computeColors(indices, outIndices, outCounts);
    }

    // the CPU form of the mesh kernel: for each vertex (azimuth, elevation of positions in) the light the air
    // lets through from that direction (multiplied onto the stars) and the sunlight the air scatters into it
    // (added): along the line of sight, at sampleCount heights up to the top of the air, the sunlight that
    // reaches that air (none in the Earth's shadow, so the high air still glows while the Sun is a few degrees
    // below the horizon) times the share of the light the stretch scatters that reaches the eye;
    // a vertex not in front (index 0) neither dims nor lights what lies under it
    private void computeColors(int[] inFront, int[] skyColors, int[] attenuation) {
        // The cache key: the settings the dome colours depend on. Vertex positions are not part of
        // it, so new positions alone do not cause a recompute.
        String state = lightAzimuth + " " + lightElevation + " " + enabled + " " + altitude + " " + turbidity + " " + exposure;
        // colorsState starts null, so the first call always recomputes; a change in array length
        // also forces fresh caches.
        if (!state.equals(colorsState) || colorsCache.length != skyColors.length)
            computeColors(colorsCache = new int[skyColors.length], attenuationCache = new int[attenuation.length]);
        colorsState = state;
        for (int i = 0; i < attenuation.length; i++) {
            attenuation[i] = inFront[i] == 0 ? Color.WHITE : attenuationCache[i];
            skyColors[i] = inFront[i] == 0 ? Color.BLACK : colorsCache[i];
        }
    }

    // the colours of the sky dome's vertices for the Sun's position and the settings they were computed for
    private int[] colorsCache = new int[0], attenuationCache;
    /**
     * The key of the settings that colorsCache and attenuationCache were last computed for; null
     * before the first computation.
     */
    private String colorsState;

    private void computeColors(int[] skyColors, int[] attenuation) {
        // Two floats per vertex: azimuth at 2i and elevation at 2i + 1.
        float[] positions = new float[2 * attenuation.length];
        inputAllocation.copyTo(positions);
        // through, distances and shares persist across iterations, so a vertex with the same
        // elevation as the one before reuses them; positions laid out row by row in elevation are
        // recomputed once per row.
        Vector3 through = new Vector3(1, 1, 1);
        Vector3 eye = new Vector3(0, altitude + viewAtmosphere.planetRadius, 0);
        double[] distances = new double[sampleCount + 1];
        Vector3[] shares = new Vector3[sampleCount];
        for (int i = 0; i < attenuation.length; i++) {
            double elevation = positions[2 * i + 1];
            if (i == 0 || positions[2 * i + 1] != positions[2 * i - 1]) {
                double zenithAngle = Math.PI / 2.0 - positions[2 * i + 1];
                // The light direction equals the view direction (0, sin e, −cos e), so
                // computeScattering from the eye gives the transmittance along the line of sight
                // up to the top.
                Atmosphere atm = new Atmosphere(new Vector3(0, Math.cos(zenithAngle), -Math.sin(zenithAngle)));
                atm.setMieScattering(turbidity * 2.1e-5);
                through = enabled ? sampleAtmosphere(atm, positions[2 * i + 1], 1.0) : new Vector3(1, 1, 1);
                // the line of sight's points at heights from the eye's to 60 km (the top of the model's air),
                // closer low down where the air is dense, and the light the air above each lets through (all at the top)
                Vector3[] above = new Vector3[sampleCount + 1];
                for (int k = 0; enabled && elevation >= 0 && k <= sampleCount; k++) {
                    // Shell k's radius rises from the eye's height by k²/n² of the way to 60 km;
                    // with n = 16 and the eye at sea level, k = 4 is at 3.75 km and k = 8 at 15
                    // km.
                    double radius = viewAtmosphere.planetRadius + altitude + (60e3 - altitude) * k * k / (sampleCount * sampleCount);
                    double b = eye.y * Math.sin(elevation);
                    // The positive root of t² + 2bt + R² − r² = 0 for the sight leaving the eye at
                    // distance R = eye.y; k = 0 gives r = R and a distance of 0.
                    distances[k] = -b + Math.sqrt(b * b + radius * radius - eye.y * eye.y);
                    Vector3 up = new Vector3(0, Math.sin(elevation), -Math.cos(elevation));
                    // above[k] is the transmittance from shell k to the top along the sight; the
                    // top shell passes all light.
                    above[k] = k == sampleCount ? new Vector3(1, 1, 1) : atm.computeScattering(new Ray(new Vector3(0, eye.y + distances[k] * up.y, distances[k] * up.z), up), 1.0, sampleCount, subsampleCount);
                    // Transmittances along one path multiply, so through / above[k] is the
                    // transmittance from the eye to shell k, and shares[k − 1] is the amount the
                    // stretch between shells k − 1 and k removes from light headed for the eye.
                    if (k > 0)
                        shares[k - 1] = new Vector3(through.x / above[k - 1].x - through.x / above[k].x, through.y / above[k - 1].y - through.y / above[k].y, through.z / above[k - 1].z - through.z / above[k].z);
                }
            }
            // The extinction colour is the per-channel transmittance clamped to 1 and scaled to
            // 0–255; it is white when disabled.
            attenuation[i] = Color.argb(255, (int) (255 * Math.min(1.0, through.x)), (int) (255 * Math.min(1.0, through.y)), (int) (255 * Math.min(1.0, through.z)));
            Vector3 scattered = new Vector3(0);
            // The light atmosphere places the sun at azimuth 0 (its direction has no x part), so
            // the sight is rotated by the vertex azimuth minus the sun's; turn = 0 looks
            // horizontally toward the sun.
            double turn = positions[2 * i] - lightAzimuth;
            Vector3 sight = new Vector3(Math.cos(elevation) * Math.sin(turn), Math.sin(elevation), -Math.cos(elevation) * Math.cos(turn));
            for (int k = 0; enabled && elevation >= 0 && k < sampleCount; k++) {
                // The midpoint of the stretch between shells k and k + 1.
                double distance = (distances[k] + distances[k + 1]) / 2;
                // The transmittance of sunlight from that point to the top; it is zero if the
                // sun's path from that point meets the ground.
                Vector3 sunLight = lightAtmosphere.computeScattering(new Ray(new Vector3(distance * sight.x, eye.y + distance * sight.y, distance * sight.z), sight), 1.0, sampleCount, subsampleCount);
                scattered.x += sunLight.x * shares[k].x;
                scattered.y += sunLight.y * shares[k].y;
                scattered.z += sunLight.z * shares[k].z;
            }
            // Black below the horizon or when nothing is scattered; otherwise tone-mapped with
            // exposure / 5, which is 5 for the default exposure of 25.
            skyColors[i] = positions[2 * i + 1] < 0 || scattered.x + scattered.y + scattered.z <= 0 ? Color.BLACK : toColorInt(scattered, exposure / 5.0);
        }
    }

    public Vector3 getColorResult() {
        return colorResult;
    }

    private double magnitudeToIntensity(double distance, double magnitude) {
        return distance * Math.pow(2.5, -magnitude - 12.8);
    }

    public double getSunIntensity() {
        return sunIntensity;
    }

    /**
     * The transmittance along the given elevation times intensity, with the light pointed along
     * that same elevation.
     */
    public Vector3 computeSkyColorAt(float elevation, double intensity) {
        double zenithAngle = 0+Math.PI/2.0 - elevation;
        Vector3 lightDir = new Vector3(0, Math.cos(zenithAngle), -Math.sin(zenithAngle));
        Atmosphere atm = new Atmosphere(lightDir);
        return sampleAtmosphere(atm, elevation, intensity);
    }

    /**
     * Same as computeSkyColorAt, with every channel then multiplied by scale.
     */
    public Vector3 computeScaledSkyColor(float elevation, double intensity, double scale) {
        double zenithAngle = 0+Math.PI/2.0 - elevation;
        Vector3 lightDir = new Vector3(0, Math.cos(zenithAngle), -Math.sin(zenithAngle));
        Atmosphere atm = new Atmosphere(lightDir);
        Vector3 color = sampleAtmosphere(atm, elevation, intensity);
        color.x *= scale;
        color.y *= scale;
        color.z *= scale;
        return color;
    }

    public double getExposure() {
        return exposure;
    }


    public void renderSky(float[] output) {

        if (enabled) {
            kernels.setInt30(1);
        }
        else {
            kernels.setInt30(0);
        }

        kernels.setFloat13((float) viewAzimuth);
        kernels.setFloat14((float) viewElevation);
        kernels.setFloat11((float) exposure);
        kernels.setFloat16((float) lightAzimuth);
        kernels.setFloat17((float) lightElevation);
        kernels.setFloat12((float) sunIntensity);
        kernels.setFloat18((float) altitude);
        kernels.setFloat19((float) haze);
        kernels.setFloat21((float) turbidity);
        // The moon's light reaches the kernels only through this ambient level.
        kernels.setFloat22((float) (ambientLight + moonlight));
        float[] result = new float[4];
        if (enabled) {
            // The colour and weight buffers are read back after slot 4 runs.
            kernels.forEachSlot4(inputAllocation);

            colorAllocation.copyTo(colors);
            weightAllocation.copyTo(weights);
            // Weighted average of the per-vector colors
            float totalWeight = 0;
            for (int i = 0; i < weights.length; i++) {
                totalWeight += weights[i];
                result[0] += colors[i * 4];
                result[1] += colors[i * 4 + 1];
                result[2] += colors[i * 4 + 2];
            }

            // Colours are summed without their weights and divided by the sum of the weights; if
            // every weight is zero, the division gives NaN or infinity.
            result[0] /= totalWeight;
            result[1] /= totalWeight;
            result[2] /= totalWeight;

            // Adds the view-direction and light-direction transmittances, scaled by exposure/4 and
            // sunIntensity/4, in proportion to viewWeight and lightWeight.
            Vector3 viewColor = sampleAtmosphere(viewAtmosphere, viewElevation, exposure / 4);
            Vector3 lightColor = sampleAtmosphere(lightAtmosphere, lightElevation, sunIntensity / 4);
            result[0] += viewColor.x * viewWeight + lightColor.x * lightWeight;
            result[1] += viewColor.y * viewWeight + lightColor.y * lightWeight;
            result[2] += viewColor.z * viewWeight + lightColor.z * lightWeight;
            colorResult.x = result[0];
            colorResult.y = result[1];
            colorResult.z = result[2];
            // result has four floats because its single float3 element is padded; colorResult
            // keeps the mean for getColors, and the same values go to the bound result buffer.
            resultAllocation.copyFrom(result);
        }
        else {
            // When disabled, slot 1 runs and the colour sums stay zero, so the mean comes only
            // from the grey terms added below.
            kernels.forEachSlot1(inputAllocation);
            colorAllocation.copyTo(colors);
            weightAllocation.copyTo(weights);
            float totalWeight = 0;
            for (int i = 0; i < weights.length; i++) {
                totalWeight += weights[i];
                result[0] += 0;
                result[1] += 0;
                result[2] += 0;
            }

            result[0] /= totalWeight;
            result[1] /= totalWeight;
            result[2] /= totalWeight;

            // Without the atmosphere every channel gets the same value, exposure/4·viewWeight +
            // sunIntensity/4·lightWeight, which is a grey.
            result[0] += exposure / 4 * viewWeight + sunIntensity / 4 * lightWeight;
            result[1] += exposure / 4 * viewWeight + sunIntensity / 4 * lightWeight;
            result[2] += exposure / 4 * viewWeight + sunIntensity / 4 * lightWeight;
            colorResult.x = result[0];
            colorResult.y = result[1];
            colorResult.z = result[2];
            resultAllocation.copyFrom(result);
        }

        // Slot 5 runs in both cases, and the dome colours are read from outputColors; output needs
        // 4·vectorCount floats because float3 is padded.
        kernels.forEachSlot5(inputAllocation);
        outputColors.copyTo(output);
    }

    /**
     * Every buffer holds vectorCount elements except the single-element result buffer; the host
     * arrays match them, with colors holding four floats per float3.
     */
    public void initAllocations(Allocation inputAllocation, int vectorCount) {
        this.inputAllocation = inputAllocation;
        this.outputColors = Allocation.createSized(renderScript, Element.F32_3(renderScript), vectorCount);
        this.inputCounts = Allocation.createSized(renderScript, Element.I32(renderScript), vectorCount);
        this.outputIndices = Allocation.createSized(renderScript, Element.I32(renderScript), vectorCount);
        this.outputCounts = Allocation.createSized(renderScript, Element.I32(renderScript), vectorCount);
        this.inputIndices = Allocation.createSized(renderScript, Element.I32(renderScript), vectorCount);
        this.weightAllocation = Allocation.createSized(renderScript, Element.F32(renderScript), vectorCount);
        this.colorAllocation = Allocation.createSized(renderScript, Element.F32_3(renderScript), vectorCount);
        this.resultAllocation = Allocation.createSized(renderScript, Element.F32_3(renderScript), 1);
        weights = new float[vectorCount];
        colors = new float[4 * vectorCount];

        kernels.bindSlot3(this.inputAllocation);
        kernels.bindSlot4(this.outputColors);
        kernels.bindSlot7(this.inputCounts);
        kernels.bindSlot10(this.outputCounts);
        kernels.bindSlot8(this.outputIndices);
        kernels.bindSlot0(this.weightAllocation);
        kernels.bindSlot1(this.colorAllocation);
        kernels.bindSlot2(this.resultAllocation);
    }

    public void setAmbientLight(double light) {
        this.ambientLight = light;
    }

    public void setTurbidity(double turbidity) {
        // Maps the value to 0.5 + value/100, so 100 gives 1.0, then scales the base Mie
        // coefficient 2.1e-5 by it.
        this.turbidity = 0.5 + (((turbidity * 0.5) / 50.0));
        this.viewAtmosphere.setMieScattering(this.turbidity * 2.1e-5);
        this.lightAtmosphere.setMieScattering(this.turbidity * 2.1e-5);
    }

    public void setHaze(double haze) {
        this.haze = haze;
    }

    public void setLightPosition(double azimuth, double elevation, double intensity, double weight) {
        // intensity is a magnitude, turned into brightness by magnitudeToIntensity; weight sets
        // how much of the light's colour renderSky blends in.
        sunIntensity = magnitudeToIntensity(0.0001, intensity);
        lightAzimuth = azimuth;
        lightElevation = elevation;
        lightWeight = weight;

        // A zenith angle of π/2 − elevation gives (0, sin e, −cos e): straight up at π/2 and along
        // −z at the horizon.
        elevation = 0+Math.PI/2.0 - elevation;
        lightAtmosphere = new Atmosphere(new Vector3(0, Math.cos(elevation), -Math.sin(elevation)));
        lightAtmosphere.setMieScattering(turbidity * 2.1e-5);
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * sampleCount sets the number of shells in computeColors, and both counts go to
     * computeScattering; changing them does not clear the colour cache, since they are not in its
     * key.
     */
    public void setSampleCounts(int sampleCount, int subsampleCount) {
        this.sampleCount = sampleCount;
        this.subsampleCount = subsampleCount;
    }

    public void setEnabled(boolean bool) {
        enabled = bool;
    }

    public void setViewDirection(double xdir, double ydir, double exposure, double distanceFactor) {
        this.exposure = exposure;
        viewAzimuth = xdir;
        viewElevation = ydir;
        // The fourth argument becomes viewWeight, not distanceFactor; distanceFactor comes from
        // unitFactor, which returns 1.
        viewWeight = distanceFactor;

        double elevation = 0+Math.PI/2.0 - ydir;
        viewAtmosphere = new Atmosphere(new Vector3(0, Math.cos(elevation), -Math.sin(elevation)));
        viewAtmosphere.setMieScattering(turbidity * 2.1e-5);
        this.distanceFactor = unitFactor(ydir);
    }

    // the moon's light scattered in the air: it adds to the ambient light of the sky while the moon is up
    private double moonlight;

    // the moon as a second light: azimuth and elevation (radians), its magnitude and how much of it is seen (0..1)
    public void setMoonPosition(double azimuth, double elevation, double magnitude, double visibility) {
        // Zero while the moon is at or below the horizon; visibility 0.5 halves its brightness.
        moonlight = elevation > 0.0 ? magnitudeToIntensity(0.0001, magnitude) * visibility : 0.0;
    }

    // the light the sun and the moon give the sky, weighted by how much of each is seen
    public double getSkyBrightness() {
        // Example: with lightWeight 0, only the moon's share remains.
        return sunIntensity * lightWeight + moonlight;
    }

    // the light of a source of the given magnitude after the air it crosses (airMass 1 at the zenith)
    public double getExtinction(double airMass, float magnitude) {
        // Each doubling of airMass halves the result; airMass 1 with magnitude −12.8 gives 0.0001.
        return magnitudeToIntensity(0.0001 / airMass, magnitude);
    }

    // the sky's base colour from the light rendered last (renderSky), tone-mapped like the sky dome's colours
    public SkyColors getColors() {
        // Before the first renderSky call colorResult is zero, which tone-maps to opaque black.
        return new SkyColors(toColorInt(colorResult, 5.0));
    }

    // the observer's elevation above sea level, metres: the eye's height in the atmosphere (setAltitude)
    public void setElevation(float elevation) {
        // Becomes the eye's height in metres, used by sampleAtmosphere and computeColors and sent
        // to the kernels by renderSky.
        setAltitude(elevation);
    }

    // the light pollution of the place: light the sky has without sun and moon (the ambient light)
    public void setLightPollution(float lightPollution) {
        setAmbientLight(lightPollution);
    }
}
