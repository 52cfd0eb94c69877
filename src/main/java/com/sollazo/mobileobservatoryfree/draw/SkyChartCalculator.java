/*
 * Builds yearly chart data for one celestial object into a DrawItem. update records the date and
 * sets the working start to the first of that month at midnight. It then runs computeColors,
 * computeSeries and computeYearly in that order on the calling thread, and each fills its own
 * fields of result. Each sampling loop checks the cancelled flag set by cancel, clears result and
 * stops. selectedBody and running let a repeated update for the same date return without
 * recomputing.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Color;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class SkyChartCalculator {

    private final CelestialObject observer;
    private DatePosition workingBody; //date and time point at the beginning of a month
    /**
     * Days between samples of the colour gradient; the constructor replaces the default of 5.
     */
    private int sampleStep = 5;
    /**
     * Filled by compute; null before the first update and after a cancelled run.
     */
    private DrawItem result = null;
    /**
     * Set to true only after compute finishes without cancellation; cleared by cancel and at the
     * start of each new update.
     */
    private boolean running = false;
    private boolean cancelled = false;
    private DatePosition selectedBody;

    public SkyChartCalculator(Context context, CelestialObject obj, int sampleStep) {
        this.sampleStep = sampleStep;

        // Stores the object returned by copy() and marks it as calculating; the context argument
        // is not stored.
        observer = obj.copy();
        observer.setCalculating(true);
    }

    private void compute() {
        // Any exception from the three steps is caught here, so update still returns normally;
        // result then keeps only the fields set before the failure.
        try {
            result = new DrawItem();

            computeColors();

            computeSeries();

            computeYearly();
        } catch (Exception e) {
        }
    }

    private void computeYearly() {
        // Two passes of twelve months each: the first samples each month start, the second each
        // month's 15th, using the same RiseSetFinder for the selected date.
        DatePosition date1 = workingBody.copy();

        RiseSetFinder riseSetFinder = new RiseSetFinder(selectedBody);
        int wholeYear = 12;
        float[] fz3 = new float[wholeYear];
        float[] fz4 = new float[wholeYear];
        int[] fz1 = new int[wholeYear];
        int[] fz2 = new int[wholeYear];

        selectedBody.getField(DateTimeFieldType.monthOfYear());
        for (int k = 0; k < wholeYear; k++) {
            if (cancelled) {
                this.result = null;
                this.running = false;
                return;
            }

            // Records the day of year of each sample; starting in January of a common year, the
            // first values are 1, 32 and 60.
            int realMonth = date1.getField(DateTimeFieldType.dayOfYear());
            fz1[k] = realMonth;
            float f1 = riseSetFinder.maxHeight(this.observer, date1, 30, false);
            fz3[k] = f1;
            date1.addToField(DurationFieldType.months(), 1);
        }
        date1 = workingBody.copy();
        // Second pass starts on the 15th of the working month, so each sample falls mid-month.
        date1.setFieldSafely(DateTimeFieldType.dayOfMonth(), 15);

        for (int m = 0; m < wholeYear; m++) {
            if (cancelled) {
                this.result = null;
                this.running = false;
                return;
            }

            int realMonth = date1.getField(DateTimeFieldType.dayOfYear());
            fz2[m] = realMonth;
            float f2 = riseSetFinder.maxHeight(this.observer, date1, 30, false);
            fz4[m] = f2;
            date1.addToField(DurationFieldType.months(), 1);
        }

        if (cancelled) {
            this.result = null;
            this.running = false;
            return;
        }

        // Mid-month heights and days go to monthValues and monthCenterDays; month-start ones go to
        // monthBoundaryValues and monthBoundaryDays.
        result.monthValues = fz4;
        result.monthBoundaryValues = fz3;
        result.monthCenterDays = fz2;
        result.monthBoundaryDays = fz1;
    }

    /**
     * Maps a height in radians to an opaque colour. Heights below the observer's offset are black.
     * Above it, red is 255 and green and blue grow linearly toward 90 degrees. Example: a height
     * of 45 degrees with a zero offset gives green 45*205/90+50 = 152 and blue 45*100/90 = 50.
     */
    private int colorFor(float radHeight) {
        float ang = (float) Math.toDegrees(radHeight);
        float angOffset = (float) Math.toDegrees(this.observer.getTimeOffset());
        float angEff2 = ang - angOffset;
        float sky = 90 - angOffset;
        int red = 0, green = 0, blue = 0;

        if (ang < angOffset)
            return Color.argb(0xff, red, green, blue);

        int minRGB = 50, maxAdd = 0xff - minRGB;
        green = (int) (angEff2 * maxAdd / sky) + minRGB;
        blue = (int) (angEff2 * 100 / sky);
        red = 255;

        return Color.argb(0xff, red, green, blue);
    }

    private void computeSeries() {
        DatePosition date = workingBody.copy();
        // Number of days in the working date's year, 365 or 366.
        int minutesInDay = date.getDateTime().dayOfYear().getMaximumValue();
        int step = 2;
        // With two-day steps a 365-day year gives 182 samples, so the sampled span is 362 days
        // from the working start.
        int size = minutesInDay / step;
        float[] fz = new float[size];
        float[] fz1 = new float[size];
        float[] fz2 = new float[size];

        float minMagn = 999, maxMagn = -999;
        float minFrac = 999999, maxFrac = -999999;

        for (int k = 0; k < size; k++) {
            if (cancelled) {
                this.result = null;
                this.running = false;
                return;
            }
            // Called for each sample date before the distance, magnitude and fraction are read;
            // the returned vector is not used.
            this.observer.getCoordinates(date);

            double d = this.observer.getDistanceEarth();

            float magnitude = this.observer.getMagnitude();
            fz[k] = magnitude;
            float fraction = 0;
            // When the event kind is 1, the fraction uses the fixed argument 1.5 instead of the
            // Earth distance.
            if (this.observer.getEventKind() == 1) {
                fraction = (float) this.observer.getFractionAt(1.5);
            } else {
                fraction = (float) this.observer.getFractionAt(d);
            }
            fz1[k] = fraction;
            float pos = (float) k / (size - 1);// the value of pos should be between 0 and 1. That's why (size - 1).
            fz2[k] = pos;

            date.addToField(DurationFieldType.days(), step);

            if (fz[k] < minMagn)
                minMagn = fz[k];
            if (fz[k] > maxMagn)
                maxMagn = fz[k];
            if (fz1[k] < minFrac)
                minFrac = fz1[k];
            if (fz1[k] > maxFrac)
                maxFrac = fz1[k];
        }

        if (cancelled) {
            this.result = null;
            this.running = false;
            return;
        }

        result.maxCurve = fz;
        result.minCurve = fz1;
        result.curvePositions = fz2;

        // The magnitude extremes are stored the other way round: maxCurveTop gets the smallest
        // magnitude and maxCurveBottom the largest, while the fraction bounds keep their order.
        result.maxCurveBottom = maxMagn;
        result.maxCurveTop = minMagn;
        result.minCurveBottom = minFrac;
        result.minCurveTop = maxFrac;
    }

    private void computeColors() {
        DatePosition date = workingBody.copy();
        int minutesInDay = date.getDateTime().dayOfYear().getMaximumValue();
        // With the default step of 5 and a 365-day year this yields 73 samples, one every five
        // days, with positions k/72.
        int size = minutesInDay / this.sampleStep;
        int[] magn = new int[size];
        float[] fz2 = new float[size];

        RiseSetFinder riseSetFinder2 = new RiseSetFinder(selectedBody);

        for (int k = 0; k < size; k++) {
            if (cancelled) {
                this.result = null;
                this.running = false;
                return;
            }
            // Each colour comes from the object's maximum height near the sample date, searched
            // with the object's own search step.
            float f1 = riseSetFinder2.maxHeight(this.observer, date, this.observer.getSearchStep(), true);
            magn[k] = colorFor(f1);

            float pos = (float) k / (size - 1);// the value of pos should be between 0 and 1. That's why (size - 1).
            fz2[k] = pos;

            date.addToField(DurationFieldType.days(), this.sampleStep);
        }

        if (cancelled) {
            this.result = null;
            this.running = false;
            return;
        }

        result.gradientPositions = fz2;
        result.gradientColors = magn;
    }

    public DrawItem getResult() {
        return result;
    }

    /**
     * Sets the flag that the sampling loops check; a later update for any date clears it again.
     */
    public void cancel() {
        this.cancelled = true;
        this.running = false;
    }

    public void update(DatePosition date) {
        // Repeating the current date after a finished run keeps the existing result without
        // recomputing.
        if ((selectedBody != null) && selectedBody.equals(date) && running)
            return;

        this.cancelled = false;
        this.running = false;

        // A null date resets both flags but leaves selectedBody and result as they were.
        if (date == null)
            return;

        selectedBody = date.copy();

        workingBody = selectedBody.copy();
        // The working start is the first day of the selected month at 00:00:00, so every series
        // begins at a month boundary.
        workingBody.setDateTimeFields(selectedBody.getField(DateTimeFieldType.year()), selectedBody.getField(DateTimeFieldType.monthOfYear()), 1, 0, 0, 0);

        compute();

        // A cancellation seen during compute drops the result and clears the flag, leaving running
        // false.
        if (cancelled) {
            result = null;
            cancelled = false;
            return;
        }

        this.running = true;
    }
}
