/*
 * Holds what an event row needs: the body involved, the planet or second body, the phase, the
 * observer's date and place, and a reverse flag. Drawing is left to bind in each subclass.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.widget.ImageView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;

public abstract class PlanetEventInfo {
	public enum EclipsePhase {
		Start, End, AllEast, AllWest
	}
	final BodyCatalog.BodyType body;
	BodyCatalog.BodyType bodyType;
	CelestialBody.PlanetType planet;
	/**
	 * Neither constructor sets this; subclasses assign it, as JupiterEclipseInfo does.
	 */
	EclipsePhase phase;
	final DatePosition location;
	private final boolean reverse;

	/**
	 * Fills planet and leaves bodyType null.
	 */
	PlanetEventInfo(BodyCatalog.BodyType body, CelestialBody.PlanetType planet, DatePosition location, boolean reverse) {
		this.body = body;
		this.planet = planet;
		this.location = location;
		this.reverse = reverse;
	}

	/**
	 * Fills bodyType and leaves planet null, so a subclass's bind must read whichever field its
	 * constructor filled.
	 */
	PlanetEventInfo(BodyCatalog.BodyType body, BodyCatalog.BodyType bodyType, DatePosition location, boolean reverse) {
		this.body = body;
		this.bodyType = bodyType;
		this.location = location;
		this.reverse = reverse;
	}

	public abstract void bind(Context context, NiceTextView title, ImageView planetImage, ImageView eventImage, NiceTextView date, NiceTextView time);

	public DatePosition getLocation() {
		return location;
	}

	public boolean isReverse() {
		return reverse;
	}

}
