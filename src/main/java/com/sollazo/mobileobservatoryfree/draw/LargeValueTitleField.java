/*
 * Shows one title above one value, with a progress bar for while the value is not ready. Every
 * setter leaves the formatting to the CellRenderer it is given.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatoryfree.NiceTextView;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.PlanetEvent;
import com.sollazo.mobileobservatoryfree.table.CellRenderer;

public class LargeValueTitleField extends LinearLayout {
    private final NiceTextView valueView;
    private final ProgressBar progressBar;
    private final NiceTextView titleView;
    private final Context context;

    public LargeValueTitleField(Context context,
                                AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.large_value_title_field, this);
        valueView = findViewById(R.id.textViewValue);
        titleView = findViewById(R.id.textViewTitle);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Unlike the other value setters, this one leaves the progress bar as it is. Both true flags
     * go straight to bindCell.
     */
    public void setValueFromData(CellRenderer cellRenderer, PlanetEvent row, boolean selected) {
        cellRenderer.bindCell(valueView, row, selected, true, true);
    }

    /**
     * Setting a value hides the progress bar, so a caller can show it with
     * setProgressVisible(true) while computing and the bar disappears once the value is set.
     */
    public void setDoubleValue(CellRenderer cellRenderer, double value) {
        setProgressVisible(false);
        cellRenderer.applyValueFlagged(context, valueView,
                value, true);
    }

    public void setStringValue(CellRenderer cellRenderer, String value) {
        setProgressVisible(false);
        cellRenderer.setValue(valueView, value);
    }

    public void setProgressVisible(boolean visible) {
        // GONE instead of INVISIBLE, so the hidden bar takes up no layout space.
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The title text and the click behaviour come from the same renderer, and a later call
     * replaces both.
     */
    public void setTitle(CellRenderer cellRenderer) {
        titleView.setText(cellRenderer);
        setOnClickListener(cellRenderer.createClickListener(context, this));
    }

}
