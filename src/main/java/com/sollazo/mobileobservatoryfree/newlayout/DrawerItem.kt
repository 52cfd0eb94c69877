package com.sollazo.mobileobservatoryfree.newlayout

import android.graphics.drawable.Drawable

/**
 * One entry of the navigation drawer, read from the drawer menu resource by
 * MobileObservatoryNew.buildDrawerMenu: title, condensed title, icon, shortcut and the menu item id.
 */
class DrawerItem {
    /**
     * Every field stays null until it is set; MenuAdapter shows a null title as empty text and a
     * null icon as none.
     */
    private var itemTitle: String? = null
    private var itemTitleCondensed: String? = null
    private var itemIcon: Drawable? = null
    private var itemShortcut: String? = null
    /**
     * 0 until setId is called. MenuAdapter uses the id as the stable row id and as the row's tag,
     * so entries need distinct ids.
     */
    private var itemId: Int = 0

    fun setTitle(title: String?) {
        itemTitle = title
    }

    fun getTitle(): String? = itemTitle

    fun setTitleCondensed(titleCondensed: String?) {
        itemTitleCondensed = titleCondensed
    }

    fun getTitleCondensed(): String? = itemTitleCondensed

    fun setIcon(icon: Drawable?) {
        itemIcon = icon
    }

    fun getIcon(): Drawable? = itemIcon

    fun setShortcut(shortcut: String?) {
        itemShortcut = shortcut
    }

    fun getShortcut(): String? = itemShortcut

    fun setId(id: Int) {
        itemId = id
    }

    fun getId(): Int = itemId
}
