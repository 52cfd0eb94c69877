package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.Date;

public class DatePosition implements Parcelable, c.b.d.k<j.a.a.m>, c.b.d.s<j.a.a.m> {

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
    private static final j.a.a.s.b_2 formatter = j.a.a.s.j_2.b();
    private j.a.a.m dateTime;
    private GeoLocation place;
    private boolean daylight;
    private double decimalHours;
    private double sinLatitude = 0.0D;
    private double cosLatitude = 0.0D;

    public DatePosition() {
        this.dateTime = new j.a.a.m();
        this.place = new GeoLocation("", "NOTIMEZONE", 0F, 0F);
        this.daylight = true;
        computeTrig();
    }

    protected DatePosition(Parcel in) {
        dateTime = j.a.a.m.c0(in.readString());
        place = in.readParcelable(GeoLocation.class.getClassLoader());
        daylight = in.readByte() != 0;
        decimalHours = in.readDouble();
        sinLatitude = in.readDouble();
        cosLatitude = in.readDouble();
    }

    public DatePosition(CurrentDate currentDate, LocationHolder placeref) {
        this.dateTime = currentDate.getDateTime().Y();
        this.place = placeref.getPlace() != null ? placeref.getPlace().copy() : new GeoLocation();
        this.daylight = currentDate.isDaylight();
        computeTrig();
    }

    public DatePosition(CurrentDate currentDate, GeoLocation place) {
        this.dateTime = currentDate.getDateTime().Y();
        this.place = place.copy();
        this.dateTime.o0(this.place.getTimeZone());
        this.daylight = currentDate.isDaylight();
        computeTrig();
    }

    public DatePosition(DatePosition other, GeoLocation place) {
        this.dateTime = other.getDateTime().Y();
        this.place = place.copy();
        computeTrig();
    }

    public DatePosition(j.a.a.m dateTime, GeoLocation place, boolean daylight, double decimal) {
        this.dateTime = dateTime.Y();
        this.place = place.copy();
        this.daylight = daylight;
        this.decimalHours = decimal;
        computeTrig();
    }

    public static double daysBetween(DatePosition dateTime1, DatePosition dateTime2) {
        if (dateTime1 == null | dateTime2 == null)
            return 1000000;

        long long1 = dateTime1.getMillis();
        long long2 = dateTime2.getMillis();

        return (long2 - long1) / (24.0 * 60.0 * 60.0 * 1000.0);
    }

    public static DatePosition readFrom(ObjectInputStream in) {
        DatePosition newPosition = null;
        try {
            boolean daylight = in.readBoolean();
            double decimal = in.readDouble();
            GeoLocation place = GeoLocation.readFrom(in);
            j.a.a.f_2 zone = j.a.a.f_2.f(in.readUTF());
            j.a.a.m dateTime = j.a.a.m.b0(zone);
            dateTime.k0(in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt(), 0);
            newPosition = new DatePosition(dateTime, place, daylight, decimal);

        } catch (IOException ex) {
            return null;
        }

        return newPosition;
    }

    private void computeTrig() {
        this.sinLatitude = Math.sin(this.place.getLatitude() * 0.017453292519943295);
        this.cosLatitude = Math.cos(this.place.getLatitude() * 0.017453292519943295);
    }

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
        updateDecimalHours();
        return decimalHours;
    }

    public float getPlaceLatitude() {
        return place.getLatitude();
    }

    public void setPlaceLatitude(float latitude) {
        place.setLatitude(latitude);
    }

    public float getPlaceLongitude() {
        return place.getLongitude();
    }

    public float getPlaceElevation() {
        return place.getElevation();
    }

    public String getPlaceName() {
        return place.getName();
    }

    public GeoLocation getPlaceRef() {
        return place;
    }

    public double getSinLatitude() {
        return sinLatitude;
    }

    public double getCosLatitude() {
        return cosLatitude;
    }

    public Date getDate() {
        return dateTime.N().getTime();
    }

    public long getMillis() {
        return dateTime.k();
    }

    public j.a.a.f_2 getZone() {
        return dateTime.i();
    }

    public void setDecimalHours(double hours) {
        decimalHours = hours;
        dateTime.V(j.a.a.e_2.c(hours));
    }

    public boolean isDaylight() {
        return daylight;
    }

    public void setDaylight(boolean daylight) {
        this.daylight = daylight;
    }

    public j.a.a.m getDateTime() {
        return dateTime;
    }

    public void setMillis(long newMillis) {
        dateTime.V(newMillis);
    }

    public void resetDateTime(Context context) {
        daylight = CurrentDate.getInstance(context).isDaylight();
        dateTime = j.a.a.m.b0(place.getTimeZone());
        computeTrig();
    }

    public void resetDateTimeAndPlace(Context context) {
        place = LocationHolder.getInstance(context, true).getPlace().copy();
        daylight = CurrentDate.getInstance(context).isDaylight();
        dateTime = j.a.a.m.b0(place.getTimeZone());
        computeTrig();
    }

    // Wraps the hour into 0..24 before setting the seconds of the day
    public void setTimeOfDay(double hours) {
        if (hours < 0.0) {
            hours += 24.0;
        } else if (hours > 24.0) {
            hours -= 24.0;
        }
        try {
            dateTime.h0(j.a.a.d_2.s(), (int) (hours * 3600.0));
        } catch (Exception ex) {
            dateTime.h0(j.a.a.d_2.s(), (int) ((hours + 1.0) * 3600.0));
        }
    }

    public boolean isWithinSeconds(DatePosition other, double seconds) {
        if (other == null)
            return false;

        return
                (Math.abs(dateTime.k() - other.getDateTime().k())) < (seconds * 1000) ? true : false;
    }

    public boolean isSameDayAndPlace(DatePosition other) {
        if (other == null)
            return false;


        return dateTime.x(j.a.a.d_2.f()) == other.getField(j.a.a.d_2.f())
                && dateTime.x(j.a.a.d_2.x()) == other.getField(j.a.a.d_2.x())
                && place.equals(other.getPlaceRef());
    }

    public boolean isBeforeEndOfDay(DatePosition other) {
        j.a.a.m dayLast = dateTime.Y();
        dayLast.n0(23, 59, 59, 999);

        return other.getDateTime().q(dayLast.k());
    }

    public boolean isAfterStartOfDay(DatePosition other) {
        j.a.a.m dayFirst = dateTime.Y();
        dayFirst.n0(0, 0, 0, 0);

        return other.getDateTime().m(dayFirst.k());
    }

    public boolean isSamePlace(DatePosition other) {
        if (other == null)
            return false;

        return place.equals(other.getPlaceRef());
    }

    public boolean isSameMonthAndPlace(DatePosition other) {
        if (other == null)
            return false;

        return dateTime.x(j.a.a.d_2.r()) == other.getField(j.a.a.d_2.r())
                && dateTime.x(j.a.a.d_2.x()) == other.getField(j.a.a.d_2.x())
                && place.equals(other.getPlaceRef());
    }

    // Times before noon count to the previous night
    public boolean isSameDayOrNightAndPlace(DatePosition other) {
        if (other == null)
            return false;

        DatePosition me = this.copy();

        if (me.getField(j.a.a.d_2.l()) < 12)
            me.addToField(j.a.a.h_2.b(), -1);

        DatePosition otherCopy = other.copy();

        if (otherCopy.getField(j.a.a.d_2.l()) < 12)
            otherCopy.addToField(j.a.a.h_2.b(), -1);

        return me.getField(j.a.a.d_2.f()) == otherCopy.getField(j.a.a.d_2.f())
                && me.getField(j.a.a.d_2.x()) == otherCopy.getField(
                j.a.a.d_2.x())
                && place.equals(other.getPlaceRef());
    }

    public boolean isSameLocalDayAndPlace(DatePosition other) {
        if (other == null)
            return false;

        int localTime = (int) ((new SunCalculator().calculate(this)).getHours());
        DatePosition me = this.copy();

        DatePosition otherCopy = other.copy();

        me.addToField(j.a.a.h_2.g(), -localTime);
        otherCopy.addToField(j.a.a.h_2.g(), -localTime);

        return me.getField(j.a.a.d_2.f()) == otherCopy.getField(j.a.a.d_2.f())
                && me.getField(j.a.a.d_2.x()) == otherCopy.getField(
                j.a.a.d_2.x())
                && place.equals(other.getPlaceRef());
    }

    public boolean isSameYear(DatePosition other) {
        if (other == null)
            return false;

        return dateTime.x(j.a.a.d_2.x()) == other.getField(j.a.a.d_2.x());
    }

    public boolean isSameYearAndPlace(DatePosition other) {
        if (other == null)
            return false;

        return dateTime.x(j.a.a.d_2.x()) == other.getField(j.a.a.d_2.x())
                && place.equals(other.getPlaceRef());
    }

    public boolean matchesSavedDate(Context context) {
        j.a.a.p.a_2 savedDate = j.a.a.m.b0(this.place.getTimeZone());

        int savedYear = savedDate.x(j.a.a.d_2.x());
        int currentYear = this.getField(j.a.a.d_2.x());
        int savedMonth = savedDate.x(j.a.a.d_2.r());
        int currentMonth = this.getField(j.a.a.d_2.r());
        int savedDay = savedDate.x(j.a.a.d_2.f());
        int currentDay = this.getField(j.a.a.d_2.f());

        return (savedYear == currentYear && savedMonth == currentMonth && savedDay == currentDay);
    }

    public boolean isWithinDays(DatePosition other, int days) {
        if (other == null)
            return false;

        return
                (Math.abs(dateTime.k() - other
                        .getMillis())) < (days * 8.64E07) ? true : false;
    }

    public DatePosition addToField(j.a.a.h_2 field, int amount) {
        dateTime.W(field, amount);
        return this;
    }

    @Override
    public c.b.d.l b(j.a.a.m date, Type type, c.b.d.r context) {
        return (new c.b.d.q(date == null ? "" : formatter.h(date)));
    }

    public void addHours(double hours) {
        updateDecimalHours();
        decimalHours += hours;
        dateTime.V(j.a.a.e_2.c(decimalHours));
    }

    public void copyFrom(DatePosition other) {
        dateTime = other.dateTime.Y();
        place = other.place;
        daylight = other.daylight;
        computeTrig();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isBefore(DatePosition datePosition) {

        return dateTime.m(datePosition.getDateTime().k());
    }

    public void setFieldSafely(j.a.a.d_2 v, int value) {
        try {
            dateTime.h0(v, value);
        } catch (Exception ex) {
            if (v == j.a.a.d_2.l()) {
                dateTime.h0(v, value + 1);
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

        return dateTime.q(datePosition.getDateTime().k());
    }

    public void updateDecimalHours() {
        decimalHours = j.a.a.e_2.k(dateTime.k());
    }

    public void setDate(int year, int month, int day) {
        try {
            dateTime.i0(year, month, day);
        } catch (Exception ex) {
            int hours = dateTime.B();

            if (month == 0) {
                month++;
            } else if (hours < 23) {
                hours++;
            }

            int minutes = dateTime.F();
            int seconds = dateTime.J();

            dateTime.k0(year, month, day, hours, minutes, seconds, 0);
        }
    }

    public void setFromSettings(CurrentDate currentDate, GeoLocation place) {
        if (currentDate == null || place == null)
            return;

        this.dateTime = currentDate.getDateTime().Y();
        this.place = place.copy();
        this.dateTime.o0(this.place.getTimeZone());
        this.daylight = currentDate.isDaylight();
        computeTrig();
    }

    public DatePosition copy() {
        return new DatePosition(dateTime, place, daylight, decimalHours);
    }

    public void setDateTimeFields(int year, int month, int day, int hours, int minutes, int seconds) {
        try {
            dateTime.k0(year, month, day, hours, minutes, seconds, 0);
        } catch (Exception ex) {
            if (month == 0) {
                month++;
            } else if (hours < 23) {
                hours++;
            }
            dateTime.k0(year, month, day, hours, minutes, seconds, 0);
        }
    }

    public void onObjectChosen(DatePosition other) {
        other.dateTime = this.dateTime.Y();
        place.copyTo(other.place);
        other.daylight = daylight;
        other.decimalHours = decimalHours;
        other.sinLatitude = sinLatitude;
        other.cosLatitude = cosLatitude;
    }

    public void replaceDateTime(j.a.a.m _dateTime) {
        this.dateTime = _dateTime.Y();
    }

    public void copyToWithPlace(DatePosition other, GeoLocation place) {
        other.dateTime = this.dateTime.Y();
        place.copyTo(other.place);
        other.daylight = daylight;
        other.decimalHours = decimalHours;
        other.sinLatitude = sinLatitude;
        other.cosLatitude = cosLatitude;
    }

    public void setFromDateTime(j.a.a.m dateTime) {
        int year = dateTime.L();
        int month = dateTime.H();
        int day = dateTime.z();
        int hour = dateTime.B();
        int minute = dateTime.F();
        int second = dateTime.J();

        setDateTimeFields(year, month, day, hour, minute, second);
    }

    @Override
    public j.a.a.m a(c.b.d.l element, Type type, c.b.d.j_2 context) {
        String text = element.j();
        if (text.length() == 0)
            return null;

        return formatter.g(text);
    }

    public int getField(j.a.a.d_2 v) {
        return dateTime.x(v);
    }

    public void setPlace(GeoLocation place) {
        this.place = place.copy();
        this.dateTime.o0(this.place.getTimeZone());
        computeTrig();
    }

    public void setTimeFields(int hours, int minutes, int seconds, int millis) {
        try {
            dateTime.n0(hours, minutes, seconds, millis);
        } catch (Exception ex) {
            hours++;
            dateTime.n0(hours, minutes, seconds, millis);
        }
    }

    public void writeTo(ObjectOutputStream out) {
        try {
            out.writeBoolean(daylight);
            out.writeDouble(decimalHours);
            place.writeTo(out);
            out.writeUTF(dateTime.i().n());
            out.writeInt(dateTime.x(j.a.a.d_2.x()));
            out.writeInt(dateTime.x(j.a.a.d_2.r()));
            out.writeInt(dateTime.x(j.a.a.d_2.d()));
            out.writeInt(dateTime.x(j.a.a.d_2.l()));
            out.writeInt(dateTime.x(j.a.a.d_2.q()));
            out.writeInt(dateTime.x(j.a.a.d_2.t()));
        } catch (IOException ex) {
        }
    }

    @Override
    public String toString() {
        return "DatePosition [dateTime=" + dateTime.toString() + "]";
    }

    public double getHoursOfDay() {
        return this.dateTime.B() + this.dateTime.F() / 60.0 + this.dateTime.J() / 3600.0;
    }

    public double getHoursAfter(float start) {
        double hours = this.dateTime.B() + this.dateTime.F() / 60.0 + this.dateTime.J() / 3600.0;
        if (hours < start)
            return hours + 24.0;
        else
            return hours;
    }

    public j.a.a.m copyDateTime() {
        return dateTime.Y();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dateTime.toString());
        dest.writeParcelable(this.place, flags);
        dest.writeByte((byte) (this.daylight ? 1 : 0));
        dest.writeDouble(this.decimalHours);
        dest.writeDouble(this.sinLatitude);
        dest.writeDouble(this.cosLatitude);
    }
}
