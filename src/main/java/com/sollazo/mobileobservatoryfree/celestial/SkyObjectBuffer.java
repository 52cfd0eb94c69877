/*
 * Holds per-entry sky data for a set of objects in parallel CPU arrays and mirrors three of them
 * in RenderScript allocations, so SkyRenderer kernels can project them to the screen. Each entry
 * takes four consecutive floats in raDecMag, azAltMag and xyr, and one slot in objectIds,
 * selected, constellationAbbrevs, parallax and drawLabel. The working order is: size the arrays
 * (constructor or resize), init with a RenderScript context and renderer, allocate, fill
 * positions, optionally convert to az/alt on the CPU with updateAzAltMag, upload, then run
 * computeXyr or transformOnGpu to copy screen data back into xyr. Missing state raises Kotlin
 * runtime exceptions rather than returning defaults.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatoryfree.SkyRenderer;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public class SkyObjectBuffer {
    // RenderScript context used to create all allocations.
    public RenderScript renderContext;
    /**
     * The renderer whose kernels transform the allocations and which is told the selected index;
     * it is set only by init.
     */
    protected SkyRenderer renderScript;

    /**
     * Number of entries: each per-entry array has this many elements, and each four-float array
     * has four times as many.
     */
    private int size;
    /**
     * Only stored and read back through setVisibleCount and getVisibleCount; nothing in this class
     * computes it.
     */
    private int visibleCount;
    /**
     * Becomes true when uploadRaDecMag or uploadAzAltMag copies data to the GPU, and returns to
     * false only through setReady. setSelected and clearSelection do nothing while it is false.
     */
    private boolean ready;
    private boolean[] selected;
    /**
     * Set equal to size by the constructor, resize and growTo; setCapacity can change it on its
     * own, and nothing else here reads it.
     */
    private int capacity;

    // Allocations for RenderScript parallel processing.
    public Allocation raDecMagAllocation;
    public Allocation azAltMagAllocation;
    public Allocation xyrAllocation;
    /**
     * One I32 element per entry, created by allocate(); nothing in this class writes to it, and
     * subclasses reach it through getColorsAllocation.
     */
    protected Allocation colorsAllocation;
    // Raw position arrays (CPU side).
    // Each point is stored as 4 floats (F32_4).
    public float[] raDecMag;
    /**
     * Azimuth at 4i and altitude at 4i+1; it is filled as a whole by updateAzAltMag or entry by
     * entry through setAzAlt.
     */
    public float[] azAltMag;
    public String[] objectIds;
    public String[] constellationAbbrevs;
    /**
     * x at 4i, y at 4i+1, the value read by isLabelled and getZ at 4i+2, and the radius at 4i+3.
     * It is overwritten whole when the GPU result is copied back.
     */
    public float[] xyr;
    // Parallax per item.
    public float[] parallax;
    // Label filter: true = draw label, false = hide.
    public boolean[] drawLabel;

    /**
     * Leaves size at 0 and every array null, so most accessors throw. growTo returns early on size
     * 0, so only resize can give this instance arrays.
     */
    public SkyObjectBuffer() {}

    /**
     * Creates only the CPU arrays; the allocations come later from init and allocate. For example,
     * size 100 gives three float arrays of 400 and five per-entry arrays of 100.
     */
    public SkyObjectBuffer(int size) {
        this.size = size;
        int size4 = size * 4;
        this.raDecMag = new float[size4];
        this.azAltMag = new float[size4];
        this.xyr = new float[size4];
        objectIds = new String[size];
        selected = new boolean[size];
        this.constellationAbbrevs = new String[size];
        this.parallax = new float[size];
        this.capacity = size;
        ArraysKt.fill(this.parallax, 0.0f, 0, this.parallax.length);
        this.drawLabel = new boolean[size];
        // Boolean arrays start false, so this fill is what makes every entry's label shown by
        // default.
        ArraysKt.fill(this.drawLabel, true, 0, this.drawLabel.length);
    }

    /** The object ids of the entries, by index. */
    public final String[] getIds() {
        // Returns the field directly without the null check the other getters use, so it yields
        // null on an instance made by the no-arg constructor.
        return objectIds;
    }

    public final int getSize() {
        return this.size;
    }

    /*
     * The screen buffer under the names the sky views read it: per entry x, y, (unused), radius (> 0 when drawn),
     * and the parallax by which each entry is shifted per eye.
     */
    public final int size() {
        return getSize();
    }

    public final int getCount() {
        return getSize();
    }

    public final float getX(int index) {
        return getXyrX(index);
    }

    public final float getY(int index) {
        return getXyrY(index);
    }

    public final float[] getValues() {
        return getXyr();
    }

    /**
     * getWeights and getOffsets return the same parallax array, so a write through one is seen
     * through the other and through setParallaxAt.
     */
    public final float[] getWeights() {
        return getParallax();
    }

    public final float[] getOffsets() {
        return getParallax();
    }

    public final int getVisibleCount() {
        return this.visibleCount;
    }

    /**
     * The radius sits in the fourth slot; for entry 2 that is xyr[11]. A value above zero is what
     * isVisible treats as drawn.
     */
    public final float getXyrRadius(int index) {
        float[] xyr = this.xyr;
        if (xyr != null) {
            return xyr[(index * 4) + 3];
        }
        // throwUninitializedPropertyAccessException always throws, so the throw null that follows
        // is never reached; every accessor below repeats this pattern.
        Intrinsics.throwUninitializedPropertyAccessException("xyr");
        throw null;
    }

    public final float getXyrX(int index) {
        float[] xyr = this.xyr;
        if (xyr != null) {
            return xyr[index * 4];
        }
        Intrinsics.throwUninitializedPropertyAccessException("xyr");
        throw null;
    }

    public final float[] getXyr() {
        float[] xyr = this.xyr;
        if (xyr != null) {
            return xyr;
        }
        Intrinsics.throwUninitializedPropertyAccessException("xyr");
        throw null;
    }

    public final float getXyrY(int index) {
        float[] xyr = this.xyr;
        if (xyr != null) {
            return xyr[(index * 4) + 1];
        }
        Intrinsics.throwUninitializedPropertyAccessException("xyr");
        throw null;
    }

    /**
     * The label stays hidden until showAllLabels, resize or setDrawLabel replaces the flag. An
     * index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
     */
    public final void hideLabel(int index) {
        boolean[] drawLabel = this.drawLabel;
        if (drawLabel != null) {
            drawLabel[index] = false;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("drawLabel");
            throw null;
        }
    }

    /**
     * Discards all data when the size changes: coordinates are zeroed, ids and abbreviations are
     * null, selection flags are false, parallax is 0 and labels are shown. The same size returns
     * at once and keeps the data. Allocations and the ready flag are not touched, so the
     * allocations keep the size from the last allocate() call.
     */
    public void resize(int newSize) {
        if (this.size == newSize) return;
        this.size = newSize;
        int size4 = newSize * 4;
        this.raDecMag = new float[size4];
        this.azAltMag = new float[size4];
        this.xyr = new float[size4];
        this.objectIds = new String[newSize];
        this.selected = new boolean[newSize];
        this.constellationAbbrevs = new String[newSize];
        this.parallax = new float[newSize];
        this.capacity = newSize;
        ArraysKt.fill(this.parallax, 0.0f, 0, this.parallax.length);
        this.drawLabel = new boolean[newSize];
        ArraysKt.fill(this.drawLabel, true, 0, this.drawLabel.length);
    }

    /**
     * Reads renderContext, so init must run first, or the first null check throws. Each allocation
     * has this.size elements and replaces any earlier one. Running it again after resize or growTo
     * brings the allocations in line with the new size.
     */
    public void allocate() {
        RenderScript raDecContext = this.renderContext;
        if (raDecContext != null) {
            // One F32_4 element per entry holds that entry's four floats, so the allocation
            // matches a float array of length size*4 when copyFrom or copyTo is called.
            Allocation raDecAlloc = Allocation.createSized(raDecContext, Element.F32_4(raDecContext), this.size);
            Intrinsics.checkExpressionValueIsNotNull(raDecAlloc, "Allocation.createSized(r… Element.F32_4(rs), size)");
            this.raDecMagAllocation = raDecAlloc;
            RenderScript azAltContext = this.renderContext;
            if (azAltContext != null) {
                Allocation azAltAlloc = Allocation.createSized(azAltContext, Element.F32_4(azAltContext), this.size);
                Intrinsics.checkExpressionValueIsNotNull(azAltAlloc, "Allocation.createSized(r… Element.F32_4(rs), size)");
                this.azAltMagAllocation = azAltAlloc;
                RenderScript xyrContext = this.renderContext;
                if (xyrContext != null) {
                    Allocation xyrAlloc = Allocation.createSized(xyrContext, Element.F32_4(xyrContext), this.size);
                    Intrinsics.checkExpressionValueIsNotNull(xyrAlloc, "Allocation.createSized(r… Element.F32_4(rs), size)");
                    this.xyrAllocation = xyrAlloc;
                    RenderScript spareContext = this.renderContext;
                    if (spareContext != null) {
                        // Created and checked, but not kept
                        Allocation spareAlloc = Allocation.createSized(spareContext, Element.F32_4(spareContext), this.size);
                        Intrinsics.checkExpressionValueIsNotNull(spareAlloc, "Allocation.createSized(r… Element.F32_4(rs), size)");
                        RenderScript colorsContext = this.renderContext;
                        if (colorsContext != null) {
                            // Colors use one 32-bit integer per entry rather than four floats.
                            Allocation colorsAlloc = Allocation.createSized(colorsContext, Element.I32(colorsContext), this.size);
                            Intrinsics.checkExpressionValueIsNotNull(colorsAlloc, "Allocation.createSized(rs, Element.I32(rs), size)");
                            this.colorsAllocation = colorsAlloc;
                            RenderScript extraContext = this.renderContext;
                            if (extraContext != null) {
                                // Created and checked, but not kept
                                Allocation extraAlloc = Allocation.createSized(extraContext, Element.F32_4(extraContext), this.size);
                                Intrinsics.checkExpressionValueIsNotNull(extraAlloc, "Allocation.createSized(r… Element.F32_4(rs), size)");
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("rs");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("rs");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rs");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rs");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("rs");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rs");
            throw null;
        }
    }


    /**
     * Visible means a radius strictly above zero; after clearBuffers, or before any transform,
     * every entry reads false, and a NaN radius also gives false.
     */
    public final boolean isVisible(int index) {
        float[] xyr = this.xyr;
        if (xyr != null) {
            return xyr[(index * 4) + 3] > 0;
        }
        Intrinsics.throwUninitializedPropertyAccessException("xyr");
        throw null;
    }

    /**
     * Reads the third xyr slot, which getZ also returns; it does not consult the drawLabel flags.
     */
    public final boolean isLabelled(int index) {
        float[] xyr = this.xyr;
        if (xyr != null) {
            return xyr[(index * 4) + 2] > 0;
        }
        Intrinsics.throwUninitializedPropertyAccessException("xyr");
        throw null;
    }

    public final boolean isReady() {
        return this.ready;
    }

    /**
     * Throws a NullPointerException only when the selection array was never created, which happens
     * only on a no-arg instance that was never resized.
     */
    public final boolean isSelected(int index) {
        boolean[] selected = this.selected;
        if (selected != null) {
            return selected[index];
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final boolean[] getSelected() {
        // Returns the live array with no null check; writing to it bypasses both the ready gate
        // and the renderer notification in setSelected.
        return this.selected;
    }

    /**
     * Zeroes only the CPU copies, so every entry reads invisible until the next transform copies
     * xyr back. The allocations keep their old contents until an upload, and ids, selection,
     * parallax and labels are left as they are.
     */
    public final void clearBuffers() {
        float[] raDecMag = this.raDecMag;
        if (raDecMag != null) {
            java.util.Arrays.fill(raDecMag, 0.0f);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
            throw null;
        }

        float[] azAltMag = this.azAltMag;
        if (azAltMag != null) {
            java.util.Arrays.fill(azAltMag, 0.0f);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
            throw null;
        }

        float[] xyr = this.xyr;
        if (xyr != null) {
            java.util.Arrays.fill(xyr, 0.0f);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("xyr");
            throw null;
        }
    }

    public final void showAllLabels() {
        boolean[] drawLabel = this.drawLabel;
        if (drawLabel != null) {
            ArraysKt.fill(drawLabel, true, 0, drawLabel.length);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("drawLabel");
            throw null;
        }
    }

    /**
     * Keeps existing entries through Arrays.copyOf: growing from 10 to 15 keeps the first 40
     * floats of each four-float array and appends 20 zeros, while a smaller size truncates.
     * Appended entries get null ids, false selection, zero parallax and hidden labels, unlike
     * resize, which shows labels. On size 0 it does nothing. The allocations are left at their old
     * size.
     */
    public void growTo(int newSize) {
        if (this.size == newSize || this.size == 0) return;
        this.size = newSize;
        float[] raDecMag = this.raDecMag;
        if (raDecMag != null) {
            // size was already set to newSize, so newSize * 4 here and this.size * 4 below give
            // the same length.
            this.raDecMag = Arrays.copyOf(raDecMag, newSize * 4);
            Intrinsics.checkExpressionValueIsNotNull(this.raDecMag, "java.util.Arrays.copyOf(this, newSize)");
            float[] azAltMag = this.azAltMag;
            if (azAltMag != null) {
                this.azAltMag = Arrays.copyOf(azAltMag, this.size * 4);
                Intrinsics.checkExpressionValueIsNotNull(this.azAltMag, "java.util.Arrays.copyOf(this, newSize)");
                float[] xyr = this.xyr;
                if (xyr != null) {
                    this.xyr = Arrays.copyOf(xyr, this.size * 4);
                    Intrinsics.checkExpressionValueIsNotNull(this.xyr, "java.util.Arrays.copyOf(this, newSize)");
                    String[] objectIds = this.objectIds;
                    if (objectIds != null) {
                        this.objectIds = Arrays.copyOf(objectIds, this.size);
                        Intrinsics.checkExpressionValueIsNotNull(this.objectIds, "java.util.Arrays.copyOf(this, newSize)");
                        boolean[] selected = this.selected;
                        if (selected != null) {
                            this.selected = Arrays.copyOf(selected, this.size);
                            Intrinsics.checkExpressionValueIsNotNull(this.selected, "java.util.Arrays.copyOf(this, newSize)");
                            String[] constellationAbbrevs = this.constellationAbbrevs;
                            if (constellationAbbrevs != null) {
                                this.constellationAbbrevs = Arrays.copyOf(constellationAbbrevs, this.size);
                                Intrinsics.checkExpressionValueIsNotNull(this.constellationAbbrevs, "java.util.Arrays.copyOf(this, newSize)");
                                float[] parallax = this.parallax;
                                if (parallax != null) {
                                    this.parallax = Arrays.copyOf(parallax, this.size);
                                    Intrinsics.checkExpressionValueIsNotNull(this.parallax, "java.util.Arrays.copyOf(this, newSize)");
                                    boolean[] drawLabel = this.drawLabel;
                                    if (drawLabel != null) {
                                        this.drawLabel = Arrays.copyOf(drawLabel, this.size);
                                        Intrinsics.checkExpressionValueIsNotNull(this.drawLabel, "java.util.Arrays.copyOf(this, newSize)");
                                        // Capacity follows the new size only on this success path,
                                        // after every array has been copied.
                                        this.capacity = this.size;
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("drawLabel");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("parallax");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("constellationAbbrev");
                            throw null;
                        }
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("objectId");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("xyr");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
        throw null;
    }

    /**
     * Writes only the azimuth and altitude slots of the CPU array; the magnitude slot is
     * untouched, and the GPU sees the change only after uploadAzAltMag.
     */
    public final void setAzAlt(int index, float az, float alt) {
        float[] azAltForAz = this.azAltMag;
        if (azAltForAz != null) {
            azAltForAz[index * 4] = az;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
            throw null;
        }

        float[] azAltForAlt = this.azAltMag;
        if (azAltForAlt != null) {
            azAltForAlt[(index * 4) + 1] = alt;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
            throw null;
        }
    }

    /**
     * Replaces the flag array by reference and rejects null with an exception; its length is not
     * checked against size.
     */
    public final void setDrawLabel(boolean[] drawLabel) {
        Intrinsics.checkParameterIsNotNull(drawLabel, "<set-?>");
        this.drawLabel = drawLabel;
    }

    /**
     * Returns this so several parallax writes can be chained.
     */
    public final SkyObjectBuffer setParallaxAt(int i, float f) {
        float[] parallax = this.parallax;
        if (parallax != null) {
            parallax[i] = f;
            return this;
        }
        Intrinsics.throwUninitializedPropertyAccessException("parallax");
        throw null;
    }

    /**
     * Takes the given array by reference; later changes to the caller's array show up in
     * getParallax, getWeights and getOffsets.
     */
    public final void setParallax(float[] parallax) {
        Intrinsics.checkParameterIsNotNull(parallax, "<set-?>");
        this.parallax = parallax;
    }

    /**
     * Leaves the magnitude slot of the entry as it was.
     */
    public final void setRaDec(int index, float ra, float dec) {
        float[] raDecForRa = this.raDecMag;
        if (raDecForRa != null) {
            raDecForRa[index * 4] = ra;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
            throw null;
        }

        float[] raDecForDec = this.raDecMag;
        if (raDecForDec != null) {
            raDecForDec[(index * 4) + 1] = dec;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
            throw null;
        }
    }

    /**
     * Writes the first three slots of entry index; the fourth is never written here.
     */
    public final void setRaDecMag(int index, float ra, float dec, float mag) {
        float[] raDecForRa = this.raDecMag;
        if (raDecForRa != null) {
            raDecForRa[(index * 4)] = ra;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
            throw null;
        }
        float[] raDecForDec = this.raDecMag;
        if (raDecForDec != null) {
            raDecForDec[(index * 4) + 1] = dec;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
            throw null;
        }
        float[] raDecForMag = this.raDecMag;
        if (raDecForMag != null) {
            raDecForMag[(index * 4) + 2] = mag;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
            throw null;
        }
    }

    /**
     * Setting false makes setSelected and clearSelection ignore calls until the next raDecMag or
     * azAltMag upload sets it again.
     */
    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Both arguments are checked for null before being stored. The RenderScript context is used by
     * allocate, and the renderer by the transforms and selection calls, so this must run before
     * either.
     */
    public void init(RenderScript renderScript, SkyRenderer skyRenderer) {
        Intrinsics.checkParameterIsNotNull(renderScript, "rs");
        Intrinsics.checkParameterIsNotNull(skyRenderer, "renderScript");
        this.renderContext = renderScript;
        this.renderScript = skyRenderer;
    }

    /**
     * The kernel reads the az/alt allocation, not the CPU array, so updateAzAltMag must be
     * followed by uploadAzAltMag before this, or the result reflects the last upload. It throws if
     * init or allocate has not run.
     */
    public void computeXyr() {
        // GPU transform: SkyRenderer must be initialized
        SkyRenderer skyRenderer = this.renderScript;
        if (skyRenderer != null) {
            Allocation azAltAlloc = this.azAltMagAllocation;
            if (azAltAlloc != null) {
                Allocation xyrAlloc = this.xyrAllocation;
                if (xyrAlloc != null) {
                    skyRenderer.transformAzAltToXyr(azAltAlloc, xyrAlloc);
                    // Bring XYR back to CPU
                    Allocation xyrSource = this.xyrAllocation;
                    if (xyrSource != null) {
                        float[] xyr = this.xyr;
                        if (xyr != null) {
                            // copyTo replaces every entry's screen data in the CPU array with the
                            // kernel output.
                            xyrSource.copyTo(xyr);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("xyr");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("allocAzAltMag");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("renderScript");
            throw null;
        }
    }

    /**
     * The renderer receives only the index, not the value, so setSelected(i, false) still passes i
     * to it. Several entries can be flagged true in the array at once.
     */
    public final void setSelected(int index, boolean value) {
        // Ignored until the buffer is ready
        if (!this.ready) return;

        boolean[] selected = this.selected;
        if (selected != null) {
            selected[index] = value;
        } else {
            Intrinsics.throwNpe();
            throw null;
        }

        SkyRenderer skyRenderer = this.renderScript;
        if (skyRenderer != null) {
            skyRenderer.setSelectedIndex(index);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("renderScript");
            throw null;
        }

    }

    /**
     * Converts every entry from raDecMag into azAltMag on the CPU through AstroMath, with the
     * parallax variant chosen by the flag, and passes latitude, longitude and tz through. Nothing
     * is uploaded; uploadAzAltMag has to follow before computeXyr.
     */
    public void updateAzAltMag(boolean withParallax, float lat, float lon, float tz) {
        if (withParallax) {
            float[] raDecInput = this.raDecMag;
            if (raDecInput != null) {
                float[] azAltOutput = this.azAltMag;
                if (azAltOutput != null) {
                    com.sollazo.mobileobservatoryfree.celestial.AstroMath.fillPositionsWithParallax(raDecInput, azAltOutput, lat, lon, tz);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
                throw null;
            }
        } else {
            float[] raDecInput = this.raDecMag;
            if (raDecInput != null) {
                float[] azAltOutput = this.azAltMag;
                if (azAltOutput != null) {
                    com.sollazo.mobileobservatoryfree.celestial.AstroMath.fillPositions(raDecInput, azAltOutput, lat, lon, tz);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
                throw null;
            }
        }
    }

    public final void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    /**
     * Projects right ascension and declination straight to screen data on the GPU without the
     * az/alt step. fov true picks transformRaDecToXyr and false picks transformRaDecToXyrFast.
     * Only uploaded data is read, so uploadRaDecMag must come first.
     */
    public void transformOnGpu(boolean fov) {
        Allocation raDecAlloc = this.raDecMagAllocation;
        if (raDecAlloc != null) {
            int bytesSize = raDecAlloc.getBytesSize();
            Allocation xyrAlloc = this.xyrAllocation;
            if (xyrAlloc != null) {
                // Both allocations are F32_4 with size elements when made by the same allocate()
                // call, so their byte sizes match. If they differ, the method returns and leaves
                // the CPU xyr unchanged.
                if (bytesSize != xyrAlloc.getBytesSize()) return;

                if (fov) {
                    SkyRenderer skyRenderer = this.renderScript;
                    if (skyRenderer != null) {
                        Allocation raDecInput = this.raDecMagAllocation;
                        if (raDecInput != null) {
                            Allocation xyrOutput = this.xyrAllocation;
                            if (xyrOutput != null) {
                                skyRenderer.transformRaDecToXyr(raDecInput, xyrOutput);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("allocRADecMag");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("renderScript");
                        throw null;
                    }
                } else {
                    SkyRenderer skyRenderer = this.renderScript;
                    if (skyRenderer != null) {
                        Allocation raDecInput = this.raDecMagAllocation;
                        if (raDecInput != null) {
                            Allocation xyrOutput = this.xyrAllocation;
                            if (xyrOutput != null) {
                                skyRenderer.transformRaDecToXyrFast(raDecInput, xyrOutput);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("allocRADecMag");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("renderScript");
                        throw null;
                    }
                }

                // This copy-back is shared by both kernel branches and is what makes getX, getY
                // and isVisible see the new projection.
                Allocation xyrSource = this.xyrAllocation;
                if (xyrSource != null) {
                    float[] xyr = this.xyr;
                    if (xyr != null) {
                        xyrSource.copyTo(xyr);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("xyr");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("allocRADecMag");
            throw null;
        }
    }

    public final void setXyr(float[] xyr) {
        Intrinsics.checkParameterIsNotNull(xyr, "<set-?>");
        this.xyr = xyr;
    }

    /**
     * Copies all three CPU arrays to the GPU in this order; the first two uploads also set ready.
     */
    public final void updateAll() {
        uploadRaDecMag();
        uploadAzAltMag();
        uploadXyr();
    }

    /**
     * While not ready this does nothing. Otherwise it tells the renderer -1 for no selection and
     * clears every flag.
     */
    public final void clearSelection() {
        if (!this.ready) return;
        SkyRenderer skyRenderer = this.renderScript;
        if (skyRenderer != null) {
            skyRenderer.setSelectedIndex(-1);
            boolean[] selected = this.selected;
            if (selected != null) {
                java.util.Arrays.fill(selected, false);
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("renderScript");
        throw null;
    }

    /**
     * Copies the whole CPU array into the allocation, whose size must match it, then marks the
     * buffer ready.
     */
    public final void uploadAzAltMag() {
        Allocation allocation = this.azAltMagAllocation;
        if (allocation != null) {
            float[] azAltMag = this.azAltMag;
            if (azAltMag != null) {
                allocation.copyFrom(azAltMag);
                this.ready = true;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("allocAzAltMag");
            throw null;
        }
    }

    /**
     * Same as uploadAzAltMag but for the input coordinates; it is the upload transformOnGpu
     * depends on.
     */
    public void uploadRaDecMag() {
        Allocation allocation = this.raDecMagAllocation;
        if (allocation != null) {
            float[] raDecMag = this.raDecMag;
            if (raDecMag != null) {
                allocation.copyFrom(raDecMag);
                this.ready = true;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("allocRADecMag");
            throw null;
        }
    }

    /**
     * Unlike the other two uploads, this one does not set ready.
     */
    public final void uploadXyr() {
        Allocation allocation = this.xyrAllocation;
        if (allocation != null) {
            float[] xyr = this.xyr;
            if (xyr != null) {
                allocation.copyFrom(xyr);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("xyr");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
            throw null;
        }
    }

    /**
     * Each allocation getter throws until allocate() has created that allocation.
     */
    public final Allocation getAzAltMagAllocation() {
        Allocation allocation = this.azAltMagAllocation;
        if (allocation != null) {
            return allocation;
        }
        Intrinsics.throwUninitializedPropertyAccessException("allocAzAltMag");
        throw null;
    }

    /**
     * Subclasses reach the colors allocation through this; nothing in this class fills it.
     */
    protected final Allocation getColorsAllocation() {
        Allocation allocation = this.colorsAllocation;
        if (allocation != null) {
            return allocation;
        }
        Intrinsics.throwUninitializedPropertyAccessException("allocColors");
        throw null;
    }

    public final Allocation getRaDecMagAllocation() {
        Allocation allocation = this.raDecMagAllocation;
        if (allocation != null) {
            return allocation;
        }
        Intrinsics.throwUninitializedPropertyAccessException("allocRADecMag");
        throw null;
    }

    public final Allocation getXyrAllocation() {
        Allocation allocation = this.xyrAllocation;
        if (allocation != null) {
            return allocation;
        }
        Intrinsics.throwUninitializedPropertyAccessException("allocXYR");
        throw null;
    }

    /**
     * Altitude is slot 4i+1, valid after updateAzAltMag or setAzAlt has written it; otherwise it
     * is 0 from creation or clearBuffers.
     */
    public final float getAlt(int i) {
        float[] azAltMag = this.azAltMag;
        if (azAltMag != null) {
            return azAltMag[(i * 4) + 1];
        }
        Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
        throw null;
    }

    public final float getAz(int i) {
        float[] azAltMag = this.azAltMag;
        if (azAltMag != null) {
            return azAltMag[i * 4];
        }
        Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
        throw null;
    }

    public final float[] getAzAltMag() {
        float[] azAltMag = this.azAltMag;
        if (azAltMag != null) {
            return azAltMag;
        }
        Intrinsics.throwUninitializedPropertyAccessException("azAltMag");
        throw null;
    }

    public final String[] getConstellationAbbrevs() {
        String[] constellationAbbrevs = this.constellationAbbrevs;
        if (constellationAbbrevs != null) {
            return constellationAbbrevs;
        }
        Intrinsics.throwUninitializedPropertyAccessException("constellationAbbrev");
        throw null;
    }

    public final float getDec(int index) {
        float[] raDecMag = this.raDecMag;
        if (raDecMag != null) {
            return raDecMag[(index * 4) + 1];
        }
        Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
        throw null;
    }

    public final boolean[] getDrawLabel() {
        boolean[] drawLabel = this.drawLabel;
        if (drawLabel != null) {
            return drawLabel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("drawLabel");
        throw null;
    }

    /**
     * Magnitude is the third slot of the entry in raDecMag, written only by setRaDecMag here.
     */
    public final float getMagnitude(int index) {
        float[] raDecMag = this.raDecMag;
        if (raDecMag != null) {
            return raDecMag[(index * 4) + 2];
        }
        Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
        throw null;
    }

    /**
     * Ids start null in every new or resized array and stay null until a caller writes into
     * getObjectIds().
     */
    public final String getObjectId(int index) {
        String[] objectIds = this.objectIds;
        if (objectIds != null) {
            return objectIds[index];
        }
        Intrinsics.throwUninitializedPropertyAccessException("objectId");
        throw null;
    }

    public final String[] getObjectIds() {
        String[] objectIds = this.objectIds;
        if (objectIds != null) {
            return objectIds;
        }
        Intrinsics.throwUninitializedPropertyAccessException("objectId");
        throw null;
    }

    public final float[] getParallax() {
        float[] parallax = this.parallax;
        if (parallax != null) {
            return parallax;
        }
        Intrinsics.throwUninitializedPropertyAccessException("parallax");
        throw null;
    }

    public final float getRa(int i) {
        float[] raDecMag = this.raDecMag;
        if (raDecMag != null) {
            return raDecMag[i * 4];
        }
        Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
        throw null;
    }

    public final float[] getRaDecMag() {
        float[] raDecMag = this.raDecMag;
        if (raDecMag != null) {
            return raDecMag;
        }
        Intrinsics.throwUninitializedPropertyAccessException("raDecMag");
        throw null;
    }

    /**
     * Equals size unless setCapacity was called after the last constructor, resize or growTo.
     */
    public final int getCapacity() {
        return this.capacity;
    }
    // Renderer accessor for subclasses
    protected final SkyRenderer getRenderScript() {
        SkyRenderer skyRenderer = this.renderScript;
        if (skyRenderer != null) {
            return skyRenderer;
        }
        Intrinsics.throwUninitializedPropertyAccessException("renderScript");
        throw null;
    }

    /**
     * Returns the context stored by init, the same one allocate() uses to build the allocations.
     */
    public final RenderScript getRenderContext() {
        RenderScript renderScript = this.renderContext;
        if (renderScript != null) {
            return renderScript;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rs");
        throw null;
    }


    // --- added for skyrest ---
    // the third value of an entry's screen data (beside getX and getY)
    public final float getZ(int index) {
        // Goes through getXyr, so it throws while xyr is null; for entry 1 it reads xyr[6], the
        // slot isLabelled tests.
        return getXyr()[(index * 4) + 2];
    }
    // --- end skyrest ---
    // the RenderScript context under the name the Kotlin tables read (rs)
    public final RenderScript getRs() {
        return getRenderContext();
    }

    // input (right ascension, declination, magnitude) and output (x, y, r) of the projection kernels
    public final Allocation getInputAllocation() {
        return getRaDecMagAllocation();
    }

    /**
     * The allocation both transforms write into, and the one computeXyr and transformOnGpu copy
     * back into xyr.
     */
    public final Allocation getOutputAllocation() {
        return getXyrAllocation();
    }
}
