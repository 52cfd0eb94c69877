/*
 * Shows a list of up to three times for an event and opens the calendar app's insert screen at the
 * chosen one. newInstance packs the times, a title and the info text into the fragment arguments.
 * onCreateDialog reads them back, builds the choices and their labels, and on a pick hands a begin
 * and end time to addToCalendar, which starts the insert intent.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.events.EventItem;
import com.sollazo.mobileobservatoryfree.tools.CelestialObjectPopup;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;

import java.util.ArrayList;

/**
 * "Add to calendar" of an event: the user picks the event time (or the start or end of the period in which it
 * can be seen) and the calendar app opens a new entry at that time with the event's title and text.
 */
public class DateSelectionDialog extends ObservatoryFragment {

	public static DateSelectionDialog newInstance(DatePosition atTime, DatePosition atTimeEarliest, DatePosition atTimeLatest, CelestialObject parentCelestialObject, CelestialObject child, String infoText, int menuClickAction, int eventType, EventItem event, DatePositionModel settings, CelestialObjectPopup.CenterClickListener parent) {
		DateSelectionDialog frag = new DateSelectionDialog();
		frag.withSettings(settings);

		Bundle args = new Bundle();
		args.putParcelable("datePosition", atTime);
		args.putParcelable("datePositionEarliest", atTimeEarliest);
		args.putParcelable("datePositionLatest", atTimeLatest);
		// The title falls back from the event's title to the object's key, then to an empty
		// string.
		args.putString("title", event != null ? event.getTitle() : parentCelestialObject != null ? parentCelestialObject.getKey() : "");
		args.putString("infoTextPart", infoText);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DatePosition datePosition = getArguments().getParcelable("datePosition");
		DatePosition earliest = getArguments().getParcelable("datePositionEarliest");
		DatePosition latest = getArguments().getParcelable("datePositionLatest");
		final String title = getArguments().getString("title");
		final String infoText = getArguments().getString("infoTextPart");

		// the times to choose from: the event itself, then the limits of its period when they differ
		final ArrayList<DatePosition> times = new ArrayList<>();
		// The event time is required: it is dereferenced below, and its place name goes into the
		// entry.
		times.add(datePosition);
		if (earliest != null && earliest.getMillis() != datePosition.getMillis())
			times.add(earliest);
		if (latest != null && latest.getMillis() != datePosition.getMillis())
			times.add(latest);
		// The end is the later of the event time and the latest time. Example: an event at 20:00
		// with earliest 19:00 and latest 23:00 gives the choices 20:00, 19:00 and 23:00 and an end
		// of 23:00, so picking 19:00 makes a 19:00–23:00 entry and picking 23:00 a zero-length
		// one.
		final long endMillis = latest != null ? Math.max(latest.getMillis(), datePosition.getMillis()) : datePosition.getMillis();

		// All labels use formatters built for the event's date position, including those for the
		// earliest and latest times.
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(getContext(), datePosition);
		String[] labels = new String[times.size()];
		for (int i = 0; i < times.size(); i++) {
			DatePosition time = times.get(i);
			labels[i] = formatters.formatWeekdayDate(time.getDateTime()) + " " + formatters.formatShortTime(time.getDateTime());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
		builder.setTitle(R.string.AddToCalendar);
		builder.setItems(labels, (dialog, which) -> {
			// The clicked index follows the order of times, which is also the order of the labels.
			long begin = times.get(which).getMillis();
			// The max keeps the end from falling before the begin when the earliest time lies
			// after the computed end.
			addToCalendar(getContext(), title, infoText, datePosition.getPlaceName(), begin, Math.max(begin, endMillis));
			dismiss();
		});
		builder.setNegativeButton(R.string.Cancel, (dialog, which) -> dismiss());
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		new NightLayout(getContext(), null).showOverDialog(dialog);
		return dialog;
	}

	// Opens the calendar app with a new entry; the user confirms it there
	private static void addToCalendar(Context context, String title, String text, String place, long begin, long end) {
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end)
				.putExtra(CalendarContract.Events.TITLE, title)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, place);
		// The info text is HTML: it is reduced to plain text for the description and left out when
		// absent.
		if (text != null)
			intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(text).toString());
		// When no app handles the insert, the exception is only printed, and the dialog still
		// closes.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
