/*
 * Builds, on first request, a horizontal bar with the object's icon on the left and, beside it,
 * its name in bold over its category. The head does not depend on the time, so the date and data
 * callbacks leave it as it is.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The head of an object's page: its icon, its name and its category.
public class ObjectHeaderRow extends EphemerisRow {

    private LinearLayout headerView;

    public ObjectHeaderRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = ephemeris.getName(context);
    }

    @Override
    public View createView() {
        // Later calls return the same bar, so icon, name and category are read from the object
        // only once.
        if (headerView == null) {
            headerView = new LinearLayout(context);
            headerView.setOrientation(LinearLayout.HORIZONTAL);
            // Centring vertically keeps the two-line text level with the icon whatever their
            // heights.
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            headerView.setPadding(4, 4, 4, 4);

            ImageView icon = new ImageView(context);
            icon.setImageResource(ephemeris.getIconResource(context));
            headerView.addView(icon);

            TextView nameView = new TextView(context);
            nameView.setTextAppearance(context, R.style.TextViewNormal);
            // The left padding of 8 separates the text from the icon.
            nameView.setPadding(8, 0, 4, 0);
            nameView.setText(Html.fromHtml("<b>" + ephemeris.getName(context) + "</b><br/>" + ephemeris.getCategory(context)));
            headerView.addView(nameView);
        }
        return headerView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
    }
}
