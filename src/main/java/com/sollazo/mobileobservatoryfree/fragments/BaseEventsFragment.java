/*
 * Shows a list of sky events for the page's date and place, computed off the main thread and
 * recomputed when the date or place changes. setup stores the event type and object id both in
 * fields and in the arguments Bundle, so onCreate can read them back when the system recreates the
 * fragment. onResume and setCurrentDate call loadEvents, which cancels any running LoadEventsTask
 * and starts a new one. That task asks an EventsCalculator for an EventList, and onPostExecute
 * passes it to showEvents, which refills the EventAdapter. onPause cancels the running task, and
 * the static methods keep three event settings consistent across defaults, backup and restore.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.events.EventFactory;
import com.sollazo.mobileobservatoryfree.events.EventInformationDialogFragment;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.events.EventList;
import com.sollazo.mobileobservatoryfree.events.EventsCalculator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A page with a list of sky events: the events of one object, all events of the coming days, or the
 * solar and lunar eclipses, as EventFactory computes them for the page's time and place. The list is
 * computed again in the background when the day or place changes; a tap opens the event's details.
 */
public class BaseEventsFragment extends AbstractSubPageFragment {

	// the events settings EventPreferences reads; the backup of all settings stores them in this order
	public static void setDefaultPreferences(SharedPreferences.Editor editor) {
		// These three keys and defaults match the fallbacks backupPreferences uses when a setting
		// was never stored.
		editor.putBoolean("preferenceOnlyVisibleEvents", false);
		editor.putBoolean("preferenceLongEventsDescription", true);
		editor.putString("preferenceEventDays", "15");
	}

	public static void restorePreferences(ObjectInputStream input, SharedPreferences.Editor editor, int version,
			int subVersion) throws IOException {
		// Reads in exactly the order backupPreferences writes (boolean, boolean, UTF string); any
		// other order would misread every later value in the backup stream. version and subVersion
		// are not consulted.
		editor.putBoolean("preferenceOnlyVisibleEvents", input.readBoolean());
		editor.putBoolean("preferenceLongEventsDescription", input.readBoolean());
		editor.putString("preferenceEventDays", input.readUTF());
	}

	public static void backupPreferences(ObjectOutputStream output, SharedPreferences preferences)
			throws IOException {
		// A missing setting is written as its default, so a restore always finds all three values.
		output.writeBoolean(preferences.getBoolean("preferenceOnlyVisibleEvents", false));
		output.writeBoolean(preferences.getBoolean("preferenceLongEventsDescription", true));
		output.writeUTF(preferences.getString("preferenceEventDays", "15"));
	}

	/**
	 * Stays the default until setup or the arguments replace it; it selects the calculator in
	 * EventFactory.create and the empty-list text.
	 */
	protected EventFactory.EventType eventType = EventFactory.EventType.ALL_OBJECT_EVENTS;
	/**
	 * May be null; the fragment tag then gets no suffix from it.
	 */
	protected String objectId;
	private ListView listView;
	private TextProgressBar progressBar;
	private TextView emptyView;
	private EventAdapter adapter;
	/**
	 * Reused across loads, except that SINGLE_OBJECT_EVENTS makes doInBackground create a new one
	 * on every load.
	 */
	private EventsCalculator calculator;
	/**
	 * The running load, or null; loadEvents cancels the previous task, so at most one result is
	 * expected.
	 */
	private LoadEventsTask loadTask;

	public static BaseEventsFragment newInstance(Context context, boolean isSubFragment, EventFactory.EventType eventType,
			String objectId, int helpResId) {
		BaseEventsFragment fragment = new BaseEventsFragment();
		fragment.setup(context, isSubFragment, eventType, objectId, helpResId);
		return fragment;
	}

	protected void setup(Context context, boolean isSubFragment, EventFactory.EventType eventType, String objectId,
			int helpResId) {
		// The Bundle survives recreation of the fragment while the fields set below do not;
		// onCreate restores the fields from it.
		Bundle args = new Bundle();
		args.putSerializable("eventType", eventType);
		args.putString("objectId", objectId);
		args.putBoolean("isSubFragment", isSubFragment);
		setArguments(args);
		this.eventType = eventType;
		this.objectId = objectId;
		this.isSubFragment = isSubFragment;
		// The tag joins the class name, the type key and the object id. For example, an
		// EventsFragment with type key K and object id X gets EventsFragmentKX, so pages that
		// differ in type or object get different tags.
		init(context, getClass().getSimpleName() + eventType.getKey() + (objectId == null ? "" : objectId),
				R.drawable.ic_tab_calendar, eventType.getTitleRes(), helpResId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing type keeps the field's current value, which is ALL_OBJECT_EVENTS on a new
			// instance.
			EventFactory.EventType type = (EventFactory.EventType) args.getSerializable("eventType");
			if (type != null) {
				eventType = type;
			}
			objectId = args.getString("objectId");
			isSubFragment = args.getBoolean("isSubFragment", isSubFragment);
		}
		// After recreation by the system setup never ran, so fragmentTag is still null and init is
		// repeated with the restored values.
		if (fragmentTag == null && getContext() != null) {
			init(getContext(), getClass().getSimpleName() + eventType.getKey() + (objectId == null ? "" : objectId),
					R.drawable.ic_tab_calendar, eventType.getTitleRes(), helpResId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Hidden until loadEvents shows it; showEvents hides it again.
		progressBar = new TextProgressBar(context);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emptyView = new TextView(context);
		emptyView.setPadding(24, 24, 24, 24);
		emptyView.setVisibility(View.GONE);
		layout.addView(emptyView);
		listView = new ListView(context);
		adapter = new EventAdapter(context, new ArrayList<>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> showEventDetails(adapter.getItem(position)));
		// A height of 0 with weight 1 gives the list all the space left below the progress bar and
		// the empty text.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		DatePosition position = getDatePosition();
		// Loads on first show, or whenever the adapter is empty, or when shouldReload reports a
		// change; an empty result therefore loads again on each resume.
		if (position != null && (adapter.isEmpty() || shouldReload(position))) {
			loadEvents(position);
		}
	}

	@Override
	public void onPause() {
		// Cancelling stops a result from arriving while paused; onResume starts a new load if one
		// is needed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onPause();
	}

	@Override
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {
		// Asked before super.setCurrentDate runs, so it sees the state from before the new date is
		// applied.
		boolean reload = shouldReload(datePosition);
		super.setCurrentDate(datePosition, repaint);
		// No load starts while the fragment is paused or before onCreateView has built the
		// adapter; onResume covers those cases.
		if (reload && adapter != null && isResumed()) {
			loadEvents(datePosition);
		}
	}

	private void showEventDetails(EventItem item) {
		// Nothing opens for events without a celestial object or after the fragment has left its
		// activity.
		if (item == null || item.getCelestialObject() == null || !isAdded()) {
			return;
		}
		EventInformationDialogFragment.newInstance(item, item.getCelestialObject(), pageModel, fragmentManagerView)
				.show(getParentFragmentManager(), "EventInformationDialogFragment");
	}

	private void loadEvents(DatePosition datePosition) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		progressBar.setVisibility(View.VISIBLE);
		// The task gets its own copy, so later changes to the page's DatePosition cannot alter a
		// computation in progress.
		loadTask = new LoadEventsTask(datePosition.copy());
		// The thread pool lets this load run beside other AsyncTasks instead of waiting in the
		// serial queue.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showEvents(EventList events) {
		progressBar.setVisibility(View.GONE);
		// A null result leaves the list empty, so the empty text appears.
		adapter.clear();
		if (events != null) {
			List<EventItem> items = new ArrayList<>();
			for (Object event : events.getEvents()) {
				items.add((EventItem) event);
			}
			adapter.addAll(items);
		}
		adapter.notifyDataSetChanged();
		emptyView.setText(eventType.getTitleRes());
		emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Computes the events off the main thread. */
	private class LoadEventsTask extends AsyncTask<Void, Void, EventList> {
		private final DatePosition datePosition;
		private final Context appContext;

		LoadEventsTask(DatePosition datePosition) {
			this.datePosition = datePosition;
			// Taken on the main thread while the fragment is attached; requireContext throws if it
			// is not.
			this.appContext = requireContext().getApplicationContext();
		}

		@Override
		protected EventList doInBackground(Void... voids) {
			if (calculator == null || eventType == EventFactory.EventType.SINGLE_OBJECT_EVENTS) {
				calculator = EventFactory.create(eventType, appContext, objectId, datePosition);
			}
			// A null calculator from EventFactory.create yields a null result, which showEvents
			// displays as an empty list.
			if (calculator == null) {
				return null;
			}
			EventPreferences eventPreferences = new EventPreferences(preferences, eventType);
			eventPreferences.setChanged(true);
			return calculator.loadEvents(eventPreferences, datePosition, progressBar);
		}

		@Override
		protected void onPostExecute(EventList events) {
			// Cancelled tasks get onCancelled instead of this method, so clearing the field here
			// only follows a finished load.
			loadTask = null;
			// The view may be gone by the time the result arrives; the result is then dropped.
			if (isAdded() && listView != null) {
				showEvents(events);
			}
		}
	}

	/** One row per event: its icon and its text. */
	private static class EventAdapter extends ArrayAdapter<EventItem> {
		EventAdapter(Context context, List<EventItem> events) {
			super(context, 0, events);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row;
			// A recycled row is reused as it is; the lookups below rely on the icon being child 0
			// and the text child 1.
			if (convertView instanceof LinearLayout) {
				row = (LinearLayout) convertView;
			} else {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(16, 12, 16, 12);
				ImageView icon = new ImageView(getContext());
				// 96 by 96 raw pixels, not scaled for screen density.
				row.addView(icon, new LinearLayout.LayoutParams(96, 96));
				TextView text = new TextView(getContext());
				text.setPadding(24, 0, 0, 0);
				row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			}
			EventItem item = getItem(position);
			ImageView icon = (ImageView) row.getChildAt(0);
			TextView text = (TextView) row.getChildAt(1);
			// An id of 0 or below means no icon; the image is cleared so a recycled row does not
			// keep another event's icon.
			if (item.getIconResource() > 0) {
				icon.setImageResource(item.getIconResource());
			} else {
				icon.setImageDrawable(null);
			}
			// The event text is HTML markup, rendered into styled text.
			text.setText(Html.fromHtml(item.getText()));
			return row;
		}
	}
}
