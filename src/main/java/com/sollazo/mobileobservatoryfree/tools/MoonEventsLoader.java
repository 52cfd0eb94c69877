/*
 * Finds Jupiter moon events from about 20 minutes before the observation to 24 hours after it in a
 * background AsyncTask and puts the sorted results into the list adapter. The search samples moon
 * states every 20 minutes into per-minute caches, compares neighbouring samples for each event
 * type and each moon or moon pair, and narrows every change found down to one minute by halving
 * the range. startLoading cancels a running task, stores the observation the computation reads and
 * starts a new task, which first clears the adapter and shows the progress bars.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.draw.MoonEventsView;
import com.sollazo.mobileobservatoryfree.celestial.BodyCatalog;
import com.sollazo.mobileobservatoryfree.celestial.GeometryUtils;
import com.sollazo.mobileobservatoryfree.celestial.MoonPosition2;
import com.sollazo.mobileobservatoryfree.celestial.RenderBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Searches moon events (eclipses, transits, occultations, conjunctions, red spot passages).
 * </p>
 * <p>
 * The search runs in a background thread and the found events are added to the adapter.
 * </p>
 */
public class MoonEventsLoader {

  /**
   * One slot per minute: index i holds observation + (i − 40) minutes, so index 40 is the
   * observation itself and index 1499 is 1459 minutes later; initCache fills every twentieth slot,
   * ensureCached the rest on demand, and stateCache keeps the moon state for the same index.
   */
  private final com.sollazo.mobileobservatoryfree.DatePosition[] ephemerisCache = new com.sollazo.mobileobservatoryfree.DatePosition[1500];
  private final MoonPosition2[] stateCache = new MoonPosition2[1500];
  private final MoonEventsAdapter adapter;
  private final BodyCatalog ephemerisProvider;
  private final RenderBatch positionSource;
  private final ProgressBar bottomProgressBar;
  private final ProgressBar topProgressBar;
  private volatile boolean cancelled;
  private MoonEventsTask currentTask;
  /**
   * Base time of the caches, set by startLoading before each task starts and read on the
   * background thread.
   */
  private com.sollazo.mobileobservatoryfree.DatePosition observation;

  public MoonEventsLoader(Context context, MoonEventsView view, BodyCatalog ephemerisProvider,
                          RenderBatch positionSource) {
    this.adapter = (MoonEventsAdapter) view.getListView().getAdapter();
    this.ephemerisProvider = ephemerisProvider;
    this.positionSource = positionSource;
    bottomProgressBar = view.getEphemerisInformationSectionViewBottom().getProgressBar();
    topProgressBar = view.getEphemerisInformationSectionViewTop().getProgressBar();

    AnimationUtils.loadAnimation(context, R.anim.bottom_down);
    AnimationUtils.loadAnimation(context, R.anim.bottom_up);
  }

  /**
   * Computes a slot only while it is empty, by moving the provider to observation + (i − 40)
   * minutes and storing copies of that time and state, so each minute is computed at most once per
   * search.
   */
  private void ensureCached(int i) {
    if (ephemerisCache[i] == null) {
      com.sollazo.mobileobservatoryfree.DatePosition time = observation.copy();
      time.addToField(org.joda.time.DurationFieldType.minutes(), i - 40);
      ephemerisProvider.update(time, false);
      MoonPosition2 moon = ephemerisProvider.getState();
      ephemerisCache[i] = time.copy();
      stateCache[i] = moon.copy();
    }
  }

  /**
   * Wraps the found time and state in the list item for the event type; every item gets the
   * state's visibility, moon events get the moon at index moon1, and a conjunction also gets
   * moon2.
   */
  private PlanetEventInfo createEvent(EventType eventType,
                                      com.sollazo.mobileobservatoryfree.DatePosition jTimeIn, MoonPosition2 state, int moon1, int moon2) {
    switch (eventType) {
      case EclipseStart:
        return new JupiterEclipseInfo(positionSource.getItem(moon1), jTimeIn,
            PlanetEventInfo.EclipsePhase.Start, state.isVisible());
      case EclipseEnd:
        return new JupiterEclipseInfo(positionSource.getItem(moon1), jTimeIn,
            PlanetEventInfo.EclipsePhase.End, state.isVisible());
      case RedSpot:
        return new RedSpotInfo(jTimeIn, state.isVisible());
      case ShadowTransitStart:
        return new JupiterShadowTransitItem(positionSource.getItem(moon1), jTimeIn,
            PlanetEventInfo.EclipsePhase.Start, state.isVisible());
      case ShadowTransitEnd:
        return new JupiterShadowTransitItem(positionSource.getItem(moon1), jTimeIn,
            PlanetEventInfo.EclipsePhase.End, state.isVisible());
      case TransitStart:
        return new JupiterMoonTransitItem(positionSource.getItem(moon1), jTimeIn, PlanetEventInfo.EclipsePhase.Start, state.isVisible());
      case TransitEnd:
        return new JupiterMoonTransitItem(positionSource.getItem(moon1), jTimeIn, PlanetEventInfo.EclipsePhase.End, state.isVisible());
      case OccultationStart:
        return new JupiterOccultationMoonItem(positionSource.getItem(moon1), jTimeIn,
            PlanetEventInfo.EclipsePhase.Start, state.isVisible());
      case OccultationEnd:
        return new JupiterOccultationMoonItem(positionSource.getItem(moon1), jTimeIn,
            PlanetEventInfo.EclipsePhase.End, state.isVisible());
      case MoonConjunction:
        return new MoonConjunctionRow(positionSource.getItem(moon1), positionSource.getItem(moon2), jTimeIn,
            state.isVisible());
      case AllWest:
        // The all-moons events are tied to no single moon, so item 0 is passed.
        return new AllMoonsEvent(positionSource.getItem(0), jTimeIn, PlanetEventInfo.EclipsePhase.AllWest, state.isVisible());
      case AllEast:
        return new AllMoonsEvent(positionSource.getItem(0), jTimeIn, PlanetEventInfo.EclipsePhase.AllEast, state.isVisible());
    }
    return null;
  }

  /**
   * Mostly a flag of moon1 that is off in stateBefore and on in stateAfter marks a start, and the
   * reverse marks an end.
   */
  private boolean matchesTransition(EventType eventType, MoonPosition2 stateBefore,
                                    MoonPosition2 stateAfter, int moon1, int moon2) {
    switch (eventType) {
      case EclipseStart:
        // An eclipse start is not reported if the moon was in occultation before, nor an eclipse
        // end if it is in occultation after; the occultation cases exclude eclipse in the same
        // way.
        return !stateBefore.inEclipse.get(moon1) && stateAfter.inEclipse.get(moon1)
            && !stateBefore.inOccultation.get(moon1);
      case EclipseEnd:
        return stateBefore.inEclipse.get(moon1) && !stateAfter.inEclipse.get(moon1)
            && !stateAfter.inOccultation.get(moon1);
      case RedSpot:
        // The red spot event is the sample pair in which its angle goes from positive to zero or
        // below, e.g. 3 then −1.
        return stateBefore.getRedSpotAngle() > 0 && stateAfter.getRedSpotAngle() <= 0;
      case ShadowTransitStart:
        return !stateBefore.inShadowTransit.get(moon1) && stateAfter.inShadowTransit.get(moon1);
      case ShadowTransitEnd:
        return stateBefore.inShadowTransit.get(moon1) && !stateAfter.inShadowTransit.get(moon1);
      case TransitStart:
        return !stateBefore.inTransit.get(moon1) && stateAfter.inTransit.get(moon1);
      case TransitEnd:
        return stateBefore.inTransit.get(moon1) && !stateAfter.inTransit.get(moon1);
      case OccultationStart:
        return !stateBefore.inOccultation.get(moon1) && stateAfter.inOccultation.get(moon1)
            && !stateBefore.inEclipse.get(moon1);
      case OccultationEnd:
        return stateBefore.inOccultation.get(moon1) && !stateAfter.inOccultation.get(moon1)
            && !stateAfter.inEclipse.get(moon1);
      case MoonConjunction: {
        // No conjunction is reported when either moon was in occultation or eclipse at the earlier
        // sample.
        if (stateBefore.inOccultation.get(moon1)
            || stateBefore.inOccultation.get(moon2)
            || stateBefore.inEclipse.get(moon1)
            || stateBefore.inEclipse.get(moon2)) {
          return false;
        }
        // A conjunction is a swap of the two moons' order by separation, in either direction, e.g.
        // 1.5 < 2.0 before and 2.2 ≥ 2.0 after.
        if (stateBefore.positions.get(moon1).separation < stateBefore.positions.get(moon2).separation
            && stateAfter.positions.get(moon1).separation >= stateAfter.positions.get(moon2).separation) {
          return true;
        }
        if (stateBefore.positions.get(moon1).separation > stateBefore.positions.get(moon2).separation
            && stateAfter.positions.get(moon1).separation <= stateAfter.positions.get(moon2).separation) {
          return true;
        }
        return false;
      }
      case AllWest: {
        // b and a stay true only if every moon's separation is above 2 in that state, so the event
        // is the first sample where all moons pass the limit; AllEast does the same below −2.
        boolean b = true;
        boolean a = true;
        for (int i = 0; i < positionSource.getItemCount(); i++) {
          b = b & stateBefore.positions.get(i).separation > 2;
          a = a & stateAfter.positions.get(i).separation > 2;
        }
        return !b & a;
      }
      case AllEast: {
        boolean b = true;
        boolean a = true;
        for (int i = 0; i < positionSource.getItemCount(); i++) {
          b = b & stateBefore.positions.get(i).separation < -2;
          a = a & stateAfter.positions.get(i).separation < -2;
        }
        return !b & a;
      }
    }
    return false;
  }

  private ArrayList<PlanetEventInfo> computeEvents(com.sollazo.mobileobservatoryfree.DatePosition observation) {
    ArrayList<PlanetEventInfo> eventInfo = new ArrayList<PlanetEventInfo>();
    initCache(observation);

    final int PERIOD = 20;

    // Each step compares index i − 20 with i, so i from 40 to 1480 covers minutes −20 to +1440
    // around the observation.
    for (int i = 40; i < 1500; i += PERIOD) {
      searchEvent(EventType.RedSpot, eventInfo, i, 20, 0, 0);
      searchEvent(EventType.AllEast, eventInfo, i, 20, 0, 0);
      searchEvent(EventType.AllWest, eventInfo, i, 20, 0, 0);
      for (int moon1 = 0; moon1 < positionSource.getItemCount(); moon1++) {
        searchEvent(EventType.EclipseEnd, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.EclipseStart, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.ShadowTransitStart, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.ShadowTransitEnd, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.TransitStart, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.TransitEnd, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.OccultationStart, eventInfo, i, PERIOD, moon1, 0);
        searchEvent(EventType.OccultationEnd, eventInfo, i, PERIOD, moon1, 0);

        // moon2 starts above moon1, so each pair of moons is checked once, e.g. 6 pairs for 4
        // moons.
        for (int moon2 = moon1 + 1; moon2 < positionSource.getItemCount(); moon2++) {
          searchEvent(EventType.MoonConjunction, eventInfo, i, PERIOD, moon1, moon2);
        }
      }
    }

    List<Double> dates = new ArrayList<Double>();

    for (PlanetEventInfo info : eventInfo) {
      dates.add((double) (info.getLocation().getDateTime().getMillis()) / 1000.0);
    }
    GeometryUtils.sortByTime(dates, eventInfo);

    return eventInfo;
  }

  // Compares the states at start - range and start; a found transition is narrowed down
  // until the range is 1
  private void searchEvent(EventType eventType, ArrayList<PlanetEventInfo> eventInfo, int start, int range, int moon1, int moon2) {
    // Trace for a change at index 53, called with start 60 and range 20: 40–60 matches, so the
    // search restarts at 40 with range 10; 30–40 and 40–50 fail and it steps on to 50–60, which
    // matches; range 5 then finds 50–55, range 2 (5/2 in integer division) finds 52–54, and range
    // 1 finds 52–53, adding the event at index 53.
    int predecessor = start - range;
    // Pairs reaching below index 0 or past the caches are skipped, which also ends a forward walk
    // at index 1500.
    if (predecessor < 0 || start >= 1500) {
      return;
    }

    ensureCached(start);
    ensureCached(predecessor);
    MoonPosition2 stateBefore = stateCache[predecessor];
    MoonPosition2 stateAfter = stateCache[start];
    if (matchesTransition(eventType, stateBefore, stateAfter, moon1, moon2)) {
      if (range <= 1) {
        eventInfo.add(createEvent(eventType, ephemerisCache[start].copy(), stateCache[start].copy(), moon1, moon2));
      } else {
        // On a match the search restarts at the earlier sample with half the range, so it looks at
        // the half-range before that sample first and then walks forward into the matched span.
        int newStart = start - range;
        searchEvent(eventType, eventInfo, newStart, range / 2, moon1, moon2);
      }
    } else if (range < 20) {
      int newStart = start + range;
      searchEvent(eventType, eventInfo, newStart, range, moon1, moon2);
    }
  }

  /**
   * Clears both caches so no state from an earlier observation is reused, then computes 75
   * samples, every twentieth slot from 40 minutes before to 1440 minutes after the observation.
   */
  private void initCache(com.sollazo.mobileobservatoryfree.DatePosition oTime) {
    for (int i = 0; i < 1500; i++) {
      ephemerisCache[i] = null;
      stateCache[i] = null;
    }

    // Compute positions in steps of 20, the recursive search refines them later
    com.sollazo.mobileobservatoryfree.DatePosition jTime = oTime.copy();
    jTime.addToField(org.joda.time.DurationFieldType.minutes(), -40); // index 40 corresponds to the given time
    for (int i = 0; i < 1500; i += 20) {
      ephemerisProvider.update(jTime, false);
      MoonPosition2 moon = ephemerisProvider.getState();
      ephemerisCache[i] = jTime.copy();
      stateCache[i] = moon.copy();
      jTime.addToField(org.joda.time.DurationFieldType.minutes(), 20);
    }
  }

  /**
   * Starts loading events for the supplied observation information. Cancels a previous load
   * task, if there is any.
   *
   * @param date the observation information for which the events should be computed
   */
  public void startLoading(com.sollazo.mobileobservatoryfree.DatePosition date) {
    // Cancel existing task
    if (currentTask != null) {
      // A task cancelled this way reports to onCancelled instead of onPostExecute, so its events
      // are not added.
      currentTask.cancel(true);
    }

    // Set before execute, since doInBackground reads this field and not the constructor argument.
    this.observation = date;
    this.currentTask = new MoonEventsTask(date);
    this.currentTask.execute();
  }

  public enum EventType {EclipseEnd, EclipseStart, RedSpot,
    ShadowTransitStart, ShadowTransitEnd, TransitStart, TransitEnd,
    OccultationStart, OccultationEnd, MoonConjunction, AllWest, AllEast}
    // Private class for a background thread to fill the adapter

  private class MoonEventsTask extends AsyncTask<Void, Void, ArrayList<PlanetEventInfo>> {

    private MoonEventsTask(com.sollazo.mobileobservatoryfree.DatePosition date) {
    }

    @Override
    protected ArrayList<PlanetEventInfo> doInBackground(Void... params) {
      return computeEvents(observation);
    }

    @Override
    protected void onPostExecute(ArrayList<PlanetEventInfo> result) {
      // Hide progress bar
      if (bottomProgressBar != null) {
        bottomProgressBar.setVisibility(View.GONE);
        topProgressBar.setVisibility(View.GONE);
      }

      // Update adapter
      if (!isCancelled() && result != null) {
        ArrayList<PlanetEventInfo> newStars = new ArrayList<PlanetEventInfo>(result);
        for (PlanetEventInfo info : newStars) {
          adapter.add(info);
        }
        adapter.sortItems();
      }
    }

    @Override
    protected void onCancelled() {
      cancelled = true;
    }

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before the background work, so the old events vanish and the bars
      // spin while the new search runs.
      adapter.clear();
      cancelled = false;

      // Show progress bar
      if (bottomProgressBar != null) {
        bottomProgressBar.setIndeterminate(true);
        bottomProgressBar.setVisibility(View.VISIBLE);
        topProgressBar.setIndeterminate(true);
        topProgressBar.setVisibility(View.VISIBLE);
      }
    }
  }
}
