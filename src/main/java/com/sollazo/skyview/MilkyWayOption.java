/*
 * Lists the sky-background image choices as described items. Each constant pairs a title string
 * resource with a description string resource, and the two getters return them unchanged for the
 * settings list to show.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatoryfree.R;

public enum MilkyWayOption implements DescribedItem {
    MilkyWayOptical(R.string.PreferenceMilkyWayOptical, R.string.PreferenceMilkyWayOpticalDescription),
    MilkyWayOpticalHiRes(R.string.PreferenceMilkyWayOpticalHiRes, R.string.PreferenceMilkyWayOpticalHiResDescription),
    MilkyWayOpticalExtremeHiRes(R.string.PreferenceMilkyWayOpticalExtremeHiRes, R.string.PreferenceMilkyWayOpticalExtremeHiResDescription),
    MilkyWayNearIR(R.string.PreferenceMilkyWayIR, R.string.PreferenceMilkyWayIRDescription),
    MilkyWayIRWise(R.string.PreferenceMilkyWayIRWise, R.string.PreferenceMilkyWayIRWiseDescription),
    CosmicBackground(R.string.PreferenceCosmicBackground, R.string.PreferenceCosmicBackgroundDescription),
    MilkyWayHAlpha(R.string.PreferenceMilkyWayHAlpha, R.string.PreferenceMilkyWayHAlphaDescription),
    /**
     * A menu entry rather than a background: it carries the download strings.
     */
    Download(R.string.DownloadMore, R.string.DownloadMilkyWay);

    private final int descriptionResId;
    private final int titleResId;

    /**
     * Stores the two resource ids; constants keep them for the life of the process.
     */
    MilkyWayOption(int titleResId, int descriptionResId) {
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
