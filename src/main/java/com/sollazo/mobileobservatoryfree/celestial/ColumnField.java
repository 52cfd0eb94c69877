package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.VariableStarData;
import com.sollazo.mobileobservatoryfree.table.CellRenderer;
import com.sollazo.mobileobservatoryfree.tools.TooltipHelper;

/**
 * A column (or row) of the object tables: its title, and how a value of it is written into a cell. Angles come
 * in degrees, right ascension, hour angle and sidereal time in hours, times of day in local hours, distances in
 * AU (Distance: written in km or miles), sizes in degrees, periods in days (OrbitalPeriod in years).
 */
public enum ColumnField implements CellRenderer {
    Name(R.string.Name, Kind.TEXT),
    Type(R.string.Type, Kind.TEXT),
    DeepSkySubType(R.string.DeepSkySubType, Kind.TEXT),
    Constellation(R.string.Constellation, Kind.TEXT),
    Rise(R.string.Rise, Kind.TIME),
    Transit(R.string.Transit, Kind.TIME),
    Set(R.string.Set, Kind.TIME),
    AntiTransit(R.string.AntiTransit, Kind.TIME),
    From(R.string.From, Kind.TIME),
    To(R.string.To, Kind.TIME),
    Maximum(R.string.Maximum, Kind.TIME),
    CivilTwilightStart(R.string.CivilTwilightStart, Kind.TIME),
    CivilTwilightEnd(R.string.CivilTwilightEnd, Kind.TIME),
    NauticalTwilightStart(R.string.NauticalTwilightStart, Kind.TIME),
    NauticalTwilightEnd(R.string.NauticalTwilightEnd, Kind.TIME),
    AstronomicalTwilightStart(R.string.AstronomicalTwilightStart, Kind.TIME),
    AstronomicalTwilightEnd(R.string.AstronomicalTwilightEnd, Kind.TIME),
    NextGreatRedSpotTransit0(R.string.NextGreatRedSpotTransit, Kind.TEXT),
    NextGreatRedSpotTransit1(R.string.NextGreatRedSpotTransit, Kind.TEXT),
    NextGreatRedSpotTransit2(R.string.NextGreatRedSpotTransit, Kind.TEXT),
    PerihelionDate(R.string.PerihelionDate, Kind.TEXT),
    Epoch(R.string.Epoch, Kind.TEXT),
    LengthOfDay(R.string.LengthOfDay, Kind.DURATION),
    LengthOfNight(R.string.LengthOfNight, Kind.DURATION),
    EquationOfTime(R.string.EquationOfTime, Kind.MINUTES),
    SiderealTime(R.string.SiderealTime, Kind.HOURS),
    HourAngle(R.string.HourAngle, Kind.HOURS),
    RAGeo(R.string.RAGeo, Kind.HOURS),
    RATopo(R.string.RATopo, Kind.HOURS),
    DeclinationGeo(R.string.DeclinationGeo, Kind.DMS),
    DeclinationTopo(R.string.DeclinationTopo, Kind.DMS),
    Altitude(R.string.Altitude, Kind.DEGREES),
    Azimuth(R.string.Azimuth, Kind.DEGREES),
    Elongation(R.string.Elongation, Kind.DEGREES),
    EclipticLongitudeGeo(R.string.EclipticLongitudeGeo, Kind.DEGREES),
    EclipticLatitudeGeo(R.string.EclipticLatitudeGeo, Kind.DEGREES),
    EclipticLongitudeHelio(R.string.EclipticLongitudeHelio, Kind.DEGREES),
    EclipticLatitudeHelio(R.string.EclipticLatitudeHelio, Kind.DEGREES),
    PlanetocentricDeclinationEarth(R.string.PlanetocentricDeclinationEarth, Kind.DEGREES),
    PlanetocentricDeclinationSun(R.string.PlanetocentricDeclinationSun, Kind.DEGREES),
    PositionAngle(R.string.PositionAngle, Kind.DEGREES),
    LongitudeCentralMeridian(R.string.LongitudeCentralMeridian, Kind.DEGREES),
    SystemI(R.string.SystemI, Kind.DEGREES),
    SystemII(R.string.SystemII, Kind.DEGREES),
    GreatRedSpotLongitude(R.string.GreatRedSpotLongitude, Kind.DEGREES),
    Libration(R.string.Libration, Kind.DEGREES),
    OrbitalInclination(R.string.OrbitalInclination, Kind.DEGREES),
    AscendingNode(R.string.AscendingNode, Kind.DEGREES),
    ArgumentPerihelion(R.string.ArgumentPerihelion, Kind.DEGREES),
    MeanAnomaly(R.string.MeanAnomaly, Kind.DEGREES),
    AngularDiameter(R.string.AngularDiameter, Kind.ARC),
    SizeDeepSky(R.string.SizeDeepSky, Kind.ARC),
    Separation(R.string.Separation, Kind.ARC),
    RingDiameterMajorAxis(R.string.RingDiameterMajorAxis, Kind.ARC),
    RingDiameterMinorAxis(R.string.RingDiameterMinorAxis, Kind.ARC),
    Diameter(R.string.Diameter, Kind.KM),
    Distance(R.string.Distance, Kind.KM_FROM_AU),
    DistanceAU(R.string.DistanceAU, Kind.AU),
    DistanceEarthAU(R.string.DistanceEarth, Kind.AU),
    DistanceSun(R.string.DistanceSun, Kind.AU),
    DistanceLy(R.string.DistanceLy, Kind.LIGHT_YEARS),
    SemiMajorAxis(R.string.SemiMajorAxis, Kind.AU),
    Perihelion(R.string.Perihelion, Kind.AU),
    Aphelion(R.string.Aphelion, Kind.AU),
    OrbitalEccentricity(R.string.OrbitalEccentricity, Kind.NUMBER4),
    OrbitalPeriod(R.string.OrbitalPeriod, Kind.YEARS),
    Magnitude(R.string.Magnitude, Kind.NUMBER1),
    AbsoluteMagnitude(R.string.AbsoluteMagnitude, Kind.NUMBER1),
    SlopeParameter(R.string.SlopeParameter, Kind.NUMBER2),
    IlluminatedFraction(R.string.IlluminatedFraction, Kind.PERCENT),
    MoonAge(R.string.MoonAge, Kind.DAYS),
    AngularVelocity(R.string.AngularVelocity, Kind.NUMBER2),
    MeteorVelocity(R.string.MeteorVelocity, Kind.KM_PER_S),
    ZHR(R.string.ZHR, Kind.INTEGER),
    NumberOfStars(R.string.NumberOfStars, Kind.INTEGER),
    JulianDate(R.string.JulianDate, Kind.NUMBER5),
    RadioFlux(R.string.RadioFlux, Kind.NUMBER1),
    XRayFlux(R.string.XRayFlux, Kind.TEXT),
    SunspotNumber(R.string.SunspotNumber, Kind.INTEGER),
    VisibleSunspots(R.string.VisibleSunspots, Kind.INTEGER),
    VarName(R.string.VarName, Kind.TEXT),
    VarType(R.string.VarType, Kind.TEXT),
    VarClass(R.string.VarClass, Kind.TEXT),
    VarMagMax(R.string.VarMagMax, Kind.NUMBER1),
    VarMagMin(R.string.VarMagMin, Kind.NUMBER1),
    VarMagAmp(R.string.VarMagAmp, Kind.NUMBER1),
    VarPeriod(R.string.VarPeriod, Kind.DAYS),
    VarFreq(R.string.VarFreq, Kind.NUMBER4),
    /** The object lists' modes without a sorted column: the plain list (by name) and the complete report. */
    Default(R.string.Name, Kind.TEXT),
    CompleteReport(R.string.Overview, Kind.TEXT),
    // --- added for lists ---
    /** Object-list modes that ObjectListAdapter.applyListMode sorts by: the altitude at transit, the description, the
     * visibility bars over the night and the year and the compact report (by the time the object transits tonight). */
    Visibility(R.string.Visibility, Kind.DEGREES),
    Description(R.string.ObjectDescriptions, Kind.TEXT),
    DayVisibility(R.string.Visibility, Kind.TIME),
    YearVisibility(R.string.BestVisibility, Kind.TIME),
    CompactReport(R.string.Overview, Kind.TIME);
    // --- end lists ---

    /** How a value is written. */
    enum Kind {
        /**
         * applyValue and formatValue pick the writer by the kind. TEXT columns cannot be sorted.
         */
        TEXT, TIME, DURATION, MINUTES, HOURS, DMS, DEGREES, ARC, KM, KM_FROM_AU, AU, LIGHT_YEARS, YEARS, DAYS, PERCENT,
        KM_PER_S, INTEGER, NUMBER1, NUMBER2, NUMBER4, NUMBER5
    }

    private final int titleId;
    private final Kind kind;
    /** The direction an object list is sorted by this column: 0 not sorted, 1 ascending, -1 descending. */
    private int sortAxis;

    ColumnField(int titleId, Kind kind) {
        this.titleId = titleId;
        this.kind = kind;
    }

    public String getTitle(Context context) {
        return context.getString(titleId);
    }

    /**
     * Gives the same resource id as getTitleId and getLabelResId.
     */
    public int getLabel() {
        return titleId;
    }

    public int getLabelResId() {
        return titleId;
    }

    /** The help text shown as the title's tooltip: the title itself, as no column has its own. */
    public int getHelpTextId() {
        return titleId;
    }

    public boolean hasTooltip() {
        return false;
    }

    /** A list can be sorted by the columns that hold a number or a time. */
    public boolean isSortable() {
        // This also covers the list modes, whose kinds are TIME or DEGREES.
        return kind != Kind.TEXT;
    }

    /** The direction the lists are sorted by this column: 0 not sorted, 1 ascending, -1 descending. */
    public int getSortAxis() {
        return sortAxis;
    }

    /** A long click on the column's header: not sorted, then ascending, descending, and not sorted again. */
    public void toggleSort() {
        // Steps 0 to 1 to -1 and back to 0. Any other stored value (setSortAxis does not check)
        // goes to 0.
        sortAxis = sortAxis == 0 ? 1 : sortAxis == 1 ? -1 : 0;
    }

    /** Another column is sorted by: this one no longer. */
    public void resetSort() {
        sortAxis = 0;
    }

    // ---------------------------------------------------------------- CellRenderer

    @Override
    public int getCellLayoutRes() {
        // Cells and headers share one layout.
        return R.layout.tableview;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.tableview;
    }

    /** A cell that shows an event (rise, transit, set ...): its local time, or a dash where it does not happen. */
    @Override
    public void bindCell(NiceTextView cell, Object data, boolean showIcons, boolean isTabletOrBigger, boolean useDarkBackground) {
        // This branch must stay ahead of setValue, which routes a PlanetEvent back here. Otherwise
        // the two would call each other without end.
        if (data instanceof PlanetEvent) {
            PlanetEvent event = (PlanetEvent) data;
            // Checked before the kind, so an event that does not happen gives a dash in every
            // column.
            if (event.isInvalid()) {
                cell.setText("-");
            } else if (kind == Kind.TIME) {
                cell.setText(Html.fromHtml(Formatter.formatTime(event.getTime(), false)));
            } else if (this == Azimuth) {
                cell.setDegreeValue(Math.toDegrees(event.getAzimuth()), 0);
            } else {
                cell.setDegreeValue(Math.toDegrees(event.getAltitude()), 0);
            }
        } else {
            setValue(cell, data);
        }
    }

    @Override
    public void setValue(NiceTextView cell, Object value) {
        // Any Number is widened to double, so an Integer is written like a double of the same
        // kind.
        if (value instanceof Number) {
            applyValue(cell.getContext(), cell, ((Number) value).doubleValue());
        } else if (value instanceof PlanetEvent) {
            bindCell(cell, value, false, false, false);
        } else if (value instanceof CharSequence) {
            cell.setText((CharSequence) value);
        } else {
            // null gives a dash. Other objects give their toString.
            cell.setText(value == null ? "-" : value.toString());
        }
    }

    @Override
    public void setValueWithClickListener(NiceTextView cell, Object value, View.OnClickListener listener) {
        setValue(cell, value);
        cell.setOnClickListener(listener);
    }

    @Override
    public void applyValue(Context ctx, NiceTextView cell, double value) {
        // The default case covers NUMBER1, and TEXT whenever a number arrives for a text column.
        switch (kind) {
            case TIME:
                cell.setSignedDegrees(value, false);
                break;
            case DURATION:
                cell.setTextHMSDuration(value);
                break;
            case MINUTES:
                cell.setValueWithUnit(value, 1, "min");
                break;
            case HOURS:
                // The value is normalized by AstroMath.normalizeHours before it is written.
                cell.setText(Formatter.formatHoursMinutesSeconds(AstroMath.normalizeHours(value)));
                break;
            case DMS:
                cell.setTextDegreesDMS(value);
                break;
            case DEGREES:
                cell.setDegreeValue(value, 1);
                break;
            case ARC:
                cell.setArcAngleText(value, 1);
                break;
            case KM:
                cell.setTextKmMi(value);
                break;
            case KM_FROM_AU:
                cell.setTextKmMiFromAU(value);
                break;
            case AU:
                cell.setTextAU(value);
                break;
            case LIGHT_YEARS:
                cell.setValueWithUnit(value, 1, "ly");
                break;
            case YEARS:
                cell.setValueWithUnit(value, 2, "a");
                break;
            case DAYS:
                cell.setValueWithUnit(value, 2, "d");
                break;
            case PERCENT:
                // The value comes as a fraction, so 0.25 is written as 25.0.
                cell.setPercentText(value * 100.0, 1);
                break;
            case KM_PER_S:
                cell.setValueWithUnit(value, 1, "km/s");
                break;
            case INTEGER:
                cell.setPlainNumber(value, 0);
                break;
            case NUMBER2:
                cell.setPlainNumber(value, 2);
                break;
            case NUMBER4:
                cell.setPlainNumber(value, 4);
                break;
            case NUMBER5:
                cell.setPlainNumber(value, 5);
                break;
            default:
                cell.setPlainNumber(value, 1);
                break;
        }
    }

    /** An angle that may come as a compass direction (angular) or as a plain value. */
    @Override
    public void applyValueFlagged(Context ctx, NiceTextView cell, double value, boolean angular) {
        if (angular && this == Azimuth) { // only an azimuth is a compass direction
            // Here the value is in radians, while applyValue's DEGREES case takes degrees.
            cell.setAngleWithRadians(value, 1, false);
        } else {
            applyValue(ctx, cell, value);
        }
    }

    @Override
    public int getIconRes(boolean isTabletOrBigger) {
        // 0: no column has an icon.
        return 0;
    }

    /** A click on the column's title shows its help text. */
    @Override
    public View.OnClickListener createClickListener(final Context ctx, final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ColumnField.this is the enum constant, not the listener.
                TooltipHelper.showColumnTooltip(ctx, view, ColumnField.this);
            }
        };
    }

    @Override
    public int getTitleId() {
        return titleId;
    }

    @Override
    public int getTitleId(boolean shortTitle) {
        return titleId;
    }

    @Override
    public int getTooltipId() {
        return titleId;
    }

    /**
     * The column's text for an object at a date and place, as the lists and widgets write it: the object's own value,
     * written as the column's kind is written into a cell (applyValue), "-" where the object has none. automaticPDM is
     * the object's equatorial position at the date (topocentric for the bodies), position its horizontal one, payload
     * the star's VariableStarData; the widgets give none of them (nulls) and ask for the events and the magnitude only.
     */
    public String format(Context context, CelestialObject item, DatePosition date, Object automaticPDM, Object position, Object payload) {
        // Only Rise, Set and Transit fill event. Every other case returns inside the switch.
        PlanetEvent event = null;
        switch (this) {
            case Rise:
                event = item.computeRiseTime(date);
                break;
            case Set:
                event = item.computeSetTime(date);
                break;
            case Transit:
                event = item.computeTransitTime(date);
                break;
            case Magnitude: // below -30: no magnitude known (the moons answer -99), as fillDetails reads it
                return item.getMagnitude() > -30 ? Formatter.formatNumber(item.getMagnitude(), 1) : "-";
            case Name:
                return item.getName(context);
            case Type:
                return orDash(item.getCategory(context));
            case Description: { // the object's short description, as its popup shows it
                String detail = item.getDetail(context);
                return orDash(detail == null ? null : Html.fromHtml(detail).toString().trim());
            }
            case Constellation: // the catalogue's, else that of the position at the date (the bodies), as the page names it
                // The position is looked up only so that objects without one give a dash. The name
                // comes from the star database.
                return equatorialOf(item, date, automaticPDM) == null ? "-"
                        : orDash(DataBaseStarsHelper.Companion.getConstellationFor(context, item).getName());
            case Maximum:
            case ZHR:
            case MeteorVelocity: {
                // Only meteor showers have these three values.
                if (!(item.getCatalogEntry() instanceof MeteorShower))
                    return "-";
                MeteorShower shower = (MeteorShower) item.getCatalogEntry();
                if (this == Maximum) // the date of the maximum, as the shower's activity table writes it
                    return ObserverDateFormatters.getInstance(context, date).formatNumericDate(shower.getMaximumDate().getDateTime());
                // ZHR is written without decimals, velocity with one and "km/s".
                return formatValue(context, this == ZHR ? shower.getZhr() : shower.getVelocity());
            }
            case Distance: // from the Earth, AU
                // The value is in AU; KM_FROM_AU turns it into km or miles. For example, 1 AU
                // gives 149,597,870.7 km, which is 1e6 or more and so is written as 149.60 with
                // the millions unit.
                return item instanceof CelestialBody && item.getDistanceEarth() > 0 ? formatValue(context, item.getDistanceEarth()) : "-";
            case IlluminatedFraction:
                // The fraction is taken at the Julian day of the date. A zero fraction gives a
                // dash in formatValue.
                return item instanceof CelestialBody ? formatValue(context, item.getIlluminatedFraction(AstroMath.julianDay(date))) : "-";
            case AngularDiameter: { // the bodies give it in arc seconds, the deep-sky objects in radians
                double size = item.getAngularDiameter();
                // For example, 1800" / 3600 gives 0.5°, which is written as "30.0'".
                return size > 0 ? formatValue(context, item instanceof CelestialBody ? size / 3600.0 : Math.toDegrees(size)) : "-";
            }
            case PositionAngle: { // of a double star's companion (its WDS entry), degrees
                if (!(item instanceof StarObject))
                    return "-";
                float angle = DataBaseStarsHelper.Companion.getInstance(context).getDoubleStarInfo((StarObject) item).pa;
                // Anything at or below -99 means there is no WDS value.
                return angle > -99 ? formatValue(context, angle) : "-";
            }
            case Separation: { // of a double star's companion (its WDS entry), arc seconds
                if (!(item instanceof StarObject))
                    return "-";
                float separation = DataBaseStarsHelper.Companion.getInstance(context).getDoubleStarInfo((StarObject) item).sep;
                // Arc seconds become degrees for the ARC writer. For example, 3.6" gives 0.001°,
                // which is written back as "3.6\"".
                return separation > -99 ? formatValue(context, separation / 3600.0) : "-";
            }
            case VarMagAmp:
                return payload instanceof VariableStarData && ((VariableStarData) payload).getAmplitude() > 0
                        ? formatValue(context, ((VariableStarData) payload).getAmplitude()) : "-";
            case VarPeriod:
                return payload instanceof VariableStarData && ((VariableStarData) payload).getPeriod() > 0
                        ? formatValue(context, ((VariableStarData) payload).getPeriod()) : "-";
            case RATopo:
            case DeclinationTopo:
            case Azimuth:
            case Altitude:
            case Elongation:
            case AngularVelocity:
            case Visibility: {
                // One equatorial lookup serves all these columns.
                Vector3 equatorial = equatorialOf(item, date, automaticPDM);
                if (equatorial == null)
                    return "-";
                if (this == RATopo)
                    return formatValue(context, Math.toDegrees(equatorial.getRightAscension()) / 15.0);
                if (this == DeclinationTopo)
                    return formatValue(context, Math.toDegrees(equatorial.getDeclination()));
                if (this == Visibility) // the altitude at transit, as the list sorts by it
                    return formatValue(context, 90.0 - Math.abs(date.getPlaceLatitude() - Math.toDegrees(equatorial.getDeclination())));
                if (this == AngularVelocity) // degrees per day
                    return formatValue(context, Math.toDegrees(AstroMath.computeAngularVelocity(item, date)));
                if (this == Elongation) { // the angle from the Sun
                    Vector3 sun = new Vector3();
                    SunSingleton.sunTopoEquCoord(date, sun);
                    return formatValue(context, Math.toDegrees(DistanceMath.greatCircleAngle(equatorial.getRightAscension(),
                            equatorial.getDeclination(), sun.getRightAscension(), sun.getDeclination())));
                }
                // The horizontal position is computed only when the caller passes none.
                // computeHorizontal fills the fresh vector.
                Vector3 horizontal = position instanceof Vector3 ? (Vector3) position : new Vector3();
                if (!(position instanceof Vector3))
                    AstroMath.computeHorizontal(date, equatorial, horizontal, ObjectCoordinatesManager.ephemerisSourceB);
                return formatValue(context, Math.toDegrees(this == Azimuth ? horizontal.getAzimuth() : horizontal.getAltitude()));
            }
            case CompactReport:
            case CompleteReport: { // the visibility of the night, as the object's page describes it (HTML)
                ObservingVisibilityText report = new ObservingVisibilityText(context, item);
                report.updateForDate(date);
                // CompleteReport keeps its HTML. CompactReport is stripped to trimmed plain text.
                return this == CompleteReport ? report.describeVisibilityDetailed()
                        : orDash(Html.fromHtml(report.describeVisibility()).toString().trim());
            }
            default: // the visibility bars are drawn, not written
                // Every column without a case here (HourAngle, Epoch ...) gives "", not a dash.
                return "";
        }
        // An object without a position shows a dash even where an event was computed.
        if (event == null || event.isInvalid() || equatorialOf(item, date, automaticPDM) == null) {
            return "-";
        }
        // formatTime returns HTML, which is stripped to plain text.
        return Html.fromHtml(Formatter.formatTime(event.getTime(), false)).toString();
    }

    /** The object's equatorial position at the date, null where it has none (a moon of another planet: no ephemeris). */
    private static Vector3 equatorialOf(CelestialObject item, DatePosition date, Object automaticPDM) {
        // A Vector3 from the caller is used as given. Anything else makes the object compute its
        // own position.
        Vector3 equatorial = automaticPDM instanceof Vector3 ? (Vector3) automaticPDM : item.getCoordinates(date);
        // A zero vector marks "no position". Every caller reads null as a dash.
        return equatorial.x == 0 && equatorial.y == 0 && equatorial.z == 0 ? null : equatorial;
    }

    private static String orDash(String text) {
        // Both null and "" give a dash.
        return text == null || text.isEmpty() ? "-" : text;
    }

    /** A value as applyValue writes it into a cell, as plain text: the kinds of the fields format writes from a number. */
    private String formatValue(Context ctx, double value) {
        // Kinds without a case here (AU, KM, TIME, NUMBER4 ...) are written as a plain number with
        // one decimal.
        switch (kind) {
            case HOURS:
                return Formatter.formatHoursMinutesSeconds(AstroMath.normalizeHours(value));
            case DMS:
                return Formatter.formatDegreesDms(value);
            case DEGREES:
                return Formatter.formatNumber(value, 1) + "\u00b0";
            case ARC:
                // Values above 1° are written in degrees, above 1/30° (2') in arc minutes, and
                // smaller ones in arc seconds. For example, 0.5° gives "30.0'" and 0.01° gives
                // "36.0\"". The same marker value as in withUnit gives a dash.
                return value == -99.9990005493164 ? "-" : value > 1.0 ? Formatter.formatNumber(value, 1) + "\u00b0"
                        : value > 0.03333333333333333 ? Formatter.formatNumber(value * 60.0, 1) + "'" : Formatter.formatNumber(value * 3600.0, 1) + "\"";
            case KM_FROM_AU:
                // 1.495978707e8 km per AU.
                return kilometres(ctx, value * 1.495978707e8);
            case DAYS:
                return withUnit(value, 2, "d");
            case PERCENT:
                // A zero or negative fraction gives a dash. For example, 0.5 gives "50.0 %".
                return value <= 0.0 ? "-" : withUnit(value * 100.0, 1, "%");
            case KM_PER_S:
                return withUnit(value, 1, "km/s");
            case INTEGER:
                return Formatter.formatNumber(value, 0);
            case NUMBER2:
                return Formatter.formatNumber(value, 2);
            default:
                return Formatter.formatNumber(value, 1);
        }
    }

    /** As NiceTextView.setValueWithUnit writes it. */
    private static String withUnit(double value, int digits, String unit) {
        // Passing the text through Html.fromHtml resolves any markup or entity to plain text.
        return value == -99.9990005493164 ? "-" : Html.fromHtml(Formatter.formatNumber(value, digits) + " " + unit).toString();
    }

    /** A distance in km (or miles, as the settings ask), in millions from a million on, as NiceTextView.setTextKmMi writes it. */
    private static String kilometres(Context ctx, double kilometres) {
        // The setting is read on every call, so a change applies to the next value written.
        boolean imperial = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("preferenceImperialUnits", false);
        // Kilometres are converted to statute miles.
        double value = imperial ? kilometres * 0.621371192237 : kilometres;
        // Below a million, km are written without decimals and miles with two. For example,
        // 384,400 km gives "384400 km".
        if (value < 1e6)
            return withUnit(value, imperial ? 2 : 0, ctx.getString(imperial ? R.string.mi : R.string.km));
        return withUnit(value * 1.0e-6, 2, ctx.getString(imperial ? R.string.miomi : R.string.miokm));
    }

    // --- added for lists ---
    /** The direction restored from the preferences: 0 not sorted, 1 ascending, -1 descending. */
    public void setSortAxis(int sortAxis) {
        // The value is not range-checked. A value other than -1, 0 or 1 is kept until toggleSort
        // turns it to 0.
        this.sortAxis = sortAxis;
    }

    /** A tap on the column's header (or the choice of a report mode) sorts the list ascending by it. */
    public void setSortAscending() {
        sortAxis = 1;
    }
    // --- end lists ---
}
