/*
 * Lists categories of variable stars, each tied to localized string resources for its names and
 * description, resolved through a Context on every call.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.R;

public enum VariableStarType {
    /**
     * Unknown reuses one string resource for its names and its description.
     */
    Unknown(R.string.unknown, R.string.unknown, R.string.unknown),
    EruptiveVariable(R.string.EruptiveVariableStars, R.string.EruptiveVariableStar, R.string.EruptiveVariableStarsDescription),
    PulsatingVariable(R.string.PulsatingVariableStars, R.string.PulsatingVariableStar, R.string.PulsatingVariableStarsDescription),
    RotatingVariable(R.string.RotatingVariableStars, R.string.RotatingVariableStar, R.string.RotatingVariableStarsDescription),
    CataclysmicVariable(R.string.CataclysmicVariableStars, R.string.CataclysmicVariableStar, R.string.CataclysmicVariableStarsDescription),
    XRayVariable(R.string.XRayVariableStars, R.string.XRayVariableStar, R.string.XRayVariableStarsDescription),
    EclipsingVariable(R.string.EclipsingVariableStars, R.string.EclipsingVariableStar, R.string.EclipsingVariableStarsDescription);
    
    private final int descriptionResId;
    private final int nameResId;

    private VariableStarType(int pluralNameResId, int nameSingularResId, int DescriptionResId) {
        this.nameResId = nameSingularResId;
        this.descriptionResId = DescriptionResId;
    }

    /**
     * Looked up on each call, so the text follows the Context's current locale.
     */
    public final String getDescription(Context context) {
        String string = context.getString(this.descriptionResId);
        return string;
    }

    public final String getSingularName(Context context) {
        String string = context.getString(this.nameResId);
        return string;
    }

    // --- added for events ---
    /** The class's name ("eruptive variable star"). */
    public final String getShortName(Context context) {
        return getSingularName(context);
    }

    /** What the class means: its description. */
    public final String getName(Context context) {
        // Returns the description text, not the name; callers wanting the name should use
        // getSingularName.
        return getDescription(context);
    }
    // --- end events ---
}
