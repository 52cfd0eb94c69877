/*
 * Wraps an orbit Ephemeris as a sky object. updatePosition moves the orbit to a DatePosition and
 * stores the resulting geocentric longitude and latitude in the inherited ra and dec fields,
 * narrowed to float. The remaining getters read the orbit's latest state at double precision.
 * Perihelion, aphelion, name and catalog id are fixed when the object is built. copy makes a new
 * Comet and copies the orbit's state into that Comet's own Ephemeris.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;

import java.util.List;

public class Comet extends BasisObject
{
    private final String name, catalogId;
    private final double perihelion, aphelion;
    /**
     * Starts as an empty Ephemeris so the copy constructor has a target for copyTo; the public
     * constructor replaces it with one built from the orbit events.
     */
    private Ephemeris orbit = new Ephemeris();

    private Comet(Comet other)
    {
        super(other);
        this.name = other.name;
        this.perihelion = other.perihelion;
        this.aphelion = other.aphelion;
        this.catalogId = other.catalogId;
        try
        {
            other.orbit.copyTo(this.orbit);
        }
        catch (Exception ignored)
        {
        }
    }

    public Comet(String type, String catId, String name, List<OrbitElements> orbitEvents,
                 double perihelion, double aphelion)
    {
        // The inherited id is "ID30Comet" followed by the type argument.
        super("ID30Comet" + type);
        this.orbit = new Ephemeris(orbitEvents);
        this.catalogId = catId;
        this.name = name;
        this.perihelion = perihelion;
        this.aphelion = aphelion;
    }

    public Ephemeris getOrbit()
    {
        return orbit;
    }

    public SkyCoordinate getPosition()
    {
        return this.orbit.getHeliocentricPosition();
    }

    public double getPerihelion()
    {
        return perihelion;
    }

    public double getAphelion()
    {
        return aphelion;
    }

    @Override
    public int getIconResource(Context context)
    {
        return R.drawable.icon_comet_3;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public int getSmallIconId()
    {
        return R.drawable.small_icon_comet_3;
    }

    @Override
    public String getDescription(Context context)
    {
        // An orbit status of 0 gives the periodic text; any other status gives the non-periodic
        // text.
        return context.getString(
                this.orbit.getStatus() == 0
                        ? R.string.PeriodicComet
                        : R.string.NonPeriodicComet);
    }

    public void updatePosition(DatePosition position)
    {
        // The orbit must be updated first, because both coordinates below are read from the
        // geocentric position that this update produces.
        this.orbit.update(position);
        this.ra = (float) this.orbit.getGeocentricPosition().getLongitude();
        this.dec = (float) this.orbit.getGeocentricPosition().getLatitude();
    }

    public Comet copy()
    {
        return new Comet(this);
    }

    public String getCatalogId()
    {
        return catalogId;
    }

    public float getMagnitude()
    {
        return this.orbit.getGeocentricDistance();
    }

    /** Geocentric ecliptic longitude of the last update, radians. */
    public double getLongitude()
    {
        return this.orbit.getGeocentricPosition().getLongitude();
    }

    /** Geocentric ecliptic latitude of the last update, radians. */
    public double getLatitude()
    {
        return this.orbit.getGeocentricPosition().getLatitude();
    }
}
