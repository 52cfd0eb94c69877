package com.sollazo.mobileobservatoryfree.mylistview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.List;

/**
 * Compact rows: the plain text columns without the note line.
 */
public class CompactRowBuilder extends DefaultRowBuilder {
	public CompactRowBuilder(Context context, List<ColumnField> descriptors, DatePositionModel controller) {
		super(context, descriptors, controller);
	}

	@Override
	public ListViewHolder createViewHolder(View view) {
		// The cast holds because DefaultRowBuilder always creates a PlainTextRowHolder.
		final PlainTextRowHolder holder = (PlainTextRowHolder) super.createViewHolder(view);
		// compact rows have no note line
		if (holder.noteView != null) {
			holder.noteView.setVisibility(View.GONE);
			// Nulled so reset and RowState.applyTo skip the note, which would otherwise become
			// visible again when the row is reused.
			holder.noteView = null;
		}
		return holder;
	}
}
