/*
 * Describes a catalogue star. Position, magnitude, red and distance live in inherited fields. The
 * spectral class, designation, binary and variable flags, and catalogue index are the star's own.
 * The spectral class selects the glow bitmap, the icon and the description text. reset refills an
 * existing instance in place, so one object can serve for another catalogue entry.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;

public class Star extends BasisObject
{
    private byte spectralClass;
    private String designation;
    private boolean binary, variable;
    private int index;


    public Star()
    {
    }

    protected Star(Star star)
    {
        super(star);
        this.spectralClass = star.spectralClass;
        this.designation = star.designation;
        this.binary = star.binary;
        this.variable = star.variable;
        this.index = star.index;
    }

    public Star(String type, int index, float ra, float dec, float red, float distance, float magnitude,
                byte spectralClass, String designation, boolean binary, boolean variable, String name)
    {
        // The id joins "ID40Star", the type and the index, so the same index under two types gives
        // two ids. The designation must be non-null because it is trimmed, and the name argument
        // is stored as the constellation.
        super("ID40Star" + type + index);

        this.index = index;
        this.ra = ra;
        this.dec = dec;
        this.magnitude = magnitude;
        this.red = red;
        this.distance = distance;
        this.spectralClass = spectralClass;
        this.designation = designation.trim();
        this.binary = binary;
        this.variable = variable;
        this.constellation = name;
    }

    public boolean isBinary()
    {
        return binary;
    }

    public boolean isVariable()
    {
        return variable;
    }

    public void setBinary(boolean binary)
    {
        this.binary = binary;
    }

    @Override
    public Bitmap getBitmap(ObjectCoordinatesManager coordinatesManager)
    {
        return coordinatesManager.getGlowBitmap(spectralClass);
    }

    @Override
    public int getIconResource(Context context)
    {
        // Classes 0 to 6 each pick a matching image except 2, which falls to the default case like
        // any other value. The binary flag only chooses between the two image sets. The context is
        // never read, which is why getSmallIconId can pass null.
        if (binary)
        {
            switch (spectralClass)
            {
                case 0:
                    return R.drawable.image_star_small_o_binary;
                case 1:
                    return R.drawable.image_star_small_b_binary;
                case 3:
                    return R.drawable.image_star_small_f_binary;
                case 4:
                    return R.drawable.image_star_small_g_binary;
                case 5:
                    return R.drawable.image_star_small_k_binary;
                case 6:
                    return R.drawable.image_star_small_m_binary;
                default:
                    return R.drawable.image_star_small_a_binary;
            }
        }
        else
        {
            switch (spectralClass)
            {
                case 0:
                    return R.drawable.image_star_small_o;
                case 1:
                    return R.drawable.image_star_small_b;
                case 3:
                    return R.drawable.image_star_small_f;
                case 4:
                    return R.drawable.image_star_small_g;
                case 5:
                    return R.drawable.image_star_small_k;
                case 6:
                    return R.drawable.image_star_small_m;
                default:
                    return R.drawable.image_star_small_a;
            }
        }
    }

    @Override
    public String getName()
    {
        return this.designation;
    }

    @Override
    public int getSmallIconId()
    {
        return getIconResource(null);
    }

    @Override
    public byte getSpectralClass()
    {
        return spectralClass;
    }

    @Override
    public int getTypeCode()
    {
        return 20;
    }

    @Override
    public String getDescription(Context context)
    {
        // The spectral class indexes the name table directly, so it must lie within that array's
        // bounds.
        return StarTypes.spectralClassNames[this.spectralClass] + "-" + context.getString(R.string.Star);
    }

    @Override
    public String getBinaryLabel(Context context)
    {
        return context.getString(this.binary ? R.string.yes : R.string.no);
    }

    public Star copy()
    {
        return new Star(this);
    }

    public String getBinaryDescription(Context context)
    {
        if (binary)
        {
            return context.getString(R.string.Binary);
        }

        // A non-binary star gives null rather than an empty string.
        return null;
    }

    public int getIndex()
    {
        return index;
    }

    public void reset(String type, int index,
                      double ra, double dec, double magnitude, double red,
                      float distance, byte spectralClass, String name)
    {
        // Rebuilds the id as the full constructor does, clears the designation, and stores the
        // name in secondaryName instead of the constellation. The binary and variable flags and
        // the constellation keep their previous values.
        super.setId("ID40Star" + type + index);
        this.ra = (float) ra;
        this.dec = (float) dec;
        this.magnitude = (float) magnitude;
        this.red = (float) red;
        this.distance = distance;
        this.spectralClass = spectralClass;
        this.designation = "";
        this.secondaryName = name;
        this.index = index;
    }
}
