/*
 * Binds dashboard cards in a RecyclerView. Each row's view type is its provider item's resourceId,
 * which picks one content view class when the holder is created. Rows stay unbound until
 * onObjectChosen supplies a date. Binding then places the content view inside the card and feeds
 * it that date, either through the content's loader or directly. Drag and drop from
 * advrecyclerview reorders the provider during the drag. After a drag, or after a removal from the
 * item menu, the whole list is written back through DashboardDatabaseHelper. The isDragging flag
 * switches edit mode and backgrounds for every row at once.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.callbacks.ObjectChooser
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.database.DashboardDatabaseHelper
import com.sollazo.mobileobservatoryfree.draw.DashboardCardView
import com.sollazo.mobileobservatoryfree.draw.DashboardData
import com.sollazo.mobileobservatoryfree.draw.DashboardItemMenuDialog
import com.sollazo.mobileobservatoryfree.ephemerisview.AbstractDashboardItemView
import com.sollazo.mobileobservatoryfree.ephemerisview.DashboardItemViewD
import com.sollazo.mobileobservatoryfree.ephemerisview.DashboardItemViewO
import com.sollazo.mobileobservatoryfree.ephemerisview.DashboardItemViewS
import com.sollazo.mobileobservatoryfree.ephemerisview.DashboardItemViewT
import com.sollazo.mobileobservatoryfree.ephemerisview.EarthMapBehavior
import com.sollazo.mobileobservatoryfree.ephemerisview.SaturnMoonsPage
import com.sollazo.mobileobservatoryfree.ephemerisview.TimeDataLoader
import com.sollazo.mobileobservatoryfree.ephemerisview.TwilightPage
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost

class DashboardAdapter(
    private val context: Context,
    private val mProvider: ItemListAdapter,
    myFragmentManager: LayoutHost,
    private val model: DatePositionModel,
    private val displayMode: Int
) :
    RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder?>(),
    DraggableItemAdapter<DashboardAdapter.DashboardViewHolder>,
    DashboardItemMenuDialog.OnItemSelectedListener, ObjectChooser {
    /**
     * Chooses how onMoveItem reorders items. This class only ever sets it to 0, which means move.
     */
    private var mode = 0

    /**
     * Adapter-wide edit flag set by setDragging. Every bind reads it for the row background and
     * the content's edit mode.
     */
    private var isDragging = false
    /**
     * Null until the first onObjectChosen. While it is null, onBindViewHolder returns before
     * touching the holder.
     */
    private var datePosition: DatePosition? = null

    /**
     * Pairs the inflated card layout with the content view created for its view type. The content
     * is null for types that have no matching class.
     */
    open class DashboardViewHolder(itemView: View, itemContent: AbstractDashboardItemView?) :
        AbstractDraggableItemViewHolder(itemView) {
        val cardView: DashboardCardView
        val layout: RelativeLayout
        val dashboardItemView: AbstractDashboardItemView?
        init {
            cardView = itemView.findViewById(R.id.dashboardCardView) as DashboardCardView
            layout = itemView.findViewById(R.id.relativeLayout) as RelativeLayout
            dashboardItemView = itemContent
        }
    }

    /**
     * Rows with the same resourceId share recycled holders. The values 1 to 7 each select a
     * content class in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return mProvider.getItem(position).resourceId
    }

    fun setDragging(dragging: Boolean) {
        isDragging = dragging
        // Rebinds all rows so that backgrounds and edit mode change together.
        notifyDataSetChanged()
    }

    fun onDragEnd() {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.dashboard_adapter_view, parent, false)
        var dashboardItemView: AbstractDashboardItemView? = null
        // A view type outside 1 to 7 gets no content view.
        when (viewType) {
            1 -> {
                dashboardItemView = DashboardItemViewS(context, null as ViewGroup?, model, false, displayMode)
                // Only type 1 gets a loader. The other types are refreshed through
                // updateDatePosition during binding.
                dashboardItemView?.setLoader(
                    TimeDataLoader(
                        context,
                        null,
                        model
                    )
                )
            }

            2 -> dashboardItemView = EarthMapBehavior(context, model, false, displayMode)
            3 -> dashboardItemView = DashboardItemViewT(context, model, false, displayMode)
            4 -> dashboardItemView = DashboardItemViewO(context, model, false, displayMode)
            5 -> dashboardItemView = SaturnMoonsPage(context, model, false, displayMode)
            6 -> dashboardItemView = TwilightPage(context, model, false, displayMode)
            7 -> dashboardItemView = DashboardItemViewD(context, model, false, displayMode)
        }
        return DashboardViewHolder(inflate, dashboardItemView)
    }

    fun onItemClicked(item: DashboardData, position: Int) {
        val newInstance = DashboardItemMenuDialog.newInstance(this, item, position)
        newInstance.withSettings(model)
        // The cast requires the context to be an AppCompatActivity. The adapter passes itself as
        // the listener, so a choice made in the dialog comes back through onItemSelected.
        newInstance.show((context as AppCompatActivity).supportFragmentManager, "OnDashboardItemClickedDialogFragment")
    }

    override fun onBindViewHolder(holder: DashboardViewHolder, position: Int) {
        val datePosition = datePosition ?: return
        val skyItemInfo = mProvider.getItem(position)
        val dashboardCardView = holder.cardView
        try {
            if (skyItemInfo.params.containsKey("CelestialObjectId")) {
                CelestialObjectFactory.create(
                    context,
                    skyItemInfo.params["CelestialObjectId"],
                    model.datePosition
                )
            }
        } catch (e: Exception) {
        }
        val dragState = holder.dragState
        val dashboardItemView = holder.dashboardItemView
        try {
            // A missing content view is routed into the catch block, which hides the card.
            if (dashboardItemView == null) throw  NullPointerException()
            // Content without a view hides the card and ends the bind early. In that case the edit
            // listener and background are never set.
            if (dashboardItemView.view == null) {
                dashboardCardView.visibility = View.GONE
                return
            } else {
                dashboardCardView.visibility = View.VISIBLE
            }
            dashboardCardView.hideRefreshAndHelp()

            dashboardCardView.configureTitleBar(
                dashboardItemView.titleString,
                true,
                dashboardItemView.helpResId,
                false,
                false
            )
            dashboardCardView.clearContent()
            // A view can have only one parent, and a recycled content view may still sit in an
            // earlier card. It is therefore removed from that parent before it is added here.
            if (dashboardItemView.view.parent != null) {
                (dashboardItemView.view.parent as ViewGroup).removeView(dashboardItemView.view as View?)
            }
            dashboardCardView.addToContent(dashboardItemView.view)
            dashboardItemView.container = dashboardCardView
            val loader = dashboardItemView.loader
            // With a loader, the binder refreshes the loader for the date, binds the loader's
            // data, and then stores datePosition.copy() as the loader's time. Without a loader,
            // the content takes the date directly.
            if (loader != null) {
                loader.update(datePosition)
                dashboardItemView.bindData(loader.data)
                loader.time = datePosition.copy()
            } else {
                dashboardItemView.updateDatePosition(datePosition)
            }
        } catch (e: Exception) {
            // Any failure while setting up the content hides this card rather than stopping the
            // whole list.
            dashboardCardView.visibility = View.GONE
        }
        // The position is captured at bind time and goes to the menu dialog.
        dashboardCardView.setOnEditClickListener { onItemClicked(skyItemInfo as DashboardData, position) }
        // When the drag state is updated, the row being dragged gets the active background and a
        // reset foreground. Other rows show the dragging background if a drag is under way or the
        // edit flag is on. For example, with the state not updated and isDragging true, the row
        // gets bg_item_dragging_state.
        val backgroundId = when (dragState.isUpdated) {
            true -> if (dragState.isActive) {
                DrawableUtils.resetState(holder.layout.foreground)
                R.drawable.bg_item_dragging_active_state
            } else if (dragState.isDragging || isDragging) {
                R.drawable.bg_item_dragging_state
            } else {
                R.drawable.bg_item_normal_state
            }
            else -> if (isDragging) {
                R.drawable.bg_item_dragging_state
            } else
                R.drawable.bg_item_normal_state
        }
        holder.layout.setBackgroundResource(backgroundId)
        dashboardItemView!!.setEditMode(isDragging)
        holder.dragStateFlags
    }

    override fun getItemId(position: Int): Long {
        return mProvider.getItem(position).id
    }

    // Mode 0 moves the item to the new position, any other mode swaps the two items
    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        when (mode) {
            0 -> mProvider.moveItem(fromPosition, toPosition)
            else -> {
                mProvider.swapItems(fromPosition, toPosition)
            }
        }
    }

    /**
     * Any item may be dropped anywhere.
     */
    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
        return true
    }

    /**
     * Returning null places no range limit on dragging.
     */
    override fun onGetItemDraggableRange(holder: DashboardViewHolder, position: Int): ItemDraggableRange? {
        return null
    }

    override fun onCheckCanStartDrag(holder: DashboardViewHolder, position: Int, x: Int, y: Int): Boolean {
        return true
    }

    override fun onViewRecycled(holder: DashboardViewHolder) {
        super.onViewRecycled(holder)
        // Lets the content view release what it holds once its holder is recycled.
        holder.dashboardItemView?.release()
    }

    /**
     * Removes the item picked in the menu dialog. The stored list is then rewritten to match the
     * provider exactly, and every row is rebound.
     */
    override fun onItemSelected(position: Int) {
        mProvider.removeItem(position)
        val instance = DashboardDatabaseHelper.getInstance(context)
        instance.replaceAllItems(mProvider)
        notifyDataSetChanged()
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        // Persists after every drag, whatever its result, because onMoveItem has already changed
        // the provider's order during the drag.
        val instance = DashboardDatabaseHelper.getInstance(context)
        instance.replaceAllItems(mProvider)
        notifyDataSetChanged()
    }

    override fun onItemDragStarted(position: Int) {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mProvider.getCount()
    }

    override fun onObjectChosen(datePosition: DatePosition) {
        val daysBetween = DatePosition.daysBetween(this.datePosition, datePosition)
        // Rebinds only when the dates differ by more than 1.15e-5 according to daysBetween, or
        // when isSameAs reports them as different. For example, a difference of 2e-5 rebinds,
        // while 1e-5 with isSameAs true leaves the rows as they are.
        if (java.lang.Math.abs(daysBetween) > 1.15e-5 || !datePosition.isSameAs(this.datePosition)) {
            this.datePosition = datePosition.copy()
            notifyDataSetChanged()
        }
    }

    init {
        // Stable ids taken from each item's id let RecyclerView and the drag library follow items
        // while they move.
        setHasStableIds(true)
    }
}
