/*
 * Feeds a two-level ExpandableListView from a list of top entries and a map from each top entry to
 * its sub-entries. Group and child rows are plain TextViews built by rowView and filled by bind;
 * they differ only in indent and boldness. Ids come from the menu item ids and are declared
 * stable, so each id is expected to be unique. positionOf turns a menu id back into a row
 * position, and only for rows currently shown.
 */
package com.sollazo.mobileobservatoryfree.newlayout

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The drawer's two-level list: the top entries of the drawer menu and, under those that have one, the
 * entries of their sub-menu. Each row carries its menu item id as tag; the shell reads it on a click.
 */
class MenuAdapter(
    private val context: Context,
    private val listDataHeader: List<DrawerItem>,
    private val listDataChild: HashMap<DrawerItem, List<DrawerItem>>,
    private val expandableListView: ExpandableListView
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = listDataHeader.size

    /**
     * A top entry with no map entry has no children, so the group cannot be expanded.
     */
    override fun getChildrenCount(groupPosition: Int): Int =
        listDataChild[listDataHeader[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = listDataHeader[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any =
        listDataChild[listDataHeader[groupPosition]]!![childPosition]

    /**
     * With hasStableIds true, the list view keys its rows by these menu ids instead of by
     * position.
     */
    override fun getGroupId(groupPosition: Int): Long = listDataHeader[groupPosition].getId().toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long =
        (getChild(groupPosition, childPosition) as DrawerItem).getId().toLong()

    override fun hasStableIds(): Boolean = true

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val item = listDataHeader[groupPosition]
        // Groups are indented 16dp. Children are indented 48dp, which lines their icons up under
        // the group's text.
        val row = rowView(convertView, 16)
        bind(row, item, true)
        return row
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?,
                              parent: ViewGroup?): View {
        val item = getChild(groupPosition, childPosition) as DrawerItem
        val row = rowView(convertView, 48)
        bind(row, item, false)
        return row
    }

    /**
     * The position in the visible (flat) list of the entry with this menu id, or -1 when it is not shown
     * (for example inside a collapsed group). The shell checks that row.
     */
    fun positionOf(menuItemId: Int): Int {
        // Scans in display order, each header before its children, so with duplicate ids the first
        // row shown wins.
        for (group in 0 until groupCount) {
            if (listDataHeader[group].getId() == menuItemId) {
                // Example: if group 0 is expanded with two children, the header of group 1 is at
                // flat position 3.
                return expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))
            }
            // Children of a collapsed group have no flat position, so they are skipped and a match
            // there falls through to -1.
            if (expandableListView.isGroupExpanded(group)) {
                for (child in 0 until getChildrenCount(group)) {
                    if ((getChild(group, child) as DrawerItem).getId() == menuItemId) {
                        return expandableListView.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(group, child))
                    }
                }
            }
        }
        return -1
    }

    /**
     * Converts dp to pixels and truncates. For example, 48dp at density 2.0 gives 96px.
     */
    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()

    private fun rowView(convertView: View?, indentDp: Int): TextView {
        // Reuses a recycled TextView when one is given. Layout and padding are set again each
        // time, so a row recycled from the other level gets this level's indent.
        val row = convertView as? TextView ?: TextView(context)
        row.layoutParams = AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48))
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(dp(indentDp), 0, dp(16), 0)
        row.compoundDrawablePadding = dp(24)
        return row
    }

    private fun bind(row: TextView, item: DrawerItem, isGroup: Boolean) {
        row.text = item.getTitle()
        row.setTypeface(null, if (isGroup) Typeface.BOLD else Typeface.NORMAL)
        val icon = item.getIcon()
        if (icon != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so the icon is sized to
            // 24dp square here first.
            icon.setBounds(0, 0, dp(24), dp(24))
        }
        // A null icon also clears the icon left on a recycled row.
        row.setCompoundDrawables(icon, null, null, null)
        // The shell reads this tag on a click to know which menu item was chosen.
        row.tag = item.getId()
    }
}
