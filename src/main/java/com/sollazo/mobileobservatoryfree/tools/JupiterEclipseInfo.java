/*
 * Fills one row of an event list for an eclipse involving Jupiter and another body. It picks a
 * start or end title, writes the event's date and time using the observer's formatters, and sets
 * the body's image plus a fixed eclipse icon.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

public class JupiterEclipseInfo extends PlanetEventInfo {

	public JupiterEclipseInfo(BodyCatalog.BodyType body, DatePosition location, EclipsePhase phase, boolean reverse) {
		super(body, CelestialBody.PlanetType.Jupiter, location, reverse);
		this.phase = phase;
	}

	@Override
	public void bind(Context context, NiceTextView title, ImageView planetImage, ImageView eventImage, NiceTextView date, NiceTextView time) {

		int titleRes = R.string.StartOfEclipse;
		// AllEast and AllWest reach the default branch and keep the start-of-eclipse title.
		switch (phase) {
			case End:
				titleRes = R.string.EndOfEclipse;
				break;
			case Start:
				break;
			default:
				break;
		}

		ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, location);
		date.setTextHtml(formatters.formatIsoDate(location.getDateTime()));
		time.setTextHtml(formatters.formatShortTime(location.getDateTime()));

		planetImage.setImageResource(body.getImageResource());
		eventImage.setImageResource(R.drawable.small_image_jupiter_eclipse);

		// The title resource is a format string, filled first with the body's name and then with
		// the planet's name.
		title.setTextHtml(context.getString(titleRes, context.getString(body.getNameResource()), context.getString(planet.getNameResource())));
	}
}
