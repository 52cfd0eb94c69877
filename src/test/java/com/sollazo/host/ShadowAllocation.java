// Stands in for the RenderScript runtime that Robolectric lacks: Robolectric creates RenderScript contexts and
// allocations, but its native layer keeps no memory, so what copyFrom writes is lost and copyTo reads zeros.
// This shadow gives each Allocation its own bytes (getBytesSize() long, little-endian as on the device), filled by
// the 1-D copies in and read back by the copies out; the size checks of the Java layer stay as they are.
package com.sollazo.host;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject
    private Allocation realAllocation;
    /**
     * Created on first use and sized once from getBytesSize(). It is zero-filled, so a read before
     * any write gives zeros.
     */
    private ByteBuffer memory;

    private ByteBuffer memory() {
        if (memory == null) {
            memory = ByteBuffer.allocate(realAllocation.getBytesSize()).order(ByteOrder.LITTLE_ENDIAN);
        }
        return memory;
    }

    /**
     * Bytes per entry of the allocation's element, e.g. 16 for four floats. Offsets and counts are
     * in entries, so they are scaled by this.
     */
    private int elementBytes() {
        return realAllocation.getType().getElement().getBytesSize();
    }

    @Implementation
    protected void copy1DRangeFromUnchecked(int off, int count, Object array, Element.DataType dt, int arrayLen) {
        // arrayLen is in array entries. Times width it is the array's size in bytes, e.g. 8 floats
        // are 32 bytes, enough for two 16-byte entries.
        checkRange(off, count, arrayLen * width(array));
        transfer(array, off * elementBytes(), count * elementBytes(), true);
    }

    @Implementation
    protected void copy1DRangeToUnchecked(int off, int count, Object array, Element.DataType dt, int arrayLen) {
        checkRange(off, count, arrayLen * width(array));
        transfer(array, off * elementBytes(), count * elementBytes(), false);
    }

    @Implementation
    protected void copyTo(Object array, Element.DataType dt, int arrayLen) {
        // A whole-allocation copy needs an array at least as large as the allocation; a larger
        // array keeps its tail as it was.
        if (arrayLen * width(array) < realAllocation.getBytesSize()) {
            throw new RSIllegalArgumentException("Size of output array cannot be smaller than size of allocation.");
        }
        transfer(array, 0, realAllocation.getBytesSize(), false);
    }

    private void checkRange(int off, int count, int arrayBytes) {
        // off and count are in entries of the Type; a count of 0 is refused as well.
        if (off < 0 || count < 1 || off + count > realAllocation.getType().getCount()) {
            throw new RSIllegalArgumentException("Offset or count out of the allocation's bounds.");
        }
        if (arrayBytes < count * elementBytes()) {
            throw new RSIllegalArgumentException("Array too small for allocation type.");
        }
    }

    // bytes per entry of a primitive array
    private static int width(Object array) {
        // Anything other than byte or short counts as 4 wide, covering int[] and float[]; other
        // array types are refused in transfer.
        return array instanceof byte[] ? 1 : array instanceof short[] ? 2 : 4;
    }

    // copies `bytes` bytes between the allocation (from byte `start`) and the start of a primitive array
    private void transfer(Object array, int start, int bytes, boolean intoAllocation) {
        // duplicate() leaves the shared buffer's position and limit alone, but its byte order is
        // not carried over, so it is set again.
        ByteBuffer view = memory().duplicate().order(ByteOrder.LITTLE_ENDIAN);
        view.position(start).limit(start + bytes);
        // slice() also drops the order and makes index 0 the byte at start, where the array's
        // entry 0 goes.
        view = view.slice().order(ByteOrder.LITTLE_ENDIAN);
        if (array instanceof float[]) {
            // bytes / 4 entries, e.g. 32 bytes move 8 floats.
            if (intoAllocation) view.asFloatBuffer().put((float[]) array, 0, bytes / 4);
            else view.asFloatBuffer().get((float[]) array, 0, bytes / 4);
        } else if (array instanceof int[]) {
            if (intoAllocation) view.asIntBuffer().put((int[]) array, 0, bytes / 4);
            else view.asIntBuffer().get((int[]) array, 0, bytes / 4);
        } else if (array instanceof short[]) {
            if (intoAllocation) view.asShortBuffer().put((short[]) array, 0, bytes / 2);
            else view.asShortBuffer().get((short[]) array, 0, bytes / 2);
        } else if (array instanceof byte[]) {
            if (intoAllocation) view.put((byte[]) array, 0, bytes);
            else view.get((byte[]) array, 0, bytes);
        } else {
            throw new RSIllegalArgumentException("Object passed is not an array of primitives.");
        }
    }
}
