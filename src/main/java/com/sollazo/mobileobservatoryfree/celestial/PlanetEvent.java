/*
 * Holds one computed event as a Parcelable value: an angle that doubles as the event's local time
 * in decimal hours, two coordinates, a kind and a phase, plus an optional DatePosition. The second
 * constructor derives the angle from the date's clock time and takes the coordinates from a
 * SkyCoordinate's longitude and latitude. The angle value -9999999.0 marks an event that does not
 * happen, which isValid, isInvalid and isAbsent all test. Parcel reads and writes must stay in the
 * same field order.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.DatePosition;

public class PlanetEvent implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in writeToParcel's
     * order.
     */
    public static final Creator<PlanetEvent> CREATOR = new Creator<PlanetEvent>() {
        @Override
        public PlanetEvent createFromParcel(Parcel in) {
            return new PlanetEvent(in);
        }

        @Override
        public PlanetEvent[] newArray(int size) {
            return new PlanetEvent[size];
        }
    };
    /**
     * The only mutable value; setAngle and addAngle change it, and -9999999.0 here means the event
     * is invalid.
     */
    private double angle;
    private final double node;
    private final double inclination;
    private final int kind;
    final int phase;
    /**
     * Null when the first constructor is used; the Parcel round trip then restores null.
     */
    private DatePosition observer;

    public PlanetEvent(double angle, double node, double inclination, int kind, int phase) {
        this.angle = angle;
        this.node = node;
        this.inclination = inclination;
        this.kind = kind;
        this.phase = phase;
    }

    protected PlanetEvent(Parcel in) {
        this.angle = in.readDouble();
        this.node = in.readDouble();
        this.inclination = in.readDouble();
        this.kind = in.readInt();
        this.phase = in.readInt();
        this.observer = in.readParcelable(DatePosition.class.getClassLoader());
    }

    public void addAngle(double angle) {
        this.angle += angle;
    }

    public PlanetEvent(DatePosition date, SkyCoordinate coordinate, int kind, int phase) {
        this.observer = date;
        // Converts the clock time to decimal hours, so 14:30:36 gives 14 + 0.5 + 0.01 = 14.51.
        this.angle = ((double) date.getDateTime().getHourOfDay()) + (((double) date.getDateTime().getMinuteOfHour()) / 60.0d) + (((double) date.getDateTime().getSecondOfMinute()) / 3600.0d);
        // getAzimuth and getAltitude return these two values, so node holds longitude and
        // inclination holds latitude.
        this.node = coordinate.getLongitude();
        this.inclination = coordinate.getLatitude();
        this.kind = kind;
        this.phase = phase;
    }

    public double getInclination() {
        return this.inclination;
    }

    public double getNode() {
        return this.node;
    }

    public DatePosition getObserver() {
        return this.observer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAngle() {
        return this.angle;
    }

    public int getPhase() {
        return this.phase;
    }

    public int getKind() {
        return this.kind;
    }

    public boolean isPhaseOne() {
        return this.phase == 1;
    }

    public boolean isPhaseTwo() {
        return this.phase == 2;
    }

    public boolean isValid() {
        // An exact comparison with the sentinel, so only the value set exactly to -9999999.0
        // counts as invalid.
        return this.angle != -9999999.0d;
    }

    public boolean isInvalid() {
        return this.angle == -9999999.0d;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor's reads.
        dest.writeDouble(this.angle);
        dest.writeDouble(this.node);
        dest.writeDouble(this.inclination);
        dest.writeInt(this.kind);
        dest.writeInt(this.phase);
        dest.writeParcelable(this.observer, flags);
    }

    /** Local time of the event, hours. */
    public double getTime() {
        // getTime, getHour, getDecimalHours and getValue all return this same angle field.
        return this.angle;
    }

    public double getHour() {
        return this.angle;
    }

    public double getDecimalHours() {
        return this.angle;
    }

    public double getAzimuth() {
        return this.node;
    }

    public double getAltitude() {
        return this.inclination;
    }

    /** The event does not happen on the day. */
    public boolean isAbsent() {
        return isInvalid();
    }

    // --- added for lists ---
    /** The event's local time in hours, the value the object lists sort by. */
    public double getValue() {
        return this.angle;
    }
    // --- end lists ---
}
