/*
 * Holds the sun, moon, view and haze settings and hands them as floats to RenderScript kernels on
 * the shared kernel object, copying the kernels' results back into caller arrays. initAllocations
 * must run before renderColors or computeVectors, because both read the allocations it creates and
 * binds. The turbidity, elevation, light and view setters also rebuild or retune the Mie
 * coefficient of the two Atmosphere objects.
 */
package com.sollazo.mobileobservatoryfree.atmosphere;

import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer2;

public class AtmosphereRenderer {
    private final SkyRenderer2 kernels;
    private final RenderScript renderScript;

    private Allocation inputAllocation;
    private Allocation float3Buffer;
    private Allocation intBuffer;
    private Allocation outputIntBuffer;
    /**
     * Exposure and turbidity start at these values; turbidity holds the raw 2.1e-5 until
     * setTurbidity or setHaze replaces it with 0.5 + value/100.
     */
    private double exposure = 25;
    private double bias = 0;
    private double turbidity = 2.1e-5;
    private double viewElevation;
    private double viewAzimuth;
    private double lightAzimuth;
    private double lightElevation;
    private double sunBrightness;
    private double timeOffset;
    private Atmosphere viewAtmosphere = new Atmosphere();
    private Atmosphere lightAtmosphere = new Atmosphere();
    private boolean enabled = true;
    private double ambientLight;

    public AtmosphereRenderer(Context context) {
        renderScript = RenderScript.create(context);
        kernels = new SkyRenderer2(renderScript);
    }

    /**
     * Returns 1 for every elevation.
     */
    private double unitFactor(double elevation) {
        return 1;
    }

    /**
     * Each magnitude step multiplies the result by 2.5; magnitude −12.8 gives exactly distance, so
     * with 0.0001 the result is 0.0001, and magnitude −13.8 gives 0.00025.
     */
    private double magnitudeToIntensity(double distance, double magnitude) {
        return distance * Math.pow(2.5, -magnitude - 12.8);
    }

    /**
     * starColor is copied into the kernel's input buffer and the slot 6 kernel runs over it; both
     * arrays are sized for the vectorCount given to initAllocations.
     */
    public void renderColors(int[] starColor, int[] output) {
        intBuffer.copyFrom(starColor);
        kernels.bindSlot6(intBuffer);
        kernels.setFloat22((float) timeOffset);
        kernels.forEachSlot6(intBuffer);

        outputIntBuffer.copyTo(output);
    }

    /**
     * Pushes every view, light and haze parameter to the kernel globals, then, when enabled, runs
     * slot 2 over the input positions and reads back the float3 results. RenderScript pads float3
     * to four floats, so output needs 4·vectorCount entries; when disabled, output is left
     * unchanged.
     */
    public void computeVectors(float[] output) {
        kernels.setFloat13((float) viewAzimuth);
        kernels.setFloat14((float) viewElevation);
        kernels.setFloat11((float) exposure);
        kernels.setFloat16((float) lightAzimuth);
        kernels.setFloat17((float) lightElevation);
        kernels.setFloat12((float) sunBrightness);
        // The moon's share is folded into the ambient level the kernel receives.
        kernels.setFloat18((float) (ambientLight + moonlight));
        kernels.setFloat19((float) bias);
        kernels.setFloat21((float) turbidity);
        kernels.setFloat22((float) timeOffset);
        if (enabled) {
            kernels.forEachSlot2(inputAllocation);
            float3Buffer.copyTo(output);
        }
    }

    /**
     * The given input allocation is kept and bound together with three new buffers of vectorCount
     * elements each.
     */
    public void initAllocations(Allocation inputAllocation, int vectorCount) {
        this.inputAllocation = inputAllocation;
        this.float3Buffer = Allocation.createSized(renderScript, Element.F32_3(renderScript), vectorCount);
        this.outputIntBuffer = Allocation.createSized(renderScript, Element.I32(renderScript), vectorCount);
        this.intBuffer = Allocation.createSized(renderScript, Element.I32(renderScript), vectorCount);

        kernels.bindSlot3(this.inputAllocation);
        kernels.bindSlot5(this.float3Buffer);
        kernels.bindSlot9(this.outputIntBuffer);
    }

    public void setTimeOffset(double offset) {
        this.timeOffset = offset;
    }

    public void setTurbidity(double turbidity) {
        // Maps the user's value to 0.5 + value/100, so 50 gives 0.75, then scales the base Mie
        // coefficient 2.1e-5 by it and by the current aerosolFactor.
        this.turbidity = 0.5 + (((turbidity * 0.5) / 50.0));
        this.viewAtmosphere.setMieScattering(this.turbidity * 2.1e-5 * aerosolFactor);
        this.lightAtmosphere.setMieScattering(this.turbidity * 2.1e-5 * aerosolFactor);
    }

    public void setBias(double bias) {
        this.bias = bias;
    }

    public void setLightPosition(double ra, double dec, double magnitude, double distance) {
        // Brightness uses the 0.0001 scale of magnitudeToIntensity; dec is stored as the light's
        // elevation.
        sunBrightness = magnitudeToIntensity(0.0001, magnitude);
        lightAzimuth = ra;
        lightElevation = dec;

        // A zenith angle of π/2 − dec gives the direction (0, sin dec, −cos dec): dec = π/2 points
        // straight up, (0, 1, 0), and dec = 0 points along −z at the horizon.
        double elevation = 0 + Math.PI / 2.0 - dec;
        lightAtmosphere = new Atmosphere(new Vector3(0, Math.cos(elevation), -Math.sin(elevation)));
        // The Mie value set here leaves out aerosolFactor; it is applied again only on the next
        // setTurbidity, setHaze or setElevation call.
        lightAtmosphere.setMieScattering(turbidity * 2.1e-5);
    }

    public void setAmbientLight(double light) {
        this.ambientLight = light;
    }

    public void resize(int width, int height) {
    }

    public void setEnabled(boolean bool) {
        this.enabled = bool;
    }

    public void setViewDirection(double xdir, double ydir, double exposure, double distanceFactor) {
        this.exposure = exposure;
        viewAzimuth = xdir;
        viewElevation = ydir;
        double elevation = 0 + Math.PI / 2.0 - ydir;
        // Rebuilt with the same direction formula as the light, from the view elevation ydir; like
        // setLightPosition, it sets Mie without aerosolFactor.
        viewAtmosphere = new Atmosphere(new Vector3(0, Math.cos(elevation), -Math.sin(elevation)));
        viewAtmosphere.setMieScattering(turbidity * 2.1e-5);
        unitFactor(ydir);
    }

    // the moon's light scattered in the air: it adds to the ambient light while the moon is up
    private double moonlight;

    // the moon as a second light: azimuth and elevation (radians), its magnitude and how much of it is seen (0..1)
    public void setMoonPosition(double azimuth, double elevation, double magnitude, double visibility) {
        // Zero while the moon is at or below the horizon; otherwise its brightness is scaled by
        // the visible fraction, so visibility 0.5 halves it.
        moonlight = elevation > 0.0 ? magnitudeToIntensity(0.0001, magnitude) * visibility : 0.0;
    }

    // the share of the haze (aerosols, 1.2 km scale height) still above an observer at the elevation
    private double aerosolFactor = 1.0;

    // the observer's elevation above sea level, metres: less haze scatters the light above higher places
    public void setElevation(float elevation) {
        // Example: 1 200 m leaves e^-1 ≈ 0.37 of the haze, while 0 m or any negative elevation
        // leaves 1.
        aerosolFactor = Math.exp(-Math.max(0.0f, elevation) / 1200.0);
        viewAtmosphere.setMieScattering(turbidity * 2.1e-5 * aerosolFactor);
        lightAtmosphere.setMieScattering(turbidity * 2.1e-5 * aerosolFactor);
    }

    // the light pollution of the place: light the sky has without sun and moon (the ambient light)
    public void setLightPollution(float lightPollution) {
        setAmbientLight(lightPollution);
    }

    // the haze of the air, the turbidity of the scattering model
    public void setHaze(double haze) {
        setTurbidity(haze);
    }
}
