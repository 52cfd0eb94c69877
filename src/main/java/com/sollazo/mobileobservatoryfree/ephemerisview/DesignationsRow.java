/*
 * Shows a celestial object's designations as one header-styled, HTML-formatted text row in an
 * ephemeris table. The view is built lazily in createView, and the date and data callbacks do
 * nothing, so the text never changes with the observer's date.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

public class DesignationsRow extends EphemerisRow {

	TextView designationsView;

	public DesignationsRow(Context context, CelestialObject ephemeris,
			DatePositionModel observer, boolean extendedSize) {
		super(context, ephemeris, observer, extendedSize, 1);

		title = context.getString(R.string.Designations);
		sortOrder = -1;
	}

	@Override
	public void updateDatePosition(DatePosition dateposition) {

	}

	@Override
	public void bindData(EphemerisData data) {
	}


	@Override
	public View createView() {
		// The view is built only once. An empty designations string leaves the field null, so
		// every later call builds it again and again returns null, which the caller receives
		// instead of a view.
		if (designationsView == null)
		{
			designationsView = new TextView(context);

			designationsView.setTextAppearance(context, R.style.TextViewTableRowHeader);
			designationsView.setPadding(4, 4, 4, 4);

			String designationsText = ephemeris.getDesignations();

			if(designationsText.length() == 0)
				designationsView = null;
			else

				designationsView
						.setText(Html.fromHtml(designationsText));
		}

		return designationsView;
	}
}
