/*
 * Holds the data for one menu entry and exposes it through the ImageItem getters, so it can be
 * listed like an image item. It is built either from a MenuItemType, by resolving that type's
 * string and colour resources, or from a Parcel written by writeToParcel. Both paths set
 * extraPairs, whose setter rebuilds additionalOptionsMap. The field order in writeToParcel and in
 * the Parcel constructor must stay identical. equals and hashCode cover the same fields and
 * compare extraPairs by content.
 */
package com.sollazo.mobileobservatoryfree

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView
import com.sollazo.mobileobservatoryfree.draw.MenuAction
import com.sollazo.mobileobservatoryfree.draw.MenuItemType
import com.sollazo.mobileobservatoryfree.fragments.ImageItemSource

class MenuItemData(
    var itemId: Long = 0L,
    var title: String = "",
    var description: String = "",
    var category: CelestialObjectInfoView? = null,
    var color: String? = "#cccccc",
    var iconSource: FragmentKind? = null,
    var itemState: ActionType? = null,
    var action: MenuAction? = null,
    extraPairs: Array<String>? = null,
    var menuItemType: MenuItemType? = null
) : ImageItemSource.ImageItem(), Parcelable {
    /**
     * Key-value view of extraPairs, filled by fillOptions and returned as is by getMetadata.
     */
    val additionalOptionsMap = hashMapOf<String, String>()
    var icon: Bitmap? = null
    /**
     * The setter clears and refills the map to match the new array; a null array leaves the map
     * empty.
     */
    var extraPairs: Array<String>? = extraPairs
        set(value) { field = value; additionalOptionsMap.clear(); fillOptions() }

    /**
     * The constructor argument is stored straight into the backing field without running the
     * setter, so the map has to be filled here.
     */
    init { fillOptions() }

    private fun fillOptions() {
        // extraPairs holds alternating keys and values
        try {
            val pairs = extraPairs
            if (pairs != null) {
                var index = 0
                // Steps two at a time. With an odd length such as ["a","1","b"], a→1 is stored,
                // the read at index 3 throws and is caught, and "b" is dropped. With duplicate
                // keys, the later value wins.
                while (index < pairs.size) {
                    additionalOptionsMap[pairs[index]] = pairs[index + 1]
                    index += 2
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * this() runs init with no pairs first; assigning extraPairs below goes through the setter and
     * fills the map.
     */
    constructor(context: Context, menuItemType: MenuItemType): this() {
        itemId = 0L
        title = context.getString(menuItemType.titleResId)
        description = context.getString(menuItemType.descriptionResId)
        category = menuItemType.category
        // A colour resource id of 0 means no colour, so color becomes null instead of keeping the
        // "#cccccc" default.
        color = if (menuItemType.colorResId != 0) {
            val code = context.getColor(menuItemType.colorResId)
            // Formats the colour as lowercase #AARRGGBB, e.g. opaque red becomes "#ffff0000".
            String.format("#%02x%02x%02x%02x", Color.alpha(code), Color.red(code), Color.green(code), Color.blue(code))
        } else null
        iconSource = menuItemType.iconSource
        itemState = menuItemType.itemState
        action = menuItemType.action
        extraPairs = (menuItemType.extraPairs)
        this.menuItemType = menuItemType
    }
    /**
     * Reads the values in exactly the order writeToParcel wrote them. title and description were
     * written from non-null Strings, so they are asserted non-null.
     */
    private constructor(parcel: Parcel) : this() {
        itemId = parcel.readLong()
        title = parcel.readString()!!
        description = parcel.readString()!!
        category = parcel.readSerializable() as CelestialObjectInfoView?
        color = parcel.readString()
        iconSource = parcel.readSerializable() as FragmentKind?
        itemState = parcel.readSerializable() as ActionType?
        action = parcel.readSerializable() as MenuAction?
        extraPairs = parcel.createStringArray()
        icon = parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader)
        menuItemType = parcel.readSerializable() as MenuItemType?
    }

    override fun getBitmap(): Bitmap? =
        icon
    override fun getMetadata(): HashMap<String, String> =
        additionalOptionsMap
    override fun getTimestamp(): Long =
        itemId
    override fun getName(): String =
        title
    override fun getSourceType(): CelestialObjectInfoView? =
        category
    /**
     * Needs iconSource to be set; if it is null, the !! throws a NullPointerException.
     */
    override fun getIndex(): Int =
        iconSource!!.id

    override fun getRenderType(): MenuItemType? =
        menuItemType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so an instance of a subclass never equals a MenuItemData.
        if (other?.javaClass != javaClass) return false

        other as MenuItemData

        if (itemId != other.itemId) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (category != other.category) return false
        if (color != other.color) return false
        if (iconSource != other.iconSource) return false
        if (itemState != other.itemState) return false
        if (action != other.action) return false
        // Arrays are compared element by element, and two null arrays count as equal.
        if (extraPairs != null) {
            if (other.extraPairs == null) return false
            if (!extraPairs.contentEquals(other.extraPairs)) return false
        } else if (other.extraPairs != null) return false
        if (additionalOptionsMap != other.additionalOptionsMap) return false
        if (icon != other.icon) return false
        return menuItemType == other.menuItemType
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Mixes the same fields that equals compares, with multiplier 31, so equal objects hash alike;
     * null fields add 0.
     */
    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (iconSource?.hashCode() ?: 0)
        result = 31 * result + (itemState?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + (extraPairs?.contentHashCode() ?: 0)
        result = 31 * result + additionalOptionsMap.hashCode()
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + (menuItemType?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(itemId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeSerializable(category);
        dest.writeString(color);
        dest.writeSerializable(iconSource);
        dest.writeSerializable(itemState);
        dest.writeSerializable(action);
        // A null array is written as a marker, and createStringArray reads it back as null.
        dest.writeStringArray(extraPairs)
        dest.writeParcelable(icon, flags)
        dest.writeSerializable(menuItemType)
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MenuItemData> {
        override fun createFromParcel(parcel: Parcel): MenuItemData {
            return MenuItemData(parcel)
        }

        override fun newArray(size: Int): Array<MenuItemData?> {
            return arrayOfNulls(size)
        }
    }
}
