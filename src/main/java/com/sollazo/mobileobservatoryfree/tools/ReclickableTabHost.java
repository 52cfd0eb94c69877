/*
 * TabHost that, when asked to select the tab already showing, calls an optional same-tab listener
 * instead; other indices go to TabHost as usual.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class ReclickableTabHost extends TabHost {
	public interface OnSameTabClickedListener {
		void onSameTabClicked();
	}

	private OnSameTabClickedListener sameTabListener;

	public ReclickableTabHost(Context context_, AttributeSet attrs) {
		super(context_, attrs);
	}

	public void removeOnSameTabClickedListener() {
		sameTabListener = null;
	}

	public OnSameTabClickedListener getOnSameTabClickedListener() {
		return sameTabListener;
	}

	@Override
	public void setCurrentTab(int index) {
		// A repeat selection never reaches super, so TabHost's own tab-change handling does not
		// run for it.
		if (index == getCurrentTab()) {
			if (sameTabListener != null)
				sameTabListener.onSameTabClicked();
		} else
			super.setCurrentTab(index);
	}

	public void setOnSameTabClickedListener(
			OnSameTabClickedListener listener_) {
		this.sameTabListener = listener_;
	}
}
