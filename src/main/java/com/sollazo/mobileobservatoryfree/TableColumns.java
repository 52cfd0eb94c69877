package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.text.Html;

import com.sollazo.mobileobservatoryfree.celestial.ColumnField;
import com.sollazo.mobileobservatoryfree.table.CellRenderer;
import com.sollazo.mobileobservatoryfree.tools.TooltipString;

import java.util.ArrayList;
import java.util.List;

// The titles of a TableView's rows or columns, each with the renderer that fills its cells (none for plain text)
public class TableColumns extends ArrayList<TooltipString> {
    private final Context context;
    // picks the renderer's second (long) title form
    private final boolean longTitles;
    private final List<CellRenderer> renderers = new ArrayList<>();

    public TableColumns(Context context) {
        this(context, false);
    }

    public TableColumns(Context context, boolean longTitles) {
        this.context = context;
        this.longTitles = longTitles;
    }

    public void add(CellRenderer renderer) {
        super.add(new TooltipString(context, renderer, longTitles));
        renderers.add(renderer);
    }

    public void addColumn(CellRenderer renderer) {
        add(renderer);
    }

    public void addField(CellRenderer renderer) {
        add(renderer);
    }

    public void add(CharSequence text) {
        super.add(new TooltipString(text));
        renderers.add(null);
    }

    public void addText(CharSequence text) {
        add(text);
    }

    public void addLabel(CharSequence text) {
        add(text);
    }

    public void addTitle(CharSequence text) {
        add(text);
    }

    public void addHeader(CharSequence text) {
        add(text);
    }

    // A single title in place of all others
    public void setHeader(CharSequence text) {
        clear();
        renderers.clear();
        add(text);
    }

    public TooltipString getEntry(int index) {
        return get(index);
    }

    public int indexOfRenderer(CellRenderer renderer) {
        return renderers.indexOf(renderer);
    }

    // --- added for fragments ---
    // a row title for an event: its date and, smaller below it, its time, in the observer's formats
    public void addDate(DatePosition date) {
        ObserverDateFormatters formatters = ObserverDateFormatters.getInstance(context, date);
        add(Html.fromHtml(formatters.formatDate(date.getDateTime()) + "<br><small>"
                + formatters.formatTime(date.getDateTime()) + "</small>"));
    }
    // --- end fragments ---

    // --- added for events ---
    /** A column header with its tooltip (the events table's date columns). */
    public void addTooltip(TooltipString tooltip) {
        super.add(tooltip);
        renderers.add(null);
    }
    // --- end events ---

    // --- added for lists ---
    /** The renderers of the titles, in order (null for a plain-text title). */
    public List<CellRenderer> getColumns() {
        return renderers;
    }

    @Override
    public void clear() {
        super.clear();
        renderers.clear();
    }

    /** Writes the titles into an object list's header views; a sortable column shows its sort direction. */
    public void updateHeaders(List<NiceTextView> views) {
        for (int i = 0; i < views.size() && i < size(); i++) {
            final NiceTextView view = views.get(i);
            view.setText(get(i));
            int button = 0;
            if (renderers.get(i) instanceof ColumnField && ((ColumnField) renderers.get(i)).isSortable()) {
                final int axis = ((ColumnField) renderers.get(i)).getSortAxis();
                button = axis > 0 ? R.drawable.button_sort_asc : axis < 0 ? R.drawable.button_sort_desc : R.drawable.button_sort_off;
            }
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, button, 0);
        }
    }
    // --- end lists ---
}
