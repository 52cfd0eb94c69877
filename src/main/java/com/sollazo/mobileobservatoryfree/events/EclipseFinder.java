package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.DistanceMath;
import com.sollazo.mobileobservatoryfree.celestial.FixedSkyObject;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;

import java.util.List;

// Searches the moment of an event: the extreme of a quantity of one object (distance, brightness,
// declination, libration, elongation), a node passage, or the smallest separation of two objects.
// The search steps through the period, brackets the first extreme and refines it to a minute.
public final class EclipseFinder {

	/**
	 * One minute in milliseconds, and also the width at which both refinements stop.
	 */
	private static final long MINUTE = 60000L;
	// mean obliquity of the ecliptic (J2000)
	private static final double OBLIQUITY = Math.toRadians(23.4392911);

	/**
	 * Called many times per search; an implementation may move the object it reads to the probed
	 * date.
	 */
	interface Quantity {
		double at(DatePosition date);
	}

	private EclipseFinder() {
	}

	// step of the search: a day, or less for short periods, so that an extreme is bracketed
	static long stepMillis(double days) {
		// Example: 10 days gives half a day (12 hours), 20 days or more a whole day, and 0 days
		// the one-minute floor.
		return Math.max(MINUTE, (long) (Math.min(1.0, days / 20.0) * 24 * 60 * MINUTE)); // no search moves by nothing when no days are left
	}

	/**
	 * A copy set to millis, so start itself is never moved.
	 */
	static DatePosition at(DatePosition start, long millis) {
		DatePosition date = start.copy();
		date.setMillis(millis);
		return date;
	}

	// first maximum (sign 1) or minimum (sign -1) of q after start, within days
	static DatePosition findExtreme(DatePosition start, double days, Quantity q, int sign) {
		long step = stepMillis(days);
		long t0 = start.getMillis();
		long end = t0 + (long) (days * 24 * 60 * MINUTE);
		// The sign turns a minimum into a maximum, so one test serves both.
		double v0 = sign * q.at(at(start, t0));
		double v1 = sign * q.at(at(start, t0 + step));
		// Sampling runs one step past end so an extreme in the last step can still be bracketed.
		// An extreme at start itself is never reported, as the test needs a rise before it.
		for (long t = t0 + 2 * step; t <= end + step; t += step) {
			double v2 = sign * q.at(at(start, t));
			// A strict rise and then no further rise; the bracket is the two steps around v1.
			if (v1 > v0 && v1 >= v2)
				return refineExtreme(start, t - 2 * step, t, q, sign);
			v0 = v1;
			v1 = v2;
		}
		return null;
	}

	// golden-section search of the extreme inside [a, b]
	private static DatePosition refineExtreme(DatePosition start, long a, long b, Quantity q, int sign) {
		// The golden-section ratio, about 0.618: each round keeps that share of the interval and
		// reuses one evaluation. A two-day bracket (2880 minutes) needs about 17 rounds to get
		// under a minute.
		final double g = (Math.sqrt(5.0) - 1.0) / 2.0;
		double lo = a, hi = b;
		double x1 = hi - g * (hi - lo), x2 = lo + g * (hi - lo);
		// Probe times are cast down to whole milliseconds.
		double f1 = sign * q.at(at(start, (long) x1)), f2 = sign * q.at(at(start, (long) x2));
		while (hi - lo > MINUTE) {
			if (f1 > f2) {
				hi = x2;
				x2 = x1;
				f2 = f1;
				x1 = hi - g * (hi - lo);
				f1 = sign * q.at(at(start, (long) x1));
			} else {
				lo = x1;
				x1 = x2;
				f1 = f2;
				x2 = lo + g * (hi - lo);
				f2 = sign * q.at(at(start, (long) x2));
			}
		}
		// The midpoint of the last interval, which is less than a minute wide.
		return at(start, (long) ((lo + hi) / 2));
	}

	// first passage of q from positive to negative (falling) or from negative to positive
	static DatePosition findCrossing(DatePosition start, double days, Quantity q, boolean falling) {
		long step = stepMillis(days);
		long t0 = start.getMillis();
		long end = t0 + (long) (days * 24 * 60 * MINUTE);
		double v0 = q.at(at(start, t0));
		// Unlike findExtreme, sampling stops at end.
		for (long t = t0 + step; t <= end; t += step) {
			double v1 = q.at(at(start, t));
			// The earlier sample must be strictly on the starting side while the later may be
			// zero, so a zero at start itself is not reported.
			if (falling ? (v0 > 0 && v1 <= 0) : (v0 < 0 && v1 >= 0)) {
				long lo = t - step, hi = t;
				while (hi - lo > MINUTE) {
					long mid = (lo + hi) / 2;
					double vm = q.at(at(start, mid));
					// Keeps lo on the starting side of zero and hi on the other, halving until
					// they are a minute apart.
					if (falling == (vm > 0))
						lo = mid;
					else
						hi = mid;
				}
				return at(start, (lo + hi) / 2);
			}
			v0 = v1;
		}
		return null;
	}

	static double separation(CelestialObject a, CelestialObject b, DatePosition date) {
		SkyCoordinate ca = a.getEquatorialPosition(date);
		SkyCoordinate cb = b.getEquatorialPosition(date);
		return Math.toDegrees(DistanceMath.angularSeparation(ca, cb));
	}

	private static double distanceSun(CelestialObject a, DatePosition date) {
		// The distance getter takes no date, so the position is computed for the date first.
		a.getCoordinates(date);
		return a.getDistanceSun();
	}

	static double distanceEarth(CelestialObject a, DatePosition date) {
		a.getCoordinates(date);
		return a.getDistanceEarth();
	}

	private static double declination(CelestialObject a, DatePosition date) {
		return Math.toDegrees(a.getEquatorialPosition(date).getDeclination());
	}

	// ecliptic latitude from the equatorial position
	private static double eclipticLatitude(CelestialObject a, DatePosition date) {
		SkyCoordinate eq = a.getEquatorialPosition(date);
		double ra = eq.getRightAscension(), dec = eq.getDeclination();
		// sin β = sin δ cos ε − cos δ sin ε sin α, with ε the mean obliquity above.
		return Math.toDegrees(Math.asin(Math.sin(dec) * Math.cos(OBLIQUITY)
				- Math.cos(dec) * Math.sin(OBLIQUITY) * Math.sin(ra)));
	}

	// elongation from the Sun, positive east of the Sun (evening sky), negative west (morning sky)
	static double elongation(CelestialObject a, CelestialObject sun, DatePosition date) {
		SkyCoordinate eq = a.getEquatorialPosition(date);
		double ra = eq.getRightAscension();
		SkyCoordinate sunEq = sun.getEquatorialPosition(date);
		// Only the sign of the sine is used, so right ascensions on either side of 0h compare
		// correctly, and the size comes from the separation. At zero difference the sign, and so
		// the result, is 0.
		double east = Math.sin(ra - sunEq.getRightAscension());
		return Math.signum(east) * separation(a, sun, date);
	}

	// Hour angle of the Sun at the end of the evening twilight (the Sun 12 degrees below the horizon),
	// radians; pi where the Sun stays above that altitude all day, 0 where it stays below.
	static double twilightHourAngle(DatePosition date, double sunDeclination) {
		double latitude = Math.toRadians(date.getPlaceLatitude());
		// With φ the latitude and δ the Sun's declination: cos H = (sin(−12°) − sin φ sin δ) /
		// (cos φ cos δ).
		double cosH = (Math.sin(Math.toRadians(-12.0)) - Math.sin(latitude) * Math.sin(sunDeclination))
				/ (Math.cos(latitude) * Math.cos(sunDeclination));
		// Clamped so acos never gets a value outside [-1, 1]: below −1 gives pi, above 1 gives 0.
		return Math.acos(Math.max(-1.0, Math.min(1.0, cosH)));
	}

	// Right ascension of the object less the one that culminates at the end of the evening twilight
	// (evening) or at the start of the morning twilight; it falls through zero on the day of the best visibility.
	private static double culminationOffset(CelestialObject a, CelestialObject sun, DatePosition date, boolean evening) {
		SkyCoordinate sunEq = sun.getEquatorialPosition(date);
		double h = twilightHourAngle(date, sunEq.getDeclination());
		// The right ascension culminating while the Sun stands at hour angle h is the Sun's right
		// ascension plus h, or minus h in the morning.
		double culminating = sunEq.getRightAscension() + (evening ? h : -h);
		// Not wrapped to a range, because callers take only its sine or cosine.
		return a.getEquatorialPosition(date).getRightAscension() - culminating;
	}

	// Altitude of the object, degrees, at the end of the evening twilight (evening) or at the start of the
	// morning twilight of the date's day.
	private static double twilightAltitude(CelestialObject a, CelestialObject sun, DatePosition date, boolean evening) {
		SkyCoordinate sunEq = sun.getEquatorialPosition(date);
		SkyCoordinate eq = a.getEquatorialPosition(date);
		double sunHourAngle = twilightHourAngle(date, sunEq.getDeclination());
		// The object's hour angle is the local sidereal time (the Sun's right ascension plus its
		// hour angle) less the object's right ascension.
		double hourAngle = (evening ? sunHourAngle : -sunHourAngle) + sunEq.getRightAscension() - eq.getRightAscension();
		double latitude = Math.toRadians(date.getPlaceLatitude());
		return Math.toDegrees(Math.asin(Math.sin(latitude) * Math.sin(eq.getDeclination())
				+ Math.cos(latitude) * Math.cos(eq.getDeclination()) * Math.cos(hourAngle)));
	}

	private static double librationLongitude(MoonPosition libration, DatePosition date) {
		// One MoonPosition serves all the probes of a search, so each read sets the date just
		// before it.
		libration.setTarget(date);
		return Math.toDegrees(libration.getAzimuth());
	}

	private static double librationLatitude(MoonPosition libration, DatePosition date) {
		libration.setTarget(date);
		return Math.toDegrees(libration.getAltitude());
	}

	private static boolean isEnabled(Context context, String preferenceKey) {
		// A null key has no switch and counts as on, and an unset preference counts as on too.
		return preferenceKey == null
				|| PreferenceManager.getDefaultSharedPreferences(context).getBoolean(preferenceKey, true);
	}

	private static final String NOTIFICATIONS_KEY = "preferenceShowNotificationsEvent";

	/**
	 * The switch of the notification settings that shows the event of the code (a searched type or an item's code)
	 * in the daily notification (variant 3), null for the other lists and for the kinds no switch names (seasons,
	 * eclipses, calendar dates). A code shared by two kinds tells them by the objects: an opposition of a star or
	 * constellation or of a planet, a conjunction with the Moon, with the Sun or of two planets (or a planet and a star).
	 */
	static String notificationKey(int variant, int type, CelestialObject object, CelestialObject other) {
		// Only the notifications (variant 3) have switches; the other lists get null, which
		// isEnabled treats as on.
		if (variant != 3)
			return null;
		switch (type) {
			case 0: case 1: return NOTIFICATIONS_KEY + "PerAphelion";
			case 2: case 3: return NOTIFICATIONS_KEY + "PeroApogee";
			case 4: return NOTIFICATIONS_KEY + "Brilliance";
			case 5: case 6: return NOTIFICATIONS_KEY + "MaxElongation";
			// Type 8 of a FixedSkyObject is an opposition of a star or constellation.
			case 8: return NOTIFICATIONS_KEY + (object instanceof FixedSkyObject ? "OppositionStarsConstellations" : "PlanetaryConstellations");
			case 9: case 10: case 18: return NOTIFICATIONS_KEY + "PlanetaryConstellations";
			case 11: case 12: return NOTIFICATIONS_KEY + "Stationary";
			case 13: case 14: case 15: case 16: return NOTIFICATIONS_KEY + "SunRiseSet";
			// The Moon is checked first, so a conjunction of the Moon with the Sun counts as
			// ConjunctionMoon.
			case 17: return NOTIFICATIONS_KEY + (object instanceof MoonCalculator || other instanceof MoonCalculator ? "ConjunctionMoon"
					: object instanceof SunCalculator || other instanceof SunCalculator ? "PlanetaryConstellations" : "ConjunctionPlanets");
			case 19: case 20: case 40: case 41: case 42: case 43: return NOTIFICATIONS_KEY + "MorningEveningVisibility";
			case 21: return NOTIFICATIONS_KEY + "MoonPhases";
			case 22: return NOTIFICATIONS_KEY + "MeteorShowers";
			case 23: case 24: case 25: case 26: case 27: case 28: return NOTIFICATIONS_KEY + "MoonOther";
			case 36: return NOTIFICATIONS_KEY + "SmallestSeparation";
			case 38: return NOTIFICATIONS_KEY + "ISS";
			default: return null;
		}
	}

	/** Whether the list of the variant asks for the event of the code (see notificationKey). */
	static boolean isShown(Context context, int variant, int type, CelestialObject object, CelestialObject other) {
		return isEnabled(context, notificationKey(variant, type, object, other));
	}

	/**
	 * Finds the next event of the given type of one object after start, within days (variant is the
	 * caller's list: 0 the Moon page, 1 all events, 2 an object's page, 3 the notifications). other is the
	 * second object where the event has one (the Sun for an eclipse). Returns null when the event
	 * is switched off by its preference or, in the notifications, by its switch (notificationKey), not found in the period, or of a type without an item.
	 */
	public static EventItem findEvent(int type, int variant, Context context, CelestialObject searched,
			CelestialObject second, DatePosition start, double days, String preferenceKey) {
		// The object's own preference is checked before the notification switch.
		if (!isEnabled(context, preferenceKey) || !isShown(context, variant, type, searched, second))
			return null;
		// the search steps its own copies: the shared objects are set up by other tasks at the same time (the lists'
		// rows, the page's other tabs)
		final CelestialObject object = searched.copy();
		final CelestialObject other = second == null ? null : second.copy();
		// The Sun of the searches is the second object when one is given, otherwise a new
		// SunPosition.
		final CelestialObject sun = other != null ? other : new SunPosition();
		// Only the libration types use it.
		final MoonPosition libration = new MoonPosition();
		DatePosition date;
		switch (type) {
			case 0: // perihelion
				date = findExtreme(start, days, d -> distanceSun(object, d), -1);
				return date == null ? null : new PerihelionEvent(context, date, distanceSun(object, date), object, sun);
			case 2: // perigee
				date = findExtreme(start, days, d -> distanceEarth(object, d), -1);
				return date == null ? null : new PerigeeEvent(context, date, distanceEarth(object, date), object, sun);
			case 8: // opposition: the object stands opposite the Sun in right ascension and culminates at midnight
				// sin(Δα − π) falls through zero where Δα passes 180° while decreasing, and also
				// where Δα passes 0° while increasing.
				date = findCrossing(start, days, d -> Math.sin(object.getEquatorialPosition(d).getRightAscension()
						- sun.getEquatorialPosition(d).getRightAscension() - Math.PI), true);
				// Keeps a crossing only near 180°, where the cosine is at most 0: 180° gives −1,
				// while 0° gives 1 and is dropped. Only the first crossing is tested.
				return date == null || Math.cos(object.getEquatorialPosition(date).getRightAscension()
						- sun.getEquatorialPosition(date).getRightAscension()) > 0 ? null
						: new OppositionEvent(context, date, separation(object, sun, date), object, sun);
			case 42: // best morning visibility: the object culminates at the start of the morning twilight
			case 43: // best evening visibility: the object culminates at the end of the evening twilight
				final boolean evening = type == 43;
				// falling for the planets and stars, which the Sun overtakes; rising for the faster Moon
				Quantity offset = d -> Math.sin(culminationOffset(object, sun, d, evening));
				DatePosition falling = findCrossing(start, days, offset, true);
				DatePosition rising = findCrossing(start, days, offset, false);
				// A crossing where the object culminates half a day off (cosine below 0) is
				// dropped.
				if (falling != null && Math.cos(culminationOffset(object, sun, falling, evening)) < 0)
					falling = null;
				if (rising != null && Math.cos(culminationOffset(object, sun, rising, evening)) < 0)
					rising = null;
				// The earlier of the two kept crossings, or null when neither is kept.
				date = rising == null || (falling != null && falling.getMillis() < rising.getMillis()) ? falling : rising;
				if (date == null)
					return null;
				return evening ? new BestEveningVisibilityEvent(context, date, object)
						: new BestMorningVisibilityEvent(context, date, object);
			case 5: // greatest eastern elongation, seen after sunset
				date = findExtreme(start, days, d -> elongation(object, sun, d), 1);
				// Only a positive (eastern) maximum counts.
				return date == null || elongation(object, sun, date) < 0 ? null
						: new GreatestElongationEvent(context, 5, date, elongation(object, sun, date), object, sun);
			case 6: // greatest western elongation, seen before sunrise
				date = findExtreme(start, days, d -> elongation(object, sun, d), -1);
				// The minimum must be negative (western), and the item gets it as a positive
				// value.
				return date == null || elongation(object, sun, date) > 0 ? null
						: new GreatestElongationEvent(context, 6, date, -elongation(object, sun, date), object, sun);
			// the stations of an inferior planet (Mercury, Venus); those of a superior planet are its first and
			// second station (BodyFinder.findFirstStationEvent/findSecondStationEvent), which the events list adds
			case 11: // stationary, then retrograde
				// A distance from the Sun below 1.0 is taken as an inferior planet; other objects
				// get null here.
				return distanceSun(object, start) < 1.0 ? BodyFinder.findStation(context, object, start, days, true) : null;
			case 12: // stationary, then prograde
				return distanceSun(object, start) < 1.0 ? BodyFinder.findStation(context, object, start, days, false) : null;
			case 1: // aphelion
				date = findExtreme(start, days, d -> distanceSun(object, d), 1);
				return date == null ? null : new AphelionEvent(context, date, distanceSun(object, date), object, sun);
			case 3: // apogee
				date = findExtreme(start, days, d -> distanceEarth(object, d), 1);
				return date == null ? null : new ApogaeumEvent(context, date, distanceEarth(object, date), object, other);
			case 4: // greatest brightness
				date = findExtreme(start, days, d -> {
					object.getCoordinates(d);
					return object.getMagnitude();
				}, -1);
				if (date == null)
					return null;
				// The search left the copy at its last probe, so the magnitude is computed again
				// for the found date.
				object.getCoordinates(date);
				return new MaxBrightness(context, date, object.getMagnitude(), object);
			case 23: // ascending node: the ecliptic latitude turns positive
				date = findCrossing(start, days, d -> eclipticLatitude(object, d), false);
				return date == null ? null : new AscendingNode(context, date, elongation(object, sun, date), object);
			case 24: // descending node: the ecliptic latitude turns negative
				date = findCrossing(start, days, d -> eclipticLatitude(object, d), true);
				return date == null ? null : new DescendingNode(context, date, elongation(object, sun, date), object);
			case 25: // libration in longitude
				// The absolute value finds the extreme on either side, and the item gets the
				// signed value.
				date = findExtreme(start, days, d -> Math.abs(librationLongitude(libration, d)), 1);
				return date == null ? null : new LibrationItem(context, date, librationLongitude(libration, date));
			case 26: // libration in latitude
				date = findExtreme(start, days, d -> Math.abs(librationLatitude(libration, d)), 1);
				return date == null ? null : new LibrationLatitudeEvent(context, date, librationLatitude(libration, date));
			case 27: // greatest total libration
				date = findExtreme(start, days, d -> Math.hypot(librationLongitude(libration, d),
						librationLatitude(libration, d)), 1);
				return date == null ? null : new LibrationExtremumEvent(context, date,
						Math.hypot(librationLongitude(libration, date), librationLatitude(libration, date)));
			case 28: // greatest declination, north or south
				// Finds north or south alike, and the item gets the signed declination.
				date = findExtreme(start, days, d -> Math.abs(declination(object, d)), 1);
				return date == null ? null : new MaxDeclination(context, date, declination(object, date));
			case 37: // greatest eclipse: the smallest separation of the object and the Sun
				date = findExtreme(start, days, d -> separation(object, sun, d), -1);
				return date == null ? null : new Conjunction(context, date, separation(object, sun, date), sun, object, false);
			case 40: // best morning observation: the object highest at the start of the morning twilight
			case 41: // best evening observation: the object highest at the end of the evening twilight
				final boolean inEvening = type == 41;
				date = findExtreme(start, days, d -> twilightAltitude(object, sun, d, inEvening), 1);
				// Returned only when the object stands above the horizon at that twilight.
				if (date == null || twilightAltitude(object, sun, date, inEvening) <= 0)
					return null;
				return inEvening ? new BestEveningObservationEvent(context, date, twilightAltitude(object, sun, date, true), object)
						: new BestMorningObservationEvent(context, date, twilightAltitude(object, sun, date, false), object);
			default:
				return null;
		}
	}

	/**
	 * Finds the next smallest separation of two objects after start within days: a conjunction in right ascension (17),
	 * a superior (9, the object beyond the Sun) or inferior (10, the object before the Sun) conjunction with the Sun,
	 * a solar conjunction (18) or an appulse of two objects (36).
	 * findMoment also looks for the moment at which both are visible.
	 */
	public static EventItem findConjunction(Context context, int type, int variant, DatePosition start,
			CelestialObject searched, CelestialObject second, boolean findMoment, double days, boolean beyondSun) {
		// Only the switch is checked here, with no preferenceKey; second must not be null.
		if (!isShown(context, variant, type, searched, second))
			return null;
		// its own copies, as findEvent
		final CelestialObject object = searched.copy();
		final CelestialObject other = second.copy();
		if (type == 17) {
			// conjunction in right ascension: the difference of the right ascensions changes sign
			Quantity ra = d -> Math.sin(object.getEquatorialPosition(d).getRightAscension()
					- other.getEquatorialPosition(d).getRightAscension());
			DatePosition rising = findCrossing(start, days, ra, false);
			DatePosition falling = findCrossing(start, days, ra, true);
			// a crossing of the opposite point (opposition in right ascension) is no conjunction
			if (rising != null && separation(object, other, rising) > 90.0)
				rising = null;
			if (falling != null && separation(object, other, falling) > 90.0)
				falling = null;
			DatePosition date = rising == null || (falling != null && falling.getMillis() < rising.getMillis()) ? falling : rising;
			if (date == null)
				return null;
			// Here other is passed before object.
			return new Conjunction(context, date, separation(object, other, date), other, object, findMoment);
		}
		DatePosition from = start.copy();
		long end = start.getMillis() + (long) (days * 24 * 60 * MINUTE);
		// Each pass takes the next smallest separation, and one that does not fit the type moves
		// the search on.
		while (from.getMillis() < end) {
			double left = (end - from.getMillis()) / (24.0 * 60 * MINUTE);
			DatePosition date = findExtreme(from, left, d -> separation(object, other, d), -1);
			if (date == null)
				return null;
			double separation = separation(object, other, date);
			switch (type) {
				case 9:
					// superior conjunction: the object stands farther than the Sun
					if (!beyondSun || distanceEarth(object, date) > distanceEarth(other, date))
						return new SuperiorConjunctionEvent(context, date, separation, object, other);
					break;
				case 10:
					// inferior conjunction: the object passes between the Earth and the Sun
					if (distanceEarth(object, date) < distanceEarth(other, date))
						return new InferiorConjunctionEvent(context, date, separation, object, other);
					break;
				case 18:
					return new SolarConjunctionEvent(context, date, separation, other, object);
				case 36:
					// appulse: the smallest separation of the two objects as they pass each other, their right ascensions
					// becoming equal (a conjunction as in 17) between the greatest separations before and after it; a
					// smallest separation without a passing (one object at its station) is none
					DatePosition before = findExtreme(from, left, d -> separation(object, other, d), 1);
					DatePosition after = findExtreme(date, (end - date.getMillis()) / (24.0 * 60 * MINUTE), d -> separation(object, other, d), 1);
					if (meet(object, other, before != null && before.getMillis() < date.getMillis() ? before : from,
							after != null ? after.getMillis() : end))
						return new AppulseEvent(context, date, separation, other, object, findMoment);
					break;
				default:
					return null;
			}
			// The next pass starts one search step after the rejected minimum; for 365 days that
			// step is a day.
			from = at(date, date.getMillis() + stepMillis(days));
		}
		return null;
	}

	// whether the right ascensions of the two objects become equal between from and to (a conjunction, not an opposition)
	private static boolean meet(final CelestialObject object, final CelestialObject other, DatePosition from, long to) {
		Quantity ra = d -> Math.sin(object.getEquatorialPosition(d).getRightAscension()
				- other.getEquatorialPosition(d).getRightAscension());
		double days = (to - from.getMillis()) / (24.0 * 60 * MINUTE);
		DatePosition rising = findCrossing(from, days, ra, false);
		DatePosition falling = findCrossing(from, days, ra, true);
		// && binds before ||, so this is true when either crossing lies within 90°.
		return rising != null && separation(object, other, rising) <= 90.0 || falling != null && separation(object, other, falling) <= 90.0;
	}

	/**
	 * Finds a special sunrise or sunset within days after start: the earliest (13) or latest (14) sunrise, the
	 * earliest (15) or latest (16) sunset of the year. Returns null for another kind, when the extreme falls on an
	 * end of the period (it lies outside) or when the Sun does not rise or set in the period.
	 */
	public static EventItem findSunEvent(Context context, int type, int variant, DatePosition start, double days) {
		// Types 13 to 16 only.
		if (type < 13 || type > 16 || !isShown(context, variant, type, null, null))
			return null;
		boolean sunset = type >= 15;
		// −1 picks the smallest value (earliest), 1 the largest (latest).
		int sign = type == 13 || type == 15 ? -1 : 1;
		CelestialObject sun = new SunPosition();
		DatePosition best = null;
		double bestHours = 0.0;
		DatePosition day = start.copy();
		// Samples days + 1 days from start, with a fractional days cut down.
		for (int i = 0; i <= (int) days; i++) {
			PlanetEvent event = sunset ? sun.computeSetTime(day) : sun.computeRiseTime(day);
			// The comparison is strict, so among equal values the first day is kept; a day without
			// a rise or set is skipped.
			if (event.isValid() && (best == null || sign * event.getAngle() > sign * bestHours)) {
				bestHours = event.getAngle();
				best = day.copy();
			}
			// Exactly 24 hours later; after the loop, day is one past the last sample.
			day = at(day, day.getMillis() + 24 * 60 * MINUTE);
		}
		// the extreme lies inside the period, not at its ends
		if (best == null || best.isWithinDays(start, 1) || best.isWithinDays(day, 2))
			return null;
		// The best day gets the time of its rise or set.
		best.setTimeOfDay(bestHours);
		return type == 13 ? new EarliestSunrise(context, best) : new SunRiseSetEvent(context, type, best);
	}

	// The entry points below carry the names under which the object pages (celestial, fragments) ask for the
	// same searches.

	/** findEvent for the object pages (whole days). */
	public static EventItem findEvents(int type, int variant, Context context, CelestialObject object,
			CelestialObject other, DatePosition start, int days, String preferenceKey) {
		return findEvent(type, variant, context, object, other, start, days, preferenceKey);
	}

	/** The Moon's events of an object page (best visibility 42/43 and the others of findEvent). */
	public static EventItem findMoonEvents(int type, int variant, Context context, CelestialObject object,
			CelestialObject other, DatePosition start, int days, String preferenceKey) {
		return findEvent(type, variant, context, object, other, start, days, preferenceKey);
	}

	/** The greatest eclipse (37): the smallest separation of the object (the Moon) and the Sun. */
	public static EventItem findEclipse(int type, int variant, Context context, CelestialObject object,
			CelestialObject sun, DatePosition start, double days, String preferenceKey) {
		return findEvent(type, variant, context, object, sun, start, days, preferenceKey);
	}

	/** A conjunction (17) of the object with another one on an object page. */
	public static EventItem findEvents(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject other, boolean findMoment, int days, boolean beyondSun) {
		return findConjunction(context, type, variant, start, object, other, findMoment, days, beyondSun);
	}

	/** The smallest separation (36) of the object and another one on an object page. */
	public static EventItem findEventsByOffset(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject other, boolean findMoment, int days, boolean beyondSun) {
		return findConjunction(context, type, variant, start, object, other, findMoment, days, beyondSun);
	}

	/** The smallest separation (36) of two objects. */
	public static EventItem findAppulse(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject other, boolean findMoment, double days, boolean beyondSun) {
		return findConjunction(context, type, variant, start, object, other, findMoment, days, beyondSun);
	}

	/** The smallest separation (36) of two objects. */
	public static EventItem findApproach(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject other, boolean findMoment, double days, boolean beyondSun) {
		return findConjunction(context, type, variant, start, object, other, findMoment, days, beyondSun);
	}

	/** The inferior conjunction (10) of Mercury or Venus with the Sun. */
	public static EventItem findInferiorConjunction(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject sun, boolean findMoment, double days, boolean beyondSun) {
		return findConjunction(context, type, variant, start, object, sun, findMoment, days, beyondSun);
	}

	/** The next phase of the Moon (0, 0.25, 0.5, 0.75) within days. */
	public static EventItem findPhase(Context context, int variant, DatePosition start, double phase, double days) {
		return BodyFinder.findMoonPhase(context, variant, start, phase, days);
	}

	/** The passes of an artificial satellite over the place within days (the progress bar is not advanced). */
	public static List<EventItem> findEvents(Context context, CelestialObject satellite, int variant,
			DatePosition start, double days, TextProgressBar progressBar) {
		// The progress bar is not passed on.
		return BodyFinder.findSatellitePasses(context, satellite, variant, start, days, null);
	}
}
