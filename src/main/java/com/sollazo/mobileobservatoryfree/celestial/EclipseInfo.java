/*
 * Finds the next solar eclipse from a given date and works out how it looks from one observer
 * location. createEclipseView drives the work: findCenter steps through new moons until one lies
 * close enough to a node, setting the geocentric center time, gamma, magnitude and viewType.
 * computeContacts then gets the local maximum from EclipseFinder and walks outward from it in
 * 5-second steps to find the contact times, eclipse type, visibility and obscuration. addTable,
 * describeEclipse and the getters read these results from fields afterwards, and Parcelable
 * flattens the same fields in one fixed order.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.SolarEclipseAnnularEvent;
import com.sollazo.mobileobservatoryfree.events.SolarEclipsePartialEvent;
import com.sollazo.mobileobservatoryfree.events.SolarEclipseTotalEvent;
import com.sollazo.mobileobservatoryfree.table.TableView;
import org.joda.time.DurationFieldType;

public class EclipseInfo implements Parcelable {
	/**
	 * Classification from findCenter: 0 while no candidate passes, 1 once gamma is within the
	 * eclipse limit, then 2, 3, 4 or 5, which createEclipseView maps to partial, annular, total
	 * and total (hybrid) events.
	 */
	private int viewType = 0;
	/**
	 * Local classification from computeContacts: 0 when the discs do not overlap, 2 partial, 3
	 * when the Sun's disc is the larger at maximum, 4 otherwise; describeEclipse labels 3 as
	 * annular and 4 as total.
	 */
	private int eclipseType = 0;
	/**
	 * Geocentric time from findCenter's series; the contact getters fall back to it while their
	 * own times are null.
	 */
	private DatePosition centerTime;
	private DatePosition maxTime;
	private DatePosition firstContactTime;
	private DatePosition lastContactTime;
	private DatePosition secondContactTime;
	private DatePosition thirdContactTime;
	/**
	 * Both durations are in hours, taken from millisecond differences between contact times.
	 */
	private double totalityDuration;
	private double duration;
	/**
	 * Set by findCenter: a formula in gamma for partial cases, otherwise the Moon/Sun size ratio
	 * from computeRatio.
	 */
	private double magnitude;
	/**
	 * Local value at maximum: the fraction of the Sun's diameter covered for partial eclipses, or
	 * the Moon/Sun semi-diameter ratio when one disc lies inside the other.
	 */
	private double ratio;
	private double gamma;
	/**
	 * Each flag is true when the Sun stands above the refraction altitude at that moment; they
	 * start false and are only ever set to true.
	 */
	private boolean firstContactVisible = false;
	private boolean secondContactVisible = false;
	private boolean maxVisible = false;
	private boolean thirdContactVisible = false;
	private boolean lastContactVisible = false;
	/**
	 * Written by computeGeometry for the instant it was last given, so these values change during
	 * each contact search.
	 */
	private double sunSemiDiameter;
	private double moonSemiDiameter;
	private double separation;
	/**
	 * The calculators hold state: getSemiDiameter and getRefraction are read after getCoordinates
	 * has run for the instant of interest.
	 */
	private SunCalculator earthModel = new SunCalculator();
	private MoonCalculator moonModel = new MoonCalculator();
	/**
	 * Percentage of the Sun's disc area covered, from 0 to 100.
	 */
	private double obscuration = 0.0;

	/**
	 * Stays true unless computeContacts finds no maximum, no overlap, or neither outer contact
	 * above the horizon.
	 */
	private boolean eclipseFound = true;

	public EclipseInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so the two must change
	 * together. The calculators are not parcelled; the field initializers create fresh ones.
	 */
	@SuppressWarnings("UnusedDeclaration")
	protected EclipseInfo(Parcel in) {
		viewType = in.readInt();
		eclipseType = in.readInt();
		centerTime = in.readParcelable(DatePosition.class.getClassLoader());
		maxTime = in.readParcelable(DatePosition.class.getClassLoader());
		firstContactTime = in.readParcelable(DatePosition.class.getClassLoader());
		lastContactTime = in.readParcelable(DatePosition.class.getClassLoader());
		secondContactTime = in.readParcelable(DatePosition.class.getClassLoader());
		thirdContactTime = in.readParcelable(DatePosition.class.getClassLoader());
		totalityDuration = in.readDouble();
		duration = in.readDouble();
		magnitude = in.readDouble();
		ratio = in.readDouble();
		gamma = in.readDouble();
		firstContactVisible = in.readByte() != 0;
		secondContactVisible = in.readByte() != 0;
		maxVisible = in.readByte() != 0;
		thirdContactVisible = in.readByte() != 0;
		lastContactVisible = in.readByte() != 0;
		sunSemiDiameter = in.readDouble();
		moonSemiDiameter = in.readDouble();
		separation = in.readDouble();
		obscuration = in.readDouble();
		eclipseFound = in.readByte() != 0;
	}

	/**
	 * Placing the copy at a location at 0,0 with no timezone makes the result independent of the
	 * observer; the units of getSemiDiameter cancel in the quotient.
	 */
	private double computeRatio() {
		// ratio of the moon's to the sun's semi-diameter at the center time
		GeoLocation noTimezoneLocation = new GeoLocation("", "NOTIMEZONE", 00f, 00f);
		DatePosition position = centerTime.copy();
		position.setPlace(noTimezoneLocation);
		earthModel.getCoordinates(position);
		moonModel.getCoordinates(position);
		final double sunSemiDiameter = earthModel.getSemiDiameter();
		final double moonSemiDiameter = moonModel.getSemiDiameter();
		return moonSemiDiameter / sunSemiDiameter;
	}

	/**
	 * Fills sunSemiDiameter, moonSemiDiameter and separation for one instant. computePositionFrom
	 * converts the Moon's coordinates to get its altitude, and the Moon's size is taken at that
	 * altitude. Both model values are divided by 7200 and turned into radians, so computeContacts
	 * can compare them directly with the separation.
	 */
	private void computeGeometry(DatePosition position) {
		SkyCoordinate moonCoord = moonModel.getCoordinates(position);
		SkyCoordinate earthCoord = earthModel.getCoordinates(position);
		SkyCoordinate coord = new SkyCoordinate();
		AstroMath.computePositionFrom(position, moonCoord, coord, ObjectCoordinatesManager.ephemerisSourceA);
		sunSemiDiameter = Math.toRadians(earthModel.getSemiDiameter() / 7200.0);
		moonSemiDiameter = Math.toRadians(moonModel.getDiameterAtAltitude(coord.getAltitude()) / 7200.0);
		separation = SphericalGeometry.greatCircleBetween(moonCoord, earthCoord);
	}

	/**
	 * Starts the search one day before the center time at the observer's place. A null result
	 * leaves maxTime null, which computeContacts treats as no eclipse.
	 */
	private void findMaxEclipse(Context context, GeoLocation location) {
		DatePosition position = centerTime.copy();
		position.addToField(DurationFieldType.days(), -1);
		position.setPlace(location);
		EventItem eventItem = EclipseFinder.findEclipse(37, 0, context, moonModel,
				new SunCalculator(), position, 10.0, null);
		if (eventItem == null)
			maxTime = null;
		else
			maxTime = eventItem.getDatePosition();
	}

	/**
	 * Loops over new moons from one day before the given date and returns the first one whose
	 * series terms pass the eclipse tests. On the way it sets gamma, magnitude, viewType and
	 * centerTime. The loop has no other exit, so it runs until a candidate passes.
	 */
	private DatePosition findCenter(DatePosition datePosition) {
		earthModel.setCalculating(false);
		moonModel.setCalculating(false);

		DatePosition date = datePosition.copy();
		date.addToField(DurationFieldType.days(), -1);
		MoonPhaseCalc data = new MoonPhaseCalc();
		while (true) {
			// Each pass takes the phase found from date, then jumps 20 days ahead so the next pass
			// lands on the following lunation.
			date = data.computeMoonPhase(date, 0.0, true).copy();
			date.addToField(DurationFieldType.days(), 20);
			// Discards lunations where the Moon is too far from a node, judged by the sine of the
			// argument of latitude.
			if (Math.abs(Math.sin(data.getArgumentOfLatitude())) > 0.36)
				continue;
			final double f = data.getCorrectedLatitudeArgument();
			final double d = data.getArgumentG();
			final double M = data.getSunAnomaly();
			final double M1 = data.getMoonAnomaly();
			final double e = data.getEccentricity();
			final double ap = data.getAscendingNode();
			final double k = data.getJulianDay();
			// Z is the lunation's day value corrected by periodic terms. S and C combine with f to
			// give gamma, and M3 shifts the limit that gamma is tested against.
			final double Z = k + 0.1721 * e * Math.sin(M) - 0.4075 * Math.sin(M1) + 0.0161 * Math.sin(2 * M1)
					- 0.0097 * Math.sin(2 * f) + 0.0073 * e * Math.sin(M1 - M) - 0.005 * e * Math.sin(M1 + M)
					- 0.0023 * Math.sin(M1 - 2 * f) + 0.0021 * e * Math.sin(2 * M) + 0.0012 * Math.sin(M1 + 2 * f)
					+ 0.0006 * e * Math.sin(2 * M1 + M) - 0.0004 * Math.sin(3 * M1) - 0.0003 * e * Math.sin(M + 2 * f)
					+ 0.0003 * Math.sin(d) - 0.0002 * e * Math.sin(M - 2 * f) - 0.0002 * e * Math.sin(2 * M1 - M)
					- 0.0002 * Math.sin(ap);
			final double S = 0.207 * e * Math.sin(M) + 0.0024 * e * Math.sin(2 * M) - 0.0392 * Math.sin(M1) + 0.0116
					* Math.sin(2 * M1) - 0.0073 * e * Math.sin(M1 + M) + 0.0067 * e * Math.sin(M1 - M) + 0.0118 * Math.sin(2 * f);
			final double C = 5.2207 - 0.0048 * e * Math.cos(M) + 0.0020 * e * Math.cos(2 * M) - 0.3299 * Math.cos(M1) - 0.0060 * e
					* Math.cos(M1 + M) + 0.0041 * e * Math.cos(M1 - M);
			final double M3 = 0.0059 + 0.0046 * e * Math.cos(M) - 0.0182 * Math.cos(M1) + 0.0004 * Math.cos(2 * M1) - 0.0005 * Math
					.cos(M1 + M);
			gamma = (S * Math.cos(f) + C * Math.sin(f)) * (1 - 0.0048 * Math.abs(Math.cos(f)));
			// On a fresh instance viewType is 0 here, so the loop continues unless |gamma| is
			// within 1.5433 + M3.
			if (Math.abs(gamma) <= 1.5433 + M3) {
				viewType = 1;
			}
			if (viewType == 0)
				continue;
			centerTime = OrbitMath.cloneAtEpoch(AstroMath.toDays(Z), datePosition);
			// Partial case. Example with M3 = 0.0059 and gamma = 1.2: (1.5492 - 1.2) / (0.5461 +
			// 0.0118) = 0.3492 / 0.5579 ≈ 0.626.
			if (Math.abs(gamma) > 0.9972 && Math.abs(gamma) <= 1.5433 + M3) {
				magnitude = (1.5433 + M3 - Math.abs(gamma)) / (0.5461 + 2 * M3);
				viewType = 2;
			}
			else {
				// In this branch |gamma| is at most 0.9972, so viewType becomes 4 before the M3
				// tests. Example: gamma = 0.5 gives a hybrid limit of 0.00464 × 0.866 ≈ 0.00402,
				// so M3 = 0.002 yields 5 and M3 = 0.0045 yields 3; an M3 at or below zero keeps 4.
				magnitude = computeRatio();
				if (0.9972 < Math.abs(gamma) && Math.abs(gamma) < 0.9972 + Math.abs(M3))
					viewType = 4;
				if (Math.abs(gamma) <= 0.9972)
					viewType = 4;
				if (M3 > 0.0047) {
					viewType = 3;
				}
				else if (M3 > 0.0 && M3 < 0.0047 && M3 < 0.00464 * Math.sqrt(1.0 - gamma * gamma)) {
					viewType = 5;
				}
				else if (M3 > 0.0 && M3 < 0.0047) {
					viewType = 3;
				}
			}
			return centerTime;
		}
	}

	/**
	 * Needs centerTime from findCenter. It finds the local maximum and classifies the overlap
	 * there. It then searches backward and forward for the contacts and checks the Sun's altitude
	 * at each. Last, it computes obscuration and decides eclipseFound.
	 */
	private void computeContacts(Context context, GeoLocation location) {
		ratio = 0;
		SkyCoordinate coord = new SkyCoordinate();
		findMaxEclipse(context, location);
		if (maxTime == null) {
			eclipseFound = false;
			return;
		}

		DatePosition position = maxTime.copy();
		position.setPlace(location);
		computeGeometry(position);

		// The discs do not overlap at maximum when the center distance is at least the sum of the
		// semi-diameters.
		if (separation >= sunSemiDiameter + moonSemiDiameter) {
			eclipseFound = false;
			eclipseType = 0;
			return;
		}

		if (separation > Math.abs(sunSemiDiameter - moonSemiDiameter)) {
			eclipseType = 2;
			// Fraction of the Sun's diameter covered. Example: both semi-diameters 1 and
			// separation 1 give (2 - 1) / 2 = 0.5.
			ratio = (moonSemiDiameter + sunSemiDiameter - separation) / (2 * sunSemiDiameter);
		}
		else {
			if (sunSemiDiameter > moonSemiDiameter)
				eclipseType = 3;
			else
				eclipseType = 4;
			ratio = moonSemiDiameter / sunSemiDiameter;
		}

		DatePosition lastContact = maxTime.copy();
		lastContact.setPlace(location);
		// Steps back 5 seconds at a time while the discs overlap. The test uses the geometry
		// computed before the step, so the stored time is 5 seconds earlier than the first instant
		// found without overlap.
		do {
			computeGeometry(lastContact);
			lastContact.addToField(DurationFieldType.seconds(), -5);
		}
		while (separation < sunSemiDiameter + moonSemiDiameter);
		firstContactTime = lastContact.copy();

		DatePosition finContact = maxTime.copy();
		finContact.setPlace(location);
		do {
			computeGeometry(finContact);
			finContact.addToField(DurationFieldType.seconds(), 5);
		}
		while (separation < sunSemiDiameter + moonSemiDiameter);
		lastContactTime = finContact.copy();
		duration = (lastContactTime.getMillis() - firstContactTime.getMillis()) / (3600.0 * 1000.0);

		// Despite the variable names, the three checks are first contact, maximum and last
		// contact, in that order. Each compares the Sun's altitude with the calculator's
		// refraction value.
		DatePosition timeNow = firstContactTime.copy();
		timeNow.setPlace(location);
		SkyCoordinate sunCoord = earthModel.getCoordinates(timeNow);
		AstroMath.computePositionFrom(timeNow, sunCoord, coord, ObjectCoordinatesManager.ephemerisSourceA);
		if (coord.getAltitude() > earthModel.getRefraction())
			firstContactVisible = true;
		DatePosition lastTimeNow = maxTime.copy();
		lastTimeNow.setPlace(location);
		sunCoord = earthModel.getCoordinates(lastTimeNow);
		AstroMath.computePositionFrom(lastTimeNow, sunCoord, coord, ObjectCoordinatesManager.ephemerisSourceA);
		if (coord.getAltitude() > earthModel.getRefraction())
			maxVisible = true;
		DatePosition maxTimeNow = lastContactTime.copy();
		maxTimeNow.setPlace(location);
		sunCoord = earthModel.getCoordinates(maxTimeNow);
		AstroMath.computePositionFrom(maxTimeNow, sunCoord, coord, ObjectCoordinatesManager.ephemerisSourceA);
		if (coord.getAltitude() > earthModel.getRefraction())
			lastContactVisible = true;

		// Inner contacts exist only when one disc lies inside the other, so this runs for types 3
		// and 4. It walks outward until the separation reaches the difference of the
		// semi-diameters.
		if (eclipseType > 2) {
			lastContact = maxTime.copy();
			lastContact.setPlace(location);
			do {
				computeGeometry(lastContact);
				lastContact.addToField(DurationFieldType.seconds(), -5);
			}
			while (separation < Math.abs(sunSemiDiameter - moonSemiDiameter));
			secondContactTime = lastContact.copy();
			finContact = maxTime.copy();
			finContact.setPlace(location);
			do {
				computeGeometry(finContact);
				finContact.addToField(DurationFieldType.seconds(), 5);
			}
			while (separation < Math.abs(sunSemiDiameter - moonSemiDiameter));
			thirdContactTime = finContact.copy();
			totalityDuration = (thirdContactTime.getMillis() - secondContactTime.getMillis()) / (3600.0 * 1000.0);

			timeNow = secondContactTime.copy();
			timeNow.setPlace(location);
			sunCoord = earthModel.getCoordinates(timeNow);
			AstroMath.computePositionFrom(timeNow, sunCoord, coord, ObjectCoordinatesManager.ephemerisSourceA);
			if (coord.getAltitude() > earthModel.getRefraction())
				secondContactVisible = true;
			timeNow = thirdContactTime.copy();
			timeNow.setPlace(location);
			sunCoord = earthModel.getCoordinates(timeNow);
			AstroMath.computePositionFrom(timeNow, sunCoord, coord, ObjectCoordinatesManager.ephemerisSourceA);
			if (coord.getAltitude() > earthModel.getRefraction())
				thirdContactVisible = true;
		}
		// The semi-diameter fields passed here hold the values from the last instant
		// computeGeometry handled in the searches above, while ratio comes from the maximum.
		obscuration = computeObscuration(sunSemiDiameter, moonSemiDiameter, ratio);
		// A maximum above the horizon on its own does not count as found.
		if (!firstContactVisible && !lastContactVisible)
			eclipseFound = false;
	}

	/**
	 * Returns the percentage of the Sun's disc that is covered. It rebuilds the center distance
	 * from the ratio: ratio = (m + s - d) / (2s) gives d = s(1 - 2·ratio) + m. It then adds the
	 * two circular segments that form the overlapping lens.
	 */
	private double computeObscuration(final double semidiameterSun, final double semidiameterMoon, final double curRatio) {
		double area;
		if (curRatio >= 1.0)
			return 100;
		double d = semidiameterSun * (1 - 2 * curRatio) + semidiameterMoon;
		// When the rebuilt distance would put the smaller Moon wholly inside the Sun, the distance
		// is set to internal tangency, s - m.
		if (semidiameterMoon < semidiameterSun && Math.abs(d + semidiameterMoon) < semidiameterSun)
			d = semidiameterSun - semidiameterMoon;

		final double rr1 = semidiameterSun * semidiameterSun;
		final double rr2 = semidiameterMoon * semidiameterMoon;
		final double dd = d * d;
		// cc1 and cc2 are the distances from each center to the common chord, and each segment
		// area is r²(phi - sin phi)/2. Example: s = m = 1 and ratio 0.5 give d = 1, cc1 = cc2 =
		// 0.5, phi ≈ 2.094, a total area ≈ 1.228, and about 39.1%.
		final double cc1 = (rr1 - rr2 + dd) / (d + d);
		final double cc2 = d - cc1;
		double phi = Math.acos(cc1 / semidiameterSun) * 2;
		area = rr1 * (phi - Math.sin(phi));
		phi = Math.acos(cc2 / semidiameterMoon) * 2;
		area += rr2 * (phi - Math.sin(phi));
		area *= 0.5;
		area *= 100;
		area /= rr1 * Math.PI;
		return area;
	}

	private boolean isMaxVisible() {
		return maxVisible;
	}

	/**
	 * Adds nothing unless the maximum is above the horizon. Rows of cellViews are indexed from 1
	 * in the order the titles are added, with the value in column 0. Types 3 and 4 read the second
	 * and third contact times, which computeContacts sets only for those types.
	 */
	public void addTable(Context context, LinearLayout anchor) {
		if (!isMaxVisible())
			return;
		TableColumns titles = new TableColumns(context);
		TableColumns subtitles = new TableColumns(context);
		TableView newTable = new TableView(context, null);
		newTable.setPadding(4, 4, 4, 4);
		newTable.setCellGravity(Gravity.CENTER_HORIZONTAL);
		NiceTextView textView;
		switch (eclipseType) {
			case 2:
				titles.add(context.getString(R.string.FirstContact));
				titles.add(context.getString(R.string.MaximumEclipse));
				titles.add(context.getString(R.string.LastContact));
				titles.add(context.getString(R.string.Duration));
				titles.add(context.getString(R.string.MaxObscuration));
				subtitles.add(context.getString(R.string.EmptyString));
				newTable.setVerticalFieldPadding(1);
				newTable.setTable(titles, subtitles, R.style.TextViewNormal, R.style.TextViewSmall, null, null);
				newTable.setRowGradient(earthModel, firstContactTime, 1);
				newTable.cellViews[1][0].setAltitudeText(earthModel, firstContactTime, 0);
				newTable.setRowGradient(earthModel, maxTime, 2);
				newTable.cellViews[2][0].setAltitudeText(earthModel, maxTime, 0);
				newTable.setRowGradient(earthModel, lastContactTime, 3);
				newTable.cellViews[3][0].setAltitudeText(earthModel, lastContactTime, 0);
				newTable.cellViews[4][0].setTextHMSDuration(duration);
				textView = newTable.cellViews[5][0];
				textView.setValueWithUnit(obscuration, 1, "%");
				break;
			case 3:
				titles.add(context.getString(R.string.FirstContact));
				titles.add(context.getString(R.string.SecondContact));
				titles.add(context.getString(R.string.MaximumEclipse));
				titles.add(context.getString(R.string.ThirdContact));
				titles.add(context.getString(R.string.LastContact));
				titles.add(context.getString(R.string.DurationAnnular));
				titles.add(context.getString(R.string.Duration));
				titles.add(context.getString(R.string.MaxObscuration));
				subtitles.add(context.getString(R.string.EmptyString));
				newTable.setVerticalFieldPadding(1);
				newTable.setTable(titles, subtitles, R.style.TextViewNormal, R.style.TextViewSmall, null, null);
				SunCalculator sunCalculator = new SunCalculator();
				newTable.setRowGradient(sunCalculator, firstContactTime, 1);
				newTable.cellViews[1][0].setAltitudeText(sunCalculator, firstContactTime, 0);
				newTable.setRowGradient(sunCalculator, secondContactTime, 2);
				newTable.cellViews[2][0].setAltitudeText(sunCalculator, secondContactTime, 0);
				newTable.setRowGradient(sunCalculator, maxTime, 3);
				newTable.cellViews[3][0].setAltitudeText(sunCalculator, maxTime, 0);
				newTable.setRowGradient(sunCalculator, thirdContactTime, 4);
				newTable.cellViews[4][0].setAltitudeText(sunCalculator, thirdContactTime, 0);
				newTable.setRowGradient(sunCalculator, lastContactTime, 5);
				newTable.cellViews[5][0].setAltitudeText(sunCalculator, lastContactTime, 0);
				newTable.cellViews[6][0].setTextHMSDuration(totalityDuration);
				newTable.cellViews[7][0].setTextHMSDuration(duration);
				textView = newTable.cellViews[8][0];
				textView.setValueWithUnit(obscuration, 1, "%");
				break;
			case 4:
				titles.add(context.getString(R.string.FirstContact));
				titles.add(context.getString(R.string.StartTotalPhase));
				titles.add(context.getString(R.string.MaximumEclipse));
				titles.add(context.getString(R.string.EndTotalPhase));
				titles.add(context.getString(R.string.LastContact));
				titles.add(context.getString(R.string.DurationTotality));
				titles.add(context.getString(R.string.Duration));
				titles.add(context.getString(R.string.MaxObscuration));
				subtitles.add(context.getString(R.string.EmptyString));
				newTable.setVerticalFieldPadding(1);
				newTable.setTable(titles, subtitles, R.style.TextViewNormal, R.style.TextViewSmall, null, null);
				newTable.setRowGradient(earthModel, firstContactTime, 1);
				newTable.cellViews[1][0].setAltitudeText(earthModel, firstContactTime, 0);
				newTable.setRowGradient(earthModel, secondContactTime, 2);
				newTable.cellViews[2][0].setAltitudeText(earthModel, secondContactTime, 0);
				newTable.setRowGradient(earthModel, maxTime, 3);
				newTable.cellViews[3][0].setAltitudeText(earthModel, maxTime, 0);
				newTable.setRowGradient(earthModel, thirdContactTime, 4);
				newTable.cellViews[4][0].setAltitudeText(earthModel, thirdContactTime, 0);
				newTable.setRowGradient(earthModel, lastContactTime, 5);
				newTable.cellViews[5][0].setAltitudeText(earthModel, lastContactTime, 0);
				newTable.cellViews[6][0].setTextHMSDuration(totalityDuration);
				newTable.cellViews[7][0].setTextHMSDuration(duration);
				textView = newTable.cellViews[8][0];
				textView.setValueWithUnit(obscuration, 1, "%");
				break;
		}

		anchor.addView(newTable);
	}

	/**
	 * Falls back to centerTime when no contact was computed, as after a failed maximum search; the
	 * other time getters use the same fallback.
	 */
	public DatePosition getFirstContactTime() {
		if (firstContactTime == null)
			return centerTime;
		else
			return firstContactTime;
	}

	public DatePosition getLastContactTime() {
		if (lastContactTime == null)
			return centerTime;
		else
			return lastContactTime;
	}

	public DatePosition getCenterTime() {
		return centerTime;
	}

	public DatePosition getMaxTime() {
		if (maxTime == null)
			return centerTime;
		else
			return maxTime;
	}

	public DatePosition getEclipseTime() {
		return centerTime;
	}

	/**
	 * Runs findCenter and then computeContacts, so the contact fields are filled even when null is
	 * returned. It returns null when the center falls before datePosition plus days, or when
	 * CelestialObject.isVisibleFrom returns true. The cast drops any fraction of days, so 1.9
	 * counts as 1. Otherwise viewType picks the event class.
	 */
	public EventItem createEclipseView(Context context, DatePosition datePosition, double days) {
		DatePosition center = findCenter(datePosition);
		computeContacts(context, datePosition.getPlaceRef());
		DatePosition limitDate = datePosition.copy();
		limitDate.addToField(DurationFieldType.days(), (int) days);
		if (center.isBefore(limitDate) || CelestialObject.isVisibleFrom(datePosition, center))
			return null;
		switch (viewType) {
			case 2:
				return new SolarEclipsePartialEvent(context, this);
			case 3:
				return new SolarEclipseAnnularEvent(context, this);
			case 5:
				return new SolarEclipseTotalEvent(context, this); // the annular-total (hybrid) eclipse
			case 4:
			default:
				return new SolarEclipseTotalEvent(context, this);
		}
	}

	/**
	 * The sign of gamma picks the region: above 0.2 northern, within ±0.2 equatorial, below -0.2
	 * southern.
	 */
	public int getHemisphereStringId() {
		if (gamma > 0.2)
			return R.string.northernHemisphere;
		else if (Math.abs(gamma) <= 0.2)
			return R.string.equatorialRegion;
		return R.string.southernHemisphere;
	}
	public double getMagnitude() {
		return magnitude;
	}

	/**
	 * Stops early if neither outer contact is visible. When only part of the eclipse is visible,
	 * most cases return a single phrase and no summary. The summary still follows only when the
	 * start is below the horizon but the next phase is seen; then the phrase is appended first.
	 */
	public String describeEclipse(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		if (!firstContactVisible && !lastContactVisible)
			return sb.append(context.getString(R.string.EclipseNotVisible)).toString();
		if (firstContactVisible && lastContactVisible) {
			sb.append(context.getString(R.string.CompleteEclipseVisible));
			sb.append(" ");
		}
		else {
			switch (eclipseType) {
				case 2:
					if (firstContactVisible || !maxVisible) {
						if (!maxVisible && lastContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
						if (maxVisible && !lastContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContact));
						if (firstContactVisible && !maxVisible)
							return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
					} else
						sb.append(context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContact)));
					break;
				case 3:
				case 4:
					if (firstContactVisible || !secondContactVisible) {
						if (!secondContactVisible && maxVisible)
							return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.secondContact));
						if (!maxVisible && thirdContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
						if (!thirdContactVisible && lastContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.thirdContact));
						if (thirdContactVisible && !lastContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContact));
						if (maxVisible && !thirdContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.thirdContact));
						if (secondContactVisible && !maxVisible)
							return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
						if (firstContactVisible && !secondContactVisible)
							return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.secondContact));
					} else {
						String eclipseOnly = context.getString(R.string.EclipseOnlyVisibleAfter,
						                                       context.getString(R.string.firstContact));
						sb.append(eclipseOnly);
					}
					break;
			}
		}

		sb.append(" ");

		// On a fresh instance a null maxTime leaves both outer flags false, so the early return
		// above comes first.
		String maxTimeString = ObserverDateFormatters.getInstance(context, maxTime).formatShortTime(maxTime.getDateTime());
		String ratioString = Formatter.formatNumber(ratio, 2);
		String obscurationString = Formatter.formatValueWithUnit(obscuration, 0, "%");
		switch (eclipseType) {
			case 2:
				sb.append(
						context.getString(R.string.SolarEclipseAtYourLocation, context.getString(R.string.solarEclipsePartial), maxTimeString,
						                  ratioString, obscurationString));
				break;
			case 3:
				sb.append(
						context.getString(R.string.SolarEclipseAtYourLocation, context.getString(R.string.solarEclipseAnnular), maxTimeString,
						                  ratioString, obscurationString));
				break;
			case 4:
				sb.append(
						context.getString(R.string.SolarEclipseAtYourLocation, context.getString(R.string.solarEclipseTotal), maxTimeString,
						                  ratioString, obscurationString));
				break;
			case 0:
				return sb.append(context.getString(R.string.NoEclipseAtYourLocation)).toString();
		}

		return sb.toString();
	}

	public boolean isEclipseFound() {
		return eclipseFound;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor field for field; booleans are written as single
	 * bytes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(viewType);
		dest.writeInt(eclipseType);
		dest.writeParcelable(centerTime, flags);
		dest.writeParcelable(maxTime, flags);
		dest.writeParcelable(firstContactTime, flags);
		dest.writeParcelable(lastContactTime, flags);
		dest.writeParcelable(secondContactTime, flags);
		dest.writeParcelable(thirdContactTime, flags);
		dest.writeDouble(totalityDuration);
		dest.writeDouble(duration);
		dest.writeDouble(magnitude);
		dest.writeDouble(ratio);
		dest.writeDouble(gamma);
		dest.writeByte((byte) (firstContactVisible ? 1 : 0));
		dest.writeByte((byte) (secondContactVisible ? 1 : 0));
		dest.writeByte((byte) (maxVisible ? 1 : 0));
		dest.writeByte((byte) (thirdContactVisible ? 1 : 0));
		dest.writeByte((byte) (lastContactVisible ? 1 : 0));
		dest.writeDouble(sunSemiDiameter);
		dest.writeDouble(moonSemiDiameter);
		dest.writeDouble(separation);
		dest.writeDouble(obscuration);
		dest.writeByte((byte) (eclipseFound ? 1 : 0));
	}

	@SuppressWarnings("UnusedDeclaration")
	public static final Creator<EclipseInfo> CREATOR = new Creator<EclipseInfo>() {
		@Override
		public EclipseInfo createFromParcel(Parcel in) {
			return new EclipseInfo(in);
		}

		@Override
		public EclipseInfo[] newArray(int size) {
			return new EclipseInfo[size];
		}
	};
}
