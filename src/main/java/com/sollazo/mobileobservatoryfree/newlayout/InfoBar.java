package com.sollazo.mobileobservatoryfree.newlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line bar of information over the sky view (what was selected, what changed); it shows a text
 * and hides again.
 */
public class InfoBar extends AppCompatTextView {

	public InfoBar(Context context) {
		this(context, null);
	}

	public InfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The text is set before the bar becomes visible, so it never appears with the previous text.
	 */
	public void show(CharSequence text) {
		setText(text);
		setVisibility(VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the bar gives up its space in the layout.
	 */
	public void hide() {
		setVisibility(GONE);
	}

}
