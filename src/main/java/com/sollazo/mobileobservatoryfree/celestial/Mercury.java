/*
 * Supplies one planet's constants and calculations to the shared CelestialBody machinery: scale,
 * radius, magnitude limit, resource ids, rotation angle, pole direction, a phase-angle magnitude
 * polynomial and the periodic-series sums behind its orbit. computeOrbit adds into the inherited
 * sumL0..sumR5 fields rather than assigning them, so its result depends on what those fields held
 * before the call. getEvents runs a long chain of EclipseFinder searches into one EventList and
 * checks the inherited cancelled flag between batches, returning null instead of a partial list
 * once it is set.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.SolarSystemBodies;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

import org.joda.time.DurationFieldType;

public class Mercury extends CelestialBody {
    /**
     * Stored in radians, about -0.009891, and handed out unchanged by getRefraction.
     */
    private final double refraction = Math.toRadians(-0.5667d);
    /**
     * Handed out by getOrbitData; because field initializers also run in the copy constructor,
     * every instance, copies included, gets its own calculator.
     */
    private final MercuryCalculator calculator = new MercuryCalculator();

    public Mercury() {
        super("ID10SolarSystem2", 0.1d, 3.0d);
    }

    /**
     * Used by copy(); the base class copies its own state, while the two fields here are rebuilt
     * by their initializers.
     */
    protected Mercury(Mercury mercury) {
        super(mercury);
    }

    @Override
    public double getScale() {
        // A fixed value that matches the third argument given to the base constructor.
        return 3.0d;
    }

    // Sums the periodic series terms (amplitude, phase, frequency) for the given time argument
    @Override
    protected void computeOrbit(double t) {
        // Each term table is a flat array of triples: index i*3 is the amplitude, i*3+1 the phase
        // and i*3+2 the frequency, so term i adds amplitude*cos(phase + frequency*t); for i = 2 it
        // reads indices 6, 7 and 8, and each array must hold at least three times its count
        // entries.
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.l0Count; i++) {
            this.sumL0 += ((double) VsopData.getInstance().mercuryTerms.l0Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.l0Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.l0Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.l1Count; i++) {
            this.sumL1 += ((double) VsopData.getInstance().mercuryTerms.l1Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.l1Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.l1Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.l2Count; i++) {
            this.sumL2 += ((double) VsopData.getInstance().mercuryTerms.l2Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.l2Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.l2Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.l3Count; i++) {
            this.sumL3 += ((double) VsopData.getInstance().mercuryTerms.l3Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.l3Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.l3Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.l4Count; i++) {
            this.sumL4 += ((double) VsopData.getInstance().mercuryTerms.l4Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.l4Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.l4Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.l5Count; i++) {
            this.sumL5 += ((double) VsopData.getInstance().mercuryTerms.l5Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.l5Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.l5Terms[(i * 3) + 2]) * t);
        }
        // The B and R families below follow the same triple layout and accumulate the same way
        // into their own sum fields.
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.b0Count; i++) {
            this.sumB0 += ((double) VsopData.getInstance().mercuryTerms.b0Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.b0Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.b0Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.b1Count; i++) {
            this.sumB1 += ((double) VsopData.getInstance().mercuryTerms.b1Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.b1Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.b1Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.b2Count; i++) {
            this.sumB2 += ((double) VsopData.getInstance().mercuryTerms.b2Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.b2Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.b2Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.b3Count; i++) {
            this.sumB3 += ((double) VsopData.getInstance().mercuryTerms.b3Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.b3Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.b3Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.b4Count; i++) {
            this.sumB4 += ((double) VsopData.getInstance().mercuryTerms.b4Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.b4Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.b4Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.b5Count; i++) {
            this.sumB5 += ((double) VsopData.getInstance().mercuryTerms.b5Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.b5Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.b5Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.r0Count; i++) {
            this.sumR0 += ((double) VsopData.getInstance().mercuryTerms.r0Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.r0Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.r0Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.r1Count; i++) {
            this.sumR1 += ((double) VsopData.getInstance().mercuryTerms.r1Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.r1Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.r1Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.r2Count; i++) {
            this.sumR2 += ((double) VsopData.getInstance().mercuryTerms.r2Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.r2Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.r2Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.r3Count; i++) {
            this.sumR3 += ((double) VsopData.getInstance().mercuryTerms.r3Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.r3Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.r3Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.r4Count; i++) {
            this.sumR4 += ((double) VsopData.getInstance().mercuryTerms.r4Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.r4Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.r4Terms[(i * 3) + 2]) * t);
        }
        for (int i = 0; i < VsopData.getInstance().mercuryTerms.r5Count; i++) {
            this.sumR5 += ((double) VsopData.getInstance().mercuryTerms.r5Terms[i * 3]) * Math.cos(((double) VsopData.getInstance().mercuryTerms.r5Terms[(i * 3) + 1]) + ((double) VsopData.getInstance().mercuryTerms.r5Terms[(i * 3) + 2]) * t);
        }
    }

    @Override
    public int getOrbitResId() {
        return R.raw.orbit_mercury_180;
    }

    @Override
    public byte getCategory() {
        return 2;
    }

    @Override
    public int getSubtype() {
        return 2;
    }

    @Override
    public int getMapImageId(Context context) {
        return R.drawable.map_mercury;
    }

    @Override
    public double getMagnitudeLimit() {
        return 6.68d;
    }

    @Override
    public double getSiderealAngle() {
        // dt is days from Julian Day 2451545.0; the angle in degrees is 329.71 + 6.1385025*dt +
        // 1.145*dt/36525, not reduced modulo 360, so for dt = 10 it gives about 391.095 degrees,
        // or about 6.826 radians.
        double dt = getJulianDay() - 2451545.0d;
        return Math.toRadians(dt * 6.1385025d + 329.71d + dt / 36525.0d * 1.145d);
    }

    @Override
    public String getName(Context context) {
        return context.getResources().getString(R.string.Mercury);
    }

    @Override
    public float getPixelDiameter(ScaleProvider converter) {
        // Treats the angular diameter as arcseconds: dividing by 3600 gives degrees and the
        // constant turns degrees into radians before scaling, so 10 arcseconds becomes about
        // 4.848e-5 rad, or about 0.048 pixels at a scale of 1000.
        return (float) (getAngularDiameter() / 3600.0d * 0.017453292519943295d * converter.getCurrentPixelScale());
    }

    @Override
    public SkyCoordinate getPoleOrientation() {
        // T counts Julian centuries from Julian Day 2451545.0; both drift terms below are linear
        // in it.
        double T = (this.julianDay - 2451545.0d) / 36525.0d;
        // Both the longitude (281.02 + 0.243*T) and the latitude (61.45 + 0.102*T) are in degrees;
        // at T = 1 they are 281.263 and 61.552.
        SkyCoordinate position = new SkyCoordinate(281.02d - 0.033d * T + 0.276d * T, 61.45d - 0.005d * T + T * 0.107d, 0.0d);
        position.normalize();
        return position;
    }

    @Override
    public double getAngularCorrection() {
        // The phase angle is converted to degrees before it goes into the cubic -0.42 + 0.038P -
        // 0.000273P^2 + 0.000002P^3; P = 0 gives -0.42, and P = 50 gives 1.9 - 0.42 - 0.6825 +
        // 0.25 = 1.0475.
        double P = Math.toDegrees(getPhaseAngle());
        return 0.038d * P + -0.42d - Math.pow(P, 2.0d) * 2.73E-4d + Math.pow(P, 3.0d) * 2.0E-6d;
    }

    @Override
    public double getMagnitudeAt(double offset, double lat, double longi) {
        // The same cubic as getAngularCorrection, evaluated for a phase angle at a time offset and
        // observer latitude and longitude, so the two must change together.
        double P = Math.toDegrees(getPhaseAngleAt(offset, lat, longi));
        return 0.038d * P + -0.42d - Math.pow(P, 2.0d) * 2.73E-4d + Math.pow(P, 3.0d) * 2.0E-6d;
    }

    @Override
    public double getRefraction() {
        return this.refraction;
    }

    @Override
    public Mercury copy() {
        return new Mercury(this);
    }

    @Override
    public float getRadiusKm() {
        return 2440.0f;
    }

    @Override
    public void setup(DatePosition position) {
        super.setup(position);
    }

    @Override
    public String describeDiameter(Context context, double diameter, DatePosition position) {
        // Formats the diameter to one decimal place and inserts it into the localized sentence.
        return context.getString(R.string.TheAngularDiameterIs, new Object[]{Formatter.format(diameter, 1)});
    }

    @Override
    public BasisObject getOrbitData() {
        return this.calculator;
    }

    @Override
    public EventList getEvents(Context context, DatePosition position, boolean onlySure, TextProgressBar progress) {
        progress.setMax(14);
        SolarSystemBodies searches = SolarSystemBodies.getInstance(context, position);
        EventList list = new EventList(onlySure);
        // Cancellation yields null, not the events found so far, so callers must handle a null
        // result.
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        progress.setText(R.string.Elongation);
        // Every search in this method passes 740.0 as the same numeric argument and 2 as the
        // second argument.
        list.addEvent(EclipseFinder.findEvent(5, 2, context, this, null, position, 740.0d, null));
        list.addEvent(EclipseFinder.findEvent(6, 2, context, this, null, position, 740.0d, null));
        list.addEvent(EclipseFinder.findEvent(42, 2, context, this, null, position, 740.0d, null));
        list.addEvent(EclipseFinder.findEvent(43, 2, context, this, null, position, 740.0d, null));
        list.addEvent(EclipseFinder.findEvent(40, 2, context, this, null, position, 740.0d, null));
        // The second search of this kind starts 10 days after the date of the list's last event,
        // so it looks for the next occurrence rather than the same one.
        DatePosition next = list.getLast().getCurrent();
        next.addToField(DurationFieldType.days(), 10);
        list.addEvent(EclipseFinder.findEvent(40, 2, context, this, null, next, 740.0d, null));
        list.addEvent(EclipseFinder.findEvent(41, 2, context, this, null, position, 740.0d, null));
        // Same re-search pattern as above, applied to the kind 41 result.
        DatePosition next2 = list.getLast().getCurrent();
        next2.addToField(DurationFieldType.days(), 10);
        list.addEvent(EclipseFinder.findEvent(41, 2, context, this, null, next2, 740.0d, null));
        progress.advance();
        progress.setText(R.string.InferiorConjunction);
        // Both conjunction searches use the Sun from the shared SolarSystemBodies instance as the
        // second body.
        list.addEvent(EclipseFinder.findInferiorConjunction(context, 10, 2, position, this, searches.getSun(), true, 740.0d, true));
        progress.advance();
        progress.setText(R.string.SuperiorConjunction);
        list.addEvent(EclipseFinder.findConjunction(context, 9, 2, position, this, searches.getSun(), true, 740.0d, true));
        progress.advance();
        progress.setText(R.string.StationaryToPrograde);
        list.addEvent(EclipseFinder.findEvent(12, 2, context, this, null, position, 740.0d, null));
        progress.advance();
        progress.setText(R.string.StationaryToRetrograde);
        list.addEvent(EclipseFinder.findEvent(11, 2, context, this, null, position, 740.0d, null));
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        progress.setText(R.string.Perigee);
        list.addEvent(EclipseFinder.findEvent(2, 2, context, this, null, position, 740.0d, null));
        progress.advance();
        progress.setText(R.string.Apogaeum);
        list.addEvent(EclipseFinder.findEvent(3, 2, context, this, null, position, 740.0d, null));
        progress.advance();
        progress.setText(R.string.Perihelion);
        list.addEvent(EclipseFinder.findEvent(0, 2, context, this, null, position, 740.0d, null));
        progress.advance();
        progress.setText(R.string.Aphelion);
        list.addEvent(EclipseFinder.findEvent(1, 2, context, this, null, position, 740.0d, null));
        progress.advance();
        progress.setText(R.string.MaxBrightness);
        list.addEvent(EclipseFinder.findEvent(4, 2, context, this, null, position, 740.0d, null));
        if (this.cancelled) {
            return null;
        }
        // Repeats the maximum-brightness search from 20 days past the last event, but only when
        // the list has a last event.
        if (list.getLast() != null) {
            next = list.getLast().getCurrent();
            next.addToField(DurationFieldType.days(), 20);
            list.addEvent(EclipseFinder.findEvent(4, 2, context, this, null, next, 740.0d, null));
        }
        if (this.cancelled) {
            return null;
        }
        progress.setText(R.string.Conjunctions);
        // Each candidate gets both an approach search and a conjunction search, and the progress
        // bar advances once per candidate.
        for (CelestialObject item : searches.getConjunctionCandidates()) {
            progress.advance();
            if (this.cancelled) {
                return null;
            }
            list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, item, true, 740.0d, true));
            list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, item, true, 740.0d, true));
        }
        if (this.cancelled) {
            return null;
        }
        // The Moon searches start from three points 0, 29 and 58 days out; copying keeps position
        // unchanged for every later search that still starts from it.
        DatePosition date0 = position.copy();
        date0.addToField(DurationFieldType.days(), 29);
        DatePosition date2 = position.copy();
        date2.addToField(DurationFieldType.days(), 58);
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getMoon(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, date0, this, searches.getMoon(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, date2, this, searches.getMoon(), true, 740.0d, true));
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getVenus(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getMars(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getJupiter(), true, 740.0d, true));
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getSaturn(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getUranus(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findConjunction(context, 17, 2, position, this, searches.getNeptune(), true, 740.0d, true));
        progress.advance();
        // Approach searches reuse the same three start dates as the Moon conjunctions above.
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getMoon(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, date0, this, searches.getMoon(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, date2, this, searches.getMoon(), true, 740.0d, true));
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getVenus(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getMars(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getJupiter(), true, 740.0d, true));
        if (this.cancelled) {
            return null;
        }
        progress.advance();
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getSaturn(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getUranus(), true, 740.0d, true));
        list.addEvent(EclipseFinder.findApproach(context, 36, 2, position, this, searches.getNeptune(), true, 740.0d, true));
        if (this.cancelled) {
            return null;
        }
        return list;
    }

    @Override
    public String getDisplayName(Context context) {
        // Languages are checked in order and the first match wins; any other language falls back
        // to the "_(planet)" suffix.
        if (LanguageSetting.isGerman()) {
            return getName(context) + "_(Planet)";
        }
        if (LanguageSetting.isEnglish()) {
            return getName(context) + "_(planet)";
        }
        if (LanguageSetting.isSpanish()) {
            return getName(context) + "_(planeta)";
        }
        if (LanguageSetting.isFrench()) {
            return getName(context) + "_(planète)";
        }
        if (LanguageSetting.isItalian()) {
            return getName(context) + "_(astronomia)";
        }
        return getName(context) + "_(planet)";
    }

    @Override
    public int getRank() {
        return 3;
    }
}
