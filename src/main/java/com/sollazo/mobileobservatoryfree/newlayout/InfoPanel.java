package com.sollazo.mobileobservatoryfree.newlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel of information over the sky view: its first child is the header, which stays visible; the
 * others are the details, shown while the panel is expanded. A tap on the header toggles it.
 */
public class InfoPanel extends LinearLayout {
	/**
	 * Starts expanded, matching the inflated children, which are all visible until collapse() is
	 * called.
	 */
	private boolean expanded = true;

	public InfoPanel(Context context) {
		this(context, null);
	}

	public InfoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the header that exists after inflation gets the listener. A panel with no children
		// has no header and never toggles.
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(v -> {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			});
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expand() {
		setDetailsVisibility(VISIBLE);
		expanded = true;
	}

	/** Hides the details; the header stays. */
	public void collapse() {
		setDetailsVisibility(GONE);
		expanded = false;
	}

	private void setDetailsVisibility(int visibility) {
		// Starts at 1 so that the header (child 0) is never hidden.
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(visibility);
		}
	}
}
