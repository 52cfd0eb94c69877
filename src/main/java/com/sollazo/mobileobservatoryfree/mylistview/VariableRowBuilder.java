/*
 * Builds variable-star rows: a FormattedTextRowHolder with one column view per descriptor, found
 * and shown by bindColumns.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Rows of the variable-star columns, formatted with the star's variability data.
 */
public class VariableRowBuilder extends ListItemFactory {
	public VariableRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		// bindViewHolder fills the shared views before bindColumns fills the holder's columns and
		// returns their layout.
		final FormattedTextRowHolder holder = new FormattedTextRowHolder(this.context);
		bindViewHolder(view, holder);
		holder.container = bindColumns(view, holder.columnViews);
		return holder;
	}
}
