/*
 * Compound view showing an object's rise, transit and set times plus its current altitude and
 * azimuth in one of four slots. updateFields computes the object's coordinates and alt-az for a
 * DatePosition and fills the three time fields. It then converts the clock time to fractional
 * hours and reveals only the slot matching where that time falls among rise, transit and set.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;

import org.joda.time.DateTimeFieldType;

public class CelestialObjectRiseSetView extends LinearLayout {
    private final LargeDoubleValueTitleField azAlt1Field;
    private final LargeDoubleValueTitleField azAlt2Field;
    private final LargeDoubleValueTitleField azAlt3Field;
    private final LargeDoubleValueTitleField azAlt4Field;
    private final LargeValueTitleField riseField;
    private final LargeValueTitleField setField;
    private final LargeValueTitleField transitField;

    public CelestialObjectRiseSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sun_rise_set_view, this);
        this.riseField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldRise);
        this.transitField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldTransit);
        this.setField = (LargeValueTitleField) findViewById(R.id.largeValueTitleFieldSet);
        this.azAlt1Field = (LargeDoubleValueTitleField) findViewById(R.id.largeValueTitleFieldAzAlt1);
        this.azAlt2Field = (LargeDoubleValueTitleField) findViewById(R.id.largeValueTitleFieldAzAlt2);
        this.azAlt3Field = (LargeDoubleValueTitleField) findViewById(R.id.largeValueTitleFieldAzAlt3);
        this.azAlt4Field = (LargeDoubleValueTitleField) findViewById(R.id.largeValueTitleFieldAzAlt4);
        // Titles are set once here; updateFields later fills only the values.
        this.riseField.setTitle(ColumnField.Rise);
        this.transitField.setTitle(ColumnField.Transit);
        this.setField.setTitle(ColumnField.Set);
    }

    public void updateFields(CelestialObject o, DatePosition gd) {
        gd.copy();
        Vector3 coordinates = o.getCoordinates(gd);
        Vector3 altAz = new Vector3();
        // The alt-az result is written into the altAz vector passed in, using
        // ObjectCoordinatesManager.ephemerisSourceB.
        AstroMath.computeAltAz(gd, coordinates, altAz, ObjectCoordinatesManager.ephemerisSourceB);
        PlanetEvent riseTime = o.computeRiseTime(gd);
        PlanetEvent transitTime = o.computeTransitTime(gd);
        PlanetEvent setTime = o.computeSetTime(gd);
        // Each time field gets the daylight flag from the DatePosition used for the calculation.
        this.riseField.setValueFromData(ColumnField.Rise, riseTime, gd.isDaylight());
        this.transitField.setValueFromData(ColumnField.Transit, transitTime, gd.isDaylight());
        this.setField.setValueFromData(ColumnField.Set, setTime, gd.isDaylight());
        // Current time of day in hours
        float t = gd.getField(DateTimeFieldType.hourOfDay()) + (gd.getField(DateTimeFieldType.minuteOfHour()) / 60.0f) + (gd.getField(DateTimeFieldType.secondOfMinute()) / 3600.0f);
        // Slot 1 is before rise. With rise 6, transit 12 and set 18, a t of 3 lands here, 9 goes
        // to slot 2, 15 to slot 3 and 20 to slot 4; the event values are compared with t, so they
        // are read as hours of day.
        if (t >= 0.0f && t <= riseTime.getAngle() && !isBetween(t, riseTime.getAngle(), setTime.getAngle())) {
            // setAltAz is called only on the field being shown.
            this.azAlt1Field.setAltAz(altAz);
            this.azAlt1Field.setVisibility(VISIBLE);
            this.azAlt2Field.setVisibility(GONE);
            this.azAlt3Field.setVisibility(GONE);
            this.azAlt4Field.setVisibility(GONE);
        } else if (isBetween(t, riseTime.getAngle(), transitTime.getAngle())) {
            this.azAlt2Field.setAltAz(altAz);
            this.azAlt2Field.setVisibility(VISIBLE);
            this.azAlt1Field.setVisibility(GONE);
            this.azAlt3Field.setVisibility(GONE);
            this.azAlt4Field.setVisibility(GONE);
        } else if (isBetween(t, transitTime.getAngle(), setTime.getAngle())) {
            this.azAlt3Field.setAltAz(altAz);
            this.azAlt3Field.setVisibility(VISIBLE);
            this.azAlt1Field.setVisibility(GONE);
            this.azAlt2Field.setVisibility(GONE);
            this.azAlt4Field.setVisibility(GONE);
        } else if (t > setTime.getAngle() && t <= 24.0f) {
            this.azAlt4Field.setAltAz(altAz);
            this.azAlt4Field.setVisibility(VISIBLE);
            this.azAlt1Field.setVisibility(GONE);
            this.azAlt2Field.setVisibility(GONE);
            this.azAlt3Field.setVisibility(GONE);
        }
    }

    /**
     * Tests whether t lies in the span (from, to], wrapping past midnight when from is later than
     * to: with rise 20 and set 4, a t of 22 and a t of 2 are both inside, while 10 is not. If no
     * branch above matches, the slots keep their earlier visibility.
     */
    private static boolean isBetween(float t, double from, double to) {
        return from <= to ? (t > from && t <= to) : (t > from || t <= to);
    }
}
