/*
 * Feeds the grid in the add-item dialog. Each cell shows its item's title in upper case and its
 * icon, both taken from the provider's item target. A tap plays a bounce on the icon, and when the
 * bounce ends the item is added to the stored dashboard and the owning dialog fragment is
 * dismissed. That dismissal in turn reaches the fragment's onDismiss.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.database.DashboardDatabaseHelper
import com.sollazo.mobileobservatoryfree.draw.DashboardData
import com.sollazo.mobileobservatoryfree.draw.MenuItemDialogFragment
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import java.util.Locale

class GridAdapter(
    private val context: Context,
    private val mProvider: SkyItemGroup,
    myFragmentManager: LayoutHost,
    private val myDialogFragment: ObservatoryFragment,
    model: DatePositionModel
) :
    BaseAdapter(),
    MenuItemDialogFragment.OnSelectionListener {

    /**
     * Selections from a menu dialog are not acted on by this adapter.
     */
    override fun onItemSelected(position: Int) {}

    /**
     * Writes the item through DashboardDatabaseHelper first and then dismisses the dialog, so the
     * item is stored before the dismiss callback runs.
     */
    fun onItemChosen(item: DashboardData) {
        Log.d("DefaultGridMenuItemsAdapter", "onClick")
        val instance = DashboardDatabaseHelper.getInstance(context)
        instance.addItem(item)
        myDialogFragment.dismiss()
    }

    override fun getCount(): Int {
        return mProvider.getCount()
    }

    override fun getItem(position: Int): Any {
        return mProvider.getItemInfo(position)
    }

    override fun getItemId(position: Int): Long {
        return mProvider.getItemInfo(position).id
    }

    /**
     * Reports resourceId as the view type, although getView builds the same layout for every type.
     */
    override fun getItemViewType(position: Int): Int {
        return mProvider.getItemInfo(position).resourceId
    }

    class GridItemViewHolder(itemView: View) : AbstractDraggableItemViewHolder(itemView) {
        val container: FrameLayout
        val titleView: TextView
        val imageView: ImageView

        init {
            container = itemView.findViewById(R.id.container) as FrameLayout
            titleView = itemView.findViewById(R.id.textViewTitleSmall) as TextView
            imageView = itemView.findViewById(R.id.imageView) as ImageView
        }
    }

    /**
     * Keeps the item and its holder so the click animates the right icon and adds the right item.
     */
    inner class GridItemClickListener(
        private val item: SkyItemGroup.SkyItemInfo,
        private val holder: GridItemViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val loadAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce)
            loadAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // The item is saved only after the bounce finishes. The cast throws
                    // ClassCastException if the provider's item is not a DashboardData.
                    this@GridAdapter.onItemChosen(item as DashboardData)
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })
            holder.imageView.startAnimation(loadAnimation)
        }
    }

    override fun getView(
        position: Int,
        view: View?,
        group: ViewGroup?
    ): View {
        // Every call inflates a new cell. The `group!!` throws if the grid passes no parent.
        val inflated: View = LayoutInflater.from(group!!.context).inflate(R.layout.list_grid_item, null)
        val module: GridItemViewHolder = GridItemViewHolder(inflated)
        val info = mProvider.getItemInfo(position)
        // The title is upper-cased with the device's default locale.
        module.titleView.text = context.getString(info.target.titleId)
            .uppercase((Locale.getDefault()))
        module.imageView.setImageResource(info.target.iconResId)
        // Clears any color filter so the icon shows in its own colors.
        module.imageView.colorFilter = null
        module.container.setOnClickListener(GridItemClickListener(info, module))
        // Every cell uses the dragging-state background.
        module.container.setBackgroundResource(R.drawable.bg_item_dragging_state)
        return inflated
    }

}
