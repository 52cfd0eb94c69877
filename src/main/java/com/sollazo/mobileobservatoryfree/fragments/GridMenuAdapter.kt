/*
 * Supplies the cells of the add-item grid from an ImageItemSource and turns a tap into a saved
 * menu item. getView builds each cell from a new layout and uppercases the item name. It renders
 * the item's image through its source type, passing a celestial object only when one can be built
 * from the item's metadata and the model's date and position. A tap plays a bounce animation on
 * the image. Only when the animation ends does the listener cast the item to MenuItemData, store
 * it through the menu items database helper and dismiss the owning dialog fragment.
 */
package com.sollazo.mobileobservatoryfree.fragments

import android.content.Context
import android.graphics.Bitmap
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
import com.sollazo.mobileobservatoryfree.MenuItemData
import com.sollazo.mobileobservatoryfree.R
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper
import com.sollazo.mobileobservatoryfree.draw.MenuItemDialogFragment
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost
import com.sollazo.mobileobservatoryfree.tools.ObservatoryFragment
import java.nio.IntBuffer
import java.util.Locale

internal class GridMenuAdapter(private val context: Context, private val mProvider: ImageItemSource, myFragmentManager: LayoutHost, private val myDialogFragment: ObservatoryFragment, private val model: DatePositionModel) :
        BaseAdapter(), MenuItemDialogFragment.OnSelectionListener {
    private var pixelBuffer: IntBuffer? = null
    private var bitmap: Bitmap? = null

    override fun getCount(): Int {
        return mProvider.count
    }

    override fun getItem(position: Int): Any {
        return mProvider.getItem(position)
    }

    /**
     * The item's timestamp serves as its id, so two items with the same timestamp report the same
     * id.
     */
    override fun getItemId(position: Int): Long {
        val item = mProvider.getItem(position)
        return item.timestamp
    }

    override fun getItemViewType(position: Int): Int {
        val item = mProvider.getItem(position)
        return item.index
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // convertView is not reused: every call inflates a new cell and builds a new holder for
        // it.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.list_grid_item, null)

        val data: ItemViewHolder = ItemViewHolder(view)

        val item = mProvider.getItem(position)

        data.titleView.text = item.name.uppercase(Locale.getDefault())

        var celestialObject: CelestialObject? = null
        // Only items whose metadata holds a CelestialObjectId get an object. If the factory
        // throws, the error is dropped and celestialObject stays null, so the drawable is built
        // without one.
        try {
            if (item.metadata.containsKey("CelestialObjectId")) {
                celestialObject = CelestialObjectFactory.create(
                        context, item.metadata["CelestialObjectId"] as String?,
                        model.datePosition
                )
            }
        } catch (e: java.lang.Exception) {
        }

        data.imageView.setImageDrawable(
            item.sourceType.createDrawable(
                    context, celestialObject, this
                        .model.datePosition, bitmap, pixelBuffer
            )
        )
        // Ensures no colour filter is applied over the drawable just set.
        data.imageView.colorFilter = null

        // Each cell gets its own listener bound to this item and this holder, so the bounce plays
        // on the tapped cell's image.
        data.container.setOnClickListener(ItemClickListener(this, item, data))

        data.container.setBackgroundResource(R.drawable.bg_item_dragging_state)

        return view
    }

    override fun onItemSelected(position: Int) {
    }

    fun onItemClicked(item: MenuItemData) {
        Log.d("DefaultGridMenuItemsAdapter", "onClick")

        // The item is saved before dismiss is called, so it is already in the database when the
        // hosting fragment's dismiss handling asks for a list refresh.
        val dataBaseMenuItemsHelper: DataBaseMenuItemsHelper =
            DataBaseMenuItemsHelper.getInstance(context)
        dataBaseMenuItemsHelper.addMenuItem(item)

        myDialogFragment.dismiss()
    }

    class ItemViewHolder(v: View) : com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder(v) {
        val container: FrameLayout
        val titleView: TextView
        val imageView: ImageView

        init {
            container = v.findViewById(R.id.container)
            titleView = v.findViewById(R.id.textViewTitleSmall)
            imageView = v.findViewById(R.id.imageView)
        }
    }

    private class ItemClickListener(private val adapter: GridMenuAdapter, private val item: ImageItemSource.ImageItem, private val holder: ItemViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            val animation: Animation = AnimationUtils.loadAnimation(
                    this.adapter.context, R.anim.bounce
            ) //load the animation
            animation.setAnimationListener(BounceAnimationListener(adapter, item)) //set the listener
            holder.imageView.startAnimation(
                animation
            ) //and finally start the animation
        }


        // Selects the item once the bounce animation has finished
        private class BounceAnimationListener(private val adapter: GridMenuAdapter, private val item: ImageItemSource.ImageItem) : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            /**
             * The cast assumes every item handed to this listener is also a MenuItemData; any
             * other item type throws a ClassCastException here.
             */
            override fun onAnimationEnd(animation: Animation) {
                adapter.onItemClicked(item as MenuItemData)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }
    }
}
