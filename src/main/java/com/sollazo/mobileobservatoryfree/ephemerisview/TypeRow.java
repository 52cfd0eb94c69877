/*
 * Shows the catalog type name of a celestial object as one text row in an ephemeris table; the
 * view is built once in createView, and the date and data callbacks do nothing.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.tools.ViewUtils;

public class TypeRow extends EphemerisRow {


	TextView typeView;

	public TypeRow(Context context, CelestialObject ephemeris,
			DatePositionModel observer, boolean extendedSize) {
		super(context, ephemeris, observer, extendedSize, 1);
		title = context.getString(R.string.Type);
		sortOrder = -1;
	}

	@Override
	public View createView() {

		if (typeView == null) {
			typeView = new TextView(
					context);
			typeView.setTextAppearance(R.style.TextViewNormal);
			// The padding is 4 dp converted to pixels, so it scales with screen density.
			int padding = ViewUtils.dpToPx(4f);
			typeView.setPadding(padding, padding, padding, padding);

			// The type name is read only when the view is first built; later calls return the same
			// view unchanged.
			typeView.setText(ephemeris.getCatalogEntry().getTypeName(
					context));
		}

		return typeView;
	}

	@Override
	public void updateDatePosition(DatePosition dateposition) {
	}

	@Override
	public void bindData(EphemerisData data) {

	}
}
