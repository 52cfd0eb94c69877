package com.sollazo.mobileobservatoryfree.database

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.renderscript.RenderScript
import androidx.preference.PreferenceManager
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.SkyRenderer
import com.sollazo.mobileobservatoryfree.celestial.AstroMath
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.celestial.CoordinateFrame
import com.sollazo.mobileobservatoryfree.celestial.ObjectList
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry
import com.sollazo.mobileobservatoryfree.celestial.SpriteBuffer
import com.sollazo.mobileobservatoryfree.celestial.Star
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog
import com.sollazo.mobileobservatoryfree.celestial.StarObject
import com.sollazo.mobileobservatoryfree.celestial.Vector3
import com.sollazo.mobileobservatoryfree.draw.StarNameUtils
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter
import java.io.File
import java.util.Locale
import kotlin.math.abs
import kotlin.math.sign

class StarCatalog14Helper private constructor(context: Context) :
    SQLiteOpenHelper(context, dbName, null, dbVersion) {

    private val preferences: SharedPreferences

    var isAvailable: Boolean  // Czy katalog jest dostępny
        private set
    private val scratchPosition: Vector3
    private val sphereStarMap = HashMap<String, StarCatalog>()
    val sphereStars: Map<String, StarCatalog>
        get() = sphereStarMap
    val loadedKeys = ArrayList<String>()

    private val icoSphere1 = SpriteBuffer()         // IcoSphere level 1
    private val icoSphereReference = SpriteBuffer() // Referencyjny sphere

    private var renderScript: RenderScript? = null
    private var starRenderer: SkyRenderer? = null

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        isAvailable = isCatalogReady(context, preferenceKey, dbName) // Check the preference flag and the database file
        scratchPosition = Vector3()
    }

    private fun readStarDetails(cursor: Cursor, frame: Vector3): StarObject {
        val dbId = cursor.getInt(1)
        val hd = cursor.getInt(2)
        val spectralType = cursor.getString(8)
        val basic = readBasicStar(cursor, frame)
        val star = StarObject(basic).also {
            it.setHip(dbId)
            it.setHd(hd)
            it.setSpectralType(spectralType)
        }
        return star
    }


    private fun loadSpheres(sphere: SpriteBuffer, frame: Vector3) {
        sphere.fillBuffers()

        // Iterate through the SpriteBuffer to check visibility and load spheres accordingly
        val size = sphere.size
        for (index in 0 until size) {
            // A cell already in sphereStarMap is not queried again, so its stars keep the
            // positions precessed for the frame in use when it was first loaded.
            if (sphere.isVisible2(index)) {
                // Load stars if they are not already present in the sphereStars map
                if (!sphereStarMap.containsKey(sphere.names[index])) {
                    loadSphereStars(sphere.ids[index], sphere.names[index], frame)
                }

                // Add the visible sphere to the loadedKeys list
                loadedKeys.add(sphere.names[index])
            }
        }
    }


    private fun loadSphereStars(dbId: Int, key: String, frame: Vector3) {
        val db = readableDatabase
        val starCatalog = StarCatalog()

        // Resize the catalog based on the count of stars
        db.rawQuery(buildCountQuery(dbId), null).use { cursor: Cursor ->
            cursor.moveToFirst()
            val resultCount = cursor.getInt(0)
            // This return leaves loadSphereStars itself, and use still closes the cursor. An empty
            // cell gets no map entry, so it is counted again on every refresh.
            if (resultCount == 0) return
            starCatalog.resize(0 + cursor.getInt(0))
        }

        // Query and add stars to the catalog
        db.rawQuery(buildStarsQuery(dbId), null).use { cursor: Cursor ->
            cursor.moveToFirst()
            var index = 0
            while (!cursor.isAfterLast) {
                // Column indices here follow the SELECT order in buildStarsQuery: 0 ID, 1 RA, 2
                // Dec, 3 Vmag, 4 MapName, 5 SpecIndex.
                addStarToSphere(cursor, index, starCatalog, frame)
                cursor.moveToNext()
                index++
            }
        }

        // Store the loaded star catalog in the map
        sphereStarMap[key] = starCatalog
    }


    private fun buildCountQuery(dbId: Int): String {
        return "SELECT count(*) FROM stars WHERE IcoIndex='$dbId';"
    }

    private fun buildStarsQuery(dbId: Int): String {
        return "SELECT ID, RA, Dec, Vmag, MapName, SpecIndex FROM stars WHERE IcoIndex='$dbId';"
    }

    private fun addStarToSphere(cursor: Cursor, index: Int, starCatalog: StarCatalog, frame: Vector3) {
        // Extract the necessary fields from the cursor
        val dbId = cursor.getInt(0)
        val rightAscension = cursor.getFloat(1)
        val declination = cursor.getFloat(2)

        // Calculate the position using the provided frame
        AstroMath.precess(frame.x, frame.y, frame.z, rightAscension, declination, scratchPosition)
        val ra = scratchPosition.longitude.toFloat()
        val dec = scratchPosition.latitude.toFloat()

        // Extract additional properties
        val magnitude = cursor.getFloat(3)
        val mapName = cursor.getString(4)
        val specIndex = cursor.getInt(5).toByte()
        val spectralType: String? = null

        // Set the star in the star catalog
        starCatalog.setStar(
            index, "ASU", dbId, ra, dec, -99.0f, -99.0f,
            magnitude, specIndex, mapName, false, false, spectralType, 10000f
        )
    }


    /**
     * Column indices follow the field list in getStarById: 0 ID, 3 RA, 4 Dec, 5 Vmag, 6 MapName, 7
     * SpecIndex. readStarDetails reads 1 HIP, 2 HD and 8 SpecType from the same row.
     */
    private fun readBasicStar(cursor: Cursor, frame: Vector3): Star {
        val dbId = cursor.getInt(0)
        val rightAscension = cursor.getFloat(3)
        val declination = cursor.getFloat(4)
        val rd = Vector3()
        AstroMath.precess(frame.x, frame.y, frame.z, rightAscension, declination, rd)
        val ra = rd.longitude.toFloat()
        val dec = rd.latitude.toFloat()
        val magnitude = cursor.getFloat(5)
        val mapName = cursor.getString(6)
        val specType = cursor.getInt(7).toByte()
        var spectralType: String? = null
        return Star("ASU", dbId, ra, dec, -99f, -99f, magnitude, specType, mapName, false, false, spectralType)
    }


    private fun queryStarsInto(
        context: Context, query: String, selectionArgs: Array<String>?, catalog: ObjectList?, datePosition: DatePosition?
    ) {
        val source = readableDatabase
        val output = catalog ?: ObjectList()

        // With no datePosition nothing is queried.
        datePosition?.let {
            val frame = CoordinateFrame.frameFor(datePosition)

            source.rawQuery(query, selectionArgs).use { cursor ->
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val celestialObject = readStarFromCursor(context, cursor, frame)
                    output.add(celestialObject)
                    cursor.moveToNext()
                }
            }
        }
    }


    private fun loadIcoSphere1() {
        val sourceDatabase: SQLiteDatabase = this.readableDatabase

        // Initialize the buffer with the required capacity
        sourceDatabase.rawQuery("SELECT count(*) FROM IcoSphere1", null).use { cursor: Cursor ->
            cursor.moveToFirst()  // Move to the first row; assume count(*) returns a single row
            val hipMaxCount = cursor.getInt(0)  // Get the count from the first column
            icoSphere1.resize(hipMaxCount)  // Resize the SpriteBuffer
        }

        // Fetch data from the IcoSphere1 table
        val query = "SELECT ID, RA, Dec FROM IcoSphere1"
        val cursor: Cursor = sourceDatabase.rawQuery(query, null)

        var index = 0
        // Iterate through the cursor and add points to the sphere
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val id = cursor.getInt(0)
            var rightAscension = cursor.getFloat(1)
            var declination = cursor.getFloat(2)

            // Adjust declination if out of bounds
            if (abs(declination.toDouble()) >= 1.57079) {
                declination = (1.57079 * sign(declination.toDouble())).toFloat()
            }

            // Add the point to the buffer
            icoSphere1.addPoint(index, id, rightAscension, declination)

            index++
            cursor.moveToNext()
        }
        cursor.close()
    }


    private fun loadIcoSphereReference(
        sourceDatabase: SQLiteDatabase, sphere: SpriteBuffer, rendererPrefix: String,
    ) {
        // Initialize the buffer with the required capacity
        val cursor = sourceDatabase.rawQuery("SELECT count(*) FROM IcoSphereReference", null)
        cursor.moveToFirst()
        val hipMaxCount = cursor.getInt(0)
        sphere.resize(hipMaxCount)
        cursor.close()

        // Fetch data from IcoSphereReference table
        val queryReference = "SELECT ID, RA, Dec, IcoBaseIndex FROM IcoSphereReference"
        val cursorReference = sourceDatabase.rawQuery(queryReference, null)

        var index = 0
        // Iterate through the cursor and add points to the sphere
        cursorReference.moveToFirst()
        while (!cursorReference.isAfterLast) {
            val id = cursorReference.getInt(0)
            var rightAscension = cursorReference.getFloat(1)
            var declination = cursorReference.getFloat(2)
            val initialTriID = cursorReference.getInt(3)

            // Adjust declination if out of bounds
            if (abs(declination.toDouble()) >= 1.57079) {
                declination = (1.57079 * sign(declination.toDouble())).toFloat()
            }

            // Add the point to the buffer
            sphere.addLabeledPoint(
                index, id, rightAscension, declination, initialTriID, "${rendererPrefix}_$id"
            )

            index++
            cursorReference.moveToNext()
        }

        cursorReference.close()
    }

    /**
     * Column indices follow baseStarsQuery. The order is 0 ID, 1 HIP, 2 HD, 3 HR, 4 TYCHO, 5 Name,
     * 6 RadVel, 7 Vmag, 8 SpecType, 9 ColorIndex, 10 RA, 11 Dec, 12 RA_PM, 13 Dec_PM, 14 FlamNo,
     * 15 Constellation, 16 Comps, 17 Var, 18 VarMin, 19 VarMax, 20 Parallax, 21 errorParallax, 22
     * GreekLetter, 23 GreekLetterNo, 24 MapName, 25 SpecIndex.
     */
    private fun readStarFromCursor(context: Context, cursor: Cursor, frame: Vector3): StarObject {
        // Read data from the cursor
        val battenbergNo = cursor.getInt(0)
        val hip = cursor.getInt(1)
        val hd = cursor.getInt(2)
        val hr = cursor.getInt(3)
        cursor.getInt(4) // TYCHO is read but not used
        var name = cursor.getString(5)
        val radVel = cursor.getFloat(6)
        val vmag = cursor.getFloat(7)
        val spectralType = cursor.getString(8)
        val colorIndex = cursor.getFloat(9)
        val raJ2000 = cursor.getFloat(10)
        val decJ2000 = cursor.getFloat(11)
        val raPm = cursor.getFloat(12)
        val decPm = cursor.getFloat(13)
        val rd = Vector3()
        AstroMath.precess(frame.x, frame.y, frame.z, raJ2000, decJ2000, rd)
        val ra = rd.longitude.toFloat()
        val dec = rd.latitude.toFloat()
        val flamsteedNo = cursor.getString(14)
        var constellation = cursor.getString(15)
        // A constellation code shorter than 3 characters is replaced by the constellation found at
        // the star's precessed position.
        if (constellation.length < 3) {
            constellation = DataBaseStarsHelper.getInstance(context).getConstellationAt(ra.toDouble(), dec.toDouble()).constellationAbbrev
        }
        // Comps and Var count as set only when they hold something other than whitespace.
        val hasSpace = cursor.getString(16).trim { it <= ' ' }.isNotEmpty()
        val hasVar = cursor.getString(17).trim { it <= ' ' }.isNotEmpty()
        val parallax = cursor.getFloat(20)
        val errorParallax = cursor.getFloat(21)
        var greekLetter = cursor.getString(22)
        greekLetter = StarNameUtils.toGreekLetter(greekLetter)
        val greekLetterNo = cursor.getString(23)
        cursor.getString(11)
        val mapNazwaKatalog = cursor.getString(24)
        // A non-empty MapName takes precedence over the catalog Name.
        if (mapNazwaKatalog.isNotEmpty()) name = mapNazwaKatalog
        val specIndex = cursor.getInt(25).toByte()


        // Process variable stars
        var varMin = 0f
        var varMax = 0f
        // VarMin and VarMax are read only for variable stars; the others keep 0.
        if (hasVar) {
            varMin = cursor.getFloat(18)
            varMax = cursor.getFloat(19)
        }

        // Construct name and designation
        var nazwa = ""
        var oznaczenie = ""
        if (greekLetter.isNotEmpty() && constellation.isNotEmpty()) {
            // A Greek letter number such as "2" is shown as a superscript between the letter and
            // the constellation.
            nazwa = if (greekLetterNo.isEmpty()) {
                "$greekLetter $constellation"
            } else {
                "$greekLetter<sup><small>$greekLetterNo</sup></small> $constellation"
            }
        }
        if (flamsteedNo.isNotEmpty() && constellation.isNotEmpty()) {
            oznaczenie = "$flamsteedNo $constellation"
        }

        // Catalog info
        val catStr = if (hd == 0) "ASU" else ""

        // Star object creation
        val star = StarObject(
            Star(
                catStr, battenbergNo, ra, dec,
                0f,
                0f, vmag, specIndex, name, hasSpace, hasVar,
                constellation
            )
        )
        star.setParallax(parallax)
        star.setParallaxError(errorParallax)
        star.setRaProperMotion(raPm)
        star.setDecProperMotion(decPm)
        star.setName(name)
        star.setRadialVelocity(radVel)
        star.setFlamsteedDesignation(oznaczenie)
        star.setHip(hip)
        star.setHr(hr)
        star.setHd(hd)
        star.setBayerDesignation(nazwa)
        star.setSpectralType(spectralType)
        star.setCatalogSource(1)
        star.setColorIndex(colorIndex)
        star.setVarMin(varMin)
        star.setVarMax(varMax)
        return star
    }


    fun getStarById(id: Int, datePosition: DatePosition): StarObject? {
        val db = readableDatabase
        var star: StarObject? = null

        // Query parameters
        val fields = "ID, HIP, HD, RA, Dec, Vmag, MapName, SpecIndex, SpecType"
        val tableName = "stars"
        val query = "SELECT $fields FROM $tableName WHERE ID= $id;"

        // Calculate the coordinate frame based on the date
        val frame = CoordinateFrame.frameFor(datePosition)

        // Execute query
        val cursor = db.rawQuery(query, null)
        cursor.moveToFirst()

        // Parse the cursor if it has records
        while (!cursor.isAfterLast) {
            star = readStarDetails(cursor, frame)

            // Move to the next record
            cursor.moveToNext()
        }

        // Close the cursor
        cursor.close()
        return star
    }


    fun refreshSpheres(value: Float, datePosition: DatePosition) { // Reload the visible reference sphere cells
        // Runs only when value is above 10 and the catalog is available. loadedKeys is cleared so
        // it lists just the cells seen on this pass, while the catalogs already cached in
        // sphereStarMap are kept.
        if (value > 10 && isAvailable) {
            loadedKeys.clear()
            loadSpheres(icoSphereReference, CoordinateFrame.frameFor(datePosition))
        }
    }

    fun initialize(context: Context) { // Load the sphere buffers if the catalog is available
        // Check if the catalog is ready (exists)
        isAvailable = isCatalogReady(context, preferenceKey, dbName)

        if (isAvailable) {
            try {
                val sourceDatabase = this.readableDatabase

                // Initialize RenderScript
                renderScript = RenderScript.create(context)

                // Create a new SkyRenderer using RenderScript
                starRenderer = SkyRenderer(renderScript)

                // Load IcoSphere levels
                loadIcoSphere1()

                // Initialize IcoSphere buffers with RenderScript and SkyRenderer
                icoSphere1.init(renderScript!!, starRenderer!!)
                icoSphere1.allocate()
                icoSphere1.uploadRaDecMag()

                // Load the reference sphere data
                loadIcoSphereReference(sourceDatabase, icoSphereReference, "14")
                icoSphereReference.init(renderScript!!, starRenderer!!)
                icoSphereReference.allocate()
                icoSphereReference.uploadRaDecMag()

            } catch (ex: Exception) {
                isAvailable = false
                val editor = preferences.edit()
                editor.putBoolean(DownloadDialog.getPreferenceKey(preferenceKey), false)
                editor.apply()
            }
        }
    }


    /**
     * Both the download flag and the database file are required. A file without the flag counts as
     * unavailable.
     */
    fun isCatalogReady(context: Context, preferenceString: String, dbName: String): Boolean {
        return this.preferences.getBoolean(DownloadDialog.getPreferenceKey(preferenceString), false) && databaseExists(
            context, dbName
        )
    }


    fun setRenderParams(
        centerRa: Float,
        centerDec: Float,
        fieldOfView: Float,
        rotation: Float,
        scale: Float,
        aspectRatio: Float,
        magnitudeLimit: Float,
        magnitudeOffset: Float,
        brightness: Float,
        contrast: Float,
        screenWidth: Float,
        screenHeight: Float,
        starSize: Float
    ) {
        // Set the parameters for the renderer
        starRenderer!!.setCenterRa(centerRa)
        starRenderer!!.setCenterDec(centerDec)
        starRenderer!!.setFieldOfView(fieldOfView)
        starRenderer!!.setRotation(rotation)
        starRenderer!!.setScale(scale)
        starRenderer!!.setAspectRatio(aspectRatio)
        starRenderer!!.setMagnitudeLimit(magnitudeLimit)
        starRenderer!!.setMagnitudeOffset(magnitudeOffset)
        starRenderer!!.setBrightness(brightness)
        starRenderer!!.setContrast(contrast)
        starRenderer!!.setScreenWidth(screenWidth)
        starRenderer!!.setScreenHeight(screenHeight)
        starRenderer!!.setStarSize(starSize)
    }


    fun searchStars(
        context: Context,
        query: String?,
        celestialObjectAdapter: GroupedAdapter,
        datePosition: DatePosition
    ) {
        // A null or empty query adds no group to the adapter.
        if (query == null || query.isEmpty()) return

        // The query is lowercased with the default locale, both for the prefix checks and for the
        // SQL arguments.
        val lowercaseQuery = query.lowercase(Locale.getDefault())

        val starResults = ObjectList()

        val isHdQuery = lowercaseQuery.startsWith("hd")
        val isHrQuery = lowercaseQuery.startsWith("hr")
        val isHipQuery = lowercaseQuery.startsWith("hip")
        val isSaoQuery = lowercaseQuery.startsWith("sao")

        val sqlArgs: Array<String>
        val sqlQuery = if (!isHdQuery && !isHrQuery && !isSaoQuery && !isHipQuery) {
            // General query to search by various fields
            val whereClause =
                "HD LIKE ? OR HR LIKE ? OR HIP LIKE ? OR Name LIKE ? OR Constellation = ? COLLATE NOCASE "
            val orderClause =
                "ORDER BY HD=?, HD LIKE ?, Vmag LIMIT 50"
            val prefixPattern = "$lowercaseQuery%"
            // The arguments follow the placeholder order. The four LIKE fields take the prefix
            // pattern and Constellation takes the exact text. The ORDER BY then takes the exact
            // text for HD=? and the pattern for HD LIKE ?. For example, "sirius" gives "sirius%"
            // and "sirius".
            sqlArgs = arrayOf(
                prefixPattern, prefixPattern, prefixPattern, prefixPattern, lowercaseQuery,
                lowercaseQuery, prefixPattern
            )
            "$baseStarsQuery WHERE $whereClause $orderClause;"
        } else {
            // Determine field based on query prefix and remove the prefix from the query
            val field = when {
                isHdQuery -> "HD"
                isHipQuery -> "HIP"
                isHrQuery -> "HR"
                isSaoQuery -> "SAO"
                else -> "HD"
            }
            // Every occurrence of the field name is removed, so "hd48915" is searched as HD =
            // "48915".
            val queryWithoutPrefix =
                lowercaseQuery.replace(field.lowercase(Locale.getDefault()), "") // Remove prefix from query
            val whereClause = "$field = ? "
            val orderClause = "ORDER BY HD, Vmag LIMIT 50"
            sqlArgs = arrayOf(queryWithoutPrefix)
            "$baseStarsQuery WHERE $whereClause $orderClause;"
        }

        // Execute the query and add the results to the ObjectList
        queryStarsInto(context, sqlQuery, sqlArgs, starResults, datePosition)

        // Add results to the adapter
        celestialObjectAdapter.addGroup(CelestialObjectFactory.ObjectType.Star, starResults.items)
    }

    /**
     * Tables are never created or migrated here. The database file must already hold them, and
     * isCatalogReady checks only that the file exists.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}


    // --- added for skyview ---
    // the view the sphere cells were loaded for last: its centre (RA/Dec, radians) and angular size; the same
    // check as StarCatalogDatabase.isCenterUnchanged, setRadius as its setCurrentScale
    private val viewCenter = Vector3()
    private var viewSize = 0f

    fun setRadius(size: Float) {
        viewSize = size
    }

    // true while the cells loaded last still cover the view; otherwise the view is taken as the new one
    fun containsView(center: Vector3, size: Float): Boolean {
        // The stored view is reused while its centre is within 0.08 of the new one and its size
        // differs by less than 0.05.
        val separation = SphericalGeometry.greatCircleAngle(viewCenter.x, viewCenter.y, center.x, center.y)
        if (separation < 0.08 && abs(viewSize - size) < 0.05) {
            return true
        }
        // On a miss the new view is stored, so a second call with the same view returns true.
        viewCenter.set(center.x, center.y)
        viewSize = size
        return false
    }
    // --- end skyview ---

    companion object {
        private var instance: StarCatalog14Helper? = null

        private var preferenceKey = "ExtendedStars"
        private const val dbVersion = 1
        private const val dbName = "faint_stars_new_14.db"

        // Base query for selecting star details from the "stars" table.
        // This query includes various star attributes such as ID, name, and constellation.
        private const val baseStarsQuery =
            "SELECT ID, HIP, HD, HR, TYCHO, Name, RadVel, Vmag, SpecType, ColorIndex, RA, Dec, RA_PM, Dec_PM, " + "FlamNo, Constellation, Comps, Var, VarMin, VarMax, Parallax, errorParallax," + " GreekLetter, GreekLetterNo, MapName, SpecIndex" + " FROM stars"


        /**
         * This checks only whether the file is present, not its contents.
         */
        fun databaseExists(context: Context, dbName: String): Boolean {
            val dbFile = File(context.getDatabasePath(dbName).toString())
            return dbFile.exists()
        }


        @Synchronized
        fun getInstance(context: Context): StarCatalog14Helper {
            if (instance == null) {
                // The application context is used so the singleton does not keep an Activity
                // alive.
                instance = StarCatalog14Helper(context.applicationContext)
            }
            return instance as StarCatalog14Helper
        }

    }
}
