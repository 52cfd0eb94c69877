/*
 * Shows a dialog with the weekday, date and time of a given observer position. The confirm button
 * hands a copy of that position to the model, closes the dialog and then calls the optional
 * listener. Cancel or a touch outside only closes the dialog. After showing, the dialog is passed
 * to NightLayout.showOverDialog.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.ObserverDateFormatters;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;

public class TimeDateDialog {
	
	public interface OnConfirmListener {
		void onConfirm();
	}

	public static void show(final Context context, final DatePosition datePosition, final DatePositionModel model, final OnConfirmListener listener) {
		// Without a position there is nothing to display, so no dialog is built.
		if (datePosition == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent because the builder attaches the view to the dialog.
		final View dialogView = inflater.inflate(R.layout.time_tapped_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(dialogView);
		alertDialogBuilder.setTitle(R.string.SetTimeDate);

		final TextView viewTime = (TextView) dialogView.findViewById(R.id.textViewTime);
		final TextView viewDate = (TextView) dialogView.findViewById(R.id.textViewDate);

		final ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, datePosition);

		viewDate.setText(formatters.formatWeekdayAndDate(datePosition.getDateTime()));
		viewTime.setText(formatters.formatTime(datePosition.getDateTime()));

		final Button buttonClose = (Button) dialogView.findViewById(R.id.buttonClose);
		final Button buttonCancel = (Button) dialogView.findViewById(R.id.buttonCancel);

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy is passed so that the model does not hold the same object the caller
				// keeps.
				model.setDatePosition(context, datePosition.copy(), false, true);
				dialog.dismiss();
				
				// The listener runs after the model update and the dismissal, so it runs only on
				// confirm and never on cancel.
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		new NightLayout(context, null).showOverDialog(dialog);
	}
}
