/*
 * Shows a list of EphemerisRow entries, each inside a section view with a title bar. setTime
 * stores the moment to display, and refresh rebinds every row. On bind, a row that has a loader is
 * updated for that moment and given the loaded data. A row without a loader gets the date position
 * directly. Any failure during binding hides that row instead of crashing the list.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView

class EphemerisAdapter(
    mContext: Context,
    private val informationBehaviors: ArrayList<EphemerisRow>
) : RecyclerView.Adapter<EphemerisAdapter.EphemerisViewHolder>() {
    /**
     * Set only by setTime. A bind before the first setTime throws, and the catch in
     * onBindViewHolder hides that row.
     */
    lateinit var datePosition: DatePosition

    inner class EphemerisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sectionView: EphemerisInformationSectionView

        init {
            sectionView = itemView.findViewById<View>(R.id.ephemerisInformationSectionView) as EphemerisInformationSectionView
        }
    }

    override fun onBindViewHolder(viewHolder: EphemerisViewHolder, position: Int) {
        val ib = informationBehaviors[position]
        val sectionView = viewHolder.sectionView
        try {
            // Holders are recycled, so a row with no view must be set to GONE explicitly, or it
            // would keep showing an earlier row's content.
            if (ib.view == null) {
                sectionView.visibility = View.GONE
                return
            }
            sectionView.visibility = View.VISIBLE
            sectionView.hideRefreshAndHelp()
            sectionView.configureTitleBar(ib.titleString, true, ib.helpResId, false, false)
            sectionView.clearContent()
            // A View can have only one parent, and adding one that still has a parent throws.
            // After recycling, the row's view may still sit in another holder's section, so it is
            // detached first.
            if (ib.view.parent != null) {
                val vg = ib.view.parent as ViewGroup
                vg.removeView(ib.view)
            }
            sectionView.addToContent(ib.view)
            ib.bindView(sectionView)
            val listener = informationBehaviors[position].loader
            // Loader order: update for the moment, pass the loaded data to the row, then stamp the
            // loader with the moment it was loaded for.
            if (listener != null) {
                listener.update(datePosition)
                informationBehaviors[position].bindData(listener.data)
                listener.time = datePosition.copy()
            } else {
                informationBehaviors[position].updateDatePosition(datePosition)
            }
        } catch (x: Exception) {
            sectionView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EphemerisViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.ephemeris_adapter_view, parent, false)
        return EphemerisViewHolder(v)
    }

    override fun getItemCount(): Int {
        return informationBehaviors.size
    }

    // the moment the rows show; the rows are loaded for it on the next refresh
    fun setTime(time: DatePosition) {
        datePosition = time.copy()
    }

    // binds every row again, which loads it for the current moment
    fun refresh() {
        notifyDataSetChanged()
    }
}
