/*
 * Shows one link that searches an online encyclopedia for the object's name; the name is read once
 * and the link does not change with time, so the update callbacks are empty.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// Links to read more about the object on the web (the encyclopedia article of its name).
public class ObjectLinksRow extends EphemerisRow {

    private static final String ENCYCLOPEDIA = "https://en.wikipedia.org/wiki/Special:Search?search=";

    private TextView linksView;

    public ObjectLinksRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = ephemeris.getName(context);
    }

    @Override
    public View createView() {
        if (linksView == null) {
            String name = ephemeris.getName(context);
            linksView = new TextView(context);
            linksView.setTextAppearance(context, R.style.TextViewNormal);
            linksView.setPadding(4, 4, 4, 4);
            // Uri.encode turns spaces and other reserved characters of the name into escapes so
            // the search query stays one parameter, while the visible text keeps the name as it
            // is.
            linksView.setText(Html.fromHtml("<a href=\"" + ENCYCLOPEDIA + Uri.encode(name) + "\">Wikipedia: " + name + "</a>"));
            // Without this movement method a TextView shows the link but a tap does not open it.
            linksView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return linksView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
    }
}
