/*
 * Enumerates four object-path display choices, each holding a title and a description string
 * resource id for list rows such as those in ObjectPathAdapter. As a PreferenceItem, each constant
 * answers createView by starting the PreferencesSkyView activity rather than building a view, and
 * returns null. unregister and refresh do nothing, so the options hold no preference listeners or
 * state beyond the two ids.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.preferences.PreferencesSkyView;

public enum ObjectPathOption implements PreferenceItem {
	
	ObjectPathRADec(R.string.ObjectPathRADecItem, R.string.ObjectPathRADecItemDescription),
	ObjectPathAzAlt(R.string.ObjectPathAzAltItem, R.string.ObjectPathAzAltItemDescription),
	ObjectPathDay(R.string.ObjectPathDayItem, R.string.ObjectPathDayItemDescription),
	ObjectPathConstantAlt(R.string.ObjectPathSunConstantAltitudeItem, R.string.ObjectPathSunConstantAltitudeItemDescription);
	
	private final int titleRes;
	private final int descriptionRes;
	
	/**
	 * The ids are fixed per constant, and getTitleRes and getSubtitleRes return them unchanged.
	 */
	ObjectPathOption(int titleRes, int descriptionRes) {
		this.titleRes = titleRes;
		this.descriptionRes = descriptionRes;
	}

	/* (non-Javadoc)
	 * @see com.sollazo.skyview.PreferenceItem#unregister(android.content.SharedPreferences)
	 */
	@Override
	public void unregister(SharedPreferences prefs) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.sollazo.skyview.PreferenceItem#createView(android.content.Context, android.app.Dialog, boolean, androidx.fragment.app.FragmentManager, com.sollazo.mobileobservatoryfree.DatePosition, boolean, android.view.ViewGroup, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel)
	 */
	@Override
	public View createView(Context context, Dialog dialog, boolean createPopUp,
			androidx.fragment.app.FragmentManager support, DatePosition datePosition, boolean showAsLabelForPopup,
			ViewGroup container, DatePositionModel listener) {
		// None of the other arguments are read, and the caller gets null instead of a view, so
		// callers must cope with no inline view; the constant chosen does not change which screen
		// opens.
		Intent i = new Intent(context, PreferencesSkyView.class);
		context.startActivity(i);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sollazo.skyview.PreferenceItem#getTitleRes()
	 */
	@Override
	public int getTitleRes() {
		// The title id given for this constant in its declaration.
		return titleRes;
	}

	/* (non-Javadoc)
	 * @see com.sollazo.skyview.PreferenceItem#refresh()
	 */
	@Override
	public void refresh() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.sollazo.skyview.PreferenceItem#getSubtitleRes()
	 */
	@Override
	public int getSubtitleRes() {
		// Returns the description id as the subtitle that list rows show under the title.
		return descriptionRes;
	}

}
