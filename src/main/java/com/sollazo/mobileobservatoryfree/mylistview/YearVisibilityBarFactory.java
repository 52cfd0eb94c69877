/*
 * Builds rows for the year-visibility list. createView inflates the row layout, and
 * createViewHolder wraps it in a YearVisibilityViewHolder whose bar is wired to the factory's
 * controller. getViewHolder reads the holder back from the view's tag.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.draw.YearVisibilityBar;

import java.util.List;

public class YearVisibilityBarFactory extends ListItemFactory {
	public YearVisibilityBarFactory(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public View createView() {
		// With a null parent, the layout params on the inflated root are not applied by the
		// inflater itself.
		final View view = LayoutInflater.from(this.context).inflate(
				R.layout.celestial_object_compact_list_view_year_visibility_bar, null);
		return view;
	}

	@Override
	public ListViewHolder getViewHolder(View view) {
		// Expects the tag to hold a YearVisibilityViewHolder; any other tag type throws
		// ClassCastException.
		return (YearVisibilityViewHolder) view.getTag();
	}

	@Override
	public ListViewHolder createViewHolder(View v) {
		final YearVisibilityViewHolder viewHolder = new YearVisibilityViewHolder(this.context);
		bindViewHolder(v, viewHolder);
		// yearBar must be set before the holder is used, because reset and bind dereference it.
		viewHolder.yearBar = (YearVisibilityBar) v.findViewById(R.id.visibilityBar);
		viewHolder.yearBar.setModelController(modelController);
		return viewHolder;
	}
}
