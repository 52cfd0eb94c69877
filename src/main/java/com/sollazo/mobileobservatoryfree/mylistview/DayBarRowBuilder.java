package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.draw.YearVisibilityBar;

import java.util.List;

/**
 * Rows with the visibility bar of the object over the observer's day, drawn from the object's altitudes.
 */
public class DayBarRowBuilder extends ListItemFactory {
	public DayBarRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public View createView() {
		return LayoutInflater.from(this.context).inflate(R.layout.celestial_object_compact_list_view_year_visibility_bar, null);
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		final YearVisibilityViewHolder holder = new YearVisibilityViewHolder(this.context);
		bindViewHolder(view, holder);
		holder.yearBar = (YearVisibilityBar) view.findViewById(R.id.visibilityBar);
		holder.yearBar.setModelController(this.modelController);
		return holder;
	}
}
