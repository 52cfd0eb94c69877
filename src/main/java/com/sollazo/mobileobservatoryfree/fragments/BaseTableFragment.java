/*
 * Keeps the object list shown in one table and rebuilds the table when that list changes. A caller
 * first hands over a TableView with attachTable, then calls updateFromState on each change of
 * date, filter or page. That method picks the rows for the page, compares them with the last list
 * it saw, and calls updateTable only when a redraw is due. Sort flags pass between the table and
 * this object, so a newly attached table starts with the sort read at the last update. Subclasses
 * override updateTable to add their own columns after the base has cleared the table and set the
 * footer and header.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatoryfree.BaseLoader;
import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.draw.PageNavigator;
import com.sollazo.mobileobservatoryfree.table.TableView;
import com.sollazo.mobileobservatoryfree.tools.ObjectFilterApplier;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTableFragment
{
    /**
     * Rows currently drawn. When a navigator is given they come from its current list, otherwise
     * from the page or the filtered list.
     */
    BaseLoader objectList;
    /**
     * Copy of the filtered list from the last update, used to spot a new filter result; null until
     * the first update.
     */
    private BaseLoader currentList = null;
    private boolean footerVisible = true;
    TableView tableView;
    final Context context;

    int count = 0;
    /**
     * Set when the last update found a new list or page; subclasses read it to decide whether to
     * reload their own data.
     */
    boolean changed = false;
    private List<Integer> sortFlags = new ArrayList<>();

    BaseTableFragment(Context context_, int titleResId)
    {
        this.context = context_;
    }

    @SuppressWarnings("EmptyMethod")
    public void onModelChanged(final DatePositionModel model)
    {
    }

    /**
     * Must run before updateFromState, which reads the sort flags from the table kept here; the
     * stored flags are pushed first so the new table keeps the previous sort.
     */
    public void attachTable(final TableView table)
    {
        table.setSortFlags(this.sortFlags);
        this.tableView = table;
        table.setShowIcons(true);
    }

    private PageNavigator pageNavigator;

    public void setFooterVisible(boolean value)
    {
        this.footerVisible = value;
    }

    public void updateFromState(final DatePosition datePosition, BaseLoader filteredList,
                                final PageNavigator pageNavigator, boolean fullRefresh,
                                final boolean isPaged, final boolean changed)
    {
        // Reads the table's current sort so a later attachTable can restore it; tableView must
        // already be set.
        sortFlags = tableView.getSortFlags();
        this.pageNavigator = pageNavigator;
        this.changed = changed;

        ObjectFilterApplier filterApplier = filteredList.getFilterApplier();
        BaseLoader pageObjectList;
        // Paged: filter for the date, then keep only the rows between the navigator's from and to
        // indexes, so pageNavigator must not be null in this case.
        if(isPaged)
        {
            pageObjectList = filterApplier.applyFilter(datePosition);
            pageObjectList = pageObjectList.subList(pageNavigator.getFromIndex(), pageNavigator.getToIndex());
        }
        else
        {
            pageObjectList = filteredList.copy();
        }
        // On the first call currentList is null, so under the equals contract the lists count as
        // different. Any difference forces a full refresh and marks the state changed, even when
        // the caller passed false.
        if(!filteredList.equals(this.currentList) ||
                !pageObjectList.equals(this.objectList))
        {
            this.currentList = filteredList.copy();
            fullRefresh = true;
            this.changed = true;
            if(pageNavigator != null)
            {
                // The navigator gets the whole filtered list, not just the page, and objectList is
                // then taken from its current list.
                if(isPaged)
                {
                    pageNavigator.setObjectList(filterApplier.applyFilter(datePosition));
                }
                else
                {
                    pageNavigator.setObjectList(filteredList);
                }
                this.objectList = pageNavigator.getCurrentList().copy();
            }
            else
            {
                this.objectList = pageObjectList.copy();
            }
        }

        this.count = this.objectList.size();
        if(pageNavigator != null)
        {
            // With a navigator, nothing is redrawn unless a full refresh is due. A page that does
            // not start at index 0, for example one starting at 20, is redrawn without resetting
            // the header.
            if(!fullRefresh || this.count < 0)
            {
                return;
            }
            if(pageNavigator.getFromIndex() != 0)
            {
                updateTable(false);
                return;
            }
        }
        // Without a navigator the table is always redrawn with its header.
        updateTable(true);
    }

    private void refreshTable()
    {
        tableView.clearTable();
    }

    /**
     * Builds a vertical legend of three coloured labels: above the horizon, below it, and always
     * below it. The last label reuses the below-horizon text colour with tighter padding.
     */
    private View createFooterLayout()
    {
        final LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);

        final TextView tv1 = new TextView(this.context);
        tv1.setText(context.getString(R.string.ObjectAboveHorizon));
        tv1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_above_horizon));
        tv1.setTextAppearance(this.context, R.style.TextViewSmall);
        tv1.setTextColor(context.getResources().getColor(R.color.ObjectAboveHorizonText));
        tv1.setPadding(4, 2, 4, 2);
        layout.addView(tv1);

        final TextView tv2 = new TextView(this.context);
        tv2.setText(context.getString(R.string.ObjectBelowHorizon));
        tv2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_below_horizon));
        tv2.setTextAppearance(this.context, R.style.TextViewSmall);
        tv2.setTextColor(context.getResources().getColor(R.color.ObjectBelowHorizonText));
        tv2.setPadding(4, 2, 4, 2);
        layout.addView(tv2);

        final TextView tv3 = new TextView(this.context);
        tv3.setText(context.getString(R.string.ObjectAlwaysBelowHorizon));
        tv3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gradient_always_below_horizon));
        tv3.setTextAppearance(this.context, R.style.TextViewSmall);
        tv3.setTextColor(context.getResources().getColor(R.color.ObjectBelowHorizonText));
        tv3.setPadding(2, 2, 2, 2);
        layout.addView(tv3);
        return layout;
    }

    /**
     * Clears the table, adds the legend when footerVisible is set, and sets the header only for a
     * full-screen refresh; subclasses call this first and then lay out their columns.
     */
    void updateTable(boolean refreshFullScreen)
    {
        this.refreshTable();
        if(footerVisible)
        {
            tableView.setFooterLayout(createFooterLayout());
        }
        if(refreshFullScreen)
        {
            tableView.setHeader(objectList.getHeader());
        }
    }
}
