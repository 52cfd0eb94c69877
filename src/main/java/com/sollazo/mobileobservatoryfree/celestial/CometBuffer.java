/*
 * Keeps an id, a trimmed name and a Comet2 for each comet in parallel arrays beside the inherited
 * position buffers. updatePositions computes each comet for a date, writes its ra, dec and
 * magnitude, and uploads them. transformOnGpu then projects those values to screen values and
 * copies them back to the host array.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;

import java.util.Arrays;

public final class CometBuffer extends SkyObjectBuffer
{
    public String[] names;
    public Comet2[] comets;

    @Override public void resize(int size)
    {
        // Replaces the arrays outright, so earlier entries are lost; growTo is the path that keeps
        // them.
        super.resize(size);
        names = new String[size];
        comets = new Comet2[size];
    }

    @Override public void growTo(int size)
    {
        super.growTo(size);
        // The copies keep existing entries, and the new slots stay null until setEntry fills them.
        names = Arrays.copyOf(names, size);
        comets = Arrays.copyOf(comets, size);
        allocate();
        uploadRaDecMag();
    }

    @Override
    public void transformOnGpu(boolean onGpu)
    {
        if (onGpu)
        {
            getRenderScript().projectRaDecMagOnGpu(getRaDecMagAllocation(), getXyrAllocation());
        } else
        {
            getRenderScript().projectRaDecMagOnCpu(getRaDecMagAllocation(), getXyrAllocation());
        }
        getXyrAllocation().copyTo(getXyr());
    }

    public final Comet2[] getComets()
    {
        return comets;
    }

    public final String[] getNames()
    {
        return names;
    }

    public final void setEntry(int index, String objectId, String name, Comet2 cometObject)
    {
        getIds()[index] = objectId;
        names[index] = name.trim();
        comets[index] = cometObject;
    }

    public final void updatePositions(DatePosition datePosition)
    {
        // A null first slot means no entry has been set yet. Once past this check, every index
        // below getSize() must hold a comet, or computePosition is called on null.
        if (isReady() && comets[0] != null)
        {
            // One coordinate is reused as scratch for every comet, which avoids an allocation per
            // entry.
            final SkyCoordinate coord = new SkyCoordinate();
            for (int cometIndex = 0, size = getSize(); cometIndex < size; cometIndex++)
            {
                comets[cometIndex].computePosition(datePosition, coord);

                float ra = (float) coord.x, dec = (float) coord.y;
                setRaDecMag(cometIndex, ra, dec, comets[cometIndex].getMagnitude());
            }

            uploadRaDecMag();
        }
    }
}
