/*
 * Builds the spoken-style tonight's-best summary as HTML-parsed text for one observer. The sun and
 * moon calculators are taken from the first two entries of a default object list. setObserver must
 * be called first. Each text method then computes sunset and the civil, nautical and astronomical
 * twilight ends into fields. The private append helpers read those fields to add sentences to a
 * shared buffer, and the moon's extra info is appended last.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;

public class TonightsBestTextBuilder {

    private final Context context;

    /**
     * Default object list whose index 0 is used as the SunCalculator and index 1 as the
     * MoonCalculator; the casts fail if that order differs.
     */
    private final com.sollazo.mobileobservatoryfree.celestial.ObjectList eventList;
    private com.sollazo.mobileobservatoryfree.DatePosition observer;
    /**
     * The sunset result and the three twilight-end fields are filled by getSimpleText or
     * getFullText; the append helpers read them and find null if run before either.
     */
    private PlanetEvent sunEvents;
    private double longitude;
    private PlanetEvent nightEvents;
    private PlanetEvent civilTwilight;
    private PlanetEvent nauticalTwilight;
    private PlanetEvent astronomicalTwilight;

    /**
     * Only the context is stored here; observer is still unset when the object list is created.
     */
    public TonightsBestTextBuilder(Context context) {
        this.context = context;
        eventList = ObjectCoordinatesManager.getInstance(context, observer)
                .createDefaultObjectList(context);
    }

    /**
     * Adds twilight sentences only when sunset is valid. The sun's altitude at local midnight, in
     * degrees, decides which no-twilight sentence fits.
     */
    private void appendTwilightTimes(StringBuilder buffer,
                                     SunCalculator sunCalc) {

        final PlanetEvent event = sunCalc.computeLocalMidnight(observer);
        double altitudeMidnightRad = event.getInclination();
        double altitudeMidnight = Math.toDegrees(altitudeMidnightRad);
        String t;
        if (sunEvents.isValid()) {

            if (civilTwilight.isValid()) {
                t = context.getString(
                        R.string.TonightsBestGeneralTextCivilTwilight,
                        Formatter.formatTime(civilTwilight.getAngle(), observer.isDaylight())
                );
                buffer.append(t).append(" ");
            } else if (altitudeMidnight > -6) {
                t = context.getString(
                        R.string.TonightsBestGeneralTextNoCivilTwilight,
                        Formatter.formatAngle(Math.abs(altitudeMidnight)));
                buffer.append(t).append(" ");
            }

            // The nautical sentence needs a civil end but no nautical end, with the midnight sun
            // above -12 degrees; for example -10 degrees prints 10 degrees.
            if (civilTwilight.isValid() && !nauticalTwilight.isValid()) {
                if (altitudeMidnight > -12) {
                    t = context.getString(
                            R.string.TonightsBestGeneralTextNoNautTwilightEnds,
                            Formatter.formatAngle(Math.abs(altitudeMidnight)));
                    buffer.append(t).append(" ");
                }
            }


            // A valid astronomical end gives its time. Otherwise, if there is a nautical end and
            // the midnight sun stays above -18 degrees, for example at -15, the sentence says the
            // sky never gets fully dark and prints 15 degrees.
            if (astronomicalTwilight.isValid()) {
                t = context.getString(
                        R.string.TonightsBestGeneralTextTwilightEnds,
                        Formatter.formatTime(astronomicalTwilight.getAngle(), observer
                                .isDaylight()));
                buffer.append(t).append(" ");
            } else if (nauticalTwilight.isValid()) {
                if (altitudeMidnight > -18) {
                    t = context.getString(
                            R.string.TonightsBestGeneralTextNoTwilightEnds,
                            Formatter.formatAngle(Math.abs(altitudeMidnight)));
                    buffer.append(t).append(" ");
                }
            }
        }
    }

    private void appendLocalMidnight(StringBuilder buffer,
                                     SunCalculator sunCalc) {
        final PlanetEvent event = sunCalc.computeLocalMidnight(observer);
        String t = context.getString(
                R.string.TonightsBestGeneralTextLocalMidnight,
                Formatter.formatTime(event.getAngle(), observer.isDaylight()));
        buffer.append(t).append(" ");
    }

    private void appendSunTimes(StringBuilder buffer, SunCalculator sunCalc) {
        String t;
        // Phase one adds only the no-sunset text. Phase two adds the no-sunrise text, then the
        // civil twilight time and, only if valid, the astronomical end time. Otherwise the sunset
        // time is added.
        if (sunEvents.isPhaseOne()) {
            t = context.getString(R.string.TonightsBestGeneralTextNoSunset);
        } else if (sunEvents.isPhaseTwo()) {
            t = context.getString(R.string.TonightsBestGeneralTextNoSunrise);
            buffer.append(t).append(" ");

            if (civilTwilight.isValid()) {
                t = context.getString(
                        R.string.TonightsBestGeneralTextCivilTwilight,
                        Formatter.formatTime(civilTwilight.getAngle(), observer.isDaylight())
                );
                buffer.append(t).append(" ");
            }

            // Without a valid astronomical end the method returns here, so the final append is
            // skipped and no empty sentence is added.
            if (!astronomicalTwilight.isValid())
                return;

            t = context.getString(
                    R.string.TonightsBestGeneralTextTwilightEnds,
                    Formatter.formatTime(astronomicalTwilight.getAngle(), observer.isDaylight())
            );
        } else {
            t = context.getString(R.string.TonightsBestGeneralTextSunset,
                    Formatter.formatTime(sunEvents.getAngle(), observer.isDaylight()));
        }

        buffer.append(t).append(" ");
    }

    /**
     * Gives only the sun sentence and the moon info. It needs setObserver first and overwrites the
     * event fields on every call.
     */
    public SpannableString getSimpleText() {

        final SunCalculator sunCalc = (SunCalculator) eventList.get(0);
        sunCalc.updatePosition(observer);

        sunEvents = sunCalc.computeSunset(observer);

        sunCalc.computeSunrise(observer);
        sunCalc.computeTransitTime(observer);
        sunCalc.computeLocalMidnight(observer);

        // Angles are in radians. The -6, -12 and -18 degree end events fill the civil, nautical
        // and astronomical twilight fields.
        nightEvents = sunCalc.computeTwilightBegin(observer, Math.toRadians(-18));
        sunCalc.computeTwilightBegin(observer, Math.toRadians(-6));
        civilTwilight = sunCalc.computeTwilightEnd(observer, Math.toRadians(-6));
        nauticalTwilight = sunCalc.computeTwilightEnd(observer, Math.toRadians(-12));
        astronomicalTwilight = sunCalc.computeTwilightEnd(observer, Math.toRadians(-18));

        final StringBuilder buffer = new StringBuilder();
        nightEvents.getAngle();

        appendSunTimes(buffer, sunCalc);

        final MoonCalculator moonCalc = (MoonCalculator) eventList.get(1);
        String t = moonCalc.getExtraInfo(context, observer);
        buffer.append(t).append(" ");


        // The resource strings are joined with spaces and parsed as HTML, so markup in them
        // becomes spans.
        final android.text.SpannableString spannedStr = new SpannableString(Html.fromHtml(buffer
                                                                                                  .toString()));

        return spannedStr;
    }

    /**
     * Does the same computation as getSimpleText, then adds twilight and local-midnight sentences
     * between the sun and moon parts.
     */
    public SpannableString getFullText() {

        final SunCalculator sunCalc = (SunCalculator) eventList.get(0);
        sunCalc.updatePosition(observer);

        sunEvents = sunCalc.computeSunset(observer);

        sunCalc.computeSunrise(observer);
        sunCalc.computeTransitTime(observer);
        sunCalc.computeLocalMidnight(observer);

        nightEvents = sunCalc.computeTwilightBegin(observer, Math.toRadians(-18));
        sunCalc.computeTwilightBegin(observer, Math.toRadians(-6));
        civilTwilight = sunCalc.computeTwilightEnd(observer, Math.toRadians(-6));
        nauticalTwilight = sunCalc.computeTwilightEnd(observer, Math.toRadians(-12));
        astronomicalTwilight = sunCalc.computeTwilightEnd(observer, Math.toRadians(-18));

        final StringBuilder buffer = new StringBuilder();
        nightEvents.getAngle();

        // The order fixes the sentence order: sun, twilight, midnight, then moon.
        appendSunTimes(buffer, sunCalc);
        appendTwilightTimes(buffer, sunCalc);
        appendLocalMidnight(buffer, sunCalc);

        final MoonCalculator moonCalc = (MoonCalculator) eventList.get(1);
        String t = moonCalc.getExtraInfo(context, observer);
        buffer.append(t).append(" ");


        final android.text.SpannableString spannedStr = new SpannableString(Html.fromHtml(buffer
                                                                                                  .toString()));

        return spannedStr;
    }


    private void clearState() {
    }

    /**
     * Stores the observer, whose date and position all later calculations use, and returns this so
     * a text method can be chained.
     */
    public TonightsBestTextBuilder setObserver(DatePosition mObserver) {
        this.observer = mObserver;
        this.longitude = observer.getHoursOfDay();
        clearState();
        return this;
    }

}
