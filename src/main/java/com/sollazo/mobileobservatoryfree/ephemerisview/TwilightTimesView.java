/*
 * Shows a table of the Sun's twilight, rise, transit and set times, plus day length, night length
 * and equation of time, for three dates: the observer's date, one week later and two weeks later.
 * inflateLayout must run before showEphemeris, because it inflates the layout, finds tableView and
 * sets up its fields and titles. showEphemeris stores the observer and renames the three date
 * columns. It then computes each column with a SunCalculator on a stepped copy of the date, writes
 * the text and event tags into the cells, colours the twilight rows and sets the header.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.EventTag;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.table.TableView;

@SuppressLint("NewApi")
public final class TwilightTimesView extends RelativeLayout {

	/**
	 * Joda day unit used to step the date copies forward.
	 */
	private final org.joda.time.DurationFieldType calendar = org.joda.time.DurationFieldType.days();

	private TableView tableView;
	/**
	 * Days added before column 1 and then again before column 2. Because the additions accumulate,
	 * 7 and 7 put column 2 at 14 days after the observer's date.
	 */
	private int tomorrowOffset = 7;
	private int twoDaysOffset = 7;
	private DatePosition observer;

	public TwilightTimesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The order in which fields are added here fixes the row indices that showEphemeris writes
	 * into, from astronomical twilight start at row 1 to equation of time at row 13. The Today,
	 * Tomorrow and InTwoDays titles are only initial labels; showEphemeris replaces all three.
	 */
	private void initTableColumns() {
		// create columns
		TableColumns columns = new TableColumns(getContext(), true);
		columns.addField(ColumnField.AstronomicalTwilightStart);
		columns.addField(ColumnField.NauticalTwilightStart);
		columns.addField(ColumnField.CivilTwilightStart);
		columns.addField(ColumnField.Rise);
		columns.addField(ColumnField.Transit);
		columns.addField(ColumnField.Set);
		columns.addField(ColumnField.CivilTwilightEnd);
		columns.addField(ColumnField.NauticalTwilightEnd);
		columns.addField(ColumnField.AstronomicalTwilightEnd);
		columns.addField(ColumnField.AntiTransit);

		columns.addField(ColumnField.LengthOfDay);
		columns.addField(ColumnField.LengthOfNight);
		columns.addField(ColumnField.EquationOfTime);

		// column titles
		TableColumns rowHeader = new TableColumns(getContext());
		rowHeader.addTitle(getContext().getString(
				R.string.Today));

		rowHeader.addTitle(getContext().getString(
				R.string.Tomorrow));

		rowHeader.addTitle(getContext().getString(
				R.string.InTwoDays));

		tableView.setTable(columns, rowHeader,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
	}

	/**
	 * Sets the titles of columns 1 and 2 to the given string followed by the shifted date in small
	 * type. A single copy of the observer is stepped first by tomorrowOffset and then by
	 * twoDaysOffset. With a null observer no copy is made, and null is passed to formatDate.
	 */
	private void fillOffsetRows(int tomorrowId, int dayAftId) {
		ObserverDateFormatters format = ObserverDateFormatters.getInstance(
				getContext(), observer);
		DatePosition calPlusD = observer != null ? observer.copy() : null;

		if (calPlusD != null)
			calPlusD.addToField(calendar, tomorrowOffset);

		tableView.setColumnName(1, getContext().getString(tomorrowId) + "<br><small>"
				+ format.formatDate(calPlusD != null ? calPlusD.getDateTime() : null) + "</small>");

		if (calPlusD != null)
			calPlusD.addToField(calendar, twoDaysOffset);

		tableView.setColumnName(2, getContext().getString(dayAftId) + "<br><small>"
				+ format.formatDate(calPlusD != null ? calPlusD.getDateTime() : null) + "</small>");
	}

	/**
	 * Returns this so construction and inflation can be chained; tableView stays null until this
	 * runs.
	 */
	public TwilightTimesView inflateLayout() {
		setWillNotDraw(false);

		LayoutInflater.from(getContext()).inflate(
				R.layout.twilight_table, this);

		tableView = findViewById(R.id.tableView);

		initTableColumns();

		return this;
	}

	public void showEphemeris(DatePosition observer) {
		this.observer = observer;
		ObserverDateFormatters format = ObserverDateFormatters.getInstance(getContext(),
				observer);

		int j, x, nFields;

		SunCalculator sun;

		DatePosition calPlusD;

		// Column 0 shows Today above the date only when the observer's date is today; otherwise it
		// shows just the date.
		if (observer.isToday(getContext())) {
			tableView.setColumnName(0, getContext().getString(
					R.string.Today) + "<br><small>"
					+ format.formatDate(observer.getDateTime()) + "</small>");
		} else {
			tableView.setColumnName(0, format.formatDate(observer.getDateTime()));
		}
		fillOffsetRows(R.string.InOneWeek,
				R.string.InTwoWeeks);

		// Works on a copy so that stepping the date forward does not move the caller's observer.
		calPlusD = observer.copy();
		sun = new SunCalculator();

		nFields = tableView.getNumCols();

		for (x = 0; x < nFields; x++) {
			// the date advances cumulatively for columns 1 and 2
			if (x == 1) {
				calPlusD.addToField(calendar, tomorrowOffset);
			} else if (x == 2) {
				calPlusD.addToField(calendar, twoDaysOffset);
			}

			sun.getCoordinates(calPlusD);

			PlanetEvent sunrise = sun.computeRiseTime(calPlusD);
			PlanetEvent transit = sun.computeTransitTime(calPlusD);
            PlanetEvent transitAlt = sun.computeCulmination(calPlusD);
			PlanetEvent sunset = sun.computeSetTime(calPlusD);

			// The twilight events are the times the Sun's altitude crosses −18°, −12° and −6°,
			// passed in radians, which are the astronomical, nautical and civil limits.
			PlanetEvent morningAst = sun.getMorningTwilight(calPlusD,
					Math.toRadians(-18));
			PlanetEvent eveningAst = sun.getEveningTwilight(calPlusD,
					Math.toRadians(-18));
			PlanetEvent morningNaut = sun.getMorningTwilight(calPlusD,
					Math.toRadians(-12));
			PlanetEvent eveningNaut = sun.getEveningTwilight(calPlusD,
					Math.toRadians(-12));
			PlanetEvent morningCiv = sun.getMorningTwilight(calPlusD,
					Math.toRadians(-6));
			PlanetEvent eveningCiv = sun.getEveningTwilight(calPlusD,
					Math.toRadians(-6));

			double lengthOfDay = AstroMath.getLengthOfDay(calPlusD);
			// Night length is the rest of 24 hours, so a 15.5 h day gives 8.5 h of night.
			double lengthOfNight = 24 - lengthOfDay;
			double eot = SunCalculator.getEquationOfTime(calPlusD);

			// Rows 1 to 13 follow the field order from initTableColumns. Each event row gets an
			// EventTag built from the column's date and its event, and its text in the observer's
			// time zone.
			j = 1;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					morningAst));
			tableView.cellViews[j][x].setTextTime(morningAst.getTime(),
					observer.getTimeZone());

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					morningNaut));
			tableView.cellViews[j][x].setTextTime(morningNaut.getTime(),
					observer.getTimeZone());

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					morningCiv));
			tableView.cellViews[j][x].setTextTime(morningCiv.getTime(),
					observer.getTimeZone());

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					sunrise));
			tableView.cellViews[j][x].setTextRiseSet(sunrise,
					observer.getTimeZone(), true);

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					transit));
			tableView.cellViews[j][x].setTextTransit(transit, observer.getTimeZone(), true);

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					sunset));
			tableView.cellViews[j][x].setTextRiseSet(sunset,
					observer.getTimeZone(), true);

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					eveningCiv));
			tableView.cellViews[j][x].setTextTime(eveningCiv.getTime(),
					observer.getTimeZone());

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					eveningNaut));
			tableView.cellViews[j][x].setTextTime(eveningNaut.getTime(),
					observer.getTimeZone());

			j++;
			tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
					eveningAst));
			tableView.cellViews[j][x].setTextTime(eveningAst.getTime(),
					observer.getTimeZone());

			j++;

            // Row 10 holds the event from computeCulmination, formatted the same way as the
            // transit row.
            tableView.cellViews[j][x].setTag(EventTag.create(calPlusD,
                    transitAlt));
            tableView.cellViews[j][x].setTextTransit(transitAlt, observer.getTimeZone(), true);

			j++;
			tableView.cellViews[j][x].setTextRAHM(lengthOfDay);

			j++;
			tableView.cellViews[j][x].setTextRAHM(lengthOfNight);

			j++;
			tableView.cellViews[j][x].setTextMS(eot);
		}

		CelestialObject ephemeris;
		// The SunCalculator, used as a CelestialObject, supplies the visibility text for the table
		// header.
		ephemeris = sun;
		// The backgrounds pair up around transit row 5: rows 1 and 9 are astronomical, 2 and 8
		// nautical, 3 and 7 civil, and 4 and 6 sunrise and sunset, with the evening rows using the
		// reversed gradients.
		tableView.rowViews[1].setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.gradient_astronomical_twilight));
		tableView.rowViews[9].setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_astronomical_twilight_reverse));
		tableView.rowViews[2].setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.gradient_nautical_twilight));
		tableView.rowViews[8].setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_nautical_twilight_reverse));
		tableView.rowViews[3].setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_civil_twilight));
		tableView.rowViews[7].setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_civil_twilight_reverse));
		tableView.rowViews[4].setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.gradient_sunrise));
		tableView.rowViews[6].setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_sunset));
		tableView.rowViews[5].setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.gradient_transit));
		tableView.setHeader(ephemeris.getVisibilityText(getContext(), observer));
	}

}
