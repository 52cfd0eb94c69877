/*
 * Computes, for every day of the date's year, the times of the object's rise, transit and set as
 * fractions of the day, and keeps the last result both in memory and in one internal file. compute
 * tries the in-memory result first, then the file, and only then steps day by day through the
 * object's computeRiseTime, computeTransitTime and computeSetTime, filling gaps and writing the
 * file. Both stored results count only for the same object, the same southern setting and a date
 * that passes isSameYearAndPlace.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.tools.FileUtils;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * The rise, transit and set times of one object through the year of a date, for the twilight
 * diagram (the object's lines over the Sun's twilight bands). Kept in a file of the app, and
 * computed again for another year or place.
 */
public class RiseSetCalculator {
	private final Context context;
	private final String cacheFile;
	private final String objectId;
	private CelestialObject riseSetTable;
	private RiseSetData data;
	/**
	 * computedFor and computedSouthern describe what data holds, while southern is only the
	 * requested setting; a mismatch between the two makes compute work again.
	 */
	private DatePosition computedFor;
	private boolean southern;
	private boolean computedSouthern;

	public RiseSetCalculator(Context context, String cacheFile, String objectId) {
		// Keeps the application context when there is one, falling back to the given context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.cacheFile = FileUtils.getInternalFilePath(context, cacheFile);
		this.objectId = objectId;
	}

	/** The object whose times are computed. */
	public CelestialObject getRiseSetTable() {
		// Created on the first call; when the factory throws, the field stays null, so the next
		// call tries again and compute sets data to null.
		if (riseSetTable == null) {
			try {
				riseSetTable = CelestialObjectFactory.create(context, objectId, null);
			} catch (Exception e) {
				riseSetTable = null;
			}
		}
		return riseSetTable;
	}

	/** The diagram centred on midnight: the times are shifted by half a day, as the Sun's. */
	public void setSouthern(boolean southern) {
		this.southern = southern;
	}

	public RiseSetData getData() {
		return data;
	}

	public void compute(DatePosition date, TextProgressBar progressBar) {
		if (data != null && computedFor != null && computedFor.isSameYearAndPlace(date) && computedSouthern == southern) {
			return;
		}
		if (readCache(date)) {
			return;
		}
		CelestialObject object = getRiseSetTable();
		if (object == null) {
			data = null;
			return;
		}
		RiseSetData result = new RiseSetData();
		DatePosition time = date.copy();
		int year = date.getField(DateTimeFieldType.year());
		if (southern) {
			// Southern diagrams start on 31 December of the year before, so the run covers the
			// same number of days, one day earlier.
			time.setDateTimeFields(year - 1, 12, 31, 0, 0, 0);
		} else {
			time.setDateTimeFields(year, 1, 1, 0, 0, 0);
		}
		// One more day than the year has, so the last sample falls on the same day of the next
		// year: in a 365-day year dayCount is 366 and dayFractions run from 0/365 to 365/365 = 1.
		int dayCount = date.getDateTime().dayOfYear().getMaximumValue() + 1;
		if (progressBar != null) {
			progressBar.setMax(dayCount);
			progressBar.setText(R.string.Calculating);
		}
		for (int i = 0; i < dayCount; i++) {
			result.dayFractions.add((float) i / (dayCount - 1));
			result.riseFractions.add(dayFraction(object.computeRiseTime(time)));
			result.transitFractions.add(dayFraction(object.computeTransitTime(time)));
			result.setFractions.add(dayFraction(object.computeSetTime(time)));
			if (progressBar != null) {
				progressBar.advance();
			}
			time.addToField(DurationFieldType.days(), 1);
		}
		fillMissing(result.riseFractions);
		fillMissing(result.transitFractions);
		fillMissing(result.setFractions);
		data = result;
		computedFor = date.copy();
		computedSouthern = southern;
		writeCache();
	}

	/** The event's time as a fraction of the diagram's day; -1 when there is none that day. */
	private float dayFraction(PlanetEvent event) {
		if (event == null || !event.isValid()) {
			return -1f;
		}
		// The event's angle is taken as hours; in southern mode it moves by 12 hours, so 20
		// becomes 32, then 8, giving 8/24 ≈ 0.333.
		float hours = (float) event.getAngle();
		if (southern) {
			hours += 12f;
			if (hours > 24f) {
				hours -= 24f;
			}
		}
		return hours / 24f;
	}

	// days without the event (circumpolar or never up) keep the previous day's value
	private static void fillMissing(List<Float> values) {
		// Starts at the second day, so a missing first day stays -1; for example -1, 0.3, -1, 0.4
		// becomes -1, 0.3, 0.3, 0.4.
		for (int i = 1; i < values.size(); i++) {
			if (values.get(i) < 0) {
				values.set(i, values.get(i - 1));
			}
		}
	}

	private boolean readCache(DatePosition date) {
		if (!FileUtils.fileExists(cacheFile)) {
			return false;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile));
			try {
				String id = in.readUTF();
				boolean cachedSouthern = in.readBoolean();
				DatePosition cachedDate = DatePosition.readFrom(in);
				// A file for another object, hemisphere setting or year and place is left in place
				// and reported as a miss; compute then overwrites it.
				if (!objectId.equals(id) || cachedSouthern != southern || cachedDate == null
						|| !cachedDate.isSameYearAndPlace(date)) {
					return false;
				}
				RiseSetData result = new RiseSetData();
				// The lists are read in the same order and layout that writeCache uses: a count,
				// then that many floats.
				for (List<Float> list : new List[]{result.dayFractions, result.riseFractions,
						result.transitFractions, result.setFractions}) {
					int size = in.readInt();
					for (int i = 0; i < size; i++) {
						list.add(in.readFloat());
					}
				}
				data = result;
				computedFor = date.copy();
				computedSouthern = southern;
				return true;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any read error, such as a short or garbled file, deletes the file so the next call
			// computes afresh.
			FileUtils.deleteFile(cacheFile);
			return false;
		}
	}

	private void writeCache() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile));
			try {
				out.writeUTF(objectId);
				out.writeBoolean(computedSouthern);
				computedFor.writeTo(out);
				for (List<Float> list : new List[]{data.dayFractions, data.riseFractions,
						data.transitFractions, data.setFractions}) {
					out.writeInt(list.size());
					for (Float value : list) {
						out.writeFloat(value);
					}
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write removes the file; data stays in memory for this instance.
			FileUtils.deleteFile(cacheFile);
		}
	}
}
