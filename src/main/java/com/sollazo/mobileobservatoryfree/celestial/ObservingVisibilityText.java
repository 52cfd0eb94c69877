/*
 * Builds a localized text telling when a celestial object can be observed on the night around a
 * chosen date. updateForDate samples the Sun's and the object's horizontal positions over 24 hours
 * starting at noon. It stores flags and numbers for visibility near sunset, twilight, midnight and
 * sunrise, the highest altitude reached while the Sun is below the twilight angle, and how rising
 * and setting relate to midnight, and can look up to 200 days ahead for a later observable date.
 * describeVisibility and describeVisibilityDetailed only read that shared state, so updateForDate
 * must run first for each date. All three return at once for objects whose basis type is 100.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds per-date results in mutable fields that updateForDate overwrites and the describe methods
 * read, so one instance describes one date at a time.
 */
public final class ObservingVisibilityText {
    private final Context context;
    private final CelestialObject celestialObject;
    private Constellation constellation;
    /**
     * Event times are hours counted on a scale that runs past 24, so a whole night from noon to
     * the next noon fits between 12 and 36.
     */
    private float sunriseTime;
    private float sunsetTime;
    private double apparentDiameter;
    /**
     * Object rise, transit and set times on the same scale, after times below 12 are shifted by 24
     * in updateForDate.
     */
    private float riseTime;
    private float transitTime;
    private float setTime;
    /**
     * Highest altitude in radians found while the Sun is below the twilight angle; resetFlags
     * starts it at -99 so the first qualifying sample always replaces it.
     */
    private float maxAltitude;
    /**
     * Window flags: set when a visible sample falls within 1 hour of sunset, 1 to 3 hours of
     * sunset, 1 hour of sunrise or 1 to 3 hours of sunrise, or within 2 hours of midnight.
     */
    private boolean visibleAtSunset;
    private boolean visibleAfterTwilight;
    private boolean visibleBeforeTwilight;
    private boolean visibleBeforeSunrise;
    private boolean visibleAroundMidnight;
    private boolean setsBeforeMidnight;
    private boolean setsAfterMidnight;
    private boolean risesBeforeMidnight;
    private boolean risesAfterMidnight;
    private boolean visibleAtAll;
    private boolean veryCloseToSun;
    private boolean closeToSun;
    /**
     * dateVisible is the later date found by the look-ahead search, dateMaxAltitude the sample
     * time of maxAltitude, and dateSelected the date last handled by updateForDate, used to skip
     * repeated calls.
     */
    private DatePosition dateVisible, dateMaxAltitude, dateSelected;
    private float maxAzimuth;
    /**
     * Altitudes here are in degrees, taken from the matching window flag's last visible sample,
     * and feed altitudeText.
     */
    private float sunsetAltitude;
    private float twilightAltitude;
    private float sunriseAltitude;
    private float beforeTwilightAltitude;
    /**
     * Azimuth texts formatted by AstroMath.formatAzimuth at the same samples as the altitudes
     * above.
     */
    private String sunsetDirection;
    private String twilightDirection;
    private String sunriseDirection;
    private String beforeTwilightDirection;
    private boolean circumpolar;
    private boolean noRiseTodayShown;
    private boolean willBeObservable;
    /**
     * Filled from getMagnitude and getAltitude of the object and used as they stand: meridianAngle
     * goes to getVisibilityDescription and declination drives the close-to-Sun flags.
     */
    private float meridianAngle;
    private float declination;
    /**
     * When true, both describe methods return only the does-not-rise text.
     */
    private boolean doesNotRise;

    /**
     * One Sun model kept for the instance and reused for sunset, sunrise and every sampled Sun
     * position.
     */
    private final SunPosition sun;


    /**
     * Only stores the context and object and creates the Sun model; no astronomy is computed until
     * updateForDate is called.
     */
    public ObservingVisibilityText(Context context, CelestialObject celestialObject) {
        this.context = context;
        this.celestialObject = celestialObject;
        new ArrayList<>();

        sun = new SunPosition();
    }

    /**
     * Maps an altitude in degrees to a short qualifier with a leading space: 3 gives very low, 7
     * low, 50 high, 80 very high, and 30 an empty string so the sentence reads without one.
     */
    private String altitudeText(float altitude) {
        if (altitude < 5) {
            return " " + context.getString(R.string.veryLow);
        } else if (altitude < 10) {
            return " " + context.getString(R.string.low);
        } else if (altitude > 70) {
            return " " + context.getString(R.string.veryHigh);
        } else if (altitude > 45) {
            return " " + context.getString(R.string.high);
        } else {
            return "";
        }
    }

    /**
     * Clears every per-date flag so results from an earlier date cannot leak into the new one;
     * doesNotRise and the times are not cleared here but are always reassigned in updateForDate.
     */
    private void resetFlags() {
        visibleAtAll = false;
        visibleAtSunset = false;
        visibleAfterTwilight = false;
        visibleBeforeTwilight = false;
        visibleBeforeSunrise = false;
        veryCloseToSun = false;
        closeToSun = false;
        visibleAroundMidnight = false;
        setsBeforeMidnight = false;
        setsAfterMidnight = false;
        risesBeforeMidnight = false;
        risesAfterMidnight = false;
        circumpolar = false;
        noRiseTodayShown = false;
        willBeObservable = false;
        maxAltitude = -99;
        maxAzimuth = 0;
    }

    /**
     * Prefers the constellation abbreviation stored on the basis object; only when it is null does
     * it look the constellation up from the right ascension and declination of the base
     * coordinates.
     */
    public Constellation findConstellation(Context context, CelestialObject celestialObject) {
        DataBaseStarsHelper helper = DataBaseStarsHelper.Companion.getInstance(context);
        if (celestialObject.getBasisObject().getConstellationAbbrev() != null) {
            return helper.getConstellationByAbbrev(celestialObject.getBasisObject().getConstellationAbbrev());
        } else {
            SkyCoordinate co = celestialObject.getBaseCoordinates();
            return helper.getConstellationAt(co.getRa(), co.getDec());
        }
    }

    /**
     * Builds the short description from the state left by updateForDate; any exception ends the
     * build and returns the text assembled so far.
     */
    public String describeVisibility() {
        if (celestialObject.getBasisObject().getObjectType() == 100)
            return "";

        String s = "";
        // The formatter is created from dateSelected before the try block, so times and dates are
        // formatted for the last date passed to updateForDate.
        com.sollazo.mobileobservatoryfree.ObserverDateFormatters mdf = com.sollazo.mobileobservatoryfree.ObserverDateFormatters.getInstance(context, dateSelected);
        try {
            if (doesNotRise)
                return context.getString(R.string.DoesNotRiseToday);
            String cs = "";
            // The constellation phrase is added only for solar system bodies, minor planets and
            // comets, whose position among the stars changes.
            if (celestialObject.getObjectId().startsWith("SolarSystem")
                    || celestialObject.getObjectId().startsWith("MinorPlanet")
                    || celestialObject.getObjectId().startsWith("Comet"))
                cs = " " + context.getString(R.string.inConstellationX, constellation.getName() + " (" + constellation.getAbbreviation() + ")");

            if ((Math.abs(transitTime - 24) < 1) || ((transitTime < 23) && (transitTime > sunsetTime) || (transitTime > 25) && (transitTime < sunriseTime))) {
            }

            // Default ending is a plain full stop; a later rule can replace the midnight-setting
            // phrase with the rest-of-night phrase.
            String setting = ". ";
            if (setsBeforeMidnight)
                setting = " " + context.getString(R.string.andSetsBeforeMidnight) + " ";
            else if (setsAfterMidnight)
                setting = " " + context.getString(R.string.andSetsAfterMidnight) + " ";

            if (visibleAfterTwilight && visibleBeforeTwilight && visibleAroundMidnight && riseTime >= sunriseTime)
                setting = " " + context.getString(R.string.andIsVisibleRestOfNight) + " ";

            String rising = "";
            if (risesBeforeMidnight)
                rising = context.getString(R.string.RisesBeforeMidnightAndIs) + " ";
            else if (risesAfterMidnight)
                rising = context.getString(R.string.RisesAfterMidnightAndIs) + " ";

            String firstHalf = "";
            if (visibleBeforeTwilight && visibleAfterTwilight)
                firstHalf = context.getString(R.string.IsVisibleFirstHalfOfNightAndIs) + " ";

            if (noRiseTodayShown)
                s = context.getString(R.string.DoesNotRiseToday) + " ";
            else {
                // Branches are checked in order and the first match wins, so an object seen at
                // sunset, midnight and sunrise gets the whole-night sentence even if twilight
                // flags are also set.
                if (visibleAtSunset && visibleAroundMidnight && visibleBeforeSunrise)
                    s += context.getString(R.string.DuringWholeNightXVisible, cs) + " ";
                else if (visibleAroundMidnight && !visibleAfterTwilight && !visibleBeforeTwilight)
                    s += context.getString(R.string.OnlyVisibleAroundMidnight, cs) + " ";
                else if (visibleAtSunset && !visibleAfterTwilight)
                    s += context.getString(R.string.VisibleShortlyAfterSunset, altitudeText(sunsetAltitude), sunsetDirection, cs, setting) + " ";
                else if (visibleAtSunset && visibleAfterTwilight)
                    s += context.getString(R.string.VisibleAfterSunset, altitudeText(sunsetAltitude), sunsetDirection, cs, setting) + " ";
                else if (!visibleAtSunset && visibleAfterTwilight)
                    s += context.getString(R.string.VisibleAfterTwilight, altitudeText(twilightAltitude), twilightDirection, cs, setting) + " ";
                else if (visibleBeforeSunrise && !visibleBeforeTwilight) {
                    s += context.getString(R.string.VisibleShortlyBeforeSunrise, altitudeText(sunriseAltitude), sunriseDirection, cs) + " ";
                } else if (visibleBeforeSunrise && visibleBeforeTwilight)
                    s += context.getString(R.string.VisibleBeforeSunrise, altitudeText(sunriseAltitude), sunriseDirection, cs) + " ";
                else if (!visibleBeforeSunrise && visibleBeforeTwilight)
                    s += context.getString(R.string.VisibleBeforeTwilight, altitudeText(beforeTwilightAltitude), beforeTwilightDirection, cs) + " ";
                // The circumpolar sentence is appended after, not instead of, the window sentence.
                if (circumpolar)
                    s += context.getString(R.string.CircumpolarXAndWholeDayAboveHorizon, cs) + " ";
            }

            // visibleAtAll is set by any visible sample in the night loop, independent of which
            // window it fell in.
            if (visibleAtAll) {
                s += celestialObject.getVisibilityDescription(context, meridianAngle);
                // for event kind 0 only the extra info and the best observing time are kept
                if (celestialObject.getEventKind() == 0)
                    s = "";
            } else {
                // When nothing was visible, every sentence built above is discarded and replaced
                // by a not-visible sentence.
                if (celestialObject.getEventKind() == 0)
                    s = context.getString(R.string.NotVisibleDuringDay) + " ";
                else
                    s = context.getString(R.string.NotVisibleAtNight) + " ";
                // Event kind 0 gets no morning or evening word; otherwise the hour of dateVisible
                // decides, for example 05:00 gives morning and 19:00 gives evening.
                if (willBeObservable) {
                    String info, date, part = "";
                    if (celestialObject.getEventKind() == 0)
                        info = "";
                    else if (dateVisible.getField(DateTimeFieldType.hourOfDay()) < 12)
                        info = context.getString(R.string.morning);
                    else
                        info = context.getString(R.string.evening);

                    // Event kind 1 shows the full date; other kinds show a month name with a part
                    // of the month instead.
                    if (celestialObject.getEventKind() == 1)
                        date = mdf.getDateLong(dateVisible.getDateTime());
                    else {
                        // monthOfYear runs 1 to 12, so subtracting 1 gives the 0 to 11 index into
                        // the month name array.
                        date = context.getResources().getStringArray(R.array.MonthNames)[dateVisible.getField(DateTimeFieldType.monthOfYear()) - 1];
                        // Day 1 to 9 gives beginning, 10 to 19 middle and 20 onward end; for
                        // example the 15th reads as the middle of the month.
                        if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 10)
                            part = context.getString(R.string.beginning);
                        else if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 20)
                            part = context.getString(R.string.middle);
                        else
                            part = context.getString(R.string.end);
                    }
                    s += context.getString(R.string.WillBeObservable, part, date, info) + " ";
                }
                return s;
            }
            // Reached only when the object was visible, so the extra info and a best-time sentence
            // are always added in that case.
            s += celestialObject.getExtraInfo(context, dateVisible) + " ";
            Random r = new Random();
            int id;
            // nextInt can be negative, and a negative remainder of -1 or -2 falls to the default
            // case, so the first wording is picked most often.
            switch (r.nextInt() % 3) {
                case 0:
                    id = R.string.BestObservingX1;
                    break;
                case 1:
                    id = R.string.BestObservingX2;
                    break;
                case 2:
                    id = R.string.BestObservingX3;
                    break;
                default:
                    id = R.string.BestObservingX1;
            }
            // Reports the time, azimuth and altitude of the highest dark-sky sample, with
            // maxAltitude converted from radians to whole degrees.
            s += "<p>" + context.getString(id, mdf.formatShortTime(dateMaxAltitude.getDateTime()), AstroMath.formatAzimuth(context, maxAzimuth), Formatter.formatDegrees(Math.toDegrees(maxAltitude), 0, "\u00b0")) + " ";
        } catch (Exception ignored) {
        }
        return s;
    }

    /**
     * Computes all state the describe methods need for the night around the given date; the
     * results depend on the day and place of datePosition, and any exception leaves the fields as
     * far as they were filled.
     */
    public void updateForDate(DatePosition datePosition) {
        if (celestialObject.getBasisObject().getObjectType() == 100)
            return;
        // A second call for the same local day and place keeps the earlier results and skips the
        // whole search.
        if (dateSelected != null && dateSelected.isSameLocalDayAndPlace(datePosition))
            return;

        try {
            // dateSelected is stored before the computation, so a failing call still counts as
            // done for that day and place.
            dateSelected = datePosition.copy();
            resetFlags();
            DatePosition myDatePosition = datePosition.copy();
            // The rise test uses the topocentric coordinates at the passed time, before the date
            // is moved to noon.
            doesNotRise = AstroMath.isNeverRising(datePosition.getPlaceRef(), celestialObject.getTopocentricEquatorialCoordinates(myDatePosition), celestialObject.getRefraction());
            // Non-planetary objects that never rise stop here with flags reset; planetary ones
            // continue so their other fields are still filled.
            if ((!CelestialObjectFactory.isPlanetary(celestialObject.getObjectId())) && doesNotRise)
                return;
            else
                noRiseTodayShown = doesNotRise;

            // the night is searched starting at noon before it
            if (datePosition.getField(DateTimeFieldType.hourOfDay()) < 12)
                myDatePosition.addToField(DurationFieldType.days(), -1);

            // Example: a query at 03:00 moves to noon of the previous day, while one at 15:00
            // stays on the same day, so both cover the same coming or current night.
            myDatePosition.setTimeFields(12, 0, 0, 0);
            // Sunrise is taken from the following day because the night ends on the morning after
            // myDatePosition.
            DatePosition tomorrows = myDatePosition.copy();
            tomorrows.addToField(DurationFieldType.days(), 1);
            PlanetEvent jdSunSet = sun.computeSunset(myDatePosition);
            sunsetTime = (float) jdSunSet.getAngle();
            PlanetEvent jdSunRise = sun.computeSunrise(tomorrows);
            // Adding 24 places sunrise on the extended scale, so a 6.2 sunrise becomes 30.2 and
            // lies after sunset.
            sunriseTime = 24 + (float) jdSunRise.getAngle();
            PlanetEvent jdObjectRise = celestialObject.computeRiseTime(myDatePosition);
            riseTime = (float) jdObjectRise.getAngle();
            PlanetEvent jdObjectSet = celestialObject.computeSetTime(myDatePosition);
            setTime = (float) jdObjectSet.getAngle();
            PlanetEvent jdObjectTransit = celestialObject.computeTransitTime(myDatePosition);
            transitTime = (float) jdObjectTransit.getAngle();
            // times before noon belong to the following morning
            if (riseTime < 12) riseTime += 24;
            if (transitTime < 12) transitTime += 24;
            if (setTime < 12) setTime += 24;

            if (riseTime > setTime) {
            }
            meridianAngle = celestialObject.getMagnitude();
            declination = (float) celestialObject.getAltitude();
            // Must run before the loop, which reads getTwilightAngle for every sample.
            celestialObject.computeTwilightAngle();
            // Event kind 1 passes an altitude from the base coordinates at the queried time to
            // getFractionAt; other kinds pass the distance from Earth.
            if (celestialObject.getEventKind() == 1) {
                SkyCoordinate azAlt = new SkyCoordinate();
                AstroMath.convertToHorizontal(datePosition, celestialObject.getBaseCoordinates(), azAlt, ObjectCoordinatesManager.ephemerisSourceA);
                apparentDiameter = celestialObject.getFractionAt(azAlt.getAltitude());
            } else
                apparentDiameter = celestialObject.getFractionAt(celestialObject.getDistanceEarth());
            // The value is divided by 3600, so 1800 becomes 0.5, before it goes to
            // getEventDescription.
            apparentDiameter /= 3600.;
            constellation = findConstellation(context, celestialObject);
            // Minutes between samples; the loop takes 24*60/searchStep + 1 samples, for example
            // 145 samples for a step of 10.
            int searchStep = celestialObject.getSearchStep();
            float hour = 12;
            SkyCoordinate horizontalSun = new SkyCoordinate(), horizontalRd = new SkyCoordinate();
            SkyCoordinate cooRdTopo = celestialObject.getTopocentricEquatorialCoordinates(myDatePosition);
            // Circumpolar status is judged once from the noon coordinates and suppresses the
            // midnight flag inside the loop.
            circumpolar = AstroMath.isCircumpolar(datePosition.getPlaceRef(), celestialObject.getTopocentricEquatorialCoordinates(myDatePosition), celestialObject.getRefraction());

            boolean visible = false;
            // Each step advances both hour and myDatePosition by searchStep, so hour runs from 12
            // to 36 in step with the sampled time.
            for (int i = 0; i <= 24 * 60; i += searchStep) {
                // Event kind 1 gets fresh coordinates at every sample; other kinds reuse the
                // coordinates computed at noon.
                if (celestialObject.getEventKind() == 1) {
                    cooRdTopo = celestialObject.getTopocentricEquatorialCoordinates(myDatePosition);
                }
                // The Sun's position is recomputed every step because its altitude defines
                // darkness for each sample.
                SkyCoordinate cooSunTopo = sun
                        .getTopocentricEquatorialCoordinates(myDatePosition);
                AstroMath.convertToHorizontal(myDatePosition, cooSunTopo,
                        horizontalSun, ObjectCoordinatesManager.ephemerisSourceA);
                AstroMath.convertToHorizontal(myDatePosition, cooRdTopo,
                        horizontalRd, ObjectCoordinatesManager.ephemerisSourceA);
                // visible is overwritten each step, so after the loop it holds the result of the
                // last sample only, at noon of the following day.
                visible = AstroMath.isVisibleAt(horizontalSun, horizontalRd,
                        celestialObject.getTwilightAngle(),
                        Math.toRadians(celestialObject.getHorizonAngle()));
                // A sample can set the maximum even when isVisibleAt is false, since only the
                // horizon angle, the running maximum and the Sun below the twilight angle are
                // checked here.
                if (horizontalRd.getAltitude() > Math.toRadians(celestialObject.getHorizonAngle())
                        && horizontalRd.getAltitude() > maxAltitude && horizontalSun.getAltitude() < celestialObject.getTwilightAngle()) {
                    dateMaxAltitude = myDatePosition.copy();
                    maxAltitude = (float) horizontalRd.getAltitude();
                    maxAzimuth = (float) horizontalRd.getAzimuth();
                }
                // Later samples in the same window overwrite the direction and altitude, so each
                // window reports its last visible sample.
                if (visible) {
                    visibleAtAll = true;
                    // Example: with sunset at 19.5, samples from 18.5 to just under 20.5 count as
                    // at sunset.
                    if (Math.abs(hour - sunsetTime) < 1) {
                        visibleAtSunset = true;
                        sunsetDirection = AstroMath.formatAzimuth(context, horizontalRd.getAzimuth());
                        sunsetAltitude = (float) Math.toDegrees(horizontalRd.getAltitude());
                    }
                    // The absolute difference means the 1 to 3 hour band lies on both sides of
                    // sunset, 16.5 to 18.5 and 20.5 to 22.5 for a 19.5 sunset.
                    if (Math.abs(hour - sunsetTime) < 3 && Math.abs(hour - sunsetTime) >= 1) {
                        visibleAfterTwilight = true;
                        twilightDirection = AstroMath.formatAzimuth(context, horizontalRd.getAzimuth());
                        twilightAltitude = (float) Math.toDegrees(horizontalRd.getAltitude());
                    }
                    // sunriseTime is on the extended scale, so with sunrise at 30.2 samples from
                    // 29.2 to 31.2 count as before sunrise.
                    if (Math.abs(hour - sunriseTime) < 1) {
                        visibleBeforeSunrise = true;
                        sunriseDirection = AstroMath.formatAzimuth(context, horizontalRd.getAzimuth());
                        sunriseAltitude = (float) Math.toDegrees(horizontalRd.getAltitude());
                    }
                    // Same two-sided band as for sunset: 1 to 3 hours away from sunriseTime.
                    if (Math.abs(hour - sunriseTime) < 3 && Math.abs(hour - sunriseTime) >= 1) {
                        visibleBeforeTwilight = true;
                        beforeTwilightDirection = AstroMath.formatAzimuth(context, horizontalRd.getAzimuth());
                        beforeTwilightAltitude = (float) Math.toDegrees(horizontalRd.getAltitude());
                    }
                    // Hour 24 is midnight on this scale, so samples from 22 to 26 count, unless
                    // the object is circumpolar.
                    if (Math.abs(hour - 24) < 2 && !circumpolar)
                        visibleAroundMidnight = true;
                }
                // Dividing by 60f keeps hour fractional; an integer division would leave hour
                // unchanged for steps under 60 minutes.
                hour += searchStep / 60f;
                myDatePosition.addToField(DurationFieldType.minutes(), searchStep);
            }
            // Thresholds compare the radian value with 10 and 20 degrees; only one of the two
            // flags can be set.
            if (Math.abs(declination) < Math.toRadians(10))
                veryCloseToSun = true;
            else if (Math.abs(declination) < Math.toRadians(20))
                closeToSun = true;
            if (visibleAtSunset && visibleAroundMidnight && visibleBeforeSunrise && riseTime > sunriseTime)
                ;
            // Example: setTime 22.5 with sunset at 19.8 sets the before-midnight flag; setTime
            // 25.0 with sunrise at 30.2 sets the after-midnight flag instead.
            if (setTime > 21 && setTime < 24 && setTime > sunsetTime)
                setsBeforeMidnight = true;
            if (setTime >= 24 && setTime < 27 && setTime < sunriseTime)
                setsAfterMidnight = true;
            // Same three-hour bands as for setting, applied to the rise time on either side of 24.
            if (riseTime > 21 && riseTime < 24 && riseTime > sunsetTime)
                risesBeforeMidnight = true;
            if (riseTime >= 24 && riseTime < 27 && riseTime < sunriseTime)
                risesAfterMidnight = true;
            if (riseTime - sunsetTime > -2 && riseTime - sunsetTime < 2)
                ;
            if (sunriseTime - setTime > -2 && sunriseTime - setTime < 2)
                ;

            myDatePosition.setFieldSafely(DateTimeFieldType.hourOfDay(), 0);
            // The look-ahead search starts from the original date, not the noon-adjusted one.
            if (!visible) {
                // search up to 200 days ahead for the first day the object gets high enough
                int i = 0;
                DatePosition dateAux = datePosition.copy();
                double maxHeight;
                RiseSetFinder riseSetFinderAux = new RiseSetFinder(dateAux);
                // Runs at least once and advances one day per pass until the maximum height
                // reaches the horizon angle or 200 days have been tried.
                do {
                    maxHeight = riseSetFinderAux.maxHeight(celestialObject,
                            dateAux, celestialObject.getSearchStep(), false);
                    dateAux.addToField(DurationFieldType.days(), 1);
                    i++;
                } while (maxHeight < Math.toRadians(celestialObject.getHorizonAngle()) && i < 200);
                // Checked again because the loop also ends after 200 days without success; only a
                // real hit sets willBeObservable and dateVisible.
                if (maxHeight >= Math.toRadians(celestialObject.getHorizonAngle())) {
                    willBeObservable = true;
                    dateVisible = riseSetFinderAux.getFound();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as describeVisibility, adding the close-to-Sun sentence and, for event kinds below
     * 10, the event description.
     */
    public String describeVisibilityDetailed() {
        if (celestialObject.getBasisObject().getObjectType() == 100)
            return "";

        String s = "";
        com.sollazo.mobileobservatoryfree.ObserverDateFormatters mdf = com.sollazo.mobileobservatoryfree.ObserverDateFormatters.getInstance(context, dateSelected);
        try {
            if (doesNotRise)
                return context.getString(R.string.DoesNotRiseToday);
            String cs = "";
            if (celestialObject.getObjectId().startsWith("SolarSystem")
                    || celestialObject.getObjectId().startsWith("MinorPlanet")
                    || celestialObject.getObjectId().startsWith("Comet"))
                cs = " " + context.getString(R.string.inConstellationX, constellation.getName() + " (" + constellation.getAbbreviation() + ")");

            if ((Math.abs(transitTime - 24) < 1) || ((transitTime < 23) && (transitTime > sunsetTime) || (transitTime > 25) && (transitTime < sunriseTime))) {
            }

            String setting = ". ";
            if (setsBeforeMidnight)
                setting = " " + context.getString(R.string.andSetsBeforeMidnight) + " ";
            else if (setsAfterMidnight)
                setting = " " + context.getString(R.string.andSetsAfterMidnight) + " ";

            if (visibleAfterTwilight && visibleBeforeTwilight && visibleAroundMidnight && riseTime >= sunriseTime)
                setting = " " + context.getString(R.string.andIsVisibleRestOfNight) + " ";

            String rising = "";
            if (risesBeforeMidnight)
                rising = context.getString(R.string.RisesBeforeMidnightAndIs) + " ";
            else if (risesAfterMidnight)
                rising = context.getString(R.string.RisesAfterMidnightAndIs) + " ";

            String firstHalf = "";
            if (visibleBeforeTwilight && visibleAfterTwilight)
                firstHalf = context.getString(R.string.IsVisibleFirstHalfOfNightAndIs) + " ";

            if (noRiseTodayShown)
                s = context.getString(R.string.DoesNotRiseToday) + " ";
            else {
                if (visibleAtSunset && visibleAroundMidnight && visibleBeforeSunrise)
                    s += context.getString(R.string.DuringWholeNightXVisible, cs) + " ";
                else if (visibleAroundMidnight && !visibleAfterTwilight && !visibleBeforeTwilight)
                    s += context.getString(R.string.OnlyVisibleAroundMidnight, cs) + " ";
                else if (visibleAtSunset && !visibleAfterTwilight)
                    s += context.getString(R.string.VisibleShortlyAfterSunset, altitudeText(sunsetAltitude), sunsetDirection, cs, setting) + " ";
                else if (visibleAtSunset && visibleAfterTwilight)
                    s += context.getString(R.string.VisibleAfterSunset, altitudeText(sunsetAltitude), sunsetDirection, cs, setting) + " ";
                else if (!visibleAtSunset && visibleAfterTwilight)
                    s += context.getString(R.string.VisibleAfterTwilight, altitudeText(twilightAltitude), twilightDirection, cs, setting) + " ";
                else if (visibleBeforeSunrise && !visibleBeforeTwilight) {
                    s += context.getString(R.string.VisibleShortlyBeforeSunrise, altitudeText(sunriseAltitude), sunriseDirection, cs) + " ";
                } else if (visibleBeforeSunrise && visibleBeforeTwilight)
                    s += context.getString(R.string.VisibleBeforeSunrise, altitudeText(sunriseAltitude), sunriseDirection, cs) + " ";
                else if (!visibleBeforeSunrise && visibleBeforeTwilight)
                    s += context.getString(R.string.VisibleBeforeTwilight, altitudeText(beforeTwilightAltitude), beforeTwilightDirection, cs) + " ";
                if (circumpolar)
                    s += context.getString(R.string.CircumpolarXAndWholeDayAboveHorizon, cs) + " ";
            }
            // Both later branches can reassign s, so this sentence stays only when the object is
            // visible and its event kind is not 0.
            if (veryCloseToSun)
                s += context.getString(R.string.VeryCloseToSun) + " ";
            else if (closeToSun)
                s += context.getString(R.string.CloseToSun) + " ";

            if (visibleAtAll) {
                s += celestialObject.getVisibilityDescription(context, meridianAngle);
                // for event kind 0 only the extra info and the best observing time are kept
                if (celestialObject.getEventKind() == 0)
                    s = "";
            } else {
                if (celestialObject.getEventKind() == 0)
                    s = context.getString(R.string.NotVisibleDuringDay) + " ";
                else
                    s = context.getString(R.string.NotVisibleAtNight) + " ";
                if (willBeObservable) {
                    String info, date, part = "";
                    if (celestialObject.getEventKind() == 0)
                        info = "";
                    else if (dateVisible.getField(DateTimeFieldType.hourOfDay()) < 12)
                        info = context.getString(R.string.morning);
                    else
                        info = context.getString(R.string.evening);

                    if (celestialObject.getEventKind() == 1)
                        date = mdf.getDateLong(dateVisible.getDateTime());
                    else {
                        date = context.getResources().getStringArray(R.array.MonthNames)[dateVisible.getField(DateTimeFieldType.monthOfYear()) - 1];
                        if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 10)
                            part = context.getString(R.string.beginning);
                        else if (dateVisible.getField(DateTimeFieldType.dayOfMonth()) < 20)
                            part = context.getString(R.string.middle);
                        else
                            part = context.getString(R.string.end);
                    }
                    s += context.getString(R.string.WillBeObservable, part, date, info) + " ";
                }
                return s;
            }
            s += celestialObject.getExtraInfo(context, dateVisible) + " ";
            // getEventDescription receives apparentDiameter as already divided by 3600 in
            // updateForDate.
            if (celestialObject.getEventKind() < 10)
                s += celestialObject.getEventDescription(context, apparentDiameter,
                        dateVisible);
            Random r = new Random();
            int id;
            switch (r.nextInt() % 3) {
                case 0:
                    id = R.string.BestObservingX1;
                    break;
                case 1:
                    id = R.string.BestObservingX2;
                    break;
                case 2:
                    id = R.string.BestObservingX3;
                    break;
                default:
                    id = R.string.BestObservingX1;
            }
            s += "<p>" + context.getString(id, mdf.formatShortTime(dateMaxAltitude.getDateTime()), AstroMath.formatAzimuth(context, maxAzimuth), Formatter.formatDegrees(Math.toDegrees(maxAltitude), 0, "\u00b0")) + " ";
        } catch (Exception ignored) {
        }
        // Returns the text built so far, or an empty string when an exception hit before the first
        // sentence.
        return s;
    }


}
