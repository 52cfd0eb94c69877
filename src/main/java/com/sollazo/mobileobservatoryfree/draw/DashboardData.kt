/*
 * Holds one sky item entry for a dashboard: a timestamp that serves as its id, an optional
 * dashboard item as its target, and a flat string array of alternating keys and values. Every
 * constructor, including the one used when unparcelling, runs fillExtras last, so the key-value
 * map returned by getParams is rebuilt from the array. Only the timestamp, the array and the item
 * cross a Parcel. The map is never written, so it is rebuilt on read.
 */
package com.sollazo.mobileobservatoryfree.draw

import android.os.Parcel
import android.os.Parcelable
import com.sollazo.mobileobservatoryfree.fragments.SkyItemGroup
import java.util.Arrays

class DashboardData : SkyItemGroup.SkyItemInfo, Parcelable {
    private var timestamp: Long = 0
    private var dashboardItem: DashboardItem? = null
    var values: Array<String>? = null
        private set

    private val extras = HashMap<String, String>()

    constructor() : this(0, null, null)

    constructor(timestamp: Long, dashboardItem: DashboardItem?, values: Array<String>?) {
        this.timestamp = timestamp
        this.dashboardItem = dashboardItem
        this.values = values

        fillExtras()
    }

    constructor(dashboardItem: DashboardItem) {
        this.timestamp = 0
        this.dashboardItem = dashboardItem
        this.values = null

        fillExtras()
    }

    /**
     * Reads values as key,value pairs, so ["a","1","b","2"] gives {a=1, b=2}, and a repeated key
     * keeps its last value. With an odd length, such as ["a","1","b"], reading index 3 throws, the
     * catch returns, and the map keeps only {a=1}.
     */
    private fun fillExtras() {
        try {
            if (values == null) return

            var i = 0
            while (i < values!!.size) {
                extras[values!![i]] = values!![i + 1]
                i += 2
            }
        } catch (ex: Exception) {
            return
        }
    }

    override fun getParams(): HashMap<String, String> {
        return extras
    }

    override fun getTarget(): DashboardItem? {
        return dashboardItem
    }

    override fun getId(): Long {
        return timestamp
    }

    override fun getResourceId(): Int {
        // Throws NullPointerException when the entry has no dashboard item, as after the
        // no-argument constructor.
        return dashboardItem!!.resourceId
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as DashboardData

        if (timestamp != that.timestamp) return false
        if (dashboardItem != that.dashboardItem) return false
        if (values != null) {
            if (that.values == null) return false
            if (!values.contentEquals(that.values!!)) return false
        } else if (that.values != null) return false
        if (extras != that.extras) return false

        return true
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun hashCode(): Int {
        // Folds the high 32 bits of the timestamp into the low ones before truncating to Int.
        var result = (timestamp xor timestamp.ushr(32)).toInt()
        result = 31 * result + (if (dashboardItem != null) dashboardItem.hashCode() else 0)
        result = 31 * result + if (values != null) Arrays.hashCode(values) else 0
        result = 31 * result + (extras.hashCode())
        return result
    }

    // Restores the timestamp, values and dashboard item written by writeToParcel
    private constructor(parcel: Parcel) {
        timestamp = parcel.readLong()
        values = parcel.createStringArray()
        dashboardItem = parcel.readSerializable() as DashboardItem?

        fillExtras()
    }

    /**
     * The write order must match the read order in the Parcel constructor: long, string array,
     * then serializable item. Changing one without the other misreads the data.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timestamp)
        dest.writeStringArray(values)
        dest.writeSerializable(dashboardItem)
    }

    class DashboardDataCreator : Parcelable.Creator<DashboardData> {
        override fun createFromParcel(`in`: Parcel): DashboardData {
            return DashboardData(`in`)
        }

        override fun newArray(size: Int): Array<DashboardData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: DashboardDataCreator = DashboardDataCreator()
    }
}
