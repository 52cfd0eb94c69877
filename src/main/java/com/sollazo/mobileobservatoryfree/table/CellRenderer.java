package com.sollazo.mobileobservatoryfree.table;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatoryfree.NiceTextView;

/**
 * Fills TableView cells with content.
 */
public interface CellRenderer {

    int getCellLayoutRes();

    int getHeaderLayoutRes();

    void bindCell(NiceTextView cell, Object data, boolean showIcons, boolean isTabletOrBigger, boolean useDarkBackground);

    /**
     * TableView calls this only with a non-null value, because a null value hides the renderer's
     * whole row instead.
     */
    void setValue(NiceTextView cell, Object value);

    void setValueWithClickListener(NiceTextView cell, Object value, View.OnClickListener listener);

    /**
     * TableView passes column 0 of the row one below this renderer's index, because row 0 holds
     * the column headers.
     */
    void applyValue(Context ctx, NiceTextView cell, double value);

    void applyValueFlagged(Context ctx, NiceTextView cell, double value, boolean angular);

    int getIconRes(boolean isTabletOrBigger);

    View.OnClickListener createClickListener(Context ctx, View view);

    // the column's title and its short form, and the help text shown as its tooltip (string resources)
    int getTitleId();

    int getTitleId(boolean shortTitle);

    int getTooltipId();

}
