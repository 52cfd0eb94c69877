/*
 * Shows the Moon page: a three-day table of rise, transit, set, illuminated percentage, age and
 * libration, plus a phase name, an image and a list of coming lunar events that is built off the
 * UI thread. setCurrentDate drives all of it. It stores the date in the arguments and asks
 * shouldReload whether the day, the place or the event preferences changed. It then either redraws
 * the cached eventRows or recomputes the table and starts a MoonDataTask. The task runs
 * buildEventRows in the background, and populateEvents then fills eventsTable and wires each row
 * to open an event dialog. setCurrentDate relies on onViewStateRestored having built
 * riseSetTable's rows and created eventsTable; onResume subscribes to the page model, and onPause
 * unsubscribes and cancels the task.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.activities.CelestialPageFactory;
import com.sollazo.mobileobservatoryfree.callbacks.ObjectToggleListener;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.DmsWriter;
import com.sollazo.mobileobservatoryfree.celestial.EclipseContacts;
import com.sollazo.mobileobservatoryfree.celestial.EclipseInfo;
import com.sollazo.mobileobservatoryfree.celestial.MoonCalculator;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatoryfree.draw.NextEventImageView;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.ephemerisview.NewObjectImageView;
import com.sollazo.mobileobservatoryfree.events.EclipseFinder;
import com.sollazo.mobileobservatoryfree.events.EventInformationDialogFragment;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.TimeDateDialog;

import org.joda.time.DurationFieldType;

import java.util.ArrayList;
import java.util.List;

public class MoonFragment extends AbstractSubPageFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ObjectToggleListener
{

	/**
	 * Header row 0 plus six field rows (rise, transit, set, illumination, age, libration), and
	 * three columns for the chosen day and the next two; cells are filled in setCurrentDate.
	 */
	private TableView riseSetTable;

	/**
	 * Latest event list from MoonDataTask, kept so a date change within the same day and place can
	 * redraw without recomputing; null makes shouldReload return true and is set by onCancelled.
	 */
	private EventList eventRows;

	private NewObjectImageView objectImageView;

	/**
	 * Stepped once per event group in buildEventRows and hidden again in onPostExecute.
	 */
	private TextProgressBar loadProgress;

	/**
	 * The event computation in flight; setCurrentDate cancels it before starting a new one, and
	 * onPause cancels it too.
	 */
	private MoonDataTask loadTask;

	private EphemerisInformationSectionView ephemerisInfoView;

	private TableView eventsTable;

	/**
	 * Shown from a tap on an event row until the opened dialog's callback hides it.
	 */
	private ProgressBar dialogProgress;

	private TextView phaseNameView;

	/**
	 * Shared by the rise/set table, the phase name, the menu and the image views; buildEventRows
	 * uses its own MoonCalculator instance, so the background work does not touch this one's
	 * state.
	 */
	private final MoonCalculator moonCalculator = new MoonCalculator();

	public MoonFragment()
	{
		super();
	}

	/**
	 * Runs inside MoonDataTask.doInBackground. Each group searches forward from datePosition with
	 * the same argument 35; after each round the start moves two days past the newest event found,
	 * so the next round finds the following occurrence. It adds 12 phase rows (4 per round, 3
	 * rounds), 6 rows for codes 2/3, 6 for codes 23/24, 24 for codes 25 to 28 and 2 eclipse rows,
	 * which is 50 addEvent calls before sorting.
	 */
	private EventList buildEventRows()
	{
		EventList rows = new EventList(false);
		DatePosition dateTime;

		// add phases
		dateTime = datePosition.copy();
		// Max 3 matches the three incrementProgress calls at phases, physical ephemeris and
		// librations.
		loadProgress.setMax(3);
		loadProgress.incrementProgress();
		loadProgress.setText(R.string.Phases);
		// Each round searches the four phase fractions 0, 0.25, 0.5 and 0.75 from the same start
		// date.
		for (int i = 0; i < 3; i++)
		{
			rows.addEvent(EclipseFinder.findPhase(getContext(), 0, dateTime, 0.0,
					35));
			rows.addEvent(EclipseFinder.findPhase(
					getContext(), 0, dateTime, 0.25, 35));
			rows.addEvent(EclipseFinder.findPhase(
					getContext(), 0, dateTime, 0.5, 35));
			rows.addEvent(EclipseFinder.findPhase(
					getContext(), 0, dateTime, 0.75, 35));
			// The next round starts two days after the date getLatestDateAmong(4) returns for this
			// round's four events.
			dateTime = rows.getLatestDateAmong(4);
			dateTime.addToField(DurationFieldType.days(), 2);
		}

		// add physical ephemeris
		dateTime = datePosition.copy();
		loadProgress.incrementProgress();
		loadProgress.setText(R.string.PhysicalEphemeris);
		MoonCalculator calculator = new MoonCalculator();
		for (int i = 0; i < 3; i++)
		{
			// Codes 2 and 3 are searched as a pair and share one preference key, which also
			// appears in onSharedPreferenceChanged.
			rows.addEvent(EclipseFinder.findEvent(2, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventPeroApogee"));
			rows.addEvent(EclipseFinder.findEvent(3, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventPeroApogee"));
			dateTime = rows.getLatestDateAmong(2);
			dateTime.addToField(DurationFieldType.days(), 2);
		}
		dateTime = datePosition.copy();
		for (int i = 0; i < 3; i++)
		{
			rows.addEvent(EclipseFinder.findEvent(23, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventNodes"));
			rows.addEvent(EclipseFinder.findEvent(24, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventNodes"));
			dateTime = rows.getLatestDateAmong(2);
			dateTime.addToField(DurationFieldType.days(), 2);
		}

		// add librations
		dateTime = datePosition.copy();
		loadProgress.incrementProgress();
		loadProgress.setText(R.string.Librations);
		// Only one event is added per round, so the last added date is the restart point rather
		// than a latest-among search.
		for (int i = 0; i < 6; i++)
		{
			rows.addEvent(EclipseFinder.findEvent(25, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventLibrations"));
			dateTime = rows.getLastDate();
			dateTime.addToField(DurationFieldType.days(), 2);
		}
		dateTime = datePosition.copy();
		for (int i = 0; i < 6; i++)
		{
			rows.addEvent(EclipseFinder.findEvent(26, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventLibrations"));
			dateTime = rows.getLastDate();
			dateTime.addToField(DurationFieldType.days(), 2);
		}
		dateTime = datePosition.copy();
		for (int i = 0; i < 6; i++)
		{
			rows.addEvent(EclipseFinder.findEvent(27, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventLibrations"));
			dateTime = rows.getLastDate();
			dateTime.addToField(DurationFieldType.days(), 2);
		}
		dateTime = datePosition.copy();
		for (int i = 0; i < 6; i++)
		{
			rows.addEvent(EclipseFinder.findEvent(28, 0,
					getContext(), calculator, null, dateTime, 35,
					"preferenceShowMoonEventMaxDeclination"));
			dateTime = rows.getLastDate();
			dateTime.addToField(DurationFieldType.days(), 2);
		}

		// add eclipses
		dateTime = datePosition.copy();
		// Each eclipse item is searched only once, from the page date, with no loop.
		EclipseContacts eclipseContacts = new EclipseContacts();
		rows.addEvent(eclipseContacts.createEventItem(
				getContext(), dateTime, 35));
		EclipseInfo eclipseInfo = new EclipseInfo();
		rows.addEvent(eclipseInfo.createEclipseView(
				getContext(), dateTime, 35));

		// Puts the rows from all groups into one order and rewinds the cursor; populateEvents
		// sorts again before drawing.
		rows.sortAndReset();
		return rows;
	}

	private void initTab(Context context)
	{
		super.init(context, "Moon", R.drawable.ic_tab_moon,
				R.string.Moon, R.raw.help_moon);
	}

	/**
	 * Row indices follow the addField order with row 0 as the header, so reordering fields means
	 * changing the rowViews indices here and the cellViews rows in setCurrentDate. The column
	 * texts "0", "1" and "2" are replaced by updateDateHeaders.
	 */
	private void populateRiseSetTable()
	{
		// row headers
		TableColumns dateRows = new TableColumns(getContext(), true);
		dateRows.addField(ColumnField.Rise);
		dateRows.addField(ColumnField.Transit);
		dateRows.addField(ColumnField.Set);
		dateRows.addField(ColumnField.IlluminatedFraction);
		dateRows.addField(ColumnField.MoonAge);
		dateRows.addField(ColumnField.Libration);
		TableColumns columnHeaders = new TableColumns(
				getContext());
		columnHeaders.addText("0");
		columnHeaders.addText("1");
		columnHeaders.addText("2");

		riseSetTable.setTable(dateRows, columnHeaders,
				R.style.TextViewTableRowHeader, R.style.TextViewTableCell,
				null, null);

		riseSetTable.rowViews[1]
				.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.gradient_sunrise));
		riseSetTable.rowViews[2]
				.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.gradient_transit));
		riseSetTable.rowViews[3]
				.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.gradient_sunset));
		// Illumination, age and libration rows (4 to 6) all use the same gradient.
		riseSetTable.rowViews[4]
				.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.gradient_full_moon));
		riseSetTable.rowViews[5]
				.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.gradient_full_moon));
		riseSetTable.rowViews[6]
				.setBackgroundDrawable(getContext().getResources()
						.getDrawable(R.drawable.gradient_full_moon));
	}

	/**
	 * The arguments bundle starts empty; setCurrentDate writes "datePosition" into it and
	 * onCreateView reads it back. initTab registers the tab name, icon, title and help resource
	 * through the superclass init.
	 */
	public static MoonFragment newInstance(Context context)
	{
		Bundle bundle = new Bundle();
		MoonFragment frag = new MoonFragment();
		frag.setArguments(bundle);
		frag.initTab(context);
		return frag;
	}

	/**
	 * Column 0 gets the "Today" label only when datePosition matches the saved date, otherwise
	 * just the formatted date; columns 1 and 2 are always labelled relative to datePosition. Each
	 * label puts the date after a <br> inside <small> tags.
	 */
	private void updateDateHeaders()
	{
		ObserverDateFormatters datePositionFormat = ObserverDateFormatters
				.getInstance(getContext(), datePosition);
		if (datePosition.matchesSavedDate(getContext()))
			riseSetTable.setColumnName(
					0,
					getContext()
							.getString(R.string.Today)
							+ "<br><small>"
							+ datePositionFormat.formatDate(datePosition
									.getDateTime()) + "</small>");
		else
			riseSetTable.setColumnName(0,
					datePositionFormat.formatDate(datePosition.getDateTime()));

		// One copy is moved twice: +1 day for column 1, then +1 again for +2 days in column 2.
		DatePosition tomorrow = datePosition.copy();
		tomorrow.addToField(DurationFieldType.days(), 1);
		riseSetTable.setColumnName(
				1,
				getContext()
						.getString(R.string.Tomorrow)
						+ "<br><small>"
						+ datePositionFormat.formatDate(tomorrow.getDateTime())
						+ "</small>");

		// Second step: tomorrow now holds datePosition plus two days.
		tomorrow.addToField(DurationFieldType.days(), 1);
		riseSetTable.setColumnName(
				2,
				getContext().getString(
						R.string.InTwoDays)
						+ "<br><small>"
						+ datePositionFormat.formatDate(tomorrow.getDateTime())
						+ "</small>");
	}

	/**
	 * A null list returns at once and leaves the table as it was, which happens after a cancelled
	 * load. Builds the row dates, the tag objects and the icon ids from the same cursor walk, then
	 * styles each row. Table rows are i + 1 because row 0 is the header.
	 */
	private void populateEvents(EventList rows)
	{
		if (rows == null)
			return;
		// row headers
		rows.sortAndReset();
		// The cursor must be at the first event before the next() walk below.
		rows.reset();
		TableColumns dateRows = new TableColumns(getContext());
		for (int i = 0; i < rows.size(); i++)
			dateRows.addDate(rows.next().getDate());
		ArrayList<Object> rowHeaders = new ArrayList<Object>();
		rows.collectObjects(rowHeaders);
		TableColumns columnHeaders = new TableColumns(
				getContext());
		// A single empty column header, so the table has one data column next to the date header
		// column.
		columnHeaders.addText(getContext()
				.getString(R.string.EmptyString));
		List<Integer> itemIds = new ArrayList<Integer>();
		for (int i = 0; i < rows.size(); i++)
			itemIds.add(rows.getEvent(i).getIconResource());
		eventsTable.clearTable();
		eventsTable.setCellGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		eventsTable.setVerticalFieldPadding(5);
		eventsTable.setBoldHeaders(false);
		eventsTable.setRowHeaderTopLeft(true);
		eventsTable.setStretchAllColumns(true);
		eventsTable.setScrollPaddingDp(8);
		int maxRowHeightPixels = (int) getContext().getResources()
				.getDimension(R.dimen.ImageViewObjectListHeightEventsView);
		eventsTable.setMaxRowHeightPixels(maxRowHeightPixels);

		eventsTable
				.setTableWithTags(dateRows, columnHeaders, rowHeaders,
						R.style.TextViewTableRowHeader,
						R.style.TextViewTableCell, itemIds, null);
		// row background by visibility, row header text in light grey
		rows.reset();
		for (int i = 0; i < rows.size(); i++)
		{
			// getCurrent() is read several times in each pass; next() is called once, after those
			// reads, to move the cursor, and its result is the event stored under idEvent.
			if (rows.getCurrent().isVisible())
				eventsTable
						.rowViews[i + 1].setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.gradient_event));
			else
				eventsTable
						.rowViews[i + 1].setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.gradient_event_notvisible));
			// Column 0 is overwritten with the event title in light grey after setTableWithTags
			// has filled it.
			eventsTable.cellViews[i + 1][0]
					.setTextColor(Color.LTGRAY);
			eventsTable.rowViews[i + 1]
					.setTag(R.id.idCelestialObject,
							rows.getCurrent().getCelestialObject());
			eventsTable.cellViews[i + 1][0]
					.setText(rows.getCurrent().getTitle());
			eventsTable.rowViews[i + 1].setTag(R.id.idEvent,
					rows.next());
			eventsTable.cellViews[i + 1][0]
					.setLayoutParams(new TableRow.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// Starts at 1 to skip the header row. A tap shows dialogProgress, reads the object and
		// event tags set above and opens the dialog; the dialog's callback hides the progress bar
		// again.
		for (int i = 1; i < eventsTable.getNumRows(); i++)
			eventsTable.rowViews[i]
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							dialogProgress.setVisibility(View.VISIBLE);
							CelestialObject celestialObject = (CelestialObject) arg0
									.getTag(R.id.idCelestialObject);
							EventItem eventItem = (EventItem) arg0
									.getTag(R.id.idEvent);
							EventInformationDialogFragment frag = EventInformationDialogFragment
									.newInstance(
											eventItem,
											celestialObject,
											MoonFragment.this.pageModel,
											MoonFragment.this.fragmentManagerView);
							frag.setCallback(() -> dialogProgress.setVisibility(View.GONE));
							frag.withContext(getContext());
							frag.show(
									getParentFragmentManager(),
									"EventInformationDialogFragment");
						}
					});
		// The top-left header flag is switched on only while setTableWithTags builds the table.
		eventsTable.setBoldHeaders(false);
		eventsTable.setRowHeaderTopLeft(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater)
	{
		inflater.inflate(R.menu.moon_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_moon,
				null);

		// get date position
		datePosition = getArguments().getParcelable(
				"datePosition");

		pageModel.setDatePosition(getContext(),
				datePosition, false, true);

		// init views
		riseSetTable = (TableView) view
				.findViewById(R.id.tableViewRiseSet);
		ephemerisInfoView = (EphemerisInformationSectionView) view
				.findViewById(R.id.ephemerisInformationSectionViewEvents);
		phaseNameView = (TextView) view
				.findViewById(R.id.textViewPhaseName);
		loadProgress = (TextProgressBar) view
				.findViewById(R.id.progressBarLong);
		objectImageView = (NewObjectImageView) view
				.findViewById(R.id.newObjectImageView);
		dialogProgress = (ProgressBar) view
				.findViewById(R.id.progressBarOpenDialog);

		// reattach to an event dialog that is already open
		Fragment prev = getParentFragmentManager().findFragmentByTag(
				"EventInformationDialogFragment");
		if (prev != null)
		{
			EventInformationDialogFragment frag = (EventInformationDialogFragment) prev;
			frag.withModel(fragmentManagerView);
			frag.bindHost(pageModel);
			frag.setCallback(() -> dialogProgress.setVisibility(View.GONE));
		}

		// Needed so that onCreateOptionsMenu is called and the moon menu is added.
		this.setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * The value stored and passed on is a copy of dateTime. It is saved in the arguments under
	 * "datePosition" so a recreated view reads it in onCreateView. If shouldReload says nothing
	 * changed, only the cached events are redrawn.
	 */
	@Override
	public void setCurrentDate(DatePosition dateTime,
			boolean showAnimation)
	{
		DatePosition previousDateTime = null;
		if (datePosition != null)
			previousDateTime = dateTime.copy();
		if (showAnimation || datePosition == null)
			previousDateTime = dateTime.copy();
		Bundle bundle = getArguments();
		getArguments().putParcelable(
				"datePosition",
				previousDateTime);
		setArguments(bundle);
		boolean reload = shouldReload(previousDateTime);
		if (!reload)
		{
			populateEvents(eventRows);
			return;
		}

		// Runs before updateDateHeaders, which formats the headers from datePosition.
		super.setCurrentDate(previousDateTime, showAnimation);

		// update image
		objectImageView.showImage(dateTime);

		// update column headers
		updateDateHeaders();

		// update moon data for today and the next two days
		MoonPosition pos = new MoonPosition();
		// Column i uses dateTime plus i days (0, 1 or 2), matching the headers from
		// updateDateHeaders.
		for (int i = 0; i < riseSetTable.getNumCols(); i++)
		{
			DatePosition pos1 = dateTime.copy();
			if (i == 1)
				pos1.addToField(DurationFieldType.days(), 1);
			if (i == 2)
				pos1.addToField(DurationFieldType.days(), 2);
			PlanetEvent rise = moonCalculator.getRise(pos1);
			PlanetEvent transit = moonCalculator.getTransit(pos1);
			PlanetEvent set = moonCalculator.getSet(pos1);
			// getIlluminatedFraction takes no date, so getPosition(pos1) must come first for the
			// fraction to belong to this column. A fraction of 0.4731 becomes 47.31 and is shown
			// with two decimals and "%".
			moonCalculator.getPosition(pos1);
			pos.calculate(pos1);
			double illumination = moonCalculator.getIlluminatedFraction() * 100;
			float lunarDay = moonCalculator.getMoonAge(pos1);

			// The tag holds the DatePosition from applyDegreesMinutesSeconds; the click listener
			// below casts it back and opens TimeDateDialog at that time.
			riseSetTable.cellViews[1][i].setTag(DmsWriter
					.applyDegreesMinutesSeconds(
							pos1, rise));
			riseSetTable.cellViews[1][i].setAzimuthAltitudeText(
					rise,
					dateTime.isDaylight(),
					true);
			riseSetTable.cellViews[2][i].setTag(DmsWriter
					.applyDegreesMinutesSeconds(
							pos1, transit));
			riseSetTable.cellViews[2][i].setAltAzimuthText(
					transit,
					dateTime.isDaylight(),
					true);
			riseSetTable.cellViews[3][i].setTag(DmsWriter
					.applyDegreesMinutesSeconds(
							pos1, set));
			riseSetTable.cellViews[3][i].setAzimuthAltitudeText(
					set,
					dateTime.isDaylight(),
					true);
			riseSetTable.cellViews[4][i].setValueWithUnit(illumination, 2,
					"%");
			riseSetTable.cellViews[5][i].setTextDH(lunarDay);
			// radians to degrees
			riseSetTable.cellViews[6][i].setTextLibration(
					pos.getLibrationLongitude() * 57.29577951308232,
					pos.getLibrationLatitude() * 57.29577951308232);
			// Only rows 1 to 3 (rise, transit, set) open the time dialog; a libration of 0.1 rad
			// above shows as about 5.73 degrees.
			for (int row = 1; row < 4; row++)
				riseSetTable.cellViews[row][i]
						.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								TimeDateDialog.show(
										getContext(),
										(DatePosition) arg0.getTag(),
										pageModel, null);
							}
						});
		}
		// the formatted texts are not used
		Vector3 rst = moonCalculator.getPosition(dateTime);
		if (AstroMath.isCircumpolar(dateTime.getPlaceRef(), rst,
				moonCalculator.getHorizonAltitude()))
			getContext().getString(R.string.isCircumpolarThe,
					moonCalculator.getPrefix(getContext()),
					moonCalculator.getName(getContext()));
		else if (AstroMath.isNeverVisible(dateTime.getPlaceRef(),
				rst, moonCalculator.getHorizonAltitude()))
			getContext().getString(R.string.isNeverVisibleThe,
					moonCalculator.getPrefix(getContext()),
					moonCalculator.getName(getContext()));
		if (phaseNameView != null)
			phaseNameView
					.setText(moonCalculator
							.getPhaseName(getContext()));
		// Cancelling the older task makes its onPostExecute return early, so an older result
		// cannot replace the new one.
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new MoonDataTask();
		loadTask.execute();
	}

	/**
	 * onPreExecute shows the bar at zero, doInBackground builds the events, and onPostExecute
	 * hides the bar, drops a cancelled result, keeps a copy in eventRows and draws it. onCancelled
	 * clears eventRows so the next shouldReload returns true.
	 */
	private class MoonDataTask extends
			AsyncTask<String, Void, EventList>
	{
		@Override
		protected EventList doInBackground(
				String... params)
		{
			return buildEventRows();
		}

		@Override
		protected void onPostExecute(EventList result)
		{
			loadProgress.setVisibility(View.GONE);
			if (isCancelled())
				return;
			// A null result leaves the previous eventRows in place, and populateEvents redraws
			// that.
			if (result != null)
				eventRows = result.copy();
			populateEvents(eventRows);
		}

		@Override
		protected void onCancelled()
		{
			eventRows = null;
		}

		@Override
		protected void onPreExecute()
		{
			loadProgress.setVisibility(View.VISIBLE);
			loadProgress.setProgress(0);
		}
	}

	/**
	 * MoreInformation opens the object pages for moonCalculator and consumes the event; any other
	 * item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		preferences.edit();
		switch (item.getItemId())
		{
		case R.id.MoreInformation:
			CelestialPageFactory
					.instance.addObjectPages(
							context, moonCalculator,
							fragmentManagerView, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Registers the preference listener, builds the rise/set rows, and wires the phase name to the
	 * object pages. It also creates a new eventsTable inside the events section and shows the
	 * image for the model's date.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		Log.d("MoonFragment", "onViewStateRestored " + hashCode());

		preferences.registerOnSharedPreferenceChangeListener(this);

		// init subviews
		populateRiseSetTable();

		NextEventImageView imageViewNextEv = new NextEventImageView(
				getContext(), null);
		imageViewNextEv.bind(moonCalculator, pageModel);
		if (phaseNameView != null)
			phaseNameView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					CelestialPageFactory
							.instance
							.addObjectPages(getContext(),
									moonCalculator,
									fragmentManagerView, 0);
				}
			});
		// Forces the next setCurrentDate, the one made from onResume, to recompute everything for
		// the new views.
		isFirstLoad = true;
		eventsTable = new TableView(getContext(),
				null);
		ephemerisInfoView.configureTitleResource(R.string.Events, true,
				-1, false, true);
		ephemerisInfoView.addToContent(eventsTable);
		objectImageView.showEphemeris(moonCalculator,
				pageModel);
		objectImageView.showImage(pageModel.getDatePosition());
	}

	/**
	 * Returns true on first load, on a change of day or place, or when no events are cached, and
	 * clears isFirstLoad whenever it does. For example, moving from 10:00 to 15:00 on the same day
	 * at the same place with cached rows returns false, and only populateEvents runs.
	 */
	@Override
	protected boolean shouldReload(
			DatePosition newDateTime)
	{
		if (isFirstLoad || !datePosition.isSameDayAndPlace(newDateTime)
				|| eventRows == null)
		{
			isFirstLoad = false;
			return true;
		}
		else
			return false;
	}

	/**
	 * The four keys are the ones passed to findEvent in buildEventRows; changing one only marks a
	 * reload, which happens at the next setCurrentDate. Other keys are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key)
	{
		if (key.equals("preferenceShowMoonEventPeroApogee")
				|| key.equals("preferenceShowMoonEventLibrations")
				|| key.equals("preferenceShowMoonEventMaxDeclination")
				|| key.equals("preferenceShowMoonEventNodes"))
			isFirstLoad = true;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d("MoonFragment", "onActivityCreated " + hashCode());
	}

	// the page follows the model's time and place while it is shown
	@Override
	public void onResume()
	{
		super.onResume();
		// The cast selects the ObjectToggleListener registration, so model date changes arrive
		// through onObjectToggled.
		pageModel.addListener((ObjectToggleListener) this);
		onObjectToggled(pageModel.getDatePosition(), false); // a new page (no date of its own) shows the model's time at once
	}

	@Override
	public void onPause()
	{
		// Unregistered before pausing so model changes no longer call setCurrentDate.
		pageModel.removeListener((ObjectToggleListener) this);
		// cancel(true) returns true only if the task had not finished, and then the events are
		// lost; isFirstLoad makes the next resume rebuild them.
		if (loadTask != null && loadTask.cancel(true))
			isFirstLoad = true;
		super.onPause();
	}

	/**
	 * Every model date or place change goes straight to setCurrentDate, which decides whether to
	 * reload.
	 */
	@Override
	public void onObjectToggled(
			DatePosition datePosition, boolean showAnim)
	{
		setCurrentDate(datePosition, showAnim);
		return;
	}

}
