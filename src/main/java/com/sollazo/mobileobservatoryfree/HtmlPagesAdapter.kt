/*
 * Adapts a list of DashboardItem entries for a spinner, showing each entry's title. The closed
 * spinner is drawn by getView with the title layout, while the open list is drawn by
 * getDropDownView with the item layout. Both reuse a recycled row when one is passed in, reading
 * the MyViewHolder kept in its tag instead of looking the TextView up again.
 */
package com.sollazo.mobileobservatoryfree

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class HtmlPagesAdapter(context: Context, items: ArrayList<DashboardItem>) :
    ArrayAdapter<DashboardItem>(
        context, android.R.layout.simple_spinner_item, items
    ) {
    /**
     * Same list that is handed to the ArrayAdapter superclass; both view methods index into it by
     * position.
     */
    private val items: ArrayList<DashboardItem>

    override fun getDropDownView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        val holder: MyViewHolder
        // A new row is inflated only when nothing can be recycled, and its TextView is cached in
        // the tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = MyViewHolder()
            val vi = LayoutInflater.from(context)
            convertView = vi.inflate(R.layout.html_link_spinner_item, parent, false)
            holder.textView = convertView.findViewById<View>(R.id.textViewTitle) as TextView
            convertView.tag = holder
        } else holder = convertView.tag as MyViewHolder
        val dashboardItem = items[position]
        holder.textView!!.setText(dashboardItem.title)
        return convertView
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        val holder: MyViewHolder
        if (convertView == null) {
            holder = MyViewHolder()
            val vi = LayoutInflater.from(context)
            // Uses a separate layout from getDropDownView, so the selected entry shown in the
            // closed spinner can look unlike the rows of the open list.
            convertView = vi.inflate(R.layout.html_link_spinner_title_item, parent, false)
            holder.textView = convertView.findViewById<View>(R.id.textViewTitle) as TextView
            convertView.tag = holder
        } else holder = convertView.tag as MyViewHolder
        val dashboardItem = items[position]
        holder.textView!!.setText(dashboardItem.title)
        return convertView
    }

    /**
     * Holds the one view a row needs and is attached to that row through its tag.
     */
    private class MyViewHolder {
        var textView: TextView? = null
    }

    init {
        this.items = items
    }
}
