/*
 * Holds one row's cell texts. Each column descriptor formats a star object, and the variable-star
 * data is fetched once per update and passed to every column. The array length is fixed at
 * construction and must equal the holder's column count, which FormattedTextRowHolder checks
 * before binding. copy() builds a new array that holds the same CharSequence references.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.database.VariableStarData;

import java.util.List;

public class FormattedTextListItem extends ListItem {
	/**
	 * Slot i holds the text produced by descriptor i.
	 */
	public final CharSequence[] values;

	public FormattedTextListItem(Context context, int size) {
		super(context);
		this.values = new CharSequence[size];
	}

	private FormattedTextListItem(FormattedTextListItem other) {
		super(other);
		this.values = new CharSequence[other.values.length];
		int index = 0;
		// Copies references only, so the source and the copy share each CharSequence.
		for (CharSequence charSequence : other.values)
			this.values[index++] = charSequence;
	}

	@Override
	public void update(DatePosition model, List<ColumnField> descriptors, ListViewHolder holder, CelestialObject object,
			Vector3 automaticPDM, Vector3 position) {
		// The cast means update expects a StarObject; any other CelestialObject throws
		// ClassCastException here, before any cell is written.
		final VariableStarData variableStarData = DataBaseStarsHelper.Companion.getInstance(this.context)
				.getVariableStarData((StarObject) object);
		// The bound is descriptors.size(), not the array length. More descriptors than slots, for
		// example 6 for a 5-slot item, throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < descriptors.size(); i++) {
			this.values[i] = descriptors.get(i).format(this.context, object, model, automaticPDM, position, variableStarData);
		}
	}

	@Override
	public FormattedTextListItem copy() {
		return new FormattedTextListItem(this);
	}
}
