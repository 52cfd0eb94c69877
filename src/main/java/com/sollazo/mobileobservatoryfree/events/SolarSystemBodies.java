package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sun, the Moon and the planets that an object's events are searched against, kept once
 * for a place and day so that the searches of one page share them.
 */
public class SolarSystemBodies {

	/**
	 * One shared instance. It is replaced, never updated, when the day or place changes.
	 */
	private static SolarSystemBodies instance;

	private final DatePosition date;
	private final CelestialObject sun, moon, mercury, venus, mars, jupiter, saturn, uranus, neptune;

	private SolarSystemBodies(DatePosition date) {
		// Copied, so that a caller moving its own date cannot change the cache key.
		this.date = date.copy();
		sun = CelestialObjectFactory.getSun();
		moon = CelestialObjectFactory.getMoon();
		mercury = CelestialObjectFactory.getMercury();
		venus = CelestialObjectFactory.getVenus();
		mars = CelestialObjectFactory.getMars();
		jupiter = CelestialObjectFactory.getJupiter();
		saturn = CelestialObjectFactory.getSaturn();
		uranus = CelestialObjectFactory.getUranus();
		neptune = CelestialObjectFactory.getNeptune();
	}

	/**
	 * Synchronized so that two concurrent searches cannot replace the instance at the same time.
	 */
	public static synchronized SolarSystemBodies getInstance(Context context, DatePosition date) {
		// Another time on the same day and at the same place returns the old instance, which still
		// holds its first date.
		if (instance == null || !instance.date.isSameDayAndPlace(date))
			instance = new SolarSystemBodies(date);
		return instance;
	}

	public CelestialObject getSun() {
		return sun;
	}

	public CelestialObject getMoon() {
		return moon;
	}

	public CelestialObject getMercury() {
		return mercury;
	}

	public CelestialObject getVenus() {
		return venus;
	}

	public CelestialObject getMars() {
		return mars;
	}

	public CelestialObject getJupiter() {
		return jupiter;
	}

	public CelestialObject getSaturn() {
		return saturn;
	}

	public CelestialObject getUranus() {
		return uranus;
	}

	public CelestialObject getNeptune() {
		return neptune;
	}

	// The object pages (CelestialObject.getEvents) ask for the bodies an object's conjunctions (17) and closest
	// approaches (36) are searched with under these names: the Moon (over three months), then the planets from
	// Mercury (event kind 2) to Neptune (8), each skipped on its own page.
	public CelestialObject getConjunctions() {
		return moon;
	}

	public CelestialObject getElongations() {
		return mercury;
	}

	public CelestialObject getOppositions() {
		return venus;
	}

	public CelestialObject getStations() {
		return mars;
	}

	public CelestialObject getAlignments() {
		return jupiter;
	}

	public CelestialObject getSyzygies() {
		return saturn;
	}

	public CelestialObject getPhases() {
		return uranus;
	}

	public CelestialObject getApsides() {
		return neptune;
	}

	// the planets Mercury's page searches its closest approaches and conjunctions with
	public List<CelestialObject> getConjunctionCandidates() {
		// getOtherObjects builds a new list on each call, so this removal touches no other
		// caller's list.
		List<CelestialObject> planets = getOtherObjects();
		// Leaves six planets, from Venus to Neptune.
		planets.remove(mercury);
		return planets;
	}

	// the planets, for the searches of close approaches
	public List<CelestialObject> getOtherObjects() {
		// A fresh list each time, which callers may change. The order runs outward from Mercury,
		// and the Sun and Moon are not included.
		List<CelestialObject> planets = new ArrayList<CelestialObject>();
		planets.add(mercury);
		planets.add(venus);
		planets.add(mars);
		planets.add(jupiter);
		planets.add(saturn);
		planets.add(uranus);
		planets.add(neptune);
		return planets;
	}
}
