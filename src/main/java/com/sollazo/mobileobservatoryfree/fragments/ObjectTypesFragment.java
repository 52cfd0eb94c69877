/*
 * Builds a scrollable menu of celestial object categories in which each entry either opens a list
 * fragment for one ObjectListLauncher.ObjectListType through the host's LayoutHost, or opens a
 * purchase dialog for entries marked pro-only. onCreateView inflates the layout once and caches it
 * in rootView, so any later call returns the same, already populated view. At build time the five
 * SubMenuStructure fields receive the current fragmentManagerView, the pageModel and one shared
 * ScrollView; setModel and setFragmentManager push later changes into them, but only once the view
 * exists. The tab's name, icon, title, help resource and tab index 8 are set both by newInstance
 * and again in onViewStateRestored. Moon counts come from ObjectDescriptionDatabase while the menu
 * is built.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.database.ObjectDescriptionDatabase;
import com.sollazo.mobileobservatoryfree.draw.MenuItem;
import com.sollazo.mobileobservatoryfree.draw.ProFeatureDialogs;
import com.sollazo.mobileobservatoryfree.draw.SubMenuStructure;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

public class ObjectTypesFragment extends AbstractSubPageFragment {
	/**
	 * The five submenus stay null until onCreateView runs; setModel and setFragmentManager test
	 * only naturalSatellitesMenu and rely on all five being assigned together in the same pass.
	 */
	SubMenuStructure naturalSatellitesMenu;
	SubMenuStructure minorPlanetsMenu;
	SubMenuStructure starsMenu;
	SubMenuStructure deepSkyTypesMenu;
	SubMenuStructure deepSkyCatalogsMenu;
	/**
	 * Holds the inflated menu after the first onCreateView; later calls return it as is, so
	 * submenu items and click listeners are added only once.
	 */
	View rootView;
	/**
	 * Forms the database key from the planet ID, e.g. 5 gives "ID10SolarSystem5", and asks for
	 * that body's satellite count; the count picks the plural form of NumberOfMoons and is also
	 * passed as both format arguments. Needs getContext() to be non-null, so it may only run while
	 * the fragment is attached.
	 */
	private String moonCountText(int planetID) {
		ObjectDescriptionDatabase db = ObjectDescriptionDatabase.getInstance(getContext());
		int numberOfMoons = db.getNumberOfSatellites("ID10SolarSystem"+planetID);
		return getContext().getResources().getQuantityString(R.plurals.NumberOfMoons, db.getNumberOfSatellites("ID10SolarSystem"+planetID), numberOfMoons,numberOfMoons);
	}
	/**
	 * Registers the tab identity with the base class from an explicit context, because
	 * getContext() is still null on a fragment that is not yet attached.
	 */
	private void initTabInfo(Context context) {
		super.init(context, "ObjectTypesFragment", R.drawable.ic_tab_menu, R.string.ObjectTypes,
				R.raw.help_object_types);
		tabIndex=8;
	}
	/**
	 * The factory path: it attaches an empty argument Bundle and sets tab info from the caller's
	 * context before the fragment is added anywhere.
	 */
	public static ObjectTypesFragment newInstance(Context context) {
		Bundle args = new Bundle();
		ObjectTypesFragment fragment = new ObjectTypesFragment();
		fragment.setArguments(args);
		fragment.initTabInfo(context);
		return fragment;
	}

	/**
	 * The menu shows nothing that depends on date or position, so date updates are ignored.
	 */
	@Override
	public void setCurrentDate(DatePosition datePosition, boolean repaint) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d("ObjectTypesFragment", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	/**
	 * A fragment that the framework recreates is built through its no-argument constructor and
	 * skips newInstance, so the tab identity and tabIndex are set again here from the now attached
	 * context, and the default shared preferences are loaded again.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		super.init(getContext(), "ObjectTypesFragment", R.drawable.ic_tab_menu, R.string.ObjectTypes,R.raw.help_object_types);
		tabIndex=8;
		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	/**
	 * Before the view exists the submenus are null, and onCreateView hands them pageModel itself;
	 * after that, a new model must be forwarded to all five here, or their items would keep
	 * opening lists with the old model. Returns this so calls can be chained.
	 */
	@Override
	public AbstractSubPageFragment setModel(DatePositionModel model) {
		if(naturalSatellitesMenu!=null) {
			naturalSatellitesMenu.setModel(model);
			minorPlanetsMenu.setModel(model);
			starsMenu.setModel(model);
			deepSkyTypesMenu.setModel(model);
			deepSkyCatalogsMenu.setModel(model);
		}
		super.setModel(model);
		return this;
	}
	/**
	 * Same pattern as setModel: forwards the host to the five submenus only once they exist, then
	 * stores it in the base class. Returns this for chaining.
	 */
	@Override
	public AbstractSubPageFragment setFragmentManager(LayoutHost fragmentManager) {
		if(naturalSatellitesMenu!=null) {
			naturalSatellitesMenu.setMyFragmentManager(fragmentManager);
			minorPlanetsMenu.setMyFragmentManager(fragmentManager);
			starsMenu.setMyFragmentManager(fragmentManager);
			deepSkyTypesMenu.setMyFragmentManager(fragmentManager);
			deepSkyCatalogsMenu.setMyFragmentManager(fragmentManager);
		}
		super.setFragmentManager(fragmentManager);
		return this;
	}
	/**
	 * The lambda reads fragmentManagerView and pageModel when the item is clicked, not when it is
	 * bound, so values replaced later through setFragmentManager or setModel still apply to these
	 * standalone items.
	 */
	private void bindObjectTypeClick(View view, ObjectListLauncher.ObjectListType type) {
		view.setOnClickListener(l -> {
			fragmentManagerView.showFragment(ObjectListLauncher.createFragment(getContext(), type, pageModel, fragmentManagerView), 0);
		});
	}

	/**
	 * Shows the purchase dialog through the fragment's own getFragmentManager() under the tag
	 * "purchaseProVersionDialogFragment", not through fragmentManagerView, so no list page is
	 * pushed.
	 */
	private void bindProUpsellClick(View view) {
		view.setOnClickListener(l -> {
			ProFeatureDialogs.Companion.newInstance().show(getFragmentManager(), "purchaseProVersionDialogFragment");
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the menu only on the first call; a repeated onCreateView skips the whole block,
		// because re-running it would add duplicate items to the submenus.
		if(rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.object_types_fragment_subscribed_free,null);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// This one ScrollView is handed to every submenu.
			ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
			MenuItem solarSystemItem = rootView.findViewById(R.id.menuItemSolarSystem);

			naturalSatellitesMenu = (SubMenuStructure)rootView.findViewById(R.id.subMenuStructureNaturalSatellites);
			naturalSatellitesMenu.setMyFragmentManager(fragmentManagerView);
			naturalSatellitesMenu.setModel(pageModel);
			naturalSatellitesMenu.setScrollView(scrollView);
			naturalSatellitesMenu.setTopItemDetails(R.drawable.icon_natural_satellites,R.string.NaturalSatellites, R.string.NaturalSatellitesDescription,-1);
			naturalSatellitesMenu.addItemByResource(R.drawable.icon_natural_satellites,R.string.AllNaturalSatellites, R.string.AllNaturalSatellitesDescription,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES, -1);
			// Planet IDs used for the moon counts here: 10 Earth, 4 Mars, then 5 Jupiter through 9
			// Pluto in order. Each call queries the database separately while the view is built.
			String moonCount = moonCountText(10);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_earth, getContext().getString(R.string.Earth), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_EARTH, -1);
			moonCount = moonCountText(4);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_mars, getContext().getString(R.string.Mars), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_MARS, -1);

			moonCount = moonCountText(5);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_jupiter, getContext().getString(R.string.Jupiter), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_JUPITER, -1);
			moonCount = moonCountText(6);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_saturn, getContext().getString(R.string.Saturn), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_SATURN, -1);
			moonCount = moonCountText(7);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_uranus, getContext().getString(R.string.Uranus), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_URANUS, -1);
			moonCount = moonCountText(8);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_neptune, getContext().getString(R.string.Neptune), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_NEPTUNE, -1);
			moonCount = moonCountText(9);
			naturalSatellitesMenu.addItemByText(R.drawable.small_image_pluto, getContext().getString(R.string.Pluto), moonCount,ObjectListLauncher.ObjectListType.NATURAL_SATELLITES_PLUTO, -1);

			MenuItem cometsItem = rootView.findViewById(R.id.menuItemComets);
			MenuItem meteorShowersItem=  rootView.findViewById(R.id.menuItemMeteorShowers);
			MenuItem menuItemConstellation = rootView.findViewById(R.id.menuItemConstellation);
			MenuItem artificialSatellitesItem = rootView.findViewById(R.id.menuItemArtificialSatellites);

			minorPlanetsMenu = (SubMenuStructure)rootView.findViewById(R.id.subMenuStructureMinorPlanets);
			minorPlanetsMenu.setMyFragmentManager(fragmentManagerView);
			minorPlanetsMenu.setModel(pageModel);
			minorPlanetsMenu.setScrollView(scrollView);
			minorPlanetsMenu.setTopItemDetails(R.drawable.icon_minorplanets, R.string.MinorPlanets, R.string.MinorPlanetsDescription,-1);
			minorPlanetsMenu.addItemByResource(R.drawable.icon_minor_planet_bright_on,R.string.BrightMinorPlanets, R.string.BrightMinorPlanetsDescription,ObjectListLauncher.ObjectListType.MINOR_PLANETS_BRIGHT, -1);
			minorPlanetsMenu.addItemByResource(R.drawable.icon_minor_planet_near_on,R.string.NearEarthAsteroids, R.string.NearEarthAsteroidsDescription,ObjectListLauncher.ObjectListType.MINOR_PLANETS_NEAR, -1);
			minorPlanetsMenu.addItemByResource(R.drawable.icon_minor_planet_far_on,R.string.Transneptunians, R.string.TransneptuniansDescription,ObjectListLauncher.ObjectListType.MINOR_PLANETS_FAR, -1);
			// Stars
			starsMenu = (SubMenuStructure)rootView.findViewById(R.id.subMenuStructureStars);
			starsMenu.setMyFragmentManager(fragmentManagerView);
			starsMenu.setScrollView(scrollView);
			starsMenu.setModel(pageModel);
			starsMenu.setTopItemDetails(R.drawable.icon_star, R.string.Stars, R.string.StarsDescription,-1);
			starsMenu.addItemByResource(R.drawable.icon_brightest_stars_on,R.string.BrightStars, R.string.BrightStarsDescription,ObjectListLauncher.ObjectListType.STARS_BRIGHT, -1);
			starsMenu.addItemByResource(R.drawable.icon_brightest_stars_on,R.string.NearbyStars, R.string.NearbyStarsLongDescription,ObjectListLauncher.ObjectListType.STARS_NEARBY, -1);
			// Binary and variable stars are plain MenuItems, not submenu entries; their subtitle
			// reads OnlyInProVersion and a click opens the purchase dialog instead of a list.
			MenuItem binaryStars= rootView.findViewById(R.id.subMenuStructureBinaryStars);
			binaryStars.setTitleAndSubTitleResources(R.drawable.icon_binary_on, R.string.Binaries, R.string.OnlyInProVersion);
			bindProUpsellClick(binaryStars);
			MenuItem variableStars= rootView.findViewById(R.id.subMenuStructureVariableStars);
			variableStars.setTitleAndSubTitleResources(R.drawable.icon_star_variable, R.string.VariableStars, R.string.OnlyInProVersion);
			bindProUpsellClick(variableStars);

			// Dwarf planets
			MenuItem dwarfPlanets= rootView.findViewById(R.id.menuItemDwarfPlanets);
			// Dwarf planets sit outside the submenus as a single item that opens its list
			// directly.
			dwarfPlanets.setTitleAndSubTitleResources(R.drawable.icon_dwarf_planets, R.string.DwarfPlanets, R.string.DwarfPlanetsDescription);
			bindObjectTypeClick(dwarfPlanets, ObjectListLauncher.ObjectListType.DWARF_PLANETS);

			deepSkyTypesMenu = (SubMenuStructure)rootView.findViewById(R.id.subMenuStructureDeepSkyTypes);
			deepSkyTypesMenu.setMyFragmentManager(fragmentManagerView);
			deepSkyTypesMenu.setModel(pageModel);
			deepSkyTypesMenu.setScrollView(scrollView);
			deepSkyTypesMenu.setTopItemDetails(R.drawable.icon_deep_sky_types, R.string.DeepSkyTypes, R.string.DeepSkyTypesDescription,-1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_globular_clusters,R.string.GlobularClusters, R.string.GlobularClustersDescription,ObjectListLauncher.ObjectListType.GLOBULAR_CLUSTER, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_open_clusters,R.string.OpenClusters, R.string.OpenClustersDescription,ObjectListLauncher.ObjectListType.OPEN_CLUSTER, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_nebula,R.string.GasNebulae, R.string.GasNebulaeDescription,ObjectListLauncher.ObjectListType.GAS_NEBULA, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_nebulae_cluster,R.string.NebulaeClusters, R.string.NebulaeClustersDescription,ObjectListLauncher.ObjectListType.NEBULA_OPEN_CLUSTER, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_planetary_nebula,R.string.PlanetaryNebulae, R.string.PlanetaryNebulaeDescription,ObjectListLauncher.ObjectListType.PLANETARY_NEBULA, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_spiral_galaxy,R.string.SpiralGalaxies, R.string.SpiralGalaxiesDescription,ObjectListLauncher.ObjectListType.SPIRAL_GALAXY, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_elliptical_galaxy,R.string.EllipticalGalaxies, R.string.EllipticalGalaxiesDescription,ObjectListLauncher.ObjectListType.ELLIPTICAL_GALAXY, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_irregular_galaxy,R.string.IrregularGalaxies, R.string.IrregularGalaxiesDescription,ObjectListLauncher.ObjectListType.IRR_GALAXY, -1);
			deepSkyTypesMenu.addItemByResource(R.drawable.icon_category_sn_remnant,R.string.SuperNovaRemnants, R.string.SuperNovaRemnantsDescription,ObjectListLauncher.ObjectListType.SUPERNOVA_REMNANT, -1);

			// findViewById is generic here, so no cast is needed; the same setup order as the
			// other submenus follows.
			deepSkyCatalogsMenu = rootView.findViewById(R.id.subMenuStructureDeepSkyCatalogs);
			deepSkyCatalogsMenu.setMyFragmentManager(fragmentManagerView);
			deepSkyCatalogsMenu.setModel(pageModel);
			deepSkyCatalogsMenu.setScrollView(scrollView);
			deepSkyCatalogsMenu.setTopItemDetails(R.drawable.icon_messier, R.string.DeepSkyCatalogs, R.string.DeepSkyCatalogsDescription,-1);
			deepSkyCatalogsMenu.addItemByResource(R.drawable.icon_messier_on,R.string.Messier, R.string.MessierDescription,ObjectListLauncher.ObjectListType.MESSIER, -1);
			deepSkyCatalogsMenu.addItemByResource(R.drawable.icon_caldwell_on,R.string.Caldwell, R.string.CaldwellDescription,ObjectListLauncher.ObjectListType.CALDWELL, -1);
			deepSkyCatalogsMenu.addItemByResource(R.drawable.icon_treasures,R.string.HiddenTreasures, R.string.HiddenTreasuresDescription,ObjectListLauncher.ObjectListType.TREASURES, -1);
			deepSkyCatalogsMenu.addItemByResource(R.drawable.icon_ngc,R.string.NGC, R.string.NGCDescription0001,ObjectListLauncher.ObjectListType.NGC, -1);


			// The standalone items receive their icon, title and subtitle here and their click
			// targets just below; since the listeners read their fields only at click time, the
			// order of these two groups does not matter.
			solarSystemItem.setTitleAndSubTitleResources(R.drawable.icon_solarsystem,R.string.TheSolarSystem, R.string.SolarSystemDescription);
			cometsItem.setTitleAndSubTitleResources(R.drawable.icon_comet,R.string.BrightComets, R.string.CometsDescription);
			meteorShowersItem.setTitleAndSubTitleResources(R.drawable.icon_meteorshowers,R.string.MeteorShowers, R.string.MeteorShowersDescription);
			menuItemConstellation.setTitleAndSubTitleResources(R.drawable.icon_constellation,R.string.Constellations, R.string.ConstellationsDescription);
			artificialSatellitesItem.setTitleAndSubTitleResources(R.drawable.icon_artificial_satellite,R.string.ArtificialSatellites, R.string.ArtificialSatellitesDescription);

			bindObjectTypeClick(solarSystemItem, ObjectListLauncher.ObjectListType.SOLAR_SYSTEM);
			bindObjectTypeClick(cometsItem, ObjectListLauncher.ObjectListType.COMETS);
			bindObjectTypeClick(artificialSatellitesItem, ObjectListLauncher.ObjectListType.ARTIFICIAL_SATELLITES);
			bindObjectTypeClick(meteorShowersItem, ObjectListLauncher.ObjectListType.METEOR_SHOWERS);
			bindObjectTypeClick(menuItemConstellation, ObjectListLauncher.ObjectListType.CONSTELLATIONS);
		}
		// On the first call this returns the freshly built menu, and on any later call the same
		// cached instance with its items and listeners.
		return rootView;
	}
}
