/*
 * Stores the app's menu entries in one SQLite table and rebuilds MenuItemData objects from its
 * rows. Writes go through addMenuItem, which picks the next free ID and passes the item to
 * insertMenuItem. Reads go through allMenuItems, which maps each row with readMenuItem;
 * containsMenuItem and removeMenuItem search that list. resetToDefaults and importFromProvider
 * empty the table before refilling it, and the two OverlayVisibility overrides copy the database
 * file to or from a backup in the external directory. Methods that query or write open a handle
 * and close it before returning, and one shared instance comes from getOrCreate.
 */
package com.sollazo.mobileobservatoryfree.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.sollazo.mobileobservatoryfree.FragmentKind
import com.sollazo.mobileobservatoryfree.ActionType
import com.sollazo.mobileobservatoryfree.MenuItemData
import com.sollazo.mobileobservatoryfree.callbacks.OverlayVisibility
import com.sollazo.mobileobservatoryfree.draw.CelestialObjectInfoView
import com.sollazo.mobileobservatoryfree.draw.DialogFactory as MenuItemDataFactory
import com.sollazo.mobileobservatoryfree.draw.MenuAction
import com.sollazo.mobileobservatoryfree.draw.MenuItemType
import com.sollazo.mobileobservatoryfree.fragments.ImageItemSource as MenuItemsDataProvider
import com.sollazo.mobileobservatoryfree.tools.FileUtils
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.LinkedList

/**
 * Zarządcza baza SQLITE, która przechowuje informacje o strukturze menu.
 * @see SQLiteOpenHelper
 * @see OverlayVisibility
 */
class DataBaseMenuItemsHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION), OverlayVisibility {
    /**
     * Put between options by joinOptions and split on by splitOptions; changing it makes rows
     * saved earlier split differently.
     */
    private var SEPARATOR = "__,__"

    /**
     * Column indexes follow the CREATE TABLE order. MenuItemType stays at index 10 in tables
     * upgraded from version 1, because ALTER TABLE appends the column at the end. Each enum is
     * looked up by its stored ordinal.
     */
    private fun readMenuItem(cursor: Cursor): MenuItemData {
        val id = cursor.getLong(0)
        val name = cursor.getString(1)
        val description = cursor.getString(2)
        // If reading the column throws, ordinal 0 is used, so the first constant is the fallback;
        // an ordinal past the enum's size still throws on the lookup below.
        val sourceType = try {
            cursor.getInt(3)
        } catch (e: Exception) {
            0
        }
        val type = CelestialObjectInfoView.values()[sourceType]
        val bytes = cursor.getBlob(4)
        var bmp: Bitmap? = null
        // Rows saved without a bitmap hold a null BLOB, and their icon stays null.
        if (bytes != null) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        val col = cursor.getString(5)
        val fk = try {
            cursor.getInt(6)
        } catch (e: Exception) {
            0
        }
        val iconSource = FragmentKind.values()[fk]
        val actionTypeIdx = try {
            cursor.getInt(7)
        } catch (e: Exception) {
            0
        }
        val actionType = ActionType.values()[actionTypeIdx]
        val actionIdx = try {
            cursor.getInt(8)
        } catch (e: Exception) {
            0
        }
        val action = MenuAction.values()[actionIdx]
        val options = splitOptions(cursor.getString(9))
        var itemState: MenuItemType? = null
        // A stored -1 makes values()[-1] throw, which is caught here so itemState stays null. That
        // value is the default added by onUpgrade and also what insertMenuItem writes for a null
        // renderType.
        try {
            val typeInt = cursor.getInt(10)
            itemState = MenuItemType.values()[typeInt]
        } catch (e: Exception) {
        }
        val d = MenuItemData(id, name, description, type, col, iconSource, actionType, action, options, itemState)
        d.icon = bmp
        return d
    }

    /**
     * The bitmap is encoded as JPEG at quality 90, so the stored icon is lossy and has no alpha.
     * Enum fields are stored as ordinals, and the !! operators make the insert throw if
     * sourceType, iconSource, itemState or action is null.
     */
    private fun insertMenuItem(menuItem: MenuItemData) {
        val db = this.writableDatabase
        val b = menuItem.bitmap
        var _b: ByteArray? = null
        if (b != null) {
            val stream = ByteArrayOutputStream()
            b.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            _b = stream.toByteArray()
        }
        val values = ContentValues()
        values.put("ID", menuItem.itemId)
        values.put("Title", menuItem.name)
        values.put("Description", menuItem.description)
        values.put("MenuItemIcon", menuItem.sourceType!!.ordinal)
        values.put("ColorTint", menuItem.color)
        values.put("MenuClickAction", menuItem.iconSource!!.ordinal)
        values.put("MenuClickActionType", menuItem.itemState!!.ordinal)
        values.put("MenuItemGroup", menuItem.action!!.ordinal)
        values.put("AdditionalOptions", joinOptions(menuItem.extraPairs))
        values.put("Bitmap", _b)
        values.put("MenuItemType", menuItem.renderType?.ordinal ?: -1)
        db.insert(TABLE_NAME, null, values)
        db.close()
    }

    /**
     * Returns every stored ID in ascending order; addMenuItem uses the list to find the largest.
     */
    private fun getIds(): ArrayList<Int> {
        val db = this.readableDatabase
        val ids = ArrayList<Int>()
        val cursor = db.rawQuery("SELECT ID FROM $TABLE_NAME ORDER BY ID;", null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            ids.add(cursor.getInt(0))
            cursor.moveToNext()
        }
        cursor.close()
        db.close()
        return ids
    }

    /**
     * Removes every row whose ID matches.
     */
    fun deleteById(id: Int) {
        val db = this.writableDatabase
        db.execSQL("DELETE FROM $TABLE_NAME WHERE ID='$id';")
        db.close()
    }

    /**
     * Scans all stored items for the first one equal to menuItem, using MenuItemData's equals, and
     * deletes the rows with its ID. If nothing matches, nothing is deleted.
     */
    fun removeMenuItem(menuItem: MenuItemData): Boolean {
        val f = allMenuItems
        var id: Long = -1
        for (i in f) if (i == menuItem) {
            id = i.itemId
            break
        }
        if (id >= 0) deleteById(id.toInt())
        return false
    }

    /**
     * The table is cleared before adding, so addMenuItem's ID counter restarts. The 35 default
     * entries get IDs 0 to 34 in the order listed here, which is also the order allMenuItems
     * returns them.
     */
    fun resetToDefaults(context: Context) {
        val db = this.writableDatabase
        db.execSQL("delete from $TABLE_NAME")
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SkyViewPhoto))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.LiveMode))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.PlanispherePhoto))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.AugmentedSkyView))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SolarSystem3DPhoto))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SkyViewCardboard))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SolarSystem3DCardboard))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Events))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.TonightsBest))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SolarEclipses))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.LunarEclipses))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.ExcitingMoments))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SkyViewMoments))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Database))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.PopularObjects))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.FavoriteObjects))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SeenItList))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.HistoryList))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Sun))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Moon))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.JupiterMoons))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.SaturnMoons))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.ISS))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.ApparentDiameters))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.EarthDayNight))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Twilight))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Search))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Websites))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Downloads))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Notifications))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Preferences))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.CurrentLocation))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.NightMode))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.Rate))
        addMenuItem(MenuItemDataFactory.create(context, MenuItemType.UpgradeToPro))
        db.close()
    }

    /**
     * Replaces the whole table with the provider's items, keeping provider order. Every item must
     * be a MenuItemData, or the cast throws after the table has already been emptied.
     */
    fun importFromProvider(mProvider: MenuItemsDataProvider) {
        val formProvider = mProvider.count
        val db = this.writableDatabase
        db.execSQL("delete from $TABLE_NAME")
        for (i in 0 until formProvider) addMenuItem(mProvider.getItem(i) as MenuItemData)
        db.close()
    }

    // Kopiuje bazę do pliku kopii zapasowej w katalogu zewnętrznym
    override fun isVisibleInMode(c: Context, drawer: Boolean, compass: Boolean, gyro: Boolean, nightMode: Boolean, sb: Boolean, menuVisible: Boolean): Boolean {
        // Only menuVisible affects the result. The live database file is copied to BACKUP_NAME in
        // the external directory. True means the copy finished; false means it was skipped or
        // threw, including when getExternalDirectory returns null and the !! throws.
        if (!menuVisible) return false
        try {
            FileUtils.copyFile(c, getDatabasePath(c), FileUtils.getExternalDirectory(c)!! + BACKUP_NAME)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    // Przywraca bazę z pliku kopii zapasowej w katalogu zewnętrznym
    override fun isVisibleAtNight(c: Context, drawer: Boolean, compass: Boolean, gyro: Boolean, nightMode: Boolean, sb: Boolean, menuVisible: Boolean): Boolean {
        // Copies the backup over the live database file. The same flag and failure rules apply as
        // in isVisibleInMode.
        if (!menuVisible) return false
        try {
            FileUtils.copyFile(c, FileUtils.getExternalDirectory(c)!! + BACKUP_NAME, getDatabasePath(c))
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * Creates the version-2 layout directly, including MenuItemType, so onUpgrade only has to
     * bring version-1 tables up to the same columns.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Log.d("onCreate", db.path)
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_NAME (ID LONG, Title STRING, Description TEXT, MenuItemIcon INTEGER, Bitmap BLOB, ColorTint STRING, MenuClickAction INTEGER, MenuClickActionType INTEGER, MenuItemGroup INTEGER, AdditionalOptions STRING, MenuItemType INTEGER);")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d("onUpgrade", "$oldVersion $newVersion")
        // Only the step from version 1 exists, and it adds the column that readMenuItem reads at
        // index 10.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE $TABLE_NAME ADD COLUMN MenuItemType INTEGER DEFAULT -1")
        }
    }

    /**
     * Assigns the largest existing ID plus one, or 0 for an empty table; with IDs 0, 1 and 4, the
     * new item gets 5. Any itemId the caller set is overwritten, and gaps left by deletions are
     * not reused.
     */
    fun addMenuItem(menuItemData: MenuItemData) {
        val ids = getIds()
        if (ids.size > 0) menuItemData.itemId = (Collections.max<Int>(ids).toInt() + 1).toLong() else menuItemData.itemId = 0L
        insertMenuItem(menuItemData)
    }

    /**
     * For example, ["a","b","c"] becomes "a__,__b__,__c", with no separator after the last
     * element. Null returns null, so the column is stored as NULL. An option that itself contains
     * the separator comes back as extra elements.
     */
    fun joinOptions(options: Array<String>?): String? {
        if (options == null) return null
        var out = ""
        for (i in options.indices) {
            out += options[i]
            if (i < options.size - 1) out += SEPARATOR
        }
        return out
    }

    /**
     * Inverse of joinOptions for strings it produced; a null column gives null options.
     */
    fun splitOptions(options: String?): Array<String>? {
        if (options == null) return null
        return options.split(SEPARATOR).toTypedArray()
    }

    /**
     * Loads and decodes every row, bitmaps included, just to compare them.
     */
    fun containsMenuItem(menuItem: MenuItemData): Boolean {
        val f = allMenuItems
        for (i in f) if (i == menuItem) return true
        return false
    }

    /**
     * Builds a new list on each access from all rows, ordered by ID ascending. Repeated reads
     * rerun the query and the bitmap decoding, and each read returns fresh objects.
     */
    val allMenuItems: LinkedList<MenuItemData>
        get() {
            val db = this.readableDatabase
            val f = LinkedList<MenuItemData>()
            val cursor = db.rawQuery("SELECT * FROM $TABLE_NAME ORDER BY ID ASC;", null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                f.add(readMenuItem(cursor))
                cursor.moveToNext()
            }
            cursor.close()
            db.close()
            return f
        }

    companion object {
        /**
         * Raising this makes existing installs go through onUpgrade, which has a branch only for
         * oldVersion 1.
         */
        private val DB_VERSION = 2
        private val DB_NAME = "menu_items.db"
        private val BACKUP_NAME = "menu_items_backup.db"
        private val TABLE_NAME = "MenuItems"

        private fun getDatabasePath(context: Context): String {
            return context.getDatabasePath(DB_NAME).toString()
        }

        /**
         * Held in the companion object, so one helper is kept for the life of the process.
         */
        private var instance: DataBaseMenuItemsHelper? = null
    
        /**
         * Pobiera istniejącą instancję bazy menu_items.db lub inicjalizuje nową
         * @param context  Kontekst, w którym następuje próba dostępu do bazy danych
         * @see Context
         * @see DataBaseMenuItemsHelper
         */
        @Synchronized
        fun getOrCreate(context: Context): DataBaseMenuItemsHelper {
            // Wrapping the application context keeps the shared helper from holding a
            // shorter-lived context. @Synchronized stops two threads from each creating an
            // instance.
            if (instance == null) {
                instance = DataBaseMenuItemsHelper(context.applicationContext)
            }
            return instance as DataBaseMenuItemsHelper
        }

        /** The shared instance, under the name most callers use. */
        @Synchronized
        fun getInstance(context: Context): DataBaseMenuItemsHelper {
            // Takes the same companion lock as getOrCreate, and the nested call is reentrant.
            return getOrCreate(context)
        }
    }
}
