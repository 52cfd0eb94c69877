/*
 * Adds an id, a type and a name for each point to the sky object buffer, with positions set
 * through the base class. computeXyr projects the azimuth/altitude buffer and fillBuffers the
 * right ascension/declination buffer into screen values, which both copy back to the host array.
 */
package com.sollazo.mobileobservatoryfree.celestial;

public class SpriteBuffer extends SkyObjectBuffer
{
    public int[] ids;
    private int[] extras;
    public String[] names;

    @Override
    public void resize(int size)
    {
        super.resize(size);
        ids = new int[size];
        extras = new int[size];
        names = new String[size];
    }

    @Override
    public void computeXyr()
    {
        getRenderScript().projectAzAltMag(getAzAltMagAllocation(),
                getXyrAllocation());
        getXyrAllocation().copyTo(getXyr());
    }

    public void fillBuffers()
    {
        getRenderScript().projectRaDecMag(getRaDecMagAllocation(), getXyrAllocation());
        getXyrAllocation().copyTo(getXyr());
    }

    public boolean isVisible2(int index)
    {
        // Each entry spans four xyr floats, and a positive fourth float marks the point visible.
        return getXyr()[4 * index + 3] > 0;
    }

    public void addPoint(int index, int id, float ra, float dec)
    {
        // Leaves the type and name slots untouched, so they keep whatever an earlier entry wrote
        // there.
        super.setRaDec(index, ra, dec);
        ids[index] = id;
    }

    public void addLabeledPoint(
            int index, int id, float ra, float dec, int type, String name)
    {
        super.setRaDec(index, ra, dec);
        ids[index] = id;
        extras[index] = type;
        names[index] = name;
    }

    // the name StarCatalogDatabase gives the projection of the bucket centres
    public void updateVisibility()
    {
        fillBuffers();
    }
}
