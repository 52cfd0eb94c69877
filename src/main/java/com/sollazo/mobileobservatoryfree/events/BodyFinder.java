package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower2;
import com.sollazo.mobileobservatoryfree.celestial.MoonPhaseCalc;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;

import java.util.ArrayList;
import java.util.List;

// The searches of the events list: those of EclipseFinder under the list's names, and the events that are no
// extreme of one quantity: the stations of a planet, the Moon's phases and crescents, the activity of the
// meteor showers and the passes of an artificial satellite.
public final class BodyFinder {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * The mean lunation in days, used to place a crescent after its new moon.
	 */
	private static final double SYNODIC_MONTH = 29.530588861;

	/**
	 * Only static searches; never instantiated.
	 */
	private BodyFinder() {
	}

	// The events list asks for the searches of EclipseFinder under these names.

	/** The next event of the given type of one object within days (see EclipseFinder.findEvent). */
	public static EventItem findBodyEvent(int type, int variant, Context context, CelestialObject object,
			CelestialObject other, DatePosition start, double days, String preferenceKey) {
		// a minor planet is missing until the minor planets database has been read
		if (object == null)
			return null;
		// The other object is passed on unchecked; it may be null.
		return EclipseFinder.findEvent(type, variant, context, object, other, start, days, preferenceKey);
	}

	/** A conjunction of two objects, or one of an object with the Sun (see EclipseFinder.findConjunction). */
	public static EventItem findAlignmentEvent(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject other, boolean findMoment, double days, boolean beyondSun) {
		// Either object may be a minor planet that has not been read yet.
		if (object == null || other == null)
			return null;
		return EclipseFinder.findConjunction(context, type, variant, start, object, other, findMoment, days, beyondSun);
	}

	/** The smallest separation (36) of two objects (see EclipseFinder.findConjunction). */
	public static EventItem findSeparationEvent(Context context, int type, int variant, DatePosition start,
			CelestialObject object, CelestialObject other, boolean findMoment, double days, boolean beyondSun) {
		// Either object may be a minor planet that has not been read yet.
		if (object == null || other == null)
			return null;
		return EclipseFinder.findConjunction(context, type, variant, start, object, other, findMoment, days, beyondSun);
	}

	/** The earliest or latest sunrise or sunset of the year (see EclipseFinder.findSunEvent). */
	public static EventItem findSunEvent(Context context, int type, int variant, DatePosition start, double days) {
		return EclipseFinder.findSunEvent(context, type, variant, start, days);
	}

	// motion in right ascension over the day around the date, positive when prograde (over a whole day the place's
	// parallax, which turns the sign of a shorter motion near the station back and forth, cancels)
	private static double motion(CelestialObject object, DatePosition date) {
		// The window runs from 12 hours before the date to 12 hours after it.
		DatePosition later = EclipseFinder.at(date, date.getMillis() + 12 * HOUR);
		// The sine of the difference keeps the sign correct across the 0/2π wrap of right
		// ascension. For example, 359° to 1° gives sin(−358°), which is positive.
		return Math.sin(object.getEquatorialPosition(later).getRightAscension()
				- object.getEquatorialPosition(EclipseFinder.at(date, date.getMillis() - 12 * HOUR)).getRightAscension());
	}

	static EventItem findStation(Context context, CelestialObject object, DatePosition start, double days,
			boolean toRetrograde) {
		// a minor planet is missing until the minor planets database has been read
		if (object == null)
			return null;
		// its own copy, as EclipseFinder's searches
		CelestialObject own = object.copy();
		// The station is where the sign of the daily motion changes; toRetrograde selects the
		// direction of that change.
		DatePosition date = EclipseFinder.findCrossing(start, days, d -> motion(own, d), toRetrograde);
		if (date == null)
			return null;
		// Measured on the copy at the found date, without sign.
		double elongation = Math.abs(EclipseFinder.elongation(own, new SunPosition(), date));
		return new StationaryEvent(context, date, elongation, object, toRetrograde);
	}

	/** The first station (the planet turns retrograde) within days after start, or null. */
	public static EventItem findFirstStationEvent(Context context, int variant, CelestialObject object,
			DatePosition start, double days) {
		// Event kind 11; when that kind is not shown for this variant, null.
		return EclipseFinder.isShown(context, variant, 11, object, null) ? findStation(context, object, start, days, true) : null;
	}

	/** The second station (the planet turns prograde again) within days after start, or null. */
	public static EventItem findSecondStationEvent(Context context, int variant, CelestialObject object,
			DatePosition start, double days) {
		// Event kind 12; when that kind is not shown for this variant, null.
		return EclipseFinder.isShown(context, variant, 12, object, null) ? findStation(context, object, start, days, false) : null;
	}

	/**
	 * True when the date lies from start to start + days inclusive; a date before start is never
	 * within.
	 */
	private static boolean isWithin(DatePosition date, DatePosition start, double days) {
		// Fractional days are truncated to whole milliseconds; for example, 1.5 days gives
		// 129600000.
		return date.getMillis() >= start.getMillis()
				&& date.getMillis() - start.getMillis() <= (long) (days * 24 * HOUR);
	}

	/** The next phase (0 new moon, 0.25 first quarter, 0.5 full moon, 0.75 last quarter) within days, or null. */
	public static EventItem findMoonPhase(Context context, int variant, DatePosition start, double phase, double days) {
		// Event kind 21, shared with the crescents.
		if (!EclipseFinder.isShown(context, variant, 21, null, null))
			return null;
		DatePosition date = new MoonPhaseCalc().computeMoonPhase(start, phase, true);
		// The next phase may lie beyond days, and then the result is null.
		return isWithin(date, start, days) ? new MoonPhaseEvent(context, date, phase) : null;
	}

	/**
	 * The next crescent at the given fraction of the lunation (0.09 the young Moon in the evening, 0.91 the old
	 * Moon in the morning) within days, counted from the new moon before it, or null.
	 */
	public static EventItem findMoonCrescent(Context context, int variant, DatePosition start, double fraction,
			double days) {
		if (!EclipseFinder.isShown(context, variant, 21, null, null))
			return null;
		// For example, 0.09 gives 0.09 × 29.5306 ≈ 2.658 days, about 63.8 hours.
		long offset = (long) (fraction * SYNODIC_MONTH * 24 * HOUR);
		// the new moon that begins the lunation of the next crescent
		DatePosition newMoon = new MoonPhaseCalc().computeMoonPhase(
				EclipseFinder.at(start, start.getMillis() - offset), 0.0, true);
		// The crescent is placed at the mean offset after the new moon.
		DatePosition date = EclipseFinder.at(newMoon, newMoon.getMillis() + offset);
		return isWithin(date, start, days) ? new MoonPhaseEvent(context, date, fraction) : null;
	}

	// the date moved to the first year in which it does not lie before start
	private static DatePosition nextOccurrence(DatePosition date, DatePosition start) {
		// A copy; the date given is left unchanged.
		DatePosition next = date.copy();
		// Whole years are added until the date is at or after start; a date already after start is
		// returned as it is.
		while (next.getMillis() < start.getMillis())
			next.addToField(DurationFieldType.years(), 1);
		return next;
	}

	/**
	 * Adds the start of the activity and the maximum of the meteor shower when they fall within days after start.
	 * Their value is the greatest altitude of the radiant at the place in degrees, 0 where it does not rise.
	 */
	public static void addMeteorShowerEvents(Context context, int variant, DatePosition start, MeteorShower2 shower,
			int days, EventList events, boolean onlyVisible) {
		MeteorShower parent = shower.getParent();
		double latitude = start.getPlaceLatitude();
		// The radiant's altitude at culmination, 90 − |latitude − declination|, with 0 as the
		// floor. For example, latitude 50 and declination 58 give 82.
		double radiantAltitude = Math.max(0.0, 90.0 - Math.abs(latitude - Math.toDegrees(parent.getDec())));
		// && binds first: the shower is skipped when its radiant never rises and only visible
		// events are asked for, or when kind 22 is not shown.
		if (onlyVisible && radiantAltitude <= 0.0 || !EclipseFinder.isShown(context, variant, 22, shower, null))
			return;
		// The activity start and the peak are each moved to their next yearly occurrence at or
		// after start.
		DatePosition begin = nextOccurrence(parent.getActivityType(), start);
		if (isWithin(begin, start, days))
			events.addEvent(new MeteorShowerFrom(context, begin, radiantAltitude, shower));
		DatePosition peak = nextOccurrence(parent.getPeak(), start);
		if (isWithin(peak, start, days))
			events.addEvent(new MeteorShowerMax(context, peak, radiantAltitude, shower));
	}

	// altitude of the object above the horizon of the date's place, degrees
	private static double altitude(CelestialObject object, DatePosition date) {
		// The position is taken at the date itself, so for a satellite it moves with each sampled
		// minute.
		return Math.toDegrees(AstroMath.altitudeOf(AstroMath.getLocalSiderealTime(date),
				Math.toRadians(date.getPlaceLatitude()), object.getEquatorialPosition(date).getRightAscension(),
				object.getEquatorialPosition(date).getDeclination()));
	}

	/**
	 * The passes of an artificial satellite over the place within days after start (or until end where given):
	 * each from its rise to its set above the horizon, at its culmination; a pass counts as visible when the
	 * Sun stands 6 degrees or more below the horizon at the culmination.
	 */
	public static List<EventItem> findSatellitePasses(Context context, CelestialObject satellite, int variant,
			DatePosition start, double days, DatePosition end) {
		List<EventItem> passes = new ArrayList<>();
		// An empty list, never null, when there is no satellite or kind 38 is not shown.
		if (satellite == null || !EclipseFinder.isShown(context, variant, 38, satellite, null))
			return passes;
		final long minute = 60000L;
		// When end is given, it takes precedence over days.
		long last = end != null ? end.getMillis() : start.getMillis() + (long) (days * 24 * HOUR);
		SunPosition sun = new SunPosition();
		DatePosition rise = null, culmination = null;
		double highest = 0.0;
		// Sampled once a minute, so rise, culmination and set are accurate to one minute. A pass
		// that is still above the horizon at last is not added.
		for (long t = start.getMillis(); t <= last; t += minute) {
			DatePosition date = EclipseFinder.at(start, t);
			double altitude = altitude(satellite, date);
			// The first sample above the horizon opens a pass; the highest sample seen after it is
			// the culmination.
			if (altitude > 0.0) {
				if (rise == null) {
					rise = date;
					highest = altitude;
					culmination = date;
				} else if (altitude > highest) {
					highest = altitude;
					culmination = date;
				}
			} else if (rise != null) {
				// The Sun's altitude is taken at the culmination, not at the rise or set.
				boolean darkSky = altitude(sun, culmination) < -6.0;
				// The set is the first sample back at or below the horizon.
				passes.add(new SatellitePassEvent(context, culmination, highest, satellite, rise, date, darkSky));
				rise = null;
			}
		}
		return passes;
	}

	// The dates of the calendar at the place (the Sun's perigee and apogee, the Earth's apsides, and the earliest
	// and latest sunrises and sunsets are searched by findBodyEvent and findSunEvent).

	/**
	 * The next change of the place's clocks to or from daylight saving time within days after start (the moment of
	 * the change, with the new offset from UTC in hours), or null where the zone keeps its offset.
	 */
	public static EventItem findCalendarEvents(Context context, DatePosition start, double days) {
		DateTimeZone zone = start.getZone();
		// The same millis come back when the zone has no later transition, and then the result is
		// null.
		long change = zone.nextTransition(start.getMillis());
		if (change == start.getMillis() || !isWithin(EclipseFinder.at(start, change), start, days))
			return null;
		// Offset in hours; for example, 7200000 ms / 3600000 gives 2.0.
		return new SpecialDateEvent(context, 33, EclipseFinder.at(start, change), zone.getOffset(change) / (double) HOUR);
	}

	// hours from sunrise to sunset of the day, NaN where the Sun does not rise and set
	private static double dayLength(SunPosition sun, DatePosition day) {
		PlanetEvent rise = sun.computeRiseTime(day);
		PlanetEvent set = sun.computeSetTime(day);
		// Invalid on days without sunrise or sunset, as in polar day or night.
		if (!rise.isValid() || !set.isValid())
			return Double.NaN;
		// The angles are times of day in hours, so the difference is the day length.
		return set.getAngle() - rise.getAngle();
	}

	/**
	 * The equilux within days after start: the day on which sunrise and sunset lie 12 hours apart at the place
	 * (some days before the March and after the September equinox, refraction and the Sun's disc making the day
	 * longer), at its sunset, with the length of the day in hours; or null.
	 */
	public static EventItem findSpecialDates(Context context, DatePosition start, double days) {
		SunPosition sun = new SunPosition();
		DatePosition day = start.copy();
		double before = dayLength(sun, day);
		// Steps one day at a time for the whole days in days; no event is reported on the start
		// day alone.
		for (int i = 1; i <= (int) days; i++) {
			DatePosition next = EclipseFinder.at(day, day.getMillis() + 24 * HOUR);
			double length = dayLength(sun, next);
			// The product is ≤ 0 when 12 hours lies between the two days' lengths. A NaN makes the
			// comparison false, so days without sunrise or sunset are passed over.
			if ((before - 12.0) * (length - 12.0) <= 0.0) {
				// The day whose length is nearer 12 hours is chosen; a tie goes to the later day.
				DatePosition equilux = Math.abs(before - 12.0) < Math.abs(length - 12.0) ? day : next;
				double hours = Math.abs(before - 12.0) < Math.abs(length - 12.0) ? before : length;
				// The time is moved to that day's sunset.
				equilux.setTimeOfDay(sun.computeSetTime(equilux).getAngle());
				return new SpecialDateEvent(context, 39, equilux, hours);
			}
			// The next pair reuses this day's length instead of computing it again.
			day = next;
			before = length;
		}
		return null;
	}
}
