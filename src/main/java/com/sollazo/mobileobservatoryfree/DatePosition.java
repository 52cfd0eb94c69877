/*
 * Bundles a Joda MutableDateTime with an observing place and a daylight flag, and caches the sine
 * and cosine of the place's latitude for astronomy code. Constructors and setPlace-style setters
 * call computeTrig so the cached values follow the place; edits made straight through the place
 * object leave them as they were. The moment can be moved by field, by days, or through a Julian
 * day value, and compared with other instances by instant, day, night, month, year and place.
 * State travels through a Parcel, through writeTo/readFrom on object streams, and as ISO text
 * through the Gson methods, which act on bare MutableDateTime values.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.Date;

public class DatePosition implements Parcelable, JsonDeserializer<MutableDateTime>, JsonSerializer<MutableDateTime> {

    /**
     * Rebuilds an instance through the Parcel constructor, which reads the fields in the same
     * order writeToParcel writes them.
     */
    public static final Creator<DatePosition> CREATOR = new Creator<DatePosition>() {
        @Override
        public DatePosition createFromParcel(Parcel in) {
            return new DatePosition(in);
        }

        @Override
        public DatePosition[] newArray(int size) {
            return new DatePosition[size];
        }
    };
    /**
     * Full ISO date-time with milliseconds and offset; serialize prints with it and deserialize
     * parses with it, so the two are inverses.
     */
    private static final DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
    private MutableDateTime dateTime;
    private GeoLocation place;
    private boolean daylight;
    /**
     * Holds a Julian day number, not hours of the day: updateDecimalHours fills it from
     * DateTimeUtils.toJulianDay, and setDecimalHours and addHours turn it back into millis with
     * fromJulianDay.
     */
    private double decimalHours;
    /**
     * Sine and cosine of the latitude in radians; they stay at their last values until something
     * runs computeTrig again.
     */
    private double sinLatitude = 0.0D;
    private double cosLatitude = 0.0D;
    /**
     * Not written by writeToParcel or writeTo and not passed on by copy(), so instances built from
     * those start again at true.
     */
    private boolean use24Hour = true;

    /**
     * Uses the present instant in the default zone and a place at latitude 0, so computeTrig
     * leaves sinLatitude at 0 and cosLatitude at 1.
     */
    public DatePosition() {
        this.dateTime = new MutableDateTime();
        this.place = new GeoLocation("", "NOTIMEZONE", 0F, 0F);
        this.daylight = true;
        computeTrig();
    }

    /**
     * Reads exactly in writeToParcel's order; the moment comes back from its toString text, which
     * MutableDateTime.parse reads including the offset.
     */
    protected DatePosition(Parcel in) {
        dateTime = MutableDateTime.parse(in.readString());
        place = in.readParcelable(GeoLocation.class.getClassLoader());
        daylight = in.readByte() != 0;
        decimalHours = in.readDouble();
        sinLatitude = in.readDouble();
        cosLatitude = in.readDouble();
    }

    /**
     * Falls back to a fresh GeoLocation when the holder has no place; unlike the GeoLocation
     * overload, the copied moment keeps its own zone here.
     */
    public DatePosition(CurrentDate currentDate, LocationHolder placeref) {
        this.dateTime = currentDate.getDateTime().copy();
        this.place = placeref.getPlace() != null ? placeref.getPlace().copy() : new GeoLocation();
        this.daylight = currentDate.isDaylight();
        computeTrig();
    }

    /**
     * setZone keeps the instant and only changes the zone the fields are read in, so the moment
     * stays the same while its wall-clock fields follow the place.
     */
    public DatePosition(CurrentDate currentDate, GeoLocation place) {
        this.dateTime = currentDate.getDateTime().copy();
        this.place = place.copy();
        this.dateTime.setZone(this.place.getZone());
        this.daylight = currentDate.isDaylight();
        computeTrig();
    }

    /**
     * Only the moment and the place are taken; daylight stays false and decimalHours 0 rather than
     * being taken from other.
     */
    public DatePosition(DatePosition other, GeoLocation place) {
        this.dateTime = other.getDateTime().copy();
        this.place = place.copy();
        computeTrig();
    }

    /**
     * Used by copy() and readFrom; the moment and place are taken through copy(), and decimal is
     * stored as given without recomputing it from the moment.
     */
    public DatePosition(MutableDateTime dateTime, GeoLocation place, boolean daylight, double decimal) {
        this.dateTime = dateTime.copy();
        this.place = place.copy();
        this.daylight = daylight;
        this.decimalHours = decimal;
        computeTrig();
    }

    /**
     * Returns the signed difference in fractional days, positive when the second is later; 36
     * hours apart gives 1.5, and a null argument gives the 1000000 marker.
     */
    public static double daysBetween(DatePosition dateTime1, DatePosition dateTime2) {
        if (dateTime1 == null | dateTime2 == null)
            return 1000000;

        long long1 = dateTime1.getMillis();
        long long2 = dateTime2.getMillis();

        return (long2 - long1) / (24.0 * 60.0 * 60.0 * 1000.0);
    }

    /**
     * Reads back what writeTo wrote, in the same order: daylight, decimal, place, zone id, then
     * year, month, day, hour, minute and second, with millis set to 0. now(zone) only supplies the
     * zone, as every field is then overwritten. Any IOException gives null.
     */
    public static DatePosition readFrom(ObjectInputStream in) {
        DatePosition newPosition = null;
        try {
            boolean daylight = in.readBoolean();
            double decimal = in.readDouble();
            GeoLocation place = GeoLocation.readFrom(in);
            DateTimeZone zone = DateTimeZone.forID(in.readUTF());
            MutableDateTime dateTime = MutableDateTime.now(zone);
            dateTime.setDateTime(in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt(), 0);
            newPosition = new DatePosition(dateTime, place, daylight, decimal);

        } catch (IOException ex) {
            return null;
        }

        return newPosition;
    }

    private void computeTrig() {
        // 0.017453292519943295 is π/180, turning degrees into radians.
        this.sinLatitude = Math.sin(this.place.getLatitude() * 0.017453292519943295);
        this.cosLatitude = Math.cos(this.place.getLatitude() * 0.017453292519943295);
    }

    /**
     * Integer division of the millisecond difference truncates toward zero, so 47 hours apart
     * gives 1 and -47 hours gives -1; a null argument gives 1000000.
     */
    public static int wholeDaysBetween(DatePosition dateTime1, DatePosition dateTime2) {
        if (dateTime1 == null | dateTime2 == null)
            return 1000000;

        long long1 = dateTime1.getMillis();
        long long2 = dateTime2.getMillis();

        return (int) ((long2 - long1)
                / (24 * 60 * 60 * 1000));
    }

    public GeoLocation copyOfPlace() {
        return place.copy();
    }

    public double getDecimalHours() {
        // Recomputed on each call so the value tracks any change made to the moment since the last
        // call.
        updateDecimalHours();
        return decimalHours;
    }

    public float getPlaceLatitude() {
        return place.getLatitude();
    }

    /**
     * Writes into the shared place; the cached sine and cosine keep the old latitude.
     */
    public void setPlaceLatitude(float latitude) {
        place.setLatitude(latitude);
    }

    public float getPlaceLongitude() {
        return place.getLongitude();
    }

    public float getPlaceElevation() {
        return place.getAltitude();
    }

    public String getPlaceName() {
        return place.getName();
    }

    /**
     * Returns the live place, not a copy; changes through it skip the zone and trig updates that
     * setPlace makes, and copyOfPlace gives a detached one.
     */
    public GeoLocation getPlaceRef() {
        return place;
    }

    // the forms other classes call: place, zone, time and the clock format
    public GeoLocation getGeoLocation() {
        return place;
    }

    public GeoLocation getLocation() {
        return place;
    }

    public void setGeoLocation(GeoLocation place) {
        // Goes through setPlace, so the zone of the moment and the cached trig values follow the
        // new place.
        setPlace(place);
    }

    public float getLatitude() {
        return place.getLatitude();
    }

    public float getLongitude() {
        return place.getLongitude();
    }

    public float getElevation() {
        return place.getAltitude();
    }

    public void setElevation(float altitude) {
        place.setAltitude(altitude);
    }

    public DateTimeZone getTimeZone() {
        return dateTime.getZone();
    }

    public MutableDateTime getTime() {
        // The live MutableDateTime; changes made through it change this instance.
        return dateTime;
    }

    public long getTimeInMillis() {
        return dateTime.getMillis();
    }

    public long getTimeMillis() {
        return dateTime.getMillis();
    }

    public void setTimeInMillis(long millis) {
        dateTime.setMillis(millis);
    }

    public void setTime(int hours, int minutes, int seconds, int millis) {
        // Goes through setTimeFields, so a time that throws is retried one hour later.
        setTimeFields(hours, minutes, seconds, millis);
    }

    public double getHours() {
        return getHoursOfDay();
    }

    public void addDays(double days) {
        // Rounds to whole milliseconds, e.g. 0.5 days moves the instant by 43200000 ms; across a
        // daylight-saving change the wall clock then shifts by an hour more or less.
        dateTime.setMillis(dateTime.getMillis() + Math.round(days * 86400000.0));
    }

    public boolean isToday(Context context) {
        // True when the calendar date of the moment equals today's date in the place's zone.
        return matchesSavedDate(context);
    }

    public boolean isCloseTo(DatePosition other, double seconds) {
        return isWithinSeconds(other, seconds);
    }

    public boolean isSameAs(DatePosition other) {
        return equals(other);
    }

    // whether summer time is in force, as the app's present moment says
    public void reloadDaylight(Context context) {
        daylight = CurrentDate.getInstance(context).isDaylight();
    }

    public boolean is24Hour() {
        return use24Hour;
    }

    public void set24HourFormat(boolean use24Hour) {
        this.use24Hour = use24Hour;
    }

    public double getSinLatitude() {
        return sinLatitude;
    }

    public double getCosLatitude() {
        return cosLatitude;
    }

    public Date getDate() {
        // Goes through GregorianCalendar; the Date carries the same instant.
        return dateTime.toGregorianCalendar().getTime();
    }

    public long getMillis() {
        return dateTime.getMillis();
    }

    public DateTimeZone getZone() {
        return dateTime.getZone();
    }

    public void setDecimalHours(double hours) {
        // The argument is read as a Julian day: 2440587.5 gives 0 ms, the start of 1970 in UTC.
        decimalHours = hours;
        dateTime.setMillis(DateTimeUtils.fromJulianDay(hours));
    }

    public boolean isDaylight() {
        return daylight;
    }

    public void setDaylight(boolean daylight) {
        this.daylight = daylight;
    }

    public MutableDateTime getDateTime() {
        return dateTime;
    }

    public void setMillis(long newMillis) {
        dateTime.setMillis(newMillis);
    }

    /**
     * Only the moment is reset to now, in the place's zone; the place itself stays as it was.
     */
    public void resetDateTime(Context context) {
        daylight = CurrentDate.getInstance(context).isDaylight();
        dateTime = MutableDateTime.now(place.getZone());
        computeTrig();
    }

    public void resetDateTimeAndPlace(Context context) {
        // getInstance with restore true reloads the stored place on every call, and the copy keeps
        // this instance apart from the holder's object.
        place = LocationHolder.getInstance(context, true).getPlace().copy();
        daylight = CurrentDate.getInstance(context).isDaylight();
        dateTime = MutableDateTime.now(place.getZone());
        computeTrig();
    }

    // Wraps the hour into 0..24 before setting the seconds of the day
    public void setTimeOfDay(double hours) {
        // Wraps by a single day only: -3 becomes 21 and 25 becomes 1, while -30 becomes -6.
        if (hours < 0.0) {
            hours += 24.0;
        } else if (hours >= 24.0) {
            hours -= 24.0;
        }
        try {
            // The fraction is truncated to whole seconds of the day, e.g. 21.5 gives 77400; if the
            // set throws, as for a local time the zone skips, it is tried once an hour later,
            // unguarded.
            dateTime.set(DateTimeFieldType.secondOfDay(), (int) (hours * 3600.0));
        } catch (Exception ex) {
            dateTime.set(DateTimeFieldType.secondOfDay(), (int) ((hours + 1.0) * 3600.0));
        }
    }

    /**
     * The test is strict: instants 1500 ms apart with seconds 1.5 give false; null gives false.
     */
    public boolean isWithinSeconds(DatePosition other, double seconds) {
        if (other == null)
            return false;

        return
                (Math.abs(dateTime.getMillis() - other.getDateTime().getMillis())) < (seconds * 1000) ? true : false;
    }

    /**
     * Day and year of each side are read in that side's own zone, and the places are compared with
     * GeoLocation.equals.
     */
    public boolean isSameDayAndPlace(DatePosition other) {
        if (other == null)
            return false;


        return dateTime.get(DateTimeFieldType.dayOfYear()) == other.getField(DateTimeFieldType.dayOfYear())
                && dateTime.get(DateTimeFieldType.year()) == other.getField(DateTimeFieldType.year())
                && place.equals(other.getPlaceRef());
    }

    /**
     * other must not be null; its instant is compared with 23:59:59.999 of this moment's day in
     * this moment's zone.
     */
    public boolean isBeforeEndOfDay(DatePosition other) {
        MutableDateTime dayLast = dateTime.copy();
        dayLast.setTime(23, 59, 59, 999);

        return other.getDateTime().isBefore(dayLast.getMillis());
    }

    /**
     * Strictly after midnight of this moment's day, so an instant at exactly 00:00:00.000 gives
     * false.
     */
    public boolean isAfterStartOfDay(DatePosition other) {
        MutableDateTime dayFirst = dateTime.copy();
        dayFirst.setTime(0, 0, 0, 0);

        return other.getDateTime().isAfter(dayFirst.getMillis());
    }

    public boolean samePlace(DatePosition other) {
        if (other == null)
            return false;

        return place.equals(other.getPlaceRef());
    }

    public boolean isSameMonthAndPlace(DatePosition other) {
        if (other == null)
            return false;

        return dateTime.get(DateTimeFieldType.monthOfYear()) == other.getField(DateTimeFieldType.monthOfYear())
                && dateTime.get(DateTimeFieldType.year()) == other.getField(DateTimeFieldType.year())
                && place.equals(other.getPlaceRef());
    }

    // Times before noon count to the previous night
    public boolean isSameDayOrNightAndPlace(DatePosition other) {
        if (other == null)
            return false;

        // Works on copies so neither this nor other moves; e.g. 03:00 on 5 March counts as 4 March
        // and matches 20:00 on 4 March.
        DatePosition me = this.copy();

        if (me.getField(DateTimeFieldType.hourOfDay()) < 12)
            me.addToField(DurationFieldType.days(), -1);

        DatePosition otherCopy = other.copy();

        if (otherCopy.getField(DateTimeFieldType.hourOfDay()) < 12)
            otherCopy.addToField(DurationFieldType.days(), -1);

        return me.getField(DateTimeFieldType.dayOfYear()) == otherCopy.getField(DateTimeFieldType.dayOfYear())
                && me.getField(DateTimeFieldType.year()) == otherCopy.getField(
                DateTimeFieldType.year())
                && place.equals(other.getPlaceRef());
    }

    public boolean isSameLocalDayAndPlace(DatePosition other) {
        if (other == null)
            return false;

        // The hours value from SunCalculator is truncated to a whole number, and both copies are
        // shifted back by that same amount before day and year are compared.
        int localTime = (int) ((new SunCalculator().calculate(this)).getHours());
        DatePosition me = this.copy();

        DatePosition otherCopy = other.copy();

        me.addToField(DurationFieldType.hours(), -localTime);
        otherCopy.addToField(DurationFieldType.hours(), -localTime);

        return me.getField(DateTimeFieldType.dayOfYear()) == otherCopy.getField(DateTimeFieldType.dayOfYear())
                && me.getField(DateTimeFieldType.year()) == otherCopy.getField(
                DateTimeFieldType.year())
                && place.equals(other.getPlaceRef());
    }

    public boolean isSameYear(DatePosition other) {
        if (other == null)
            return false;

        return dateTime.get(DateTimeFieldType.year()) == other.getField(DateTimeFieldType.year());
    }

    public boolean isSameYearAndPlace(DatePosition other) {
        if (other == null)
            return false;

        return dateTime.get(DateTimeFieldType.year()) == other.getField(DateTimeFieldType.year())
                && place.equals(other.getPlaceRef());
    }

    /**
     * Compares year, month and day of year with now in the place's zone; the context argument is
     * not read.
     */
    public boolean matchesSavedDate(Context context) {
        AbstractDateTime savedDate = MutableDateTime.now(this.place.getZone());

        int savedYear = savedDate.get(DateTimeFieldType.year());
        int currentYear = this.getField(DateTimeFieldType.year());
        int savedMonth = savedDate.get(DateTimeFieldType.monthOfYear());
        int currentMonth = this.getField(DateTimeFieldType.monthOfYear());
        int savedDay = savedDate.get(DateTimeFieldType.dayOfYear());
        int currentDay = this.getField(DateTimeFieldType.dayOfYear());

        return (savedYear == currentYear && savedMonth == currentMonth && savedDay == currentDay);
    }

    /**
     * 8.64E07 is the number of milliseconds in a day; the test is strict and null gives false.
     */
    public boolean isWithinDays(DatePosition other, int days) {
        if (other == null)
            return false;

        return
                (Math.abs(dateTime.getMillis() - other
                        .getMillis())) < (days * 8.64E07) ? true : false;
    }

    /**
     * Changes this instance in place and returns it, so calls can be chained on a copy.
     */
    public DatePosition addToField(DurationFieldType field, int amount) {
        dateTime.add(field, amount);
        return this;
    }

    /**
     * A null date becomes the empty string, which deserialize turns back into null.
     */
    @Override
    public JsonElement serialize(MutableDateTime date, Type type, JsonSerializationContext context) {
        return (new JsonPrimitive(date == null ? "" : formatter.print(date)));
    }

    /**
     * Refreshes the Julian day from the moment first so earlier changes count; the argument is
     * added to that day value, so 1.0 moves the moment by one day and 0.5 by twelve hours.
     */
    public void addHours(double hours) {
        updateDecimalHours();
        decimalHours += hours;
        dateTime.setMillis(DateTimeUtils.fromJulianDay(decimalHours));
    }

    /**
     * The place object is shared by reference rather than copied, so later edits to it show in
     * both; decimalHours is not taken over.
     */
    public void copyFrom(DatePosition other) {
        dateTime = other.dateTime.copy();
        place = other.place;
        daylight = other.daylight;
        computeTrig();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isBefore(DatePosition datePosition) {

        return dateTime.isAfter(datePosition.getDateTime().getMillis());
    }

    /**
     * Only an hourOfDay failure is retried, with value + 1; a failure on any other field is
     * swallowed and leaves the moment unchanged.
     */
    public void setFieldSafely(DateTimeFieldType v, int value) {
        try {
            dateTime.set(v, value);
        } catch (Exception ex) {
            if (v == DateTimeFieldType.hourOfDay()) {
                dateTime.set(v, value + 1);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (DatePosition.class != obj.getClass())
            return false;

        DatePosition other = (DatePosition) obj;

        if (dateTime == null) {
            if (other.dateTime != null)
                return false;
        } else if (!dateTime.equals(other.dateTime))
            return false;

        if (place == null) {
            if (other.place != null)
                return false;
        } else if (!place.equals(other.place))
            return false;

        if (daylight != other.daylight)
            return false;

        return true;
    }

    public boolean isAfter(DatePosition datePosition) {

        return dateTime.isBefore(datePosition.getDateTime().getMillis());
    }

    public void updateDecimalHours() {
        // Julian day of the present instant.
        decimalHours = DateTimeUtils.toJulianDay(dateTime.getMillis());
    }

    public void setDate(int year, int month, int day) {
        // If setDate throws, month 0 is raised to 1, otherwise the hour goes up by one when it is
        // below 23; the second attempt is not guarded, so its exception reaches the caller.
        try {
            dateTime.setDate(year, month, day);
        } catch (Exception ex) {
            int hours = dateTime.getHourOfDay();

            if (month == 0) {
                month++;
            } else if (hours < 23) {
                hours++;
            }

            int minutes = dateTime.getMinuteOfHour();
            int seconds = dateTime.getSecondOfMinute();

            dateTime.setDateTime(year, month, day, hours, minutes, seconds, 0);
        }
    }

    // the moment of the given date, at this place
    public void setDate(Date date) {
        dateTime.setMillis(date.getTime());
    }

    public void setFromSettings(CurrentDate currentDate, GeoLocation place) {
        // Returns without any change when either argument is null; otherwise it sets the same
        // state as the constructor taking CurrentDate and GeoLocation.
        if (currentDate == null || place == null)
            return;

        this.dateTime = currentDate.getDateTime().copy();
        this.place = place.copy();
        this.dateTime.setZone(this.place.getZone());
        this.daylight = currentDate.isDaylight();
        computeTrig();
    }

    public DatePosition copy() {
        // Goes through the full constructor so decimalHours is kept.
        return new DatePosition(dateTime, place, daylight, decimalHours);
    }

    public void setDateTimeFields(int year, int month, int day, int hours, int minutes, int seconds) {
        // Same retry rule as setDate: month 0 becomes 1, else an hour below 23 goes up by one, and
        // the retry is unguarded.
        try {
            dateTime.setDateTime(year, month, day, hours, minutes, seconds, 0);
        } catch (Exception ex) {
            if (month == 0) {
                month++;
            } else if (hours < 23) {
                hours++;
            }
            dateTime.setDateTime(year, month, day, hours, minutes, seconds, 0);
        }
    }

    public void onObjectChosen(DatePosition other) {
        // Pushes this state into other; the place is written into other's existing place object
        // through copyTo, so other.place must not be null.
        other.dateTime = this.dateTime.copy();
        place.copyTo(other.place);
        other.daylight = daylight;
        other.decimalHours = decimalHours;
        other.sinLatitude = sinLatitude;
        other.cosLatitude = cosLatitude;
    }

    public void replaceDateTime(MutableDateTime _dateTime) {
        // Only the moment is replaced; its zone is kept as given and the place is not consulted.
        this.dateTime = _dateTime.copy();
    }

    public void copyToWithPlace(DatePosition other, GeoLocation place) {
        // The place comes from the argument, but the cached sine and cosine are copied from this
        // instance, so they follow this latitude rather than the given place.
        other.dateTime = this.dateTime.copy();
        place.copyTo(other.place);
        other.daylight = daylight;
        other.decimalHours = decimalHours;
        other.sinLatitude = sinLatitude;
        other.cosLatitude = cosLatitude;
    }

    public void setFromDateTime(MutableDateTime dateTime) {
        // Copies wall-clock fields rather than the instant, so they are applied in this instance's
        // zone and the milliseconds are dropped.
        int year = dateTime.getYear();
        int month = dateTime.getMonthOfYear();
        int day = dateTime.getDayOfMonth();
        int hour = dateTime.getHourOfDay();
        int minute = dateTime.getMinuteOfHour();
        int second = dateTime.getSecondOfMinute();

        setDateTimeFields(year, month, day, hour, minute, second);
    }

    @Override
    public MutableDateTime deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // Empty text maps to null, the reverse of serialize.
        String text = element.getAsString();
        if (text.length() == 0)
            return null;

        return formatter.parseMutableDateTime(text);
    }

    public int getField(DateTimeFieldType v) {
        return dateTime.get(v);
    }

    public void setPlace(GeoLocation place) {
        // setZone keeps the instant; only the zone used to read the fields follows the new place.
        this.place = place.copy();
        this.dateTime.setZone(this.place.getZone());
        computeTrig();
    }

    public void setTimeFields(int hours, int minutes, int seconds, int millis) {
        // On failure the hour goes up by one and the call is repeated, unguarded.
        try {
            dateTime.setTime(hours, minutes, seconds, millis);
        } catch (Exception ex) {
            hours++;
            dateTime.setTime(hours, minutes, seconds, millis);
        }
    }

    public void writeTo(ObjectOutputStream out) {
        // Field order must match readFrom; milliseconds are not written, so a round trip drops
        // them, and an IOException is swallowed and leaves a partly written stream.
        try {
            out.writeBoolean(daylight);
            out.writeDouble(decimalHours);
            place.writeTo(out);
            out.writeUTF(dateTime.getZone().getID());
            out.writeInt(dateTime.get(DateTimeFieldType.year()));
            out.writeInt(dateTime.get(DateTimeFieldType.monthOfYear()));
            out.writeInt(dateTime.get(DateTimeFieldType.dayOfMonth()));
            out.writeInt(dateTime.get(DateTimeFieldType.hourOfDay()));
            out.writeInt(dateTime.get(DateTimeFieldType.minuteOfHour()));
            out.writeInt(dateTime.get(DateTimeFieldType.secondOfMinute()));
        } catch (IOException ex) {
        }
    }

    @Override
    public String toString() {
        return "DatePosition [dateTime=" + dateTime.toString() + "]";
    }

    public double getHoursOfDay() {
        // E.g. 13:30:36 gives 13 + 0.5 + 0.01 = 13.51.
        return this.dateTime.getHourOfDay() + this.dateTime.getMinuteOfHour() / 60.0 + this.dateTime.getSecondOfMinute() / 3600.0;
    }

    public double getHoursAfter(float start) {
        // Hours earlier than start are pushed past midnight, e.g. start 18 and 02:00 give 26, so
        // times through a night keep increasing.
        double hours = this.dateTime.getHourOfDay() + this.dateTime.getMinuteOfHour() / 60.0 + this.dateTime.getSecondOfMinute() / 3600.0;
        if (hours < start)
            return hours + 24.0;
        else
            return hours;
    }

    public MutableDateTime copyDateTime() {
        return dateTime.copy();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads; the moment goes as its ISO text with
        // offset.
        dest.writeString(this.dateTime.toString());
        dest.writeParcelable(this.place, flags);
        dest.writeByte((byte) (this.daylight ? 1 : 0));
        dest.writeDouble(this.decimalHours);
        dest.writeDouble(this.sinLatitude);
        dest.writeDouble(this.cosLatitude);
    }

    // --- added for fragments ---
    public GeoLocation getPlace() {
        return place;
    }
    // --- end fragments ---
}
