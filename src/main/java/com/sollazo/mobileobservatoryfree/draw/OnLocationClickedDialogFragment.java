/*
 * Lists three actions for one place and forwards the chosen one to a listener. create puts the
 * place, a widget flag and the table the place came from into the arguments bundle and sets the
 * listener on the fragment itself; onCreateDialog reads the place and table back and builds the
 * item list. The listener is a plain field, not part of the bundle, so it is only there when set
 * on this instance.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.sollazo.mobileobservatoryfree.GeoLocation;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.database.LocationDatabase;

/**
 * The actions on a place of the saved or history list (from its menu button): edit it, copy it to the
 * saved places, or delete it. The listener carries out the action and refreshes the list.
 */
public class OnLocationClickedDialogFragment extends DialogFragment {
	/**
	 * The values are the positions of the three entries in the items array, so that array and
	 * these constants must keep the same order.
	 */
	private static final int EDIT = 0;
	private static final int COPY = 1;
	private static final int DELETE = 2;

	private OnLocationClickedListener listener;

	public static OnLocationClickedDialogFragment create(OnLocationClickedListener listener, GeoLocation geoLocation,
			boolean isWidget, LocationDatabase.LocationTable table) {
		OnLocationClickedDialogFragment dialog = new OnLocationClickedDialogFragment();
		dialog.setListener(listener);
		Bundle args = new Bundle();
		args.putParcelable("geoLocation", geoLocation);
		args.putBoolean("isWidget", isWidget);
		args.putSerializable("table", table);
		dialog.setArguments(args);
		return dialog;
	}

	public OnLocationClickedDialogFragment setListener(OnLocationClickedListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = requireArguments();
		final GeoLocation geoLocation = args.getParcelable("geoLocation");
		// The table tells the listener which list the place belongs to for edit and delete.
		final LocationDatabase.LocationTable table = (LocationDatabase.LocationTable) args.getSerializable("table");
		String[] items = {getString(R.string.Edit), "Copy to saved places", "Delete"};
		// The title is null when the bundle holds no place.
		return new AlertDialog.Builder(requireContext(), R.style.MyDialogFragmentStyle)
				.setTitle(geoLocation == null ? null : geoLocation.getName())
				.setItems(items, (dialog, which) -> {
					// A tap does nothing without a listener or a place, though the list still
					// closes as item lists do on a click.
					if (listener == null || geoLocation == null) {
						return;
					}
					switch (which) {
						case EDIT:
							listener.onLocationEdit(geoLocation, table);
							break;
						case COPY:
							// Copy always targets the Saved table, whatever table the place was
							// shown from, while edit and delete pass the source table.
							listener.onLocationCopy(geoLocation, LocationDatabase.LocationTable.Saved);
							break;
						case DELETE:
							listener.onLocationDelete(geoLocation, table);
							break;
						default:
							break;
					}
				})
				.create();
	}

	public interface OnLocationClickedListener {
		void onLocationEdit(GeoLocation geoLocation, LocationDatabase.LocationTable table);

		void onLocationCopy(GeoLocation geoLocation, LocationDatabase.LocationTable table);

		void onLocationDelete(GeoLocation geoLocation, LocationDatabase.LocationTable table);
	}
}
