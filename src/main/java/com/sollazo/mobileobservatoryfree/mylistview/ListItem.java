/*
 * Base for the per-row data that a list holder binds. It carries horizon flags, the object id, a
 * computing flag and a payload. Subclasses fill in their own data in update and duplicate
 * themselves in copy. The copy constructor carries over only the two horizon flags and the object
 * id, so payload, computing and context start at their defaults in a copy.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

public abstract class ListItem {
	public boolean belowHorizon;
	public boolean alwaysBelowHorizon;

	public Object payload;

	public String objectId;
	public boolean computing = false;

	Context context;

	ListItem(Context context) {
		this.context = context;
	}

	ListItem(ListItem other) {
		this.belowHorizon = other.belowHorizon;
		this.alwaysBelowHorizon = other.alwaysBelowHorizon;
		this.objectId = other.objectId;
	}

	public abstract void update(DatePosition model, List<ColumnField> descriptors, ListViewHolder holder, CelestialObject object,
			Vector3 automaticPDM, Vector3 position);

	public abstract ListItem copy();

	@Override
	public String toString() {
		return "AbstractItem{" +
				"isBelowHorizon=" + belowHorizon +
				", isAlwaysBelowHorizon=" + alwaysBelowHorizon +
				", objectID='" + objectId + '\'' +
				", isComputing=" + computing +
				'}';
	}
}
