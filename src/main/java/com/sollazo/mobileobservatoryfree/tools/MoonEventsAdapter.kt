/*
 * Fills rows of the moon_events_item layout from a list of PlanetEventInfo entries. Each row's
 * view lookups are cached in a holder stored on the row's tag. The item's bind fills the views,
 * and the adapter then sets a background and text colours from isReverse. sortItems reorders the
 * list passed to the constructor and refreshes the display.
 */
package com.sollazo.mobileobservatoryfree.tools

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import com.sollazo.mobileobservatoryfree.NiceTextView
import com.sollazo.mobileobservatoryfree.R

class MoonEventsAdapter(context: Context,
                        private val items: ArrayList<PlanetEventInfo?>)
    : ArrayAdapter<PlanetEventInfo?>(context, R.layout.moon_events_item, items) {

    private class MyViewHolder {
        lateinit var descriptionView: NiceTextView
        lateinit var dateView: NiceTextView
        lateinit var timeView: NiceTextView
        lateinit var firstImageView: ImageView
        lateinit var secondImageView: ImageView
    }

    override fun add(item: PlanetEventInfo?) {
        super.add(item)
    }

    override fun remove(item: PlanetEventInfo?) {
        super.remove(item)
    }

    fun sortItems() {
        // Sorts ascending by getLocation().timeInMillis; for example, items at 2000 and 1000 swap
        // places. A null entry throws NullPointerException through the !! operator.
        items.sortBy { it!!.getLocation().timeInMillis }; notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, itemView: View?, parent: ViewGroup): View {
        var convertView = itemView
        var holder: MyViewHolder? = null
        if (convertView != null)
            // A recycled row carries the holder set below, so the findViewById lookups run only
            // once per inflated row.
            holder = convertView.tag as MyViewHolder
        if (holder == null) {
            holder = MyViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.moon_events_item, null)
            holder.descriptionView = convertView!!.findViewById(R.id.niceTextViewDescription)
            holder.dateView = convertView.findViewById(R.id.date)
            holder.timeView = convertView.findViewById(R.id.time)
            holder.firstImageView = convertView.findViewById(R.id.imageView1)
            holder.secondImageView = convertView.findViewById(R.id.imageView2)
            convertView.tag = holder
        }

        // A null entry at this position throws.
        val item = items[position]!!
        item.bind(context, holder.descriptionView, holder.firstImageView,
                holder.secondImageView, holder.dateView, holder.timeView)

        // Only the not-reverse branch sets text colours (dark gray); in the reverse branch, text
        // colours stay as bind or an earlier use of the recycled row left them.
        val drawable = if (!item.isReverse) {
            holder.dateView.setTextColor(Color.DKGRAY)
            holder.timeView.setTextColor(Color.DKGRAY)
            holder.descriptionView.setTextColor(Color.DKGRAY)
            R.drawable.gradient_moon_event_not_visible
        } else
            R.drawable.gradient_moon_event_visible
        convertView!!.setBackgroundResource(drawable)

        return convertView

    }

}
