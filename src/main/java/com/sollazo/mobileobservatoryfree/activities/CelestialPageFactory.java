/*
 * Builds the tabbed detail and list pages of the observatory screens, each as a
 * SlidingTabsFragment filled with information, list, calendar and event fragments. The public
 * entry points are addObjectPages, which picks a builder from the object's activity type and hands
 * the result to the LayoutHost, and pageForType, which picks a builder from an explicit PageType
 * and only returns the page. Each builder creates the container, adds its fragments in a fixed
 * order, then attaches the host, the context and, in most cases, the starting tab index. Some
 * builders return null when a catalog is missing or a feature is disabled, and callers receive
 * that null unchanged.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.content.Context;

import java.util.Objects;

import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ConstellationObject;
import com.sollazo.mobileobservatoryfree.database.FeatureAccess;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;
import com.sollazo.mobileobservatoryfree.database.MinorPlanetCatalog;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;
import com.sollazo.mobileobservatoryfree.ephemerisview.AlternateEphemerisPage;
import com.sollazo.mobileobservatoryfree.ephemerisview.ArtificialSatelliteDataProvider;
import com.sollazo.mobileobservatoryfree.ephemerisview.ConditionalOverviewView;
import com.sollazo.mobileobservatoryfree.ephemerisview.EarthDataProvider;
import com.sollazo.mobileobservatoryfree.ephemerisview.EphemerisOverviewView;
import com.sollazo.mobileobservatoryfree.ephemerisview.MoonPositionsView;
import com.sollazo.mobileobservatoryfree.ephemerisview.MoonPositionsView2;
import com.sollazo.mobileobservatoryfree.ephemerisview.MoonSpiralView;
import com.sollazo.mobileobservatoryfree.ephemerisview.MoonSpiralView2;
import com.sollazo.mobileobservatoryfree.ephemerisview.NaturalSatelliteDataProvider;
import com.sollazo.mobileobservatoryfree.ephemerisview.OverviewEphemerisPage;
import com.sollazo.mobileobservatoryfree.ephemerisview.OverviewView;
import com.sollazo.mobileobservatoryfree.ephemerisview.PositionOverviewView;
import com.sollazo.mobileobservatoryfree.ephemerisview.SecondaryEphemerisPage;
import com.sollazo.mobileobservatoryfree.events.EventFactory;
import com.sollazo.mobileobservatoryfree.fragments.AbstractObjectListFragment;
import com.sollazo.mobileobservatoryfree.fragments.CalendarFragment;
import com.sollazo.mobileobservatoryfree.fragments.EventsFragment;
import com.sollazo.mobileobservatoryfree.fragments.InformationFragment;
import com.sollazo.mobileobservatoryfree.fragments.InformationFragment2;
import com.sollazo.mobileobservatoryfree.fragments.LocationListFragment;
import com.sollazo.mobileobservatoryfree.fragments.MenuFactory;
import com.sollazo.mobileobservatoryfree.fragments.NewObjectListFragment;
import com.sollazo.mobileobservatoryfree.fragments.ObjectListFragment2;
import com.sollazo.mobileobservatoryfree.fragments.SkyViewFragment;
import com.sollazo.mobileobservatoryfree.fragments.SolarFragment;
import com.sollazo.mobileobservatoryfree.fragments.TonightsBestEventsFragment;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;
import com.sollazo.mobileobservatoryfree.newlayout.SlidingTabsFragment;

/**
 * Stateless factory: it holds no fields besides the shared instance, so one object serves every
 * caller and every call builds a new page from its arguments alone.
 */
public final class CelestialPageFactory {
	private CelestialPageFactory(){}
	/**
	 * The private constructor makes this the only instance, reached as
	 * CelestialPageFactory.instance.
	 */
	public static final CelestialPageFactory instance = new CelestialPageFactory();

	/**
	 * Page kinds used both to tag each SlidingTabsFragment and to choose a builder. Every constant
	 * is declared with code 0, so getCode returns 0 for all nineteen of them.
	 */
	public enum PageType{
		Comet(0), Constellation(0), DeepSky(0), MeteorShower(0), MinorPlanet(0), SolarSystem(0), Star(0), Sun(0), ArtificialSatellite(0),
			NaturalSatellite(0), GalileanSatellites(0), SaturnSatellites(0), Earth(0), Tonight(0), ArtificialSatelliteList(0),
			NGCList(0), DeepSkyList(0), Events(0), Locations(0);

		/**
		 * Integer passed to LayoutHost.showSubPage by addObjectPages; it is fixed per constant
		 * when the enum is created.
		 */
		private final int code;

		PageType(int code){ this.code = code; }
		public final int getCode(){ return code;}
	}

	/**
	 * Comet detail page with three tabs in this order: ephemeris overview, calendar, single-object
	 * events. The title comes from getTableName rather than getName, and the container is tagged
	 * PageType.MinorPlanet, the same tag minorPlanetPage uses.
	 */
	private SlidingTabsFragment cometPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		// With no comet data available the method returns null before creating anything. Callers
		// must allow for that, since addObjectPages still passes the null to showSubPage.
		if (!MinorPlanetCatalog.hasComets(context))
			return null;

		// comet ephemeris
		SlidingTabsFragment tab =
			SlidingTabsFragment.Companion.newInstance(co.getTableName(context), co, PageType.MinorPlanet);
		InformationFragment2 fragment =
			InformationFragment2.newInstance(context, new OverviewEphemerisPage(co), R.drawable.ic_tab_moons, true);
		// InformationFragment2 takes its menu through setOptionsMenuInterface, whereas the
		// InformationFragment tabs elsewhere use setOptionsMenuType.
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
						EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

        // Host, context and start index are set after all tabs exist. An initialTabIndex of 2 here
        // would point at the events tab, because it was added third.
        tab.setFragmentManager(manager);
		tab.setContext(context);
		tab.setInitialFragmentIndex(initialTabIndex);
		return tab;
	}

	/**
	 * Constellation page with five tabs: ephemeris, member stars, member deep-sky objects,
	 * calendar and events. Both list tabs are filtered by the constellation's abbreviation.
	 */
	private SlidingTabsFragment constellationPage(final Context context, CelestialObject co,
												  LayoutHost manager, int initialTabIndex){
		// constellations
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.Constellation);
		InformationFragment2 fragment = InformationFragment2.newInstance(context,
						new AlternateEphemerisPage(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		//constellation stars
		AbstractObjectListFragment objectListFrag = NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.CONSTELLATION_STARS);
		ConstellationObject constellationObject;
		// Unchecked downcast: co must really be a ConstellationObject, or this line throws
		// ClassCastException before any tab is added. The abbreviation read from it scopes the
		// star list added next.
		constellationObject = (ConstellationObject) co;
		objectListFrag.setConstellationAbbreviation(constellationObject.getAbbrevName());
		tab.addFragment(objectListFrag);

		//constellation deepsky objects
		objectListFrag = NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.CONSTELLATION_DEEPSKY);
		// The deep-sky list gets the same abbreviation through a second inline cast, so both list
		// tabs always name the same constellation.
		objectListFrag.setConstellationAbbreviation(((ConstellationObject) co).getAbbrevName());
		tab.addFragment(objectListFrag);

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
						EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

		// With tabs 0 to 4 added above, an initialTabIndex of 3 would pick the calendar tab.
		tab.setInitialFragmentIndex(initialTabIndex);
		tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Deep-sky object page with three tabs (secondary ephemeris, calendar, events). Apart from the
	 * ephemeris view class it is built the same way as the star page.
	 */
	private SlidingTabsFragment deepSkyPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.DeepSky);
		InformationFragment2 fragment = InformationFragment2.newInstance(context,
				new SecondaryEphemerisPage(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
						EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

		tab.setInitialFragmentIndex(initialTabIndex);
        tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Earth page: an information tab, an optional moon list, then events; it has no calendar tab.
	 * The moon list is added when countMoons for the object's key is at least 1. solarSystemPage
	 * requires more than 1, so a body with exactly one moon gets a list tab here but would not get
	 * one there.
	 */
	private SlidingTabsFragment earthPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context),co, PageType.Earth);

		//Earth Information
		InformationFragment earthFrag = InformationFragment.newInstance(context, new EarthDataProvider(co), R.drawable.ic_tab_moons, true);
		// InformationFragment is configured with setOptionsMenuType, not the
		// setOptionsMenuInterface used on InformationFragment2.
		earthFrag.setOptionsMenuType(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(earthFrag);

		// Moons of Earth
		if (ObjectDescriptionDatabase.getInstance(context).countMoons(co.getKey()) >= 1)
			tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.getSatelliteListType(co)));

		// Earth events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
				EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		// Because the moon list is optional, the events tab sits at index 2 when the list is
		// present and at index 1 when it is not.
		tab.addFragment(eventFrag);

        tab.setFragmentManager(manager);
        tab.setInitialFragmentIndex(initialTabIndex);
		tab.setContext(context);
		return tab;

	}

	/**
	 * Meteor shower page with a single ephemeris overview tab and no calendar or events tabs, so 0
	 * is the only tab index that exists.
	 */
	private SlidingTabsFragment meteorShowerPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
        SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.MeteorShower);

		// meteor shower ephemeris
		InformationFragment2 fragment = InformationFragment2.newInstance(context, new EphemerisOverviewView(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		tab.setFragmentManager(manager);
		tab.setInitialFragmentIndex(initialTabIndex);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Minor planet page. It is built like cometPage but is guarded by the minor-planet catalog
	 * check, returning null when that catalog is absent.
	 */
	private SlidingTabsFragment minorPlanetPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		if (!MinorPlanetCatalog.hasMinorPlanets(context))
			return null;

		//minor planet ephemeris
		SlidingTabsFragment tab =
				SlidingTabsFragment.Companion.newInstance(co.getTableName(context), co, PageType.MinorPlanet);
		InformationFragment2 fragment =
				InformationFragment2.newInstance(context, new OverviewEphemerisPage(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
				EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

        tab.setFragmentManager(manager);
		tab.setContext(context);
		tab.setInitialFragmentIndex(initialTabIndex);
		return tab;
	}

	/**
	 * Natural satellite page with a single information tab driven by NaturalSatelliteDataProvider.
	 * Only the host and context are set on the container; initialTabIndex is never passed on to
	 * it.
	 */
	private SlidingTabsFragment naturalSatellitePage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.NaturalSatellite);

		// natural satellites
		InformationFragment naturalFrag =
				InformationFragment.newInstance(context, new NaturalSatelliteDataProvider(co),R.drawable.ic_tab_moons, true);
        tab.addFragment(naturalFrag);

        tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Page for a solar-system body: overview, a moon list when countMoons exceeds 1, two extra
	 * moon tabs for two particular keys, then calendar and events. The key check at the top sends
	 * the Earth key to earthPage before any tab is built here.
	 */
	private SlidingTabsFragment solarSystemPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		// Objects.equals compares the key without a null check, so a null key goes on to the
		// ordinary solar-system page.
		if (Objects.equals(co.getKey(), "ID10SolarSystem10")) // Earth gets its own page
			return earthPage(context, co, manager, initialTabIndex);

		// A delegated Earth page never reaches this point, so it gets neither the >1 moon-list
		// rule nor the calendar tab.
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.SolarSystem);

		InformationFragment2 fragment = InformationFragment2.newInstance(context,new OverviewView(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// Moon List
		if (ObjectDescriptionDatabase.getInstance(context).countMoons(co.getKey()) > 1)
			tab.addFragment(
				NewObjectListFragment.Companion.create(context, ObjectListLauncher.getSatelliteListType(co)));

		// The two keys checked here are mutually exclusive, so each adds both a positions tab and
		// a spiral tab, or neither does. Each pair uses its own menu types and view classes.
		if (Objects.equals(co.getKey(), "ID10SolarSystem5")) {   // Jupiter Special Tab
			InformationFragment moonFrag = InformationFragment.newInstance(context, new MoonPositionsView(), R.drawable.ic_tab_moons, false);
			moonFrag.setOptionsMenuType(MenuFactory.MenuType.GalileianMoonsMenu);
			// Paging is switched off on each moon-view fragment, and that is set before the
			// fragment is added to the container.
			moonFrag.setPagingEnabled(false);
			tab.addFragment(moonFrag);

			moonFrag = InformationFragment.newInstance(context, new MoonSpiralView(), R.drawable.ic_tab_moons, false);
			moonFrag.setOptionsMenuType(MenuFactory.MenuType.GalileianSpiralMenu);
			moonFrag.setPagingEnabled(false);
			tab.addFragment(moonFrag);
		} else if (Objects.equals(co.getKey(), "ID10SolarSystem6")) {     // Saturn Special Tab
			InformationFragment moonFrag = InformationFragment.newInstance(context, new MoonPositionsView2(), R.drawable.ic_tab_moons, false);
			moonFrag.setOptionsMenuType(MenuFactory.MenuType.SaturnMoonsMenu);
			moonFrag.setPagingEnabled(false);
			tab.addFragment(moonFrag);

			moonFrag = InformationFragment.newInstance(context, new MoonSpiralView2(), R.drawable.ic_tab_moons, false);
			moonFrag.setOptionsMenuType(MenuFactory.MenuType.SaturnSpiralMenu);
			moonFrag.setPagingEnabled(false);
			tab.addFragment(moonFrag);
		}

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		// The calendar's index depends on the optional tabs before it. With a moon list and the
		// two extra tabs it is 4 (overview 0, list 1, positions 2, spiral 3); with neither it is
		// 1.
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
				EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

        tab.setFragmentManager(manager);
        tab.setContext(context);
        tab.setInitialFragmentIndex(initialTabIndex);
		return tab;
	}

	/**
	 * Star page: conditional overview, calendar, events. The overview is built from
	 * ConditionalOverviewView around the same object.
	 */
	private SlidingTabsFragment starPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.Star);
		InformationFragment2 fragment = InformationFragment2.newInstance(context, new ConditionalOverviewView(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
				EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

        tab.setFragmentManager(manager);
        tab.setInitialFragmentIndex(initialTabIndex);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Sun page with five tabs in order: position overview, solar activity, calendar, single-object
	 * events and solar eclipses.
	 */
	private SlidingTabsFragment sunPage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.Sun);
		InformationFragment2 fragment = InformationFragment2.newInstance(context,
				new PositionOverviewView(co), R.drawable.ic_tab_moons, true);
		fragment.setOptionsMenuInterface(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// Solar Activity
		SolarFragment solarFrag = SolarFragment.newInstance(context);
		// SolarFragment is built from the context alone, so its content does not depend on co.
		tab.addFragment(solarFrag);

		// Calendar Fragment
		CalendarFragment calFrag = CalendarFragment.newInstance(context, co, null);
		tab.addFragment(calFrag);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
						EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

		// solar eclipses
		EventsFragment eclipseFrag = EventsFragment.newInstance(context, true,
						EventFactory.EventType.SOLAR_ECLIPSE_EVENTS, co.getKey(), R.raw.help_eclipses);
		// A second EventsFragment for the same key, this time with the eclipse event type and its
		// own help resource. The sun's tab indices run 0 to 4, with eclipses last.
		tab.addFragment(eclipseFrag);

		tab.setInitialFragmentIndex(initialTabIndex);
        tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Page for tonight's best objects, not tied to one object. It has nine tabs: the overall best
	 * list, today's events, then seven category lists from solar system to stars.
	 */
	public SlidingTabsFragment tonightPage(final Context context, LayoutHost manager, int initialTabIndex) {
		// The null object argument marks this page as not belonging to any single celestial
		// object.
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.Tonight),null, PageType.Tonight);
        tab.addFragment(
            ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST));
		// The second tab uses TonightsBestEventsFragment with ALL_OBJECT_EVENTS_TODAY and a null
		// key, whereas the per-object pages pass true and the object's key to EventsFragment.
		TonightsBestEventsFragment events = TonightsBestEventsFragment.newInstance(
						context,
						false,
						EventFactory.EventType.ALL_OBJECT_EVENTS_TODAY,
						null, R.raw.help_events); // current events
		tab.addFragment(events);
		tab.addFragment(ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_SOLARSYSTEM));
		tab.addFragment(ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_DEEPSKY));
		tab.addFragment(ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_DEEPSKY_CLUSTERS));
		tab.addFragment(ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_DEEPSKY_NEBULAE));
		tab.addFragment(ObjectListFragment2.Companion.create(context,ObjectListLauncher.ObjectListType.TONIGHTS_BEST_DEEPSKY_GALAXIES));
		tab.addFragment(ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_CONSTELLATIONS));
		tab.addFragment(ObjectListFragment2.Companion.create(context, ObjectListLauncher.ObjectListType.TONIGHTS_BEST_STARS));
		tab.setFragmentManager(manager);
        tab.setInitialFragmentIndex(initialTabIndex);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Builds the page for an object from its own activity type and shows it through
	 * manager.showSubPage. Types without a branch, and builders that refuse (for example, no
	 * comets or a disabled feature), leave tab null, and the null is shown anyway.
	 */
	public void addObjectPages(Context context, CelestialObject celestialObject, LayoutHost manager, int initialTabIndex) {
		// A null host or object ends the call without building or showing anything. This is the
		// only null check in the class.
		if (manager == null || celestialObject == null) return;
		SlidingTabsFragment tab = null;
		// getActivityType is read here and again for the page code below, so both reads must give
		// the same PageType. GalileanSatellites, SaturnSatellites, Tonight,
		// ArtificialSatelliteList, NGCList and Events have no branch here; use pageForType for
		// those.
		switch (celestialObject.getActivityType()) {
			case Comet:
			 tab = cometPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case Constellation:
			 tab = constellationPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case DeepSky:
			 tab = deepSkyPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case Earth:
			 tab = earthPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case MeteorShower:
			 tab = meteorShowerPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case MinorPlanet:
			 tab = minorPlanetPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case SolarSystem:
			 tab = solarSystemPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case ArtificialSatellite:
			 tab = artificialSatellitePage(context, celestialObject, manager, initialTabIndex);
			 break;
			case NaturalSatellite:
			 tab = naturalSatellitePage(context, celestialObject, manager, initialTabIndex);
			 break;
			case Star:
			 tab = starPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case Sun:
			 tab = sunPage(context, celestialObject, manager, initialTabIndex);
			 break;
			case DeepSkyList:
			 // initialTabIndex is passed as both tabIndex and initialTabIndex; only tabIndex
			 // reaches setInitialFragmentIndex inside deepSkyListPage.
			 tab = deepSkyListPage(context, initialTabIndex, manager, initialTabIndex);
			 break;
			case Locations:
				// The locations page takes only the context, so the host and the start index are
				// not passed to it.
				tab = locationsPage(context);
				break;
			// The unlisted types fall through with tab still null.
			default:
			  //no special implementation
		}
		// Every PageType has code 0, so this always passes 0 as the code, whatever the page kind.
		manager.showSubPage(tab, celestialObject.getActivityType().getCode());
	}

	/**
	 * Artificial satellite page: a data tab with the ephemeris icon, then events. When
	 * FeatureAccess reports the feature as disabled it returns null before building anything.
	 */
	public SlidingTabsFragment artificialSatellitePage(final Context context, CelestialObject co, LayoutHost manager, int initialTabIndex) {
		if (!FeatureAccess.instance.isEnabled(context))
			return null;

		SlidingTabsFragment tab =
				SlidingTabsFragment.Companion.newInstance(co.getName(context), co, PageType.ArtificialSatellite);
		InformationFragment fragment =
				InformationFragment.newInstance(context, new ArtificialSatelliteDataProvider(co), R.drawable.ic_tab_ephemeris, true);
		// setRetainInstance(true) asks the Android fragment framework to keep this fragment
		// instance across configuration changes such as rotation. No other fragment in this class
		// sets it.
		fragment.setRetainInstance(true);
		fragment.setOptionsMenuType(MenuFactory.MenuType.CenteringMenu);
		tab.addFragment(fragment);

		// object events
		EventsFragment eventFrag = EventsFragment.newInstance(context, true,
				EventFactory.EventType.SINGLE_OBJECT_EVENTS, co.getKey(), R.raw.help_events);
		tab.addFragment(eventFrag);

		tab.setInitialFragmentIndex(initialTabIndex);
        tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}

	/**
	 * One-tab list of artificial satellites with no associated object. Only the host and context
	 * are set; initialTabIndex is not passed on.
	 */
	public SlidingTabsFragment artificialSatelliteListPage(final Context context, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.ArtificialSatellites),null, PageType.ArtificialSatelliteList);

		// List of artificial satellites
		tab.addFragment(
				NewObjectListFragment.Companion.create(context,
						ObjectListLauncher.ObjectListType.ARTIFICIAL_SATELLITES));

        tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Returns, without showing it, the page for an explicit type. Every one of the nineteen
	 * PageType constants has a branch. The per-object branches call co.getName or co.getTableName,
	 * so co must be non-null for them; the list branches ignore co.
	 */
	public SlidingTabsFragment pageForType(final Context context, CelestialObject co, PageType type, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab;
		// A null type throws NullPointerException from the enum switch itself, before any branch
		// runs.
		switch (type) {
			case Comet:
				tab = cometPage(context, co, manager, initialTabIndex);
				break;
			case Constellation:
				tab = constellationPage(context, co, manager, initialTabIndex);
				break;
			case DeepSky:
				tab = deepSkyPage(context, co, manager,	initialTabIndex);
				break;
			case MeteorShower:
				tab = meteorShowerPage(context, co,	manager, initialTabIndex);
				break;
			case MinorPlanet:
				tab = minorPlanetPage(context, co, manager,	initialTabIndex);
				break;
			case SolarSystem:
				tab = solarSystemPage(context, co, manager,	initialTabIndex);
				break;
			case Earth:
				tab = earthPage(context, co, manager, initialTabIndex);
				break;
			case Star:
				tab = starPage(context, co, manager, initialTabIndex);
				break;
			case Sun:
				tab = sunPage(context, co, manager, initialTabIndex);
				break;
			case ArtificialSatellite:
				tab = artificialSatellitePage(context, co, manager,	initialTabIndex);
				break;
			case NaturalSatellite:
				tab = naturalSatellitePage(context, co,	manager, initialTabIndex);
				break;
			case GalileanSatellites:
				// The satellite, tonight, artificial-satellite, NGC and events list pages always
				// open at index 0 here, whatever initialTabIndex is. Only DeepSkyList passes the
				// caller's index through.
				tab = galileanSatellitesPage(context, manager, 0);
				break;
			case SaturnSatellites:
				tab = saturnSatellitesPage(context, manager, 0);
				break;
			case Tonight:
				tab = tonightPage(context, manager, 0);
				break;
			case ArtificialSatelliteList:
				tab = artificialSatelliteListPage(context, manager, 0);
				break;
			case NGCList:
				tab = ngcListPage(context, manager, 0);
				break;
			case DeepSkyList:
				tab = deepSkyListPage(context, initialTabIndex, manager, initialTabIndex);
				break;
			case Events:
				tab = eventsPage(context, manager, null, 0);
				break;
			case Locations:
				tab = locationsPage(context);
				break;
			// Reached only if a constant without a branch is added to PageType, and then the
			// method returns null.
			default:
				tab = null;
		}
		return tab;
	}

	/**
	 * Nine deep-sky type lists in a fixed order: globular and open clusters, three nebula kinds,
	 * three galaxy kinds, supernova remnants. For example, a tabIndex of 2 points at the gas
	 * nebula list and 8 at supernova remnants.
	 */
	public SlidingTabsFragment deepSkyListPage(final Context context, int tabIndex, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.DeepSkyTypes), null, PageType.DeepSkyList);

		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.GLOBULAR_CLUSTER));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.OPEN_CLUSTER));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.GAS_NEBULA));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.NEBULA_OPEN_CLUSTER));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.PLANETARY_NEBULA));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.SPIRAL_GALAXY));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.ELLIPTICAL_GALAXY));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.IRR_GALAXY));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.SUPERNOVA_REMNANT));

		// Only tabIndex reaches setInitialFragmentIndex; the initialTabIndex parameter is never
		// read.
		tab.setInitialFragmentIndex(tabIndex);
        tab.setFragmentManager(manager);
		tab.setContext(context);
		return tab;
	}	
	
	/**
	 * Single-tab page listing events for all objects, with a null key and false as the flag that
	 * per-object pages set to true. The skyview argument is accepted but never read.
	 */
	public SlidingTabsFragment eventsPage(final Context context, LayoutHost manager, SkyViewFragment skyview, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.Events),null, PageType.Events);
		EventsFragment events = EventsFragment.newInstance(context, false,
				EventFactory.EventType.ALL_OBJECT_EVENTS,
				null, R.raw.help_events); // current events
		tab.addFragment(events);
		tab.setFragmentManager(manager);
        tab.setInitialFragmentIndex(initialTabIndex);
		tab.setContext(context);
		return tab;
	}

	/**
	 * Standalone page with the same two moon tabs that solarSystemPage adds for its first special
	 * key, without the overview, list, calendar or events tabs.
	 */
	public SlidingTabsFragment galileanSatellitesPage(final Context context, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.JupiterMoons),null, PageType.GalileanSatellites);

		// Galilean Satellites
		InformationFragment moonFrag = InformationFragment.newInstance(context, new MoonPositionsView(), R.drawable.ic_tab_moons, false);
		moonFrag.setOptionsMenuType(MenuFactory.MenuType.GalileianMoonsMenu);
		moonFrag.setPagingEnabled(false);
		tab.addFragment(moonFrag);
		moonFrag = InformationFragment.newInstance(context, new MoonSpiralView(), R.drawable.ic_tab_moons, false);
		moonFrag.setOptionsMenuType(MenuFactory.MenuType.GalileianSpiralMenu);
		moonFrag.setPagingEnabled(false);
		tab.addFragment(moonFrag);

		tab.setContext(context);
		tab.setInitialFragmentIndex(initialTabIndex);
		// Paging is switched off on the container as well as on each moon fragment. The Jupiter
		// and Saturn tabs inside solarSystemPage disable it only per fragment.
		tab.setPagingEnabled(false);
		tab.setFragmentManager(manager);
		return tab;
	}

	/**
	 * Location page with History and Saved lists; the local variable named manager is the tab
	 * container itself. No host or context is set on it, so it opens at index 0 (History) every
	 * time.
	 */
	public SlidingTabsFragment locationsPage(Context context) {
		SlidingTabsFragment manager = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.Position),null, PageType.Locations);
		// Header display and full span are set only on this page in the class; no other builder
		// calls these setters.
		manager.setShowHeader(true);
		manager.addFragment(LocationListFragment.Companion.create(context, LocationDatabase.LocationTable.History));
		manager.addFragment(LocationListFragment.Companion.create(context, LocationDatabase.LocationTable.Saved));
		manager.setInitialFragmentIndex(0);
        manager.setFullSpan(true);
		return manager;
	}

	/**
	 * NGC catalog split into four list tabs, each named for its starting number (NGC0001, NGC2001,
	 * NGC4001, NGC6001) and added in that order.
	 */
	public SlidingTabsFragment ngcListPage(final Context context, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.NGC),null, PageType.NGCList);
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.NGC0001));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.NGC2001));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.NGC4001));
		tab.addFragment(NewObjectListFragment.Companion.create(context, ObjectListLauncher.ObjectListType.NGC6001));
		tab.setFragmentManager(manager);
		tab.setContext(context);
        tab.setInitialFragmentIndex(initialTabIndex);
		return tab;
	}

	/**
	 * Saturn counterpart of galileanSatellitesPage, with the numbered view classes and the Saturn
	 * menu types.
	 */
	public SlidingTabsFragment saturnSatellitesPage(final Context context, LayoutHost manager, int initialTabIndex) {
		SlidingTabsFragment tab = SlidingTabsFragment.Companion.newInstance(context.getString(R.string.SaturnMoons),null, PageType.SaturnSatellites);

		// Saturn Satellites
		InformationFragment moonFrag = InformationFragment.newInstance(context, new MoonPositionsView2(), R.drawable.ic_tab_moons, false);
		moonFrag.setOptionsMenuType(MenuFactory.MenuType.SaturnMoonsMenu);
		moonFrag.setPagingEnabled(false);
		tab.addFragment(moonFrag);

		moonFrag = InformationFragment.newInstance(context, new MoonSpiralView2(), R.drawable.ic_tab_moons, false);
		moonFrag.setOptionsMenuType(MenuFactory.MenuType.SaturnSpiralMenu);
		moonFrag.setPagingEnabled(false);
		tab.addFragment(moonFrag);

		tab.setFragmentManager(manager);
		tab.setContext(context);
		tab.setInitialFragmentIndex(initialTabIndex);
		// As on the Jupiter page, container paging is turned off after the host, context and index
		// have been set.
		tab.setPagingEnabled(false);
		return tab;
	}
}
