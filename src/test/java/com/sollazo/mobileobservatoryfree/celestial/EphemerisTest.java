package com.sollazo.mobileobservatoryfree.celestial;

import static org.junit.Assert.assertEquals;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;

import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Positions the objects of the lists and sky views compute: a planet from the VSOP87 series against Meeus,
 * Astronomical Algorithms, a fixed star's horizontal position and its rise, transit and set, and the slots the
 * sky views read the solar-system bodies under.
 */
@RunWith(RobolectricTestRunner.class)
public class EphemerisTest {

    private static DatePosition at(int year, int month, int day, int hour, int minute, int second, GeoLocation place) {
        return new DatePosition(new MutableDateTime(year, month, day, hour, minute, second, 0,
                DateTimeZone.forID(place.timezoneId)), place, false, 0);
    }

    @Test
    public void venusOn1992December20() {
        // the series the splash screen loads
        VsopData.getInstanceWithData(RuntimeEnvironment.getApplication());
        // Meeus examples 32.a, 33.a and 41.a, 1992 December 20.0 TD (the app adds 69 s of Delta T to UT)
        GeoLocation greenwich = new GeoLocation(1, "Greenwich", "UTC", 0F, 51.4769F);
        DefaultObjectProvider venus = new DefaultObjectProvider();
        venus.setup(at(1992, 12, 19, 23, 58, 51, greenwich));
        Vector3 heliocentric = venus.getHeliocentricPosition();
        assertEquals(26.11428, Math.toDegrees(heliocentric.getLongitude()), 0.02);
        assertEquals(-2.62070, Math.toDegrees(heliocentric.getLatitude()), 0.01);
        assertEquals(0.724603, heliocentric.getDistance(), 0.00001);
        // apparent right ascension 21h04m41.454s, declination -18 53' 16.84", distance 0.910947 AU
        SkyCoordinate equatorial = venus.getBaseCoordinates();
        assertEquals(316.17273, Math.toDegrees(equatorial.getRightAscension()), 0.01);
        assertEquals(-18.88801, Math.toDegrees(equatorial.getDeclination()), 0.01);
        assertEquals(0.910947, equatorial.getDistance(), 0.0001);
        // phase angle 72.96 degrees, illuminated fraction 0.647; magnitude (Explanatory Supplement's law) PyEphem 4.1.4 -4.07
        assertEquals(72.96, Math.toDegrees(venus.getPhaseAngle()), 0.02);
        assertEquals(0.647, venus.getIlluminatedFraction(AstroMath.julianDay(at(1992, 12, 20, 0, 0, 0, greenwich))), 0.002);
        assertEquals(-4.07, venus.getMagnitude(), 0.05);
    }

    /** The Sun's topocentric place the list filters take from SunSingleton: asked for another place at the same time, it is that place's. */
    @Test
    public void sunTopocentricPlaceFollowsTheObserver() {
        GeoLocation munich = new GeoLocation(1, "Munich", "Europe/Berlin", 11.575F, 48.137F);
        GeoLocation sydney = new GeoLocation(2, "Sydney", "Europe/Berlin", 151.209F, -33.868F);
        Vector3 inMunich = new Vector3(), inSydney = new Vector3();
        SunSingleton.sunTopoEquCoord(at(2024, 6, 21, 12, 0, 0, munich), inMunich);
        SunSingleton.sunTopoEquCoord(at(2024, 6, 21, 12, 0, 0, sydney), inSydney);
        SkyCoordinate expected = new SunPosition().getTopocentricEquatorialCoordinates(at(2024, 6, 21, 12, 0, 0, sydney));
        assertEquals(expected.x, inSydney.x, 1e-12);
        assertEquals(expected.y, inSydney.y, 1e-12);
        assertEquals(expected.z, inSydney.z, 1e-12);
    }

    @Test
    public void earthOn1992October13AndVenusRisingOverBoston() {
        VsopData.getInstanceWithData(RuntimeEnvironment.getApplication());
        // Meeus example 25.b: the Earth's heliocentric L = 19.907372 degrees, B = -0.644", R = 0.99760775 AU
        Vector3 earth = new Vector3();
        new DefaultObjectProvider().computeEarthPosition(2448908.5, earth);
        assertEquals(19.907372, Math.toDegrees(earth.getLongitude()), 0.0003);
        assertEquals(-0.644, Math.toDegrees(earth.getLatitude()) * 3600.0, 0.3);
        assertEquals(0.99760775, earth.getDistance(), 0.000005);
        // the Earth body (the Earth's page, the solar system view) at that instant (the app adds 69 s of Delta T to UT)
        Earth body = new Earth();
        body.setup(at(1992, 10, 12, 23, 58, 51, new GeoLocation(1, "Greenwich", "UTC", 0F, 51.4769F)));
        assertEquals(19.907372, Math.toDegrees(body.getHeliocentricPosition().getLongitude()) % 360.0, 0.001);
        // Meeus example 15.a: Venus at Boston (71 05' W, 42 20' N) on 1988 March 20 rises at 12h25m UT,
        // culminates at 19h40m and sets at 2h54m
        GeoLocation boston = new GeoLocation(4, "Boston", "UTC", -71.0833F, 42.3333F);
        DatePosition date = at(1988, 3, 20, 12, 0, 0, boston);
        DefaultObjectProvider venus = new DefaultObjectProvider();
        assertEquals(12.4238, venus.computeRiseTime(date).getAngle(), 1 / 60.0);
        assertEquals(19.6716, venus.computeTransitTime(date).getAngle(), 1 / 60.0);
        assertEquals(2.9071, venus.computeSetTime(date).getAngle(), 1 / 60.0);
    }

    @Test
    public void starSeenFromTheNavalObservatory() {
        // Meeus example 13.b: 1987 April 10, 19h21m00s UT, 77 03' 56" W, 38 55' 17" N, right ascension
        // 23h09m16.641s, declination -6 43' 11.61": azimuth 68.0337 degrees from the south, altitude 15.1249
        GeoLocation usno = new GeoLocation(2, "USNO", "UTC", -77.06556F, 38.92139F);
        Star entry = new Star("Test", 1, (float) Math.toRadians(347.319338), (float) Math.toRadians(-6.719892), 1F, 0F,
                0F, (byte) 0, "", false, false, "Test star");
        StarObject star = new StarObject(entry);
        DatePosition date = at(1987, 4, 10, 19, 21, 0, usno);
        Vector3 horizontal = new Vector3();
        AstroMath.toHorizontal(date, star.getCoordinates(date), horizontal, null);
        assertEquals(68.0337 + 180.0, Math.toDegrees(horizontal.getAzimuth()), 0.005);
        assertEquals(15.1249, Math.toDegrees(horizontal.getAltitude()), 0.005);
        // the "altitude" the visibility texts read is the elongation: 34.68 degrees west of the Sun (morning sky)
        assertEquals(-34.684, Math.toDegrees(star.getAltitude()), 0.01);
    }

    @Test
    public void siriusRisesCulminatesAndSetsOverMunich() {
        // Sirius (J2000 06h45m08.9s, -16 42' 58"), 2024 January 1, Munich (Europe/Berlin, UT+1): it culminates when
        // the local sidereal time equals its right ascension (Meeus 12.4: 00:18.4 local) and stays above the
        // standard altitude of -0.5667 degrees for 4h44.6m of solar time either side (Meeus 15.1)
        GeoLocation munich = new GeoLocation(3, "Munich", "Europe/Berlin", 11.575F, 48.137F);
        Star entry = new Star("Test", 2, (float) Math.toRadians(101.2872), (float) Math.toRadians(-16.7161), -1.46F, 0F,
                0F, (byte) 0, "", false, false, "Sirius");
        StarObject sirius = new StarObject(entry);
        DatePosition date = at(2024, 1, 1, 12, 0, 0, munich);
        double transit = sirius.computeTransitTime(date).getAngle();
        assertEquals(0.30587, transit, 1 / 60.0);
        assertEquals(0.30587 + 4.74413, sirius.computeSetTime(date).getAngle(), 1 / 60.0);
        // the rise of the day is that of the evening, before the next culmination (3m56s earlier each day)
        assertEquals(24.30587 - 4.74413 - 0.06553, sirius.computeRiseTime(date).getAngle(), 1 / 60.0);
    }

    @Test
    public void solarSystemBodiesAnswerTheirSlotOfTheSkyTable() {
        // the sky views index their per-body arrays (sizes, parallaxes, selection) by the body's getIndex
        SolarSystemTable table = new SolarSystemTable();
        for (int slot = 0; slot < 10; slot++) {
            assertEquals(slot, ((CelestialBody) table.getBodyObject(slot)).getIndex());
        }
    }

    @Test
    public void planetsMagnitudesOverBuenosAires() {
        VsopData.getInstanceWithData(RuntimeEnvironment.getApplication());
        // Each planet's own phase law (Saturn's with its rings) on 20 Nov 2026, 22:00 at Buenos Aires;
        // PyEphem 4.1.4: Mercury -0.39, Venus -4.42, Mars 0.64, Jupiter -1.99, Saturn 0.65, Uranus 5.58, Pluto 14.59
        GeoLocation buenosAires = new GeoLocation(3, "Buenos Aires", "America/Argentina/Buenos_Aires", -58.3816F, -34.6037F);
        CelestialBody[] planets = {new Mercury(), new DefaultObjectProvider(), new MarsPlanet(), new Jupiter(), new SaturnPlanet(), new Uranus(), new PlutoPlanet()};
        double[] pyEphem = {-0.39, -4.42, 0.64, -1.99, 0.65, 5.58, 14.59};
        for (int i = 0; i < planets.length; i++) {
            planets[i].setup(at(2026, 11, 20, 22, 0, 0, buenosAires));
            assertEquals(planets[i].getKey(), pyEphem[i], planets[i].getMagnitude(), 0.2);
        }
    }

    @Test
    public void marsPhysicalEphemerisOn1992November9() {
        VsopData.getInstanceWithData(RuntimeEnvironment.getApplication());
        // Mars's page, Meeus example 42.a, 1992 November 9.0 TD: DE +12.44, DS -2.76, P 347.64, central
        // meridian 111.55 degrees (111.31 from PyEphem 4.1.4's apparent place of Mars)
        PlanetGeometry mars = new PlanetGeometry();
        mars.compute(at(1992, 11, 8, 23, 58, 51, new GeoLocation(1, "Greenwich", "UTC", 0F, 51.4769F)));
        assertEquals(12.44, Math.toDegrees(mars.getEarthDeclination()), 0.01);
        assertEquals(-2.76, Math.toDegrees(mars.getSunDeclination()), 0.01);
        assertEquals(347.64, Math.toDegrees(mars.getPositionAngle()), 0.01);
        assertEquals(111.55, Math.toDegrees(mars.getCentralMeridian()), 0.3);
    }

    @Test
    public void ceresFromTheMinorPlanetCatalogueOverMunich() {
        VsopData.getInstanceWithData(RuntimeEnvironment.getApplication());
        // the catalogue's J2000 elements (epoch 2022 Aug 9) on 21 June 2024, 22:00 CEST; PyEphem 4.1.4 from the same
        // elements: topocentric 19h19m27.4s -28 06' 01", 1.9041 AU from the Earth, magnitude 7.53 (7.24 by the app's phase law)
        MinorPlanetCatalog.ensureCatalogCopied(RuntimeEnvironment.getApplication(), false);
        ObjectList found = new ObjectList();
        MinorPlanetCatalog.getInstance(RuntimeEnvironment.getApplication()).fillNamedObjects(new String[]{"Ceres"}, found, RuntimeEnvironment.getApplication());
        CelestialObject ceres = found.iterator().next();
        SkyCoordinate place = ceres.getCoordinates(at(2024, 6, 21, 22, 0, 0, new GeoLocation(1, "Munich", "Europe/Berlin", 11.575f, 48.137f)));
        assertEquals(19 + 19 / 60.0 + 27.4 / 3600.0, Math.toDegrees(place.getRightAscension()) / 15.0, 1 / 900.0);
        assertEquals(-28 - 6 / 60.0 - 1 / 3600.0, Math.toDegrees(place.getDeclination()), 1 / 60.0);
        assertEquals(1.9041, ceres.getDistanceEarth(), 0.001);
        assertEquals(7.53, ceres.getMagnitude(), 0.35);
    }
}
