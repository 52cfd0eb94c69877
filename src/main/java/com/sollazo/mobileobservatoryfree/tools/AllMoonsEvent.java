/*
 * Models the moment when all moons stand on one side of Jupiter as a list event. The constructor
 * fixes the planet to Jupiter and stores the side as the phase, and bind fills a row's title,
 * images, date and time from that phase and the stored location.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

public class AllMoonsEvent extends PlanetEventInfo {

  public AllMoonsEvent(BodyCatalog.BodyType moon, com.sollazo.mobileobservatoryfree.DatePosition location, EclipsePhase eclipsePhase,
                       boolean reversed) {
    // The planet is always Jupiter; the phase set next is the only thing bind reads to choose the
    // title.
    super(moon, CelestialBody.PlanetType.Jupiter, location, reversed);
    phase = eclipsePhase;
  }

  @Override
  public void bind(Context context, NiceTextView title, ImageView moon, ImageView planet,
                   NiceTextView date, NiceTextView time) {
    // West is the default, so every phase except AllEast gets the west-side title.
    int resourceId = R.string.AllMoonsOnWestSide;
    switch (phase) {
      case AllEast:
        resourceId = R.string.AllMoonsOnEastSide;
        break;
    }

    com.sollazo.mobileobservatoryfree.ObserverDateFormatters dateFormatter = com.sollazo.mobileobservatoryfree.ObserverDateFormatters.getInstance(context, location);
    date.setTextHtml(dateFormatter.formatIsoDate(location.getDateTime()));
    time.setTextHtml(dateFormatter.formatShortTime(location.getDateTime()));
    moon.setImageResource(R.drawable.four_moons);
    planet.setImageResource(this.planet.getIconResource());
    title.setTextHtml(context.getString(resourceId, context.getString(this.planet.getNameResource())));
  }

}
