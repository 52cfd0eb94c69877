package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.ViewGroup;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

/**
 * A card of the dashboard: a section that belongs to no object, shown in a card that the
 * dashboard's adapter hands in and that may be in edit (drag) mode.
 */
public abstract class AbstractDashboardItemView extends EphemerisRow {

	// the card that shows this item
	public ViewGroup container;
	protected boolean editMode;

	public AbstractDashboardItemView(Context context, ViewGroup parent, DatePositionModel model, boolean dynamicTop,
			int scale) {
		super(context, null, model, dynamicTop, scale);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (getView() != null)
			getView().setEnabled(!editMode);
	}
}
