package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of an object list: title, note, image, menu button, the status shown while the row's
 * values are computed, and what the subclasses add (columns, bars). A row is filled in two steps: the row state
 * (title, note, image, cached per object) and the list item (the computed values).
 */
public abstract class ListViewHolder {
	protected final Context context;
	/**
	 * -1 until a position is assigned.
	 */
	public int position = -1;
	public View rowView;
	public TextView titleView;
	public TextView noteView;
	public ImageView imageView;
	public ImageView menuButton;
	public View statusView;
	private RowState rowState;

	public ListViewHolder(Context context) {
		this.context = context;
	}

	// The item that holds this row's computed values
	public abstract ListItem createItem();

	public abstract void bind(ListItem item, boolean highlighted);

	/**
	 * Clears what a reused row showed of its last object, including dimming. Keeps the row state.
	 */
	public void reset() {
		if (this.titleView != null)
			this.titleView.setText("");
		if (this.noteView != null) {
			this.noteView.setText("");
			this.noteView.setVisibility(View.GONE);
		}
		if (this.imageView != null)
			this.imageView.setImageDrawable(null);
		if (this.rowView != null)
			this.rowView.setAlpha(1.0f);
	}

	public void clear() {
		// The state is dropped before reset, so a later bind must set a new one.
		this.rowState = null;
		reset();
	}

	public RowState getRowState() {
		return this.rowState;
	}

	public void setRowState(RowState state) {
		this.rowState = state;
		// A null state only detaches. The views keep their content until reset.
		if (state != null)
			state.applyTo(this);
	}

	// No values yet (the list is scrolled fast): the status stands where the values go
	public void showNoInfo() {
		if (this.statusView != null)
			this.statusView.setVisibility(View.VISIBLE);
	}

	/**
	 * While values are computing, bind is not called and the views keep their earlier content.
	 * info must not be null.
	 */
	public void setInfo(ListItem info, boolean highlighted) {
		if (info.computing) {
			showNoInfo();
			return;
		}
		bind(info, highlighted);
	}

	// Common part of binding: objects below the horizon are dimmed, the highlighted row is marked
	protected void applyItem(ListItem item, boolean highlighted) {
		if (this.rowView != null) {
			// Either flag dims the row to half opacity.
			this.rowView.setAlpha(item.belowHorizon || item.alwaysBelowHorizon ? 0.5f : 1.0f);
			this.rowView.setSelected(highlighted);
		}
	}

	/**
	 * Subclasses call this last in bind: it hides the status and sets the object id as content
	 * description.
	 */
	protected void afterBind(ListItem item) {
		if (this.statusView != null)
			this.statusView.setVisibility(View.GONE);
		if (this.rowView != null)
			this.rowView.setContentDescription(item.objectId);
	}
}
