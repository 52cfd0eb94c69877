/*
 * Holds a drawn chart result for one list row. update builds a SkyChartCalculator for the object,
 * runs it against the given DatePosition, and keeps the result together with a copy of the
 * controller. The copy constructor calls copy() on both fields. Row holders read the two fields
 * together when binding.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.draw.DrawItem;
import com.sollazo.mobileobservatoryfree.draw.SkyChartCalculator;

import java.util.List;

public class DrawableListItem extends ListItem {
	public DatePosition modelController;
	public DrawItem drawable;

	public DrawableListItem(Context context) {
		super(context);
	}

	private DrawableListItem(DrawableListItem other) {
		super(other);
		try {
			// A failure while copying, such as a null field in the source, is caught. This field
			// and any field not yet copied are then left null.
			this.drawable = other.drawable.copy();
			this.modelController = other.modelController.copy();
		} catch (Exception e) {
		}
	}

	@Override
	public void update(DatePosition controller, List<ColumnField> descriptors, ListViewHolder holder, CelestialObject object,
			Vector3 automaticPDM, Vector3 position) {
		// The third argument comes from the object's count limit. For example, a limit of 5 gives
		// 5*2 - 1 = 9.
		final SkyChartCalculator calculator = new SkyChartCalculator(this.context, object, object.getCountLimit()*2 - 1);
		calculator.update(controller);
		this.drawable = calculator.getResult();
		// Keeps the controller copy next to the drawable that was computed from it, so the pair
		// can be bound together later.
		this.modelController = controller.copy();
	}

	@Override
	public DrawableListItem copy() {
		return new DrawableListItem(this);
	}
}
