/*
 * Pairs a ToggleButton with a ProgressBar, and the bar shows only while the toggle is checked and
 * progress has been requested. A drawable named in the view's XML attributes can be placed above
 * the button's text. The saved state bundles the layout's own state with the toggle's, so the
 * checked state is restored through this view rather than through the child.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.sollazo.mobileobservatoryfree.R;

public class SearchToggleButton extends RelativeLayout {

	private final ToggleButton toggleButton;
	private final ProgressBar progressBar;

	public SearchToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSaveEnabled(true);

		LayoutInflater.from(context).inflate(R.layout.search_toggle_button, this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		// The child's automatic saving is turned off. Its state travels inside this view's bundle
		// under the "toggle" key.
		toggleButton.setSaveEnabled(false);

		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SearchToggleButton);
		// Reads index 0 of the styleable array. A result of 0 means no drawable was given, and the
		// button then keeps its default look.
		final int drawableResId = styled.getResourceId(0, 0);

		if (drawableResId > 0) {
			Drawable toggleButtonDrawable = context.getResources().getDrawable(drawableResId);
			int bottom = toggleButtonDrawable.getIntrinsicHeight();
			int right = toggleButtonDrawable.getIntrinsicWidth();
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// intrinsic size first. The drawable goes in the top slot.
			toggleButtonDrawable.setBounds(0, 0, right, bottom);
			toggleButton.setCompoundDrawables(null, toggleButtonDrawable, null, null);
		}

		styled.recycle();
	}

	public void setProgressVisible(boolean visible) {
		// Both conditions must hold, so asking for progress while the toggle is unchecked still
		// hides the bar.
		progressBar.setVisibility(visible && toggleButton.isChecked() ? View.VISIBLE : View.GONE);
	}

	public ToggleButton getToggleButton() {
		return toggleButton;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the Bundle built by onSaveInstanceState and unpacks the same two keys.
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("default"));
		toggleButton.onRestoreInstanceState(bundle.getParcelable("toggle"));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("default", super.onSaveInstanceState());
		bundle.putParcelable("toggle", toggleButton.onSaveInstanceState());
		return bundle;
	}
}
