package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The short descriptions of the Sun, the Moon and the planets that the events of a day are told about,
 * read from the descriptions database in the app's language; read again when the language changes
 * (MobileObservatoryNew).
 */
public class DescriptionsLoader {

	private static DescriptionsLoader instance;

	private final HashMap<String, String> descriptions = new HashMap<String, String>();

	private DescriptionsLoader(Context context, DatePosition datePosition) {
		reload(context, datePosition);
	}

	/**
	 * Only the first call builds the loader. Later calls return it whatever context and
	 * datePosition they pass, so a change of language needs reload.
	 */
	public static synchronized DescriptionsLoader getInstance(Context context, DatePosition datePosition) {
		if (instance == null)
			instance = new DescriptionsLoader(context.getApplicationContext(), datePosition);
		return instance;
	}

	// reads the descriptions of the bodies again, in the language now set
	public synchronized void reload(Context context, DatePosition datePosition) {
		SolarSystemBodies bodies = SolarSystemBodies.getInstance(context, datePosition);
		// A copy, so adding the Sun and the Moon leaves the list held by SolarSystemBodies
		// unchanged.
		List<CelestialObject> objects = new ArrayList<CelestialObject>(bodies.getOtherObjects());
		objects.add(bodies.getSun());
		objects.add(bodies.getMoon());
		ObjectDescriptionDatabase database = ObjectDescriptionDatabase.getInstance(context);
		// Cleared first so only the bodies of this read keep a description. With a shared key the
		// later put wins, so the Sun and the Moon win.
		descriptions.clear();
		for (CelestialObject object : objects) {
			String key = object.getCatalogEntry().getKeyValue();
			descriptions.put(key, database.getShortDescription(context, key));
		}
	}
}
