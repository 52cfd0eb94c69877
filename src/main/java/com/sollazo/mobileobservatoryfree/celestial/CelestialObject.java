package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.callbacks.ScaleProvider;
import com.sollazo.mobileobservatoryfree.callbacks.TextListener;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.SolarSystemBodies;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventTableBuilder;
import com.sollazo.mobileobservatoryfree.table.TableView;

import java.nio.IntBuffer;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

/**
 * Abstract base class providing celestial object rendering and event presentation.
 */
public abstract class CelestialObject {
	protected volatile boolean cancelled = false;
	protected boolean calculating = false;
	private double overrideValue = -1.0;
	public double size;
	public double scale;

	protected CelestialObject(CelestialObject obj) {
		this.size = obj.size;
		this.scale = obj.scale;
		// A copy starts neither cancelled nor calculating, whatever the state of obj.
		cancelled = false;
		calculating = false;
	}

	public CelestialObject(String name) {
		this.size = 5.0;
		this.scale = 0.1;
		cancelled = false;
		calculating = false;
	}

	public CelestialObject(String name, double scale, double size) {
		this.scale = scale;
		this.size = size;
		cancelled = false;
		calculating = false;
	}

	/** position angle of the given point seen from the center, in radians from 0 to 2 pi */
	public static float getPositionAngle(double lon, double lat, SkyCoordinate center) {
		double centerLon = center.getLongitude();
		double centerLat = center.getLatitude();
		double cosLat = Math.cos(lat);
		double diffLon = lon - centerLon;
		double angle = Math.atan2(cosLat * Math.sin(diffLon),
				Math.cos(centerLat) * Math.sin(lat) - Math.sin(centerLat) * Math.cos(lat) * Math.cos(diffLon));
		// atan2 returns -pi..pi. A full turn is added to negative angles so the result lies in
		// 0..2 pi. Example: -pi/2 becomes 3 pi/2 (4.712).
		return (float) (angle < 0.0 ? angle + 6.283185307179586 : angle);
	}

	/** copy */
	public abstract CelestialObject copy();

	/** the type index */
	public int getTypeIndex() {
		return getCatalogEntry().getTypeIndexValue();
	}

	/** the type index for the given date */
	public int getTypeIndexAt(DatePosition date) {
		return getTypeIndex();
	}
	
	/** add the details to the columns */
	public void populateDetails(Context context, TableColumns cols) {
	
	}

	public void fillTable(Context context, DatePositionModel pos, TableView table) {
		
	}
		
	/** returns if a rising or setting event is computed */
	public abstract int getEventKind();
	
	public String getEventDescription(Context context, double offset, DatePosition date) {
		return "";
	}
	
	/** compute the approximate geocentric equatorial position */
	public abstract void computePosition(DatePosition time, SkyCoordinate coord);

	/** get the exact geocentric equatorial position */
	public abstract SkyCoordinate getCoordinates(DatePosition time);
	
	public abstract SkyCoordinate getBaseCoordinates(); 
	
	public abstract double getTimeOffset();
	
	/** get the distance to Earth */
	public abstract double getDistanceEarth();
		
	/** get the distance to the sun */
	public double getDistanceSun() { return -1.0; }	
	
	/** get the angular diameter */
	public abstract double getAngularDiameter();
	
	/** get the magnitude of the object */
	public abstract float getMagnitude();
	
	/** gets the step used for the night visibility search */
	public int getSearchStep() { return 10; }

	public int getPriority() { return 5; }
	
	public abstract double getFractionAt(double julianDay);

	/** illuminated fraction at the Julian day, 0..1 (fully lit where the object shows no phases) */
	public double getIlluminatedFraction(double julianDay) { return 1.0; }
	
	/** rank for catalog selection */
	public int getRank(Context context) {
		return getCatalogEntry().getRankValue(context);
	}
	
	/** the picture of the object at the date: every caller shows it as an image resource */
	public int getSortRank(DatePosition time, Context context) {
		return getImageId(time, context);
	}
	
	public double getMinimumDistance() { return -1.0; }
	
	public void fillDetails(Context context, TextListener listener, DatePosition date) {
		Constellation ct = DataBaseStarsHelper.Companion.getConstellationFor(context, this);
		listener.replaceText(0, Html.fromHtml(getName(context)));
		listener.replaceText(1, Html.fromHtml(getCatalogEntry().getDisplayName(context)));
        SkyCoordinate coord = getPositionAt(date); coord.normalize();
        Spanned rcc = Formatter.formatPosition(coord);
        float magn = getMagnitude();
        // Magnitudes at or below -30 are not shown.
        if (magn > -30)
        {
        	rcc = Html.fromHtml(rcc + context.getString(R.string.mag) + "=" + Formatter.formatDecimal(magn, 1));
        }
        listener.replaceText(2, rcc);

        SkyCoordinate coordHor = new SkyCoordinate();
        // Horizontal coordinates use the exact position from getCoordinates, while the line above
        // uses getPositionAt.
        AstroMath.transformCoordinates(date, getCoordinates(date), coordHor, ObjectCoordinatesManager.ephemerisSourceB);
        coordHor.normalize();
        String rhs = Formatter.formatPositionText(coordHor);
        rhs += formatTimes(context, computeRiseTime(date), computeSetTime(date), date.isDaylight());
        
        listener.replaceText(3, Html.fromHtml(rhs));
		
		listener.replaceText(4, Html.fromHtml(ct.getName() + " (" + ct.getAbbreviation() + ")"));
	}

	public void fillDistanceDetails(Context context, TextListener listener, DatePosition date) {
		// The returned coordinate is discarded. The call stays for its effect on the state that
		// getDistanceEarth and getDistanceSun read. Those take no date, so this call must come
		// before them.
		getCoordinates(date);
		double distEarth = this.getDistanceEarth();
		double distSun = this.getDistanceSun();
		listener.replaceText(0, Html.fromHtml(getName(context)));
		listener.replaceText(1, Html.fromHtml(getCatalogEntry().getDisplayName(context)));
		String dist1 = context.getString(R.string.DistanceEarth) + " " + Formatter.formatDistanceValue(context, distEarth);
		listener.replaceText(2, Html.fromHtml(dist1));
		String dist2 = context.getString(R.string.DistanceSun) + " " + Formatter.formatDistanceValue(context, distSun);
		listener.replaceText(3, Html.fromHtml(dist2));
		float magn = getMagnitude();
		// At or below -30 slot 4 is left unchanged.
		if (magn > -30)
		{
			String magnText = context.getString(R.string.mag) + "=" + Formatter.formatDecimal(magn, 1);
			listener.replaceText(4, Html.fromHtml(magnText));
		}
	}

	public TableView getDetailTable(Context context) {
		return null;
	}
	
	/** gets the position at the given date */
	public abstract SkyCoordinate getPositionAt(DatePosition date);
	
	/** gets the short name */
	public abstract String getTitle(Context c);	
	
	/** gets the average size in pixel at plot scale */
	public abstract float getPlotSize(ScaleProvider sp);
		
	/** gets the equatorial position */
	public SkyCoordinate getEquatorialPosition(final DatePosition date) {
		return getCoordinates(date);
	}

	/** the equatorial position at the date, as the conjunction drawings read it */
	public SkyCoordinate getGeocentricPosition(final DatePosition date) {
		return getCoordinates(date);
	}
	
	/** get the internal key of this object */
	public String getKey() {
		return getCatalogEntry().getKeyValue();
	}
	
	public double getSize() { return size; }
	public double getScale() { return scale; }

	/** gets the long info text */
	public String getInfoText(Context c) {
		ObjectDescriptionDatabase odd = ObjectDescriptionDatabase.getInstance(c);
		String key = getCatalogEntry().getKeyValue();
		return odd.getLongDescription(c, key, true);		
	}
	
	/** get the plain name */
	public abstract String getName(Context c);
	
	/** short name for the help display  */
	public abstract String getShortName(Context c);

	public String getEmptyText() { return ""; }
	
	/** gets the name of the class of activity */
	public abstract CelestialPageFactory.PageType getActivityType();
	
	/** get the title of the catalog entry */
	public String getPrefix(Context context) {
		String pref = context.getString(R.string.EmptyString);
		return pref;
	}
	
	/** creates the list item view */
	public View createListItemView(Context context,final ViewGroup parent, int px, int i) {
		LayoutInflater inflater = LayoutInflater.from(context);  
		View row = inflater.inflate(R.layout.select_object_item, null);

		ImageView imageView = (ImageView)row.findViewById(R.id.imageView);
		TextView tvCounter = (TextView)row.findViewById(R.id.textViewCounter);
		TextView textViewName = (TextView)row.findViewById(R.id.textViewName);
		TextView textViewType = (TextView)row.findViewById(R.id.textViewType);
		
		tvCounter.setText(String.format("%s", Integer.toString(i))); // Set text for text view
		int ico = getIconResource(context);
		imageView.setImageResource(ico);
		// The cast needs the image view to sit in a RelativeLayout in select_object_item; px sets
		// a square size.
		RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		fl.height = px;
		fl.width = px;
		imageView.setLayoutParams(fl);

		String title = getTitle(context);
		
		textViewName.setText(Html.fromHtml(title)); // Set text for text view

		String ukn = "";
		float magnitude = getMagnitude();

		// Below -30 only the catalog name is shown, without a magnitude.
		if (magnitude < -30)
		{
			CelestialObject obj = this;
			String text = obj.getCatalogEntry().getDisplayName(context);
			ukn = text;
		}
		else
		{
			CelestialObject obj = this;
			String text = obj.getCatalogEntry().getDisplayName(context);
			ukn = text + ", " + context.getString(R.string.mag) + "=" + Formatter.formatDecimal(magnitude, 1);
		}
					
		Spanned texd = Html.fromHtml(ukn);		
		textViewType.setText(texd); // Set text for text view
		
		return row;
	}
	
    public TableView getTable(Context context) {    	
		return null;
	}

	/** gets the info text */
	public String getNote(Context context) {
		return null;
	}

	public double getOverrideValue() {
		return overrideValue;
	}

	/** gets the row text */
	public String getComment() {
		return "";
	}

	/** get the special value */
	public double getSpecialValue() {
		return -1.0;
	}

	public SkyCoordinate getCenter() {
		return new SkyCoordinate(0.0, 0.0, 0.0);
	}

	/** gets the coordinates of the context object */
	public SkyCoordinate getOrigin() {
		return new SkyCoordinate(0.0, 0.0, 0.0);
	}

	/** get the field of view */
	public float getFieldOfView()
	{
		return 30 * 60;
	}
	
	/** gets the direction of the right ascension change */
	public float compareRightAscension(DatePosition date) {		
		DatePosition date1 = date.copy();
		DatePosition date2 = date.copy();
		date2.addToField(DurationFieldType.hours(), 1);
		
		// getOrigin is read right after each getCoordinates call, so the order
		// getCoordinates(date1), getOrigin, getCoordinates(date2), getOrigin decides which date
		// each reading belongs to. The base getOrigin gives the same zero coordinate both times,
		// so the result is then 0.
		getCoordinates(date1);
		SkyCoordinate coord1 = getOrigin().toSpherical();
		getCoordinates(date2);
		SkyCoordinate coord2 = getOrigin().toSpherical();
		
		double rs1 = coord1.getRightAscension();
		double rs2 = coord2.getRightAscension();
				
		// Right ascension wraps from 2 pi back to 0. When one reading is above 6 rad and the other
		// below 0.2, the smaller one gets a full turn added. Example: rs1 = 6.25 and rs2 = 0.02
		// gives rs2 = 6.30 and a sign of +1 instead of -1.
		if ((rs1 > 6) && (rs2 < 0.2)) // passing Aries
		{
			rs2 += 6.2831854820251465;
		}
		else if ((rs2 > 6) && (rs1 < 0.2)) // passing Aries
		{
			rs1 += 6.2831854820251465;
		}
		
		// The result is only -1, 0 or +1: right ascension falling, unchanged or rising over the
		// hour.
		return (float) Math.signum(rs2 - rs1);
	}

	/** indicates that the object is calculating */
	public void setCalculating(boolean val) {
		calculating = val;
	}
		
	/** stops the calculation */
	public void cancel() {
		cancelled = true;
	}
	
	/** override preferences */
	public CelestialObject setOverrideValue(double dValue) {
		overrideValue = dValue;		
		return this;
	}
	
	/** compares the time with the start of the given day */
	public static boolean isVisibleFrom(DatePosition now2, DatePosition time) {		 
		return isVisibleAtTime(now2.getDateTime(), time.getDateTime());		
	}
	
	public double getHorizonAngle() {
		return 5.0;
	}

	public String getStatusText(Context targetContext) {
		return "";
	}

	public String getDateText(Context context, DatePosition date) {
		return "";
	}
	
	/** checks the object against the sun's position and the twilight angle */
	public boolean isVisibleNight(DatePosition time) {
		SkyCoordinate coordSun = new SkyCoordinate();
		SkyCoordinate coordCloud = getCoordinates(time);
		SunSingleton.sunTopoEquCoord(time, coordSun);
		SkyCoordinate coordSunHor = new SkyCoordinate();
		SkyCoordinate coordCloudHor = new SkyCoordinate();
		// Sun and object are both turned into horizontal coordinates for the same time before they
		// are compared.
		AstroMath.transformCoordinates(time, coordSun, coordSunHor, ObjectCoordinatesManager.ephemerisSourceB);
		AstroMath.transformCoordinates(time, coordCloud, coordCloudHor, ObjectCoordinatesManager.ephemerisSourceB);
		boolean result = AstroMath.isWithinAngle(coordSunHor, coordCloudHor, getTwilightAngle(), Math.toRadians(getHorizonAngle()));
		
		return result;
	}

	/** checks the given position at the given date against the limit */
	public boolean isVisibleAt(DatePosition date, SkyCoordinate coord, double limit) {
		// Latitude and longitude are given in degrees and converted with a float pi/180.
		return AstroMath.isAboveAltitude(limit,
				AstroMath.computeAltitude(AstroMath.getSiderealTime(date), date.getLatitude() * 0.017453292F, 0.017453292F * date.getLongitude(), coord.y, coord.z,
				ObjectCoordinatesManager.ephemerisSourceB), getTwilightAngle(), Math.toRadians(getHorizonAngle()));
	}

	/** twilight angle in radians, between -18 and -5 degrees depending on the magnitude */
	public double getTwilightAngle() {
		// Start at -6 degrees and lower the Sun by one more degree per magnitude, limited to
		// -5..-18 degrees. Examples: magnitude 4 gives -10 degrees (-0.1745 rad); magnitude -2
		// gives -4, raised to -5; magnitude 15 gives -21, limited to -18.
		double angle = -6.0F - getMagnitude();
		if (angle > -5.0)
		{
			angle = -5.0;
		}
		else if (angle < -18.0)
		{
			angle = -18.0;
		}
		return angle * 0.017453292519943295;
	}
		
	/** compares the time with the start of the given day */
	public static boolean isVisibleAtTime(MutableDateTime date, MutableDateTime time) {
		// This finds the start of the day of date. Midnight may not exist on a day the clock jumps
		// forward, and Joda-Time then throws, so the day starts at 01:00 instead. Only hour and
		// minute are reset; seconds and milliseconds keep the values of date.
		MutableDateTime date0 = date.copy();
		try
		{
			date0.set(DateTimeFieldType.hourOfDay(), 0);
		}
		catch (Exception ex)
		{
			date0.set(DateTimeFieldType.hourOfDay(), 1);
		}
		date0.set(DateTimeFieldType.minuteOfHour(), 0);
		// This is true only for a time strictly before that start, i.e. on an earlier day.
		if (time.isBefore(date0))
		{
			return true;
		}
		return false;
	}
	
	/** checks whether the time lies within the given hours from the start of the day */
	public static boolean isVisibleAtHour(DatePosition now2, DatePosition time, int hour) {		 
		return isVisibleBetween(now2.getDateTime(), time.getDateTime(), hour);		
	}

	/** checks whether the time lies within the given hours from the start of the day */
	public static boolean isVisibleBetween(MutableDateTime date, MutableDateTime time, int hour) {

		// A missing date on either side counts as outside the window.
		if ((date == null) || (time == null))
		{
			return false;		
		}
		
		// The same start-of-day rule as isVisibleAtTime applies, including the 01:00 fallback.
		MutableDateTime date0 = date.copy();
		try
		{
			date0.set(DateTimeFieldType.hourOfDay(), 0);
		}
		catch (Exception ex)
		{
			date0.set(DateTimeFieldType.hourOfDay(), 1);
		}
		

		date0.set(DateTimeFieldType.minuteOfHour(), 0);
		MutableDateTime date1 = date0.copy();
		// The window is open at both ends. With hour = 6 and a start of 00:00, both 00:00 and
		// 06:00 give false and 03:00 gives true. An hour of zero or less never matches.
		date1.add(DurationFieldType.hours(), hour);
		if ((time.isAfter(date0))
				&& (time.isBefore(date1)))
		{
			return true;
		}
		return false;
	}
	
	public PlanetEvent computeSetTime(DatePosition time) {
		setCalculating(true);
		DatePosition dateOut = time.copy();
		DatePosition date = time.copy();
		// Positions are taken one day apart: the day before, the day itself and the day after.
		// date is moved in place, so the order of the addToField calls fixes which sample is
		// which.
		date.setDecimalHours(OrbitMath.getJulianDayOf(time));
		date.addToField(DurationFieldType.days(), -1);

		SkyCoordinate coordFrom = getCoordinates(date);
		
		double fromLon = coordFrom.getLongitude();
		double fromLat = coordFrom.getLatitude();
		
		date.addToField(DurationFieldType.days(), 1);		

		SkyCoordinate coordTo = getCoordinates(date);

		double toLon = coordTo.getLongitude();
		double toLat = coordTo.getLatitude();

		date.addToField(DurationFieldType.days(), 1);

		SkyCoordinate coordToTo = getCoordinates(date);
		double toToLon = coordToTo.getLongitude();
		double toToLat = coordToTo.getLatitude();

		PlanetEvent result = AstroMath.computeSet(dateOut, fromLon, fromLat, toLon, toLat, toToLon, toToLat, getTimeOffset());
		
		setCalculating(false);
		// -9.999999E06 marks a missing event and is passed on unchanged.
		if (result.getAngle() == -9.999999E06) { return result; }
		if ((result.getAngle() > 24) || (result.getAngle() < 0 )) // never occurs
		{
			// A value outside 0..24 also becomes the missing-event marker. The fourth argument
			// differs per method: 2 here, 0 in computeRiseTime, 1 in computeTransitTime.
			return new PlanetEvent(-9.999999E06, -9.999999E06, -9.999999E06, 2, 0);
		}
		return AstroMath.normalizeEvent(result);
	}

	public PlanetEvent computeRiseTime(DatePosition time) {
		setCalculating(true);
		DatePosition dateOut = time.copy();
		DatePosition date = time.copy();
		date.setDecimalHours(OrbitMath.getJulianDayOf(time));
		// These are the same three one-day samples as in computeSetTime.
		date.addToField(DurationFieldType.days(), -1);
		SkyCoordinate coordFrom = getCoordinates(date);

		double fromLon = coordFrom.getLongitude();
		double fromLat = coordFrom.getLatitude();
		date.addToField(DurationFieldType.days(), 1);
		SkyCoordinate coordTo = getCoordinates(date);

		double toLon = coordTo.getLongitude();
		double toLat = coordTo.getLatitude();
		date.addToField(DurationFieldType.days(), 1);
		SkyCoordinate coordToTo = getCoordinates(date);
		double toToLon = coordToTo.getLongitude();
		double toToLat = coordToTo.getLatitude();

		PlanetEvent result = AstroMath.computeRise(dateOut, fromLon, fromLat, toLon, toLat, toToLon, toToLat, getTimeOffset());
		
		setCalculating(false);
		// The marker and range handling is the same as in computeSetTime.
		if (result.getAngle() == -9.999999E06) { return result; }
		if ((result.getAngle() > 24) || (result.getAngle() < 0 )) // never occurs
		{
			return new PlanetEvent(-9.999999E06, -9.999999E06, -9.999999E06, 0, 0);
		}
		return AstroMath.normalizeEvent(result);
	}

	public PlanetEvent computeCulmination(DatePosition time) {
		DatePosition dateOut = time.copy();
				
		DatePosition date = time.copy();
		setCalculating(true);
		date.setDecimalHours(OrbitMath.getJulianDayOf(time));
		date.addToField(DurationFieldType.days(), -1);
		SkyCoordinate coordFrom = getCoordinates(date);
		double fromLon = coordFrom.getLongitude();
		double fromLat = coordFrom.getLatitude();
		date.addToField(DurationFieldType.days(), 1);
		SkyCoordinate coordTo = getCoordinates(date);
		double toLon = coordTo.getLongitude();
		double toLat = coordTo.getLatitude();
		date.addToField(DurationFieldType.days(), 1);
		SkyCoordinate coordtoTo = getCoordinates(date);
		double toToLon = coordtoTo.getLongitude();
		double toToLat = coordtoTo.getLatitude();

		PlanetEvent result = AstroMath.computeCulmination(dateOut, fromLon, fromLat, toLon, toLat, toToLon, toToLat, getTimeOffset());
		setCalculating(false);
		// Unlike rise, set and transit, the result goes to normalizeEvent without the
		// missing-event or 0..24 checks.
		return AstroMath.normalizeEvent(result);
	
	}	

	/** computes the transit time */
	public PlanetEvent computeTransitTime(DatePosition time) {
        DatePosition dateOut = time.copy();
		
        DatePosition date = time.copy();
                
		setCalculating(true);
		date.setDecimalHours(OrbitMath.getJulianDayOf(time));
		// These are the same three one-day samples as in computeSetTime.
		date.addToField(DurationFieldType.days(), -1);
		SkyCoordinate coordFrom = getCoordinates(date);
		double fromLon = coordFrom.getLongitude();
		double fromLat = coordFrom.getLatitude();
		date.addToField(DurationFieldType.days(), 1);
		SkyCoordinate coordTo = getCoordinates(date);
		double toLon = coordTo.getLongitude();
		double toLat = coordTo.getLatitude();
		date.addToField(DurationFieldType.days(), 1);
		SkyCoordinate coordtoTo = getCoordinates(date);
		double toToLon = coordtoTo.getLongitude();
		double toToLat = coordtoTo.getLatitude();

		PlanetEvent result = AstroMath.computeTransit(dateOut, fromLon, fromLat, toLon, toLat, toToLon, toToLat, getTimeOffset());
		
		setCalculating(false);
        if (result.getAngle() == -9.999999E06) { return result; }
        if ((result.getAngle() > 24) || (result.getAngle() < 0 )) // never occurs
        {
        	return new PlanetEvent(-9.999999E06, -9.999999E06, -9.999999E06, 1, 0);
        }
        return AstroMath.normalizeEvent(result);
	
	}
	
	/** gets the event text */
	public String getNightVisibility(Context context, DatePosition pos) {
		RiseSetFinder finder = new RiseSetFinder(pos, pos, pos);
		boolean nCircumpolar = false;
		// A highest altitude below zero means not visible at night; otherwise the text depends
		// only on the magnitude.
		float hMax = finder.maxHeight(this, pos, getSearchStep(), nCircumpolar);
		if (hMax < 0)
		{
			return context.getString(R.string.ItIsNotVisibleAtNight);
		}
		else
		{
			return getVisibilityDescription(context, getMagnitude());
		}
	}
	
	/** creates the visibility description */
	public String getVisibilityDescription(Context context, float magnitude) {
		
		// Magnitudes below -12 get no text. Each band is closed below and open above, so exactly
		// 2.0 falls in the 2..4 band. Values of 10 and above, and NaN, which fails every
		// comparison, fall through to the last text.
		if (magnitude < -12)
		{
			return "";
		}
		
		if (magnitude < -2)
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilitym6m2, newMagn);
		}

		if ((magnitude >= -2) && (magnitude < 0))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilitym2m0, 
					newMagn);
		}
		
		if ((magnitude >= 0) && (magnitude <2))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilitym0p2, 
					newMagn);
		}
	
		if ((magnitude >= 2) && (magnitude <4))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilityp2p4, 
					newMagn);
		}
		
		if ((magnitude >= 4) && (magnitude <5))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilityp4p5, 
					newMagn);
		}
		
		if ((magnitude >= 5) && (magnitude <6))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilityp5p6, 
					newMagn);
		}
		
		if ((magnitude >= 6) && (magnitude <8))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilityp6p8, 
					newMagn);
		}
		
		if ((magnitude >= 8) && (magnitude <10))
		{
			String newMagn = Formatter.formatDecimal(magnitude, 1);
			return context.getString(R.string.Visibilityp8p10, 
					newMagn);
		}
		
		String newMagn = Formatter.formatDecimal(magnitude, 1);
		return context.getString(R.string.Visibilityp10p15, newMagn);		
	}
	
	/** compute the height and direction of the object */
	public SpannableString getVisibilityText(Context context, DatePosition date)
	{
		String vis2 = "";
		SkyCoordinate position = getCoordinates(date);
		
		Boolean bDone = false;
				
		// Circumpolar and never-visible are decided first and win over the altitude bands below.
		if (AstroMath.isCircumpolar(date.getPlaceRef(), position, getTimeOffset()))
		{
			bDone = true;
			vis2 = context.getString(R.string.isCircumpolarThe, getPrefix(context), getName(context));
		}
		else if (AstroMath.isNeverVisible(date.getPlaceRef(), position, getTimeOffset()))
		{
			bDone = true;
			vis2 = context.getString(R.string.isNeverVisibleThe, getPrefix(context), getName(context));				
		}

		// Objects whose getEventKind is 0 keep only the circumpolar or never-visible text, or an
		// empty one.
		if (!bDone && (getEventKind() != 0))
		{
			
			// -999.0 marks an unknown altitude and gives an empty text.
			if (getAltitude() == -999.0)
			{
				return new SpannableString("");
			}
			
			// Band order matters. Values from 10 to 15 degrees of either sign with magnitude at or
			// below 0 are taken by the sunset and sunrise branches before the isNotVisible test,
			// so a magnitude of exactly 0 counts as bright. Example: +12 with magnitude -1 gives
			// isVisibleShortlyAfterSunset, with magnitude 1 isNotVisible. Positive values read as
			// evening, negative as morning.
			double planetAlt = Math.toDegrees(getAltitude());

			if (Math.abs(planetAlt) > 120)
			{
				vis2 = context.getString(R.string.isVisibleWholeNight, getPrefix(context), getName(context));
			}
			
			else
			if ((planetAlt <= 120) && (planetAlt >= 30))
			{
				vis2 = context.getString(R.string.isVisibleEvening, getPrefix(context), getName(context));				
			}
			else
			if ((planetAlt >= -120) && (planetAlt <= -30))
			{
				vis2 = context.getString(R.string.isVisibleMorning, getPrefix(context), getName(context));				
			}

			else
			if (planetAlt < 30 && planetAlt >= 15)
			{
				vis2 = context.getString(R.string.isVisibleShortlyAfterSunset, 
						getPrefix(context), getName(context));
			}
			else 
			if (planetAlt > -30 && planetAlt <= -15)
			{
				vis2 = context.getString(R.string.isVisibleShortlyBeforeSunrise,
						getPrefix(context), getName(context));
			} 
			else 
			if (planetAlt < 15 && planetAlt >= 10 && getMagnitude() <= 0)
			{
				vis2 = context.getString(R.string.isVisibleShortlyAfterSunset, 
						getPrefix(context), getName(context));
			}
			else 
			if (planetAlt > -15 && planetAlt <= -10 && getMagnitude() <= 0)
			{
				vis2 = context.getString(R.string.isVisibleShortlyBeforeSunrise,
						getPrefix(context), getName(context));
			}
			else if ((Math.abs(planetAlt) < 15) && (Math.abs(planetAlt) >= 10)
					&& getMagnitude() >= 0)
			{
				vis2 = context.getString(R.string.isNotVisible,
					getPrefix(context), getName(context));
			} 
			else if (Math.abs(planetAlt) < 10)
			{
				vis2 = context.getString(R.string.isNotVisible,
					getPrefix(context), getName(context));
			}
			
		}

		return new SpannableString(Html.fromHtml(vis2));
		
	}
	
	/** performs a scan of the events */
	public EventList getEvents(Context context, DatePosition date, boolean isSolar, TextProgressBar textProgressBar)
	{
		Log.d("CelestialObject", "getEvents");
		SolarSystemBodies efs = SolarSystemBodies.getInstance(context, date);		
		EventList lstEvent = new EventList(isSolar);
		
		// Conjunctions are searched over three windows 29 days apart, starting at date, date + 29
		// and date + 58. The other event groups are searched from date only.
		DatePosition date30 = date.copy();
		date30.addToField(DurationFieldType.days(), 29);
		DatePosition date60 = date.copy();
		date60.addToField(DurationFieldType.days(), 58);
		
		// The method returns null whenever cancel() was called, so callers must handle null.
		// cancelled is volatile, so a cancel from another thread is seen at the next check. Only
		// the constructors clear it, so a cancelled object stays cancelled.
		if (cancelled)
			return null; // stop this
		Log.d("CelestialObject", "Conjunctions");

		// textProgressBar must not be null; a full run calls advance seven times.
		textProgressBar.advance();
		textProgressBar.setText(R.string.Conjunctions);
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getConjunctions(), true, 740,true));
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date30, this, efs.getConjunctions(), true, 740,true));
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date60, this, efs.getConjunctions(), true, 740,true));
		
		if (cancelled)
			return null; // stop this
		

		textProgressBar.advance();
		// A group is skipped for an object whose getEventKind equals the tested value: 2
		// elongations, 3 oppositions, 4 stations, 5 alignments, 6 syzygies, 7 phases, 8 apsides.
		if (getEventKind() != 2)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getElongations(), true, 740,true));
		if (getEventKind() != 3)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getOppositions(), true, 740,true));
		if (getEventKind() != 4)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getStations(), true, 740,true));
	
		textProgressBar.advance();
		if (getEventKind() != 5)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getAlignments(), true, 740,true));

		
		if (cancelled)
			return null; // stop this
				
		if (getEventKind() != 6)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getSyzygies(), true, 740,true));

		textProgressBar.advance();
		if (getEventKind() != 7)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getPhases(), true, 740,true));
		if (getEventKind() != 8)
		lstEvent.addEvent(EclipseFinder.findEvents(context, 17, 2, date, this, efs.getApsides(), true, 740,true));

		
		if (cancelled)
			return null; // stop this

		// This is the second pass with findEventsByOffset, over the same windows and groups and
		// with the same skips as the first.
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getConjunctions(), true, 740,true));
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date30, this, efs.getConjunctions(), true, 740,true));
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date60, this, efs.getConjunctions(), true, 740,true));

		
		if (cancelled)
			return null; // stop this
		
		textProgressBar.advance();
		if (getEventKind() != 2)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getElongations(), true, 740,true));
		if (getEventKind() != 3)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getOppositions(), true, 740,true));
		if (getEventKind() != 4)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getStations(), true, 740,true));
	
		textProgressBar.advance();
		if (getEventKind() != 5)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getAlignments(), true, 740,true));

		
		if (cancelled)
			return null; // stop this
				
		if (getEventKind() != 6)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getSyzygies(), true, 740,true));

		textProgressBar.advance();
		if (getEventKind() != 7)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getPhases(), true, 740,true));
		if (getEventKind() != 8)
		lstEvent.addEvent(EclipseFinder.findEventsByOffset(context, 36, 2, date, this, efs.getApsides(), true, 740,true));

		lstEvent.addEvent(EclipseFinder.findMoonEvents(42, 2,
					context, this, null, date, 740, null));
		lstEvent.addEvent(EclipseFinder.findMoonEvents(43, 2,
				context, this, null, date, 740, null));

		Log.d("CelestialObject", "finished");
		return lstEvent;
	}
	
	public abstract String getCategory(Context context);
	
	/** get the icon index */
	public abstract int getIconResource(Context c);
	
	/** get the catalog entry of this object */
	public abstract BasisObject getCatalogEntry();
	
	/** get the image type */
	public abstract CelestialObjectFactory.ObjectType getImageType();
	
	/** add the coordinates row */
	public EventTableBuilder createReport(Context context, DatePosition date) {
		
		EventTableBuilder builder = new EventTableBuilder(context, date, this);
		builder.addDirectionRow();
		builder.addCoordinatesRow();
		builder.addDiameterRow();
		
		return builder;
	}

	/** checks the horizontal position of the object */
	public boolean isOnHorizon(DatePosition date) {
		SkyCoordinate posCometAlt = getCoordinates(date);
		SkyCoordinate coordtmp = new SkyCoordinate();
		AstroMath.transformCoordinates(date, posCometAlt, coordtmp, ObjectCoordinatesManager.ephemerisSourceB);
		SkyCoordinate zero = new SkyCoordinate();
		zero.set(1.0, 1.0);
  		return AstroMath.isWithinAngle(zero, coordtmp, 6.2831854820251465, 0.0);
  		
	}

	/** get the altitude of the object */
	public abstract double getAltitude();

	/** computes the speed of the object */
	public float getSpeed(DatePosition date) {
		DatePosition dateBefore = date.copy();
		DatePosition dateAfter = date.copy();
		dateBefore.addToField(DurationFieldType.hours(), -1);
		dateAfter.addToField(DurationFieldType.hours(), 1);
		
		//compute positions
		SkyCoordinate coordBefore = getCoordinates(dateBefore);
		// The origin is copied right after each getCoordinates call, so the order of the calls
		// decides which date each copy belongs to.
		SkyCoordinate before = new SkyCoordinate();
		AstroMath.copyCoordinates(this.getOrigin(), before);		
		
		SkyCoordinate coordAfter = getCoordinates(dateAfter);
		SkyCoordinate after = new SkyCoordinate();
		AstroMath.copyCoordinates(this.getOrigin(), after);		
		
		// This is the distance between the positions one hour before and one hour after, converted
		// at 149597870.7 km per astronomical unit. It is then divided by the 7200 seconds between
		// them, giving km/s. Example: 0.001 AU gives 149597.87 km / 7200 = 20.78 km/s.
		double diff = DistanceMath.distance(before, after) * 149597870.7; // km
		diff /= 2 * 3600;
		return (float) diff;
	}

	/** gets the fit to size in plot objects */
	public float getPreferredWidth() {
		return 50;
	}

	/** get the info text to display */
	public String getDetail(Context context) {
		ObjectDescriptionDatabase od = ObjectDescriptionDatabase.getInstance(context);
		BasisObject bo = this.getCatalogEntry();
		String details = od.getShortDescription(context, bo.getKeyValue());
		return details;
	}
	
	/** renders an image */
	public  Bitmap renderImage(Context context, 
			DatePosition pos,
			Bitmap original,
			IntBuffer colorBuffer,
			int tex,
			int sizing,
			float fov,
			float zoom,
			boolean edgeOnly,
			boolean templ) {
		return null;
	}

	/** performs preparation */
	public void prepare(DatePosition time) {
	}

	/** formats a distance */
	public Spanned formatDistance(Context c, double value) {
		return Html.fromHtml(Formatter.formatHtmlValue(c, value));
	}

	/** formats a value */
	public Spanned formatMeasure(Context c, double value) {
		return Html.fromHtml(Formatter.formatHtmlValue(c, value));
	}

	/** objects of the same class are equal when their catalog keys are equal */
	@Override
	public boolean equals(Object o) {
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		// Objects of different classes are never equal, even with the same catalog key.
		if (getClass() != o.getClass())
		{
			return false;
		}
		CelestialObject other = (CelestialObject) o;
		String key = getCatalogEntry().getKeyValue();
		String otherKey = other.getCatalogEntry().getKeyValue();
		// Two null keys count as equal, matching hashCode.
		if (key == null)
		{
			if (otherKey != null)
			{
				return false;
			}
		}
		else if (!key.equals(otherKey))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		String key = getCatalogEntry().getKeyValue();
		// Equal keys give equal hashes; a null key hashes to 31.
		return 31 + (key == null ? 0 : key.hashCode());
	}

	/** the key of the catalogue entry, under the names the pages and lists ask for */
	public String getObjectId() {
		return getKey();
	}

	public String getId() {
		return getKey();
	}

	public String getIdentifier() {
		return getKey();
	}

	public BasisObject getBasisObject() {
		return getCatalogEntry();
	}

	/** the position for the date (topocentric equatorial for moving objects) */
	public SkyCoordinate getPosition(DatePosition date) {
		return getCoordinates(date);
	}

	public SkyCoordinate getTopocentricEquatorialCoordinates(DatePosition date) {
		return getCoordinates(date);
	}

	public SkyCoordinate getTopocentricEquatorialCoordinates() {
		return getBaseCoordinates();
	}

	/** altitude of the horizon for rise and set (refraction and size), radians */
	public double getRefraction() {
		// getTimeOffset is taken as degrees here and returned in radians.
		return Math.toRadians(getTimeOffset());
	}

	public PlanetEvent getTransit(DatePosition date) {
		return computeTransitTime(date);
	}

	public double computeTwilightAngle() {
		return getTwilightAngle();
	}

	/** additional text for the visibility description; the objects that have any give it */
	public String getExtraInfo(Context context, DatePosition date) {
		return getEmptyText();
	}

	/** whether the object stands above its horizon at the date */
	public boolean isVisible(DatePosition date) {
		SkyCoordinate horizontal = new SkyCoordinate();
		AstroMath.toHorizontal(date, getCoordinates(date), horizontal, ObjectCoordinatesManager.defaultProjection);
		// The test is strict: an altitude equal to getRefraction counts as not visible.
		return horizontal.getAltitude() > getRefraction();
	}

	/** title of the object's pages */
	public String getTableName(Context context) {
		return getName(context);
	}

	/*
	 * Rise and set times of the day (hours held by the events, already in the zone of the date, summer time
	 * included), a dash for an event that does not happen: "<br>Rise 06:12 Set 18:40".
	 */
	public static String formatTimes(Context context, PlanetEvent rise, PlanetEvent set, boolean daylight) {
		return "<br>" + context.getString(R.string.Rise) + " " + (rise.isValid() ? Formatter.formatTime(rise.getTime(), false) : "-")
				+ " " + context.getString(R.string.Set) + " " + (set.isValid() ? Formatter.formatTime(set.getTime(), false) : "-");
	}

	// --- added for events ---
	/** whether the object's disk (apparent diameter in arc seconds) reaches above its horizon at the date */
	public boolean isPartlyVisible(DatePosition date) {
		SkyCoordinate horizontal = new SkyCoordinate();
		AstroMath.toHorizontal(date, getCoordinates(date), horizontal, ObjectCoordinatesManager.defaultProjection);
		// The angular diameter in arc seconds divided by 7200 is the radius in degrees: 3600 arc
		// seconds per degree, halved. Example: 1800 arc seconds adds 0.25 degrees, so the upper
		// edge of the disk is tested.
		return horizontal.getAltitude() + Math.toRadians(getAngularDiameter() / 7200.0) > getRefraction();
	}

	/** the picture of a row of the events table for the date: the object's small picture */
	public int getSortOrder(DatePosition date) {
		return getCatalogEntry().getSmallImage();
	}

	/** the picture of the object at the date; the bodies show their phase */
	public int getImageId(DatePosition date, Context context) {
		return getCatalogEntry().getImage(context);
	}

	public int getImageResourceId(DatePosition date, Context context) {
		return getImageId(date, context);
	}

	/** renders the object's image at the date (see renderImage) */
	public Bitmap renderBitmap(Context context, DatePosition pos, Bitmap original, IntBuffer colorBuffer, int tex,
			int sizing, float fov, float zoom, boolean edgeOnly, boolean templ) {
		return renderImage(context, pos, original, colorBuffer, tex, sizing, fov, zoom, edgeOnly, templ);
	}

	/** the table of the physical (orbital) data of the object's page */
	public TableView createPhysicalDataTable(Context context) {
		return getDetailTable(context);
	}

	/** the object's other catalogue designations, comma separated; empty where it has none */
	public String getDesignations() {
		return "";
	}
	// --- end events ---

	// --- added for lists ---
	/** Half the number of days, rounded up, between the samples of the object's year-visibility bar (every 5 days). */
	public int getCountLimit() {
		return 3;
	}

	/** Whether the object can be seen: the Sun (altitude sunAltitude, radians) below the object's twilight angle and
	 * the object, at its topocentric equatorial position, above its horizon angle. */
	public boolean isVisible(DatePosition date, Vector3 topocentric, double sunAltitude) {
		final Vector3 horizontal = new Vector3();
		AstroMath.toHorizontal(date, topocentric, horizontal, ObjectCoordinatesManager.ephemerisSourceB);
		return AstroMath.isWithinLimits(sunAltitude, horizontal.getAltitude(), getTwilightAngle(), Math.toRadians(getHorizonAngle()));
	}
	// --- end lists ---
}
