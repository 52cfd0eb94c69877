/*
 * Builds favourites rows: the plain text rows of DefaultRowBuilder with the menu button made
 * visible.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Rows of the favourites list: plain text columns; the row's menu holds the favourite toggle.
 */
public class FavoriteRowBuilder extends DefaultRowBuilder {
	public FavoriteRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		final PlainTextRowHolder holder = (PlainTextRowHolder) super.createViewHolder(view);
		// bindViewHolder leaves menuButton null when the layout has no R.id.imageViewMenu view,
		// hence the check.
		if (holder.menuButton != null)
			holder.menuButton.setVisibility(View.VISIBLE);
		return holder;
	}
}
