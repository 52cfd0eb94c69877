/*
 * Describes Uranus as a CelestialBody: it supplies fixed physical and display constants, sums the
 * planet's periodic series into inherited accumulator fields in computeOrbit, and derives
 * rotation, pole direction, apparent magnitude and on-screen size. computeOrbit reads its
 * coefficient tables from the VsopData singleton. getSiderealAngle takes its date from
 * getEphemerisDate, while getPoleOrientation reads the julianDay field. A copy made through copy()
 * keeps the same refraction value but gets its own UranusEphemeris, which getOrbitData hands out.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

public class Uranus extends CelestialBody {
   /**
    * Built by the field initializer, so the copy constructor also creates a new ephemeris instead
    * of sharing the source's one.
    */
   private final UranusEphemeris ephemeris = new UranusEphemeris();
   private final double refraction;

   public Uranus() {
      super("ID10SolarSystem7", 1.0D, 20.0D);
      // -0.5667 degrees is the usual standard altitude for planet rise and set, about -34
      // arcminutes; it is stored in radians, roughly -0.00989.
      this.refraction = Math.toRadians(-0.5667D);
   }

   /**
    * Used by copy(); the superclass copies its own state, and only refraction is carried over
    * here.
    */
   protected Uranus(Uranus uranus) {
      super(uranus);
      this.refraction = uranus.refraction;
   }

   public double getMagnitudeLimit() {
      return 6.0D;
   }

   @Override
   public String getName(Context context) {
      return getLocalizedName(context);
   }

   /** Rotation angle W of the prime meridian (IAU), radians. */
   @Override
   public double getSiderealAngle() {
      // Days since JD 2451545.0, the J2000.0 epoch; for example d = 1 gives 203.81 - 501.1600928 ≈
      // -297.35 degrees.
      double d = getEphemerisDate() - 2451545.0D;
      // The negative rate makes the angle fall as time passes, and it is not reduced to 0..2π, so
      // far from the epoch callers get large negative radians.
      return Math.toRadians(203.81D - 501.1600928D * d);
   }

   public String getLocalizedName(Context context) {
      return context.getResources().getString(R.string.Uranus);
   }

   /**
    * Each table is a flat array of triples: element i*3 is the amplitude, i*3+1 the phase and
    * i*3+2 the rate multiplied by jd, so term i = 2 reads elements 6, 7 and 8. The matching Count
    * field sets how many triples are read, and a count of zero leaves that sum untouched. The L, B
    * and R series 0 to 5 add into the inherited sumL0 to sumR5 fields; this method does not
    * combine them.
    */
   protected void computeOrbit(double jd) {
      // Sum the periodic terms of every series
      VsopData vsop = VsopData.getInstance();
      int i;

      // L0 elements
      for (i = 0; i < vsop.uranusTerms.l0Count; i++) {
         // Adds A·cos(B + C·jd) for each L0 triple; the seventeen loops below repeat the same
         // pattern on their own tables.
         sumL0 += vsop.uranusTerms.l0Terms[i * 3] *
               Math.cos(vsop.uranusTerms.l0Terms[(i * 3) + 1] + (vsop.uranusTerms.l0Terms[(i * 3) + 2] * jd));
      }

      // L1 elements
      for (i = 0; i < vsop.uranusTerms.l1Count; i++) {
         sumL1 += vsop.uranusTerms.l1Terms[i * 3] *
               Math.cos(vsop.uranusTerms.l1Terms[(i * 3) + 1] + (vsop.uranusTerms.l1Terms[(i * 3) + 2] * jd));
      }

      // L2 elements
      for (i = 0; i < vsop.uranusTerms.l2Count; i++) {
         sumL2 += vsop.uranusTerms.l2Terms[i * 3] *
               Math.cos(vsop.uranusTerms.l2Terms[(i * 3) + 1] + (vsop.uranusTerms.l2Terms[(i * 3) + 2] * jd));
      }

      // L3 elements
      for (i = 0; i < vsop.uranusTerms.l3Count; i++) {
         sumL3 += vsop.uranusTerms.l3Terms[i * 3] *
               Math.cos(vsop.uranusTerms.l3Terms[(i * 3) + 1] + (vsop.uranusTerms.l3Terms[(i * 3) + 2] * jd));
      }

      // L4 elements
      for (i = 0; i < vsop.uranusTerms.l4Count; i++) {
         sumL4 += vsop.uranusTerms.l4Terms[i * 3] *
               Math.cos(vsop.uranusTerms.l4Terms[(i * 3) + 1] + (vsop.uranusTerms.l4Terms[(i * 3) + 2] * jd));
      }

      // L5 elements
      for (i = 0; i < vsop.uranusTerms.l5Count; i++) {
         sumL5 += vsop.uranusTerms.l5Terms[i * 3] *
               Math.cos(vsop.uranusTerms.l5Terms[(i * 3) + 1] + (vsop.uranusTerms.l5Terms[(i * 3) + 2] * jd));
      }

      // B0 elements
      for (i = 0; i < vsop.uranusTerms.b0Count; i++) {
         sumB0 += vsop.uranusTerms.b0Terms[i * 3] *
               Math.cos(vsop.uranusTerms.b0Terms[(i * 3) + 1] + (vsop.uranusTerms.b0Terms[(i * 3) + 2] * jd));
      }

      // B1 elements
      for (i = 0; i < vsop.uranusTerms.b1Count; i++) {
         sumB1 += vsop.uranusTerms.b1Terms[i * 3] *
               Math.cos(vsop.uranusTerms.b1Terms[(i * 3) + 1] + (vsop.uranusTerms.b1Terms[(i * 3) + 2] * jd));
      }

      // B2 elements
      for (i = 0; i < vsop.uranusTerms.b2Count; i++) {
         sumB2 += vsop.uranusTerms.b2Terms[i * 3] *
               Math.cos(vsop.uranusTerms.b2Terms[(i * 3) + 1] + (vsop.uranusTerms.b2Terms[(i * 3) + 2] * jd));
      }

      // B3 elements
      for (i = 0; i < vsop.uranusTerms.b3Count; i++) {
         sumB3 += vsop.uranusTerms.b3Terms[i * 3] *
               Math.cos(vsop.uranusTerms.b3Terms[(i * 3) + 1] + (vsop.uranusTerms.b3Terms[(i * 3) + 2] * jd));
      }

      // B4 elements
      for (i = 0; i < vsop.uranusTerms.b4Count; i++) {
         sumB4 += vsop.uranusTerms.b4Terms[i * 3] *
               Math.cos(vsop.uranusTerms.b4Terms[(i * 3) + 1] + (vsop.uranusTerms.b4Terms[(i * 3) + 2] * jd));
      }

      // B5 elements
      for (i = 0; i < vsop.uranusTerms.b5Count; i++) {
         sumB5 += vsop.uranusTerms.b5Terms[i * 3] *
               Math.cos(vsop.uranusTerms.b5Terms[(i * 3) + 1] + (vsop.uranusTerms.b5Terms[(i * 3) + 2] * jd));
      }

      // R0 elements
      for (i = 0; i < vsop.uranusTerms.r0Count; i++) {
         sumR0 += vsop.uranusTerms.r0Terms[i * 3] *
               Math.cos(vsop.uranusTerms.r0Terms[(i * 3) + 1] + (vsop.uranusTerms.r0Terms[(i * 3) + 2] * jd));
      }

      // R1 elements
      for (i = 0; i < vsop.uranusTerms.r1Count; i++) {
         sumR1 += vsop.uranusTerms.r1Terms[i * 3] *
               Math.cos(vsop.uranusTerms.r1Terms[(i * 3) + 1] + (vsop.uranusTerms.r1Terms[(i * 3) + 2] * jd));
      }

      // R2 elements
      for (i = 0; i < vsop.uranusTerms.r2Count; i++) {
         sumR2 += vsop.uranusTerms.r2Terms[i * 3] *
               Math.cos(vsop.uranusTerms.r2Terms[(i * 3) + 1] + (vsop.uranusTerms.r2Terms[(i * 3) + 2] * jd));
      }

      // R3 elements
      for (i = 0; i < vsop.uranusTerms.r3Count; i++) {
         sumR3 += vsop.uranusTerms.r3Terms[i * 3] *
               Math.cos(vsop.uranusTerms.r3Terms[(i * 3) + 1] + (vsop.uranusTerms.r3Terms[(i * 3) + 2] * jd));
      }

      // R4 elements
      for (i = 0; i < vsop.uranusTerms.r4Count; i++) {
         sumR4 += vsop.uranusTerms.r4Terms[i * 3] *
               Math.cos(vsop.uranusTerms.r4Terms[(i * 3) + 1] + (vsop.uranusTerms.r4Terms[(i * 3) + 2] * jd));
      }

      // R5 elements
      for (i = 0; i < vsop.uranusTerms.r5Count; i++) {
         sumR5 += vsop.uranusTerms.r5Terms[i * 3] *
               Math.cos(vsop.uranusTerms.r5Terms[(i * 3) + 1] + (vsop.uranusTerms.r5Terms[(i * 3) + 2] * jd));
      }
   }

   public byte getType() {
      return 2;
   }

   public double getDiameter() {
      return 70.04D;
   }

   public int getMapImageId(Context context) {
      return R.drawable.map_uranus;
   }

   public int getOrbitResId() {
      return R.raw.orbit_uranus_180;
   }

   public float getRadiusKm() {
      return 25559.0F;
   }

   public float getPixelDiameter(ScaleProvider scaleProvider) {
      // Treats the angular diameter as arcseconds: /3600 gives degrees, ·π/180 gives radians, and
      // the pixel scale turns that into pixels. For example 3.6″ becomes 0.001°, then 1.745e-5
      // rad, which at a scale of 100000 is about 1.75 px.
      return (float) (this.getAngularDiameter() / 3600.0D * (Math.PI / 180D) * scaleProvider.getCurrentPixelScale());
   }

   public Vector3 getPoleOrientation() {
      // Julian centuries since J2000.0, taken from the inherited julianDay field rather than from
      // getEphemerisDate.
      double dj100 = (julianDay - 2451545.0D) / 36525D;
      // Pole right ascension and declination in degrees, each linear in T; at T = 1 they are
      // 258.859 and -15.214. The third component is zero.
      Vector3 rv = new Vector3(257.43D + (1.429D * dj100), -15.1D - (0.114D * dj100), 0);
      // Converts the vector in place, so it is returned in radians.
      rv.convertToRadians();
      return rv;
   }

   public double getAngleOffset() {
      return 0;
   }

   public double getBaseMagnitude() {
      return -7.19D;
   }

   /** Uranus's magnitude at unit distances: its V(1,0), no phase term (Meeus 41). */
   @Override
   public double getAngularCorrection() {
      return getBaseMagnitude();
   }

   public double getMagnitudeAt(double jd, double sunVal, double sunLog) {
      // angleAt gives radians here, and they are turned into degrees for the polynomial.
      double angle = Math.toDegrees(angleAt(jd, sunVal, sunLog));
      // A base of -7.19 plus a cubic in the angle; at 2 degrees the cubic gives 0.076 - 0.001092 +
      // 0.000024 = 0.074932, so the result is about -7.115. The constant is written out again
      // instead of being read from getBaseMagnitude, so both must change together.
      return -7.19D + 0.038D * angle - 0.000273D * Math.pow(angle, 2D) + 0.000003D * Math.pow(angle, 3D);
   }

   public Uranus copy() {
      return new Uranus(this);
   }

   public void setup(DatePosition site) {
      super.setup(site);
   }

   public String describeDiameter(Context context, double angularDiameter, DatePosition site) {
      // Rounds to one decimal place with Formatter and puts the result into the
      // TheAngularDiameterIs resource string.
      return context.getString(R.string.TheAngularDiameterIs, Formatter.format(angularDiameter, 1));
   }

   public BasisObject getOrbitData() {
      // Returns the same ephemeris instance on every call for this object.
      return ephemeris;
   }

   @Override public String getDisplayName(Context context) {
      // The checks run in this order and the first true one wins. Italian gets a different word
      // from the other languages, and any language not listed falls back to the English suffix.
      if (LanguageSetting.isGerman()) {
         return getLocalizedName(context) + "_(Planet)";
      } else if (LanguageSetting.isEnglish()) {
         return getLocalizedName(context) + "_(planet)";
      } else if (LanguageSetting.isSpanish()) {
         return getLocalizedName(context) + "_(planeta)";
      } else if (LanguageSetting.isFrench()) {
         return getLocalizedName(context) + "_(planète)";
      } else if (LanguageSetting.isItalian()) {
         return getLocalizedName(context) + "_(astronomia)";
      } else {
         return getLocalizedName(context) + "_(planet)";
      }
   }

   public double getRefraction() {
      return refraction;
   }

   @Override public int getPlanetId() {
      return 7;
   }
}
