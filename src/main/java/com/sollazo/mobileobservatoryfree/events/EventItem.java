package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;

// One astronomical event (a conjunction, an eclipse, an extreme value...) of one or two objects.
// The type codes are the ones EclipseFinder searches for and the event dialog switches on.
public abstract class EventItem implements Parcelable {

	protected Context context;
	protected int type;
	// moment of the event
	protected DatePosition datePosition;
	// period in which the event can be observed
	protected DatePosition earliest;
	protected DatePosition latest;
	// the value of the event (separation, distance, magnitude, angle...)
	protected double value;
	protected CelestialObject primary;
	protected CelestialObject secondary;
	// false when the event cannot be observed from the place
	protected boolean visible = true;

	private String primaryKey;
	private String secondaryKey;

	/**
	 * Used for single-object events, whose secondary stays null.
	 */
	public EventItem(Context context, int type, DatePosition date, double value, CelestialObject primary) {
		this(context, type, date, value, primary, null);
	}

	public EventItem(Context context, int type, DatePosition date, double value, CelestialObject primary,
			CelestialObject secondary) {
		this.context = context;
		this.type = type;
		// Each date is copied, so later setMillis calls on earliest or latest move neither the
		// caller's date nor each other. All three start at the moment, so a subclass that leaves
		// them alone has a zero-length period.
		this.datePosition = date.copy();
		this.earliest = date.copy();
		this.latest = date.copy();
		this.value = value;
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * Must read in exactly the order writeToParcel writes. The context and the objects are not
	 * parcelled: they stay null until setContext, and until then getTitle and getIconResource
	 * cannot use them.
	 */
	protected EventItem(Parcel in) {
		type = in.readInt();
		datePosition = in.readParcelable(DatePosition.class.getClassLoader());
		earliest = in.readParcelable(DatePosition.class.getClassLoader());
		latest = in.readParcelable(DatePosition.class.getClassLoader());
		value = in.readDouble();
		visible = in.readInt() != 0;
		primaryKey = in.readString();
		secondaryKey = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeParcelable(datePosition, flags);
		dest.writeParcelable(earliest, flags);
		dest.writeParcelable(latest, flags);
		dest.writeDouble(value);
		dest.writeInt(visible ? 1 : 0);
		// Writes the live object's key, or else the key read from an earlier parcel. That way an
		// event parcelled again before setContext keeps its objects.
		dest.writeString(primary != null ? primary.getKey() : primaryKey);
		dest.writeString(secondary != null ? secondary.getKey() : secondaryKey);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// A parcelled event gets its context back here; its objects are created again from their keys.
	public void setContext(Context context) {
		// Only objects that are still missing are rebuilt, at the event's moment, so calling this
		// twice creates nothing new.
		this.context = context;
		if (primary == null && primaryKey != null)
			primary = CelestialObjectFactory.create(context, primaryKey, datePosition);
		if (secondary == null && secondaryKey != null)
			secondary = CelestialObjectFactory.create(context, secondaryKey, datePosition);
	}

	public int getType() {
		return type;
	}

	public DatePosition getDate() {
		return datePosition;
	}

	// the moment at which the event is best observed
	public DatePosition getObsDate() {
		return datePosition.copy();
	}

	public DatePosition getStartLimit() {
		return earliest;
	}

	public DatePosition getEndLimit() {
		return latest;
	}

	public double getSeparation() {
		return value;
	}

	public CelestialObject getCelestialObject() {
		return primary;
	}

	public CelestialObject getSecondaryObject() {
		return secondary;
	}

	public boolean isVisible() {
		return visible;
	}

	// hours of the day of the observation moment, orders the events of one day
	public double getDateAngle() {
		// Reads from a copy, so the stored moment is never changed.
		return getObsDate().getDecimalHours();
	}

	public abstract String getTitle();

	public String getNotificationTitle() {
		return getTitle();
	}

	// the value of the event as (html) text
	public String getValueText() {
		return "";
	}

	public View createView() {
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);
		NiceTextView view = new NiceTextView(context, null);
		view.setTextHtml(getTitle() + ", " + formatters.formatWeekdayDate(datePosition.getDateTime()) + " "
				+ formatters.formatShortTime(datePosition.getDateTime()) + " " + getValueText());
		view.setTextAppearance(context, R.style.TextViewNormal);
		return view;
	}

	// the view of the event dialog: the description with the extra notes of the event
	public View createDialogView() {
		return createView();
	}

	public String getDescription() {
		// A subclass whose createView returns something other than a NiceTextView falls back to
		// the bare title.
		View view = createView();
		if (view instanceof NiceTextView)
			return ((NiceTextView) view).getText().toString();
		return getTitle();
	}

	public TooltipString getSummary() {
		DatePosition date = getObsDate();
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, date);
		return new TooltipString(Html.fromHtml(formatters.formatWeekdayDate(date.getDateTime())));
	}

	// one line of the events widget
	public String getText() {
		DatePosition date = getObsDate();
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, date);
		return "<b>" + formatters.formatDayMonth(date.getDateTime()) + " " + formatters.formatShortTime(date.getDateTime())
				+ "</b> " + getTitle();
	}

	// one line of the daily notification, with the time at the given place
	public String formatText(Context context, DatePosition position) {
		// Replaces the stored context as a side effect. Later calls on this event use the caller's
		// context.
		this.context = context;
		// The same instant, carried over to the given place's reference.
		DatePosition date = new DatePosition(getObsDate(), position.getPlaceRef());
		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, date);
		return formatters.formatShortTime(date.getDateTime()) + " " + getNotificationTitle();
	}

	public int getIconResource() {
		// Needs primary to be set. A parcelled event fails here until setContext has rebuilt it.
		return primary.getIconResource(context);
	}

	public int getSecondIconResource() {
		return secondary != null ? secondary.getIconResource(context) : 0;
	}

	public void applyIcon(ImageView icon, ImageView icon2) {
		icon.setImageResource(getIconResource());
		int second = getSecondIconResource();
		// 0 means there is no secondary object. An icon equal to the first is hidden rather than
		// shown twice.
		if (second > 0 && second != getIconResource()) {
			icon2.setImageResource(second);
			icon2.setVisibility(View.VISIBLE);
		} else {
			icon2.setVisibility(View.GONE);
		}
	}

	// The object pages and fragments read the event under these names.

	// the moment of the event as a copy, which the caller may move on
	public DatePosition getCurrent() {
		// Unlike getDatePosition, which returns the stored instance. Moving that instance moves
		// the event and changes where EventComparator sorts it.
		return datePosition.copy();
	}

	public DatePosition getDatePosition() {
		return datePosition;
	}

	// the object the event is about, which its dialog shows
	public CelestialObject getMainObject() {
		return primary;
	}

	// the event's column header in a table of events
	public String getLabel() {
		return getTitle();
	}
}
