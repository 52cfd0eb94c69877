/*
 * Renders the DoubleStarInfo of a DetailLoader as HTML in one TextView. bindData walks the
 * component list, joins the entries with line breaks and leaves out every value at or below the
 * missing-value mark. createView makes the view once, and bindData does nothing until it exists. A
 * change of time has no effect, because updateDatePosition is empty.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.Formatter;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.database.DoubleStar;

// A double star's components from DetailLoader, one line each: the WDS designation and component, the
// separation in arc seconds, the position angle and the magnitudes of both stars.
public class DetailRow extends EphemerisRow {
    // the catalogue's mark of a missing value
    private static final float MISSING = -99.0f;

    private TextView infoView;

    public DetailRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.ProFeature7);
        helpResId = -1;
    }

    @Override
    public View createView() {
        if (infoView == null) {
            infoView = new TextView(context);
            infoView.setTextAppearance(context, R.style.TextViewNormal);
            infoView.setPadding(4, 4, 4, 4);
        }
        return infoView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        DetailLoader.DoubleStarInfo info = (DetailLoader.DoubleStarInfo) data;
        if (infoView == null || info == null)
            return;
        StringBuilder text = new StringBuilder();
        for (DoubleStar star : info.components) {
            if (text.length() > 0)
                text.append("<br/>");
            text.append("<b>").append(star.wdsId).append(' ').append(star.component).append("</b>");
            // Each field is tested with a strict greater-than, so the mark itself (-99) and
            // anything lower count as absent. In that case the whole comma-and-value fragment is
            // skipped.
            if (star.sep > MISSING)
                text.append(", ").append(Formatter.formatDecimal(star.sep, 1)).append('"');
            if (star.pa > MISSING)
                text.append(", ").append(context.getString(R.string.PositionAngle)).append(' ')
                        .append(Formatter.formatAngle(star.pa, 0));
            // The second magnitude is shown only after the first, behind a slash, for example "5.1
            // / 7.3". When mag1 is missing, neither magnitude appears.
            if (star.mag1 > MISSING)
                text.append(", ").append(context.getString(R.string.Magnitude)).append(' ')
                        .append(Formatter.formatDecimal(star.mag1, 1))
                        .append(star.mag2 > MISSING ? " / " + Formatter.formatDecimal(star.mag2, 1) : "");
        }
        // An empty component list gives an empty string, so the view is cleared rather than left
        // holding old text.
        infoView.setText(Html.fromHtml(text.toString()));
    }
}
