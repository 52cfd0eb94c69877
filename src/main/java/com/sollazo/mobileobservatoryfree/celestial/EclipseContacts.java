/*
 * Finds the next lunar eclipse from a given position and keeps its type, magnitudes, contact times
 * and contact positions, so that it can be wrapped in an event item and described for a place on
 * Earth. createEventItem runs findContacts, which moves forward through full moons. It skips those
 * too far from the node and those whose magnitudes give no shadow contact, and fills every field
 * for the first one that qualifies. getVisibilityDescription reads those positions, so
 * findContacts must have run first; it tests the Moon's altitude at each contact and picks a
 * message. The state crosses process boundaries through the Parcelable methods, which must write
 * and read the fields in one fixed order.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.LunarEclipsePartialItem;
import com.sollazo.mobileobservatoryfree.events.LunarEclipsePenumbralItem;
import com.sollazo.mobileobservatoryfree.events.LunarEclipseTotal;

public class EclipseContacts implements Parcelable {
    /**
     * Required by the Android Parcelable contract; it rebuilds instances through the Parcel
     * constructor.
     */
    public static final Creator<EclipseContacts> CREATOR = new Creator<EclipseContacts>() {
        @Override
        public EclipseContacts createFromParcel(Parcel in) {
            return new EclipseContacts(in);
        }

        @Override
        public EclipseContacts[] newArray(int size) {
            return new EclipseContacts[size];
        }
    };
    /**
     * startPoint and endPoint come from the penumbral half duration, outerStart and outerEnd from
     * the umbral one, innerStart and innerEnd from the total phase, and midPoint is the maximum.
     * outer fields are set only for types 2 and 3, and inner fields only for type 3.
     */
    private DatePosition startPoint, endPoint, midPoint, outerStart, outerEnd, innerStart, innerEnd;
    /**
     * Starts true, and only getVisibilityDescription sets it, to false, when no message applies;
     * apart from reading a parcel, nothing in this class sets it back to true.
     */
    private boolean visible = true;
    /**
     * The magnitudes are overwritten for every full moon examined, so after findContacts returns
     * they belong to the eclipse found. startTime and endTime are Julian days of the first and
     * last penumbral contact.
     */
    private double penumbraMagnitude, umbraMagnitude, startTime, endTime;
    // 0 = none, 1 = penumbral, 2 = partial, 3 = total
    private int contactType = 0;

    public EclipseContacts() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, then mid, start, outerStart,
     * innerStart, innerEnd, outerEnd and end, then the four doubles, then the visible byte.
     * Changing one side alone shifts every later field.
     */
    protected EclipseContacts(Parcel in) {
        contactType = in.readInt();
        midPoint = in.readParcelable(DatePosition.class.getClassLoader());
        startPoint = in.readParcelable(DatePosition.class.getClassLoader());
        outerStart = in.readParcelable(DatePosition.class.getClassLoader());
        innerStart = in.readParcelable(DatePosition.class.getClassLoader());
        innerEnd = in.readParcelable(DatePosition.class.getClassLoader());
        outerEnd = in.readParcelable(DatePosition.class.getClassLoader());
        endPoint = in.readParcelable(DatePosition.class.getClassLoader());
        umbraMagnitude = in.readDouble();
        penumbraMagnitude = in.readDouble();
        startTime = in.readDouble();
        endTime = in.readDouble();
        visible = in.readByte() != 0;
    }

    /**
     * Returns the time of greatest eclipse for the first qualifying full moon, searching from one
     * day before moonPos. As a side effect it stores the type, magnitudes, start and end Julian
     * days and the contact positions, each built by OrbitMath.cloneAtEpoch from moonPos. The loop
     * has no exit other than the return, so it keeps trying full moons until one qualifies.
     */
    private DatePosition findContacts(DatePosition moonPos) {
        DatePosition searchPos = moonPos.copy();
        searchPos.addToField(org.joda.time.DurationFieldType.days(), -1);
        MoonPhaseCalc moonPhaseCalc = new MoonPhaseCalc();
        while (true) {
            searchPos = moonPhaseCalc.computeMoonPhase(searchPos, 0.5, true).copy();
            // searchPos is moved 20 days past the full moon just found before any check, so a
            // skipped candidate is not found again on the next pass; the checks read the values
            // left in moonPhaseCalc, not searchPos.
            searchPos.addToField(org.joda.time.DurationFieldType.days(), 20);
            // full moons too far from a node cannot be eclipsed
            if (Math.abs(Math.sin(moonPhaseCalc.getArgumentOfLatitude())) > 0.36) {
                continue;
            }
            double f = moonPhaseCalc.getCorrectedLatitudeArgument();
            double l = moonPhaseCalc.getArgumentG();
            double Ts = moonPhaseCalc.getSunAnomaly();
            double Tm = moonPhaseCalc.getMoonAnomaly();
            double e = moonPhaseCalc.getEccentricity();
            double om = moonPhaseCalc.getAscendingNode();
            double m = moonPhaseCalc.getJulianDay();

            // correction of the full moon time towards the time of maximum eclipse
            double hTime = -0.4065 * Math.sin(Tm)
                    + 0.1727 * e * Math.sin(Ts)
                    + 0.0161 * Math.sin(2 * Tm)
                    - 0.0097 * Math.sin(2 * f)
                    + 0.0073 * e * Math.sin(Tm - Ts)
                    - 0.0050 * e * Math.sin(Tm + Ts)
                    - 0.0023 * Math.sin(Tm - 2 * f)
                    + 0.0021 * e * Math.sin(2 * Ts)
                    + 0.0012 * Math.sin(Tm + 2 * f)
                    + 0.0006 * e * Math.sin(2 * Tm + Ts)
                    - 0.0004 * Math.sin(3 * Tm)
                    - 0.0003 * e * Math.sin(Ts + 2 * f)
                    + 0.0003 * Math.sin(l)
                    - 0.0002 * e * Math.sin(Ts - 2 * f)
                    - 0.0002 * e * Math.sin(2 * Tm - Ts)
                    - 0.0002 * Math.sin(om);
            // m is the full moon's Julian day from moonPhaseCalc. The series is added to it, and
            // the sum, passed through AstroMath.adjustJulianDay, is the time of maximum used for
            // every contact.
            hTime = AstroMath.adjustJulianDay(m + hTime);

            double pTerm = 0.2070 * e * Math.sin(Ts) + 0.0024 * e * Math.sin(2 * Ts) - 0.0392 * Math.sin(Tm)
                    + 0.0116 * Math.sin(2 * Tm) - 0.0073 * e * Math.sin(Tm + Ts) + 0.0067 * e * Math.sin(Tm - Ts)
                    + 0.0118 * Math.sin(2 * f);
            double qTerm = 5.2207 - 0.0048 * e * Math.cos(Ts) + 0.0020 * e * Math.cos(2 * Ts) - 0.3299 * Math.cos(Tm)
                    - 0.0060 * e * Math.cos(Tm + Ts) + 0.0041 * e * Math.cos(Tm - Ts);
            // least distance of the moon's centre from the shadow axis
            double gamma = (pTerm * Math.cos(f) + qTerm * Math.sin(f)) * (1 - 0.0048 * Math.abs(Math.cos(f)));
            // u moves the two shadow radii in opposite directions: it is subtracted from the umbra
            // radius and added to the penumbra radius.
            double u = 0.0046 * e * Math.cos(Ts) + 0.0059 - 0.0182 * Math.cos(Tm) + 0.0004 * Math.cos(2 * Tm)
                    - 0.0005 * Math.cos(Tm + Ts);
            double umbraRadius = 1.0157 - u;
            // Example: gamma = 0.5 and u = 0.01 give umbraRadius 1.0057, so umbraMagnitude =
            // (1.0057 - 0.5) / 0.545 ≈ 0.93. penumbraRadius 1.581 gives penumbraMagnitude ≈ 1.98,
            // so the next block chooses type 2.
            umbraMagnitude = (umbraRadius - Math.abs(gamma)) / 0.545;
            double penumbraRadius = 1.571 + u;
            penumbraMagnitude = (penumbraRadius - Math.abs(gamma)) / 0.545;

            // An umbra magnitude of exactly 0, or both magnitudes at or below 0, matches no branch
            // and leaves contactType as it was.
            if (umbraMagnitude > 0 && umbraMagnitude < 1) {
                contactType = 2;
            } else if (umbraMagnitude >= 1) {
                contactType = 3;
            } else if (umbraMagnitude < 0 && penumbraMagnitude > 0) {
                contactType = 1;
            }
            if (contactType == 0) {
                continue;
            }

            // totalRadius equals umbraRadius - 0.545, so umbraMagnitude >= 1 (type 3) implies
            // |gamma| <= totalRadius, and the total square root is real. For other types it can be
            // NaN, but it is not read. Likewise, type 2 guarantees umbraRadius > |gamma|, and type
            // 1 guarantees penumbraRadius > |gamma|.
            double totalRadius = 0.4707 - u;
            // Turns a distance in gamma's units into days. With cos(Tm) = 1 it is 1 / (0.5858 ×
            // 24) ≈ 0.0711.
            double rad = 1 / ((0.5458 + 0.04 * Math.cos(Tm)) * 24);
            double gammaSquared = gamma * gamma;
            // half durations of the penumbral, partial and total phases in days
            double du = Math.sqrt(penumbraRadius * penumbraRadius - gammaSquared) * rad;
            double partialHalfDuration = Math.sqrt(umbraRadius * umbraRadius - gammaSquared) * rad;
            double totalHalfDuration = rad * Math.sqrt(totalRadius * totalRadius - gammaSquared);
            // Every type takes its start and end from the penumbral half duration du; umbral
            // contacts are added for types 2 and 3, and total-phase contacts only for type 3.
            switch (contactType) {
                case 1:
                    startTime = (hTime - du);
                    endTime = (hTime + du);
                    break;
                case 2:
                    startTime = (hTime - du);
                    endTime = (hTime + du);
                    outerStart = OrbitMath.cloneAtEpoch(hTime - partialHalfDuration, moonPos);
                    outerEnd = OrbitMath.cloneAtEpoch(hTime + partialHalfDuration, moonPos);
                    break;
                case 3:
                    startTime = (hTime - du);
                    endTime = (hTime + du);
                    outerStart = OrbitMath.cloneAtEpoch(hTime - partialHalfDuration, moonPos);
                    outerEnd = OrbitMath.cloneAtEpoch(hTime + partialHalfDuration, moonPos);
                    innerStart = OrbitMath.cloneAtEpoch(hTime - totalHalfDuration, moonPos);
                    innerEnd = OrbitMath.cloneAtEpoch(hTime + totalHalfDuration, moonPos);
                    break;
            }
            // Built last so that start and end use the startTime and endTime just stored.
            midPoint = OrbitMath.cloneAtEpoch(hTime, moonPos);
            startPoint = OrbitMath.cloneAtEpoch(startTime, moonPos);
            endPoint = OrbitMath.cloneAtEpoch(endTime, moonPos);
            return midPoint;
        }
    }

    /**
     * Null unless the eclipse found was total.
     */
    public DatePosition getInnerStart() {
        return this.innerStart;
    }

    public DatePosition getInnerEnd() {
        return this.innerEnd;
    }

    public DatePosition getStartPoint() {
        return this.startPoint;
    }

    /**
     * Set only for partial and total eclipses.
     */
    public DatePosition getOuterStart() {
        return this.outerStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DatePosition getEndPoint() {
        return this.endPoint;
    }

    public DatePosition getOuterEnd() {
        return this.outerEnd;
    }

    public DatePosition getMidPoint() {
        return this.midPoint;
    }

    /**
     * Returns the same value as getMidPoint.
     */
    public DatePosition getMaximum() {
        return this.midPoint;
    }

    /**
     * Searches for the next eclipse from date. Returns null when its maximum lies before the
     * shifted date or when CelestialObject.isVisibleFrom(date, midPoint) is true. Otherwise it
     * wraps this object, now holding the new contacts, in the item class for contactType.
     */
    public EventItem createEventItem(Context context, DatePosition date, double timeZone) {
        DatePosition midPoint = findContacts(date);

        // shift the requested date by the time zone offset
        DatePosition localDate = date.copy();
        // The cast truncates timeZone, and the result is added as whole days, so 5.5 adds 5.
        localDate.addToField(org.joda.time.DurationFieldType.days(), (int) timeZone);

        if (midPoint.isBefore(localDate) || CelestialObject.isVisibleFrom(date, midPoint))
            return null;
        switch (this.contactType) {
            case 1:
                return new LunarEclipsePenumbralItem(context, this);
            case 2:
                return new LunarEclipsePartialItem(context, this);
            case 3:
                return new LunarEclipseTotal(context, this);
            default:
                return new LunarEclipseTotal(context, this);
        }
    }

    public double getPenumbraMagnitude() {
        return this.penumbraMagnitude;
    }

    public double getUmbraMagnitude() {
        return this.umbraMagnitude;
    }

    /**
     * Precondition: findContacts has filled the positions, which createEventItem does. Each
     * contact is placed at earth, the Moon's horizontal coordinates are computed, and the Y
     * component is compared with the Moon's horizon altitude. Outer contacts are read for types 2
     * and 3, and inner ones only for type 3.
     */
    public String getVisibilityDescription(Context context, GeoLocation earth) {
        MoonCalculator moon = new MoonCalculator();
        DatePosition location = new DatePosition(startPoint, earth);
        Vector3 starHA = moon.getCoordinates(location);
        // dResults is reused for every contact, so each flag must be read right after its own
        // computeHorizontal call.
        Vector3 dResults = new Vector3();

        AstroMath.computeHorizontal(location, starHA, dResults, ObjectCoordinatesManager.ephemerisSourceA);
        boolean firstContactPenumbraVisible = dResults.getY() > moon.getHorizonAltitude();

        location = new DatePosition(endPoint, earth);
        AstroMath.computeHorizontal(location, moon.getCoordinates(location), dResults,
                ObjectCoordinatesManager.ephemerisSourceA);
        boolean verySecondEndVisible = dResults.getY() > moon.getHorizonAltitude();

        location = new DatePosition(midPoint, earth);
        AstroMath.computeHorizontal(location, moon.getCoordinates(location), dResults,
                ObjectCoordinatesManager.ephemerisSourceA);
        boolean maxEclipseVisible = dResults.getY() > moon.getHorizonAltitude();

        // Only first contact, maximum and last contact are tested here, so types 2 and 3 get the
        // complete message without checking their umbral or total contacts.
        if (firstContactPenumbraVisible && maxEclipseVisible && verySecondEndVisible) {
            return context.getString(R.string.CompleteEclipseVisible);
        }

        // Branches run in order and the first match wins. The After branches find a step where the
        // Moon goes from below to above the horizon; the Before branches find a step where it goes
        // from above to below. Example: start below and maximum above gives
        // EclipseOnlyVisibleAfter with firstContactPenumbra.
        if (contactType == 1) { // Only penumbral
            if (!firstContactPenumbraVisible && maxEclipseVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContactPenumbra));
            } else if (!maxEclipseVisible && verySecondEndVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
            } else if (firstContactPenumbraVisible && !maxEclipseVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
            } else if (maxEclipseVisible && !verySecondEndVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContactPenumbra));
            }
        } else if (contactType == 2) { // partial umbra
            DatePosition outerStartPos = new DatePosition(outerStart, earth);
            AstroMath.computeHorizontal(outerStartPos, moon.getCoordinates(outerStartPos), dResults,
                    ObjectCoordinatesManager.ephemerisSourceA);
            boolean firstContactUmbraVisible = dResults.getY() > moon.getHorizonAltitude();
            DatePosition outerEndPos = new DatePosition(outerEnd, earth);
            AstroMath.computeHorizontal(outerEndPos, moon.getCoordinates(outerEndPos), dResults,
                    ObjectCoordinatesManager.ephemerisSourceA);
            boolean verySecondVisible = dResults.getY() > moon.getHorizonAltitude();

            // In time order the contacts are penumbral start, umbral start, maximum, umbral end
            // and penumbral end. The rising checks come before the setting ones, so an eclipse
            // during which the Moon both rises and sets reports the rising step.
            if (!firstContactPenumbraVisible && firstContactUmbraVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContactPenumbra));
            } else if (!firstContactUmbraVisible && maxEclipseVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContactUmbra));
            } else if (!maxEclipseVisible && verySecondVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
            } else if (!verySecondVisible && verySecondEndVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.lastContactUmbra));
            } else if (firstContactPenumbraVisible && !firstContactUmbraVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.firstContactUmbra));
            } else if (firstContactUmbraVisible && !maxEclipseVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
            } else if (maxEclipseVisible && !verySecondVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContactUmbra));
            } else if (verySecondVisible && !verySecondEndVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContactPenumbra));
            }
        } else if (contactType == 3) { // Umbra
            DatePosition outerStartPos = new DatePosition(outerStart, earth);
            AstroMath.computeHorizontal(outerStartPos, moon.getCoordinates(outerStartPos), dResults,
                    ObjectCoordinatesManager.ephemerisSourceA);
            boolean firstContactUmbraVisible = dResults.getY() > moon.getHorizonAltitude();
            DatePosition outerEndPos = new DatePosition(outerEnd, earth);
            AstroMath.computeHorizontal(outerEndPos, moon.getCoordinates(outerEndPos), dResults,
                    ObjectCoordinatesManager.ephemerisSourceA);
            boolean verySecondVisible = dResults.getY() > moon.getHorizonAltitude();
            DatePosition innerStartPos = new DatePosition(innerStart, earth);
            AstroMath.computeHorizontal(innerStartPos, moon.getCoordinates(innerStartPos), dResults,
                    ObjectCoordinatesManager.ephemerisSourceA);
            boolean thirdVisible = dResults.getY() > moon.getHorizonAltitude();
            DatePosition innerEndPos = new DatePosition(innerEnd, earth);
            AstroMath.computeHorizontal(innerEndPos, moon.getCoordinates(innerEndPos), dResults,
                    ObjectCoordinatesManager.ephemerisSourceA);
            boolean fourthVisible = dResults.getY() > moon.getHorizonAltitude();

            // Same scheme, with innerStart (thirdVisible) and innerEnd (fourthVisible) inserted
            // around maximum. The setting checks run from the end of the eclipse backwards, so the
            // latest setting step is reported.
            if (!firstContactPenumbraVisible && firstContactUmbraVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContactPenumbra));
            } else if (!firstContactUmbraVisible && thirdVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContactUmbra));
            } else if (!thirdVisible && maxEclipseVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.startTotalPhase));
            } else if (!maxEclipseVisible && fourthVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
            } else if (!fourthVisible && verySecondVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.endTotalPhase));
            } else if (!verySecondVisible && verySecondEndVisible) {
                return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.lastContactUmbra));
            } else if (verySecondVisible && !verySecondEndVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContactPenumbra));
            } else if (fourthVisible && !verySecondVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContactUmbra));
            } else if (maxEclipseVisible && !fourthVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.endTotalPhase));
            } else if (thirdVisible && !maxEclipseVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
            } else if (firstContactUmbraVisible && !thirdVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.startTotalPhase));
            } else if (firstContactPenumbraVisible && !firstContactUmbraVisible) {
                return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.firstContactUmbra));
            }
        }
        // Reached when no branch matches, for example when every tested contact is below the
        // horizon. visible then stays false for later isVisible calls.
        visible = false;
        return context.getString(R.string.EclipseNotVisible);
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of the Parcel constructor field for field.
        dest.writeInt(contactType);
        dest.writeParcelable(midPoint, flags);
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(outerStart, flags);
        dest.writeParcelable(innerStart, flags);
        dest.writeParcelable(innerEnd, flags);
        dest.writeParcelable(outerEnd, flags);
        dest.writeParcelable(endPoint, flags);
        dest.writeDouble(umbraMagnitude);
        dest.writeDouble(penumbraMagnitude);
        dest.writeDouble(startTime);
        dest.writeDouble(endTime);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    // --- added for events ---
    /** The eclipse's course as seen from the place (see getVisibilityDescription), for the eclipse items. */
    public String getVisibilityText(Context context, GeoLocation earth) {
        // Delegates unchanged, so it has the same precondition and the same effect on visible.
        return getVisibilityDescription(context, earth);
    }
    // --- end events ---
}
