/*
 * Lists the landscape choices as described items. Each constant carries a title string resource, a
 * description string resource and an elevation number, returned unchanged by the three getters.
 */
package com.sollazo.skyview;

import com.sollazo.mobileobservatoryfree.R;

public enum LandscapeOption implements DescribedItem {
    LandscapeDreiSchwestern(R.string.PreferenceLandscapeDreiSchwestern, R.string.PreferenceLandscapeDreiSchwesternDescription, 2000.0f),
    LandscapeFreiburg(R.string.PreferenceLandscapeFreiburg, R.string.PreferenceLandscapeFreiburgDescription, 430.0f),
    LandscapeLueneburg(R.string.PreferenceLandscapeLueneburg, R.string.PreferenceLandscapeLueneburgDescription, 100.0f),
    LandscapeTuetsberg(R.string.PreferenceLandscapeTuetsberg, R.string.PreferenceLandscapeTuetsbergDescription, 80.0f),
    LandscapeSeppensen(R.string.PreferenceLandscapeSeppensen, R.string.PreferenceLandscapeSeppensenDescription, 30.0f),
    LandscapeCaussols(R.string.PreferenceLandscapeCaussols, R.string.PreferenceLandscapeCaussolsDescription, 300.0f),
    LandscapeConcordia(R.string.PreferenceLandscapeConcordia, R.string.PreferenceLandscapeConcordiaDescription, 3233.0f),
    LandscapeBlack(R.string.PreferenceLandscapeBlack, R.string.PreferenceLandscapeBlackDescription, 2000.0f),
    LandscapeAugumented(R.string.PreferenceLandscapeBlack, R.string.PreferenceLandscapeBlackDescription, 2000.0f),
    /**
     * Download carries the download strings instead of a landscape's and an elevation of 0, so
     * code that reads elevations from this enum must treat it apart.
     */
    Download(R.string.DownloadMore, R.string.DownloadLandscapes, 0.0f),
    LandscapeAltenwalderHeide(R.string.PreferenceLandscapeAltenwalderHeide, R.string.PreferenceLandscapeAltenwalderHeideDescription, 20.0f);

    private final int descriptionResId;
    /**
     * The third constructor argument, fixed per constant and never changed after construction.
     */
    private final float elevation;
    private final int titleResId;

    LandscapeOption(int titleResId, int descriptionResId, float elevation) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.elevation = elevation;
    }

    @Override // com.sollazo.skyview.DescribedItem
    public int getDescriptionRes() {
        return this.descriptionResId;
    }

    @Override // com.sollazo.skyview.DescribedItem
    public int getTitleRes() {
        return this.titleResId;
    }

    /**
     * Returns the per-constant number as given, with no conversion; the constants range from 0 to
     * 3233.
     */
    public float getElevation() {
        return this.elevation;
    }
}
