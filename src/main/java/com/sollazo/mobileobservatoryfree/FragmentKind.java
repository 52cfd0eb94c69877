package com.sollazo.mobileobservatoryfree;

// What a menu grid item shows; the id is the item's view type in MenuItemsAdapter (0 and 5 are the plain photo items),
// the ordinal is what DataBaseMenuItemsHelper stores (the photo tiles use view type 0, the plain tiles 6)
public enum FragmentKind {
    /**
     * 0 is never a resource id, so this kind matches no drawer entry.
     */
    CelestialObjectInformationView(1, 0),
    EarthDayNight(2, R.id.EarthMap),
    ChangeLocation(3, R.id.CurrentPosition),
    SetSkySave(4, R.id.SkySaveFragment),
    /**
     * SkyViewPhoto and LiveMode carry the same pair of values, so only the constant itself tells
     * them apart, never id or fragmentClassName.
     */
    SkyViewPhoto(0, R.id.SkyView),
    LiveMode(0, R.id.SkyView),
    PlanispherePhoto(0, R.id.SkyViewZenith),
    AugmentedSkyView(0, R.id.AugmentedSkyView),
    SolarSystem3DPhoto(0, R.id.NewSolarSystemOpenGLViewFragment),
    SkyViewCardboard(0, R.id.CardboardSkyView),
    SolarSystem3DCardboard(0, R.id.CardboardSolarSystem3D),
    Events(6, R.id.Events),
    TonightsBest(6, R.id.TonightsBest),
    SolarEclipses(6, R.id.SolarEclipses),
    LunarEclipses(6, R.id.LunarEclipses),
    ExcitingMoments(6, R.id.ExcitingMoments),
    /**
     * Opens the same page as SetSkySave but as a plain tile (view type 6) rather than view type 4.
     */
    SkyViewMoments(6, R.id.SkySaveFragment),
    Database(6, R.id.ObjectsMore),
    PopularObjects(6, R.id.ObjectsSelected),
    FavoriteObjects(6, R.id.ObjectsFavorites),
    SeenItList(6, R.id.ObjectsSeenIt),
    HistoryList(6, R.id.ObjectsPrevious),
    Sun(6, R.id.Sun),
    Moon(6, R.id.Moon),
    JupiterMoons(6, R.id.JupiterMoons),
    SaturnMoons(6, R.id.SaturnMoons),
    ISS(6, R.id.ISS),
    ApparentDiameters(6, R.id.ApparentSizes),
    Twilight(6, R.id.Twilight),
    Search(6, R.id.Search),
    Websites(6, R.id.WebPages),
    Downloads(6, R.id.Downloads),
    Notifications(6, R.id.Notifications),
    Preferences(6, R.id.Preferences),
    NightMode(6, R.id.NightVision),
    Rate(6, R.id.Rate),
    UpgradeToPro(6, R.id.UpgradeToPro);

    /**
     * Many kinds share a view type, so id never identifies a kind on its own.
     */
    public final int id;
    // The drawer entry (menu item id, see MobileObservatoryNew.onDrawerItemSelected) whose page a tile opens
    public final int fragmentClassName;

    FragmentKind(int id, int fragmentClassName) {
        this.id = id;
        this.fragmentClassName = fragmentClassName;
    }
}
