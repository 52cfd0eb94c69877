package com.sollazo.mobileobservatoryfree.fragments

import android.content.Context
import com.sollazo.mobileobservatoryfree.MenuItemData
import com.sollazo.mobileobservatoryfree.database.DataBaseMenuItemsHelper
import java.util.Collections
import java.util.LinkedList

/**
 * The tiles of the menu page as the menu database (DataBaseMenuItemsHelper) holds them, in their order.
 * MenuItemsAdapter shows them; dragging swaps or moves them and the adapter writes the new order back.
 */
class MenuItemsDataProvider(private val context: Context) : ImageItemSource() {
    private var items: LinkedList<MenuItemData> = LinkedList()

    init {
        loadItems()
    }

    fun loadItems() {
        // The list shown is the one the database helper returns.
        items = DataBaseMenuItemsHelper.getInstance(context).allMenuItems
    }

    /**
     * Reads the tiles again (another page or the add dialog may have changed the database).
     * Returns true when the stored tiles are the ones shown, so nothing needs to be redrawn.
     */
    fun refreshItems(): Boolean {
        val stored = DataBaseMenuItemsHelper.getInstance(context).allMenuItems
        var same = stored.size == items.size
        if (same) {
            for (i in stored.indices) {
                // Only id and name are compared; tiles differing in anything else still count as
                // the same.
                if (stored[i].itemId != items[i].itemId || stored[i].name != items[i].name) {
                    same = false
                    break
                }
            }
        }
        // The stored list is taken even when it counts as the same, so those other changes still
        // reach the tiles.
        items = stored
        return same
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): ImageItem {
        // Checked here so the exception carries the index.
        if (index < 0 || index >= count) {
            throw IndexOutOfBoundsException("index = $index")
        }
        return items[index]
    }

    // swaps the two tiles
    override fun setItemState(selectedPosition: Int, position: Int) {
        if (selectedPosition == position) return
        Collections.swap(items, selectedPosition, position)
    }

    /**
     * Only the list in memory changes; the adapter writes the order back.
     */
    override fun removeItem(fromPosition: Int) {
        items.removeAt(fromPosition)
    }

    override fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        // toPosition counts after the removal, as in ItemListAdapter.moveItem.
        val item = items.removeAt(fromPosition)
        items.add(toPosition, item)
    }
}
