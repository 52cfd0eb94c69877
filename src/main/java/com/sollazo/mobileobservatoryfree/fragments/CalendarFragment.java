/*
 * Lists one text row per day for 31 days from a start date: the date, the time at which the object
 * reaches its greatest altitude, and that altitude in degrees. newInstance stores the object's key
 * and the optional start date in the arguments. onResume rebuilds the object from the key after
 * recreation and calls compute unless computedFor already matches the day and place. compute runs
 * a CalendarTask that formats the rows in the background, and onPostExecute puts them into the
 * ArrayAdapter.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.RiseSetFinder;

import org.joda.time.DurationFieldType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The observation calendar of an object page: for each of the coming days, the time at which the object
 * stands highest above the horizon while the sky is dark enough, and that altitude (RiseSetFinder).
 */
public class CalendarFragment extends AbstractSubPageFragment {
	/**
	 * Number of rows, one per day from the start date.
	 */
	private static final int DAYS = 31;
	/**
	 * Time step in minutes passed to maxHeight for its search.
	 */
	private static final int STEP_MINUTES = 10;

	private CelestialObject celestialObject;
	private ArrayAdapter<String> adapter;
	private CalendarTask task;
	/**
	 * Day and place of the last computation started; null forces a compute on the next onResume.
	 */
	private DatePosition computedFor;

	/** startDate: the first day of the calendar, or null for the page's date. */
	public static CalendarFragment newInstance(Context context, CelestialObject celestialObject, DatePosition startDate) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putString("celestialObject", celestialObject.getKey());
		if (startDate != null) {
			args.putParcelable("startDate", startDate);
		}
		fragment.setArguments(args);
		fragment.celestialObject = celestialObject;
		fragment.init(context, "Calendar" + celestialObject.getKey(), R.drawable.ic_tab_calendar,
				R.string.Visibility, -1);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A start date fixed in the arguments takes precedence over the page's current date.
		DatePosition start = getArguments() == null ? null : (DatePosition) getArguments().getParcelable("startDate");
		if (start == null) {
			start = getDatePosition();
		}
		// After recreation only the key survives in the arguments, so the object is looked up
		// again for the start date.
		if (celestialObject == null && start != null && getArguments() != null) {
			celestialObject = CelestialObjectFactory.getCelestialObject(getContext(),
					getArguments().getString("celestialObject"), start);
		}
		// Recomputes only when the day or place differs from the last computation, so returning to
		// the tab keeps the existing rows.
		if (start != null && celestialObject != null && (computedFor == null || !computedFor.isSameDayAndPlace(start))) {
			compute(start);
		}
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {
		super.setCurrentDate(datePosition, repaint);
		// Unlike onResume, this uses the new date even when the arguments carry a fixed start
		// date.
		if (adapter != null && isResumed() && celestialObject != null
				&& (computedFor == null || !computedFor.isSameDayAndPlace(datePosition))) {
			compute(datePosition);
		}
	}

	@Override
	public void onPause() {
		if (task != null) {
			task.cancel(true);
			task = null;
			// A cancelled computation never filled the list, so computedFor is cleared and
			// onResume starts it again; a finished one keeps its value and is not redone.
			computedFor = null;
		}
		super.onPause();
	}

	private void compute(DatePosition start) {
		if (task != null) {
			task.cancel(true);
		}
		// Set when the task starts rather than when it ends, so a second request for the same day
		// during the run starts nothing new.
		computedFor = start.copy();
		task = new CalendarTask(start.copy(), celestialObject);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Works out the rows of the calendar off the main thread. */
	private class CalendarTask extends AsyncTask<Void, Void, ArrayList<String>> {
		private final DatePosition start;
		private final CelestialObject object;

		CalendarTask(DatePosition start, CelestialObject object) {
			this.start = start;
			this.object = object;
		}

		@Override
		protected ArrayList<String> doInBackground(Void... voids) {
			ArrayList<String> rows = new ArrayList<>();
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
			dateFormat.setTimeZone(start.getZone().toTimeZone());
			timeFormat.setTimeZone(start.getZone().toTimeZone());
			DatePosition day = start.copy();
			// Noon of the start day is the base time of the first row's search.
			day.setTimeFields(12, 0, 0, 0);
			// isCancelled is checked once per day, so onPause or a new compute stops the loop
			// after the current day.
			for (int i = 0; i < DAYS && !isCancelled(); i++) {
				RiseSetFinder finder = new RiseSetFinder(day);
				float maxAltitude = finder.maxHeight(object, day, STEP_MINUTES, false);
				DatePosition best = finder.getFound();
				StringBuilder row = new StringBuilder(dateFormat.format(day.getDate()));
				// An altitude of -99 or below, or no time found, gives a dash. For example, a
				// found altitude of 0.5236 radians prints as 30°.
				if (maxAltitude > -99f && best != null) {
					row.append("   ").append(timeFormat.format(best.getDate()))
							.append(String.format(Locale.getDefault(), "   %.0f°", Math.toDegrees(maxAltitude)));
				} else {
					row.append("   –");
				}
				rows.add(row.toString());
				day.addToField(DurationFieldType.days(), 1);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList<String> rows) {
			task = null;
			// The adapter is null if the view was never created.
			if (adapter != null) {
				adapter.clear();
				adapter.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
