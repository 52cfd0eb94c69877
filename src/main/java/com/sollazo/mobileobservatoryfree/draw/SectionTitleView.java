/*
 * Renders a section header whose title and optional edit, refresh, settings and search icons are
 * chosen by XML attributes. Edit mode lives only in view visibility: while editing, the OK text
 * shows and the edit icon is hidden. isEditMode reads the state back from the OK text. The public
 * setters attach the caller's handlers to those icons.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;

public class SectionTitleView extends LinearLayout {

	public SectionTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.section_title_view, this);

		final TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		// Attributes are read by index into the SectionTitleView styleable array, so each index
		// must match the order of the attributes declared there.
		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SectionTitleView);

		final String title = styled.getString(12);
		// With no title attribute, the text set in the layout is kept.
		if (title != null) {
			textViewTitle.setText(title);
		}

		final boolean editMode = styled.getBoolean(1, false);
		// The edit and OK views get their built-in mode-switching listeners only when the edit
		// attribute is true. Otherwise the edit icon keeps the visibility set in the layout.
		if (editMode) {
			findViewById(R.id.imageViewEdit).setVisibility(View.VISIBLE);

			((ImageView) findViewById(R.id.imageViewEdit)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setEditMode(true);
				}
			});
			((TextView) findViewById(R.id.textViewOk)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setEditMode(false);
				}
			});
		}

		// The refresh, settings and search icons are only ever shown here, never hidden. A false
		// attribute therefore leaves the layout's default in place.
		final boolean showRefresh = styled.getBoolean(9, false);
		if (showRefresh) {
			findViewById(R.id.imageViewRefresh).setVisibility(View.VISIBLE);
		}

		final boolean showSettings = styled.getBoolean(11, false);
		if (showSettings) {
			findViewById(R.id.imageViewSettings).setVisibility(View.VISIBLE);
		}

		final boolean showSearch = styled.getBoolean(10, false);
		if (showSearch) {
			findViewById(R.id.imageViewSearch).setVisibility(View.VISIBLE);
		}

		styled.recycle();
	}

	public boolean isEditMode() {
		// Edit mode is derived from the OK text's visibility. It therefore follows setEditMode and
		// also any other change to that view's visibility.
		return findViewById(R.id.textViewOk).getVisibility() == View.VISIBLE;
	}

	public void setEditMode(boolean editMode) {
		if (editMode) {
			findViewById(R.id.textViewOk).setVisibility(View.VISIBLE);
			findViewById(R.id.imageViewEdit).setVisibility(View.GONE);
		} else {
			findViewById(R.id.textViewOk).setVisibility(View.GONE);
			findViewById(R.id.imageViewEdit).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the built-in listener set in the constructor. A caller that uses this setter must
	 * call setEditMode itself to swap the icons.
	 */
	public void setOnClickEditListener(OnClickListener listener) {
		findViewById(R.id.imageViewEdit).setOnClickListener(listener);
	}

	/**
	 * Likewise replaces the built-in OK handler that left edit mode.
	 */
	public void setOnClickOkListener(OnClickListener listener) {
		findViewById(R.id.textViewOk).setOnClickListener(listener);
	}

	public void setOnClickRefreshListener(OnClickListener listener) {
		findViewById(R.id.imageViewRefresh).setOnClickListener(listener);
	}

	public void setOnClickSearchListener(OnClickListener listener) {
		findViewById(R.id.imageViewSearch).setOnClickListener(listener);
	}

	public void setOnClickSettingsListener(OnClickListener listener) {
		findViewById(R.id.imageViewSettings).setOnClickListener(listener);
	}
}
