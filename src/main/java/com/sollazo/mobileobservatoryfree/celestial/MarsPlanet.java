/*
 * Models Mars for the sky view: its position, the physical values used to draw it, and four extra
 * table columns. setup is the per-date entry point. After the base setup it computes the
 * heliocentric position, then the geocentric, equatorial and topocentric positions in turn, each
 * step writing a field that the next step reads. registerColumns and fillTable work on the same
 * four columns, which fillTable fills from a fresh PlanetGeometry computed at the observation
 * date. computeOrbit adds the VsopData series terms into the inherited sum fields, while
 * magnitude, rotation and pole come from closed formulas in the date or the phase angle.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

public class MarsPlanet extends CelestialBody {
	/**
	 * This initializer gives each instance, copies included, its own MarsObject, and getOrbitData
	 * returns that same object on every call.
	 */
	private final MarsObject orbitModel = new MarsObject();
	/**
	 * Stores -0.5667 degrees in radians (about -0.00989), which getHorizonAltitude returns
	 * unchanged.
	 */
	private final double horizonAltitude = Math.toRadians(-0.5667);

	public MarsPlanet() {
		super("ID10SolarSystem4");
	}

	/**
	 * copy() calls this constructor. The superclass copies the base state, and the field
	 * initializers above run again, so the copy does not share the orbit model.
	 */
	protected MarsPlanet(MarsPlanet aSource) {
		super(aSource);
	}

	@Override
	public int getOrbitResId() {
		return R.raw.orbit_mars_180;
	}

	@Override
	public String getName(Context aContext) {
		return aContext.getResources().getString(R.string.Mars);
	}

	@Override
	public void fillTable(Context aContext,
			DatePositionModel aDatePositionModel, TableView aTableView) {
		// A new PlanetGeometry is computed on each call. Each radian value is multiplied by
		// 57.29577951308232 (degrees per radian), so a position angle of 0.5 rad appears as 28.65
		// degrees. These are the same four columns that registerColumns adds.
		PlanetGeometry localPlanetGeometry = new PlanetGeometry();
		localPlanetGeometry.compute(aDatePositionModel.getObservationDate());
		aTableView.updateCellValue(ColumnField.PlanetocentricDeclinationEarth,
				localPlanetGeometry.getEarthDeclination() * 57.29577951308232D);
		aTableView.updateCellValue(ColumnField.PlanetocentricDeclinationSun,
				localPlanetGeometry.getSunDeclination() * 57.29577951308232D);
		aTableView.updateCellValue(ColumnField.PositionAngle,
				localPlanetGeometry.getPositionAngle() * 57.29577951308232D);
		aTableView.updateCellValue(ColumnField.LongitudeCentralMeridian,
				localPlanetGeometry.getCentralMeridian() * 57.29577951308232D);
	}

	public int getTextureResId(Context aContext) {
		return R.drawable.map_mars;
	}

	public double getMagnitudeLimit() {
		return 9.36;
	}

	public byte getSizeClass() {
		return 6;
	}

	@Override
	public double getPositionAngle() {
		// Recomputes the geometry on every call from this body's observationDate field and returns
		// the angle in radians, unlike the degree values that fillTable writes.
		PlanetGeometry localPlanetGeometry = new PlanetGeometry();
		localPlanetGeometry.compute(this.observationDate);
		return localPlanetGeometry.getPositionAngle();
	}

	@Override
	public void registerColumns(Context aContext, TableColumns aTableColumns) {
		// Adds the same four columns, in the same order, that fillTable fills.
		aTableColumns.addColumn(ColumnField.PlanetocentricDeclinationEarth);
		aTableColumns.addColumn(ColumnField.PlanetocentricDeclinationSun);
		aTableColumns.addColumn(ColumnField.PositionAngle);
		aTableColumns.addColumn(ColumnField.LongitudeCentralMeridian);
	}

	@Override
	public float getRadiusKm() {
		return 3397.0F;
	}

	@Override
	public float getPixelDiameter(ScaleProvider aScaleProvider) {
		// Dividing by 3600 treats the angular diameter as arcseconds and gives degrees;
		// multiplying by radians per degree and the pixel scale gives pixels. For example, 18
		// arcseconds at a scale of 10000 is 0.005 degrees, or 8.73e-5 rad, which is about 0.87 px.
		return (float) (getAngularDiameter() / 3600.0D * 0.017453292519943295D * aScaleProvider
				.getCurrentPixelScale());
	}

	@Override
	public Vector3 getPoleOrientation() {
		// d is Julian centuries since JD 2451545.0. Each angle gets two linear terms in d, so the
		// net rates are 0.678 and 0.352 degrees per century. At d = 1 the vector is (318.359,
		// 53.238, 0) degrees before conversion to radians.
		double d = (this.julianDate - 2451545.0D) / 36525.0D;
		Vector3 localVector3 = new Vector3(317.681D - 0.108D * d + 0.786D * d,
				52.886D - 0.061D * d + 0.413D * d, 0.0D);
		localVector3.convertToRadians();
		return localVector3;
	}

	@Override
	public double getSiderealAngle() {
		// d is days since JD 2451545.0 of the ephemeris date. The angle grows 350.891983 degrees
		// per day and is never reduced to one turn, so d = 1 gives about 527.547 degrees, or 9.207
		// rad.
		double d = getEphemerisDate() - 2451545.0D;
		return Math.toRadians(d * 350.891983D + 176.655D + d / 36525.0D * 0.62D);
	}

	@Override
	public double getAngularCorrection() {
		// Linear in the current phase angle in degrees: a 30 degree phase gives -1.52 + 0.48 =
		// -1.04.
		return -1.52D + Math.toDegrees(getPhaseAngle()) * 0.016D;
	}

	@Override
	public double getMagnitudeAt(double aPhaseAngle, double aMarsDistance,
			double aDistanceEarth) {
		// The phase angle from computePhaseAngle comes in radians and is turned into degrees for
		// the cubic. At 0 degrees the result is -1.52; at 10 degrees it is -1.52 + 0.38 - 0.0273 +
		// 0.003 = -1.1643.
		double phaseDeg = Math.toDegrees(computePhaseAngle(aPhaseAngle, aMarsDistance,
				aDistanceEarth));
		return -1.52D + 0.038D * phaseDeg - 0.000273D * Math.pow(phaseDeg, 2.0D)
				+ 3.0E-6D * Math.pow(phaseDeg, 3.0D);
	}

	@Override
	public MarsPlanet copy() {
		return new MarsPlanet(this);
	}

	@Override
	public String describeDiameter(Context aContext, double aDiameter,
			DatePosition aDatePosition) {
		return aContext.getString(R.string.TheAngularDiameterIs,
				Formatter.formatNumber(aDiameter, 1));
	}

	@Override
	public BasisObject getOrbitData() {
		return orbitModel;
	}

	@Override
	public void setup(DatePosition aDatePosition) {
		// The base setup runs before the steps that read julianDate and earthPosition. Each
		// transform then writes the vector the next one reads: heliocentric, geocentric,
		// equatorial using the obliquity at julianDate, and finally topocentric for the observer
		// in aDatePosition. Changing the order would pass stale vectors forward.
		super.setup(aDatePosition);
		computeHeliocentricPosition(this.julianDate, this.heliocentricPosition);
		CoordinateTransform.heliocentricToGeocentric(this.heliocentricPosition,
				this.earthPosition, this.geocentricPosition);
		CoordinateTransform.eclipticToEquatorial(this.geocentricPosition,
				Obliquity.obliquityAt(this.julianDate), this.equatorialPosition,
				this.equatorialAngles);
		CoordinateTransform.equatorialToTopocentric(aDatePosition,
				this.equatorialPosition, this.topocentricPosition);
	}

	@Override
	public String getDisplayName(Context aContext) {
		StringBuilder localStringBuilder = new StringBuilder();
		// The first language check that matches picks the suffix appended to the localized name.
		// Any language not tested here falls through to the same "_(planet)" suffix used for
		// English.
		if (LanguageSetting.isGerman())
			localStringBuilder.append(getName(aContext) + "_(Planet)");
		else if (LanguageSetting.isEnglish())
			localStringBuilder.append(getName(aContext) + "_(planet)");
		else if (LanguageSetting.isSpanish())
			localStringBuilder.append(getName(aContext) + "_(planeta)");
		else if (LanguageSetting.isFrench())
			localStringBuilder.append(getName(aContext) + "_(planète)");
		else if (LanguageSetting.isItalian()) {
			localStringBuilder.append(getName(aContext) + "_(astronomia)");
		} else {
			localStringBuilder.append(getName(aContext) + "_(planet)");
		}
		return localStringBuilder.toString();
	}

	@Override
	public double getHorizonAltitude() {
		return horizonAltitude;
	}

	public int getPlanetIndex() {
		return 4;
	}

	@Override
	protected void computeOrbit(double jdeDate) {
		// Each series array holds its terms as triples at 3*i, 3*i+1 and 3*i+2: amplitude, phase
		// and frequency, giving amplitude * cos(phase + frequency * jdeDate). The matching Count
		// field bounds each loop, so every array needs at least 3 * count entries.
		VsopData data = VsopData.getInstance();

		// Terms are added onto the l, b and r sum fields with +=. This method never resets those
		// fields, so whatever values they hold on entry are part of the totals.
		for (int i = 0; i < data.marsTerms.l0Count; i++) {
			l0Sum += data.marsTerms.l0Terms[3 * i]
					* Math.cos(data.marsTerms.l0Terms[3 * i + 1]
							+ data.marsTerms.l0Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.l1Count; i++) {
			l1Sum += data.marsTerms.l1Terms[3 * i]
					* Math.cos(data.marsTerms.l1Terms[3 * i + 1]
							+ data.marsTerms.l1Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.l2Count; i++) {
			l2Sum += data.marsTerms.l2Terms[3 * i]
					* Math.cos(data.marsTerms.l2Terms[3 * i + 1]
							+ data.marsTerms.l2Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.l3Count; i++) {
			l3Sum += data.marsTerms.l3Terms[3 * i]
					* Math.cos(data.marsTerms.l3Terms[3 * i + 1]
							+ data.marsTerms.l3Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.l4Count; i++) {
			l4Sum += data.marsTerms.l4Terms[3 * i]
					* Math.cos(data.marsTerms.l4Terms[3 * i + 1]
							+ data.marsTerms.l4Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.l5Count; i++) {
			l5Sum += data.marsTerms.l5Terms[3 * i]
					* Math.cos(data.marsTerms.l5Terms[3 * i + 1]
							+ data.marsTerms.l5Terms[3 * i + 2] * jdeDate);
		}

		// B
		for (int i = 0; i < data.marsTerms.b0Count; i++) {
			b0Sum += data.marsTerms.b0Terms[3 * i]
					* Math.cos(data.marsTerms.b0Terms[3 * i + 1]
							+ data.marsTerms.b0Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.b1Count; i++) {
			b1Sum += data.marsTerms.b1Terms[3 * i]
					* Math.cos(data.marsTerms.b1Terms[3 * i + 1]
							+ data.marsTerms.b1Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.b2Count; i++) {
			b2Sum += data.marsTerms.b2Terms[3 * i]
					* Math.cos(data.marsTerms.b2Terms[3 * i + 1]
							+ data.marsTerms.b2Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.b3Count; i++) {
			b3Sum += data.marsTerms.b3Terms[3 * i]
					* Math.cos(data.marsTerms.b3Terms[3 * i + 1]
							+ data.marsTerms.b3Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.b4Count; i++) {
			b4Sum += data.marsTerms.b4Terms[3 * i]
					* Math.cos(data.marsTerms.b4Terms[3 * i + 1]
							+ data.marsTerms.b4Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.b5Count; i++) {
			b5Sum += data.marsTerms.b5Terms[3 * i]
					* Math.cos(data.marsTerms.b5Terms[3 * i + 1]
							+ data.marsTerms.b5Terms[3 * i + 2] * jdeDate);
		}

		// R
		for (int i = 0; i < data.marsTerms.r0Count; i++) {
			// The R series follow the same triple layout and accumulate in the same way as the L
			// and B series above.
			r0Sum += data.marsTerms.r0Terms[3 * i]
					* Math.cos(data.marsTerms.r0Terms[3 * i + 1]
							+ data.marsTerms.r0Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.r1Count; i++) {
			r1Sum += data.marsTerms.r1Terms[3 * i]
					* Math.cos(data.marsTerms.r1Terms[3 * i + 1]
							+ data.marsTerms.r1Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.r2Count; i++) {
			r2Sum += data.marsTerms.r2Terms[3 * i]
					* Math.cos(data.marsTerms.r2Terms[3 * i + 1]
							+ data.marsTerms.r2Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.r3Count; i++) {
			r3Sum += data.marsTerms.r3Terms[3 * i]
					* Math.cos(data.marsTerms.r3Terms[3 * i + 1]
							+ data.marsTerms.r3Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.r4Count; i++) {
			r4Sum += data.marsTerms.r4Terms[3 * i]
					* Math.cos(data.marsTerms.r4Terms[3 * i + 1]
							+ data.marsTerms.r4Terms[3 * i + 2] * jdeDate);
		}
		for (int i = 0; i < data.marsTerms.r5Count; i++) {
			r5Sum += data.marsTerms.r5Terms[3 * i]
					* Math.cos(data.marsTerms.r5Terms[3 * i + 1]
							+ data.marsTerms.r5Terms[3 * i + 2] * jdeDate);
		}
	}
}
