/*
 * Shows the Sun's twilight data for three dates as a diagram and three tables: twilight events,
 * blue hour and golden hour. onCreateView finds the layout sections and builds each table and the
 * diagram into them. setCurrentDate then fills every column. Column 0 is the given date, and
 * columns 1 and 2 are moved forward by the unit and offsets that savePageIndex picks from the
 * stored step index. Menu choices only write preferences. The change listener, registered in
 * onResume, rereads them, updates the menu checks and the offsets, and reloads. The two preference
 * keys are also written to and read from object streams in a fixed order.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import androidx.appcompat.app.AppCompatActivity;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.DisplayUtils;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.activities.TwilightViewActivity;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatoryfree.draw.TwilightDiagramView;
import com.sollazo.mobileobservatoryfree.draw.TipOfTheDayDialogFragment;
import com.sollazo.mobileobservatoryfree.draw.TwilightCache;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.DmsWriter;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

import org.joda.time.DurationFieldType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TwilightFragment extends AbstractSubPageFragment implements
		android.content.SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Replaced on every setCurrentDate. After the column loop it is left set to the last column's
	 * date, and the table header text is taken from it.
	 */
	private SunCalculator twilightTimes;

	private TwilightDiagramView twilightDiagram;
	private TableView twilightTable;
	private TableView blueHourTable;
	private TableView goldenHourTable;

	private EphemerisInformationSectionView diagramSection;
	private EphemerisInformationSectionView twilightSection;
	private EphemerisInformationSectionView blueHourSection;
	private EphemerisInformationSectionView goldenHourSection;

	/**
	 * Unit and offsets set by savePageIndex. The offsets add up: column 1 is the date plus
	 * firstDayOffset, and column 2 adds secondDayOffset on top of that. These defaults give +1 and
	 * +2 days, the same as step 0.
	 */
	private DurationFieldType calcMode = DurationFieldType.days();
	private int firstDayOffset = 1;
	private int secondDayOffset = 1;

	/**
	 * Filled in onCreateView before setupDiagram reads it to choose between the landscape and
	 * portrait layouts.
	 */
	private Point screenSize;

	/**
	 * Menu stored by onCreateOptionsMenu. It stays null until the menu exists, so checkDayStep and
	 * checkDiagramCenter do nothing before then.
	 */
	private Menu optionsMenu5;

	/**
	 * Writes the same defaults (false and 0) that every reader in this class falls back to.
	 */
	public static void resetPreferences(Editor editor) {
		editor.putBoolean("preferenceTwilightCenter", false);
		editor.putInt("preferenceTwilightDayStepNew", 0);
	}

	/**
	 * Hands the page's tab name, icon, title and help resource to the base class. newInstance
	 * calls it right after construction.
	 */
	private void init(Context context) {
		super.init(context, "Twilight", R.drawable.ic_tab_twilight,
				R.string.Twilight, R.raw.help_twilight);
	}

	/**
	 * The four headers become rows 1 to 4, which setCurrentDate fills in this order. The three
	 * date headers become columns 0 to 2. blueHourSection must already have been found in the
	 * layout, because the table is added to it.
	 */
	private void setupBlueHourTable() {
		blueHourTable = new TableView(getContext(), null);

		TableColumns contentTableColumns = new TableColumns(getContext());
		contentTableColumns.addHeader(getContext().getString(R.string.Morning)
				+ " " + getContext().getString(R.string.from));
		contentTableColumns.addHeader(getContext().getString(R.string.to));
		contentTableColumns.addHeader(getContext().getString(R.string.Evening)
				+ " " + getContext().getString(R.string.from));
		contentTableColumns.addHeader(getContext().getString(R.string.to));

		TableColumns rowsTableColumns = new TableColumns(getContext());
		rowsTableColumns.addHeader(getContext().getString(R.string.Today));
		rowsTableColumns.addHeader(getContext().getString(R.string.Tomorrow));
		rowsTableColumns.addHeader(getContext().getString(R.string.InTwoDays));

		blueHourTable.setTable(contentTableColumns, rowsTableColumns,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null,
				null);

		blueHourSection.configureTitleResource(R.string.BlueHour, true,
				R.raw.help_blue_hour, false, true);
		blueHourSection.addToContent(blueHourTable);

	}

	/**
	 * Same shape as the blue hour table, with rows 1 to 4 filled by setCurrentDate in the order
	 * morning from, morning to, evening from, evening to.
	 */
	private void setupGoldenHourTable() {
		goldenHourTable = new TableView(getContext(), null);

		TableColumns contentTableColumns = new TableColumns(getContext());
		contentTableColumns.addHeader(getContext().getString(R.string.Morning)
				+ " " + getContext().getString(R.string.from));
		contentTableColumns.addHeader(getContext().getString(R.string.to));
		contentTableColumns.addHeader(getContext().getString(R.string.Evening)
				+ " " + getContext().getString(R.string.from));
		contentTableColumns.addHeader(getContext().getString(R.string.to));

		TableColumns rowsTableColumns = new TableColumns(getContext());
		rowsTableColumns.addHeader(getContext().getString(R.string.Today));
		rowsTableColumns.addHeader(getContext().getString(R.string.Tomorrow));
		rowsTableColumns.addHeader(getContext().getString(R.string.InTwoDays));

		goldenHourTable.setTable(contentTableColumns, rowsTableColumns,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
				null, null);

		goldenHourSection.configureTitleResource(R.string.GoldenHour, true,
				R.raw.help_golden_hour, false, true);
		goldenHourSection.addToContent(goldenHourTable);

	}

	/**
	 * The thirteen fields become rows 1 to 13 in this order. setCurrentDate writes those rows by
	 * fixed index (1 is astronomical start, 4 is rise, 10 is anti-transit, 13 is equation of
	 * time), so reordering here means changing those indexes too.
	 */
	private void setupTwilightTable() {
		// Table rows
		TableColumns contentTableColumns = new TableColumns(getContext(), true);
		contentTableColumns.addColumn(ColumnField.AstronomicalTwilightStart);
		contentTableColumns.addColumn(ColumnField.NauticalTwilightStart);
		contentTableColumns.addColumn(ColumnField.CivilTwilightStart);

		contentTableColumns.addColumn(ColumnField.Rise);
		contentTableColumns.addColumn(ColumnField.Transit);
		contentTableColumns.addColumn(ColumnField.Set);
		contentTableColumns.addColumn(ColumnField.CivilTwilightEnd);
		contentTableColumns.addColumn(ColumnField.NauticalTwilightEnd);
		contentTableColumns.addColumn(ColumnField.AstronomicalTwilightEnd);
		contentTableColumns.addColumn(ColumnField.AntiTransit);
		contentTableColumns.addColumn(ColumnField.LengthOfDay);
		contentTableColumns.addColumn(ColumnField.LengthOfNight);
		contentTableColumns.addColumn(ColumnField.EquationOfTime);

		// Table date columns
		TableColumns rowsTableColumns = new TableColumns(getContext());
		rowsTableColumns.addHeader(getContext().getString(R.string.Today));
		rowsTableColumns.addHeader(getContext().getString(R.string.Tomorrow));
		rowsTableColumns.addHeader(getContext().getString(R.string.InTwoDays));

		twilightTable = new TableView(getContext(), null);
		twilightTable.setTable(contentTableColumns, rowsTableColumns,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
				null, null);
		twilightSection.configureTitleResource(R.string.Twilight, true,
				R.raw.help_twilight, false, true);
		twilightSection.addToContent(twilightTable);
	}

	/**
	 * In landscape (width greater than height) the section is limited to half the screen width or
	 * the maximum diagram width, whichever is smaller, and fills the height. For example, a
	 * 2000×1000 screen with a maximum of 800 gives min(1000, 800) = 800. In both orientations the
	 * diagram is drawn at 90% of the maximum width, and tapping it opens the full twilight view.
	 * The section title gets -1 as its help resource.
	 */
	private void setupDiagram() {
		twilightDiagram = new TwilightDiagramView(getContext(), null);

		twilightDiagram.setVisibility(View.VISIBLE);
		twilightDiagram.setGravity(Gravity.CENTER);

		if (screenSize.x > screenSize.y) {
			ViewGroup.LayoutParams params = diagramSection.getLayoutParams();
			params.width = Math.min(
					screenSize.x / 2,
					DisplayUtils.getMaxDiagramWidth(getContext()));
			params.height = LayoutParams.MATCH_PARENT;
			diagramSection.setLayoutParams(params);
			twilightDiagram.setDiagramSize(
					(DisplayUtils.getMaxDiagramWidth(getContext()) * 0.9f),
					screenSize.x > screenSize.y);
		} else {
			twilightDiagram.setDiagramSize(
					(DisplayUtils.getMaxDiagramWidth(getContext()) * 0.9f),
					screenSize.x > screenSize.y);
		}

		twilightDiagram.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						TwilightViewActivity.class);
				getContext().startActivity(intent);

			}
		});

		diagramSection.configureTitleResource(R.string.TwilightDiagram, true,
				-1, false, true);
		diagramSection.addToContent(twilightDiagram);
	}

	/**
	 * Attaches an empty argument bundle, then runs init so the base class has its page data before
	 * the fragment is used.
	 */
	public static TwilightFragment newInstance(Context context) {
		Bundle bundle = new Bundle();

		TwilightFragment instance = new TwilightFragment();
		instance.setArguments(bundle);
		instance.init(context);

		return instance;
	}

	/**
	 * Reads in exactly the order backupPreferences writes: the center flag, then the step index.
	 * Changing one order without the other mixes up the two values.
	 */
	public static void restorePreferences(ObjectInputStream input,
			Editor editor, int version, int subVersion) throws IOException {
		editor.putBoolean("preferenceTwilightCenter", input.readBoolean());
		editor.putInt("preferenceTwilightDayStepNew", input.readInt());
	}

	/**
	 * Writes the diagram-center flag, then the day-step index, each with the same default used by
	 * the rest of the class.
	 */
	public static void backupPreferences(ObjectOutputStream output,
			SharedPreferences preferences) throws IOException {
		output.writeBoolean(preferences.getBoolean("preferenceTwilightCenter",
				false));
		output.writeInt(preferences.getInt("preferenceTwilightDayStepNew", 0));
	}

	/**
	 * Labels columns 1 and 2 of all three tables. Each label is the given string, then the
	 * formatted date on a second line in small text. pos starts from datePosition.copy() and is
	 * advanced first by firstDayOffset and then further by secondDayOffset, the same steps the
	 * column loop in setCurrentDate takes.
	 */
	private void setDayHeaders(int convertId, int convertId2) {
		ObserverDateFormatters format = ObserverDateFormatters.getInstance(
				getContext(), datePosition);

		DatePosition pos = datePosition.copy();
		pos.addToField(calcMode, firstDayOffset);
		twilightTable.setColumnName(1, getContext().getString(convertId)
				+ "<br><small>" + format.formatDate(pos.getDateTime())
				+ "</small>");
		blueHourTable.setColumnName(1, getContext().getString(convertId)
				+ "<br><small>" + format.formatDate(pos.getDateTime())
				+ "</small>");
		goldenHourTable.setColumnName(1, getContext().getString(convertId)
				+ "<br><small>" + format.formatDate(pos.getDateTime())
				+ "</small>");

		pos.addToField(calcMode, secondDayOffset);
		twilightTable.setColumnName(2, getContext().getString(convertId2)
				+ "<br><small>" + format.formatDate(pos.getDateTime())
				+ "</small>");
		blueHourTable.setColumnName(2, getContext().getString(convertId2)
				+ "<br><small>" + format.formatDate(pos.getDateTime())
				+ "</small>");
		goldenHourTable.setColumnName(2, getContext().getString(convertId2)
				+ "<br><small>" + format.formatDate(pos.getDateTime())
				+ "</small>");
	}

	/**
	 * Maps step indexes 0 to 3 to their radio menu items. Any other index returns without checking
	 * anything.
	 */
	private void checkDayStep(int i) {
		if (optionsMenu5 == null) {
			return;
		}
		int id = 0;
		switch (i) {
		case 0:
			id = R.id.Today1D2D;
			break;
		case 1:
			id = R.id.Today1D1W;
			break;
		case 2:
			id = R.id.Today1W2W;
			break;
		case 3:
			id = R.id.Today1M2M;
			break;
		default:
			return;
		}
		optionsMenu5.findItem(id).setChecked(true);
	}

	/**
	 * Same mapping as checkDayStep, but on the menu passed in. onCreateOptionsMenu uses it while
	 * that menu is still being set up.
	 */
	private void checkDayStepIn(Menu menu, int i) {
		int id = 0;
		switch (i) {
		case 0:
			id = R.id.Today1D2D;
			break;
		case 1:
			id = R.id.Today1D1W;
			break;
		case 2:
			id = R.id.Today1W2W;
			break;
		case 3:
			id = R.id.Today1M2M;
			break;
		default:
			return;
		}
		menu.findItem(id).setChecked(true);
	}

	/**
	 * true checks the midnight-centered item and false checks the noon-centered item.
	 */
	private void checkDiagramCenterIn(Menu menu, boolean b) {

		int id;

		if (b) {
			id = R.id.DiagramCenterMidnight;
		} else {
			id = R.id.DiagramCenterNoon;
		}

		menu.findItem(id).setChecked(true);
	}

	/**
	 * Same as checkDiagramCenterIn, but on the stored menu. It does nothing while no menu has been
	 * created.
	 */
	private void checkDiagramCenter(boolean b) {
		if (optionsMenu5 == null) {
			return;
		}
		int id;

		if (b) {
			id = R.id.DiagramCenterMidnight;
		} else {
			id = R.id.DiagramCenterNoon;
		}

		optionsMenu5.findItem(id).setChecked(true);
	}

	/**
	 * Inflates the twilight items and stores the menu. It then checks the step and center items
	 * from the current preferences so the radio state matches the settings.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.twilight, menu);
		super.onCreateOptionsMenu(menu, inflater);

		optionsMenu5 = menu;

		checkDayStepIn(menu, preferences.getInt("preferenceTwilightDayStepNew",
				0));
		checkDiagramCenterIn(menu, preferences.getBoolean(
				"preferenceTwilightCenter", false));
	}

	/**
	 * The four sections are looked up first, because every setup method adds its view into one of
	 * them. screenSize is measured before setupDiagram reads it. The context is cast to
	 * AppCompatActivity, so a host of any other type throws ClassCastException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_twilight, null);

		diagramSection = (EphemerisInformationSectionView) view
				.findViewById(R.id.ephemerisInformationSectionViewDiagram);

		twilightSection = (EphemerisInformationSectionView) view
				.findViewById(R.id.ephemerisInformationSectionViewTwilight);

		blueHourSection = (EphemerisInformationSectionView) view
				.findViewById(R.id.ephemerisInformationSectionViewBlueHour);

		goldenHourSection = (EphemerisInformationSectionView) view
				.findViewById(R.id.ephemerisInformationSectionViewGoldenHour);

		screenSize = new Point();

		((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay()
				.getSize(screenSize);

		setupDiagram();
		setupTwilightTable();
		setupBlueHourTable();
		setupGoldenHourTable();

		// Sets calcMode and the offsets from savedTabIndex before any date is loaded.
		savePageIndex();

		isFirstLoad = true;

		// A tip dialog about the diagram, shown through the activity's fragment manager when it is
		// enabled.
		TipOfTheDayDialogFragment diagramTip = TipOfTheDayDialogFragment
				.newInstance(R.string.TwilightView,
						R.string.TwilightDiagramHelp, "TwilightDiagram");

		diagramTip.showIfEnabled(((AppCompatActivity) getContext()).getSupportFragmentManager(),
				"TwilightDiagram", getContext(), "TwilightDiagram");
		this.setHasOptionsMenu(true);
		return view;
	}

	/**
	 * Returns at once when shouldReload rejects pos. Otherwise it labels the columns, works out
	 * each column's Sun events, stores them in the three tables and styles the rows.
	 */
	@Override
	public void setCurrentDate(DatePosition pos, boolean isPreview) {
		if (!shouldReload(pos)) {
			return;
		}

		super.setCurrentDate(pos, isPreview);

		twilightDiagram.setDatePosition(pos);

		ObserverDateFormatters format = ObserverDateFormatters.getInstance(
				getContext(), pos);

		// Column 0 is headed "Today" with the date when pos matches the saved date. Otherwise the
		// header is the date alone.
		if (pos.matchesSavedDate(getContext())) {

			twilightTable.setColumnName(0, getContext().getString(R.string.Today)
					+ "<br><small>" + format.formatDate(pos.getDateTime())
					+ "</small>");
			blueHourTable.setColumnName(0, getContext().getString(R.string.Today)
					+ "<br><small>" + format.formatDate(pos.getDateTime())
					+ "</small>");
			goldenHourTable.setColumnName(0,
					getContext().getString(R.string.Today) + "<br><small>"
							+ format.formatDate(pos.getDateTime())
							+ "</small>");
		} else {
			twilightTable.setColumnName(0, format.formatDate(pos.getDateTime()));
			blueHourTable.setColumnName(0, format.formatDate(pos.getDateTime()));
			goldenHourTable.setColumnName(0, format.formatDate(pos.getDateTime()));
		}
		// The header labels follow the step index, for example index 1 gives "Tomorrow" and "In
		// one week". An index outside 0 to 3 leaves the headers of columns 1 and 2 unchanged.
		switch (savedTabIndex) {
		case 0:
			setDayHeaders(R.string.Tomorrow, R.string.InTwoDays);
			break;
		case 1:
			setDayHeaders(R.string.Tomorrow, R.string.InOneWeek);
			break;
		case 2:
			setDayHeaders(R.string.InOneWeek, R.string.InTwoWeeks);
			break;
		case 3:
			setDayHeaders(R.string.InOneMonth, R.string.InTwoMonths);
			break;
		}
		
		// currentTime moves forward cumulatively. Column 0 uses pos as given, column 1 adds
		// firstDayOffset, and column 2 adds secondDayOffset on top. With step 1 (days, offsets 1
		// and 6), column 2 is 1 + 6 = 7 days after pos. The loop is bounded by twilightTable's
		// column count but writes the blue and golden hour tables with the same i, so all three
		// tables need the same number of date columns.
		DatePosition currentTime = pos.copy();
		twilightTimes = new SunCalculator();

		for (int i = 0; i < twilightTable.getNumCols(); i++) {
			if (i == 1) {
				currentTime.addToField(calcMode, firstDayOffset);
			} else if (i == 2) {
				currentTime.addToField(calcMode, secondDayOffset);
			}

			// The calculator is set to this column's date before any event is asked for.
			twilightTimes.setDate(currentTime);

			PlanetEvent riseTime = twilightTimes.getRise(currentTime);
			PlanetEvent transitTime = twilightTimes.getTransit(currentTime);
			PlanetEvent antiTransitTime = twilightTimes
					.getAntiTransit(currentTime);
			PlanetEvent setTime = twilightTimes.getSet(currentTime);

			// Sun altitudes are passed in radians: -18°, -12° and -6° mark the astronomical,
			// nautical and civil twilight limits, morning and evening.
			PlanetEvent twilightMorningFirst = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(-18.0));
			PlanetEvent twilightEveningFirst = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(-18.0));
			PlanetEvent twilightMorningSecond = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(-12.0));
			PlanetEvent twilightEveningSecond = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(-12.0));
			PlanetEvent twilightMorningThird = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(-6.0));
			PlanetEvent twilightEveningThird = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(-6.0));

			// Blue hour runs from -8° to -2° in the morning and from -2° back to -8° in the
			// evening, so the evening "from" and "to" thresholds are swapped.
			PlanetEvent blueTwilightMorning = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(-8.0));
			PlanetEvent blueTwilightMorning2 = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(-2.0));
			PlanetEvent blueTwilightEvening = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(-2.0));
			PlanetEvent blueTwilightEvening2 = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(-8.0));

			// Golden hour runs from 0° to 10° in the morning and from 10° back to 0° in the
			// evening.
			PlanetEvent goldenTwilightMorning = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(0.0));
			PlanetEvent goldenTwilightMorning2 = twilightTimes
					.getMorningAltitudeTime(currentTime,
							Math.toRadians(10.0));
			PlanetEvent goldenTwilightEvening = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(10.0));
			PlanetEvent goldenTwilightEvening2 = twilightTimes
					.getEveningAltitudeTime(currentTime,
							Math.toRadians(0.0));

			// Night length is the day length subtracted from 24, so a 14.5 h day gives a 9.5 h
			// night.
			double rawSiderealTime = AstroMath.getLengthOfDay(currentTime);
			double lengthOfNight = 24.0 - rawSiderealTime;
			double equationOfTime = SunCalculator.getEquationOfTime(currentTime);

			// Each event cell's tag is the DatePosition built by DmsWriter from the column date
			// and the event. The click listeners below cast that tag back to a DatePosition to
			// open the time dialog. Displayed values use the daylight flag of pos, not of the
			// column date.
			twilightTable.cellViews[1][i]
					.setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime, twilightMorningFirst));
			twilightTable.cellViews[1][i].setValue(
					twilightMorningFirst.getAngle(), pos.isDaylight());
			twilightTable.cellViews[2][i]
					.setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime, twilightMorningSecond));
			twilightTable.cellViews[2][i].setValue(
					twilightMorningSecond.getAngle(), pos.isDaylight());
			twilightTable.cellViews[3][i]
					.setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime, twilightMorningThird));
			twilightTable.cellViews[3][i].setValue(
					twilightMorningThird.getAngle(), pos.isDaylight());

			twilightTable.cellViews[4][i]
					.setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime, riseTime));
			twilightTable.cellViews[4][i].setAzimuthAltitudeText(riseTime, pos.isDaylight(), true);

			twilightTable.cellViews[5][i]
					.setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime, transitTime));
			twilightTable.cellViews[5][i].setAltAzimuthText(transitTime,
					pos.isDaylight(), true);

			twilightTable.cellViews[6][i]
					.setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime, setTime));
			twilightTable.cellViews[6][i].setAzimuthAltitudeText(setTime, pos.isDaylight(), true);

			twilightTable.cellViews[7][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					twilightEveningThird));
			twilightTable.cellViews[7][i].setValue(
					twilightEveningThird.getAngle(), pos.isDaylight());
			twilightTable.cellViews[8][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					twilightEveningSecond));
			twilightTable.cellViews[8][i].setValue(
					twilightEveningSecond.getAngle(), pos.isDaylight());
			twilightTable.cellViews[9][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					twilightEveningFirst));
			twilightTable.cellViews[9][i].setValue(
					twilightEveningFirst.getAngle(), pos.isDaylight());

			twilightTable.cellViews[10][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					antiTransitTime));
			twilightTable.cellViews[10][i].setAltAzimuthText(antiTransitTime,
					pos.isDaylight(), true);

			twilightTable.cellViews[11][i].setTextRAHM(rawSiderealTime);
			twilightTable.cellViews[12][i].setTextRAHM(lengthOfNight);
			twilightTable.cellViews[13][i].setTextMS(equationOfTime);

			// Only rows 1 to 10 hold event times with a tag. The duration rows 11 to 13 get no
			// listener.
			for (int y = 1; y < 11; ++y) {
				twilightTable.cellViews[y][i]
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								TimeDateDialog.show(getContext(),
										(DatePosition) v.getTag(), pageModel,
										null);
							}
						});
			}

			// Rows 1 to 4 follow the header order from setupBlueHourTable: morning from -8°,
			// morning to -2°, evening from -2°, evening to -8°.
			blueHourTable.cellViews[1][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					blueTwilightMorning));
			blueHourTable.cellViews[1][i].setValue(
					blueTwilightMorning.getAngle(), pos.isDaylight());
			blueHourTable.cellViews[2][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					blueTwilightMorning2));
			blueHourTable.cellViews[2][i].setValue(
					blueTwilightMorning2.getAngle(), pos.isDaylight());

			blueHourTable.cellViews[3][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					blueTwilightEvening));
			blueHourTable.cellViews[3][i].setValue(
					blueTwilightEvening.getAngle(), pos.isDaylight());
			blueHourTable.cellViews[4][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					blueTwilightEvening2));
			blueHourTable.cellViews[4][i].setValue(
					blueTwilightEvening2.getAngle(), pos.isDaylight());

			// Each blue hour cell opens the time dialog at its tagged event.
			for (int y = 1; y < 5; ++y) {
				blueHourTable.cellViews[y][i]
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								TimeDateDialog.show(getContext(),
										(DatePosition) v.getTag(), pageModel,
										null);
							}
						});
			}

			// Rows 1 to 4 follow the header order from setupGoldenHourTable: morning 0° to 10°,
			// then evening 10° to 0°.
			goldenHourTable.cellViews[1][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					goldenTwilightMorning));
			goldenHourTable.cellViews[1][i].setValue(
					goldenTwilightMorning.getAngle(), pos.isDaylight());
			goldenHourTable.cellViews[2][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					goldenTwilightMorning2));
			goldenHourTable.cellViews[2][i].setValue(
					goldenTwilightMorning2.getAngle(), pos.isDaylight());

			goldenHourTable.cellViews[3][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					goldenTwilightEvening));
			goldenHourTable.cellViews[3][i].setValue(
					goldenTwilightEvening.getAngle(), pos.isDaylight());
			goldenHourTable.cellViews[4][i].setTag(DmsWriter.applyDegreesMinutesSeconds(currentTime,
					goldenTwilightEvening2));
			goldenHourTable.cellViews[4][i].setValue(
					goldenTwilightEvening2.getAngle(), pos.isDaylight());

			// Each golden hour cell opens the time dialog at its tagged event.
			for (int y = 1; y < 5; ++y) {
				goldenHourTable.cellViews[y][i]
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								TimeDateDialog.show(getContext(),
										(DatePosition) v.getTag(), pageModel,
										null);
							}
						});
			}
		}

		// Row backgrounds are set after the loop because they are the same for every column.
		// Evening rows use the reverse variant of the matching morning gradient, and rows 10 to 13
		// keep no gradient.
		Drawable gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_astronomical_twilight);
		twilightTable.rowViews[1].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_nautical_twilight);
		twilightTable.rowViews[2].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_civil_twilight);
		twilightTable.rowViews[3].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_sunrise);
		twilightTable.rowViews[4].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_transit);
		twilightTable.rowViews[5].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_sunset);
		twilightTable.rowViews[6].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_civil_twilight_reverse);
		twilightTable.rowViews[7].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_nautical_twilight_reverse);
		twilightTable.rowViews[8].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_astronomical_twilight_reverse);
		twilightTable.rowViews[9].setBackgroundDrawable(gradient);

		// The calculator passed here is the last one created in the loop.
		twilightTable.setHeader(twilightTimes.getVisibilityText(getContext(), pos));

		// The blue hour rows reuse the civil twilight and sunrise/sunset gradients, in morning
		// then evening order.
		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_civil_twilight);
		blueHourTable.rowViews[1].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_sunrise);
		blueHourTable.rowViews[2].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_sunset);
		blueHourTable.rowViews[3].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_civil_twilight_reverse);
		blueHourTable.rowViews[4].setBackgroundDrawable(gradient);

		// The golden hour rows use their own gradients, with the evening rows using the reverse
		// variants.
		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_golden_morning_from);
		goldenHourTable.rowViews[1].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_golden_morning_to);
		goldenHourTable.rowViews[2].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_golden_morning_to_reverse);
		goldenHourTable.rowViews[3].setBackgroundDrawable(gradient);

		gradient = getContext().getResources().getDrawable(
				R.drawable.gradient_golden_morning_from_reverse);
		goldenHourTable.rowViews[4].setBackgroundDrawable(gradient);
	}

	/**
	 * Each handled item only writes and commits a preference and returns true. The visible update
	 * comes from onSharedPreferenceChanged, which the commit triggers while the listener is
	 * registered. Unhandled items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Editor editor = preferences.edit();

		switch (item.getItemId()) {
		case R.id.Today1D2D:
			editor.putInt("preferenceTwilightDayStepNew", 0);
			editor.commit();
			return true;

		case R.id.Today1D1W:
			editor.putInt("preferenceTwilightDayStepNew", 1);
			editor.commit();
			return true;

		case R.id.Today1W2W:
			editor.putInt("preferenceTwilightDayStepNew", 2);
			editor.commit();
			return true;

		case R.id.Today1M2M:
			editor.putInt("preferenceTwilightDayStepNew", 3);
			editor.commit();
			return true;
		case R.id.DiagramCenterNoon:
			editor.putBoolean("preferenceTwilightCenter", false);
			editor.commit();
			return true;
		case R.id.DiagramCenterMidnight:
			editor.putBoolean("preferenceTwilightCenter", true);
			editor.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Unregisters before pausing, so changes made while the page is hidden do not reload it.
	 */
	@Override
	public void onPause() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * The direct call with an empty key applies the current settings at once. The key is never
	 * examined, so every setting is reread.
	 */
	@Override
	public void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);

		onSharedPreferenceChanged(preferences, "");
	}

	/**
	 * Maps the step index to a unit and two cumulative offsets: 0 gives +1 and +2 days, 1 gives +1
	 * and +7 days, 2 gives +7 and +14 days, and 3 gives +1 and +2 months. Any other index keeps
	 * the previous values.
	 */
	@Override
	public void savePageIndex() {
		super.savePageIndex();
		switch (savedTabIndex) {
		case 0:
			calcMode = DurationFieldType.days();
			firstDayOffset = 1;
			secondDayOffset = 1;
			break;
		case 1:
			calcMode = DurationFieldType.days();
			firstDayOffset = 1;
			secondDayOffset = 6;
			break;
		case 2:
			calcMode = DurationFieldType.days();
			firstDayOffset = 7;
			secondDayOffset = 7;
			break;
		case 3:
			calcMode = DurationFieldType.months();
			firstDayOffset = 1;
			secondDayOffset = 1;
			break;
		}
	}

	/**
	 * Skipped until onCreateView has built the diagram, because the tables would not exist yet.
	 * The step index is read into savedTabIndex before savePageIndex so the new offsets apply.
	 * setCurrentDate comes last, so the reload uses them. Any key change in this preference store
	 * triggers the same full refresh.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (twilightDiagram == null) {
			return;
		}

		isFirstLoad = true;
		savedTabIndex = preferences.getInt("preferenceTwilightDayStepNew", 0);
		twilightDiagram.setCenterOnMidnight(sharedPreferences.getBoolean(
				"preferenceTwilightCenter", false));

		checkDayStep(preferences.getInt("preferenceTwilightDayStepNew", 0));
		checkDiagramCenter(preferences.getBoolean("preferenceTwilightCenter",
				false));

		savePageIndex();
		setCurrentDate(datePosition, false);
	}

	/**
	 * Gives the diagram a TwilightCache backed by "twilight.dat". This needs twilightDiagram,
	 * which onCreateView creates.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TwilightCache calculator = new TwilightCache(getContext(),
				"twilight.dat");
		twilightDiagram.setTwilightDiagramCalculator(calculator);
	}
}
