/*
 * Shows a menu dialog for one dashboard item and reports a chosen entry back through
 * OnItemSelectedListener. newInstance puts the item id and DashboardData into the fragment
 * arguments and sets the listener on the instance. onCreateDialog reads the arguments back and
 * builds a custom title from the target's title and subtitle strings. It then lists the entries of
 * R.array.MenuItemClickDialog. Only a tap on the entry at itemIndex calls the listener, and it
 * passes the stored item id.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Objects;

public final class DashboardItemMenuDialog extends ObservatoryFragment {

	/**
	 * Position in the menu array of the only entry that reaches the listener; nothing in the class
	 * changes it from 0.
	 */
	private int itemIndex = 0;

	private HashMap _$_findViewCache;
	/**
	 * Kept only in this field and never written to the arguments; it may be null at click time, in
	 * which case a tap does nothing beyond closing the dialog.
	 */
	private OnItemSelectedListener listener;
	//constructor
	public DashboardItemMenuDialog() {
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		// For a retained instance, clearing the dismiss message stops the dialog from being
		// dismissed when its view is torn down during a configuration change; the view cache is
		// cleared only after the superclass has run.
		if (dialog != null && getRetainInstance()) dialog.setDismissMessage(null);
		super.onDestroyView();
		clearCache();
	}

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState) {
		// Arguments come from newInstance; when they are absent, Intrinsics.throwNpe raises
		// NullPointerException, so the dialog cannot be built without the "itemId" and
		// "dashboardData" keys.
		Bundle it = getArguments();
		if (it == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		final int itemId = it.getInt("itemId");
		Bundle itData = getArguments();
		if (itData == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		final DashboardData dashboardData = itData.getParcelable("dashboardData");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		@SuppressLint("InflateParams") View titleView = LayoutInflater.from(getContext()).inflate(R.layout.title_view, null);
		TextView textViewTitle = (TextView) titleView.findViewById(R.id.textViewTitle);
		// A missing dashboardData or a null target also ends in NullPointerException; getTarget is
		// read again and checked before each use.
		if (dashboardData == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		DashboardItem target = dashboardData.getTarget();
		if (target == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		textViewTitle.setText(target.getTitleId());
		DashboardItem target2 = dashboardData.getTarget();
		if (target2 == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		Integer titleId = target2.getTitleId();
		DashboardItem target3 = dashboardData.getTarget();
		if (target3 == null) {
			Intrinsics.throwNpe();
			throw null;
		}
		// The subtitle row appears only when the subtitle id differs from the title id: title 7
		// with subtitle 7 hides it, while title 7 with subtitle 9 shows the second string.
		if (!Objects.equals(titleId, Integer.valueOf(target3.getSubtitleId()))) {
			View timePickerView = titleView.findViewById(R.id.textViewSubTitle);
			Intrinsics.checkNotNullExpressionValue(timePickerView, "titleView.findViewById<T\u2026w>(R.id.textViewSubTitle)");
			(timePickerView).setVisibility(View.VISIBLE);
			TextView textViewSubTitle = (TextView) titleView.findViewById(R.id.textViewSubTitle);
			DashboardItem target4 = dashboardData.getTarget();
			if (target4 == null) {
				Intrinsics.throwNpe();
				throw null;
			}
			textViewSubTitle.setText(target4.getSubtitleId());
		} else {
			View timePickerView = titleView.findViewById(R.id.textViewSubTitle);
			Intrinsics.checkNotNullExpressionValue(timePickerView, "titleView.findViewById<T\u2026w>(R.id.textViewSubTitle)");
			(timePickerView).setVisibility(View.GONE);
		}
		builder.setCustomTitle(titleView);
		// Selecting any entry closes the dialog, but only the entry at itemIndex forwards itemId,
		// and only when a listener is set.
		builder.setItems(R.array.MenuItemClickDialog, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (which == itemIndex && listener != null) {
					OnItemSelectedListener it1 = listener;
					if (it1 == null) {
						Intrinsics.throwNpe();
						throw null;
					}
					it1.onItemSelected(itemId);
				}
			}
		});
		AlertDialog dialog = builder.create();
		// A touch outside the dialog cancels it without any call to the listener.
		dialog.setCanceledOnTouchOutside(true);
		Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
		return dialog;
	}

	public void clearCache() {
		if (_$_findViewCache != null) _$_findViewCache.clear();
	}

	/**
	 * Rejects null through checkNotNullParameter and returns this so the call can be chained.
	 */
	public final DashboardItemMenuDialog setListener(OnItemSelectedListener onSelectionListener) {
		Intrinsics.checkNotNullParameter(onSelectionListener, "onSelectionListener");
		this.listener = onSelectionListener;
		return this;
	}

		/**
		 * The listener and dashboardData must be non-null. itemId and dashboardData are stored
		 * under the keys that onCreateDialog reads. The listener is only set on the new instance.
		 */
		public static DashboardItemMenuDialog newInstance(OnItemSelectedListener onSelectionListener, DashboardData dashboardData, int itemId) {
			Intrinsics.checkNotNullParameter(onSelectionListener, "onSelectionListener");
			Intrinsics.checkNotNullParameter(dashboardData, "dashboardData");
			DashboardItemMenuDialog it = new DashboardItemMenuDialog();
			it.setListener(onSelectionListener);
			Bundle b = new Bundle();
			b.putInt("itemId", itemId);
			b.putParcelable("dashboardData", dashboardData);
			it.setArguments(b);
			return it;
		}

	public interface OnItemSelectedListener {
		void onItemSelected(int itemId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance lets the listener field, which is not part of the arguments,
        // outlive the recreation of the activity.
        setRetainInstance(true);
    }

}
