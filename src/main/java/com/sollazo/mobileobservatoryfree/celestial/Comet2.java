/*
 * Presents a comet from a Comet record as a CelestialBody. setup(time) asks the record for its
 * position at that time and fills the geocentric, ecliptic, equatorial, heliocentric and
 * topocentric vectors, which getMagnitude and the inherited code then read. The record's orbit
 * feeds the detail table, with radians turned into degrees and astronomical units into kilometres.
 * The record's name and catalog id feed titles and file keys. getEvents runs a fixed series of
 * EclipseFinder searches for this body, including conjunction searches against the Sun, Moon,
 * planets and the other listed objects, and checks the inherited cancelled flag between steps.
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
import com.sollazo.mobileobservatoryfree.events.EventTableBuilder;
import com.sollazo.mobileobservatoryfree.events.SolarSystemBodies;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import org.joda.time.DurationFieldType;

public class Comet2 extends CelestialBody
{
	/**
	 * Source of name, catalog id, icons, orbit and current position; setup updates it for each
	 * requested time, and its getPerihelion and getAphelion values also serve as the two magnitude
	 * terms in getMagnitude and getVisualMagnitude.
	 */
	private Comet	cometData;
	/**
	 * -0.5667 degrees held in radians, computed once per instance and returned by getRefraction.
	 */
	private final double refraction = Math.toRadians(-0.5667);

	/**
	 * Allocates all four position vectors that setup later fills with set and the conversion
	 * calls; the Context is not kept.
	 */
	public Comet2(Context context, Comet c)
	{
		super(c.getId(), 0.1d, 5.0d);
		cometData = c;
		eclipticPosition = new Vector3();
		heliocentricPosition = new Vector3();
		geocentricPosition = new Vector3();
		equatorialPosition = new Vector3();
	}

	/**
	 * Allocates only eclipticPosition; the other vectors that setup writes are not created here.
	 */
	public Comet2(Comet c)
	{
		super(c.getId(), 0.1d, 5.0d);
		cometData = c;
		eclipticPosition = new Vector3();
	}

	/**
	 * Used by copy(); the superclass copy constructor handles inherited state and the record comes
	 * from Comet.copy. An exception thrown there is caught and dropped, which leaves cometData
	 * null.
	 */
	private Comet2(Comet2 pro)
	{
		super(pro);
		try {
			cometData = pro.cometData.copy();
		} catch (Exception ex) {}
	}


	public double getMaxSize()
	{
		return 5d;
	}

	@Override
	public String getName(Context context)
	{
		return cometData.getName();
	}

	@Override
	public byte getType()
	{
		return 2;
	}

	@Override
	public double getBaseMagnitude()
	{
		return 6.68;
	}

	@Override
	public CelestialObjectFactory.ObjectType getImageType()
	{
		return CelestialObjectFactory.ObjectType.Comet;
	}

	/**
	 * Builds a one-column table of orbital elements. The columns and empty header are set up
	 * first, then the orbit is read; with no orbit the method returns null and the built table is
	 * discarded. Angles arrive in radians and are multiplied by 57.29577951308232 (180/π), so a
	 * mean anomaly of π/2 shows as 90. Distances in astronomical units are multiplied by
	 * 1.495978707E8 km, so a semi-major axis of 3.0 shows as 448,793,612.1 km. Period and
	 * eccentricity pass through unchanged.
	 */
	@Override
	public TableView getDetailTable(Context context)
	{
		TableView table = new TableView(context, null);
		table.setVerticalScroll(false);
		TableColumns columns = new TableColumns(context, true);
		columns.addColumn(ColumnField.PerihelionDate);
		columns.addColumn(ColumnField.SemiMajorAxis);
		columns.addColumn(ColumnField.Perihelion);
		columns.addColumn(ColumnField.Aphelion);
		columns.addColumn(ColumnField.OrbitalPeriod);
		columns.addColumn(ColumnField.OrbitalInclination);
		columns.addColumn(ColumnField.OrbitalEccentricity);
		columns.addColumn(ColumnField.MeanAnomaly);
		columns.addColumn(ColumnField.ArgumentPerihelion);
		columns.addColumn(ColumnField.AscendingNode);
		columns.addColumn(ColumnField.AbsoluteMagnitude);
		columns.addColumn(ColumnField.SlopeParameter);
		columns.addColumn(ColumnField.Epoch);

		TableColumns headers = new TableColumns(context);
		headers.addHeader(context.getString(R.string.EmptyString));
		table.setCellGravity(Gravity.LEFT | Gravity.CENTER_HORIZONTAL);
		table.setVerticalFieldPadding(1);
		table.setAutoColor(true);
		table.setTableWithTags(columns, headers, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);

		Ephemeris orbit = cometData.getOrbit();
		if (orbit == null)
			return null;
		// The absolute magnitude and slope cells are filled from getPerihelion and getAphelion,
		// the same two values getMagnitude uses as its constant and its log10 Sun-distance factor.
		final float absoluteMagnitude = (float) cometData.getPerihelion();
		final float slopeParameter = (float) cometData.getAphelion();
		double epoch = orbit.getPerihelionTime();
		double meanAnomaly = orbit.getMeanAnomaly() * 57.29577951308232;
		double argumentPerihelion = orbit.getArgumentOfPerihelion() * 57.29577951308232;
		double ascendingNode = orbit.getAscendingNode();
		// ntidLongitude holds the inclination converted to degrees and fills OrbitalInclination;
		// epoch1 below holds the ascending node in degrees and fills AscendingNode.
		double ntidLongitude = orbit.getInclination() * 57.29577951308232;
		float eccentricity = orbit.getEccentricity();
		final double semiMajorAxis = orbit.getSemiMajorAxis();
		final double period = orbit.getOrbitalPeriod();
		int mode = orbit.getSource();
		final double epoch1 = ascendingNode * 57.29577951308232;
		// The date cell shows the perihelion instant in a DatePosition built from the observation
		// date, while the Epoch cell shows the same value as a raw Julian day number.
		DatePosition perihelionTime = OrbitMath.cloneAtEpoch(epoch, observationDate);
		// Source 0 selects the interpolated-epoch header, 1 the outside-range header, and any
		// other value, such as 2, the tabulated header.
		table.setHeader(mode==0 ? R.string.EpochInterpolated : mode==1 ? R.string.EpochOutsideRange : R.string.EpochTabulated);
		table.setCellContent(ColumnField.PerihelionDate, perihelionTime);
		table.updateCellValue(ColumnField.SemiMajorAxis, semiMajorAxis * 1.495978707E8);
		table.updateCellValue(ColumnField.Perihelion, orbit.getPerihelionDistance() * 1.495978707E8);
		table.updateCellValue(ColumnField.Aphelion, orbit.getAphelionDistance() * 1.495978707E8);
		table.updateCellValue(ColumnField.OrbitalPeriod, period);
		table.updateCellValue(ColumnField.OrbitalInclination, ntidLongitude);
		table.updateCellValue(ColumnField.OrbitalEccentricity, eccentricity);
		table.updateCellValue(ColumnField.MeanAnomaly, meanAnomaly);
		table.updateCellValue(ColumnField.ArgumentPerihelion, argumentPerihelion);
		table.updateCellValue(ColumnField.AscendingNode, epoch1);
		table.updateCellValue(ColumnField.AbsoluteMagnitude, absoluteMagnitude);
		table.updateCellValue(ColumnField.SlopeParameter, slopeParameter);
		table.updateCellValue(ColumnField.Epoch, epoch);
		return table;
	}

	/**
	 * Returns null; for comets only getDetailTable builds a table.
	 */
	@Override
	public TableView getTable(Context context)
	{
		return null;
	}

	@Override
	public int getOrbitResId()
	{
		return -1;
	}

	@Override
	public float getRadiusKm()
	{
		return 500.0f;
	}


	@Override
	public float getPlotSize(ScaleProvider provider)
	{
		return 0f;
	}

	/**
	 * Right ascension and declination in degrees drift linearly with T, the centuries since J2000;
	 * the two terms in each combine to 281.020 + 0.243T and 61.450 + 0.102T. At T = 1 that gives
	 * 281.263° and 61.552°, which toRadians converts in place before the vector is returned.
	 */
	@Override
	public Vector3 getPoleOrientation()
	{
		// Julian centuries since J2000
		final double centuries = (julianDate - 2451545.000) / 36525.0;
		final double tmpRA2 = 281.020-0.033*centuries+0.276*centuries;
		final double tmpDec2 = 61.450-0.005*centuries+0.107*centuries;
		Vector3 vec3 = new Vector3(tmpRA2, tmpDec2, 0);
		vec3.toRadians();
		return vec3;
	}

	/**
	 * Uses the caller's distances rather than the vectors from setup: the getPerihelion value,
	 * plus getAphelion times log10(fRSun), plus 5 times log10(fRObject). With fRSun = 1 and
	 * fRObject = 10 the log terms are 0 and 5, giving getPerihelion() + 5. A distance of 0 makes
	 * log10 return negative infinity.
	 */
	@Override
	public float getVisualMagnitude(double fRObject, double fRSun, double fRDiff)
	{
		float apparentMagnitude;
		apparentMagnitude = (float) (cometData.getPerihelion() + cometData.getAphelion()
				* Math.log10(fRSun) + 5d
				* Math.log10(fRObject));
		return apparentMagnitude;
	}

	@Override
	public double getPhaseAngle()
	{
		return 0;
	}

	@Override
	public double getSiderealAngle()
	{
		return 0;
	}

	@Override
	public double getMagnitudeAt(double fRSun, double fRObject, double fRDiff)
	{
		return 0;
	}

	@Override
	public Comet2 copy()
	{
		return new Comet2(this);
	}

	@Override
	public int getSmallImageId()
	{
		return cometData.getSmallIconId();
	}

	/**
	 * Order matters. The record is updated for time first; the geocentric vector then takes its
	 * longitude, latitude and getMagnitude value as the third component, and is copied to the
	 * ecliptic vector. The obliquity at julianDate, read after super.setup, rotates the geocentric
	 * vector and the record's heliocentric position into equatorial form. The topocentric position
	 * is derived last because it reads equatorialPosition.
	 */
	@Override
	public void setup(DatePosition time)
	{
		super.setup(time);
		cometData.updatePosition(time);
		geocentricPosition.set(cometData.getLongitude(), cometData.getLatitude(), cometData.getMagnitude());
		eclipticPosition.set(geocentricPosition);
		float eval = (float) Obliquity.obliquityAt(julianDate);
		AstroMath.eclipticToEquatorial(geocentricPosition, eval, equatorialPosition);
		AstroMath.eclipticToEquatorial(cometData.getPosition(), eval, heliocentricPosition);
		AstroMath.toTopocentric(time, equatorialPosition, topocentricPosition);
	}

	@Override
	public int getImageId(DatePosition time, Context context)
	{
		return cometData.getIconResource(null);
	}

	@Override
	public CelestialPageFactory.PageType getActivityType()
	{
		return CelestialPageFactory.PageType.Comet;
	}

	@Override
	public BasisObject getOrbitData() {
		return cometData;
	}

	@Override
	public EventTableBuilder createReport(Context context, DatePosition position) {
		EventTableBuilder builder = new EventTableBuilder(context, position, this);
		builder.addDirectionRow();
		builder.addCoordinatesRow();
		builder.addMagnitudeRow();
		return builder;
	}

	/**
	 * Prefers the name; an empty name falls back to the catalog id. Together with getSubtitle this
	 * shows the catalog id exactly once: as the subtitle when a name exists, otherwise as the
	 * title with a null subtitle.
	 */
	@Override
	public String getTitle(Context context)
	{
		String name = cometData.getName();
		if (name.length()>0)
			return name;
		else
			return cometData.getCatalogId();
	}


	public String getSubtitle(Context context)
	{
		if (cometData.getName().length()>0)
			return cometData.getCatalogId();
		return null;
	}

	@Override
	public String getDesignation()
	{
		return cometData.getCatalogId();
	}

	/**
	 * Returns the same record value that setup stores as the third component of
	 * geocentricPosition.
	 */
	@Override
	public double getDistanceEarth()
	{
		return cometData.getMagnitude();
	}

	/**
	 * Each search starts from date, runs under the progress label set just before it, and adds its
	 * result to one EventList. A true cancelled flag, checked between most steps, makes the method
	 * return null, and the events already found are dropped.
	 */
	@Override
	public EventList getEvents(Context context, DatePosition date, boolean startWithEvent, TextProgressBar progressBar)
	{
		progressBar.setMax(10);
		SolarSystemBodies simpleData = SolarSystemBodies.getInstance(context, date);
		EventList events = new EventList(startWithEvent);

		if (cancelled) return null;
		progressBar.advance();
		progressBar.setText(R.string.Perigee);
		events.addEvent(EclipseFinder.findEvent(2, 2,
				context, this, null, date, 740.0,
				null));
		if (cancelled) return null;
		progressBar.advance();
		progressBar.setText(R.string.Perihelion);
		events.addEvent(EclipseFinder.findEvent(0,
				2, context, this, null, date,
				740.0, null));
		if (cancelled) return null;
		progressBar.advance();
		progressBar.setText(R.string.Aphelion);
		events.addEvent(EclipseFinder.findEvent(1,
				2, context, this, null, date,
				740.0, null));
		if (cancelled) return null;
		progressBar.advance();
		progressBar.setText(R.string.Conjunction);
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getSun(), true,
				740.0, true));
		if (cancelled) return null;
		progressBar.advance();
		progressBar.setText(R.string.MaxBrightness);
		events.addEvent(EclipseFinder.findEvent(4,
				2, context, this, null, date,
				740.0, null));
		if (cancelled) return null;
		// When the list has a last event, a second search with the same code starts 20 days after
		// that event's date, so a later occurrence can also be listed.
		if (events.getLast() != null)
		{
			DatePosition nextDate = events.getLast().getDate().copy();
			nextDate.addToField(DurationFieldType.days(), 20);
			events.addEvent(EclipseFinder.findEvent(
					4, 2, context,
					this, null, nextDate, 740.0,
					null));
		}
		if (cancelled) return null;
		progressBar.advance();
		progressBar.setText(R.string.Visibility);
		events.addEvent(EclipseFinder.findEvent(42,
				2, context, this, null, date,
				740.0, null));
		events.addEvent(EclipseFinder.findEvent(43,
				2, context, this, null, date,
				740.0, null));
		events.addEvent(EclipseFinder.findEvent(40,
				2, context, this, null, date,
				740.0, null));
		// Same follow-up pattern with a 10-day offset, applied after the code 40 search and again
		// after the code 41 search.
		if (events.getLast() != null)
		{
			DatePosition nextDate = events.getLast().getDate().copy();
			nextDate.addToField(DurationFieldType.days(), 10);
			events.addEvent(EclipseFinder.findEvent(40,
					2, context, this, null, nextDate,
					740.0, null));
		}
		events.addEvent(EclipseFinder.findEvent(41,
				2, context, this, null, date,
				740.0, null));
		if (events.getLast() != null)
		{
			DatePosition nextDate = events.getLast().getDate().copy();
			nextDate.addToField(DurationFieldType.days(), 10);
			events.addEvent(EclipseFinder.findEvent(41,
					2, context, this, null, nextDate,
					740.0, null));
		}
		progressBar.setText(R.string.Conjunctions);
		// For each other listed object, runs conjunction searches with codes 36 and 17;
		// cancellation is checked before each pair.
		for (CelestialObject objs : simpleData.getOtherObjects()){
			progressBar.advance();
			if (cancelled) return null;
			events.addEvent(EclipseFinder.findConjunction(context, 36,
					2, date, this, objs, true,
					740.0, true));
			events.addEvent(EclipseFinder.findConjunction(context, 17,
					2, date, this, objs, true,
					740.0, true));
		}
		if (cancelled) return null;
		// Moon searches start from three dates: date, date + 29 days and date + 58 days, each used
		// with both conjunction codes 17 and 36. The planets are searched only from date.
		DatePosition nextDate1 = date.copy();
		nextDate1.addToField(DurationFieldType.days(), 29);
		DatePosition nextDate2 = date.copy();
		nextDate2.addToField(DurationFieldType.days(), 58);

		if (cancelled) return null;
		progressBar.advance();
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getMoon(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, nextDate1, this, simpleData.getMoon(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, nextDate2, this, simpleData.getMoon(), true,
				740.0, true));
		if (cancelled) return null;
		progressBar.advance();
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getMercury(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getVenus(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getMars(), true,
				740.0, true));
		if (cancelled) return null;
		progressBar.advance();
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getJupiter(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getSaturn(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 17,
				2, date, this, simpleData.getUranus(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getMoon(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, nextDate1, this, simpleData.getMoon(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, nextDate2, this, simpleData.getMoon(), true,
				740.0, true));
		if (cancelled) return null;
		progressBar.advance();
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getMercury(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getVenus(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getMars(), true,
				740.0, true));
		if (cancelled) return null;
		progressBar.advance();
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getJupiter(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getSaturn(), true,
				740.0, true));
		if (cancelled) return null;
		events.addEvent(EclipseFinder.findConjunction(context, 36,
				2, date, this, simpleData.getUranus(), true,
				740.0, true));
		return events;
	}

	/**
	 * Same formula as getVisualMagnitude, with the Sun distance taken from heliocentricPosition
	 * and the Earth distance from equatorialPosition, so setup must have run for the current time
	 * first. Example: distances of 2 and 1 give getPerihelion() + getAphelion() × 0.30103 + 0.
	 */
	@Override
	public float getMagnitude()
	{
		double fRSun = heliocentricPosition.getDistance();
		double fRObject = equatorialPosition.getDistance();

		float brightness = (float) (cometData.getPerihelion() + cometData.getAphelion() * Math
				.log10(fRSun) + 5
				* Math.log10(fRObject));
		return brightness;
	}

	@Override
	public double getMinimumDistance()
	{
		return -1;
	}


	/**
	 * Spaces in the catalog id become underscores, so "AB 12" gives "AB_12". With the
	 * localized-suffix setting the name is appended, giving "AB_12_(name)". Otherwise the bare key
	 * is returned, and checkLanguage runs only when the plain-key setting is also off.
	 */
	public String getFileKey(Context context)
	{
		String key = cometData.getCatalogId().replace(" ", "_");
		if (LanguageSetting.useLocalizedSuffix())
			return key + "_(" + getName(context) + ")";
		if (LanguageSetting.usePlainKey())
			return key;
		LanguageSetting.checkLanguage();
		return key;
	}

	@Override
	public String toString()
	{
		return "Comet";
	}

	@Override
	public double getRefraction() {
		return refraction;
	}

	@Override
	public int getPriority()
	{
		return 400;
	}
}
