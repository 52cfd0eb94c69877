/*
 * Models Pluto: its position comes from a periodic-term series in three angles that grow linearly
 * with time, alongside fixed physical values and localized display names. setup runs the base
 * setup and computeOrbitPosition into heliocentricPosition, then converts to geocentric and
 * equatorial coordinates, with no separate topocentric step. The series data sit in parallel
 * static tables indexed by term row. The inherited calculating flag cuts the series down to its
 * first eight rows.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

public class PlutoPlanet extends CelestialBody
{
  /**
   * Stores -0.5667 degrees in radians, which getHorizonAltitude returns.
   */
  private final double horizonAltitude = Math.toRadians(-0.5667);
  /**
   * This initializer gives each instance, copies included, its own PlutoObject, and getOrbitData
   * returns that object.
   */
  private final PlutoObject orbitModel = new PlutoObject();

  public PlutoPlanet()
  {
    super("ID10SolarSystem9", 1.0D, 20.0D);
  }

  /**
   * copy() calls this constructor. The field initializers run again, so the copy gets its own
   * orbit model.
   */
  protected PlutoPlanet(PlutoPlanet aSource)
  {
    super(aSource);
  }

  public double getAlbedo()
  {
    return 6.0D;
  }

  @Override
  public int getOrbitResId()
  {
    return R.raw.orbit_pluto_180;
  }

  @Override
  public String getName(Context aContext)
  {
    return aContext.getResources().getString(R.string.Pluto);
  }

  @Override
  public float getPixelDiameter(ScaleProvider aScaleProvider)
  {
    // Dividing by 3600 turns arcseconds into degrees; multiplying by radians per degree and the
    // pixel scale gives pixels. For example, 0.1 arcsecond at a scale of 100000 gives about 0.048
    // px.
    return (float)(getAngularDiameter() / 3600.0D * 0.017453292519943295D * aScaleProvider.getCurrentPixelScale());
  }

  public int getTextureResId(Context aContext)
  {
    return R.drawable.texture_pluto;
  }

  public double getMagnitudeLimit()
  {
    return 4.14D;
  }

  public byte getSizeClass()
  {
    return 2;
  }

  @Override
  public float getRadiusKm()
  {
    return 1195.0F;
  }

  @Override
  public Vector3 getPoleOrientation()
  {
    // d is Julian centuries since JD 2451545.0. At d = 1 the pole is (258.859, -15.214, 0) degrees
    // before conversion to radians.
    double d = (this.julianDate - 2451545.0D) / 36525.0D;
    Vector3 localVector3 = new Vector3(257.43D + 1.429D * d, -15.1D - 0.114D * d, 0.0D);
    localVector3.convertToRadians();
    return localVector3;
  }

  @Override
  public double getSiderealAngle()
  {
    // No rotation is modelled, so every date gives 0.
    return 0.0D;
  }

  @Override
  public double getAngularCorrection()
  {
    // A constant that does not depend on the phase angle.
    return -1.0D;
  }

  /**
   * These three tables run parallel to the amplitude tables below. In computeOrbitPosition, row
   * j's argument is meanAnomalyCoeff[j]*d2 + argCoeffB[j]*d3 + argCoeffC[j]*d4. For example, row 0
   * is (0, 0, 1), which gives d4 alone, and row 14 is (1, -1, 0), which gives d2 - d3.
   */
  private static final float[] meanAnomalyCoeff = {
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 2, 2,
      2, 2, 2, 2, 2, 2, 2, 2,
      3, 3, 3};

  private static final float[] argCoeffB = {
      0, 0, 0, 0, 0, 0, 1, 1,
      1, 1, 1, 2, 2, 2, -1, -1,
      0, 0, 0, 0, 0, 0, 0, 0,
      1, 1, 1, 1, 1, 1, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0};

  private static final float[] argCoeffC = {
      1, 2, 3, 4, 5, 6, -1, 0,
      1, 2, 3, -2, -1, 0, 0, 1,
      -3, -2, -1, 0, 1, 2, 3, 4,
      -3, -2, -1, 0, 1, 3, -6, -5,
      -4, -3, -2, -1, 0, 1, 2, 3,
      -2, -1, 0};

  /**
   * Longitude amplitudes, used in radians because they are added to the longitude before it is
   * reduced modulo 2π. The sin table multiplies the sine of the row's argument and the cos table
   * multiplies its cosine.
   */
  private static final double[] sinAmplitudeLon = {
      -0.3455717885, 0.0156581167, 0.0106665623, -0.0059558139, 0.0022564838, -0.0006660875, 0.0003567802, -0.0000709127,
      -0.0001049900, -0.0000690452, -0.0000116413, 0.0000222704, 0.0000201062, 0.0000109956, 0.0000448724, 0.0000156905,
      -0.0000177325, -0.0000408931, 0.0001229061, 0.0000209265, 0.0000072955, 0.0000020944, -0.0000010472, -0.0000014312,
      -0.0000006283, -0.0000006981, -0.0000002443, 0.0000000698, 0.0000000873, -0.0000000175, 0.0000000349, -0.0000000698,
      0.0000000698, 0.0000002443, -0.0000008552, 0.0000028449, 0.0000001571, -0.0000000698, -0.0000000524, 0.0000000175,
      -0.0000000524, 0.0000000873, 0.0};

  private static final double[] cosAmplitudeLon = {
      0.3464488165, -0.0864780799, 0.0211364085, -0.0033088825, -0.0006107256, 0.0005391846, -0.0001743060, -0.0000885056,
      -0.0000582242, 0.0000530406, 0.0000623432, 0.0000087441, -0.0000160047, -0.0000222879, -0.0000080111, -0.0000252898,
      0.0000182038, -0.0000176627, 0.0000137532, -0.0000058992, -0.0000011694, -0.0000047822, -0.0000027751, -0.0000005061,
      -0.0000003491, 0.0000001222, 0.0000003840, 0.0000002269, 0.0000000349, 0.0000000000, 0.0000000000, 0.0000000873,
      -0.0000001222, 0.0000004189, -0.0000005934, -0.0000008378, 0.0000004189, 0.0000000175, 0.0000000175, 0.0000000524,
      -0.0000000175, -0.0000000524, 0.0000000};

  /**
   * Latitude amplitudes, in the same sin and cos layout as the longitude tables.
   */
  private static final double[] sinAmplitudeLat = {
      -0.0951702210, 0.0615719348, -0.0183390122, 0.0031187288, 0.0003255039, -0.0005357637, 0.0000851372, 0.0000039444,
      0.0000354302, 0.0000012043, -0.0000043110, -0.0000009948, -0.0000021293, -0.0000008552, -0.0000034383, -0.0000004363,
      0.0000102800, -0.0000046949, 0.0000032289, 0.0000054978, -0.0000022689, 0.0000000873, 0.0000000349, 0.0000000349,
      0.0000000349, 0.0000000524, 0.0000000349, 0.0000000175, 0.0, 0.0, 0.0,
      0.0000000349, -0.0000001222, 0.0000001745, -0.0000000524, 0.0000001047, 0.0000002443, -0.0000000349, 0.0,
      0.0, 0.0, 0.0, 0.0000000175};

  private static final double[] cosAmplitudeLat = {
      -0.2613606469, 0.0291956932, 0.0057185189, -0.0050990318, 0.0017512634, -0.0004506964, 0.0001963146, -0.0000011170,
      -0.0000145910, -0.0000105418, -0.0000098960, 0.0000000175, 0.0000030543, -0.0000028623, 0.0000034732, 0.0000037874,
      -0.0000043284, 0.0000124093, 0.0000033685, 0.0000140848, -0.0000007505, 0.0000000524, 0.0000002967, 0.0000000873,
      0.0000000524, 0.0000000175, -0.0000000175, -0.0000000175, -0.0000000175, 0.0, -0.0000000349, 0.0000000349,
      0.0, -0.0000001396, 0.0000003491, 0.0000000873, 0.0000002967, 0.0, 0.0, 0.0,
      0.0000000175, 0.0, 0.0};

  /**
   * Distance amplitudes, summed in the same way and then added to the 40.7241346 base in jdeDist,
   * so they share that base's units.
   */
  private static final double[] sinAmplitudeDist = {
      6.6865439, -1.1827535, 0.1593179, -0.0018444, -0.0065977, 0.0031174, -0.0005794, 0.0004601,
      -0.0001729, -0.0000415, 0.0000239, 0.0000067, 0.0001034, -0.0000129, 0.0000480, 0.0000002,
      -0.0003359, 0.0007856, 0.0000036, 0.0008663, -0.0000809, 0.0000263, -0.0000126, -0.0000035,
      -0.0000019, -0.0000015, -0.0000004, 0.0000005, 0.0000003, 0.0000006, 0.0000002, -0.0000002,
      0.0000014, -0.0000063, 0.0000136, 0.0000273, 0.0000251, -0.0000025, 0.0000009, -0.0000008,
      0.0000002, 0.0000019, 0.0000010};

  private static final double[] cosAmplitudeDist = {
      6.8951812, -0.0332538, -0.1438890, 0.0483220, -0.0085431, -0.0006032, 0.0022161, 0.0004032,
      0.0000234, 0.0000702, 0.0000723, -0.0000067, -0.0000451, 0.0000504, -0.0000231, -0.0000441,
      0.0000265, -0.0007832, 0.0045763, 0.0008547, -0.0000769, -0.0000144, 0.0000032, -0.0000016,
      -0.0000004, 0.0000008, 0.0000012, 0.0000006, 0.0000001, -0.0000002, 0.0000002, -0.0000002,
      0.0000013, 0.0000013, -0.0000236, 0.0001065, 0.0000149, -0.0000009, -0.0000002, 0.0000007,
      -0.0000010, 0.0000035, 0.0000002};

  protected void computeOrbitPosition(double date, Vector3 result)
  {
    // da is Julian centuries since JD 2451545.0. The angles d2, d3 and d4 grow linearly with it,
    // and drift is added both to d4 and later to the longitude.
    double da = (date - 2451545D) / 36525D;
    double d2 = 52.9690969525468D * da + 0.59952059806009D;
    double d3 = 21.3299096440609D * da + 0.87406088939882D;
    double drift = da * 2.53002928369115D;
    double d4 = 4.17063878056593D + drift;
    double d5 = 0.0D;
    double d6 = 0.0D;
    double d7 = 0.0D;
    // The loop length comes from meanAnomalyCoeff, so every other table needs at least that many
    // entries.
    int i = meanAnomalyCoeff.length;
    // only the first terms while a calculation is running
    if (calculating)
    	i = 8;
    for (int j = 0; j < i; j++) {
      // At da = 0, row 0's argument is d4 = 4.17063878056593, and row 14's is 0.59952059806009 -
      // 0.87406088939882, about -0.27453 rad.
      double d1 = meanAnomalyCoeff[j] * d2 + argCoeffB[j] * d3 + argCoeffC[j] * d4;
      d5 += sinAmplitudeLon[j] * Math.sin(d1) + cosAmplitudeLon[j] * Math.cos(d1);
      d6 += sinAmplitudeLat[j] * Math.sin(d1) + cosAmplitudeLat[j] * Math.cos(d1);
      d7 += sinAmplitudeDist[j] * Math.sin(d1) + cosAmplitudeDist[j] * Math.cos(d1);
    }
    // Each coordinate is a constant base plus its periodic sum, and the longitude also takes the
    // same drift that moved d4.
    double jdeLat = d6 + -0.06821163850486D;
    double jdeDist = d7 + 40.7241346D;
    double jdeLon = d5 + (drift + 4.17060589856282D);
    // Java's % keeps the sign of the dividend, so a longitude of -0.5 stays -0.5 and the next test
    // adds 2π, giving about 5.7832.
    jdeLon %= 2.0D * Math.PI;
    if (jdeLon < 0.0D)
      jdeLon += 2.0D * Math.PI;
    else if (jdeLon >= 2.0D * Math.PI)
      jdeLon -= 2.0D * Math.PI;
    // Latitude is reduced the same way and then folded into [-π, π], so a value of 4.0 becomes 4.0
    // - 2π, about -2.2832.
    jdeLat %= 2.0D * Math.PI;
    if (jdeLat < -Math.PI)
      jdeLat += 2.0D * Math.PI;
    else if (jdeLat > Math.PI)
      jdeLat -= 2.0D * Math.PI;
    // setSpherical takes longitude, latitude and distance, in that order.
    result.setSpherical(jdeLon, jdeLat, jdeDist);
  }

  @Override
  public double getMagnitudeAt(double aPhaseAngle, double aDistance, double aDistanceSun)
  {
    // The same cubic in phase degrees as for Mars, but starting from -1.0: a 0 degree phase gives
    // -1.0 and a 10 degree phase gives -0.6443.
    double phaseDeg = Math.toDegrees(computePhaseAngle(aPhaseAngle, aDistance, aDistanceSun));
    return -1.0D + 0.038D * phaseDeg - 0.000273D * Math.pow(phaseDeg, 2.0D) + 3.0E-006D * Math.pow(phaseDeg, 3.0D);
  }

  @Override
  public PlutoPlanet copy()
  {
    return new PlutoPlanet(this);
  }

  @Override
  public void setup(DatePosition aDatePosition)
  {
    // The base setup runs first, then the heliocentric, geocentric and equatorial steps in turn.
    // topocentricPosition is pointed at the same Vector3 object as equatorialPosition, so a later
    // change to either one shows in both.
    super.setup(aDatePosition);
    computeOrbitPosition(this.julianDate, this.heliocentricPosition);
    CoordinateTransform.heliocentricToGeocentric(this.heliocentricPosition, this.earthPosition, this.geocentricPosition);
    CoordinateTransform.eclipticToEquatorial(this.geocentricPosition, Obliquity.obliquityAt(this.julianDate), this.equatorialPosition, this.equatorialAngles);
    this.topocentricPosition = this.equatorialPosition;
  }

  @Override
  public BasisObject getOrbitData()
  {
    return this.orbitModel;
  }

  @Override
  public String getDisplayName(Context aContext)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    // The first language check that matches picks the suffix after the localized name. Languages
    // not tested here get "_(planet)".
    if (LanguageSetting.isGerman())
      localStringBuilder.append(getName(aContext) + "_(Planet)");
    else if (LanguageSetting.isEnglish())
      localStringBuilder.append(getName(aContext) + "_(planet)");
    else if (LanguageSetting.isFrench())
      localStringBuilder.append(getName(aContext) + "_(planète)");
    else if (LanguageSetting.isItalian()) {
        localStringBuilder.append(getName(aContext) + "_(astronomia)");
    } else{
        localStringBuilder.append(getName(aContext) + "_(planet)");
    }
    return localStringBuilder.toString();
  }

  @Override
  public double getHorizonAltitude()
  {
    return this.horizonAltitude;
  }

  public int getPlanetIndex()
  {
    return 9;
  }

}
