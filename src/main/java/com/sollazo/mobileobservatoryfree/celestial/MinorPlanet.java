/*
 * Wraps an OrbitalElements record as a celestial body. setup advances the elements to the
 * requested date, copies their ecliptic coordinates and converts them to equatorial, heliocentric
 * and topocentric positions. Brightness follows the absolute-magnitude and slope-parameter phase
 * model, using either the body's own phase angle or one computed from given distances.
 * getDetailTable turns the elements' ephemeris into a labelled table of orbit values in degrees
 * and kilometres. getEvents adds two searches for each of two event codes to the events of the
 * superclass.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.view.Gravity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventPreparer;
import com.sollazo.mobileobservatoryfree.events.EventTableBuilder;
import com.sollazo.mobileobservatoryfree.table.TableView;
import org.joda.time.DurationFieldType;

public class MinorPlanet extends CelestialBody {

	/**
	 * -0.5667 degrees, about -0.00989 radians, returned by getHorizonAltitude as the altitude
	 * treated as the horizon.
	 */
	private final double refractionAngle = Math.toRadians(-0.5667);
	// body data
	private OrbitalElements elements;

	/**
	 * Only the topocentric vector is allocated here, while the Context constructor also allocates
	 * the heliocentric, ecliptic and equatorial vectors that setup writes into.
	 */
	public MinorPlanet(OrbitalElements original) {
		super(original.getId());
		elements = original;
		topocentricPosition = new Vector3();

	}

	public MinorPlanet(Context context, OrbitalElements original) {
		super(original.getId());
		elements = original;
		topocentricPosition = new Vector3();
		heliocentricPosition = new Vector3();
		eclipticPosition = new Vector3();
		equatorialPosition = new Vector3();
	}

	private MinorPlanet(MinorPlanet body) {
		super(body);

		try {
			elements = body.elements.copy();
		} catch (Exception e) {
			// elements stay unset when the copy fails
		}
	}

	@Override
	public String getName(Context context) {
        return elements.getName();
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public double getBaseMagnitude() {
		return 6.68;
	}

	@Override
	public CelestialObjectFactory.ObjectType getImageType() {
		return CelestialObjectFactory.ObjectType.MinorPlanet;
	}

	@Override
	public TableView getDetailTable(Context context) {
		// The table and its rows are built before the ephemeris check, so a missing ephemeris
		// discards that work and returns null.
		TableView table = new TableView(context, null);
		table.setVerticalScroll(false);

		// cell description,field value
		TableColumns column1 = new TableColumns(context, true);
		column1.addField(ColumnField.SemiMajorAxis);
		column1.addField(ColumnField.Perihelion);
		column1.addField(ColumnField.Aphelion);
		column1.addField(ColumnField.OrbitalPeriod);
		column1.addField(ColumnField.OrbitalInclination);
		column1.addField(ColumnField.OrbitalEccentricity);
		column1.addField(ColumnField.MeanAnomaly);
		column1.addField(ColumnField.ArgumentPerihelion);
		column1.addField(ColumnField.AscendingNode);
		column1.addField(ColumnField.AbsoluteMagnitude);
		column1.addField(ColumnField.SlopeParameter);
		column1.addField(ColumnField.Epoch);

		// second column with an empty text
		TableColumns column0 = new TableColumns(context);
		String emptyColumnText = context.getString(R.string.EmptyString);
		column0.addText(emptyColumnText);

		table.setCellGravity(Gravity.LEFT);
		table.setVerticalFieldPadding(1);
		table.setAutoColor(true);

		// create table controls
		table.setTableWithTags(column1, column0, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);

		Ephemeris ephemeris = elements.getEphemeris();
		if (ephemeris == null) return null;

		// extract data from ephemeris
		float t_abs = (float) elements.getAbsoluteMagnitude();
		float g_slope = (float) elements.getSlopeParameter();
		double t_epoch = ephemeris.getEpoch();

		// set values
		double meanAnomaly = ephemeris.getMeanAnomaly() * 57.29577951308232;
		double argumentPerihelion = ephemeris.getArgumentOfPerihelion() * 57.29577951308232;
		double ascendingNode = ephemeris.getAscendingNode() * 57.29577951308232;
		double inclination = ephemeris.getInclination() * 57.29577951308232;
		float eccentricity = ephemeris.getEccentricity();
		double meanDistance = ephemeris.getSemiMajorAxis();
		int source = ephemeris.getSource();

		// The header only reports the ephemeris source: 0 and 1 each have their own header, and
		// any other value uses the tabulated header.
		if (source == 0)
			table.setHeader(R.string.EpochInterpolated);
		else if (source == 1)
			table.setHeader(R.string.EpochOutsideRange);
		else
			table.setHeader(R.string.EpochTabulated);

		// The ephemeris distances are multiplied by the kilometres in one astronomical unit, so a
		// semi-major axis of 2.5 shows as about 3.74e8 km.
		table.updateCellValue(ColumnField.SemiMajorAxis, meanDistance * 1.495978707E08);
		table.updateCellValue(ColumnField.Perihelion, ephemeris.getPerihelionDistance() * 1.495978707E08);
		table.updateCellValue(ColumnField.Aphelion, ephemeris.getAphelionDistance() * 1.495978707E08);
		table.updateCellValue(ColumnField.OrbitalPeriod, ephemeris.getOrbitalPeriod());
		table.updateCellValue(ColumnField.OrbitalInclination, inclination);
		table.updateCellValue(ColumnField.OrbitalEccentricity, eccentricity);
		table.updateCellValue(ColumnField.MeanAnomaly, meanAnomaly);
		table.updateCellValue(ColumnField.ArgumentPerihelion, argumentPerihelion);
		table.updateCellValue(ColumnField.AscendingNode, ascendingNode);
		table.updateCellValue(ColumnField.AbsoluteMagnitude, t_abs);
		table.updateCellValue(ColumnField.SlopeParameter, g_slope);
		table.updateCellValue(ColumnField.Epoch, t_epoch);

		return table;
	}

	@Override
	public int getMapImageId(Context context) {
		return 0;
	}

	@Override
	public int getImageId(DatePosition geoPos, Context context) {
        return elements.getImageId(null);
	}

	@Override
	public TableView getTable(Context context) {
		return null;
	}

	@Override
	public int getOrbitResId() {
		return -1;
	}

	@Override
	public float getRadiusKm() {
		return 1000;
	}

	@Override
	public float getPixelDiameter(ScaleProvider scaleListener) {
		return 0;
	}

	@Override
	public Vector3 getPoleOrientation() {
		double t = (julianDay - 2451545.0) / 36525.0;
		// Both terms collapse to a linear rate: right ascension 281.02 + 0.243 t and declination
		// 61.45 + 0.102 t degrees, with t in Julian centuries from 2451545.0. At t = 0 the pole is
		// (281.02, 61.45) degrees before conversion.
		Vector3 orientation = new Vector3(281.02 - 0.033 * t + 0.276 * t, 61.45 - 0.005 * t + 0.107 * t, 0);
		orientation.convertToRadians();

		return orientation;
	}

	@Override
	public double getSiderealAngle() {
		return 0;
	}

	@Override
	public double getAngularCorrection() {
		// phi1 and phi2 are the two phase functions of the slope-parameter model, each 1 at zero
		// phase and falling as tan(phase/2) grows. With zero phase the log term is log10(1) = 0
		// and the result equals the absolute magnitude.
		double tan = Math.tan(getPhaseAngle() / 2.0);
		double phi1 = Math.exp(-1.33 * Math.pow(tan, .63));
		double phi2 = Math.exp(-1.87 * Math.pow(tan, 1.22));

		return elements.getAbsoluteMagnitude() - 2.5 * Math.log10((1 - elements.getSlopeParameter()) * phi1 + elements.getSlopeParameter() * phi2);
	}

	@Override
	public double getMagnitudeAt(double d, double r, double R0) {
		// Same model as getAngularCorrection, but the phase angle comes from the given distances
		// instead of the body's current position.
		double tan = Math.tan(getPhaseAngle(d, r, R0) / 2.0);
		double phi1 = Math.exp(-1.33 * Math.pow(tan, .63));
		double phi2 = Math.exp(-1.87 * Math.pow(tan, 1.22));

		return elements.getAbsoluteMagnitude() - 2.5 * Math.log10((1 - elements.getSlopeParameter()) * phi1 + elements.getSlopeParameter() * phi2);
	}

	@Override
	public float getVisualMagnitude(double d, double r, double R0) {
		// The distance term 5·log10(r·d) is added before the fixed -7 offset; for r = 2 and d = 1
		// it adds about 1.505.
		return (float) (getMagnitudeAt(d, r, R0) + 5 * Math.log10(r * d)) - 7;
	}

	@Override
	public MinorPlanet copy() {
		return new MinorPlanet(this);
	}

	@Override
	public int getSmallImageId() {
		return elements.getSmallImageId();
	}

	@Override
	public void setup(DatePosition pos) {
		super.setup(pos);
		// The elements are updated first, so every position below is derived from coordinates for
		// the requested date.
		elements.update(pos);
		eclipticPosition.set(elements.getLongitude(), elements.getLatitude(), elements.getDistance());
		geocentricPosition.set(eclipticPosition); // the distances and phase read it

		float eps = (float) Obliquity.obliquityAt(julianDay);
		// The ecliptic position must be filled before this conversion, and the equatorial one
		// before the topocentric step that reads it, so this order cannot change. The same
		// obliquity, reduced to float, serves both ecliptic-to-equatorial conversions.
		AstroMath.eclipticToEquatorial(eclipticPosition, eps, equatorialPosition);
		AstroMath.eclipticToEquatorial(elements.getHeliocentricPosition(), eps, heliocentricPosition);
		AstroMath.toTopocentric(pos, equatorialPosition, topocentricPosition);
	}

	@Override
	public CelestialPageFactory.PageType getActivityType() {
		return CelestialPageFactory.PageType.MinorPlanet;
	}

	@Override
	public BasisObject getOrbitData() {
		return elements;
	}

	@Override
	public EventTableBuilder createReport(Context context, DatePosition now) {
		EventTableBuilder builder = new EventTableBuilder(context, now, this);
		builder.addDirectionRow();
		builder.addCoordinatesRow();
		builder.addMagnitudeRow();
		builder.finish();

		return builder;
	}

	@Override
	public String getDesignation() {
        return elements.getDesignation();
	}

	@Override
	public double getEpochDay() {
        return elements.getEphemeris().getEpoch();
	}

	@Override
	public EventList getEvents(Context context, DatePosition start, boolean calculateRts, TextProgressBar progress) {
		// The maximum is set before super.getEvents runs, so any advances made there count against
		// this total of 4.
		progress.setMax(4);

		EventPreparer.prepare(context, start);

		// Returns null as soon as cancellation is seen after the inherited events are collected,
		// skipping the searches below.
		EventList list = super.getEvents(context, start, calculateRts, progress);
		if (cancelled) return null;

		list.addEvent(EclipseFinder.findEvent(40, 2, context, this, null, start, 740, null));

		// search again after the event just found
		if (list.getLast() != null) {
			DatePosition next = list.getLast().getDate().copy();
			next.addToField(DurationFieldType.days(), 10);
			list.addEvent(EclipseFinder.findEvent(40, 2, context, this, null, next, 740, null));
		}

		// The same two-step search is repeated for event code 41, starting again from the original
		// start date.
		list.addEvent(EclipseFinder.findEvent(41, 2, context, this, null, start, 740, null));

		if (list.getLast() != null) {
			DatePosition next = list.getLast().getDate().copy();
			next.addToField(DurationFieldType.days(), 10);
			list.addEvent(EclipseFinder.findEvent(41, 2, context, this, null, next, 740, null));
		}

		return list;
	}

	@Override
	public double getMinimumDistance() {
		return -1;
	}

	@Override
	public String getShortName(Context context) {
        return elements.getName();
	}

	@Override
	public String toString() {
		return "MinorPlanet";
	}

	@Override
	public double getHorizonAltitude() {
		return refractionAngle;
	}

	@Override
	public int getPriority() {
		return 300;
	}
}
