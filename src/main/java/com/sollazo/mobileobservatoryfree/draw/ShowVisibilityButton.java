/*
 * A pressable button whose on/off state is stored as the boolean preference
 * "ShowVisibilityButton". The constructor loads the stored value and each click flips it. Every
 * change updates the pressed look, informs the listener and writes the preference back.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.JsonRepair;
import com.sollazo.mobileobservatoryfree.R;

@SuppressLint("NewApi")
public class ShowVisibilityButton extends LinearLayout {

	private final Context context;
	private ShowVisibilityListener visibilityListener;
	private boolean showVisibility = false;

	public ShowVisibilityButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);

		LayoutInflater.from(context).inflate(R.layout.show_visibility_button, this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TextView visibilityText = (TextView) findViewById(R.id.textViewVisibility);

		showVisibility = JsonRepair.getBooleanPreference(context, "ShowVisibilityButton", false);

		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the current value. setShowVisibility then saves the new value.
				setShowVisibility(!showVisibility);
			}
		});
	}

	private void setShowVisibility(final boolean showVisibility) {
		this.showVisibility = showVisibility;
		setPressed(showVisibility);
		if (visibilityListener != null) {
			visibilityListener.onShowVisibilityChanged(showVisibility);
		}
		JsonRepair.setBooleanPreference(context, "ShowVisibilityButton", showVisibility);
	}

	public interface ShowVisibilityListener {
		void onShowVisibilityChanged(boolean showVisibility);
	}

	/**
	 * Sends the current value to the new listener at once. This also applies the loaded preference
	 * to the pressed look and writes the unchanged value back.
	 */
	public void setOnShowVisibilityClickedListener(ShowVisibilityListener visibilityListener) {
		this.visibilityListener = visibilityListener;
		setShowVisibility(showVisibility);
	}

}
