/*
 * Lists the filters for which objects are shown. Each constant pairs a title string resource with
 * a description string resource, and these are returned unchanged through DescribedItem.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatoryfree.R;

public enum ObjectVisibilityOption implements DescribedItem {
    /**
     * This constant passes one string resource as both its title and its description.
     */
    ShowAllObjects(R.string.ShowAllObjects, R.string.ShowAllObjects),
    ShowObjectsAboveHorizon(R.string.ShowObjectsAboveHorizonTitle, R.string.ShowObjectsAboveHorizon),
    ShowObjectsVisibleAtNight(R.string.ShowObjectsVisibleAtNightTitle, R.string.ShowObjectsVisibleAtNight),
    ShowObjectsVisibleLatitude(R.string.ShowObjectsVisibleLatitudeTitle, R.string.ShowObjectsVisibleLatitude),
    ShowObjectsVisibleAbove10(R.string.ShowObjectsVisibleAbove10Title, R.string.ShowObjectsVisibleAbove10),
    ShowObjectsVisibleUnaided(R.string.ShowObjectsVisibleUnaidedTitle, R.string.ShowObjectsVisibleUnaided),
    ShowObjectsNowVisible(R.string.ShowObjectsVisibleNowTitle, R.string.ShowObjectsVisibleNow);

    private final int descriptionResId;
    private final int titleResId;

    /**
     * Stores the two resource ids, which are fixed per constant.
     */
    ObjectVisibilityOption(int titleResId, int descriptionResId) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
    }

    @Override // com.sollazo.skyview.DescribedItem
    public int getDescriptionRes() {
        return this.descriptionResId;
    }

    @Override // com.sollazo.skyview.DescribedItem
    public int getTitleRes() {
        return this.titleResId;
    }
}
