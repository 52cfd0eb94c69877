/*
 * Lists time zones, each labelled with its offset from GMT and its ID. All offsets are evaluated
 * at one instant, the app's current date, read once in the constructor. Zones with daylight saving
 * therefore show the offset valid on that date. positionFor maps a stored location to a row, and
 * the static helpers format a zone for other views.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.CurrentDate;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;

public class TimeZoneAdapter extends ArrayAdapter<DateTimeZone> {
	private final Activity activity;
	private ArrayList<DateTimeZone> zones = null;
	/**
	 * Milliseconds of the app's current date at construction; it is not refreshed afterwards.
	 */
	private final long time;

	public TimeZoneAdapter(Activity activity, int textViewResourceId, ArrayList<DateTimeZone> zones) {
		super(activity, textViewResourceId, zones);
		this.activity = activity;
		this.zones = zones;
		time = CurrentDate.getInstance(activity).getDate().getTimeInMillis();
	}
	
	/**
	 * Falls back to row 0 when no zone has the ID.
	 */
	private int indexOfId(String id) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (getItem(i).getID().equals(id)) {
				return i;
			}
		}
		return 0;
	}
	
	private int indexOfOffset(float offsetHours) {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Compares in milliseconds: 5.5 hours becomes 19800000. When nothing matches, row 0 is
			// returned.
			if (getItem(i).getOffset(time) == (offsetHours * 3600000f)) {
				return i;
			}
		}
		return 0;
	}

	private static String formatZone(Context context, DateTimeZone zone, long time) {
		int offsetSeconds = zone.getOffset(time) / 1000;
		int offsetMinutes = offsetSeconds / 60;
		int hours = offsetMinutes / 60;
		// Example for -12600000 ms: -12600 s, then -210 min, then hours -3 because integer
		// division truncates toward zero, then minutes |-210 % 60| = 30, giving "-3:30".
		int minutes = Math.abs(offsetMinutes % 60);

		// Zones with an empty ID get only the offset, without the parenthesised name.
		if (zone.getID().length() == 0) {
			return String.format("%s %+d:%02d", context.getString(R.string.GMT), hours, minutes);
		} else {
			return String.format("%s %+d:%02d (%s)", context.getString(R.string.GMT), hours, minutes, zone.getID());
		}
	}
	public static String formatOffset(Context context, DateTimeZone zone, long time) {
		double rawOffset = zone.getOffset(time);
		int offsetMinutes = (int) (rawOffset / 60000);
		// Gives the same offset text as formatZone, computed from a double and then truncated;
		// +19800000 ms gives "+5:30".
		int hours = (int) (rawOffset / (60 * 60 * 1000));
		int minutes = Math.abs(offsetMinutes % 60);

		return String.format("%+d:%02d", hours, minutes);
	}

	public static void setZoneText(Context context, TextView text, DateTimeZone zone, long time) {
		text.setText(formatZone(context, zone, time));
	}

	public int positionFor(GeoLocation location){
		// A stored zone ID takes precedence over the numeric offset.
		return location.hasTimezoneId() ? indexOfId(location.getTimezoneId()) : indexOfOffset(location.getTimezoneOffset());
	}

	public String getZoneName(int position){
		return getItem(position).getID();
	}

	public int getOffsetHours(int position) {
		// Whole hours only, truncated: a +5:30 zone gives 5.
		return getItem(position).getOffset(time) / (1000 * 60 * 60);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use the same layout and text as the closed view.
		return getView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Reuses convertView when one is given and inflates a new row only when none exists.
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.timezone_view, parent, false);
		}

		DateTimeZone zone = zones.get(position);
		if (zone != null) {
			TextView textView = (TextView) row.findViewById(R.id.textView);

			int offsetSeconds = zone.getOffset(time) / 1000;
			int offsetMinutes = offsetSeconds / 60;
			int hours = offsetMinutes / 60;
			int minutes = Math.abs(offsetMinutes % 60);

			setZoneText(activity, textView, zone, time);
		}

		return row;
	}
}
