/*
 * Wraps a downloadable SQLite star catalog as an app-wide singleton that supplies faint stars for
 * sky rendering and for search. After initialize confirms the preference flag and the database
 * file, it reads icosphere vertices and labeled reference points into two SpriteBuffers and hands
 * both to a RenderScript-backed SkyRenderer. Each refreshBuckets call asks the reference buffer
 * which points are visible and loads the stars filed under each visible reference once. Those
 * stars are kept in a map keyed by reference label, while loadedKeys lists the labels visible in
 * the latest refresh. Every star position read from the database is precessed into the frame
 * derived from the given DatePosition, and search and lookup by ID build StarObject instances from
 * the same stars table.
 */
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
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory.ObjectType
import com.sollazo.mobileobservatoryfree.celestial.CoordinateFrame
import com.sollazo.mobileobservatoryfree.celestial.ObjectList
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry
import com.sollazo.mobileobservatoryfree.celestial.SkyCoordinate
import com.sollazo.mobileobservatoryfree.celestial.SpriteBuffer
import com.sollazo.mobileobservatoryfree.celestial.Star
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog
import com.sollazo.mobileobservatoryfree.celestial.StarObject
import com.sollazo.mobileobservatoryfree.celestial.Vector3
import com.sollazo.mobileobservatoryfree.draw.StarNameUtils
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter
import java.io.File
import kotlin.math.abs

/**
 * Only getInstance constructs it, so the whole app shares one helper, one set of loaded buckets
 * and one pair of render buffers.
 */
class StarCatalogDatabase private constructor(context: Context) :
    SQLiteOpenHelper(
        context, DATABASE_NAME, null,
        DATABASE_VERSION
    ) {
    private val preferences: SharedPreferences
    /**
     * Loaded star catalogs keyed by reference label such as "10_42"; this class only adds entries,
     * so a label loaded once is served from here on later refreshes.
     */
    private val starBuckets: MutableMap<String, StarCatalog> = HashMap()
    /**
     * Labels of the references visible at the last refreshBuckets call, rebuilt from empty each
     * time.
     */
    private val loadedKeys = ArrayList<String>()
    /**
     * Center last recorded by isCenterUnchanged; it starts as a default SkyCoordinate, so the
     * first comparison is made against that.
     */
    private val lastCenter =
        SkyCoordinate()
    private var dataAvailable: Boolean
    /**
     * Scratch vector for precession shared by readAsuStar and addStarRow; each caller copies
     * longitude and latitude out right after precess overwrites it.
     */
    private val tmpCoordinate: Vector3
    private val icoSphereStars =
        SpriteBuffer()
    /**
     * Reference points from IcoSphereReference; their visibility decides which star buckets get
     * loaded.
     */
    private val icoSphereRefs =
        SpriteBuffer()
    private var renderScript: RenderScript? = null
    private var shaderScript: SkyRenderer? = null
    /**
     * Scale recorded together with lastCenter; isCenterUnchanged and setCurrentScale overwrite it.
     */
    private var currentScale = 0f

    init {
        // Must be assigned before isCatalogEnabled runs, because that check reads the download
        // flag from these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        dataAvailable =
            isCatalogEnabled(
                context, preferenceName,
                DATABASE_NAME
            )
        tmpCoordinate =
            Vector3()
    }

    /**
     * Both are empty because every query expects the file at DATABASE_NAME to already hold the
     * stars, IcoSphere1 and IcoSphereReference tables; nothing is created or migrated here.
     */
    override fun onCreate(db: SQLiteDatabase) {}
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Expects the column order of getStarById's query: ID, HIP, HD, RA, Dec, Vmag, MapName,
     * SpecIndex, SpecType. RA and Dec are precessed into frame c, MapName becomes the name, and
     * binary, variable and constellation are fixed to false, false and null.
     */
    private fun readAsuStar(
        cursor: Cursor, c: Vector3
    ): Star {
        val index = cursor.getInt(0);
        val ra = cursor.getFloat(3)
        val dec = cursor.getFloat(4)
        AstroMath.precess(
            c.x,
            c.y, c.getZ(), ra, dec, tmpCoordinate
        )
        val raNew = tmpCoordinate.getLongitude().toFloat()
        val decNew = tmpCoordinate.getLatitude().toFloat()
        val magnitude = cursor.getFloat(5)
        val mapName = cursor.getString(6)
        val specIndex = cursor.getInt(7).toByte()
        val isBinary = false
        val isVariable = false
        val constellation: String? = null
        val table = "ASU"

        return Star(
            table, index, raNew, decNew,
            -99f, -99f, magnitude, specIndex,
            mapName, isBinary, isVariable, constellation
        )
    }

    /**
     * Adds HIP, HD and SpecType from columns 1, 2 and 8 to the star built by readAsuStar, so it
     * needs the same column layout.
     */
    private fun readStarObject(
        cursor: Cursor, c: Vector3
    ): StarObject {
        val hip = cursor.getInt(1)
        val hd = cursor.getInt(2)
        val specType = cursor.getString(8)
        val s = readAsuStar(
            cursor, c
        )
        val star =
            StarObject(s)
        star.setHip(hip)
        star.setHd(hd)
        star.setSpectralType(specType)
        return star
    }

    /**
     * updateVisibility must run before isVisible is read. A visible label is queried only when
     * starBuckets has no entry for it, but it is appended to loadedKeys either way, so loadedKeys
     * names every visible reference.
     */
    private fun loadBuckets(
        r: SpriteBuffer, c: Vector3
    ) {
        r.updateVisibility()
        for (i in 0 until r.size()) {
            if (r.isVisible(i)) {
                if (!starBuckets.containsKey(r.names[i])) {
                    val ico = r.ids[i]
                    val key: String = r.names[i]
                    loadBucket(ico, key, c)
                }
                loadedKeys.add(r.names[i])
            }
        }
    }

    /**
     * Loads a star bucket (by setting an entry in the HashMap)
     * Adds all stars of the bucket using addStarRow
     */
    private fun loadBucket(
        ico: Int,
        key: String, c: Vector3
    ) {
        val db: SQLiteDatabase = this.readableDatabase

        val starCatalog = StarCatalog()
        // count records
        var cursor = db.rawQuery(
            buildCountQuery(ico),
            null
        )
        cursor.moveToFirst()
        var i = 0
        // A bucket with no stars returns here before any entry is stored, so it is queried again
        // on the next refresh that finds it visible.
        if (cursor.getInt(0) == 0) return
        // The count sizes the catalog first so addStarRow can write each row at its position i,
        // from 0 up to count minus 1.
        starCatalog.resize(cursor.getInt(0) + 0)
        // load records now
        cursor = db.rawQuery(
            buildStarsQuery(ico),
            null
        )
        cursor.moveToFirst()

        // loop over all sky objects
        while (!cursor.isAfterLast) {
            addStarRow(
                cursor, i, starCatalog, c
            )
            cursor.moveToNext()
            i++
        }
        cursor.close()
        // Stored only after every row is written, so a key present in the map refers to a filled
        // catalog.
        starBuckets[key] = starCatalog
    }

    /**
     * Reads every IcoSphere1 row into icoSphereStars, which is sized by a count query first, with
     * row i stored at slot i.
     */
    private fun loadIcoSphere() {

        val db = this.readableDatabase

        var cursor = db.rawQuery(
            "SELECT count(*) FROM IcoSphere1",
            null
        )
        cursor.moveToFirst()
        icoSphereStars.resize(cursor.getInt(0))
        cursor = db.rawQuery(
            "SELECT ID, RA, Dec FROM IcoSphere1",
            null
        )
        cursor.moveToFirst()

        var i = 0
        while (!cursor.isAfterLast) {

            val index = cursor.getInt(0)
            val ra = cursor.getFloat(1)
            var dec = cursor.getFloat(2)
            // clamp the declination just inside the poles
            if (abs(dec) >= 1.57079) dec =
                Math.signum(dec) * 1.57079f
            icoSphereStars.addPoint(
                i, index, ra, dec
            )
            i++
            cursor.moveToNext()
        }
        cursor.close()
    }

    /**
     * Same count-then-read pattern as loadIcoSphere, but each point also keeps its IcoBaseIndex
     * and a label built from prefix p and the row ID.
     */
    private fun loadIcoReferences(
        db:
        SQLiteDatabase, r: SpriteBuffer, p: String
    ) {
        var cursor = db.rawQuery(
            "SELECT count(*) FROM IcoSphereReference",
            null
        )
        cursor.moveToFirst()
        r.resize(cursor.getInt(0))
        cursor = db.rawQuery(
            "SELECT ID, RA, Dec, IcoBaseIndex FROM IcoSphereReference",
            null
        )
        cursor.moveToFirst()

        var i = 0
        while (!cursor.isAfterLast) {

            val index = cursor.getInt(0)
            val ra = cursor.getFloat(1)
            var dec = cursor.getFloat(2)
            // clamp the declination just inside the poles
            if (abs(dec) >= 1.57079) dec =
                Math.signum(dec) * 1.57079f
            val icoBaseIndex = cursor.getInt(3)
            // With p "10" and ID 42 the label is "10_42"; loadBuckets uses these labels as
            // starBuckets keys.
            val key = p + "_" + index
            r.addLabeledPoint(
                i, index, ra, dec,
                icoBaseIndex, key
            )
            i++
            cursor.moveToNext()
        }
        cursor.close()
    }

    /**
     * The bucket number is matched against the IcoIndex column, the same filter buildStarsQuery
     * uses, so the count matches the rows read afterwards.
     */
    private fun buildCountQuery(
        bucket: Int
    ): String {
        return "SELECT count(*) FROM stars WHERE IcoIndex='$bucket';"
    }

    private fun buildStarsQuery(
        bucket: Int
    ): String {
        // Column order here is what addStarRow reads: ID, RA, Dec, Vmag, MapName, SpecIndex.
        return "SELECT ID, RA, Dec, Vmag, MapName, SpecIndex FROM stars" + " WHERE IcoIndex='" + bucket + "';"
    }

    /**
     * Writes one row into slot i of s after precessing RA and Dec into frame c; the spectral
     * string is null, variable and composite are false, and the distance is fixed at 10000.
     */
    private fun addStarRow(
        cursor: Cursor,
        i: Int, s: StarCatalog, c: Vector3
    ) {
        val index = cursor.getInt(0)
        val ra = cursor.getFloat(1)
        val dec = cursor.getFloat(2)
        val specStr: String? = null
        val isVariable = false
        val isComposite = false
        AstroMath.precess(
            c.x, c.y, c.getZ(),
            ra, dec, tmpCoordinate
        )

        val raNew = tmpCoordinate.getLongitude().toFloat()
        val decNew = tmpCoordinate.getLatitude().toFloat()
        val mag = cursor.getFloat(3)
        val mapName = cursor.getString(4)
        val specIndex = cursor.getInt(5).toByte()
        val dist = 10000f
        s.setStar(
            i, "ASU", index, raNew,
            decNew, -99f, -99f, mag,
            specIndex, mapName,
            isVariable, isComposite, specStr, dist
        )
    }

    /**
     * Every row is precessed into the frame built from dp; when dp is null nothing is queried.
     * Rows are appended to objects, so callers pass the list they want filled.
     */
    private fun runQuery(
        context: Context,
        query: String, args: Array<String>?, objects: ObjectList?, dp: DatePosition?
    ) {
        val db = this.readableDatabase
        val list = objects ?: ObjectList()
        if (dp == null) {
            return
        }
        val c = CoordinateFrame.frameFor(dp)
        val objCursor = db.rawQuery(query, args)
        objCursor.moveToFirst()
        while (!objCursor.isAfterLast) {
            list.add(
                readCatalogStar(
                    context,
                    objCursor, c
                )
            )
            objCursor.moveToNext()
        }
        objCursor.close()
    }

    /**
     * Expects the STARS_QUERY column order, from ID at 0 to SpecIndex at 25, and precesses the
     * J2000 RA and Dec in columns 10 and 11 into frame c.
     */
    private fun readCatalogStar(
        context: Context, cursor: Cursor, c: Vector3
    ): StarObject {
        val index = cursor.getInt(0);
        val hip = cursor.getInt(1)
        val hd = cursor.getInt(2)
        val hr = cursor.getInt(3)
        cursor.getInt(4)
        var starname: String = cursor.getString(5)
        val radialVelocity = cursor.getFloat(6)
        val mag = cursor.getFloat(7)
        val spectralType: String = cursor.getString(8)
        val colorIndex = cursor.getFloat(9)
        val raJ2000 = cursor.getFloat(10)
        val decJ2000 = cursor.getFloat(11)
        val coordinate = Vector3()
        AstroMath.precess(
            c.x,
            c.y, c.getZ(), raJ2000, decJ2000, coordinate
        )
        val raNew = coordinate.getLongitude().toFloat()
        val decNew = coordinate.getLatitude().toFloat()
        val flamsteedNo: String = cursor.getString(14)
        var constellation: String = cursor.getString(15)
        // A constellation code shorter than three characters is replaced by the one
        // DataBaseStarsHelper reports for the precessed position.
        if (constellation.length < 3) {
            constellation = DataBaseStarsHelper.getInstance(context).getConstellationAt(
                raNew.toDouble(),
                decNew.toDouble()
            ).constellationAbbrev
        }

        // Comps, and Var below, count as set when anything but whitespace and control characters
        // remains after trimming.
        val isBinary = cursor.getString(16).trim { it <= ' ' }.length > 0
        val parallax = cursor.getFloat(20)
        val errParallax = cursor.getFloat(21)
        val bayerGreek = StarNameUtils.toGreekLetter(
            cursor.getString(22)
        )
        val bayerNo: String = cursor.getString(23)
        cursor.getString(11)
        // A non-empty MapName overrides the Name column as the star's name.
        if (cursor.getString(24).length > 0) {
            starname = cursor.getString(24)
        }
        val specIndex = cursor.getInt(25).toByte()
        val isVariable = cursor.getString(17).trim { it <= ' ' }.length > 0
        var maximalMag = 0.0f
        var minimalMag = 0.0f
        // VarMin and VarMax are read only for variables; other stars keep 0 for both.
        if (isVariable) {
            minimalMag = cursor.getFloat(18)
            maximalMag = cursor.getFloat(19)
        }
        var bayerDesignation = ""
        if (bayerGreek.length > 0 && constellation.length > 0) {
            // Example: letter L, number 2 and constellation C give "L<sup><small>2</sup></small>
            // C"; with no number the result is "L C". Both designations stay empty unless the
            // constellation is non-empty.
            bayerDesignation =
                if (bayerNo.length == 0) {
                    "$bayerGreek $constellation"
                } else {
                    "$bayerGreek<sup><small>$bayerNo</sup></small> $constellation"
                }
        }
        var flamsteedDesignation = ""
        if (flamsteedNo.length > 0 && constellation.length > 0) {
            flamsteedDesignation = "$flamsteedNo $constellation"
        }
        // only stars without an HD number are marked as ASU entries
        val tableName = if (hd != 0) "" else "ASU"
        val s =
            Star(
                tableName, index, raNew,
                decNew, 0f, 0f, mag, specIndex,
                starname, isBinary, isVariable,
                constellation
            )
        val starObject =
            StarObject(s)
        starObject.setParallax(parallax)
        starObject.setParallaxError(errParallax)
        starObject.setProperMotionRa(cursor.getFloat(12))
        starObject.setProperMotionDec(cursor.getFloat(13))
        starObject.setName(starname)
        starObject.setRadialVelocity(radialVelocity)

        starObject.setFlamsteedDesignation(flamsteedDesignation)
        starObject.setHip(hip)
        starObject.setHr(hr)
        starObject.setHd(hd)
        starObject.setBayerDesignation(bayerDesignation)
        starObject.setSpectralType(spectralType)
        starObject.setCatalogId(1)
        starObject.setColorIndex(colorIndex)
        starObject.setVarMin(minimalMag)
        starObject.setVarMax(maximalMag)
        return starObject
    }

    // do not use context outside this method!
    fun isCatalogEnabled(
        context: Context, preferenceString: String, dbName: String
    ): Boolean {
        // True only when the download flag for preferenceString is set and the database file
        // exists on disk.
        return if (preferences.getBoolean(
                DownloadDialog.getPreferenceKey(preferenceString),
                false
            )
        ) {
            Companion.isDatabaseFile(context, dbName)
        } else false
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////////////
    /**
     * Get a star by a given id
     */
    fun getStarById(
        id: Int, dp: DatePosition
    ): StarObject? {
        // Returns null when no row has this ID; if several rows match, the last one read wins.
        val db = this.readableDatabase

        val qry =
            "SELECT ID, HIP, HD, RA, Dec, Vmag, MapName, SpecIndex, SpecType FROM stars WHERE ID= $id;"

        val c = CoordinateFrame.frameFor(dp)
        var obj: StarObject? = null
        val cursor = db.rawQuery(qry, null)
        cursor.moveToFirst()
        // loop over all sky objects
        while (!cursor.isAfterLast) {
            obj = readStarObject(
                cursor,
                c
            )
            cursor.moveToNext()
        }
        cursor.close()
        return obj
    }

    /**
     * Clears loadedKeys before loadBuckets refills it; only newly loaded buckets are precessed
     * into the frame for dp, while buckets already in starBuckets are reused as they were loaded.
     */
    fun refreshBuckets(dp: DatePosition) {
        loadedKeys.clear()
        val icIcs: SpriteBuffer = icoSphereRefs
        val c = CoordinateFrame.frameFor(dp)
        loadBuckets(icIcs, c)
    }

    /**
     * Initializes the star catalog db, if it is marked as used in shared prefs
     * Does nothing if catalog is not enabled
     * The shared prefs are reread on every call
     */
    fun initialize(context: Context) {
        // Rereading here lets a download that finished after construction enable the catalog.
        dataAvailable =
            isCatalogEnabled(
                context, preferenceName,
                DATABASE_NAME
            )
        if (dataAvailable) {
            try {
                // Opening the database inside the try means a missing or unreadable file lands in
                // the catch below.
                val db = this.readableDatabase
                //////////////////////////////////////////////////////////////////////////////////////
                // Initial load of icoSphere
                //////////////////////////////////////////////////////////////////////////////////////
                renderScript = RenderScript.create(context)
                shaderScript = SkyRenderer(renderScript)
                // Both buffers are filled from the database before init, allocate and
                // uploadRaDecMag hand them to RenderScript.
                loadIcoSphere()
                loadIcoReferences(
                    db, icoSphereRefs,
                    "10"
                )
                icoSphereStars.init(renderScript!!, shaderScript!!)
                icoSphereStars.allocate()
                icoSphereStars.uploadRaDecMag()
                icoSphereRefs.init(renderScript!!, shaderScript!!)
                icoSphereRefs.allocate()
                icoSphereRefs.uploadRaDecMag()
            } catch (e: Exception) {
                // Any failure turns the catalog off and clears the stored flag, so later
                // initialize calls skip it until the flag is set again.
                dataAvailable = false
                val editor = preferences.edit()
                editor.putBoolean(
                    DownloadDialog.getPreferenceKey(
                        preferenceName
                    ), false
                )
                editor.apply()
            }
        }
    }

    fun isCenterUnchanged(
        coordRADecCenter: SkyCoordinate, g: Float
    ): Boolean {
        // Example: with currentScale 1.00 and a separation under 0.08, g = 1.03 returns true and
        // keeps the stored state, while g = 1.06 returns false and stores the new center and
        // scale. The method therefore changes state whenever it answers false.
        if (SphericalGeometry.angularSeparation(
                lastCenter,
                coordRADecCenter
            ) < 0.08
            &&
            abs(currentScale - g
                    ) < 0.05
        ) {
            return true
        }
        lastCenter.setAngles(
            coordRADecCenter.x,
            coordRADecCenter.y
        )
        currentScale = g
        return false
    }

    fun setCurrentScale(g: Float) {
        currentScale = g
    }

    fun isDataAvailable(): Boolean {
        return dataAvailable
    }

    /**
     * Update the current render parameters
     */
    fun setRenderParams(
        bright: Float,
        faint: Float, contrast: Float, transition: Float,
        saturation: Float, time: Float, fovDegrees: Float,
        zoom: Float, gamma: Float, lm: Float, magShift: Float,
        fovNearLimit: Float, fovFarLimit: Float
    ) {
        // Requires initialize to have created shaderScript; otherwise the first !! throws
        // NullPointerException.
        shaderScript!!.setBright(bright)
        shaderScript!!.setFaint(faint)
        shaderScript!!.setContrast(contrast)
        shaderScript!!.setTransition(transition)
        shaderScript!!.setSaturation(saturation)
        shaderScript!!.setTime(time)
        shaderScript!!.setFovDegrees(fovDegrees)
        shaderScript!!.setZoom(zoom)
        shaderScript!!.setGamma(gamma)
        shaderScript!!.setLimitingMagnitude(lm)
        shaderScript!!.setMagShift(magShift)
        shaderScript!!.setFovNearLimit(fovNearLimit)
        shaderScript!!.setFovFarLimit(fovFarLimit)
    }

    fun searchCelestialObjects(
        context: Context, rawQuery: String?,
        celestialObjectAdapter: GroupedAdapter, dp: DatePosition
    ) {
        // Null or empty input adds nothing to the adapter.
        if (rawQuery == null || rawQuery.length == 0) {
            return
        }
        val query = rawQuery.lowercase()
        val objects = ObjectList()
        // Example: "sir" becomes the LIKE pattern "sir%", matched against HD, HR, HIP and Name,
        // while Constellation must equal "sir" ignoring case.
        val prefix = "$query%"
        var query_first =
            STARS_QUERY + " WHERE HD LIKE ? OR HR LIKE ?" + " OR HIP LIKE ?" +
                    " OR Name LIKE ? OR Constellation = ? COLLATE NOCASE" +
                    "  ORDER BY HD=?, HD LIKE ?, Vmag LIMIT 50;";
        // Arguments follow the placeholders in order: four prefixes for the LIKE tests, the
        // lowercased query for Constellation and HD=?, then the prefix for the HD LIKE sort key.
        var queryArgs = arrayOf(prefix, prefix, prefix, prefix, query, query, prefix)
        val searchHD = query.startsWith("hd")
        val searchHR = query.startsWith("hr")
        val searchHIP = query.startsWith("hip")
        val searchSAO = query.startsWith("sao")
        // A catalog prefix switches to an exact match on that column; "hd" is tested before "hip"
        // and "hr", and "hip" before "hr".
        if (searchHD || searchHR || searchSAO || searchHIP) {
            var op = "HD";
            if (searchHD) op = "HD"
            else if (searchHIP) op = "HIP"
            else if (searchHR) op = "HR"
            else if (searchSAO) op = "SAO"
            // Example: "hip32349" loses "hip" and searches HIP = "32349"; every occurrence of the
            // prefix is removed, and a space after it stays in the number.
            val number =
                query.replace(op.lowercase(), "", ignoreCase = false)
            query_first =
                STARS_QUERY + " WHERE $op = ? " + " ORDER BY HD, Vmag LIMIT 50;";
            queryArgs = arrayOf(number)
        }
        runQuery(
            context, query_first, queryArgs, objects,
            dp
        )
        // Results come from the objects list that runQuery filled, at most 50 rows because of the
        // SQL LIMIT.
        celestialObjectAdapter.addGroup(
            ObjectType.Star,
            objects.items
        )
    }

    /**
     * Returns the live map, not a copy, so it reflects later loads.
     */
    fun getStarBuckets(): Map<String, StarCatalog> {
        return starBuckets
    }

    /**
     * Live list, cleared and refilled by each refreshBuckets.
     */
    fun getLoadedKeys(): ArrayList<String> {
        return loadedKeys
    }

    companion object {
        // Database Version
        private const val DATABASE_VERSION = 1

        // Database Name
        private const val DATABASE_NAME = "faint_stars_new_10.db"
        /**
         * Base name passed to DownloadDialog.getPreferenceKey for the flag that isCatalogEnabled
         * checks and that initialize clears on failure.
         */
        private var preferenceName = "ExtendedStars"

        /**
         * Column positions in this list are the indexes readCatalogStar reads.
         */
        private const val STARS_QUERY =
            "SELECT ID, HIP, HD, HR, TYCHO, Name," +
                    " RadVel, Vmag, SpecType, ColorIndex, RA, Dec," +
                    " RA_PM, Dec_PM, FlamNo, Constellation, Comps, Var," +
                    " VarMin, VarMax, Parallax, errorParallax, GreekLetter," +
                    " GreekLetterNo, MapName, SpecIndex FROM stars"

        private var instance: StarCatalogDatabase? = null
        fun getDownloadPreferenceName(): String {
            return preferenceName
        }

        fun isDatabaseFile(
            context: Context,
            dbName: String
        ): Boolean {
            // Checks only that the file exists, not that it holds the expected tables.
            return File(context.getDatabasePath(dbName).toString()).exists()
        }

        /**
         * Synchronized so concurrent first calls build only one instance; it keeps the application
         * context rather than the caller's.
         */
        @Synchronized fun getInstance(
            context: Context
        ): StarCatalogDatabase {
            if (instance == null) {
                val targetContext = context.applicationContext
                instance = StarCatalogDatabase(targetContext)
            }
            return instance as StarCatalogDatabase
        }

        fun getDatabasePath(
            context: Context, dbName: String
        ): String {
            return context.getDatabasePath(dbName).toString()
        }

        fun getExtractionDirectory(
            context: Context
        ): String {
            val
                    // Builds the database path for the name "a" only to cut off the last separator
                    // and what follows, so ".../databases/a" yields ".../databases".
                    path = getDatabasePath(context, "a")
            val dirPath = path.substring(
                0, path
                    .lastIndexOf(File.separator)
            )
            return dirPath
        }
    }
}
