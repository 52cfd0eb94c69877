/*
 * Shows a FormattedTextListItem's values in a list of column text views, one view per value.
 * createItem sizes new items from the same list, which keeps them in step with the length check in
 * bind. reset blanks the cells before the row is reused.
 */
package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.NiceTextView;

import java.util.ArrayList;
import java.util.List;

public class FormattedTextRowHolder extends ListViewHolder {
	public final List<NiceTextView> columnViews;
	public LinearLayout container;

	public FormattedTextRowHolder(Context context) {
		super(context);
		this.columnViews = new ArrayList<>();
	}

	@Override
	public void reset() {
		super.reset();
		// Blanks every cell so a recycled row shows no stale text before its next bind.
		for (TextView cell : this.columnViews)
			cell.setText("");
	}

	@Override
	public ListItem createItem() {
		return new FormattedTextListItem(this.context, this.columnViews.size());
	}

	@Override
	public void bind(ListItem abstractItem, boolean purge) {
		// Locks on the item, so code synchronizing on the same item cannot run while the views are
		// filled.
		synchronized (abstractItem) {
			// On a length mismatch, for example a 4-value item on a 5-column row, bind returns
			// without touching the views, the status view or afterBind.
			if (((FormattedTextListItem) abstractItem).values.length != this.columnViews.size())
				return;
			applyItem(abstractItem, purge);
			this.statusView.setVisibility(View.GONE);
			for (int i = 0; i < this.columnViews.size(); i++) {
				this.columnViews.get(i).setText(((FormattedTextListItem) abstractItem).values[i]);
			}
			afterBind(abstractItem);
		}
	}
}
