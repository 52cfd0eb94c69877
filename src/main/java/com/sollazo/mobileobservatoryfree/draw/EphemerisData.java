/*
 * Holds a year of the Sun's daily event times as day fractions and derives pixel lists for a
 * diagram from them. The caller fills the eleven cached lists and sets valid. resizedTo multiplies
 * them by a width and height into a fresh copy, leaving this object unchanged. write and read move
 * the cached part through an object stream. cachedLists fixes one order for clearing, copying and
 * serialising, so each of these pairs lists by position.
 */
package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.DatePosition;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A year of the Sun's daily events as {@link TwilightCache} computes and caches them (times as
 * fractions of the day, one value per day), and the same scaled to a diagram's pixels as
 * {@link TwilightDiagramView} draws it: x along the year, y along the day.
 */
public class EphemerisData {
	// the cached year (fractions)
	public boolean valid;
	public boolean southern;
	public DatePosition datePosition;
	/**
	 * Stored and serialised as given rather than taken from the list sizes; sampleCount below
	 * comes from the size of dayFractions instead.
	 */
	public int dayCount;
	public final List<Float> dayFractions = new ArrayList<>();
	public final List<Float> sunRise = new ArrayList<>();
	public final List<Float> sunTransit = new ArrayList<>();
	public final List<Float> sunCulmination = new ArrayList<>();
	public final List<Float> sunSet = new ArrayList<>();
	public final List<Float> civilTwilightRise = new ArrayList<>();
	public final List<Float> civilTwilightSet = new ArrayList<>();
	public final List<Float> nauticalTwilightRise = new ArrayList<>();
	public final List<Float> nauticalTwilightSet = new ArrayList<>();
	public final List<Float> astronomicalTwilightRise = new ArrayList<>();
	public final List<Float> astronomicalTwilightSet = new ArrayList<>();

	// the diagram (pixels), filled by resizedTo
	public int sampleCount;
	public List<Float> times = new ArrayList<>();
	public List<Float> dayUpper = new ArrayList<>();
	public List<Float> dayLower = new ArrayList<>();
	public List<Float> twilightUpper = new ArrayList<>();
	public List<Float> twilightLower = new ArrayList<>();
	public List<Float> deepNightUpper = new ArrayList<>();
	public List<Float> deepNightLower = new ArrayList<>();
	public List<Float> nightUpper = new ArrayList<>();
	public List<Float> nightLower = new ArrayList<>();
	public List<Float> transit = new ArrayList<>();
	public List<Float> antiTransit = new ArrayList<>();

	public void clear() {
		valid = false;
		dayCount = 0;
		// Clearing leaves southern, datePosition and the diagram lists as they are.
		for (List<Float> list : cachedLists()) {
			list.clear();
		}
	}

	/**
	 * Builds a new outer list on each call but holds the field lists themselves, so changes made
	 * through it reach the fields. The order is the stream format, so a list added here is also
	 * cleared, copied and written.
	 */
	private List<List<Float>> cachedLists() {
		List<List<Float>> lists = new ArrayList<>();
		lists.add(dayFractions);
		lists.add(sunRise);
		lists.add(sunTransit);
		lists.add(sunCulmination);
		lists.add(sunSet);
		lists.add(civilTwilightRise);
		lists.add(civilTwilightSet);
		lists.add(nauticalTwilightRise);
		lists.add(nauticalTwilightSet);
		lists.add(astronomicalTwilightRise);
		lists.add(astronomicalTwilightSet);
		return lists;
	}

	private static List<Float> scaled(List<Float> values, float factor) {
		List<Float> result = new ArrayList<>(values.size());
		for (Float value : values) {
			result.add(value * factor);
		}
		return result;
	}

	/** The year drawn into a diagram of the given size; null while nothing valid is cached. */
	public EphemerisData resizedTo(float width, float height) {
		// An invalid or empty year gives null, so callers must check for it before drawing.
		if (!valid || dayFractions.isEmpty()) {
			return null;
		}
		EphemerisData data = cachedCopy();
		data.sampleCount = dayFractions.size();
		// Example: a day fraction of 0.5 with a width of 400 becomes x = 200; with a height of
		// 300, a sunrise at 0.25 becomes y = 75.
		data.times = scaled(dayFractions, width);
		// Each rise list becomes a band's upper edge and each set list its lower edge;
		// sunCulmination becomes antiTransit.
		data.dayUpper = scaled(sunRise, height);
		data.dayLower = scaled(sunSet, height);
		data.twilightUpper = scaled(civilTwilightRise, height);
		data.twilightLower = scaled(civilTwilightSet, height);
		data.deepNightUpper = scaled(nauticalTwilightRise, height);
		data.deepNightLower = scaled(nauticalTwilightSet, height);
		data.nightUpper = scaled(astronomicalTwilightRise, height);
		data.nightLower = scaled(astronomicalTwilightSet, height);
		data.transit = scaled(sunTransit, height);
		data.antiTransit = scaled(sunCulmination, height);
		return data;
	}

	/** A copy of the cached year, for drawing again at another size. */
	public EphemerisData cachedCopy() {
		EphemerisData copy = new EphemerisData();
		copy.valid = valid;
		copy.southern = southern;
		copy.datePosition = datePosition != null ? datePosition.copy() : null;
		copy.dayCount = dayCount;
		List<List<Float>> from = cachedLists();
		List<List<Float>> to = copy.cachedLists();
		for (int i = 0; i < from.size(); i++) {
			// Each target list is a field of the new object, so addAll fills it in place.
			to.get(i).addAll(from.get(i));
		}
		return copy;
	}

	/**
	 * Format: two booleans, the date, dayCount, then the size and floats of each cached list in
	 * cachedLists order; datePosition must be set.
	 */
	public void write(ObjectOutputStream out) throws IOException {
		out.writeBoolean(valid);
		out.writeBoolean(southern);
		datePosition.writeTo(out);
		out.writeInt(dayCount);
		for (List<Float> list : cachedLists()) {
			out.writeInt(list.size());
			for (Float value : list) {
				out.writeFloat(value);
			}
		}
	}

	public static EphemerisData read(ObjectInputStream in) throws IOException {
		EphemerisData data = new EphemerisData();
		data.valid = in.readBoolean();
		data.southern = in.readBoolean();
		data.datePosition = DatePosition.readFrom(in);
		// A missing date fails the whole read instead of returning partial data.
		if (data.datePosition == null) {
			throw new IOException("no date in the cache");
		}
		data.dayCount = in.readInt();
		// Reads into the new object's lists in the same order that write used.
		for (List<Float> list : data.cachedLists()) {
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				list.add(in.readFloat());
			}
		}
		return data;
	}
}
