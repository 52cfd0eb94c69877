package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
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
		// null where a row takes its object, since a dashboard card belongs to none. The parent is
		// not passed on.
		super(context, null, model, dynamicTop, scale);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// In edit mode the view is disabled, so taps do not act while cards are dragged.
		if (getView() != null)
			getView().setEnabled(!editMode);
	}

	// --- added for fragments ---
	// the dashboard's card holder is recycled: the item's view leaves the card it was shown in
	public void release() {
		View view = getView();
		// A view that still has a parent cannot be added to another card, so it leaves the old one
		// first.
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		container = null;
	}
	// --- end fragments ---
}
