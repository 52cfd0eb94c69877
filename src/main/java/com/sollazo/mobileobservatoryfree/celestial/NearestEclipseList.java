/*
 * Replaces ObjectFinder's selection: it orders the candidates with BrightnessComparator and turns
 * at most the first ten into celestial objects for the model's current date.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

import java.util.ArrayList;
import java.util.Collections;

public class NearestEclipseList extends ObjectFinder {

	public NearestEclipseList(Context context, float gliderBearing, DatePositionModel controller) {
		super(context, gliderBearing, controller);
	}

	@Override
	protected ObjectList selectClosest(final float[] currentLocation, ArrayList<Candidate> candidates) {
		BrightnessComparator brightnessComparator = new BrightnessComparator();
		ObjectList newList = new ObjectList();
		// Collections.sort works in place, so the caller's candidate list stays reordered.
		Collections.sort(candidates, brightnessComparator);
		// Fewer than ten candidates yields all of them, and none yields an empty list.
		int len = Math.min(10, candidates.size());
		Candidate candidate;
		for (int i = 0; i < len; i++) {
			candidate = candidates.get(i);
			CelestialObject newObject = CelestialObjectFactory.create(context, candidate.name, model.getDatePosition());
			newList.add(newObject);
		}
		return newList;
	}
}
