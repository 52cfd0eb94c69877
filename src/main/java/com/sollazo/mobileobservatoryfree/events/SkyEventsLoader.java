/*
 * Builds the full list of sky events for a span of days that starts one day before a given date
 * and place. It does this by running a long, fixed sequence of searches through BodyFinder,
 * SunCalculator, the eclipse helpers and the meteor-shower helper, adding every result to one
 * EventList. The work runs in groups: before each group the progress bar is advanced and
 * relabelled, and after most groups the inherited cancelled flag is polled so a stop request ends
 * the run with null. The inherited lastDate and the preferences' changed flag act together as a
 * cache key, so an unchanged request for the same day and place returns null without searching.
 * Any exception is reported to Crashlytics and also yields null.
 */
package com.sollazo.mobileobservatoryfree.events;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectCoordinatesManager;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.AstroMath;
import com.sollazo.mobileobservatoryfree.celestial.CelestialBody;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.celestial.EclipseContacts;
import com.sollazo.mobileobservatoryfree.celestial.EclipseInfo;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower;
import com.sollazo.mobileobservatoryfree.celestial.MeteorShower2;
import com.sollazo.mobileobservatoryfree.celestial.SunCalculator;
import com.sollazo.mobileobservatoryfree.draw.TextProgressBar;
import com.sollazo.mobileobservatoryfree.fragments.EventPreferences;
import org.joda.time.DurationFieldType;

/**
 * Adds only the variant code to EventsCalculator; context, lastDate and cancelled are used here
 * but declared in the parent, and loadEvents is the single entry point.
 */
public class SkyEventsLoader extends EventsCalculator{

	/**
	 * Forwarded unchanged as the variant argument to every BodyFinder search, meteor-shower call
	 * and satellite-pass call. The four SunCalculator solstice and equinox finders, the calendar
	 * and special-date finders and the two eclipse helpers are called without it.
	 */
	private final int variant;
	
	public SkyEventsLoader(Context context, DatePosition datePosition, int variant)
	{
		// The date position handed to the parent here is not what loadEvents searches from; each
		// loadEvents call works from the datePosition argument it receives.
		super(context, null, datePosition);
		this.variant=variant;
	}

	/**
	 * Returns the sorted list of found events, or null in three different cases: nothing changed
	 * since the last run, the run was cancelled, or an exception was thrown. Callers therefore
	 * cannot tell these cases apart from the return value alone. Example: a first call for the
	 * 10th at one place searches from the 9th and returns a list. A second call for the 10th at
	 * the same place with unchanged preferences returns null straight away.
	 */
	@Override
	public EventList loadEvents(EventPreferences preferences, DatePosition datePosition
			, TextProgressBar progressBar) {
		try {
		// The one-day shift below is applied to the value returned by copy(), and the parameter
		// itself is only read here.
		DatePosition actualDatePosition = datePosition.copy();
		// Moves the start back one day, so every finder below gets a window that begins the day
		// before the requested date. For a request on the 10th, lastDate and every search start on
		// the 9th.
		actualDatePosition.addToField(DurationFieldType.days(), -1);
		// Cache check on the shifted date. It only skips work when the preferences report no
		// change, a previous run has set lastDate, and that run's shifted date falls on the same
		// day and place. On the very first call lastDate is null, so the search always runs.
		if (!preferences.isChanged() && lastDate != null && lastDate.isSameDayAndPlace(actualDatePosition))
			return null;
		// Upper bound for the progress bar. The fixed groups below call advance 23 times, and the
		// satellite loop adds one more call per satellite, so whether the bar reaches its end
		// depends on how many satellites the factory returns.
		final int NUM_STEPS = 36;
		progressBar.setMax(NUM_STEPS);
		// Stored before any search runs, and every finder below reads this field as its start
		// date. The cache check above therefore compares against this shifted value on the next
		// call.
		lastDate = actualDatePosition.copy();
		// The visible-only preference is fixed into the list here. The meteor-shower helper
		// further down also receives the same flag explicitly, because it adds its events to the
		// list itself.
		EventList events = new EventList(preferences.isOnlyVisibleEvents());
		progressBar.advance();
		progressBar.setText(R.string.Sun);
		// The four solar-term finders take only the context, the start date and the span in days.
		// Each returns one item that is added like any other search result.
		events.addEvent(SunCalculator.findMarchEquinox(context, lastDate, preferences.getEventDays()));
		events.addEvent(SunCalculator.findJuneSolstice(context, lastDate, preferences.getEventDays()));
		events.addEvent(SunCalculator.findSeptemberEquinox(context, lastDate, preferences.getEventDays()));
		events.addEvent(SunCalculator.findDecemberSolstice(context, lastDate, preferences.getEventDays()));
		// the int arguments of the BodyFinder calls select the kind of event searched for
		events.addEvent(BodyFinder.findSunEvent(context, 13, variant, lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSunEvent(context, 14, variant, lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSunEvent(context, 15, variant, lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSunEvent(context, 16, variant, lastDate, preferences.getEventDays()));
		// The same pair of codes, 2 and 3, is run for the Sun here, opens each planet's and minor
		// planet's block, and is run again for the Moon near the end.
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getSun(), null, lastDate, preferences.getEventDays(), null));
		
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getSun(), null, lastDate, preferences.getEventDays(), null));
		// Cancellation is only noticed at these checkpoints, so a stop request takes effect once
		// the current group of searches has finished. The partly filled list is then dropped and
		// null is returned.
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Mercury);
		// Mercury and Venus share one pattern: codes 2, 3, 0, 1, 5 and 6, then two alignments with
		// the Sun under codes 10 and 9, then codes 4, 11 and 12. That makes eleven searches per
		// body.
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(5, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(6, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		// Alignment searches take the event code first and then the two bodies, here the planet
		// against the Sun. Both boolean flags are true, as they are for every body pair except the
		// satellite loop further down.
		events.addEvent(BodyFinder.findAlignmentEvent(context, 10, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 9, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Venus);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(5, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(6, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 10, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 9, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Mars);
		// From Mars through Vesta every body gets the same eleven calls, which differ from the
		// Mercury and Venus pattern. Code 8 replaces 5 and 6, one Sun alignment uses code 17
		// instead of 10 and 9, and the two station finders are added. Only the body argument
		// changes from block to block.
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		// The first and second station searches use dedicated methods instead of a numeric code.
		// They take identical arguments, and each contributes one item.
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getMars(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getMars(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		// Jupiter, Saturn, Uranus, Neptune and Pluto below each follow the Mars block exactly, one
		// progress step per body.
		progressBar.advance();
		progressBar.setText(R.string.Jupiter);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getJupiter(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getJupiter(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Saturn);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getSaturn(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getSaturn(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getSaturn(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Uranus);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getUranus(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getUranus(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getUranus(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Neptune);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getNeptune(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getNeptune(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getNeptune(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Pluto);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getPluto(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getPluto(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getPluto(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getPluto(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		// Ceres, Pallas and Juno share one progress step, which makes 33 searches under one label.
		// Vesta and the catalog loop get their own steps with the same label, so the bar's text
		// stays unchanged across three consecutive advances.
		progressBar.advance();
		progressBar.setText(R.string.MinorPlanets);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getCeres(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getCeres(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getCeres(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getPallas(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getPallas(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getPallas(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getJuno(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getJuno(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getJuno(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.MinorPlanets);
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(0, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(1, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(8, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getVesta(), CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(4, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findFirstStationEvent(context,variant, CelestialObjectFactory.getVesta(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findSecondStationEvent(context,variant, CelestialObjectFactory.getVesta(), lastDate, preferences.getEventDays()));
		events.addEvent(BodyFinder.findBodyEvent(11, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(12, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.MinorPlanets);
		// Catalog entries get only codes 2 and 4, so this step costs two searches per entry and
		// grows with the catalog. There is no cancellation check inside the loop, so a stop
		// request is only seen after every entry is done.
		for (CelestialObject minorPlanet : CelestialObjectFactory.getMinorPlanetCatalog().getEntries()){
			events.addEvent(BodyFinder.findBodyEvent(2, variant, context, minorPlanet, null, lastDate, preferences.getEventDays(), null));
			events.addEvent(BodyFinder.findBodyEvent(4, variant, context, minorPlanet, null, lastDate, preferences.getEventDays(), null));
		}
		if (cancelled)
			return null;

		// The separation searches below use code 36 on the seven bodies Mercury to Neptune, taken
		// in that order. They are grouped by how far apart the two bodies sit in the order: 6
		// neighbouring pairs, then 5 pairs one apart, then 4, 3, 2 and 1. That gives 21 pairs,
		// each unordered pair exactly once, and Pluto is not paired here.
		progressBar.advance();
		progressBar.setText(R.string.SmallestSeparation);
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getVenus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getMars(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getSaturn(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getUranus(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));

		// Pairs whose bodies are two places apart in the Mercury to Neptune order, five in all.
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getMars(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getSaturn(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));

		// Pairs three places apart, four in all.
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));

		// Pairs four places apart, three in all.
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));

		// Pairs five places apart, two in all.
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));

		// The single pair six places apart, which closes the set of 21.
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Conjunctions);
	
		// The Moon is paired with each of the eight bodies Mercury to Pluto. Unlike the
		// planet-to-planet pairs above, this set includes Pluto.
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getMercury(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getVenus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getMars(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getPluto(), true, preferences.getEventDays(), true));
		
		// No advance here; instead the loop below advances once per satellite, so the bar moves in
		// step with the outer loop.
		progressBar.setText(R.string.Conjunctions);
		// Each satellite is crossed with each parent body, and each pair gets a separation search
		// (36) and an alignment search (17), which makes 2 times satellites times parents
		// searches. For example, 3 satellites and 2 parents give 12 searches. These are the only
		// pair searches whose first boolean flag is false. Cancellation is polled on every inner
		// iteration, which is finer than anywhere else.
		for (CelestialObject satellite : CelestialObjectFactory.getSatellites()) {
			progressBar.advance();
			for (CelestialObject body : CelestialObjectFactory.getParentBodies()) {
				if (cancelled)
					return null;
				events.addEvent(BodyFinder.findSeparationEvent(context, 36, variant, lastDate, satellite, body, false, preferences.getEventDays(), true));
				events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, satellite, body, false, preferences.getEventDays(), true));
			}
		}
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Conjunctions);
		// The same 21 planet pairs, in the same order as the separation block, now searched as
		// alignments with code 17.
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getVenus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getMars(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getSaturn(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getUranus(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getMars(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getSaturn(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getJupiter(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMars(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getVenus(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMercury(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		if (cancelled)
			return null;
			
		progressBar.advance();
		progressBar.setText(R.string.Conjunctions);
		// Moon alignments with the same eight bodies it was paired with for separation. They are
		// followed by the Moon's own codes 2 and 3.
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getMercury(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getVenus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getMars(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getJupiter(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getSaturn(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getUranus(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getNeptune(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findAlignmentEvent(context, 17, variant, lastDate, CelestialObjectFactory.getMoon(), CelestialObjectFactory.getPluto(), true, preferences.getEventDays(), true));
		events.addEvent(BodyFinder.findBodyEvent(2, variant, context, CelestialObjectFactory.getMoon(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(3, variant, context, CelestialObjectFactory.getMoon(), null, lastDate, preferences.getEventDays(), null));
		
		// Four phase searches at fractions a quarter apart: 0, .25, .5 and .75. Each call adds one
		// item.
		events.addEvent(BodyFinder.findMoonPhase(context, variant, lastDate, 0, preferences.getEventDays()));
		events.addEvent(BodyFinder.findMoonPhase(context, variant, lastDate, .25, preferences.getEventDays()));
		events.addEvent(BodyFinder.findMoonPhase(context, variant, lastDate, .5, preferences.getEventDays()));
		events.addEvent(BodyFinder.findMoonPhase(context, variant, lastDate, .75, preferences.getEventDays()));
		// The two crescent searches use fractions that mirror each other around 0 and 1, since .91
		// equals 1 minus .09.
		events.addEvent(BodyFinder.findMoonCrescent(context, variant, lastDate, .09, preferences.getEventDays()));
		events.addEvent(BodyFinder.findMoonCrescent(context, variant, lastDate, .91, preferences.getEventDays()));
		// Single searches for the Moon under codes 23, 24, 42 and 43, each over the full span from
		// lastDate.
		events.addEvent(BodyFinder.findBodyEvent(23, variant, context, CelestialObjectFactory.getMoon(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(24, variant, context, CelestialObjectFactory.getMoon(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getMoon(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getMoon(), null, lastDate, preferences.getEventDays(), null));
		// Two searches each; the second starts two days after the last event found
		DatePosition tempDate = lastDate.copy();
		// Code 25 is searched twice so that a second occurrence within the span can also be found.
		for (int i = 0; i < 2; i++) {
			// The span left for this pass is the full span minus the whole days already skipped.
			// On the first pass tempDate equals lastDate, so the full span is used. Example: a
			// 30-day span whose first event is found 10 days in moves tempDate to day 12, so the
			// second pass searches 18 days and ends at the same final day. The cast drops any
			// fractional part of the preference value.
			int day = (int)preferences.getEventDays() - DatePosition.wholeDaysBetween(lastDate, tempDate);
			events.addEvent(BodyFinder.findBodyEvent(25, variant, context, CelestialObjectFactory.getMoon(), null, tempDate, day, null));
			// When the list has no last date, tempDate is left as it was, and the second pass
			// repeats the first window.
			if (events.getLastDate() != null) {
				tempDate = events.getLastDate();
				// The restart point is moved two days past the event just found, so the second
				// search does not start on that event and find it again.
				tempDate.addToField(DurationFieldType.days(), 2);
			}
		}
		// tempDate is reset before each code. Without the reset, code 26's window would start
		// after code 25's events instead of at lastDate. Codes 27 and 28 below follow the same
		// steps.
		tempDate = lastDate.copy();
		for (int i = 0; i < 2; i++) {
			int day = (int)preferences.getEventDays() - DatePosition.wholeDaysBetween(lastDate, tempDate);
			events.addEvent(BodyFinder.findBodyEvent(26, variant, context, CelestialObjectFactory.getMoon(), null, tempDate, day, null));
			if (events.getLastDate() != null) {
				tempDate = events.getLastDate();
				tempDate.addToField(DurationFieldType.days(), 2);
			}
		}
		tempDate = lastDate.copy();
		for (int i = 0; i < 2; i++) {
			int day = (int)preferences.getEventDays() - DatePosition.wholeDaysBetween(lastDate, tempDate);
			events.addEvent(BodyFinder.findBodyEvent(27, variant, context, CelestialObjectFactory.getMoon(), null, tempDate, day, null));
			if (events.getLastDate() != null) {
				tempDate = events.getLastDate();
				tempDate.addToField(DurationFieldType.days(), 2);
			}
		}
		tempDate = lastDate.copy();
		for (int i = 0; i < 2; i++) {
			int day = (int)preferences.getEventDays() - DatePosition.wholeDaysBetween(lastDate, tempDate);
			events.addEvent(BodyFinder.findBodyEvent(28, variant, context, CelestialObjectFactory.getMoon(), null, tempDate, day, null));
			if (events.getLastDate() != null) {
				tempDate = events.getLastDate();
				tempDate.addToField(DurationFieldType.days(), 2);
			}
		}
		
		// Codes 42 and 43 run for each planet from Mercury to Neptune and for the four named minor
		// planets. Pluto is left out of this set.
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getMercury(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getVenus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getMars(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getJupiter(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getSaturn(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getUranus(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getNeptune(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getVesta(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getCeres(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getPallas(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(42, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		events.addEvent(BodyFinder.findBodyEvent(43, variant, context, CelestialObjectFactory.getJuno(), null, lastDate, preferences.getEventDays(), null));
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Stars);
		for (CelestialObject fixedStar : CelestialObjectFactory.getStars()) {
			// A star gets no search when AstroMath.isAlwaysBelowHorizon reports true for its base
			// coordinates at lastDate's place with limit 0.0. Stars that pass the test get only
			// code 8.
			if (!AstroMath.isAlwaysBelowHorizon(lastDate.getPlaceRef(), fixedStar.getBaseCoordinates(), 0.0))
				events.addEvent(BodyFinder.findBodyEvent(8, variant, context, fixedStar, null, lastDate, preferences.getEventDays(), null));
		}
		
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.Comets);
		// The instance obtained here for lastDate is also the source of the meteor-shower list in
		// the next group. The first three of its minor-planet entries are each treated as a comet.
		ObjectCoordinatesManager object = ObjectCoordinatesManager.getInstance(context, lastDate);
		for (int i = 0; i < 3; i++) {
			// Each entry is cast to CelestialBody. If an entry is not one, the ClassCastException
			// is caught by the handler below and the whole run returns null.
			CelestialBody comet = (CelestialBody) object.getMinorPlanet(i);
			events.addEvent(BodyFinder.findBodyEvent(2, variant, context, comet, null, lastDate, preferences.getEventDays(), null));
			events.addEvent(BodyFinder.findBodyEvent(0, variant, context, comet, null, lastDate, preferences.getEventDays(), null));
			// Comets use alignment code 18 against the Sun, where planets and minor planets use
			// 17. Together with codes 2, 0, 4, 42 and 43 this gives six searches per comet.
			events.addEvent(BodyFinder.findAlignmentEvent(context, 18, variant, lastDate, comet, CelestialObjectFactory.getSun(), true, preferences.getEventDays(), true));
			events.addEvent(BodyFinder.findBodyEvent(4, variant, context, comet, null, lastDate, preferences.getEventDays(), null));
			events.addEvent(BodyFinder.findBodyEvent(42, variant, context, comet, null, lastDate, preferences.getEventDays(), null));
			events.addEvent(BodyFinder.findBodyEvent(43, variant, context, comet, null, lastDate, preferences.getEventDays(), null));
		}
		if (cancelled)
			return null;
		
		progressBar.advance();
		progressBar.setText(R.string.MeteorShowers);
		// Each shower from the manager's meteorShowersArray is wrapped in a MeteorShower2 before
		// searching.
		for (MeteorShower object2 : object.meteorShowersArray.showers) {
			MeteorShower2 meteorShower = new MeteorShower2(object2);
			
			// This helper writes into the list it is given instead of returning an item. It also
			// takes the span as an int, so any fractional part of the preference is dropped.
			BodyFinder.addMeteorShowerEvents(context, variant, lastDate, meteorShower, (int)preferences.getEventDays(), events, preferences.isOnlyVisibleEvents());
		}
		
		// This is the last cancellation check. The calendar, eclipse, constellation and
		// satellite-pass steps after it always run to the end once reached.
		if (cancelled)
			return null;
		// The calendar and special-date finders take no variant, only the context, the start date
		// and the span.
		events.addEvent(BodyFinder.findCalendarEvents(context, lastDate, preferences.getEventDays()));
		
		events.addEvent(BodyFinder.findSpecialDates(context, lastDate, preferences.getEventDays()));
		
		progressBar.advance();
		progressBar.setText(R.string.Eclipses);
		// A new EclipseContacts is created on every run, and its single item covers the whole
		// span.
		EclipseContacts eclipseContacts = new EclipseContacts();
		events.addEvent(eclipseContacts.createEventItem(context, lastDate, preferences.getEventDays()));
		
		progressBar.advance();
		progressBar.setText(R.string.Eclipses);
		// A new EclipseInfo is likewise created on every run, and it adds one item for the span.
		EclipseInfo eclipseInfo = new EclipseInfo();
		events.addEvent(eclipseInfo.createEclipseView(context, lastDate, preferences.getEventDays()));
		
		progressBar.advance();
		progressBar.setText(R.string.Constellations);
		for (CelestialObject constellation : CelestialObjectFactory.getConstellations()) {
			// Constellations use the same horizon filter as stars. Each one that passes gets codes
			// 8, 42 and 43.
			if (!AstroMath.isAlwaysBelowHorizon(lastDate.getPlaceRef(), constellation.getBaseCoordinates(), 0.0))
			{
				events.addEvent(BodyFinder.findBodyEvent(8, variant, context, constellation, null, lastDate, preferences.getEventDays(), null));
				events.addEvent(BodyFinder.findBodyEvent(42, variant, context, constellation, null, lastDate, preferences.getEventDays(), null));
				events.addEvent(BodyFinder.findBodyEvent(43, variant, context, constellation, null, lastDate, preferences.getEventDays(), null));
			}
		}
		
		progressBar.setText(R.string.ISS);
		progressBar.advance();
		// The satellite object is built by the factory from the identifier string, for lastDate.
		// Its passes arrive as several events, so addEvents is used here instead of addEvent.
		events.addEvents(BodyFinder.findSatellitePasses(context, CelestialObjectFactory.create(context, "ID90ArtificialSatellite25544", lastDate), variant, lastDate, preferences.getEventDays(), null));
		
		// Events were added in group order, not in time order, so the list is sorted once here,
		// after every search has finished.
		events.sortAndReset();
		// The changed flag is cleared only when a run completes. Together with lastDate, this
		// makes the next call for the same day and place return null until the preferences change.
		preferences.setChanged(false);
		return events;
		
		} catch (Exception e){
			// The bar's current label and progress are logged before the exception is recorded.
			// This shows which group was running when the failure happened.
			if (progressBar != null)
			{
				FirebaseCrashlytics.getInstance().log(progressBar.getText());
				FirebaseCrashlytics.getInstance().log("progress="+progressBar.getProgress());
			}
			FirebaseCrashlytics.getInstance().recordException(e);
			// Failure returns null, the same value used for a cache hit or a cancelled run.
			return null;
		}
	}

}
