package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One tile of the image grids and galleries: an item's icon with its title under it. While the
 * item is selected (its live image is loading) a progress circle shows over the icon; a tap runs
 * the item's action.
 */
public class LabeledObjectView extends LinearLayout {
	private final ImageView imageView;
	private final ProgressBar progressBar;
	private final TextView titleView;

	public LabeledObjectView(Context context, AttributeSet attrs) {
		// Titles are white unless a text colour is given.
		this(context, attrs, Color.WHITE);
	}

	public LabeledObjectView(Context context, AttributeSet attrs, int textColor) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// 4 dp of padding on every side. At density 2.0 that is 8 px, and the cast drops any
		// fraction.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		FrameLayout frame = new FrameLayout(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Keeps the icon's aspect ratio when it is fitted to the width.
		imageView.setAdjustViewBounds(true);
		frame.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		// Hidden until setItemSelected(true).
		progressBar.setVisibility(View.GONE);
		frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Height 0 with weight 1 gives the icon all the height the title does not take.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		titleView = new TextView(context);
		titleView.setTextColor(textColor);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Long titles wrap to at most two lines.
		titleView.setMaxLines(2);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows item index of the menu and runs its action on a tap. */
	public void setItem(final MenuBuilder menuBuilder, final int index) {
		imageView.setImageDrawable(menuBuilder.getIcon(index));
		titleView.setText(menuBuilder.getTitle(index));
		// The listener is replaced on every call, so a reused tile runs the action of the index it
		// shows now.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuBuilder.onItemClick(v, index);
			}
		});
	}

	public void setLabelVisibility(boolean visible) {
		titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** A selected item is loading its image. */
	public void setItemSelected(boolean selected) {
		progressBar.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	public void setImageDrawable(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public ImageView getImageView() {
		return imageView;
	}
}
