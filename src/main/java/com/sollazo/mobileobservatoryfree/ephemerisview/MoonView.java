/*
 * Section with a three-line table for the Moon: illuminated fraction, rise time and set time. The
 * values come from its own MoonCalculator rather than from the page's object. createView builds
 * the table once, updateDatePosition recomputes all three cells for the given time, and bindData
 * does the same for the model's time, ignoring loader data.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.table.TableView;

// The Moon on the day of the page (how much its light brightens the sky, when it rises and sets),
// for observing faint objects such as meteors.
public class MoonView extends EphemerisRow {

    private final MoonCalculator moon = new MoonCalculator();
    private TableView table;

    public MoonView(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.Moon);
        helpResId = R.raw.help_moon;
    }

    @Override
    public View createView() {
        if (table == null) {
            TableColumns columns = new TableColumns(context, true);
            columns.add(ColumnField.IlluminatedFraction);
            columns.add(ColumnField.Rise);
            columns.add(ColumnField.Set);
            table = createDataTable(columns);
        }
        return table;
    }

    private String formatTime(PlanetEvent event, DatePosition day) {
        // A null or invalid event shows as "-" instead of a time.
        if (event == null || !event.isValid())
            return "-";
        DatePosition moment = day.copy();
        // The event's angle is taken as the time of day and set on the result of day.copy() rather
        // than on day itself. It is then formatted as a short time in the observer's format.
        moment.setTimeOfDay(event.getAngle());
        return ObserverDateFormatters.getInstance(context, moment).formatShortTime(moment.getDateTime());
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
        if (table == null)
            return;
        // getCoordinates runs first for this time, ahead of the fraction and rise and set calls on
        // the same calculator. The fraction is shown as a percent, so 0.42 becomes 42.
        moon.getCoordinates(datePosition);
        table.updateCellValue(ColumnField.IlluminatedFraction, moon.getIlluminatedFraction(OrbitMath.getEpochValue(datePosition)) * 100.0);
        table.setCellContent(ColumnField.Rise, formatTime(moon.computeRiseTime(datePosition), datePosition));
        table.setCellContent(ColumnField.Set, formatTime(moon.computeSetTime(datePosition), datePosition));
    }

    @Override
    public void bindData(EphemerisData data) {
        updateDatePosition(model.getDatePosition());
    }
}
