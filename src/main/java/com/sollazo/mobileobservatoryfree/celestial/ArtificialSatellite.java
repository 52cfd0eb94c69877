/*
 * Wraps a SatelliteModel as a CelestialBody so that the sky views, detail pages and event lists
 * can handle an orbiting satellite like any other body. A position query first runs prepare,
 * updateWithOrbitPropagator or updateWithDelay. Each of these advances the base body to the date,
 * updates the model (with or without a propagator) and caches the model's topocentric coordinates
 * in position. getSpecialValue, getMagnitude and the getters that return position read that cache,
 * so they depend on an earlier update for the same date. Rise, set, transit and culmination are
 * placeholder events rather than computed ones. Magnitude comes from the model's base magnitude,
 * the distance and the angle to the Sun, and most orbit queries pass straight through to the
 * model.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.astro.OrbitPropagator;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.TextListener;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventTableBuilder;
import com.sollazo.skyview.TraceRecorder;

public class ArtificialSatellite extends CelestialBody {
    private SatelliteModel satelliteModel;
    /**
     * −0.5667° (about 34 arcminutes below the horizon) converted to radians and returned by
     * getRefraction.
     */
    private final double riseSetAltitude = Math.toRadians(-0.5667);
    // topocentric right ascension, declination (radians) and distance (km) of the last update; the satellite's
    // equatorial position of the tracker, and the steps of the heliocentric position for a light delay
    private Vector3 position = new Vector3(), result = new Vector3(), cartesian = new Vector3(), equatorial = new Vector3();

    /**
     * The field initializers run after super(original), so the copy gets its own Vector3
     * instances. The model is duplicated so that updating the copy leaves the original's model
     * alone. If duplicate throws, the exception is swallowed and satelliteModel stays null.
     */
    private ArtificialSatellite(ArtificialSatellite original) {
        super(original);
        new TraceRecorder();
        try {
            this.satelliteModel = original.satelliteModel.duplicate();
        } catch (Exception e) {
        }
    }

    public ArtificialSatellite(SatelliteModel model) {
        super(model.getId());
        new TraceRecorder();
        this.satelliteModel = model;
        this.position = new Vector3();
    }

    public ArtificialSatellite(Context context, SatelliteModel model) {
        super(model.getId());
        new TraceRecorder();
        this.satelliteModel = model;
        this.position = new Vector3();
        this.equatorial = new Vector3();
        this.result = new Vector3();
        this.cartesian = new Vector3();
    }

    /**
     * Performs the same update as prepare, then derives the direction in equatorial from result.
     * position is filled before lightDelay is applied, so getPositionAt returns coordinates that
     * lightDelay does not change; only result, cartesian and equatorial depend on it.
     */
    private void updateWithDelay(DatePosition datePosition, double lightDelay) {
        super.prepare(datePosition);
        this.satelliteModel.update(datePosition, null);
        this.position.setSpherical(this.satelliteModel.getRightAscension(), this.satelliteModel.getDeclination(),
                this.satelliteModel.getDistance());
        this.result = this.satelliteModel.getEquatorialPosition();
        // Together with the negation below, this sets x to local sidereal time minus x. For
        // example, a sidereal time of 2.0 rad and x of 0.5 rad give 1.5 rad.
        this.result.x -= AstroMath.getLocalSiderealTime(datePosition);
        this.result.x *= -1.0;
        // Only the z component is scaled by the lightDelay factor before the ecliptic conversion.
        this.result.z *= lightDelay;
        double eclipticObliquity = Obliquity.obliquityAt(
                this.julianDate);
        AstroMath.equatorialToEcliptic(this.result.x,
                this.result.y, this.result.z, (float) eclipticObliquity, this.cartesian);
        // The longitude is turned by half a turn, the same reversal SaturnPlanet.getRingBrightness
        // applies to orientation to get its sunLongitude.
        SphericalGeometry.transformPoint(this.orientation.getLongitude() + 3.141592653589793d, this.orientation.getLatitude(),
                this.orientation.getDistance(), this.cartesian, this.equatorial);
        // Scales equatorial to unit length, so only the direction is kept.
        this.equatorial.normalize();
    }

    @Override
    public String getName(Context ctx) {
        return this.satelliteModel.getName();
    }

    @Override
    public byte getType() {
        return (byte) 2;
    }

    @Override
    public double getAltitudeOffset() {
        return 0.0d;
    }

    @Override
    public CelestialObjectFactory.ObjectType getImageType() {
        return CelestialObjectFactory.ObjectType.Comet;
    }

    /**
     * Converts the cached topocentric position and the Sun's topocentric equatorial position to
     * Cartesian vectors and takes the angle between them. A negative angle is shifted up by π/2;
     * for example, −0.3 becomes about 1.2708. getMagnitude uses the result as its phase angle.
     */
    @Override
    public double getSpecialValue() {
        Vector3 sunPos = new Vector3();
        SunSingleton.sunTopoEquCoord(this.datePosition, sunPos);
        Vector3 sunVector = SphericalGeometry.cartesianOf(sunPos);
        double b = SphericalGeometry.angleBetween(SphericalGeometry.cartesianOf(this.position), sunVector);
        return b < 0.0d ? 1.5707963267948966d + b : b;
    }

    @Override
    public void fillDetails(Context ctx, TextListener log, DatePosition datePosition) {
        log.clearText();
        getCoordinates(datePosition);
        Constellation dataBaseStarsHelper = DataBaseStarsHelper.Companion.getConstellationFor(
                ctx, this);
        log.replaceText(0, Html.fromHtml(getName(ctx)));
        log.replaceText(1, Html.fromHtml(ctx.getString(R.string.Distance) + ' '
                + Formatter.formatDistance(ctx, getPeriod())));
        Vector3 posVector = getTopocentricPosition(datePosition);
        posVector.toDegrees();
        Spanned position = Formatter.formatEquatorial(posVector);
        float magnitude = getMagnitude();
        double distance;
        // getOrder returns 450 in this class, so the distance comes from getDistanceEarth unless a
        // subclass overrides getOrder.
        if (getOrder() == 1) {
            Vector3 coordinates = new Vector3();
            AstroMath.transformCoordinates(datePosition, getBaseCoordinates(), coordinates, ObjectCoordinatesManager.ephemerisSourceA);
            distance = coordinates.getDistance();
        } else {
            distance = getDistanceEarth();
        }
        // getFractionAt returns −1 here, which makes diameter negative, so the diameter text below
        // is not appended.
        double diameter = getFractionAt(distance) / 3600.0d;
        // A magnitude outside (−30, 30), such as the 99 that getMagnitude gives for an invisible
        // satellite, shows the position without a magnitude.
        if (magnitude > -30.0f && magnitude < 30.0f) {
            log.replaceText(2, position);
            log.appendText(2, Html.fromHtml(ctx.getString(R.string.mag) + '=' + Formatter.formatMagnitude(magnitude, 1)));
            if (diameter > 0.0d) {
                log.appendText(2, Html.fromHtml("&nbsp;" + ctx.getString(R.string.DiameterHeader)
                        + '=' + Formatter.formatValue(diameter, 1)));
            }
        } else {
            log.replaceText(2, position);
        }
        Vector3 vPos = new Vector3();
        AstroMath.transformCoordinates(datePosition, getCoordinates(datePosition), vPos,
                ObjectCoordinatesManager.ephemerisSourceB);
        vPos.toDegrees();
        log.replaceText(3, Html.fromHtml(String.valueOf(Formatter.formatHorizontal(vPos))));
        log.replaceText(4, Html.fromHtml(dataBaseStarsHelper.getName() + " ("
                + dataBaseStarsHelper.getAbbreviation() + ")"));
    }

    @Override
    public float getRadiusKm() {
        return 100.0f;
    }

    @Override
    public float getPixelDiameter(ScaleProvider scaleProvider) {
        return 0.0f;
    }

    /**
     * d is Julian centuries since JD 2451545.0. The pole is (281.02 + 0.243d, 61.45 + 0.102d) in
     * degrees, then converted to radians; for d = 0.2 this gives (281.0686°, 61.4704°).
     */
    @Override
    public Vector3 getPoleOrientation() {
        double d = (this.julianDate - 2451545.0d) / 36525.0d;
        Vector3 position = new Vector3((0.276d * d) + (281.02d - (0.033d * d)),
                (0.107d * d) + (61.45d - (0.005d * d)), 0.0d);
        position.toRadians();
        return position;
    }

    @Override
    public PlanetEvent computeRiseTime(DatePosition datePosition) {
        // Rise is not computed. The event carries the −9999999 sentinel for its times and kind
        // code 0; set, transit and culmination below use codes 2, 1 and 3.
        return new PlanetEvent(-9999999.0d, -9999999.0d, -9999999.0d, 0, 0);
    }

    @Override
    public double getSiderealAngle() {
        return 0.0d;
    }

    @Override
    public double getRingBrightness() {
        return 0.0d;
    }

    @Override
    public PlanetEvent computeSetTime(DatePosition datePosition) {
        return new PlanetEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 0);
    }

    @Override
    public double getMagnitudeAt(double deriv1, double deriv2, double ring) {
        return 0.0d;
    }

    /**
     * Runs the same steps as prepare, but lets the model use the given propagator. The light-delay
     * steps of updateWithDelay are not run.
     */
    public void updateWithOrbitPropagator(DatePosition datePosition, OrbitPropagator orbitPropagator) {
        super.prepare(datePosition);
        this.satelliteModel.update(datePosition, orbitPropagator);
        this.position.setSpherical(this.satelliteModel.getRightAscension(), this.satelliteModel.getDeclination(), this.satelliteModel.getDistance());
        this.result = this.satelliteModel.getEquatorialPosition();
    }

    @Override
    public ArtificialSatellite copy() {
        return new ArtificialSatellite(this);
    }

    public double getSemiMajorAxis() {
        return this.satelliteModel.getSemiMajorAxis();
    }

    @Override
    public void prepare(DatePosition datePosition) {
        super.prepare(datePosition);
        this.satelliteModel.update(datePosition, null);
        this.position.setSpherical(this.satelliteModel.getRightAscension(), this.satelliteModel.getDeclination(), this.satelliteModel.getDistance());
        this.result = this.satelliteModel.getEquatorialPosition();
    }

    public double getEccentricity() {
        return this.satelliteModel.getEccentricity();
    }

    /**
     * Returns the model's distance, the same value cached as the third component of position.
     * getMagnitude and fillDetails both use it as the distance.
     */
    public double getPeriod() {
        return this.satelliteModel.getDistance();
    }

    @Override
    public CelestialPageFactory.PageType getActivityType() {
        return CelestialPageFactory.PageType.ArtificialSatellite;
    }

    public double getInclination() {
        return this.satelliteModel.getInclination();
    }

    public float getMagnitudeBase() {
        return this.satelliteModel.getMagnitudeBase();
    }

    @Override
    public PlanetEvent computeCulmination(DatePosition datePosition) {
        return new PlanetEvent(-9999999.0d, -9999999.0d, -9999999.0d, 3, 0);
    }

    public int getPhase() {
        return this.satelliteModel.getPhase();
    }

    @Override
    public BasisObject getCatalogEntry() {
        return this.satelliteModel;
    }

    public double getApogee() {
        return this.satelliteModel.getApogee();
    }

    @Override
    public EventTableBuilder createReport(Context ctx, DatePosition datePosition) {
        EventTableBuilder report = new EventTableBuilder(ctx, datePosition, this);
        report.addDirectionRow();
        report.addCoordinatesRow();
        report.addMagnitudeRow();
        return report;
    }

    @Override
    public String getTitle(Context ctx) {
        // The small tag only has an effect where the title is rendered as HTML, for example
        // through Html.fromHtml.
        return "<small>" + this.satelliteModel.getName() + "</small>";
    }

    public double getPerigee() {
        return this.satelliteModel.getPerigee();
    }

    @Override
    public float getFieldOfView() {
        return 30.0f;
    }

    /**
     * Returns the cached field itself, so the caller's vector changes at the next update of this
     * body.
     */
    public Vector3 getPositionAt(DatePosition datePosition, double lightDelay) {
        updateWithDelay(datePosition, lightDelay);
        return this.position;
    }

    /**
     * Copies the components, so destination stays independent of the cached field after later
     * updates.
     */
    public void getPositionInto(DatePosition datePosition, Vector3 destination, OrbitPropagator propagator) {
        updateWithOrbitPropagator(datePosition, propagator);
        destination.set(this.position.x, this.position.y, this.position.z);
    }

    public double getRaan() {
        return this.satelliteModel.getRaan();
    }

    public boolean isVisible() {
        return this.satelliteModel.isVisible();
    }

    @Override
    public PlanetEvent computeTransitTime(DatePosition datePosition) {
        return new PlanetEvent(-9999999.0d, -9999999.0d, -9999999.0d, 1, 0);
    }

    @Override
    public EventList getEvents(Context ctx, DatePosition datePosition1, boolean onlyFutureEvents, TextProgressBar textProgressBar) {
        // The bar maximum of 15 matches the 15.0 span passed to EclipseFinder. The bar is set
        // before the cancel check, so a cancelled search still resets it.
        textProgressBar.setMax((int) 15.0d);
        EventList events = new EventList(onlyFutureEvents);
        if (this.cancelled) {
            return null;
        }
        events.addEvents(EclipseFinder.findEvents(ctx, this, 2, datePosition1, 15.0d, textProgressBar));
        return events;
    }

    /**
     * Computes m = base − 15 + 5·log10(d) − 2.5·log10(sin φ + (π − φ)·cos φ), where d is getPeriod
     * and φ is getSpecialValue. For example, base 4.0, d = 1000 and φ = π/2 give 4 − 15 + 15 − 0 =
     * 4.0.
     */
    @Override
    public float getMagnitude() {
        if (!this.satelliteModel.isVisible()) {
            return 99.0f;
        }
        double specialValue = getSpecialValue();
        return (float) (this.satelliteModel.getMagnitudeBase() - 15.0f + Math.log10(getPeriod()) * 5.0d
                - Math.log10(Math.sin(specialValue) + (3.141592653589793d - specialValue) * Math.cos(specialValue)) * 2.5d);
    }

    @Override
    public double getFractionAt(double maxs) {
        return -1.0d;
    }

    @Override
    public String toString() {
        return "ArtificialSatellite";
    }

    @Override
    public double getRefraction() {
        return this.riseSetAltitude;
    }

    @Override
    public int getOrder() {
        return 450;
    }

    /** A satellite's own kind number (getOrder), as the lists and pages read it: no body of the solar system. */
    @Override
    public int getEventKind() {
        return getOrder();
    }

    @Override
    public int getImageId(DatePosition datePosition, Context ctx) {
        // The model is asked for its image with a null context.
        return this.satelliteModel.getImageResource(null);
    }

    @Override
    public BasisObject getOrbitData() {
        return this.satelliteModel;
    }

    // no orbit file: the satellite's track is propagated from its elements
    @Override
    public int getOrbitResId() {
        return -1;
    }

    /** Topocentric right ascension, declination (radians) and distance (km) at the date. */
    public Vector3 getTopocentricPosition(DatePosition datePosition) {
        // Returns a new Vector3 built from position, so fillDetails can convert it to degrees
        // without changing the cached radians.
        prepare(datePosition);
        return new Vector3(this.position);
    }

    /*
     * The point under the satellite for the Earth map: x the Greenwich sidereal time less the satellite's
     * geocentric right ascension (the longitude counted westwards, as the map reads it), y its geocentric
     * declination (the geocentric latitude), z its distance from the Earth's centre in km.
     */
    @Override
    public Coordinates computePosition(DatePosition datePosition) {
        prepare(datePosition);
        Vector3 geocentric = this.satelliteModel.getPosition();
        Coordinates coordinates = new Coordinates();
        // normalizeAngle wraps the difference into one turn. For example, a sidereal time of 1.0
        // rad and a right ascension of 0.4 rad give 0.6.
        coordinates.x = AstroMath.normalizeAngle(AstroMath.getSiderealTime(datePosition) - Math.atan2(geocentric.y, geocentric.x));
        // The latitude comes from atan2 with the equatorial-plane length, which keeps it within
        // ±π/2 even over the poles.
        coordinates.y = Math.atan2(geocentric.z, Math.hypot(geocentric.x, geocentric.y));
        coordinates.z = geocentric.length() * 1000000.0;
        return coordinates;
    }
}
