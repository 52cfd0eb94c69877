/*
 * Searches a day of time samples around a date for when a celestial object first stands above its
 * horizon, stands highest, or can be seen against a dark enough sky, testing the Sun's altitude at
 * the same samples. Each search copies a start date and steps it by period minutes. At each step
 * it turns the object's equatorial position into an altitude through AstroMath, then either
 * returns the first sample that qualifies or keeps the highest one. Instance searches start from
 * origin and accept a result only between earliest and latest, and the maxHeight methods also
 * store their best sample in found for getFound. fillAltitudes precomputes Sun altitudes that
 * findTransitInList and maxHeightInList read by index, so those calls need the same day and
 * period.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.ObjectType;

import org.joda.time.DurationFieldType;

public class RiseSetFinder {
	/**
	 * Reference instant every instance search starts from; the first constructor builds it with
	 * start.copy(), while the second keeps the caller's own start object.
	 */
	private final DatePosition origin;
	/**
	 * earliest and latest bound, inclusively, the instants an instance search may return; by
	 * default they lie one day either side of origin.
	 */
	private DatePosition earliest;
	private DatePosition latest;
	private DatePosition found;

	/**
	 * Sets the window to one day either side of start, e.g. start at 18:00 gives 18:00 the day
	 * before through 18:00 the day after; addToField is applied to the results of copy(), not to
	 * start itself.
	 */
	public RiseSetFinder(DatePosition start) {
		origin = start.copy();
		earliest = start.copy();
		latest = start.copy();
		earliest.addToField(DurationFieldType.days(), -1);
		latest.addToField(DurationFieldType.days(), 1);
	}

	/**
	 * When start, from and to are the same instant, the window widens to a day either side, as in
	 * the other constructor; otherwise from and to are used as given, sharing the caller's
	 * objects. If either bound is null, both bounds become the origin instant, so the searches
	 * accept only a sample exactly at origin.
	 */
	public RiseSetFinder(DatePosition start, DatePosition from, DatePosition to) {
		origin = start;
		if (from != null && to != null) {
			if (start.getMillis() == from.getMillis() && start.getMillis() == to.getMillis()) {
				earliest = from.copy();
				latest = to.copy();
				earliest.addToField(DurationFieldType.days(), -1);
				latest.addToField(DurationFieldType.days(), 1);
			} else {
				earliest = from;
				latest = to;
			}
		} else {
			earliest = start.copy();
			latest = start.copy();
		}
	}
	
	/**
	 * Scans from noon of sdate's day for 24 hours (period 10 gives 145 samples, noon to next noon)
	 * and returns a copy of the sample where the object is highest while isWithinLimits accepts
	 * the Sun's altitude, the object's altitude, the twilight angle and the horizon in radians;
	 * null if no sample passes. Strict greater-than keeps the earliest of equal maxima, and a
	 * negative period walks back from noon because the bound tests the absolute counter.
	 */
	public static DatePosition findTransit(DatePosition sdate, CelestialObject mySource, int period) {
		DatePosition date=sdate.copy();
		date.setTimeFields(12, 0, 0, 0);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun=new SkyCoordinate();
		SkyCoordinate p = new SkyCoordinate();
		double maxAlt = -999.0;
		DatePosition time=null;
		for (int i = 0; java.lang.Math.abs(i) <= 24 * 60; i += period) {
			// Event kind 1 gets its equatorial position recomputed at every sample; other objects
			// keep the position taken at noon.
			if (mySource.getEventKind() == 1) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			SunSingleton.sunTopoEquCoord(date, raDecEqSun);
			double sunAlt=AstroMath.computeAltitude(AstroMath.getSiderealTime(date), date, raDecEqSun.getRightAscension(), raDecEqSun.getDeclination());
			AstroMath.transformPosition(date, raDecEq, p, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isWithinLimits(sunAlt, p.getAltitude(), mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if (p.getAltitude() > maxAlt) {
					time = date.copy();
					maxAlt = p.getAltitude();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		return time;
	}
	
	/**
	 * Same scan as findTransit, but the Sun's altitude at sample i is read from lst, which
	 * fillAltitudes fills for the same day and period; lst needs at least 1440/|period|+1 entries
	 * or get throws IndexOutOfBoundsException.
	 */
	public static DatePosition findTransitInList(DatePosition sdate, CelestialObject mySource, int period, ArrayList<Double> lst) {
		int i=0;
		float maxAlt = -999.F;
		DatePosition time=null;
		DatePosition date=sdate.copy();
		date.setTimeFields(12, 0, 0, 0);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate p = new SkyCoordinate();
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (mySource.getEventKind() == 1) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEq, p, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isWithinLimits(lst.get(i), p.getAltitude(), mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if (p.getAltitude() > maxAlt) {
					maxAlt = (float) p.getAltitude();
					time = date.copy();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
			i++;
		}
		return time;
	}

	/**
	 * Replaces lst's contents with the Sun's altitude at each sample from noon of sdate's day, one
	 * entry per step, in the order findTransitInList and maxHeightInList read them; no instance
	 * field is used.
	 */
	public void fillAltitudes(DatePosition sdate, int period, ArrayList<Double> lst) {
		DatePosition date=sdate.copy();
		date.setTimeFields(12, 0, 0, 0);
		SkyCoordinate raDecEq = new SkyCoordinate();
		SkyCoordinate p = new SkyCoordinate();
		lst.clear();
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			SunSingleton.sunTopoEquCoord(date,raDecEq);
			AstroMath.transformPosition(date, raDecEq, p, ObjectCoordinatesManager.ephemerisSourceB);
			lst.add(p.getAltitude());
			date.addToField(DurationFieldType.minutes(), period);
		}
	}

	/**
	 * Walks from origin over at most a day and returns the first sample where the object's
	 * altitude reaches its horizon angle, converted to radians, and lies in the window. An object
	 * already up at origin therefore yields origin itself; null if no sample qualifies.
	 */
	public DatePosition findRise(CelestialObject mySource, int period) {
		DatePosition date=origin.copy();
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun = new SkyCoordinate();
		SunSingleton.sunTopoEquCoord(date, raDecEqSun);
		SkyCoordinate ss=new SkyCoordinate();
		SkyCoordinate sp=new SkyCoordinate();
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (mySource.getEventKind() == 1) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEqSun, ss, ObjectCoordinatesManager.ephemerisSourceB);
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if (sp.getAltitude() >= java.lang.Math.toRadians(mySource.getHorizonAngle())) {
				// A sample above the horizon but outside the window is passed over and the walk
				// continues.
				if((date.getMillis()>=earliest.getMillis()) && (date.getMillis()<=latest.getMillis())) {
					return date;
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		return null;
	}
	
	/**
	 * Scans a full day centred on origin, from 12 hours before it to 12 hours after, keeping the
	 * sample where the object is highest above its horizon while the Sun is below the twilight
	 * angle. The window is tested only on that best sample, so a best sample outside it gives null
	 * even when other qualifying samples lie inside.
	 */
	public DatePosition findSet(CelestialObject mySource, int period) {
		DatePosition date=origin.copy();
		date.addToField(DurationFieldType.minutes(), -720);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun = new SkyCoordinate();
		double maxAlt=-999.0;
		DatePosition time=null;
		// The Sun's equatorial position is taken once at the scan start; only its conversion to
		// altitude changes per step.
		SunSingleton.sunTopoEquCoord(date,raDecEqSun);
		SkyCoordinate ss=new SkyCoordinate();
		SkyCoordinate sp=new SkyCoordinate();
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (mySource.getEventKind() == 1) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEqSun, ss, ObjectCoordinatesManager.ephemerisSourceB);
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if ((sp.getAltitude() > java.lang.Math.toRadians(mySource.getHorizonAngle())) && (sp.getAltitude() > maxAlt)) {
				// The Sun's altitude is compared with getTwilightAngle as returned, whereas the
				// horizon angle above is converted to radians first.
				if(ss.getAltitude()<mySource.getTwilightAngle()) {
					time = date.copy();
					maxAlt = sp.getAltitude();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		if(time!=null) {
			if((time.getMillis()>=earliest.getMillis()) && (time.getMillis()<=latest.getMillis())) {
				return time;
			}
		}
		return null;
	}

	/**
	 * Returns the visible sample nearest origin, trying origin, then +p, -p, +2p, -2p and so on,
	 * forward before backward at each distance; with period 10 the 145 samples reach 720 minutes
	 * either way. A sample counts when isVisibleTwilight accepts the Sun and object positions and
	 * it lies in the window.
	 */
	public DatePosition findFirstVisible(CelestialObject mySource, int period) {
		DatePosition date=origin.copy();
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun = new SkyCoordinate();
		SunSingleton.sunTopoEquCoord(date,raDecEqSun);
		SkyCoordinate ss=new SkyCoordinate();
		SkyCoordinate sp=new SkyCoordinate();
		int sign=1;
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (mySource.getEventKind() == 1) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEqSun, ss, ObjectCoordinatesManager.ephemerisSourceB);
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isVisibleTwilight(ss, sp, mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if((date.getMillis()>=earliest.getMillis()) && (date.getMillis()<=latest.getMillis())) {
					return date;
				}
			}
			// step alternately forward and backward, moving further away from the origin each time
			date.addToField(DurationFieldType.minutes(), sign*period);
			float flipped = sign * -1;
			// sign runs 1, -2, 3, -4: negating 1 gives -1 and adding signum(-1) gives -2, so each
			// step crosses origin and lands one period further out than the last.
			sign = (int) (flipped + Math.signum(flipped));
		}
		return null;
	}
	
	/**
	 * Same alternating search as findFirstVisible, but a sample qualifies only when isWithinLimits
	 * accepts the Sun's altitude together with each object's altitude under that object's own
	 * twilight and horizon angles. The Sun's equatorial position stays fixed at origin, and all
	 * three altitudes share one sidereal time per sample.
	 */
	public DatePosition findCommonVisible(CelestialObject obj1, CelestialObject obj2, int period) {
		DatePosition date=origin.copy();
		SkyCoordinate raDecEq1 = obj1.getEquatorialPosition(date);
		SkyCoordinate raDecEq2 = obj2.getEquatorialPosition(date);
		SkyCoordinate ss = new SkyCoordinate();
		SunSingleton.sunTopoEquCoord(date,ss);
		int sign=1;
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (obj1.getEventKind() == 1) {
				raDecEq1 = obj1.getEquatorialPosition(date);
			}
			if (obj2.getEventKind() == 1) {
				raDecEq2 = obj2.getEquatorialPosition(date);
			}
			double sidereal=AstroMath.getSiderealTime(date);
		    double h1=AstroMath.computeAltitude(sidereal, date, ss.getRightAscension(), ss.getDeclination());
		    double h2=AstroMath.computeAltitude(sidereal, date, raDecEq1.getRightAscension(), raDecEq1.getDeclination());
		    double h3=AstroMath.computeAltitude(sidereal, date, raDecEq2.getRightAscension(), raDecEq2.getDeclination());
			if (AstroMath.isWithinLimits(h1, h2, obj1.getTwilightAngle(), Math.toRadians(obj1.getHorizonAngle()))) {
				if (AstroMath.isWithinLimits(h1, h3, obj2.getTwilightAngle(), Math.toRadians(obj2.getHorizonAngle()))) {
					if((date.getMillis()>=earliest.getMillis()) && (date.getMillis()<=latest.getMillis())) {
						return date;
					}
				}
				
			}
			// step alternately forward and backward, moving further away from the origin each time
			date.addToField(DurationFieldType.minutes(), sign*period);
			float flipped = sign * -1;
			sign = (int) (flipped + Math.signum(flipped));
		}
		return null;
	}
	
	/**
	 * Sample behind the last maximum recorded by a maxHeight method; null until one records a hit,
	 * and a later call with no hit leaves the earlier value, so read it only when the returned
	 * altitude exceeds -99.
	 */
	public DatePosition getFound() {
		return found;
	}

	/**
	 * Tests the object at the origin instant only, from the place origin holds and with the
	 * object's refraction; no time scan and no window check.
	 */
	public boolean isVisible(CelestialObject mySource) {
		DatePosition lCal=origin;
		SkyCoordinate p = mySource.getEquatorialPosition(lCal);
		boolean isVisible = AstroMath.isVisibleFromPlace(lCal.getPlaceRef(), p, mySource.getRefraction());
		return isVisible;
	}

	/**
	 * Scans noon to next noon like findTransit, but returns the highest altitude that passes
	 * isVisibleTwilight as a float, or -99 when none does, and stores that sample in found.
	 * fixedPerspective true keeps the noon position even for event kind 1, and the Sun's
	 * equatorial position stays fixed at noon.
	 */
	public float maxHeight(CelestialObject mySource, DatePosition sdate, int period, boolean fixedPerspective) {
		DatePosition date=sdate.copy();
		date.setTimeFields(12, 0, 0, 0);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun=new SkyCoordinate();
		SunSingleton.sunTopoEquCoord(date,raDecEqSun);
		float maxAlt = -99.f;
		SkyCoordinate ss=new SkyCoordinate();
		SkyCoordinate sp=new SkyCoordinate();
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (mySource.getEventKind() == 1 && !fixedPerspective) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEqSun, ss, ObjectCoordinatesManager.ephemerisSourceB);
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isVisibleTwilight(ss, sp, mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if (sp.getAltitude() > maxAlt) {
					maxAlt = (float) sp.getAltitude();
					found = date.copy();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		return maxAlt;
	}

	/**
	 * Like maxHeight, but the Sun's altitudes come from lst by sample index, as in
	 * findTransitInList, and isWithinLimits decides instead of isVisibleTwilight.
	 */
	public float maxHeightInList(CelestialObject mySource, DatePosition sdate, int period, boolean fixedPerspective, ArrayList<Double> lst) {
		int i=0;
		DatePosition date=sdate.copy();
		date.setTimeFields(12, 0, 0, 0);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate p = new SkyCoordinate();
		float maxAlt = -99.f;
		for (int k = 0; java.lang.Math.abs(k) <= 24 * 60; k += period) {
			if (mySource.getEventKind() == 1 && !fixedPerspective) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEq, p, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isWithinLimits(lst.get(i), p.getAltitude(), mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if (p.getAltitude() > maxAlt) {
					maxAlt = (float) p.getAltitude();
					found = date.copy();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
			i++;
		}
		return maxAlt;
	}

	/**
	 * Scans from 14:00 of sdate's day for top minutes: 480 reaches 22:00, and 540 for comets
	 * reaches 23:00, so period 30 gives 17 or 19 samples. Otherwise it works like maxHeight,
	 * including the -99 result and the update of found.
	 */
	public float maxHeightByType(CelestialObject mySource, DatePosition sdate, int period, boolean fixedPerspective) {
		DatePosition date=sdate.copy();
		int top=480;
		if (mySource.getImageType().equals(ObjectType.Comet))
			top=540;
		date.setTimeFields(14, 0, 0, 0);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun=new SkyCoordinate();
		SunSingleton.sunTopoEquCoord(date,raDecEqSun);
		float maxAlt = -99.f;
		SkyCoordinate ss=new SkyCoordinate();
		SkyCoordinate sp=new SkyCoordinate();
		for (int k = 0; java.lang.Math.abs(k) <= top; k += period) {
			if (mySource.getEventKind() == 1 && !fixedPerspective) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEqSun, ss, ObjectCoordinatesManager.ephemerisSourceB);
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isVisibleTwilight(ss, sp, mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if (sp.getAltitude() > maxAlt) {
					maxAlt = (float) sp.getAltitude();
					found = date.copy();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		return maxAlt;
	}

	
	/**
	 * Scans a stretch that ends at 10:00 for every object: comets start at 01:00 and run 540
	 * minutes, others start at 02:00 and run 480. Otherwise it works like maxHeightByType.
	 */
	public float maxHeightByRange(CelestialObject mySource, DatePosition sdate, int period, boolean fixedPerspective) {
		DatePosition date=sdate.copy();
		int top=480;
		int start;
		if (mySource.getImageType().equals(ObjectType.Comet)) {
			start=1;
			top=540;
		} else {
			start=2;
		}
		date.setTimeFields(start, 0, 0, 0);
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate raDecEqSun=new SkyCoordinate();
		SunSingleton.sunTopoEquCoord(date,raDecEqSun);
		float maxAlt = -99.f;
		SkyCoordinate ss=new SkyCoordinate();
		SkyCoordinate sp=new SkyCoordinate();
		for (int k = 0; java.lang.Math.abs(k) <= top; k += period) {
			if (mySource.getEventKind() == 1 && !fixedPerspective) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEqSun, ss, ObjectCoordinatesManager.ephemerisSourceB);
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if (AstroMath.isVisibleTwilight(ss, sp, mySource.getTwilightAngle(), Math.toRadians(mySource.getHorizonAngle()))) {
				if (sp.getAltitude() > maxAlt) {
					maxAlt = (float) sp.getAltitude();
					found = date.copy();
				}
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		return maxAlt;
	}


	// --- added for events ---
	/** The moment nearest the origin at which the object is seen in a dark enough sky (see findFirstVisible). */
	public DatePosition findVisibleTime(CelestialObject mySource, int period) {
		return findFirstVisible(mySource, period);
	}

	/**
	 * The first moment from the origin, in steps of period minutes (backwards where period is negative) within
	 * the limits, at which the object stands above its horizon; null where it does not within a day.
	 */
	public DatePosition findAltitudeTime(CelestialObject mySource, int period) {
		DatePosition date = origin.copy();
		SkyCoordinate raDecEq = mySource.getEquatorialPosition(date);
		SkyCoordinate sp = new SkyCoordinate();
		// The counter grows by |period|, so the sample count, 1440/|period|+1, is the same for
		// either sign while date moves by the signed period; period -15 gives 97 samples reaching
		// back 24 hours before origin.
		for (int k = 0; k <= 24 * 60; k += Math.abs(period)) {
			if (mySource.getEventKind() == 1) {
				raDecEq = mySource.getEquatorialPosition(date);
			}
			AstroMath.transformPosition(date, raDecEq, sp, ObjectCoordinatesManager.ephemerisSourceB);
			if (sp.getAltitude() >= Math.toRadians(mySource.getHorizonAngle())
					&& date.getMillis() >= earliest.getMillis() && date.getMillis() <= latest.getMillis()) {
				return date;
			}
			date.addToField(DurationFieldType.minutes(), period);
		}
		return null;
	}
	// --- end events ---
}
