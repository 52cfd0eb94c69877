/*
 * Stores the dashboard's list of items in a single SQLite table through one shared helper
 * instance. Each item is saved as an ID, the ordinal of its DashboardItem, and its option strings
 * joined into one text field. Reading goes back through readItem in ascending ID order. Every add,
 * reset and replace gets a fresh ID from the IDs already stored. The two OverlayVisibility methods
 * answer only in settings mode, where they copy the database file out to a backup or copy the
 * backup back in.
 */
package com.sollazo.mobileobservatoryfree.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility
import com.sollazo.mobileobservatoryfree.draw.DashboardData
import com.sollazo.mobileobservatoryfree.draw.DashboardItem
import com.sollazo.mobileobservatoryfree.fragments.ItemListAdapter
import com.sollazo.mobileobservatoryfree.tools.FileUtils
import java.util.Collections
import java.util.LinkedList

class DashboardDatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION), OverlayVisibility {
    companion object {
        private const val DB_VERSION = 1
        private const val DB_NAME = "dashboard_items.db"
        private const val BACKUP_DB_NAME = "dashboard_items_backup.db"
        private const val TABLE_NAME = "Items"

        private var currentInstance: DashboardDatabaseHelper? = null

        private fun resolveDatabasePath(context: Context): String {
            return context.getDatabasePath(DB_NAME).toString()
        }

        /**
         * The instance is created lazily under the companion's lock and keeps the application
         * context, so every caller shares one helper.
         */
        @Synchronized
        fun getInstance(context: Context): DashboardDatabaseHelper {
            if (currentInstance == null) {
                currentInstance = DashboardDatabaseHelper(context.applicationContext)
            }

            return currentInstance as DashboardDatabaseHelper
        }
    }

    // create table
    override fun onCreate(db: SQLiteDatabase) {
        Log.d("onCreate", db.path)

        // readItem reads columns by position, so it depends on this column order: ID, Title,
        // Description, DashboardItem, AdditionalOptions.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                TABLE_NAME + " (" +
                "ID LONG, " +
                "Title STRING, " +
                "Description TEXT, " +
                "DashboardItem INTEGER, " +
                "AdditionalOptions STRING);")
    }

    // upgrade database
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d("onUpgrade", "$oldVersion $newVersion")
    }

    /**
     * The new ID is one more than the largest stored ID, or 0 when the table is empty. For
     * example, stored IDs 0, 1 and 4 give 5. The ID on the incoming data is ignored.
     */
    fun addItem(dashboardData: DashboardData) {
        val usedIds = queryIds()

        val id = if (usedIds.size > 0)
            (Collections.max(usedIds) + 1).toLong()
        else
            0

        insertItem(DashboardData(id, dashboardData.target, dashboardData.values))
    }

    /**
     * The table is emptied first, so the seven default items get IDs 0 to 6 in the order listed.
     */
    fun resetItems(context: Context) {
        val db = this.writableDatabase

        // delete all data from DB
        db.execSQL("delete from $TABLE_NAME")

        addItem(DashboardData(DashboardItem.GeneralData))
        addItem(DashboardData(DashboardItem.Planisphere))
        addItem(DashboardData(DashboardItem.EarthMap))
        addItem(DashboardData(DashboardItem.JupiterMoons))
        addItem(DashboardData(DashboardItem.SaturnMoons))
        addItem(DashboardData(DashboardItem.TwilightTimes))
        addItem(DashboardData(DashboardItem.SunCurrentActivity))

        db.close()
    }

    /**
     * The items are re-added in adapter order into an emptied table, so they are renumbered 0 to
     * size−1. getAllItems then returns them in that same order.
     */
    fun replaceAllItems(mProvider: ItemListAdapter) {
        val size = mProvider.count
        val db = this.writableDatabase

        // delete all data from DB
        db.execSQL("delete from $TABLE_NAME")

        for (i in 0..(size - 1)) {
            addItem(mProvider.getItemInfo(i) as DashboardData)
        }

        db.close()
    }

    private fun insertItem(dashboardData: DashboardData) {
        val db = this.writableDatabase

        val values = ContentValues()
        values.put("ID", dashboardData.id)
        // The enum ordinal is what gets stored, so reordering DashboardItem changes which item an
        // existing row maps back to.
        values.put("DashboardItem", dashboardData.target!!.ordinal)
        values.put("AdditionalOptions", joinOptions(dashboardData.values))

        db.insert(TABLE_NAME, null, values)
        db.close()
    }

    fun getAllItems(): LinkedList<DashboardData> {
        val db = this.readableDatabase
        val itemsList = LinkedList<DashboardData>()

        // The ascending ID order is the dashboard order set by addItem and replaceAllItems.
        val selectQuery = "SELECT * FROM $TABLE_NAME ORDER BY ID ASC;"
        val cursor = db.rawQuery(selectQuery, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            itemsList.add(readItem(cursor))
            cursor.moveToNext()
        }
        cursor.close()

        db.close()

        return itemsList
    }

    private fun queryIds(): ArrayList<Int> {
        val db = this.readableDatabase
        val result = ArrayList<Int>()

        val cursor = db.rawQuery("SELECT ID FROM $TABLE_NAME ORDER BY ID;", null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            result.add(cursor.getInt(0))
            cursor.moveToNext()
        }
        cursor.close()

        db.close()

        return result
    }

    /**
     * Column indices follow the CREATE TABLE order. Titles and descriptions are read, but only the
     * ID, target and options go into the result.
     */
    private fun readItem(cursor: Cursor): DashboardData {
        val timestamp = cursor.getLong(0)
        val new_val1 = cursor.getString(1)
        val new_val2 = cursor.getString(2)

        // If the item column can't be read as an int, it falls back to ordinal 0.
        val new_val3 = try {
            cursor.getInt(3)
        } catch (e: Exception) {
            0
        }

        val target = DashboardItem.values()[new_val3]

        val new_val4 = splitOptions(cursor.getString(4))

        return DashboardData(timestamp, target, new_val4)
    }

    private val SEPARATOR = "__,__"

    /**
     * The options are joined with SEPARATOR, so ["a", "b"] becomes "a__,__b". A null array is
     * stored as null.
     */
    fun joinOptions(options: Array<String>?): String? {
        if (options == null) return null
        var k = ""
        for (i in options.indices) {
            k += options[i]
            if (i < options.size - 1) k += SEPARATOR
        }
        return k
    }

    /**
     * splitOptions reverses joinOptions, so "a__,__b" gives back ["a", "b"], and null stays null.
     */
    fun splitOptions(options: String?): Array<String>? {
        if (options == null) return null
        return options.split(SEPARATOR).toTypedArray()
    }

    /**
     * Outside settings mode this returns false without copying anything. Otherwise it copies the
     * live database file to the backup name in the external directory. It returns true only when
     * the copy finishes without an exception.
     */
    override fun isVisibleInMode(context: Context, isPlanisphere: Boolean, isExplorer: Boolean, isSatellite: Boolean, isRadec: Boolean, isRecord: Boolean, isSettings: Boolean): Boolean {
        if(!isSettings) return false
        try {
            val dbPath = resolveDatabasePath(context)
            val exPath = FileUtils.getExternalDirectory(context)

            if(exPath != null) {
                // The backup name is appended straight onto the external directory string, with no
                // separator added.
                FileUtils.copyFile(context, dbPath, "$exPath$BACKUP_DB_NAME")
            } else throw NullPointerException()

            return true
        } catch (ignored: Exception) {
            return false
        }
    }

    /**
     * This is the reverse of isVisibleInMode: it copies the external backup over the live database
     * path, and any exception, including a missing external directory, gives false.
     */
    override fun isVisibleAtNight(context: Context, isPlanisphere: Boolean, isExplorer: Boolean, isSatellite: Boolean, isRadec: Boolean, isRecord: Boolean, isSettings: Boolean): Boolean {
        if(!isSettings) return false
        try {
            val exPath = FileUtils.getExternalDirectory(context)

            if(exPath != null) {
                FileUtils.copyFile(context, "$exPath$BACKUP_DB_NAME", resolveDatabasePath(context))
            } else throw NullPointerException()

            return true
        } catch (ignored: Exception) {
            return false
        }
    }
}
