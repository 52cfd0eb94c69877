/*
 * Holder for a row that shows a year-visibility bar fed from a DrawableListItem. reset hides the
 * bar, and bind shows it only when the item has both a controller and a drawable.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.draw.YearVisibilityBar;

public class YearVisibilityViewHolder extends ListViewHolder {
	public YearVisibilityBar yearBar;

	public YearVisibilityViewHolder(Context context) {
		super(context);
	}

	@Override
	public void reset() {
		super.reset();
		this.yearBar.setVisibility(View.GONE);
	}

	@Override
	public ListItem createItem() {
		return new DrawableListItem(this.context);
	}

	@Override
	public void bind(ListItem abstractItem, boolean purge) {
		synchronized (abstractItem) {
			applyItem(abstractItem, purge);
			this.statusView.setVisibility(View.GONE);
			final DrawableListItem item = (DrawableListItem) abstractItem;
			// If the drawable or controller is still missing, the bar stays hidden and afterBind
			// is skipped. applyItem has already run and the status view is already hidden.
			if ((item != null) && (item.modelController != null) && (item.drawable != null)) {
				this.yearBar.setData(item.modelController, item.drawable);
				this.yearBar.setVisibility(View.VISIBLE);
				afterBind(abstractItem);
			}
		}
	}
}
