/*
 * Builds an HTML summary of one catalog object for a given date. load(date) fills every text field
 * and the visibility helper, so it must run before buildHtml(), which only concatenates them. The
 * fields are the rise and set times, two coordinate lines from AstroMath, an optional magnitude,
 * and a title with the transit time found by RiseSetFinder.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;

public class ObjectInfoBuilder {

    private final Context context;
    private final CelestialObject catalog;

    /* set by load() */
    private String title;
    private String location;
    private String ephemerisText;
    private String extraText;
    private String magnitudeText;
    private float magnitude;

    private ObservingVisibilityText formatter;

    public ObjectInfoBuilder(Context context, CelestialObject catalog) {
        this.context = context;
        this.catalog = catalog;
    }

    /**
     * formatter is null until load() runs, so calling this first throws a NullPointerException.
     */
    public String buildHtml() {
        String html = "<h1>" + this.title + "</h1>";
        html = html + this.location + " &nbsp;&nbsp; ";
        // A magnitude of -99 or below means no magnitude is known; load() then never sets
        // magnitudeText, so it is left out here.
        if (this.magnitude > -99.0f) {
            html = html + this.magnitudeText;
        }
        html = html + "<br>";
        html = html + this.ephemerisText + "<br>";
        html = html + this.extraText + "<br>";

        html = html + "<p>" + this.formatter.describeVisibilityDetailed() + "</p>";

        return html;
    }

    public void load(DatePosition date) {
        this.formatter = new ObservingVisibilityText(this.context, this.catalog);
        this.formatter.updateForDate(date);

        this.location = CelestialObject.formatTimes(this.context, this.catalog.computeRiseTime(date),
                this.catalog.computeSetTime(date), date.isDaylight());

        // Position at the provided time
        SkyCoordinate baseCoordinates = this.catalog.getBaseCoordinates();
        SkyCoordinate ephemerisPosition = new SkyCoordinate();
        // Fills ephemerisPosition from the date and base coordinates; both results are normalized
        // before they are formatted.
        AstroMath.computePositions(date, baseCoordinates, ephemerisPosition, ObjectCoordinatesManager.ephemerisSourceB);
        baseCoordinates.normalize();
        this.ephemerisText = Formatter.formatCoordinates(baseCoordinates).toString();

        ephemerisPosition.normalize();
        this.extraText = Formatter.formatPosition(this.context, ephemerisPosition).toString();

        this.magnitude = this.catalog.getMagnitude();
        if (this.magnitude > -99.0f) {
            this.magnitudeText = this.context.getString(R.string.mvequals,
                    Formatter.formatMagnitude(this.magnitude, 1));
        }

        // Best visibility
        DatePosition transitDate = RiseSetFinder.findTransit(date, this.catalog, this.catalog.getSearchStep());
        this.title = this.context.getString(R.string.BestVisibility) + ": "
                + Formatter.formatHours(transitDate.getHoursOfDay(), transitDate.isDaylight());
    }
}
