/*
 * Puts a TextListItem's values into a row of column text views, one view per value. createItem
 * sizes new items from the same view list, and bind checks that the sizes still agree before
 * writing anything.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.NiceTextView;

import java.util.ArrayList;
import java.util.List;

public class PlainTextRowHolder extends ListViewHolder {
	public final List<NiceTextView> columnViews;
	public LinearLayout container;

	public PlainTextRowHolder(Context context) {
		super(context);
		this.columnViews = new ArrayList<>();
	}

	@Override
	public void reset() {
		super.reset();
		// Clears each cell's text so a reused row does not briefly show the previous object's
		// values.
		for (TextView cell : this.columnViews)
			cell.setText("");
	}

	@Override
	public ListItem createItem() {
		return new TextListItem(this.context, this.columnViews.size());
	}

	@Override
	public void bind(ListItem abstractItem, boolean purge) {
		// Locks on the item object, so other code synchronizing on that item waits until binding
		// ends.
		synchronized (abstractItem) {
			// A mismatch, for example 3 values against 4 views, leaves the row untouched, skipping
			// applyItem and afterBind.
			if (((TextListItem) abstractItem).values.length != this.columnViews.size())
				return;
			applyItem(abstractItem, purge);
			this.statusView.setVisibility(View.GONE);
			for (int i = 0; i < this.columnViews.size(); i++)
				this.columnViews.get(i).setText(((TextListItem) abstractItem).values[i]);
			afterBind(abstractItem);
		}
	}
}
