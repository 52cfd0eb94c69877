/*
 * Gives each of the app's own menu tiles six fixed values, passed to the constructor in one order:
 * a title string id, a description string id, a CelestialObjectInfoView, a FragmentKind, an
 * ActionType and a MenuAction. Each getter hands back one of them unchanged, while getColorResId
 * and getExtraPairs return the same constant for every tile. The constants are built once when the
 * enum loads and no field is ever reassigned, so a tile's values stay fixed for the life of the
 * process. Titles and descriptions are resource ids, not text, so whoever shows them resolves them
 * against its own resources.
 */
package com.sollazo.mobileobservatoryfree.draw;

import com.sollazo.mobileobservatoryfree.ActionType;
import com.sollazo.mobileobservatoryfree.FragmentKind;
import com.sollazo.mobileobservatoryfree.R;

/**
 * The app's own menu tiles (the drawer pages that can be put on the menu page and the home
 * tabs): title, description, icon, the page a tap opens and how it is opened. The menu items
 * database keeps a tile's type by its ordinal, so new types are added at the end.
 */
public enum MenuItemType {
	/**
	 * Declaration order sets the ordinals: SkyViewPhoto is 0 and UpgradeToPro, the 35th constant,
	 * is 34, so moving or removing a line changes which tile a stored number stands for. Titles
	 * repeat across constants (SkyView here and in SkyViewCardboard, TheSolarSystem in both
	 * solar-system tiles), so a title id alone does not identify a type.
	 */
	SkyViewPhoto(R.string.SkyView, R.string.NaturalSkyViewHelp, CelestialObjectInfoView.SkyView, FragmentKind.SkyViewPhoto, ActionType.ChangeFragment, MenuAction.Map),
	LiveMode(R.string.LiveView, R.string.NaturalSkyViewHelp, CelestialObjectInfoView.SkyView, FragmentKind.LiveMode, ActionType.ChangeFragmentLiveView, MenuAction.Map),
	PlanispherePhoto(R.string.Planisphere, R.string.Planisphere, CelestialObjectInfoView.SkyView, FragmentKind.PlanispherePhoto, ActionType.ChangeFragment, MenuAction.Map),
	AugmentedSkyView(R.string.AugmentedSkyView, R.string.AugmentedSkyViewHelp, CelestialObjectInfoView.SkyView, FragmentKind.AugmentedSkyView, ActionType.ChangeFragment, MenuAction.Map),
	SolarSystem3DPhoto(R.string.TheSolarSystem, R.string.SolarSystemDescription, CelestialObjectInfoView.SolarSystem, FragmentKind.SolarSystem3DPhoto, ActionType.ChangeFragment, MenuAction.Map),
	/**
	 * Both cardboard tiles and ExcitingMoments use OnlyInProVersion as their description, and
	 * UpgradeToPro uses it as its title, while each keeps its own FragmentKind.
	 */
	SkyViewCardboard(R.string.SkyView, R.string.OnlyInProVersion, CelestialObjectInfoView.SkyView, FragmentKind.SkyViewCardboard, ActionType.ChangeFragment, MenuAction.Map),
	SolarSystem3DCardboard(R.string.TheSolarSystem, R.string.OnlyInProVersion, CelestialObjectInfoView.SolarSystem, FragmentKind.SolarSystem3DCardboard, ActionType.ChangeFragment, MenuAction.Map),
	/**
	 * Events and Notifications share EventsSettingsDescription as their description.
	 */
	Events(R.string.Events, R.string.EventsSettingsDescription, CelestialObjectInfoView.Events, FragmentKind.Events, ActionType.ChangeFragment, MenuAction.Events),
	/**
	 * The list tiles split by ActionType: TonightsBest, PopularObjects, FavoriteObjects,
	 * SeenItList and HistoryList open with ChangeFragmentObjectList, while Database, though
	 * grouped under MenuAction.ObjectList as well, uses plain ChangeFragment.
	 */
	TonightsBest(R.string.Tonight, R.string.ShowObjectsVisibleAtNight, CelestialObjectInfoView.ObjectList, FragmentKind.TonightsBest, ActionType.ChangeFragmentObjectList, MenuAction.ObjectList),
	SolarEclipses(R.string.SolarEclipses, R.string.SolarEclipseAtYourLocation, CelestialObjectInfoView.SolarEclipse, FragmentKind.SolarEclipses, ActionType.ChangeFragment, MenuAction.Events),
	/**
	 * Several tiles pass the same id as title and description (PlanispherePhoto, LunarEclipses,
	 * HistoryList, Sun, Search, Websites, NightMode, Rate), so their description repeats the
	 * title's text.
	 */
	LunarEclipses(R.string.LunarEclipses, R.string.LunarEclipses, CelestialObjectInfoView.LunarEclipse, FragmentKind.LunarEclipses, ActionType.ChangeFragment, MenuAction.Events),
	ExcitingMoments(R.string.PredefinedSkySaves, R.string.OnlyInProVersion, CelestialObjectInfoView.SkyView, FragmentKind.ExcitingMoments, ActionType.ChangeFragment, MenuAction.Map),
	SkyViewMoments(R.string.SkyViewSaves, R.string.SkyViewSavesQuickHelp, CelestialObjectInfoView.SkyView, FragmentKind.SkyViewMoments, ActionType.ChangeFragment, MenuAction.Map),
	Database(R.string.DeepSkyCatalogs, R.string.DeepSkyCatalogsDescription, CelestialObjectInfoView.ObjectList, FragmentKind.Database, ActionType.ChangeFragment, MenuAction.ObjectList),
	PopularObjects(R.string.BrightStars, R.string.BrightStarsDescription, CelestialObjectInfoView.ObjectList, FragmentKind.PopularObjects, ActionType.ChangeFragmentObjectList, MenuAction.ObjectList),
	FavoriteObjects(R.string.FavoriteObjectList, R.string.PleaseAddFavorites, CelestialObjectInfoView.Favorites, FragmentKind.FavoriteObjects, ActionType.ChangeFragmentObjectList, MenuAction.ObjectList),
	SeenItList(R.string.SeenItList, R.string.AddToSeenItList, CelestialObjectInfoView.Favorites, FragmentKind.SeenItList, ActionType.ChangeFragmentObjectList, MenuAction.ObjectList),
	HistoryList(R.string.PreviousObjects, R.string.PreviousObjects, CelestialObjectInfoView.ObjectList, FragmentKind.HistoryList, ActionType.ChangeFragmentObjectList, MenuAction.ObjectList),
	Sun(R.string.Sun, R.string.Sun, CelestialObjectInfoView.Sun, FragmentKind.Sun, ActionType.ChangeFragment, MenuAction.Object),
	Moon(R.string.Moon, R.string.MoonPositions, CelestialObjectInfoView.Moon, FragmentKind.Moon, ActionType.ChangeFragment, MenuAction.Object),
	JupiterMoons(R.string.JupiterMoons, R.string.JupiterMoonsHelp, CelestialObjectInfoView.JupiterMoons, FragmentKind.JupiterMoons, ActionType.ChangeFragment, MenuAction.Object),
	SaturnMoons(R.string.SaturnMoons, R.string.SaturnMoonsHelp, CelestialObjectInfoView.SaturnMoons, FragmentKind.SaturnMoons, ActionType.ChangeFragment, MenuAction.Object),
	ISS(R.string.ISS, R.string.ArtificialSatellitesDescription, CelestialObjectInfoView.ArtificialSatellite, FragmentKind.ISS, ActionType.ChangeFragment, MenuAction.Object),
	ApparentDiameters(R.string.ApparentDiameters, R.string.TheAngularDiameterIs, CelestialObjectInfoView.SolarSystem, FragmentKind.ApparentDiameters, ActionType.ChangeFragment, MenuAction.Other),
	EarthDayNight(R.string.EarthMap, R.string.EarthMapTwilight, CelestialObjectInfoView.Earth, FragmentKind.EarthDayNight, ActionType.ChangeFragment, MenuAction.Earth),
	Twilight(R.string.Twilight, R.string.TwilightDiagramHelp, CelestialObjectInfoView.Twilight, FragmentKind.Twilight, ActionType.ChangeFragment, MenuAction.Earth),
	Search(R.string.Search, R.string.Search, CelestialObjectInfoView.Search, FragmentKind.Search, ActionType.ChangeFragment, MenuAction.Other),
	Websites(R.string.Websites, R.string.Websites, CelestialObjectInfoView.Websites, FragmentKind.Websites, ActionType.ChangeFragment, MenuAction.Other),
	Downloads(R.string.Downloads, R.string.DownloadsDescription, CelestialObjectInfoView.Downloads, FragmentKind.Downloads, ActionType.ChangeFragment, MenuAction.Other),
	Notifications(R.string.Notifications, R.string.EventsSettingsDescription, CelestialObjectInfoView.Notifications, FragmentKind.Notifications, ActionType.ChangeFragment, MenuAction.Other),
	Preferences(R.string.Preferences, R.string.GeneralSettingsDescription, CelestialObjectInfoView.Preferences, FragmentKind.Preferences, ActionType.ChangeFragment, MenuAction.Other),
	/**
	 * CurrentLocation and UpgradeToPro are the only tiles whose ActionType is outside the
	 * ChangeFragment family; CurrentLocation's FragmentKind is ChangeLocation, not a kind named
	 * after the constant.
	 */
	CurrentLocation(R.string.CurrentLocation, R.string.GetCurrentLocationDescriptionGPS, CelestialObjectInfoView.CurrentLocation, FragmentKind.ChangeLocation, ActionType.ChangeLocation, MenuAction.Other),
	NightMode(R.string.NightMode, R.string.NightMode, CelestialObjectInfoView.Preferences, FragmentKind.NightMode, ActionType.ChangeFragment, MenuAction.Other),
	Rate(R.string.Rate, R.string.Rate, CelestialObjectInfoView.Favorites, FragmentKind.Rate, ActionType.ChangeFragment, MenuAction.Other),
	UpgradeToPro(R.string.OnlyInProVersion, R.string.UpgradeToProVersionDescription, CelestialObjectInfoView.Favorites, FragmentKind.UpgradeToPro, ActionType.UpgradeToPro, MenuAction.Other);

	private final int titleResId;
	private final int descriptionResId;
	/**
	 * category takes the CelestialObjectInfoView argument, iconSource the FragmentKind and
	 * itemState the ActionType; the getters keep these names, so match fields by the constructor's
	 * order rather than by what the names suggest.
	 */
	private final CelestialObjectInfoView category;
	private final FragmentKind iconSource;
	private final ActionType itemState;
	private final MenuAction action;

	MenuItemType(int titleResId, int descriptionResId, CelestialObjectInfoView category, FragmentKind iconSource,
			ActionType itemState, MenuAction action) {
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
		this.category = category;
		this.iconSource = iconSource;
		this.itemState = itemState;
		this.action = action;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getDescriptionResId() {
		return descriptionResId;
	}

	/** The tile's icon. */
	public CelestialObjectInfoView getCategory() {
		return category;
	}

	/** No colour resource: tiles of the app's own types are not tinted. */
	public int getColorResId() {
		// A fixed 0 for every constant; 0 is the platform's null resource id, so it never resolves
		// to a colour.
		return 0;
	}

	/** The page that a tap opens. */
	public FragmentKind getIconSource() {
		return iconSource;
	}

	/** How the page is opened. */
	public ActionType getItemState() {
		return itemState;
	}

	public MenuAction getAction() {
		return action;
	}

	/** Extra key/value pairs: none for the app's own tiles (saved places and situations carry theirs). */
	public String[] getExtraPairs() {
		// Returns null rather than an empty array, so a caller that walks the pairs has to check
		// for null first.
		return null;
	}
}
