package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Builds the rows of an object list for one column set: the row view and its holder.
 */
public abstract class ListItemFactory {
	protected final Context context;
	protected final List<ColumnField> descriptors;
	protected final DatePositionModel modelController;

	/**
	 * The descriptor list is kept as given. Its size decides how many columns each row shows.
	 */
	public ListItemFactory(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		this.context = context;
		this.descriptors = descriptors;
		this.modelController = controller;
	}

	// the row view: the plain list row unless the builder has its own layout
	public View createView() {
		return inflateRow();
	}

	public abstract ListViewHolder createViewHolder(View view);

	/**
	 * Returns the holder stored as the view's tag: null if none, ClassCastException if the tag has
	 * another type.
	 */
	public ListViewHolder getViewHolder(View view) {
		return (ListViewHolder) view.getTag();
	}

	protected View inflateRow() {
		// Inflated with no parent, so the root's layout_ attributes are not applied here.
		return LayoutInflater.from(this.context).inflate(R.layout.celestial_object_list_view, null);
	}

	// The views every row has
	protected void bindViewHolder(View view, ListViewHolder holder) {
		holder.rowView = view;
		holder.titleView = (TextView) view.findViewById(R.id.textViewName);
		holder.noteView = (TextView) view.findViewById(R.id.textViewAdditionalNames);
		holder.imageView = (ImageView) view.findViewById(R.id.imageView);
		holder.menuButton = (ImageView) view.findViewById(R.id.imageViewMenu);
		holder.statusView = view.findViewById(R.id.textViewInfo);
	}

	private static final int[] COLUMN_IDS = {R.id.textViewColumn1, R.id.textViewColumn2, R.id.textViewColumn3,
			R.id.textViewColumn4, R.id.textViewColumn5, R.id.textViewColumn6, R.id.textViewColumn7, R.id.textViewColumn8};

	// One visible column view for each descriptor (at most eight), the others hidden; beside the name
	protected LinearLayout bindColumns(View view, List<NiceTextView> columns) {
		// Cleared so binding a view again does not add the same columns twice.
		columns.clear();
		// An id missing from the layout is skipped, so the list can end up shorter than the
		// descriptors. Descriptors past the eighth get no column.
		for (int i = 0; i < COLUMN_IDS.length; i++) {
			final NiceTextView column = (NiceTextView) view.findViewById(COLUMN_IDS[i]);
			if (column == null)
				continue;
			if (i < this.descriptors.size()) {
				column.setVisibility(View.VISIBLE);
				columns.add(column);
			} else {
				column.setVisibility(View.GONE);
			}
		}
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayoutColumns);
		// as the header: the name column and each of the others of equal width
		((LinearLayout.LayoutParams) layout.getLayoutParams()).weight = columns.size();
		return layout;
	}
}
