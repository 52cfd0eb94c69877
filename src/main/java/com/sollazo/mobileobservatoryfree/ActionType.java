package com.sollazo.mobileobservatoryfree;

// What a click on a menu grid item does; the ordinal is what DataBaseMenuItemsHelper stores
public enum ActionType {
    /**
     * Stored by ordinal, so new kinds go after the last one and none are reordered.
     */
    ChangeFragment,
    ChangeFragmentCelestialObjectInfo,
    ChangeLocation,
    ChangeFragmentObjectList,
    ChangeFragmentSkySave,
    ChangeFragmentLiveView,
    UpgradeToPro
}
