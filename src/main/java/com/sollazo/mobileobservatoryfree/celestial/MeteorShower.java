/*
 * Describes one meteor shower: a sky position in ra and dec, plus start, end and peak dates built
 * from month and day numbers inside a reference date's year, and two float values kept from the
 * constructor. The dates are fixed at construction. isActiveOn moves start and end into the tested
 * date's year and compares days of the year. copy goes through the private constructor, which
 * copies each date separately.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class MeteorShower extends BasisObject {

	/**
	 * Start, end and peak are mutable DatePosition objects, and the getters hand out these same
	 * objects, so a caller that changes one changes the shower.
	 */
	private DatePosition start, end, peak;
	private final float angularDiameter, sizeValue;
	private final String key;
	
	/**
	 * Each date is copied on its own. If copying one throws, for example because that date is null
	 * in the source, the exception is dropped and that field stays null, while the other dates are
	 * still copied.
	 */
	private MeteorShower(final MeteorShower m) {
		super(m);
		this.angularDiameter = m.angularDiameter;
		this.sizeValue = m.sizeValue;
		this.key = m.key;
		try {
			this.start = m.start.copy();
		} catch (final Exception e) {
		}
		try {
			this.end = m.end.copy();
		} catch (final Exception e) {
		}
		try {
			this.peak = m.peak.copy();
		} catch (final Exception e) {
		} 
	}

	public MeteorShower(final DatePosition standard, final int id, final String key, final int mStart,
			final int dStart, final int mEnd, final int dEnd, final int mMax,
			final int dMax, final float r, final float red, final float size, final float freigabe) {
		// The object id is built from the numeric id, while getId returns key instead.
		super("ID60MeteorShower" + id);
		this.key = key;
		this.ra = r;
		this.dec = red;
		this.start = standard.copy();
		this.start.setDate(standard.getField(DateTimeFieldType.year()), mStart, dStart);
		this.end = standard.copy();
		this.end.setDate(standard.getField(DateTimeFieldType.year()), mEnd, dEnd);
		this.peak = standard.copy();
		this.peak.setDate(standard.getField(DateTimeFieldType.year()), mMax, dMax);

		// An end month before the start month means the period crosses New Year. Start 28/12 and
		// end 12/1 with reference year Y give 1 − 12 = −11 < 0, so start becomes 28 December of
		// Y−1 and end 12 January of Y; peak keeps year Y.
		if (this.end.getField(DateTimeFieldType.monthOfYear())
				- this.start.getField(DateTimeFieldType.monthOfYear()) < 0)
			this.start.addToField(DurationFieldType.years(), -1);

		this.angularDiameter = size;
		this.sizeValue = freigabe;
	}

	public DatePosition getActivityType() {
		return this.start;
	}

	@Override
	public int getImageResId(final Context context) {
		return R.drawable.sign_meteor_shower_soft;
	}

	public DatePosition getPeak() {
		return this.peak;
	}

	@Override
	public String getId() {
		return key;
	}

	@Override
	public int getSmallImageResId() {
		return R.drawable.sign_meteor_shower_soft;
	}

	public DatePosition getEnd() {
		return this.end;
	}

	public int getPriority() {
		return 100;
	}

	@Override
	public String getTypeName(final Context context) {
		return context.getString(R.string.MeteorShower);
	}

	public float getAngularDiameter() {
		return angularDiameter;
	}

	public float getSize() {
		return this.sizeValue;
	}

	public MeteorShower copy() {
		return new MeteorShower(this);
	}

	/**
	 * Only month and day take part: both dates are copied, set to the tested date's year through
	 * setFieldSafely, and compared as day-of-year numbers.
	 */
	public boolean isActiveOn(final DatePosition date) {
		final DatePosition startDate = this.start.copy();
		final DatePosition endDate = this.end.copy();
		startDate.setFieldSafely(DateTimeFieldType.year(), date
				.getField(DateTimeFieldType.year()));
		endDate.setFieldSafely(DateTimeFieldType.year(), date
				.getField(DateTimeFieldType.year()));
		final int tCheck = date.getField(DateTimeFieldType.dayOfYear());
		int startCheck = startDate.getField(DateTimeFieldType.dayOfYear());
		int endCheck = endDate.getField(DateTimeFieldType.dayOfYear());

		// activity period spans the turn of the year
		if (startCheck > 300 && endCheck < 100) {
			// For 28 December (day 362) to 12 January (day 12), start becomes 362 − 365 = −3,
			// putting both ends on one axis.
			startCheck -= 365;

			// A test date late in the year is shifted by 365 as well: day 364 becomes −1 and lies
			// in −3..12, so it is active. Day 5 falls through to the last check and is also
			// active, while day 200 is not.
			if (tCheck > 300)
				return startCheck <= tCheck - 365 && tCheck - 365 <= endCheck;
		}

		return startCheck <= tCheck && tCheck <= endCheck;
	}

	// --- added for events ---
	public DatePosition getBeginDate() {
		return this.start;
	}

	public DatePosition getMaximumDate() {
		return this.peak;
	}

	public DatePosition getEndDate() {
		return this.end;
	}

	/** Zenithal hourly rate (the table's ZHR, kept as sizeValue). */
	public float getZhr() {
		return this.sizeValue;
	}

	/** Velocity of the meteors, km/s (the table's Velocity, kept as angularDiameter). */
	public float getVelocity() {
		return this.angularDiameter;
	}
	// --- end events ---
}
