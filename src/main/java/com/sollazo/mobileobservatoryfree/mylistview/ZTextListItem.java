/*
 * Holds a report row's values: update formats each descriptor for the object and date, turns the
 * result into styled text, and stores it by column index for the holder to show.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.text.Html;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * The values of a report row: each field's value, which may carry HTML markup (units, sub- and superscripts),
 * turned into styled text.
 */
public class ZTextListItem extends ListItem {
	/**
	 * One entry per column, in descriptor order; the array length is fixed at construction.
	 */
	public final CharSequence[] values;

	public ZTextListItem(Context context, int size) {
		super(context);
		this.values = new CharSequence[size];
	}

	private ZTextListItem(ZTextListItem other) {
		super(other);
		// The array is cloned, so the copy gets its own slots while sharing the text objects.
		this.values = other.values.clone();
	}

	@Override
	public void update(DatePosition model, List<ColumnField> descriptors, ListViewHolder holder, CelestialObject object,
			Vector3 automaticPDM, Vector3 position) {
		// Bounded by both sizes, so more descriptors than slots, or the reverse, cannot overrun
		// the array.
		for (int i = 0; i < descriptors.size() && i < this.values.length; i++) {
			final CharSequence value = descriptors.get(i).format(this.context, object, model, automaticPDM, position, this.payload);
			// A null value becomes an empty string; any other is parsed as HTML into styled text.
			this.values[i] = value == null ? "" : Html.fromHtml(value.toString());
		}
	}

	@Override
	public ZTextListItem copy() {
		return new ZTextListItem(this);
	}
}
