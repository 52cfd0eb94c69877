/*
 * Supplies Saturn's values to the CelestialBody machinery: periodic-series sums for its
 * heliocentric position, physical constants, pole and rotation angles, a ring-aware magnitude,
 * rendering scale and extra table columns. computeOrbit adds the longitude, latitude and radius
 * series into base-class accumulators for a time argument tau. getRingBrightness and
 * getPositionAngle read the heliocentric position, orientation and date that the base class holds
 * for the current date, so prepare must run first. registerColumns adds five columns, and
 * fillTable fills those same columns from a PlanetPosition computed for the table's date.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.VsopData;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;

import java.nio.IntBuffer;

public class SaturnPlanet extends CelestialBody {
    private final SaturnModel saturnModel = new SaturnModel();
    private final double riseSetAltitude = Math.toRadians(-0.5667);

    public SaturnPlanet() {
        super("ID10SolarSystem6");
    }

    protected SaturnPlanet(SaturnPlanet source) {
        super(source);
    }

    @Override
    public String getName(Context ctx) {
        return ctx.getResources().getString(R.string.Saturn);
    }

    @Override
    protected void computeOrbit(double tau) {
        int i;
        VsopData vsopData = VsopData.getInstance();
        // Longitude series of orders 0 to 5 go into lon0 to lon5.
        for (i = 0; i < vsopData.saturnTerms.l0Count; i++) {
            this.lon0 += ((double) vsopData.saturnTerms.l0Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.l0Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.l0Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.l1Count; i++) {
            this.lon1 += ((double) vsopData.saturnTerms.l1Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.l1Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.l1Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.l2Count; i++) {
            this.lon2 += ((double) vsopData.saturnTerms.l2Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.l2Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.l2Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.l3Count; i++) {
            this.lon3 += ((double) vsopData.saturnTerms.l3Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.l3Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.l3Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.l4Count; i++) {
            this.lon4 += ((double) vsopData.saturnTerms.l4Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.l4Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.l4Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.l5Count; i++) {
            this.lon5 += ((double) vsopData.saturnTerms.l5Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.l5Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.l5Terms[(i * 3) + 2]) * tau));
        }
        // Latitude series of orders 0 to 5 go into lat0 to lat5.
        for (i = 0; i < vsopData.saturnTerms.b0Count; i++) {
            this.lat0 += ((double) vsopData.saturnTerms.b0Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.b0Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.b0Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.b1Count; i++) {
            this.lat1 += ((double) vsopData.saturnTerms.b1Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.b1Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.b1Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.b2Count; i++) {
            this.lat2 += ((double) vsopData.saturnTerms.b2Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.b2Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.b2Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.b3Count; i++) {
            this.lat3 += ((double) vsopData.saturnTerms.b3Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.b3Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.b3Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.b4Count; i++) {
            this.lat4 += ((double) vsopData.saturnTerms.b4Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.b4Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.b4Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.b5Count; i++) {
            this.lat5 += ((double) vsopData.saturnTerms.b5Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.b5Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.b5Terms[(i * 3) + 2]) * tau));
        }
        // Radius series of orders 0 to 5 go into rad0 to rad5.
        for (i = 0; i < vsopData.saturnTerms.r0Count; i++) {
            this.rad0 += ((double) vsopData.saturnTerms.r0Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.r0Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.r0Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.r1Count; i++) {
            this.rad1 += ((double) vsopData.saturnTerms.r1Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.r1Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.r1Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.r2Count; i++) {
            this.rad2 += ((double) vsopData.saturnTerms.r2Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.r2Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.r2Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.r3Count; i++) {
            this.rad3 += ((double) vsopData.saturnTerms.r3Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.r3Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.r3Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.r4Count; i++) {
            this.rad4 += ((double) vsopData.saturnTerms.r4Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.r4Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.r4Terms[(i * 3) + 2]) * tau));
        }
        for (i = 0; i < vsopData.saturnTerms.r5Count; i++) {
            this.rad5 += ((double) vsopData.saturnTerms.r5Terms[i * 3]) * Math.cos(((double) vsopData.saturnTerms.r5Terms[(i * 3) + 1]) + (((double) vsopData.saturnTerms.r5Terms[(i * 3) + 2]) * tau));
        }
    }

    @Override
    public byte getType() {
        return (byte) 3;
    }

    @Override
    public double getAltitudeOffset() {
        return 165.46d;
    }

    @Override
    public Bitmap renderImage(Context ctx, DatePosition datePosition, Bitmap bmp, IntBuffer image, int width, int height, float resolution, float reservedForVenus, boolean data4, boolean showMoons) {
        // A zero resolution is replaced by 2.5 times the angular diameter, converted from
        // arcseconds to degrees. For example, 18″ gives 2.5·18/3600 = 0.0125.
        if (resolution == 0.0f) {
            resolution = (float) ((2.5d * getAngularDiameter()) / 3600.0d);
        }
        return super.renderImage(ctx, datePosition, bmp, image, width, height, resolution, reservedForVenus, data4, showMoons);
    }

    @Override
    public int getMapImageId(Context ctx) {
        return R.drawable.map_saturn;
    }

    public float getAlbedo() {
        return 0.902f;
    }

    @Override
    public int getOrbitResId() {
        return R.raw.orbit_saturn_180;
    }

    @Override
    public double getPositionAngle() {
        // Builds a new PlanetPosition on every call from the stored datePosition, so the result
        // follows the last prepared date.
        PlanetPosition planetPosition = new PlanetPosition();
        planetPosition.computePosition(this.datePosition);
        return planetPosition.getPositionAngle();
    }

    @Override
    public float getRadiusKm() {
        return 60268.0f;
    }

    @Override
    public float getPixelDiameter(ScaleProvider scaleProvider) {
        // Converts arcseconds to degrees, then to radians, then multiplies by the current pixel
        // scale. For example, 18″ is 0.005°, which is 8.727e-5 rad, or about 87.3 at a scale of
        // 1,000,000.
        return (float) ((getAngularDiameter() / 3600.0d) * 0.017453292519943295d * scaleProvider.getCurrentPixelScale());
    }

    @Override
    public Vector3 getPoleOrientation() {
        // d is Julian centuries since JD 2451545.0. The pole is (40.66 + 4.695d, 83.52 + 0.403d)
        // in degrees, converted to radians; for d = 0.25 this gives (41.839°, 83.621°).
        double d = (this.julianDate - 2451545.0d) / 36525.0d;
        Vector3 axis = new Vector3((4.731d * d) + (40.66d - (0.036d * d)), (0.407d * d) + (83.52d - (0.004d * d)), 0.0d);
        axis.toRadians();
        return axis;
    }

    @Override
    public double getSiderealAngle() {
        // d is in days here, not centuries. The angle is not wrapped to 360°, so it grows with
        // time; d = 1 gives about 1071.50°.
        double d = getEphemerisDate() - 2451545.0d;
        return Math.toRadians((227.2037d + (844.3d * d)) - ((d / 36525.0d) * 3.47d));
    }

    // Visual magnitude including the tilt of the ring plane
    @Override
    public double getRingBrightness() {
        double centuries = this.centuries;
        double centuriesSquared = this.centuriesSquared;
        // Inclination of the ring plane, a quadratic in centuries converted to radians. The node
        // below is built the same way.
        double inclination = (28.075216d - 0.012998d * centuries + 4.0E-6d * centuriesSquared) * 0.017453292519943295d;
        // The orientation direction is reversed by adding half a turn and negating the latitude,
        // which gives the Sun's direction used below.
        double sunLongitude = (this.orientation.getLongitude() + 3.141592653589793d) % 6.283185307179586d;
        double sunLatitude = -this.orientation.getLatitude();
        double sunDistance = this.orientation.getDistance();
        double longitude = this.heliocentricPosition.getLongitude();
        double latitude = this.heliocentricPosition.getLatitude();
        double distance = this.heliocentricPosition.getDistance();
        double helioX = Math.cos(latitude) * distance * Math.cos(longitude);
        double sunX = Math.cos(sunLongitude) * sunDistance;
        double node = (centuries * 1.394681d + 169.50847d + centuriesSquared * 0.000412d) * 0.017453292519943295d;
        // x, y and z are Saturn's heliocentric rectangular coordinates minus the vector built from
        // sunLongitude, sunLatitude and sunDistance. geoLongitude and geoLatitude below are that
        // difference's angles, and atan2 keeps the longitude over the full circle.
        double x = helioX - sunX;
        double y = Math.cos(latitude) * distance * Math.sin(longitude) - Math.sin(sunLongitude) * sunDistance;
        double z = Math.sin(latitude) * distance - sunDistance * Math.sin(sunLatitude);
        double geoLongitude = Math.atan2(y, x);
        double geoLatitude = Math.atan2(z, Math.sqrt(x * x + y * y));
        // Ring tilt: sin B = sin i·cos β·sin(λ − node) − cos i·sin β, where λ and β are
        // geoLongitude and geoLatitude.
        double ringTilt = Math.asin(Math.sin(inclination) * Math.cos(geoLatitude) * Math.sin(geoLongitude - node)
                - Math.cos(inclination) * Math.sin(geoLatitude));
        double correctedLatitude = latitude
                - Math.cos(longitude - (this.centuries * 0.8771d + 113.6655d) * 0.017453292519943295d) * 1.3334315485236678e-05d / distance;
        double apparentLongitude = geoLongitude + Math.cos(sunLongitude - geoLongitude) * 9.936159431603718e-05d / Math.cos(geoLatitude);
        double apparentLatitude = geoLatitude + Math.sin(sunLongitude - apparentLongitude) * 9.936159431603718e-05d * Math.sin(geoLatitude);
        double helioSinTerm = Math.sin(inclination) * Math.sin(correctedLatitude);
        double helioCosTerm = Math.cos(inclination) * Math.cos(correctedLatitude);
        double helioNodeDistance = longitude - 0.0003070034154258026d / distance - node;
        double helioU = Math.atan2(helioSinTerm + helioCosTerm * Math.sin(helioNodeDistance),
                Math.cos(correctedLatitude) * Math.cos(helioNodeDistance));
        double geoSinTerm = Math.sin(inclination) * Math.sin(apparentLatitude);
        double geoCosTerm = Math.cos(inclination) * Math.cos(apparentLatitude);
        double geoNodeDistance = apparentLongitude - node;
        // The angle from the heliocentric direction minus the angle from the apparent direction,
        // converted to degrees. The return line folds it so that values above 180 count the other
        // way round; for example, 350 becomes 10.
        double deltaU = Math.abs(helioU - Math.atan2(geoSinTerm + geoCosTerm * Math.sin(geoNodeDistance),
                Math.cos(apparentLatitude) * Math.cos(geoNodeDistance))) * 57.29577951308232d;
        // m = −8.88 + 0.044·ΔU − 2.6·sin|B| + 1.25·sin²B. For example, ΔU = 4 and B = 20° give
        // −8.88 + 0.176 − 0.889 + 0.146 ≈ −9.447.
        return Math.abs(deltaU > 180.0d ? Math.abs(deltaU - 360.0d) : deltaU) * 0.044d + -8.88d - Math.sin(Math.abs(ringTilt)) * 2.6d
                + Math.pow(Math.sin(ringTilt), 2.0d) * 1.25d;
    }

    @Override
    public double getMagnitudeAt(double ring, double ra, double deriv6) {
        // The phase angle i comes from computePhaseAngle in degrees and feeds a cubic: −8.88 +
        // 0.038i − 0.000273i² + 0.000003i³. For example, i = 5 gives about −8.696.
        double degrees = Math.toDegrees(computePhaseAngle(ring, ra, deriv6));
        return ((((0.038d * degrees) + -8.88d) - (0.000273d * Math.pow(degrees, 2.0d))) + (3.0E-6d * Math.pow(degrees, 3.0d)));
    }

    @Override
    public SaturnPlanet copy() {
        return new SaturnPlanet(this);
    }

    @Override
    public void fillTable(Context ctx, DatePositionModel datePosition, TableView tableView) {
        PlanetPosition position = new PlanetPosition();
        // The cells use the table's date, not this body's prepared date. Every value is converted
        // from radians to degrees.
        position.computePosition(datePosition.getDatePosition());
        tableView.updateCellValue(ColumnField.PlanetocentricDeclinationEarth, position.getDeclinationEarth() * 57.29577951308232d);
        tableView.updateCellValue(ColumnField.PlanetocentricDeclinationSun, position.getDeclinationSun() * 57.29577951308232d);
        tableView.updateCellValue(ColumnField.PositionAngle, position.getPositionAngle() * 57.29577951308232d);
        // The two ring-axis cells show getParallax and getSemiDiameter, converted the same way as
        // the other cells.
        tableView.updateCellValue(ColumnField.RingDiameterMajorAxis, position.getParallax() * 57.29577951308232d);
        tableView.updateCellValue(ColumnField.RingDiameterMinorAxis, position.getSemiDiameter() * 57.29577951308232d);
    }

    @Override
    public void registerColumns(Context ctx, TableColumns table) {
        // The column order here matches the order in which fillTable updates the cells.
        table.addColumn(ColumnField.PlanetocentricDeclinationEarth);
        table.addColumn(ColumnField.PlanetocentricDeclinationSun);
        table.addColumn(ColumnField.PositionAngle);
        table.addColumn(ColumnField.RingDiameterMajorAxis);
        table.addColumn(ColumnField.RingDiameterMinorAxis);
    }

    @Override
    public void prepare(DatePosition datePosition) {
        // Adds nothing beyond the base preparation. The series sums and the heliocentric position
        // come from there.
        super.prepare(datePosition);
    }

    @Override
    public String getEventDescription(Context ctx, double elongation, DatePosition datePosition) {
        // The format receives the elongation and 2.2 times the elongation, each with one decimal.
        return ctx.getString(R.string.TheAngularDiameterIsSaturn, new Object[]{Formatter.formatValue(elongation, 1), Formatter.formatValue(elongation * 2.2d, 1)});
    }

    @Override
    public BasisObject getOrbitData() {
        return this.saturnModel;
    }

    @Override
    public String getDisplayName(Context ctx) {
        // The first matching language wins, and any other language falls back to the English
        // suffix. For example, an English setting gives the localized name followed by
        // "_(planet)".
        if (LanguageSetting.isGerman()) {
            return getName(ctx) + "_(Planet)";
        }
        if (LanguageSetting.isEnglish()) {
            return getName(ctx) + "_(planet)";
        }
        if (LanguageSetting.isSpanish()) {
            return getName(ctx) + "_(planeta)";
        }
        if (LanguageSetting.isFrench()) {
            return getName(ctx) + "_(planète)";
        }
        if (LanguageSetting.isItalian()) {
            return getName(ctx) + "_(astronomia)";
        }
        return getName(ctx) + "_(planet)";
    }

    @Override
    public double getHorizonAltitude() {
        // −0.5667° in radians, the horizon altitude used for this body.
        return this.riseSetAltitude;
    }

    @Override
    public int getOrder() {
        return 6;
    }
}
