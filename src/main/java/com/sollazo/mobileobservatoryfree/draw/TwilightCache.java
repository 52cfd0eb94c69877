/*
 * For each day of a year, computes the sun's rise, transit, culmination and set, and the civil
 * (-6°), nautical (-12°) and astronomical (-18°) twilight times as fractions of a day. These fill
 * an EphemerisData that is also serialized to an internal file. update triggers a recompute when
 * the year or place changes or the dirty flag is set. computeCache first reuses the file if it
 * matches the hemisphere flag, year, nearby place and time zone. Southern mode starts the year on
 * the previous 31 December and shifts times by 12 hours.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.PointF;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import org.joda.time.DurationFieldType;
import org.joda.time.DateTimeFieldType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class TwilightCache {
	private final String cacheFile;
	private EphemerisData cache = null;
	private final SunCalculator sunCalculator = new SunCalculator();
	/**
	 * Only sunCalculator gets setUseRefraction in the constructor; the twilight altitudes use this
	 * second calculator without that call.
	 */
	private final SunCalculator twilightCalculator = new SunCalculator();
	private DatePosition observerTime;
	private TextProgressBar progressBar;
	private boolean dirty = false;
	private boolean southern = false;

	public TwilightCache(final Context context, final String cacheFile) {
		this.cacheFile = FileUtils.getInternalFilePath(context, cacheFile);
		this.sunCalculator.setUseRefraction(true);
	}

	private void computeCache() {
		try {
			// A fresh object, so a failed read still leaves a non-null cache to refill.
			this.cache = new EphemerisData();

			try {
				if (FileUtils.fileExists(this.cacheFile)) {
					final FileInputStream fileInputStream = new FileInputStream(
							this.cacheFile);
					final ObjectInputStream objectInputStream = new ObjectInputStream(
							fileInputStream);
					this.cache = EphemerisData.read(objectInputStream);
					objectInputStream.close();
					// The file is reused only if it is valid, has the same southern flag and year,
					// lies within 20 of the place by isNear, and has the same zone id.
					if (this.cache.valid && this.cache.southern == this.southern
							&& this.cache.datePosition.isSameYear(this.observerTime)
							&& this.cache.datePosition.getPlaceRef().isNear(
									this.observerTime.getPlaceRef(), 20.0f)
							&& this.cache.datePosition.getZone().getID()
									.equals(this.observerTime.getZone().getID()))
						return;
				}
			} catch (final Exception exc) {
			}
			// Any mismatch or read error ends here; the old file is removed before the new data is
			// computed and written.
			FileUtils.deleteFile(this.cacheFile);

			this.cache.clear();
			this.cache.datePosition = this.observerTime.copy();
			this.cache.southern = this.southern;
			// One more than the year's maximum day: 366 in a common year, 367 in a leap year. The
			// loop then runs one step further.
			this.cache.dayCount = (this.observerTime.getDateTime().dayOfYear().getMaximumValue() + 1);

			final DatePosition time = this.observerTime.copy();
			final int year = this.observerTime
					.getField(DateTimeFieldType.year());

			if (this.southern) {
				// Southern mode starts one day early, on 31 December of the previous year at
				// midnight.
				time.setDateTimeFields(year - 1, 12, 31 /* day */, 0, 0, 0);
			} else {
				time.setDateTimeFields(year, 1, 1 /* day */, 0, 0, 0);
			}

			// The maximum matches the loop count, with one advance per day.
			this.progressBar.setMax((int) (this.cache.dayCount / 1.0f) + 1);
			this.progressBar.setText(R.string.Calculating);

			for (int i = 0; i < this.cache.dayCount + 1; i++) {
				final PlanetEvent sunRise = this.sunCalculator.getRise(time);
				final PlanetEvent sunTransit = this.sunCalculator.getTransit(time);
				final PlanetEvent sunCulmination = this.sunCalculator
						.getCulmination(time);
				final PlanetEvent sunSet = this.sunCalculator.getSet(time);

				// Astronomical twilight
				final PlanetEvent nautTwilightAstroRise = this.twilightCalculator
						.getRiseAtAltitude(time, Math.toRadians(-18.0));
				final PlanetEvent nautTwilightAstroSet = this.twilightCalculator
						.getSetAtAltitude(time, Math.toRadians(-18.0));

				// Nautical twilight
				final PlanetEvent nautTwilightRise = this.twilightCalculator
						.getRiseAtAltitude(time, Math.toRadians(-12.0));
				final PlanetEvent nautTwilightSet = this.twilightCalculator
						.getSetAtAltitude(time, Math.toRadians(-12.0));

				// Civil twilight
				final PlanetEvent civilTwilightRise = this.twilightCalculator
						.getRiseAtAltitude(time, Math.toRadians(-6.0));
				final PlanetEvent civilTwilightSet = this.twilightCalculator
						.getSetAtAltitude(time, Math.toRadians(-6.0));

				// Rise and set are adjusted against transit before the values are converted to
				// fractions.
				adjustEvents(sunRise, sunSet, sunTransit);
				adjustEvents(civilTwilightRise, civilTwilightSet, sunTransit);
				adjustEvents(nautTwilightRise, nautTwilightSet, sunTransit);
				adjustEvents(nautTwilightAstroRise, nautTwilightAstroSet, sunTransit);

				// Angles are taken as hours of 0 to 24, then divided into day fractions;
				// fillMissing later replaces any that are still negative.
				this.cache.sunRise.add(toDayFraction((float) sunRise.getAngle()));
				this.cache.sunTransit.add(toDayFraction((float) sunTransit.getAngle()));
				this.cache.sunCulmination.add(toDayFraction((float) sunCulmination.getAngle()));
				this.cache.sunSet.add(toDayFraction((float) sunSet.getAngle()));

				this.cache.astronomicalTwilightRise.add(toDayFraction((float) nautTwilightAstroRise.getAngle()));
				this.cache.astronomicalTwilightSet.add(toDayFraction((float) nautTwilightAstroSet.getAngle()));
				this.cache.nauticalTwilightRise.add(toDayFraction((float) nautTwilightRise.getAngle()));
				this.cache.nauticalTwilightSet.add(toDayFraction((float) nautTwilightSet.getAngle()));
				this.cache.civilTwilightRise.add(toDayFraction((float) civilTwilightRise.getAngle()));
				this.cache.civilTwilightSet.add(toDayFraction((float) civilTwilightSet.getAngle()));
				// The x fraction is i / dayCount: 0 for the first day and 1 for the last.
				this.cache.dayFractions.add(dayFraction(i));
				this.progressBar.advance();
				time.addToField(DurationFieldType.days(), 1);
			}

			this.fillMissing(this.cache.sunRise);
			this.fillMissing(this.cache.sunTransit);
			this.fillMissing(this.cache.sunCulmination);
			this.fillMissing(this.cache.sunSet);

			this.fillMissing(this.cache.astronomicalTwilightRise);
			this.fillMissing(this.cache.astronomicalTwilightSet);
			this.fillMissing(this.cache.nauticalTwilightRise);
			this.fillMissing(this.cache.nauticalTwilightSet);
			this.fillMissing(this.cache.civilTwilightRise);
			this.fillMissing(this.cache.civilTwilightSet);
			// valid is set only after every list is filled; a failed write then resets it in the
			// catch.
			this.cache.valid = true;

			final FileOutputStream fileOutputStream = new FileOutputStream(
					this.cacheFile);
			final ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					fileOutputStream);
			this.cache.write(objectOutputStream);
			objectOutputStream.close();
		} catch (final Exception exc) {
			if (this.cache != null)
				this.cache.valid = false;
		}
	}

	private void adjustEvents(final PlanetEvent rise, final PlanetEvent set,
			final PlanetEvent transit) {
		double angle;
		// Phase 1 puts both events 12 hours from transit, wrapped: a transit at 13.5 gives 1.5,
		// with rise 0.00001 h later than set. Phase 2 puts both at transit. Other phases are left
		// unchanged.
		if (rise.getPhase() == 1) {
			angle = transit.getAngle() - 12.0;
			if (angle < 0.0)
				angle += 24.0;

			rise.setAngle(angle + 0.000010);
		} else if (rise.getPhase() == 2) {
			rise.setAngle(transit.getAngle());
			angle = transit.getAngle();
		} else {
			return;
		}

		set.setAngle(angle);
	}

	// Replaces negative (missing) values with the previous day's value
	private void fillMissing(final List<Float> values) {
		// Starts at index 1, so a negative first value stays. A run is filled forward: [0.3, -1,
		// -1] becomes [0.3, 0.3, 0.3].
		for (int i = 1; i < values.size(); i++) {
			if (values.get(i) < 0) {
				values.set(i, values.get(i - 1));
			}
		}
	}

	private float dayFraction(final int index) {
		// Returns 0 until a cache exists.
		return this.cache != null ? ((float) index / this.cache.dayCount) : 0;
	}

	private float toDayFraction(float timeFraction) {
		if (this.southern) {
			// The southern shift moves 20 h to 8 h, giving 0.333. Exactly 12 h becomes 24, which
			// is not above 24 and so gives 1.0.
			timeFraction += 12f;
			if (timeFraction > 24f)
				timeFraction -= 24f;
		}
		return timeFraction / 24.0f;
	}

	public EphemerisData getCache() {
		return this.cache;
	}

	public PointF projectToScreen(final DatePosition dateTimeFields, final float x,
			final float y) {
		// x scales by dayOfYear / dayCount and y by the hour fraction: day 183 of 366 with x 732
		// gives 366.
		return new PointF(x * this.dayFraction(dateTimeFields.getField(DateTimeFieldType
				.dayOfYear())), y
				* this.toDayFraction((float) AstroMath
						.getHourOfDay(dateTimeFields)));
	}

	public void setSouthern(final boolean value) {
		this.southern = value;
		this.dirty = true;
	}

	public void setDirty(final boolean value) {
		this.dirty = value;
	}

	public void update(final Context context, final DatePosition observerTime,
			final TextProgressBar progressBar) {
		// Recomputes when there is no previous time, the year or place differs, or dirty is set. A
		// copy is stored so later changes by the caller do not leak in.
		if (this.observerTime == null
				|| !this.observerTime.isSameYearAndPlace(observerTime)
				|| this.dirty) {
			this.observerTime = observerTime.copy();
			// With no bar supplied a new one is created, so computeCache always has one to report
			// to.
			this.progressBar = progressBar != null ? progressBar
					: new TextProgressBar(context);
			this.computeCache();
			// Cleared even when computeCache failed, so the next update retries only on a year or
			// place change.
			this.dirty = false;
		}
	}
}
