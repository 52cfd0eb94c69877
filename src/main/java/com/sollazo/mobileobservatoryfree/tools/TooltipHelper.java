/*
 * Shows at most one HTML tooltip at a time in a PopupWindow below an anchor view, and closes it
 * after three seconds or on a tap. The two public methods resolve a string resource, with a sort
 * hint added for sortable columns. Both then funnel into showTooltipHtml, which dismisses any
 * current popup before making a new one. The popup, the Handler and the dismiss task are static
 * and shared, and the methods synchronize on the class.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

import java.util.Objects;

public class TooltipHelper {

    private static PopupWindow tooltipWindow;
    /**
     * new Handler() binds to the looper of the thread that first loads this class, so the delayed
     * dismiss runs on that thread.
     */
    private static final Handler handler = new Handler();
    /**
     * Reads tooltipWindow when it runs, not when it is created, so it closes whichever popup is
     * current at that moment.
     */
    private static final Runnable dismissRunnable = () -> dismissPopup(tooltipWindow);

    private static void dismissPopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            try {
                window.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized void showColumnTooltip(Context context, View anchor, ColumnField column) {
        String tooltip = context.getString(column.getHelpTextId());
        if (column.isSortable()) {
            // The hint is added only for sortable columns and is shown on its own line in smaller
            // text.
            tooltip = tooltip + "<br><small>(" + context.getString(R.string.LongPressToSort) + ")</small>";
        }
        showTooltipHtml(context, anchor, tooltip);
    }

    public static synchronized void showTooltip(Context context, View anchor, TooltipString text) {
        showTooltipHtml(context, anchor, context.getString(text.getTooltipId()));
    }

    private static synchronized void showTooltipHtml(Context context, View anchor, String tooltip) {
        // An empty string shows nothing and leaves any current tooltip open.
        if (Objects.equals(tooltip, "")) {
            return;
        }

        dismissPopup(tooltipWindow);

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.simple_popup, null);

            TextView tvHelp = layout.findViewById(R.id.textViewHelp);
            LinearLayout background = layout.findViewById(R.id.linearLayoutBackground);

            // The size given here is replaced right away by WRAP_CONTENT, so the popup fits its
            // text.
            tooltipWindow = new PopupWindow(layout, anchor.getWidth() * 2, 400);
            tooltipWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            tooltipWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            tvHelp.setText(Html.fromHtml(tooltip));
            tooltipWindow.showAsDropDown(anchor);

            // hide the tooltip automatically after three seconds
            handler.removeCallbacks(dismissRunnable);
            // Removing the pending task first restarts the timer, so each new tooltip gets its
            // full three seconds.
            handler.postDelayed(dismissRunnable, 3000);

            background.setOnClickListener(v -> dismissPopup(tooltipWindow));
        } catch (Exception e) {
        }
    }
}
