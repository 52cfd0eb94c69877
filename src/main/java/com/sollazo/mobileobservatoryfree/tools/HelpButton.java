package com.sollazo.mobileobservatoryfree.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.sollazo.mobileobservatoryfree.R;

/**
 * The "?" button of a card or section: shows the help text given by its resource id, or hands the click to a
 * listener that shows the help its own way.
 */
public class HelpButton extends AppCompatImageView implements View.OnClickListener {

	public interface OnHelpButtonClickedListener {
		void onHelpButtonClicked(int helpResourceId);
	}

	private int helpResourceId = 0;
	private OnHelpButtonClickedListener listener;

	public HelpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setHelpResourceId(int helpResourceId) {
		this.helpResourceId = helpResourceId;
	}

	public void setOnHelpButtonClickedListener(OnHelpButtonClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// A listener takes over the click entirely: it gets the id even when it is 0, and no
		// dialog is shown.
		if (this.listener != null) {
			this.listener.onHelpButtonClicked(this.helpResourceId);
			return;
		}
		// 0 means no help text is set, so without a listener the click does nothing.
		if (this.helpResourceId == 0)
			return;
		final Context context = getContext();
		// The help string is read as HTML, so markup in the resource is rendered in the dialog.
		new AlertDialog.Builder(context)
				.setMessage(Html.fromHtml(context.getString(this.helpResourceId)))
				.setPositiveButton(R.string.Ok, (dialog, which) -> dialog.dismiss())
				.show();
	}
}
