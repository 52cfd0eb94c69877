/*
 * Dialog fragment that lets the user pick a date and time on wheels for year, month, day, hour,
 * minute, second and, in 12-hour mode, AM/PM. onCreateDialog works on a copy of the settings'
 * DatePosition, or on the saved one after recreation, and builds the wheels. It rewrites the title
 * from the combined wheel values on every change. A month or year change rebuilds the day wheel to
 * fit that month's length. The Set button writes the wheel values into the copy and hands it to
 * the settings, while onSaveInstanceState stores the in-progress values so they survive
 * recreation.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting;
import com.sollazo.mobileobservatoryfree.tools.NightLayout;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import com.sollazo.numberwheel.ArrayWheelAdapter;
import com.sollazo.numberwheel.NumericWheelAdapter;
import com.sollazo.numberwheel.OnWheelChangedListener;
import com.sollazo.numberwheel.WheelView;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class TimeDateSetterDialog extends ObservatoryFragment {
	/**
	 * Read from the arguments in onCreateDialog; it picks which setDatePosition call the Set
	 * button makes.
	 */
	private boolean setDateQuietly;
	/**
	 * A working copy that the wheels edit; the settings only see it when Set is pressed.
	 */
	private DatePosition datePosition;
	private WheelView hourWheel, dayWheel, minuteWheel, secondWheel, monthWheel, yearWheel;
	private TextView titleTextView;

	private NumericWheelAdapter hourAdapter, minuteAdapter, secondAdapter, dayAdapter, yearAdapter;

    public TimeDateSetterDialog() {}

	/**
	 * The flag goes into the arguments Bundle rather than a field, so it is still readable after
	 * the fragment is recreated.
	 */
	public static TimeDateSetterDialog newInstance(DatePositionModel settings, boolean setQuietly) {
		TimeDateSetterDialog frag = new TimeDateSetterDialog();
        frag.withSettings(settings);
		Bundle args = new Bundle();
		args.putBoolean("setDateQuietly", setQuietly);
        frag.setArguments(args);
        return frag;
    }
	
	/**
	 * Month and year are set before updateDayWheel so the day range matches the chosen month. The
	 * day is set last; otherwise a day such as 31 would be clamped against the previous month's
	 * length.
	 */
	private void updateWheelsFromDate() {
		//for the 12-hour adapter this also sets the AM/PM wheel
		hourWheel.setCurrentItem(hourAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.hourOfDay())));
		minuteWheel.setCurrentItem(minuteAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.minuteOfHour())));
		secondWheel.setCurrentItem(minuteAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.secondOfMinute())));

		// Month wheel indices are zero-based: March (3) is index 2.
		monthWheel.setCurrentItem(datePosition.getField(DateTimeFieldType.monthOfYear()) - 1);
		yearWheel.setCurrentItem(yearAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.year())));
		
		updateDayWheel(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(dayAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.dayOfMonth())));
	}
	
	/**
	 * Derives the day range from the year and month wheels using a UTC date. For example, year
	 * index 124 is 2024 and month index 1 is February, giving 29 days. A selected day of 31 is
	 * then clamped to 29. The day adapter is replaced on each call, and the dayAdapter field is
	 * updated to match.
	 */
	private void updateDayWheel(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		MutableDateTime tempUtilTime = new MutableDateTime(DateTimeZone.UTC);
		
		// The +1900 offset matches the year adapter, which starts at 1900.
		tempUtilTime.set(DateTimeFieldType.year(), yearWheel.getCurrentItem() + 1900);
		tempUtilTime.set(DateTimeFieldType.monthOfYear(), monthWheel.getCurrentItem() + 1);
		
		int daysInYear = tempUtilTime.dayOfMonth().getMaximumValue();
		int currentDay = Math.min(daysInYear, dayWheel.getCurrentItem() + 1);
		
		dayAdapter = new NumericWheelAdapter(getContext(), 1, daysInYear, "%2d", 26);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(currentDay - 1, false);
	}

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // The fragment is retained (see onCreate), so the dialog's dismiss message is cleared
        // before its view is torn down.
        if (dialog != null && isAdded()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Minute and second wheel indices equal their values because their adapters start at 0.
		// The hour goes through the adapter's getValue so that a 12-hour index is converted back
		// to 0–23.
		datePosition.setDateTimeFields(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1, hourAdapter.getValue(hourWheel), minuteWheel.getCurrentItem(), secondWheel.getCurrentItem());
		outState.putParcelable("datePosition", datePosition);
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		setDateQuietly = getArguments().getBoolean("setDateQuietly");
		// A fresh open edits a copy, so scrolling never touches the settings' own object. After
		// recreation, the parcel saved in onSaveInstanceState restores the user's unsaved choices.
		datePosition = savedInstanceState == null ? settings.getDatePosition().copy() : (DatePosition)savedInstanceState.getParcelable("datePosition");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogFragmentStyle);
		
		// get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();
	    View dialogView = inflater.inflate(R.layout.time_date_setter_view_new, null);
		// When is24Hour is true, the 0–23 adapter is chosen, and it hides the AM/PM wheel.
		boolean daylightSaving = datePosition.is24Hour();
		
		builder.setView(dialogView);
		titleTextView = (TextView)dialogView.findViewById(R.id.textViewTitleTime);
		
		OnWheelChangedListener dateTimeListener = new OnWheelChangedListener() {
          @Override
          public void onChanged(WheelView wheel, int oldValue, int newValue) {
        	  // The title is built from a throwaway copy so that scrolling never changes
        	  // datePosition itself. The time text is upper-cased in the app's configured locale.
        	  DatePosition checkDatePosition = datePosition.copy();
        	  checkDatePosition.setDateTimeFields(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1, hourAdapter.getValue(hourWheel), minuteWheel.getCurrentItem(), secondWheel.getCurrentItem());

        	  ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(getContext(), checkDatePosition);
        	  String hoursText = formatters.formatTime(checkDatePosition.getTime()).toUpperCase(LanguageSetting.getLocale());
        	  String dateText = formatters.formatDate(checkDatePosition.getTime());
        	  
        	  titleTextView.setText(dateText + ", " + hoursText);
          }
        };
		
		hourWheel = (WheelView)dialogView.findViewById(R.id.wheelHour);
		hourWheel.setVisibleItems(4);

		minuteWheel = (WheelView)dialogView.findViewById(R.id.wheelMinute);
		minuteWheel.setVisibleItems(4);
		
		minuteAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d", 58);
		minuteWheel.setViewAdapter(minuteAdapter);
		
		secondWheel = (WheelView)dialogView.findViewById(R.id.wheelSecond);
		secondWheel.setVisibleItems(4);

		secondAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d", 58);
		secondWheel.setViewAdapter(secondAdapter);

		WheelView wheelAMPM = (WheelView)dialogView.findViewById(R.id.wheelAMPM);
		ArrayWheelAdapter ampmAdapter = new ArrayWheelAdapter<String>(getContext(), getContext().getResources().getStringArray(R.array.AMPM), 0);
		wheelAMPM.setVisibleItems(4);
		wheelAMPM.setViewAdapter(ampmAdapter);
		
		// Each hour adapter sets the AM/PM wheel's visibility in its constructor, so this choice
		// also decides whether that wheel is shown.
		if(!daylightSaving)
			hourAdapter = new HourAmPmWheelAdapter(getContext(), wheelAMPM);
		else
			hourAdapter = new Hour24WheelAdapter(getContext(), wheelAMPM);
		
		hourWheel.setViewAdapter(hourAdapter);
		
		hourWheel.setCurrentItem(hourAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.hourOfDay())));
		minuteWheel.setCurrentItem(minuteAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.minuteOfHour())));
		secondWheel.setCurrentItem(secondAdapter.getItemIndex(datePosition.getField(DateTimeFieldType.secondOfMinute())));
		
		dayWheel = (WheelView)dialogView.findViewById(R.id.wheelDay);
		dayWheel.setVisibleItems(4);
		
		monthWheel = (WheelView)dialogView.findViewById(R.id.wheelMonth);
		monthWheel.setVisibleItems(4);
		
		ArrayWheelAdapter monthsAdapter = new ArrayWheelAdapter<String>(getContext(), getContext().getResources().getStringArray(R.array.MonthNames), 8);
		monthWheel.setViewAdapter(monthsAdapter);
		
		OnWheelChangedListener dayUpdateListener = new OnWheelChangedListener() {
          @Override
          public void onChanged(WheelView wheel, int oldValue, int newValue) {
        	  updateDayWheel(yearWheel, monthWheel, dayWheel);
          }
		};
		
		// Month and year changes need a rebuilt day wheel, because the number of days depends on
		// both.
		monthWheel.addChangingListener(dayUpdateListener);
		
		yearWheel = (WheelView)dialogView.findViewById(R.id.wheelYear);
		yearWheel.setVisibleItems(4);

		// The range 1900–2100 matches the +1900 offset used wherever the year index is read.
		yearAdapter = new NumericWheelAdapter(getContext(), 1900, 2100, "%4d", 2000);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addChangingListener(dayUpdateListener);
		
		hourWheel.addChangingListener(dateTimeListener);
		minuteWheel.addChangingListener(dateTimeListener);
		secondWheel.addChangingListener(dateTimeListener);
		wheelAMPM.addChangingListener(dateTimeListener);
		dayWheel.addChangingListener(dateTimeListener);
		monthWheel.addChangingListener(dateTimeListener);
		yearWheel.addChangingListener(dateTimeListener);
        // This runs after the listeners are attached and sets the day wheel only after month and
        // year are in place.
        updateWheelsFromDate();

        final Button cancelButton = (Button)dialogView.findViewById(R.id.buttonCancel);
        final Button setButton = (Button)dialogView.findViewById(R.id.buttonSet);
        final Button currentTimeButton = (Button)dialogView.findViewById(R.id.buttonCurrentTime);
        final AlertDialog alert = builder.create();

        alert.setCanceledOnTouchOutside(true);
		alert.show();
		
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	alert.dismiss();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The wheel values are copied into datePosition here, not while scrolling.
            	datePosition.setDateTimeFields(yearWheel.getCurrentItem() + 1900, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1, hourAdapter.getValue(hourWheel), minuteWheel.getCurrentItem(), secondWheel.getCurrentItem());
            	
            	if(setDateQuietly)
            		settings.setDatePosition(getContext(), datePosition);
            	else
            		settings.setDatePosition(getContext(), datePosition, false, true);
            	alert.dismiss();
            }
        });

        currentTimeButton.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View view) {
        		// The working copy is reset and then the wheels are refreshed from it; Set still
        		// has to be pressed to apply it.
        		datePosition.resetDateTime(getContext());
        		updateWheelsFromDate();
            }
        });
        new NightLayout(getContext(), null).showOverDialog(alert);
        return alert;
    }

	/**
	 * Hours 0–23 map directly onto the index, so the base getValue and getItemIndex are used
	 * unchanged.
	 */
	private class Hour24WheelAdapter extends NumericWheelAdapter {
		Hour24WheelAdapter(Context context, WheelView ampmWheel) {
			super(context, 0, 23, "%2d", 23);
			ampmWheel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows hours 1–12 and combines them with the AM/PM wheel to give a 0–23 value.
	 */
	private class HourAmPmWheelAdapter extends NumericWheelAdapter {
		private final WheelView ampmWheel;
		
		HourAmPmWheelAdapter(Context context, WheelView ampmWheel) {
			super(context, 1, 12, "%2d", 11);
			ampmWheel.setVisibility(View.VISIBLE);
			this.ampmWheel = ampmWheel;
		}
		
		@Override
		public int getValue(WheelView wheelView) {
			int hour = getValueAt(wheelView.getCurrentItem());
			if(hour == 12)
				hour = 0;
			
			if(ampmWheel.getCurrentItem() == 0)
				return hour;
			return hour + 12;
		}
		
		@Override
		public int getItemIndex(int hour) {
			int adaptedHour = hour % 12;
			if(adaptedHour == 0)
				adaptedHour = 12;
			
			if(hour < 12)
				ampmWheel.setCurrentItem(0);
			else
				ampmWheel.setCurrentItem(1);
			
			if(adaptedHour < minValue || adaptedHour > maxValue)
				return 0;
			return adaptedHour - minValue;
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its wheels and working copy, across configuration changes.
		setRetainInstance(true);
	}
}
