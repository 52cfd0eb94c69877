package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;

import j.a.a.d_2;
import j.a.a.h_2;

public class MeteorShower extends BasisObject {

	private DatePosition start, end, peak;
	private final float angularDiameter, sizeValue;
	private final String key;
	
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
		super("ID60MeteorShower" + id);
		this.key = key;
		this.ra = r;
		this.dec = red;
		this.start = standard.copy();
		this.start.setDate(standard.getField(d_2.x()), mStart, dStart);
		this.end = standard.copy();
		this.end.setDate(standard.getField(d_2.x()), mEnd, dEnd);
		this.peak = standard.copy();
		this.peak.setDate(standard.getField(d_2.x()), mMax, dMax);

		if (this.end.getField(d_2.r())
				- this.start.getField(d_2.r()) < 0)
			this.start.addToField(h_2.n(), -1);

		this.angularDiameter = size;
		this.sizeValue = freigabe;
	}

	@Override
	public DatePosition getActivityType() {
		return this.start;
	}

	@Override
	public int getImageResId(final Context context) {
		return R.drawable.sign_meteor_shower_soft;
	}

	@Override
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

	@Override
	public DatePosition getEnd() {
		return this.end;
	}

	@Override
	public int getPriority() {
		return 100;
	}

	@Override
	public String getTypeName(final Context context) {
		return context.getString(R.string.MeteorShower);
	}

	@Override
	public float getAngularDiameter() {
		return angularDiameter;
	}

	@Override
	public float getSize() {
		return this.sizeValue;
	}

	public MeteorShower copy() {
		return new MeteorShower(this);
	}

	public boolean isActiveOn(final DatePosition date) {
		this.start.setFieldSafely(d_2.x(), date
				.getField(d_2.x()));
		this.end.setFieldSafely(d_2.x(), date
				.getField(d_2.x()));
		final int tCheck = date.getField(d_2.f());
		int startCheck = this.start.getField(d_2.f());
		int endCheck = this.end.getField(d_2.f());

		// activity period spans the turn of the year
		if (startCheck > 300 && endCheck < 100) {
			startCheck -= 365;

			if (tCheck > 300)
				return startCheck <= tCheck - 365 && tCheck - 365 <= endCheck;
		}

		return startCheck <= tCheck && tCheck <= endCheck;
	}
}
