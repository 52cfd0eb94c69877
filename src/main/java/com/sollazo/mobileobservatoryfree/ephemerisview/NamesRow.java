/*
 * Builds, once, a text block listing the object's name in bold and then, each on its own line, its
 * short name and its catalogue entry's display name, dropping any that is empty or repeats one
 * already shown. The block does not change with time, so the time and data callbacks do nothing.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.BasisObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

// The names of the object: its name, its short name and its catalogue name where they differ.
public class NamesRow extends EphemerisRow {

    private TextView namesView;

    public NamesRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = ephemeris.getName(context);
    }

    @Override
    public View createView() {
        // The text is built on the first call only; later calls return the same view, so a name
        // change after that is not shown.
        if (namesView == null) {
            String name = ephemeris.getName(context);
            StringBuilder names = new StringBuilder("<b>" + name + "</b>");
            String shortName = ephemeris.getShortName(context);
            // For example, name "A", short name "A" and a catalogue entry whose display name is
            // its key give just "<b>A</b>"; a short name "B" adds "<br/>B".
            if (shortName != null && shortName.length() > 0 && !shortName.equals(name))
                names.append("<br/>").append(shortName);
            BasisObject entry = ephemeris.getCatalogEntry();
            if (entry != null) {
                String catalogName = entry.getDisplayName(context);
                // The catalogue name is compared with both earlier lines, so it never appears
                // twice.
                if (catalogName != null && catalogName.length() > 0 && !catalogName.equals(name) && !catalogName.equals(shortName)
                        && !catalogName.equals(entry.getKeyValue())) // an entry without a name of its own answers its key
                    names.append("<br/>").append(catalogName);
            }
            namesView = new TextView(context);
            namesView.setTextAppearance(context, R.style.TextViewNormal);
            namesView.setPadding(4, 4, 4, 4);
            namesView.setText(Html.fromHtml(names.toString()));
        }
        return namesView;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
    }
}
