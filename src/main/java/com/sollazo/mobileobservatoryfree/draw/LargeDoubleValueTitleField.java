/*
 * Shows two titled values side by side. setAltAz fills them with the azimuth and altitude of a
 * vector, converted from radians to degrees. setTitle1 lets a CellRenderer supply the first title
 * and a click handler for the whole field.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.celestial.Vector3;
import com.sollazo.mobileobservatoryfree.table.CellRenderer;

public class LargeDoubleValueTitleField extends LinearLayout {
    private final NiceTextView title2View;
    private final NiceTextView value1View;
    private final NiceTextView value2View;
    private final NiceTextView title1View;
    private final Context context;

    public LargeDoubleValueTitleField(Context ctx,
                                      AttributeSet attributeSet) {
        super(ctx, attributeSet);
        context = ctx;
        LayoutInflater.from(context).inflate(R.layout.large_double_value_title_field, this);
        value1View = findViewById(R.id.textViewValue1);
        title1View = findViewById(R.id.textViewTitle1);
        value2View = findViewById(R.id.textViewValue2);
        title2View = findViewById(R.id.textViewTitle2);
    }

    public void setAltAz(Vector3 altAz) {
        // Azimuth goes into the first slot and altitude into the second, and each title comes from
        // its ColumnField label.
        ColumnField fldLife = ColumnField.Azimuth;
        title1View.setText(fldLife.getLabel());

        ColumnField fldRise = ColumnField.Altitude;
        title2View.setText(fldRise.getLabel());

        // The radian values are multiplied by 180/π, so an azimuth of π shows as 180; the false
        // flag is passed unchanged to applyValueFlagged.
        fldLife.applyValueFlagged(context, value1View, altAz.getAzimuth()
                * 57.29577951308232, false);
        fldRise.applyValueFlagged(context, value2View, altAz.getAltitude()
                * 57.29577951308232, false);
    }

    /**
     * Replaces the first title and this view's click listener. A later setAltAz call overwrites
     * that title again.
     */
    public void setTitle1(CellRenderer cellRenderer) {
        title1View.setText(cellRenderer);
        setOnClickListener(cellRenderer.createClickListener(context, this));
    }
}
