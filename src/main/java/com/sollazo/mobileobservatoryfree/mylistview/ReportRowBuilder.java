package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Rows of the short and complete reports: the values of the report fields as formatted text.
 */
public class ReportRowBuilder extends ListItemFactory {
	public ReportRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		// Same steps and order as DefaultRowBuilder, with a ZTextRowHolder for the report text.
		final ZTextRowHolder holder = new ZTextRowHolder(this.context);
		bindViewHolder(view, holder);
		holder.container = bindColumns(view, holder.columnViews);
		return holder;
	}
}
