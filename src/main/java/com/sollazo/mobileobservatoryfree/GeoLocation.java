/*
 * Holds a place and its time zone, and moves it between screens as a Parcel, a Serializable or
 * Gson JSON, and into backups through writeTo and readFrom. The zone is kept as a Joda zone id,
 * timezoneId. timezoneOffset holds whole hours, with -999 meaning unknown. getZone resolves the id
 * and falls back to the device's zone; initialize fills in the offset. The comparisons use
 * different tolerances: equals is exact, isSameAs allows 0.001°, overlaps allows 0.01°, and isNear
 * measures surface distance. The Parcel and the copy constructor carry all ten fields, while
 * writeTo and readFrom carry seven and leave country, region and description at their construction
 * values.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTimeZone;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

// A place on Earth: name, time zone, longitude/latitude in degrees (east and north positive), altitude in metres
public class GeoLocation implements Parcelable, Serializable {

    /**
     * Required by Parcelable; it rebuilds a place through the protected Parcel constructor, which
     * reads fields in writeToParcel's order.
     */
    public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {
        @Override
        public GeoLocation createFromParcel(Parcel in) {
            return new GeoLocation(in);
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };

    /**
     * Constructors called without an id set -1.
     */
    public int id;
    public String name;
    /**
     * Either an id that Joda knows, or a placeholder such as "NOTIMEZONE" that hasTimezoneId
     * rejects and getZone replaces with the device's zone.
     */
    public String timezoneId;
    public float longitude;
    public float latitude;
    public float altitude;
    /**
     * Whole hours from UTC; -999 marks it unknown, which getDefined and initialize test.
     */
    public int timezoneOffset;
    public String country;
    public String region;
    public String description;

    /**
     * A blank placeholder: isEmpty and isNew are true for it, and getDefined is false because both
     * the zone id and the offset are unset.
     */
    public GeoLocation() {
        this(-1, "", "NOTIMEZONE", 0F, 0F);
    }

    public GeoLocation(String name, String timezoneId, float longitude, float latitude) {
        this(-1, name, timezoneId, longitude, latitude);
    }

    public GeoLocation(int id, String name, String timezoneId, float longitude, float latitude) {
        this(id, name, timezoneId, longitude, latitude, -999);
    }

    /**
     * altitude stays 0 and description stays null here; country and region start as empty strings.
     */
    public GeoLocation(int id, String name, String timezoneId, float longitude, float latitude, int timezoneOffset) {
        this.id = id;
        this.name = name;
        this.timezoneId = timezoneId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.timezoneOffset = timezoneOffset;
        this.country = "";
        this.region = "";
    }

    /**
     * Copies all ten fields; the strings are shared, which is harmless because strings cannot
     * change.
     */
    public GeoLocation(GeoLocation other) {
        this(other.id, other.name, other.timezoneId, other.longitude, other.latitude, other.timezoneOffset);
        this.altitude = other.altitude;
        this.country = other.country;
        this.region = other.region;
        this.description = other.description;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the fields shift into each other.
     */
    protected GeoLocation(Parcel in) {
        id = in.readInt();
        name = in.readString();
        timezoneId = in.readString();
        longitude = in.readFloat();
        latitude = in.readFloat();
        altitude = in.readFloat();
        timezoneOffset = in.readInt();
        country = in.readString();
        region = in.readString();
        description = in.readString();
    }

    public static GeoLocation readFrom(ObjectInputStream in) throws IOException {
        // Java evaluates the arguments left to right, so this reads id, name, zone id, longitude,
        // latitude and offset in writeTo's order; altitude comes last.
        GeoLocation place = new GeoLocation(in.readInt(), in.readUTF(), in.readUTF(), in.readFloat(), in.readFloat(), in.readInt());
        place.altitude = in.readFloat();
        return place;
    }

    public void writeTo(ObjectOutputStream out) throws IOException {
        out.writeInt(id);
        // writeUTF cannot take null, so a null name or zone id is written as "" and comes back as
        // "".
        out.writeUTF(name == null ? "" : name);
        out.writeUTF(timezoneId == null ? "" : timezoneId);
        out.writeFloat(longitude);
        out.writeFloat(latitude);
        out.writeInt(timezoneOffset);
        out.writeFloat(altitude);
    }

    public GeoLocation copy() {
        return new GeoLocation(this);
    }

    public void copyTo(GeoLocation other) {
        // Overwrites every field of other, so other ends up equal to this place; readFromIntent
        // relies on this to take over a received place.
        other.id = id;
        other.name = name;
        other.timezoneId = timezoneId;
        other.longitude = longitude;
        other.latitude = latitude;
        other.altitude = altitude;
        other.timezoneOffset = timezoneOffset;
        other.country = country;
        other.region = region;
        other.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // The place's zone; an unknown id falls back to the device's zone
    public DateTimeZone getZone() {
        if (timezoneId != null) {
            try {
                // forID throws IllegalArgumentException for an id it does not know, such as
                // "NOTIMEZONE"; that exception is caught so the device's zone is used instead.
                return DateTimeZone.forID(timezoneId);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return DateTimeZone.getDefault();
    }

    public DateTimeZone getTimeZone() {
        return getZone();
    }

    public String getZoneId() {
        return timezoneId;
    }

    public void setZoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public int getTimeZoneOffset() {
        return timezoneOffset;
    }

    public boolean hasTimeZoneId() {
        return hasTimezoneId();
    }

    public void setElevation(float altitude) {
        this.altitude = altitude;
    }

    public float getLongitudeDegrees() {
        return longitude;
    }

    public float getLatitudeDegrees() {
        return latitude;
    }

    public GeoLocation duplicate() {
        return copy();
    }

    public String toJsonString() {
        return toJson();
    }

    public void resolveTimeZone(Context context) {
        initialize(context);
    }

    public void setZone(DateTimeZone zone) {
        // Only the id changes; timezoneOffset keeps its old value.
        this.timezoneId = zone.getID();
    }

    // A place follows its region's zone with daylight saving, or else a fixed offset from UTC
    public boolean getAutoDst() {
        return hasTimezoneId();
    }

    // A fixed offset (whole hours) replaces the region's zone
    public void setOffsetHours(int hours) {
        timezoneOffset = hours;
        // Joda accepts offsets from -23 to +23 hours and throws IllegalArgumentException outside
        // that range.
        timezoneId = DateTimeZone.forOffsetHours(hours).getID();
    }

    // The time zone is known, by region or by offset
    public boolean getDefined() {
        // For example, new GeoLocation() has "NOTIMEZONE" and -999, so it is false; setting either
        // a known id or an offset makes it true.
        return hasTimezoneId() || timezoneOffset != -999;
    }

    // Only as a Serializable (an Intent extra would otherwise be ambiguous)
    public Serializable asSerializable() {
        return this;
    }

    // Takes over the place handed on under the given key, as a Serializable extra or as JSON
    public void readFromIntent(Intent intent, String key) {
        // Null when the intent has no extra under the key, and then this place is left unchanged.
        Object extra = intent.getSerializableExtra(key);
        // A String extra is parsed as the JSON that toJson produces; any other extra is cast, so
        // it must be a GeoLocation.
        GeoLocation other = extra instanceof String ? new Gson().fromJson((String) extra, GeoLocation.class) : (GeoLocation) extra;
        if (other != null)
            other.copyTo(this);
    }

    public boolean hasTimezoneId() {
        // Stricter than getZone, which accepts any id and falls back to the device's zone; this
        // requires the id to be among Joda's available ids.
        return timezoneId != null && DateTimeZone.getAvailableIDs().contains(timezoneId);
    }

    // Loads the zone data and fills in the zone's present offset (whole hours) when it is still unknown
    public void initialize(Context context) {
        // Runs before getZone so that the offset lookup below can use the zone data.
        JodaTimeAndroid.init(context);
        // Integer division truncates toward zero: a zone at UTC+5:30 gives 19,800,000 ms /
        // 3,600,000 = 5, and UTC-3:30 gives -3.
        if (timezoneOffset == -999)
            timezoneOffset = getZone().getOffset(System.currentTimeMillis()) / 3600000;
    }

    // A place without a name is named by its coordinates
    public void setDefaultName(Context context) {
        // For latitude -33.8688 and longitude 151.2093 this gives "33.869°S 151.209°E"; Locale.US
        // keeps the decimal point whatever the device's language.
        if (name == null || name.length() == 0)
            name = String.format(Locale.US, "%.3f°%s %.3f°%s", Math.abs(latitude), latitude < 0 ? "S" : "N",
                    Math.abs(longitude), longitude < 0 ? "W" : "E");
    }

    // Named, with coordinates and a known time zone
    public boolean isComplete() {
        return !isEmpty() && hasTimezoneId();
    }

    // A placeholder that was never filled in
    public boolean isNew() {
        return isEmpty();
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    // At most the given distance (km) apart on the Earth's surface
    public boolean isNear(GeoLocation other, float km) {
        if (other == null)
            return false;
        float[] metres = new float[1];
        // distanceBetween puts the metres into the array's first element; km is scaled to metres,
        // so isNear(other, 5) holds up to 5000 m.
        android.location.Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, metres);
        return metres[0] <= km * 1000F;
    }

    // Less than about a kilometre apart
    public boolean overlaps(GeoLocation other) {
        if (other == null)
            return false;
        // A box test, not a distance: 0.01° of latitude is about 1.1 km, while 0.01° of longitude
        // spans less the nearer a place is to a pole.
        return Math.abs(longitude - other.longitude) < 0.01F && Math.abs(latitude - other.latitude) < 0.01F;
    }

    public boolean isEmpty() {
        // Only an unnamed place exactly at 0°, 0° counts as empty; a named place there does not.
        return (name == null || name.length() == 0) && longitude == 0F && latitude == 0F;
    }

    // Same name and the same coordinates within about 100 m
    public boolean isSameAs(GeoLocation other) {
        if (other == null)
            return false;
        // Names must match exactly, including case, and two null names count as equal.
        return java.util.Objects.equals(name, other.name) && Math.abs(longitude - other.longitude) < 0.001F && Math.abs(latitude - other.latitude) < 0.001F;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof GeoLocation))
            return false;
        GeoLocation other = (GeoLocation) obj;
        // timezoneOffset, country, region and description are ignored here; hashCode uses the same
        // six fields, so equal places hash alike.
        return id == other.id && longitude == other.longitude && latitude == other.latitude
                && altitude == other.altitude && java.util.Objects.equals(name, other.name)
                && java.util.Objects.equals(timezoneId, other.timezoneId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name, timezoneId, longitude, latitude, altitude);
    }

    @Override
    public String toString() {
        // Returns the name as stored, which can be null or "".
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields back in this same order.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(timezoneId);
        dest.writeFloat(longitude);
        dest.writeFloat(latitude);
        dest.writeFloat(altitude);
        dest.writeInt(timezoneOffset);
        dest.writeString(country);
        dest.writeString(region);
        dest.writeString(description);
    }

    // --- added for draw ---
    // The place as the settings show it: its name (the coordinates when it has none), with the coordinates when asked
    public String getDescription(Context context, boolean withCoordinates) {
        // Unlike setDefaultName, this uses the device's locale, so the decimal mark may be a
        // comma, and it shows two decimals: "Paris" at 48.8566, 2.3522 with withCoordinates gives
        // "Paris, 48.86°N 2.35°E".
        String coordinates = String.format(Locale.getDefault(), "%.2f\u00b0%s %.2f\u00b0%s", Math.abs(latitude),
                latitude < 0 ? "S" : "N", Math.abs(longitude), longitude < 0 ? "W" : "E");
        // A name of only spaces counts as no name, so only the coordinates are returned.
        if (name == null || name.trim().isEmpty())
            return coordinates;
        return withCoordinates ? name + ", " + coordinates : name;
    }
    // --- end draw ---
}
