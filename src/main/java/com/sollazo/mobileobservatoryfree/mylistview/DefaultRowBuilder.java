/*
 * Builds rows of plain text columns: each holder is a PlainTextRowHolder whose column views are
 * found and shown by bindColumns.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Rows of plain text columns, one for each field of the column set.
 */
public class DefaultRowBuilder extends ListItemFactory {
	public DefaultRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		// bindViewHolder fills the shared views first; bindColumns then fills holder.columnViews
		// with one visible column per descriptor and returns their layout.
		final PlainTextRowHolder holder = new PlainTextRowHolder(this.context);
		bindViewHolder(view, holder);
		holder.container = bindColumns(view, holder.columnViews);
		return holder;
	}
}
