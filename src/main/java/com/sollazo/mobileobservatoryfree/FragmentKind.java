package com.sollazo.mobileobservatoryfree;

// What a menu grid item shows; the id is the item's view type in MenuItemsAdapter (0 and 5 are the plain photo items),
// the ordinal is what DataBaseMenuItemsHelper stores
public enum FragmentKind {
    CelestialObjectInformationView(1),
    EarthDayNight(2),
    ChangeLocation(3),
    SetSkySave(4);

    public final int id;

    FragmentKind(int id) {
        this.id = id;
    }
}
