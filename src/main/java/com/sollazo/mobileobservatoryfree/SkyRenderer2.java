/*
 * Wraps a RenderScript script whose compiled kernel is looked up by name among the app's raw
 * resources. Callers set the script's numeric globals through the synchronized setters, attach
 * allocations with the bindSlot methods, then run kernels through the forEachSlot pairs. Each
 * launch first checks the input allocation's element type against an element created in the
 * constructor and throws RSRuntimeException on a mismatch. Each one-argument forEach overload
 * delegates with null launch options.
 */
package com.sollazo.mobileobservatoryfree;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Float3;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class SkyRenderer2 extends ScriptC {
    /**
     * Element type required by the kernel launches in slots 1, 2, 4 and 5.
     */
    private Element float2Element;
    /**
     * Element type required by the launches in slots 6 and 7.
     */
    private Element intElement;
    private Float3 rayleighScattering;
    private Float3 mieScattering;
    private Float3 albedo;

    // constructor
    public SkyRenderer2(RenderScript rs) {
        // the compiled kernel "skyrenderer" is read from the app's raw resources (its bitcode is not part of the sources)
        super(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("skyrenderer", "raw", rs.getApplicationContext().getPackageName()));
        Element.F32(rs);
        Element.F32_3(rs);
        intElement = Element.I32(rs);
        rayleighScattering = new Float3();
        rayleighScattering.x = 4e-07F;
        rayleighScattering.y = 4e-07F;
        rayleighScattering.z = 2.4e-06F;
        albedo = new Float3();
        albedo.x = 0.1F;
        albedo.y = 0.1F;
        albedo.z = 0.1F;
        mieScattering = new Float3();
        mieScattering.x = 6e-05F;
        mieScattering.y = 3.9e-05F;
        mieScattering.z = 2.1e-05F;
        float2Element = Element.F32_2(rs);
    }

    /**
     * setVar and bindAllocation index the same set of script globals. Here 0 to 10 hold
     * allocations, while 11 to 22 and 30 hold numbers. forEach slot numbers count kernels
     * separately.
     */
    public synchronized void setFloat13(float u) {
        setVar(13, u);
    }

    public synchronized void setFloat22(float cs) {
        setVar(22, cs);
    }

    public synchronized void setFloat21(float bs) {
        setVar(21, bs);
    }

    public synchronized void setFloat19(float vs) {
        setVar(19, vs);
    }

    public synchronized void setFloat12(float u) {
        setVar(12, u);
    }

    public synchronized void setFloat18(float ss) {
        setVar(18, ss);
    }

    /**
     * The only int global set here; setVar picks its overload from the argument type, so the
     * parameter must stay an int.
     */
    public synchronized void setInt30(int cullMode) {
        setVar(30, cullMode);
    }

    public synchronized void setFloat11(float scaleFac) {
        setVar(11, scaleFac);
    }

    /**
     * Binding replaces whatever allocation the global held, and the change applies to launches
     * that follow.
     */
    public void bindSlot0(Allocation valuesSingle_1) {
        bindAllocation(valuesSingle_1, 0);
    }

    public void bindSlot3(Allocation predictions) {
        bindAllocation(predictions, 3);
    }

    public void bindSlot4(Allocation lut) {
        bindAllocation(lut, 4);
    }

    public void bindSlot7(Allocation pNaN) {
        bindAllocation(pNaN, 7);
    }

    public void bindSlot10(Allocation quickStVrnt) {
        bindAllocation(quickStVrnt, 10);
    }

    /**
     * Global index 5 is unrelated to the kernel launched by forEachSlot5.
     */
    public void bindSlot5(Allocation quickStVrnt) {
        bindAllocation(quickStVrnt, 5);
    }

    public void bindSlot9(Allocation minCoeffSingle) {
        bindAllocation(minCoeffSingle, 9);
    }

    public void bindSlot8(Allocation valuesSingle) {
        bindAllocation(valuesSingle, 8);
    }

    public void bindSlot2(Allocation predictions) {
        bindAllocation(predictions, 2);
    }

    public void bindSlot1(Allocation valuesSingle) {
        bindAllocation(valuesSingle, 1);
    }

    public void bindSlot6(Allocation pNaN) {
        bindAllocation(pNaN, 6);
    }

    /**
     * Null launch options make the launch cover the whole input allocation.
     */
    public void forEachSlot5(Allocation ain) {
        forEachSlot5(ain, null);
    }

    public void forEachSlot5(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(this.float2Element)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        // The input allocation is the only data passed; output allocation and user data are null.
        forEach(5, ain, null, null, sc);
    }

    public void forEachSlot7(Allocation ain) {
        forEachSlot7(ain, null);
    }

    public void forEachSlot7(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(this.intElement)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        forEach(7, ain, null, null, sc);
    }

    public void forEachSlot6(Allocation ain) {
        forEachSlot6(ain, null);
    }

    public void forEachSlot6(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(this.intElement)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        forEach(6, ain, null, null, sc);
    }

    public void forEachSlot2(Allocation ain) {
        forEachSlot2(ain, null);
    }

    public void forEachSlot2(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(this.float2Element)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(2, ain, null, null, sc);
    }

    public void forEachSlot4(Allocation ain) {
        forEachSlot4(ain, null);
    }

    public void forEachSlot4(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(this.float2Element)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(4, ain, null, null, sc);
    }

    public void forEachSlot1(Allocation ain) {
        forEachSlot1(ain, null);
    }

    public void forEachSlot1(Allocation ain, LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(this.float2Element)) {
            throw new RSRuntimeException("Type mismatch with F32_2!");
        }
        forEach(1, ain, null, null, sc);
    }

    /**
     * Like the other setters, synchronized on this instance, so concurrent setter calls run one at
     * a time.
     */
    public synchronized void setFloat17(float u) {
        setVar(17, u);
    }

    public synchronized void setFloat14(float f) {
        setVar(14, f);
    }

    public synchronized void setFloat16(float ts) {
        setVar(16, ts);
    }
}
