/*
 * Builds a vertical block with a two-column table (magnitude and distance in light years) above a
 * text view, and fills both from a PlanetInfoLoader result in bindData. The block is made once in
 * createView, and bindData does nothing until then. Time changes reach the row only through new
 * loader data, so updateDatePosition is empty.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.TableView;

// A star's data from PlanetInfoLoader: its apparent magnitude and distance, its catalogue text
// and its status.
public class PlanetInfoRow extends EphemerisRow {

    private LinearLayout layout;
    private TableView table;
    private TextView infoView;

    public PlanetInfoRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize) {
        super(context, ephemeris, model, extendedSize, 1);
        title = context.getString(R.string.PhysicalData);
    }

    @Override
    public View createView() {
        if (layout == null) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TableColumns columns = new TableColumns(context, true);
            columns.add(ColumnField.Magnitude);
            columns.add(ColumnField.DistanceLy);
            // The columns are added before the table is created so it has a cell for each field
            // bindData writes.
            table = createDataTable(columns);
            layout.addView(table);
            infoView = new TextView(context);
            infoView.setTextAppearance(context, R.style.TextViewNormal);
            infoView.setPadding(4, 4, 4, 4);
            layout.addView(infoView);
        }
        return layout;
    }

    @Override
    public void updateDatePosition(DatePosition datePosition) {
    }

    @Override
    public void bindData(EphemerisData data) {
        // The cast expects PlanetInfo; any other data type throws ClassCastException.
        PlanetInfoLoader.PlanetInfo info = (PlanetInfoLoader.PlanetInfo) data;
        if (layout == null || info == null)
            return;
        // Magnitude is written whatever its value, while the distance cell shows "-" unless the
        // value is positive.
        table.updateCellValueFlagged(ColumnField.Magnitude, info.magnitude, true);
        // -99.999 marks an unknown distance
        if (info.distance > 0)
            table.updateCellValue(ColumnField.DistanceLy, info.distance);
        else
            table.setCellContent(ColumnField.DistanceLy, "-");
        // (the loader keeps the catalogue text and the status in these fields)
        StringBuilder text = new StringBuilder();
        // Either text is optional; with both "A" and "B" the view shows "A<br/>B", with only "B"
        // just "B" and no leading break, and with neither an empty text.
        if (info.setTime != null && info.setTime.length() > 0)
            text.append(info.setTime);
        if (info.transitTime != null && info.transitTime.length() > 0)
            text.append(text.length() > 0 ? "<br/>" : "").append(info.transitTime);
        infoView.setText(Html.fromHtml(text.toString()));
    }
}
