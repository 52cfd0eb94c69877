/*
 * Lists the two sky-view presets as described items. Each constant pairs a title string resource
 * with a description string resource, returned unchanged through DescribedItem for the settings
 * list.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatoryfree.R;

public enum SkyViewPreset implements DescribedItem {
    SkyViewPresetRealistic(R.string.PreferenceSkyViewPresetRealistic, R.string.PreferenceSkyViewPresetRealisticDescription),
    SkyViewPresetVisibility(R.string.PreferenceSkyViewPresetVisibility, R.string.PreferenceSkyViewPresetVisibilityDescription);

    private final int descriptionResId;
    private final int titleResId;

    /**
     * Stores the two resource ids, which are fixed per constant.
     */
    SkyViewPreset(int titleResId, int descriptionResId) {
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
