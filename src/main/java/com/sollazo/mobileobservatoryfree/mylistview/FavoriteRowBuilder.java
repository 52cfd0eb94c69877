package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Rows of the favourites list: plain text columns; the row's menu holds the favourite toggle.
 */
public class FavoriteRowBuilder extends ListItemFactory {
	public FavoriteRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public View createView() {
		return inflateRow();
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		final PlainTextRowHolder holder = new PlainTextRowHolder(this.context);
		bindViewHolder(view, holder);
		holder.container = bindColumns(view, holder.columnViews);
		if (holder.menuButton != null)
			holder.menuButton.setVisibility(View.VISIBLE);
		return holder;
	}
}
