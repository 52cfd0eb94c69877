/*
 * Fills an event row for a Red Spot transit. bind writes the date and time formatted for the
 * event's location, Jupiter's icon, a fixed transit image, and a title joining the transit word to
 * the planet's name.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

/**
 * A transit of Jupiter's Great Red Spot across the planet's central meridian; no moon takes part.
 */
public class RedSpotInfo extends PlanetEventInfo {

	public RedSpotInfo(DatePosition location, boolean reversed) {
		// The first superclass argument is null and the planet is fixed to Jupiter; bind uses only
		// location and planet from the superclass.
		super(null, CelestialBody.PlanetType.Jupiter, location, reversed);
	}

	@Override
	public void bind(Context context, NiceTextView title, ImageView planetImage, ImageView eventImage,
					 NiceTextView date, NiceTextView time) {
		final ObserverDateFormatters formatter = ObserverDateFormatters.getInstance(context, location);
		date.setTextHtml(formatter.formatIsoDate(location.getDateTime()));
		time.setTextHtml(formatter.formatShortTime(location.getDateTime()));
		planetImage.setImageResource(this.planet.getIconResource());
		eventImage.setImageResource(R.drawable.small_image_jupiter_transit);
		title.setTextHtml(context.getString(R.string.Transit) + ": " + context.getString(this.planet.getNameResource()));
	}
}
