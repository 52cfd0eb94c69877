/*
 * Describes a natural satellite built around a PlanetParams whose label is the displayed name. The
 * satellite name, its localized form and an image name are set afterwards by the setters. The
 * image name is turned into drawable ids by a name lookup at run time. copy duplicates these
 * fields and keeps the same PlanetParams object.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public class Moon extends BasisObject
{
    private final PlanetParams moonData;
    private String imageName, name, localizedName;

    private Moon(Moon other)
    {
        super(other);
        this.moonData = other.moonData;
        this.imageName = other.imageName;
        this.name = other.name;
        this.localizedName = other.localizedName;
    }

    public Moon(PlanetParams moonParams)
    {
        super("ID80Moon" + moonParams.getName());
        this.moonData = moonParams;
    }

    public void setSatelliteName(Context context, String name)
    {
        this.name = name;
        // The localized name comes from the factory's object for this name, and it stays null
        // until this method runs.
        this.localizedName = CelestialObjectFactory.forName(context, name, null).getName(context);
    }

    public void setMagnitude(float magnitude)
    {
        this.magnitude = magnitude;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    @Override
    public int getIconResource(Context context)
    {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no drawable has this name, so the image name must be set
        // first, and callers should expect 0.
        return context.getResources().getIdentifier(this.imageName, "drawable", packageName);
    }

    @Override
    public String getName()
    {
        return moonData.getLabel();
    }

    @Override
    public int getSmallIconId()
    {
        return R.drawable.small_image_jupiter_moon_callisto;
    }

    @Override
    public String getDescription(Context context)
    {
        return context.getString(R.string.NaturalSatellites);
    }

    public Moon copy()
    {
        return new Moon(this);
    }

    public String getLocalizedName()
    {
        return localizedName;
    }

    public PlanetParams getMoonData()
    {
        return moonData;
    }

    public int getSmallImageId(Context context)
    {
        String packageName = context.getPackageName();
        // Small images use the same base name with a "small_image_" prefix.
        return context.getResources().getIdentifier("small_image_" + this.imageName, "drawable", packageName);
    }
}
