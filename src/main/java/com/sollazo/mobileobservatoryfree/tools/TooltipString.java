/*
 * A SpannableString that carries the resource id of its tooltip text, which
 * TooltipHelper.showTooltip looks up.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;

import com.sollazo.mobileobservatoryfree.table.CellRenderer;

//SpannableString with a tooltip
public class TooltipString extends SpannableString {
    /**
     * -1 marks no tooltip; hasTooltip treats 0 as none as well.
     */
    private int tooltipId = -1;

    /**
     * The title resource is parsed as HTML, so its markup becomes styled spans.
     */
    public TooltipString(Context context, CellRenderer r) {
        super(Html.fromHtml(context.getString(r.getTitleId())));
        tooltipId = r.getTooltipId();
    }

    /**
     * b is passed on to getTitleId; the tooltip id is the same either way.
     */
    public TooltipString(Context context, CellRenderer r, boolean b) {
        super(Html.fromHtml(context.getString(r.getTitleId(b))));
        tooltipId = r.getTooltipId();
    }

    /**
     * Plain text keeps the -1 id, so hasTooltip is false.
     */
    public TooltipString(CharSequence text) {
        super(text);
    }

    public int getTooltipId() {
        return tooltipId;
    }

    public boolean hasTooltip() {
        return tooltipId > 0;
    }
}
