package com.sollazo.mobileobservatoryfree.search;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Name search over the bodies of the solar system (the Sun, the Moon, the planets, Pluto and the Earth),
 * the part of the object search that no catalogue database holds.
 */
public final class CelestialSearch {

	/** Solar system ids: Sun 0, Moon 1, Mercury 2 ... Pluto 9, Earth 10. */
	private static final int FIRST_BODY = 0;
	private static final int LAST_BODY = 10;

	private CelestialSearch() {
	}

	/**
	 * Adds to the adapter, as the solar system group, the bodies whose name starts with the query
	 * (or, with matchStartOnly false, contains it). An empty query matches every body.
	 */
	public static void searchSolarSystem(Context context, String query, GroupedAdapter adapter, boolean matchStartOnly) {
		String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
		ArrayList<CelestialObject> found = new ArrayList<>();
		for (int i = FIRST_BODY; i <= LAST_BODY; i++) {
			CelestialObject body = CelestialObjectFactory.create(context, "ID10SolarSystem" + i, null);
			if (body == null) {
				continue;
			}
			String name = body.getName(context);
			if (name == null) {
				continue;
			}
			String lowerName = name.toLowerCase(Locale.getDefault());
			if (text.isEmpty() || (matchStartOnly ? lowerName.startsWith(text) : lowerName.contains(text))) {
				found.add(body);
			}
		}
		adapter.addGroup(CelestialObjectFactory.ObjectType.SolarSystem, found);
	}
}
