/*
 * Wraps one computed solar eclipse, labelled annular by its strings and icon, as an event about
 * the Sun. The constructor passes the center time to EventItem, then overrides the event time with
 * the maximum and the window with first and last contact. It marks the event visible only if the
 * eclipse was found. createView stacks a styled description, the eclipse's own text and the table
 * EclipseInfo supplies into a vertical layout. getDescription builds the same description as a
 * string. The EclipseInfo is parceled after the base fields, and the parcel constructor reads them
 * in that same order.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.EclipseInfo;
import com.sollazo.mobileobservatoryfree.celestial.SunPosition;

public class SolarEclipseAnnularEvent extends EventItem {

	/**
	 * This is the source of every time, magnitude and hemisphere shown, and it is written to the
	 * parcel.
	 */
	private EclipseInfo details;

	public SolarEclipseAnnularEvent(Context _context, EclipseInfo _details) {
		super(_context,35,_details.getCenterTime(),0,new SunPosition());
		
		details =_details;
		
		// Replaces the date the base constructor stored, so datePosition becomes the maximum time
		// while the displayed date and time still come from the center time.
		datePosition=_details.getMaxTime();
		earliest=_details.getFirstContactTime();
		latest=_details.getLastContactTime();

		// Visibility comes only from whether the eclipse was found, not from a rise and set
		// search.
		visible =_details.isEclipseFound();
	}
	
	protected SolarEclipseAnnularEvent(Parcel in) {
		super(in);
		// Must follow super(in) because writeToParcel writes the base fields before details.
		details =in.readParcelable( EclipseInfo.class.getClassLoader() );
	}
	
	
	@Override
	public String getTitle() {
		return context.getString(R.string.SolarEclipseAnnularTitle);
	}

	@Override
	public View createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		// The date and time text use the center time, not datePosition. datePosition only selects
		// the formatter.
		String date = formatters.formatWeekdayDate(details.getCenterTime().getDateTime());
		String time = formatters.formatTime( details.getCenterTime().getDateTime());
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		NiceTextView textView =  new NiceTextView(context, null);
		// Template arguments in order: weekday date, time, hemisphere string resource, and the
		// magnitude through formatDecimal with 2.
		textView.setTextHtml( context.getString(R.string.SolarEclipseAnnularDescription,
				date, time,
				context.getString( details.getHemisphereStringId() ),
				Formatter.formatDecimal(details.getMagnitude(), 2)
				));
		textView.setTextAppearance(context, R.style.TextViewNormal);
		
		
		
		// The leading space separates the eclipse text from the template sentence; getDescription
		// appends it without one.
		textView.append(" "+details.describeEclipse(context));
		
		linearLayout.addView(textView);
		
		// Called after the text view is added, so anything addTable puts into the vertical layout
		// sits below the text.
		details.addTable(context,linearLayout);
		
		return linearLayout;
	}

	@Override
	public int getIconResource() {
		return R.drawable.icon_solar_eclipse_annular;
	}

	@Override
	public void applyIcon(ImageView icon, ImageView infoIcon) {
		icon.setImageResource(getIconResource());
	}

	public static final Creator<SolarEclipseAnnularEvent> CREATOR = new Creator<SolarEclipseAnnularEvent>() {
		@Override
		public SolarEclipseAnnularEvent createFromParcel(Parcel in) {
			return new SolarEclipseAnnularEvent(in);
		}

		@Override
		public SolarEclipseAnnularEvent[] newArray(int size) {
			return new SolarEclipseAnnularEvent[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel( dest, flags );
		dest.writeParcelable( details , flags);
		
	}

	@Override
	public String getDescription()
	{
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		String date = formatters.formatWeekdayDate(details.getCenterTime().getDateTime());
		String time = formatters.formatTime( details.getCenterTime().getDateTime());
		
		
		// This view is never shown. It renders the template only so that its text can be returned
		// as a string.
		NiceTextView textView =  new NiceTextView(context, null);
		textView.setTextHtml( context.getString(R.string.SolarEclipseAnnularDescription,
				date, time,
				context.getString( details.getHemisphereStringId() ),
				Formatter.formatDecimal(details.getMagnitude(), 2)
				));
		
		textView.append(details.describeEclipse(context));
		return textView.getText().toString();
	}

	

}
