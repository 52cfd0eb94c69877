/*
 * Describes Earth as a celestial body: fixed resource ids and radius, a daily rotation angle
 * derived from the Julian day, and a cubic magnitude law in the phase angle. setup derives the
 * heliocentric position by pointing the inherited orientation vector the opposite way and replaces
 * the other positions with fresh vectors. getEvents fills an event list with perihelion and
 * aphelion searches through EclipseFinder. It stops with null whenever the inherited cancelled
 * flag is set at a check.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.TextListener;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventPreparer;

public class Earth extends CelestialBody {

	private final SolarSystemBody model=new SolarSystemBody();

	public Earth(Context context) {
		super(context, "ID10SolarSystem10");
	}

	public Earth() {
		super("ID10SolarSystem10");
	}

	private Earth(Earth body) {
		super(body);
	}

	@Override
	public String getName(Context context) {
		return context.getResources().getString(R.string.Earth);
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public double getBaseMagnitude() {
		return 0;
	}

	@Override
	public int getMapImageId(Context context) {
		return R.drawable.map_earth_2048;
	}

	@Override
	public int getOrbitResId() {
		return R.raw.orbit_earth_180;
	}

	@Override
	public int getImageId(DatePosition geoPos, Context context) {
		return R.drawable.image_earth;
	}

	/**
	 * Radius of Earth in km.
	 */
	@Override
	public float getRadiusKm() {
		return 6371.009f;
	}

	@Override
	public float getPixelDiameter(ScaleProvider scaleListener) {
		return 0;
	}

	/**
	 * The orientation of Earth towards the celestial coordinates.
	 *
	 * @return The position of the pole in RA and DEC.
	 */
	@Override
	public Vector3 getPoleOrientation() {
		// Both angles are given in degrees and converted: right ascension 0 and declination 90, so
		// the pole lies along the celestial pole with no offset.
		return new Vector3(Math.toRadians(0), Math.toRadians(90), 0);
	}

	@Override
	public double getSiderealAngle() {
		// t counts days from Julian day 2451545.5. The angle grows 361 degrees per day plus a slow
		// term, and is not wrapped. For t = 1 it is 176.655 + 361 + 0.000017 ≈ 537.655 degrees, or
		// about 9.384 radians.
		double t = julianDay - 2451545.5d;

		return Math.toRadians(176.655d + t * 361d + t / 36525d * 0.62d);
	}

	@Override
	public double getAngularCorrection() {
		return 0;
	}

	@Override
	public double getMagnitudeAt(double d, double r, double R0) {
		// The phase is converted to degrees because the polynomial coefficients work in degrees.
		// At phase 0 the result is -3.4; at 10 degrees it is -3.4 + 0.38 - 0.0273 + 0.003 ≈
		// -3.044.
		double phase = Math.toDegrees(getPhaseAngle(d, r, R0));

		return -3.4d + 0.038d * phase
				- 0.000273d * Math.pow(phase, 2)
				+ 0.000003d * Math.pow(phase, 3);
	}

	@Override
	public Earth copy() {
		return new Earth(this);
	}

	@Override
	public int getSmallImageId() {
		return R.drawable.small_image_earth;
	}

	public double getEccentricity(double T) {
		// T is replaced by its Julian-centuries value, so at zero centuries the result is exactly
		// 0.01675104, decreasing slowly as T grows.
		T = AstroMath.julianCenturies(T);

		return 0.01675104d - 0.00004180 * T - 0.000000126 * T * T;
	}

	@Override
	public void setup(DatePosition pos) {
		super.setup(pos);
		// This must follow super.setup, because it reads orientation as that call leaves it. The
		// longitude is turned by π and the latitude negated, with the distance kept, so the vector
		// points back along the same line.
		heliocentricPosition = new Vector3(orientation.getLongitude() + Math.PI, -orientation.getLatitude(), orientation.getDistance());
		equatorialPosition = new Vector3();
		eclipticPosition = new Vector3();
		topocentricPosition = new Vector3();
	}

	@Override
	public CelestialPageFactory.PageType getActivityType() {
		return CelestialPageFactory.PageType.Earth;
	}

	@Override
	public BasisObject getOrbitData() {
		return model;
	}

	@Override
	public EventList getEvents(Context context, DatePosition start, boolean calculateRts, TextProgressBar progress) {
		// location is stored before the searches so the event finders, which receive this body,
		// see the start location.
		location = start.getLocation();
		progress.setMax(16);

		EventPreparer.prepare(context, start);
		EventList list = new EventList(calculateRts);
		// Returns null instead of a partial list when the search was cancelled, both here and
		// after the aphelion search.
		if (cancelled) return null;

		progress.advance();
		progress.setText(R.string.Perihelion);
		list.addEvent(EclipseFinder.findEvents(0, 2, context, this, null, start, 740, null));
		progress.advance();

		progress.setText(R.string.Aphelion);
		list.addEvent(EclipseFinder.findEvents(1, 2, context, this, null, start, 740, null));
		if (cancelled) return null;

		return list;
	}

	@Override
	public double getHorizonAltitude() {
		return 0;
	}

	@Override
	public int getPriority() {
        return 10;
    }

	@Override
	public void fillDetails(Context context, TextListener glText, DatePosition currentTime) {
		glText.clearText();
	}
}
