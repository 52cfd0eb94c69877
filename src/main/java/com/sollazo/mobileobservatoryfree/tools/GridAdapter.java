/*
 * Adapter that builds one LabeledObjectView per MenuBuilder entry up front and returns those same
 * views from getView, so each position keeps its own view object and nothing is recycled. Label
 * visibility, selection and icon refresh are pushed straight into the stored views. getCount reads
 * the MenuBuilder live, while getItem and getView index the list built at construction.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sollazo.mobileobservatoryfree.draw.LabeledObjectView;
import com.sollazo.mobileobservatoryfree.draw.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GridAdapter extends BaseAdapter {
	/**
	 * Still false while the constructors run, so every entry starts with labels hidden until
	 * setLabelsVisible is called.
	 */
	private boolean labelsVisible;
	private final List<LabeledObjectView> items = new ArrayList<>();
	private final MenuBuilder objects;

	public GridAdapter(Context context, MenuBuilder menuBuilder, GridView gridView) {
		objects = menuBuilder;
		for (int i = 0; i < menuBuilder.getCount(); ++i) {
			final LabeledObjectView entry = new LabeledObjectView(context, null);
			entry.setItem(menuBuilder, i);
			entry.setLabelVisibility(labelsVisible);

			items.add(entry);
		}
	}

	/**
	 * Same as the other constructor, except that each entry view also gets textColor.
	 */
	public GridAdapter(Context context, MenuBuilder menuBuilder, GridView gridView, int textColor) {
		objects = menuBuilder;
		for (int i = 0; i < menuBuilder.getCount(); ++i) {
			final LabeledObjectView entry = new LabeledObjectView(context, null, textColor);
			entry.setItem(menuBuilder, i);
			entry.setLabelVisibility(labelsVisible);
			items.add(entry);
		}
	}

	@Override
	public int getCount() {
		return objects.getCount();
	}

	@Override
	public LabeledObjectView getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void updateItem(MenuBuilder menuBuilder, int index) {
		// Indices beyond the views built at construction are ignored.
		if (index < items.size())
			items.get(index).setItem(menuBuilder, index);
	}

	public void setLabelsVisible(boolean visible) {
		labelsVisible = visible;
		for (LabeledObjectView o : items) {
			o.setLabelVisibility(labelsVisible);
		}
	}

	public void setItemSelected(int index, boolean selected) {
		if (index < items.size()) {
			items.get(index).setItemSelected(selected);
		}
	}

	/**
	 * Reloads the icons in the MenuBuilder first, then gives icon i to the i-th view, relying on
	 * the list order matching the menu order.
	 */
	public void refresh() {
		objects.reloadIcons();
		int i = 0;
		for (LabeledObjectView o : items) {
			o.setImageDrawable(objects.getIcon(i));
			++i;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; the prebuilt view for the position is returned.
		return items.get(position);
	}
}
