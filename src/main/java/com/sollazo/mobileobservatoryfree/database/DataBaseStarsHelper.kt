/*
 * Reads a star catalogue kept in a SQLite file and turns its rows into app objects. The file holds
 * Stars, WDS (double star), Constellations and ConstellationBoundaries tables. Callers use the
 * single helper from getInstance, and ensureCatalog copies the file from the assets. Each query is
 * a SQL string built from the column lists in starQuery, wdsQuery or variableQuery and run through
 * rawQuery. Star rows pass through toStarObject, which adds proper motion for the requested date
 * and converts coordinates with a date-dependent frame. Constellations are found by abbreviation,
 * or by position through the boundary polygons in getConstellationAt. Most methods add their
 * results to an ObjectList, StarCatalog or GroupedAdapter that the caller supplies.
 */
package com.sollazo.mobileobservatoryfree.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.celestial.AstroMath
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory
import com.sollazo.mobileobservatoryfree.celestial.Constellation
import com.sollazo.mobileobservatoryfree.celestial.ConstellationObject
import com.sollazo.mobileobservatoryfree.celestial.ConstellationTable
import com.sollazo.mobileobservatoryfree.celestial.CoordinateFrame
import com.sollazo.mobileobservatoryfree.celestial.GeometryUtils
import com.sollazo.mobileobservatoryfree.celestial.ObjectList
import com.sollazo.mobileobservatoryfree.celestial.OrbitMath
import com.sollazo.mobileobservatoryfree.celestial.SphericalGeometry
import com.sollazo.mobileobservatoryfree.celestial.Star
import com.sollazo.mobileobservatoryfree.celestial.StarCatalog
import com.sollazo.mobileobservatoryfree.celestial.StarObject
import com.sollazo.mobileobservatoryfree.celestial.Vector3f
import com.sollazo.mobileobservatoryfree.draw.StarNameUtils as GreekSymbols
import com.sollazo.mobileobservatoryfree.tools.DatabaseCopier
import com.sollazo.mobileobservatoryfree.tools.GroupedAdapter
import com.sollazo.mobileobservatoryfree.tools.LanguageSetting
import com.sollazo.skyview.TraceRecorder
import java.io.File
import java.util.Locale

/**
 * The constructor is private, so instances come only from getInstance in the companion object.
 */
class DataBaseStarsHelper private constructor(context: Context) : SQLiteOpenHelper(context, dbName, null, dbVersion) {


    /**
     * Builds a StarObject from the cursor's current row. The column indexes must match the column
     * order of starQuery, so any change to that SELECT list needs the same change here. v is the
     * frame from CoordinateFrame.forDate and JD is the years since epoch. When callers have no
     * date, both keep their defaults (JD is 0.0).
     */
    private fun toStarObject(cur: Cursor, v: Vector3f, JD : Double) : StarObject {
        val id = cur.getInt(0)
        val hip = cur.getInt(1)
        val hd = cur.getInt(2)
        val hr = cur.getInt(3)
        val tycho = cur.getInt(4)
        var name = cur.getString(5)
        val radvel = cur.getFloat(6)
        val vmag = cur.getFloat(7)
        val specType = cur.getString(8)


        val colorIndx = cur.getFloat(9)


        val pmRaPerYear =  cur.getFloat(12)
        val pmDecPerYear =  cur.getFloat(13)

        val raJ2000 =  cur.getFloat(10)
        val decJ2000 =  cur.getFloat(11)

        val raJNow = Vector3f()
        // Adds proper motion times elapsed years to the catalogue J2000 position, then converts it
        // with frame v. For example, a proper motion of 0.0001 per year over 20 years shifts the
        // stored RA by 0.002 before the conversion. The longitude and latitude of the result
        // become the star's ra and dec.
        AstroMath.transformCoordinates(v.x, v.y, v.z(), (raJ2000+pmRaPerYear*JD).toFloat(),
                (decJ2000+pmDecPerYear*JD).toFloat(), raJNow)
        val ra = raJNow.longitude().toFloat()
        val dec = raJNow.latitude().toFloat()
        val flamNo =  cur.getString(14)
        var const =  cur.getString(15)

        // A constellation value shorter than three characters, empty included, is replaced by the
        // constellation found from the converted position. That lookup runs several queries for
        // every such star.
        if (const.length<3) {
            const = getConstellationAt(ra.toDouble(), dec.toDouble()).constellationAbbrev
        }
        val comps =  cur.getString(16)
        val isMultiple = comps.trim().isNotEmpty()
        val varMin = cur.getFloat(17)
        val varMax = cur.getFloat(18)
        // Column 21 is stored in a form that toGreekLetter converts to the displayed letter.
        val greekLetter =  GreekSymbols.toGreekLetter(cur.getString(21))
        val greekLetterNo =  cur.getString(22)

        val name2 =  cur.getString(11)
        val varName =  cur.getString(23)
        // A non-empty column 23 value (MapName_<language> in starQuery) replaces the Name column
        // as the display name.
        if (varName.isNotEmpty()) {
            name = varName
        }


        val varType =  cur.getInt(24)
        val parallax =  cur.getString(19)
        // Parallax is first read as text, so an empty field counts as no parallax and both
        // parallax values stay 0.
        val hasParallax = parallax.trim().isNotEmpty()

        var parallaxFloat = 0.0f
        var errorParallaxFloat = 0.0f

        if (hasParallax) {
             parallaxFloat =  cur.getFloat(19)
             errorParallaxFloat =  cur.getFloat(20)
        }

        var desig = ""
        // A Bayer designation is built only when both the Greek letter and the constellation are
        // present. For example, letter α with constellation CMa gives "α CMa". A GreekLetterNo
        // wraps the number in HTML superscript markup between the letter and the constellation.
        if ( greekLetter.isNotEmpty() && const.isNotEmpty()) {
            desig = if (greekLetterNo.isEmpty()) greekLetter + " " + const
            else greekLetter + "<sup><small>" + greekLetterNo + "</sup></small> " + const
        }
        var name2Out = ""
        // Flamsteed designation as number and constellation, for example FlamNo 58 with Ori gives
        // "58 Ori". It stays empty if either part is missing.
        if (flamNo.isNotEmpty() && const.isNotEmpty()) {
            name2Out = flamNo + " " + const
        }

        // mr is empty when the row has an HD number and "ASU" when HD is 0.
        val mr = if (hd != 0) "" else "ASU"

        val star = Star(mr,  id, ra,dec,0.0f, 0.0f,vmag, varType.toByte(), name,
                isMultiple, cur.getString(25).trim().isNotEmpty(), const )

        val starObject = StarObject(star)

        starObject.setVarMin(varMin)
        starObject.setVarMax(varMax)
        starObject.setRaProperMotion(cur.getFloat(12))
        starObject.setDecProperMotion(cur.getFloat(13))
        starObject.setName(name)
        starObject.setRadialVelocity(radvel)
        starObject.setFlamsteedDesignation(name2Out)
        starObject.setHip(hip)
        starObject.setHr(hr)
        starObject.setHd(hd)
        starObject.setBayerDesignation(desig)
        starObject.setSpectralType(specType)
        starObject.setSourceType(1)
        starObject.setColorIndex(colorIndx)
        starObject.setParallax(parallaxFloat)
        starObject.setParallaxError(errorParallaxFloat)
        return starObject
    }

    private fun createTables(db: SQLiteDatabase) {
    }

    /**
     * Expects cursor columns in the order Abbrev, RA, DEC, Latin, localized name, with RA and DEC
     * in degrees that are converted to radians. The cursor must not be null, and this method does
     * not close it, so the caller closes it.
     */
    private fun readConstellations(objects : ObjectList?, cursor: Cursor?) {
        val constellationList = objects ?: ObjectList()
        cursor!!.moveToFirst()
        while (!cursor.isAfterLast) {
            var name = cursor.getString(0)
            val ra = Math.toRadians(cursor.getFloat(1).toDouble()).toFloat()
            val dec = Math.toRadians(cursor.getFloat(2).toDouble()).toFloat()
            val latin = cursor.getString(3)
            val my = cursor.getString(4)

            val const = Constellation(latin, my,  name, ra, dec)
            constellationList.add(ConstellationObject(const))
            cursor.moveToNext()
        }
    }

    /**
     * Runs the statement and adds one StarObject per row to starCatalog. Frame and year offset are
     * computed once per call, and only when a date is given. Any exception is swallowed, so rows
     * added before a failure stay in the list and the caller gets no error.
     */
    private fun queryObjects(sqlStatement : String, starCatalog: ObjectList?, date: DatePosition?) {

        try
        {
            val db = readableDatabase

            val objects = starCatalog ?: ObjectList()

            var JD = 0.0
            var JDecliptic = Vector3f()
            if (date !=null)
            {
                val UT = OrbitMath.toUniversalTime(date)
                JD = AstroMath.yearsSinceEpoch(UT)
                JDecliptic = CoordinateFrame.forDate(date)
            }

            val cursor = db.rawQuery(sqlStatement, null)

            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                val starObject = toStarObject(cursor,JDecliptic, JD)
                objects.add(starObject)
                cursor.moveToNext()
            }
            cursor.close()

        }
        catch (e : Exception )
        {
        }

    }



    /**
     * Expects at least two space-separated words, the Flamsteed number and a constellation name,
     * for example "58 orion". That gives number "58" and constellation prefix "ori", plus the
     * abbreviation looked up for "orion". With fewer than two words, splits[1] throws, and
     * searchStars catches that.
     */
    private fun queryByFlamsteed(name : String, objects : ObjectList, limit : Int, date: DatePosition?) {
        val query = starQuery
        val splits = Regex(" ").split(name, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        val flamsteed = splits[0]
        var const = splits[1]
        if (const.length>3) {
            const = const.substring(0,3)
        }
        val constAbbrev = getConstellationAbbrev(splits[1])

        // Both the Flamsteed number and the constellation are prefix matches. The constellation
        // may match either the first three typed letters or the looked-up abbreviation. Results
        // are ordered by HD, then magnitude.
        val fullQuery = query+" WHERE FlamNo LIKE '$flamsteed%' AND (Constellation LIKE '$const%' OR Constellation LIKE '$constAbbrev%')  ORDER BY HD, Vmag LIMIT $limit;"
        queryObjects(fullQuery, objects, date)
    }

    /**
     * Same two-word form as the Flamsteed search, but the first word is matched against
     * GreekLetter. Both words are cut to three characters, so "alpha orion" searches GreekLetter
     * LIKE 'alp%' with constellation 'ori%' or the abbreviation of "orion".
     */
    private fun queryByGreekLetter(name : String, objects : ObjectList, limit : Int, date: DatePosition?) {
        val query = starQuery
        val splits = Regex(" ").split(name, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

        var greekLetter = splits[0]
        var const = splits[1]


        if (greekLetter.length>3) {
            greekLetter = greekLetter.substring(0,3)
        }

        if (const.length>3) {
            const = const.substring(0,3)
        }
        val constAbbrev = getConstellationAbbrev(splits[1])

        val fullQuery = query+" WHERE GreekLetter LIKE '$greekLetter%' " +
                "AND (Constellation LIKE '$const%' OR Constellation LIKE '$constAbbrev%')" +
                "  ORDER BY HD, Vmag LIMIT $limit;"
        queryObjects(fullQuery, objects, date)
    }

    /**
     * Looks up a constellation abbreviation by prefix of its LatinG name. count(*) makes SQLite
     * return exactly one row. A count of 0 gives null, otherwise the Abbrev of one of the matching
     * rows. The loop keeps the value of the last row read.
     */
    private fun getConstellationAbbrev(name : String) : String? {

        val countSqlQuery = "SELECT count(*), Abbrev FROM $constellationsTable WHERE LatinG LIKE '" + name + "%'"
        val db = readableDatabase
        var constId : String? = null
        val countCursor = db.rawQuery(countSqlQuery, null)
        countCursor.moveToFirst()
        while (!countCursor.isAfterLast) {
            val names = countCursor.getInt(0)
            constId = if (names == 0) {
                null
            } else
            {
                countCursor.getString(1)
            }
            countCursor.moveToNext()
        }
        countCursor.close()
        return constId
    }

    /**
     * Like queryByGreekLetter, but the first word is first turned into its English abbreviation
     * with abbreviateName("en", ...) so that a letter typed in another language matches the stored
     * GreekLetter.
     */
    private fun queryByLocalizedGreekLetter(name : String, objects : ObjectList, limit : Int, date: DatePosition?) {
        val query = starQuery
        val splits = Regex(" ").split(name, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        val enGreekLetter = GreekSymbols.abbreviateName( "en",splits[0])
        var const = splits[1]
        if (const.length>3) {
            const = const.substring(0,3)
        }
        val constAbbrev = getConstellationAbbrev(splits[1])

        val fullQuery = query+" WHERE GreekLetter LIKE '$enGreekLetter%' " +
                "AND (Constellation LIKE '$const%' OR Constellation LIKE '$constAbbrev%')" +
                "  ORDER BY HD, Vmag LIMIT $limit;"
        queryObjects(fullQuery, objects, date)
    }

    /**
     * Fills the table in Latin-name order, with each row written at its index i. The name column
     * is the one named by the current language code. 0.017453292 is π/180 and converts the stored
     * degrees to radians.
     */
    fun loadConstellationNames(constellationNamesArray: ConstellationTable)
    {
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT Abbrev, RA, DEC, Latin, "+ LanguageSetting.getLanguageCode() +
                " FROM "+ constellationsTable+" ORDER BY Latin;", null)
        cursor.moveToFirst()
        // The table is sized to 88 entries before filling, and rows are written from index 0
        // upward.
        constellationNamesArray.resize(88)
        var i = 0
        while (!cursor.isAfterLast) {

            val id = cursor.getString(0)
            val ra = cursor.getFloat(1)*0.017453292f
            val dec = cursor.getFloat(2)*0.017453292f
            val englishName = cursor.getString(3)
            val localizedName = cursor.getString(4)
            constellationNamesArray.addEntry(i, englishName, localizedName, id, ra, dec)
            cursor.moveToNext()
            i += 1
        }
        cursor.close()
    }

    /**
     * Uses the first positive catalogue number in the order HIP, HD, HR. Returns every WDS row
     * that shares a WDS_ID with a row carrying that number, so all components of the star's
     * systems are returned. Exceptions leave the list as filled so far.
     */
    fun getDoubleStars(starObject: StarObject): ArrayList<DoubleStar> {
        val db = readableDatabase

        val doubleStars = ArrayList<DoubleStar>()
        var query = ""

        try {

            var type = ""
            var id = 0

            if (starObject.getHip() > 0) {
                id = starObject.getHip()
                type = "HIP"
            } else if (starObject.getHd() > 0) {
                id = starObject.getHd()
                type = "HD"
            } else if (starObject.getHr() > 0) {
                id = starObject.getHr()
                type = "HR"
            }

            query = "$wdsQuery WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $type='$id');"

            val cursor = db.rawQuery(query, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val d = readStar(cursor)
                doubleStars.add(d)
                cursor.moveToNext()
            }

            cursor.close()
        }
        catch (e : Exception)
        {
        }
        db.close()

        return doubleStars
    }

    /**
     * date must not be null, because it is dereferenced with !!. Adds up to 100 stars with a
     * non-empty, positive parallax, largest parallax first.
     */
    fun getParallaxStars(celestialObjectCollection: ObjectList, date: DatePosition?) {
        val db = writableDatabase

        val query = starQuery + " WHERE Parallax > 0 AND Parallax != '' ORDER BY Parallax DESC LIMIT 100"
        val cursor = db.rawQuery(query, null)

        cursor.moveToFirst()
        val JDecliptic = CoordinateFrame.forDate(date!!)
        val JD = AstroMath.yearsSinceEpoch(OrbitMath.toUniversalTime(date))

        while (!cursor.isAfterLast) {

            val starObject = toStarObject(cursor,JDecliptic, JD)
            celestialObjectCollection.add(starObject)

            cursor.moveToNext()
        }
        cursor.close()

    }

    /**
     * Returns up to 200 HD numbers from WDS rows whose HD is not empty. A failing query leaves the
     * numbers read so far.
     */
    val wdsHds : IntArray
        get() {
            val db = readableDatabase

            val query = "SELECT HD FROM WDS WHERE HD != '' LIMIT 200;"
            val cursor : Cursor
            val ids = ArrayList<Int>()

            try
            {
                cursor = db.rawQuery(query, null)
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    ids.add(cursor.getInt(0))
                    cursor.moveToNext()
                }
                cursor.close()

            } catch (e: Exception) {
            }

            db.close()
            return ids.toIntArray()
        }

    /**
     * Returns null when no row has this HD. If several rows match, the last one read is returned.
     */
    fun getStarByHd(hd: Int, date: DatePosition?) : StarObject? {
        val db = readableDatabase
        val query = "$starQuery WHERE HD= $hd;"

        val cursor = db.rawQuery(query, null)

        var JD = 0.0
        var JDecliptic = Vector3f()
        if (date !=null)
        {
            val UT = OrbitMath.toUniversalTime(date)
            JD = AstroMath.yearsSinceEpoch(UT)
            JDecliptic = CoordinateFrame.forDate(date)
        }
        cursor.moveToFirst()

        var starObject : StarObject ?= null
        while (!cursor.isAfterLast) {
            starObject = toStarObject(cursor,JDecliptic,JD)
            cursor.moveToNext()
        }
        cursor.close()
        return starObject
    }

    /**
     * Joins the numbers into an IN list, for example [48915, 124897] gives "48915,124897". hds
     * must not be empty: the substring that drops the trailing comma would then be given the end
     * index -1 and throw.
     */
    fun getStarsByHds(hds: IntArray, datePosition: DatePosition) : ObjectList {
        val starCatalog = ObjectList()

        val cnt = hds.size
        var idString = ""
        for (i in 0 until cnt) {
            idString += hds[i].toString() + ","
        }
        idString = idString.substring(0, idString.length - 1)
        val query = "$starQuery WHERE HD IN ($idString);"

        queryObjects(query, starCatalog, datePosition)

        return starCatalog
    }

    /**
     * Same lookup as getStarByHd but by the table's ID column: null when no row matches, the last
     * row read when several do.
     */
    fun getStarById(id: Int, date: DatePosition?) : StarObject? {
        val db = readableDatabase
        val query = "$starQuery WHERE ID= $id;"

        val cursor = db.rawQuery(query, null)

        var JD = 0.0
        var JDecliptic = Vector3f()
        if (date !=null)
        {
            val UT = OrbitMath.toUniversalTime(date)
            JD = AstroMath.yearsSinceEpoch(UT)
            JDecliptic = CoordinateFrame.forDate(date)
        }
        cursor.moveToFirst()

        var starObject : StarObject ?= null
        while (!cursor.isAfterLast) {
            starObject = toStarObject(cursor,JDecliptic,JD)
            cursor.moveToNext()
        }
        cursor.close()
        return starObject
    }

    /**
     * Returns at most 500 stars of the given VarClass. queryObjects already swallows query errors,
     * so the list may be empty.
     */
    fun getVariableStarsByClass(varClass: Int, datePosition: DatePosition): ObjectList {
        val starCatalog = ObjectList()

        try {

            val query = "$starQuery WHERE VarClass=$varClass LIMIT 500;"
            queryObjects(query, starCatalog, datePosition)
        } catch (e: Exception) {
        }

        return starCatalog
    }

    /**
     * Selects magnitudes in the half-open range faintestMagnitudeValue <= Vmag <
     * brightestMagnitudeValue, in ascending Vmag order. The conversion loop is timed with a
     * TraceRecorder under the label "getStars".
     */
    fun getStarsByMagnitude(date: DatePosition?, faintestMagnitudeValue: Float, brightestMagnitudeValue : Float,
                            celestialObjectCollection: ObjectList) {
        val db = writableDatabase
        val query = "$starQuery WHERE Vmag < $brightestMagnitudeValue AND Vmag >= $faintestMagnitudeValue ORDER BY Vmag;"

        val cursor = db.rawQuery(query, null)

        cursor.moveToFirst()
        val recorder = TraceRecorder()
        recorder.start("getStars")

        var JD = 0.0
        var JDecliptic = Vector3f()
        if (date !=null)
        {
            val UT = OrbitMath.toUniversalTime(date)
            JD = AstroMath.yearsSinceEpoch(UT)
            JDecliptic = CoordinateFrame.forDate(date)
        }

        while (!cursor.isAfterLast) {
            val starObject = toStarObject(cursor,JDecliptic, JD)
            celestialObjectCollection.add(starObject)
            cursor.moveToNext()

        }
        recorder.stop("getStars")
        cursor.close()

    }

    /**
     * Runs in two passes over the same magnitude range. A count query first resizes starCatalog,
     * then a smaller query writes each row with setStar at index counter. The count must come
     * first because rows are written by position. starCatalog may be null only when the range
     * holds no rows, since setStar is called through !!.
     */
    fun fillStarList(date: DatePosition?, faintestMagnitudeValue: Float, brightestMagnitudeValue: Float,
                     starCatalog: StarCatalog?) {
        val db = writableDatabase

        var cursor = db.rawQuery("SELECT count(*) FROM $starsTable WHERE Vmag < $brightestMagnitudeValue AND Vmag >= $faintestMagnitudeValue;", null)

        cursor.moveToFirst()
        starCatalog?.resize(cursor.getInt(0))

        // This query has its own column order (ID, RA, Dec, Vmag, SpecIndex, MapName, Comps,
        // Constellation, Name, HD, Parallax, VarName, RA_PM, Dec_PM), which the getters below
        // follow and which differs from starQuery.
        val query = "SELECT ID, RA, Dec, Vmag, SpecIndex, MapName_" +
                LanguageSetting.getLanguageCode() +
                ", Comps,Constellation, Name,HD,Parallax,VarName, RA_PM, Dec_PM  FROM $starsTable " +
                "WHERE Vmag < $brightestMagnitudeValue AND Vmag >= $faintestMagnitudeValue ORDER BY Vmag;"
        cursor = db.rawQuery(query, null)

        cursor.moveToFirst()

        // One vector is reused for every row. transformCoordinates writes into it, and raH and
        // decH are read out before the next row overwrites it.
        val v = Vector3f()
        var JD = 0.0
        var JDecliptic = Vector3f()
        if (date !=null)
        {
            val UT = OrbitMath.toUniversalTime(date)
            JD = AstroMath.yearsSinceEpoch(UT)
            JDecliptic = CoordinateFrame.forDate(date)
        }

        var counter = 0
        while (!cursor.isAfterLast) {

            val id = cursor.getInt(0)
            val hd = cursor.getInt(9)

            val raPM =  cursor.getFloat(12)
            // Same proper-motion step as in toStarObject: catalogue position plus motion per year
            // times years since epoch.
            val ra = (cursor.getFloat(1) + raPM*JD).toFloat()
            val decPM =  cursor.getFloat(13)
            val dec = (cursor.getFloat(2) + decPM*JD).toFloat()


            AstroMath.transformCoordinates(JDecliptic.x, JDecliptic.y, JDecliptic.z(), ra, dec, v)

            val raH = v.longitude().toFloat()
            val decH = v.latitude().toFloat()

            val mag =  cursor.getFloat(3)
            val specIndex = cursor.getInt(4).toByte()
            val name =  cursor.getString(5)
            val comps =  cursor.getString(6)
            val isMultiple = comps.trim().isNotEmpty()
            val constellationName = cursor.getString(7).trim()
            // Derived from the Parallax column as min(1.3, 0.1 × sqrt(max(0, parallax))). For
            // example, parallax 25 gives 0.5 and parallax 400 gives 2.0, clamped to 1.3. A
            // negative value gives 0.
            val error = Math.min(1.3, Math.sqrt(Math.max(0.0f, cursor.getFloat(10)).toDouble()) * 0.1f).toFloat()
            val parallaxString =  cursor.getString(11)
            val hasParallax = parallaxString.trim().isNotEmpty()

            val mr = if (hd != 0) "" else "ASU"
            starCatalog!!.setStar( counter, mr, id, raH, decH,
                    -99.0f, -99.0f, mag,
                    specIndex, name, isMultiple, hasParallax,constellationName, error)

            counter += 1
            cursor.moveToNext()

        }
        cursor.close()
    }

    /**
     * Matches the constellation column exactly and keeps stars with Vmag below minMagnitude,
     * brightest first. The date handling is the same as in the other star queries.
     */
    fun getConstellationStars(constellationAbbrev: String, minMagnitude: Float, celestialObjectCollection: ObjectList, date: DatePosition?) {
        val db = writableDatabase
        val query = "$starQuery WHERE Constellation = '$constellationAbbrev' AND Vmag < $minMagnitude ORDER BY Vmag;"

        val cursor = db.rawQuery(query, null)

        cursor.moveToFirst()
        OrbitMath.toUniversalTime(date)
        var JDecliptic = Vector3f()
        var JD = 0.0
        if (date !=null)
        {
            val UT = OrbitMath.toUniversalTime(date)
            JD = AstroMath.yearsSinceEpoch(UT)
            JDecliptic = CoordinateFrame.forDate(date)
        }


        while (!cursor.isAfterLast) {
            val starObject = toStarObject(cursor,JDecliptic, JD)
            celestialObjectCollection.add(starObject)
            cursor.moveToNext()
        }
        cursor.close()
    }


    /**
     * Picks the identifier like getDoubleStars (HIP, then HD, then HR) and reads the variable-star
     * columns. If several rows match, the last one's values are kept. With no row, or on an error,
     * the returned object keeps its defaults.
     */
    fun getVariableStarData(starObject: StarObject) : VariableStarData {
        val db = readableDatabase

        val varStar = VariableStarData()
        val query : String
        try {

            var type = ""
            var id = 0

            if (starObject.getHip() > 0) {
                id = starObject.getHip()
                type = "HIP"
            } else if (starObject.getHd() > 0) {
                id = starObject.getHd()
                type = "HD"
            } else if (starObject.getHr() > 0) {
                id = starObject.getHr()
                type = "HR"
            }

            query = variableQuery + " WHERE $type='$id';"
            val cursor = db.rawQuery(query, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                varStar.varMin = cursor.getFloat(0)
                varStar.varMax = cursor.getFloat(1)
                varStar.amplitude = cursor.getFloat(2)
                varStar.period = cursor.getFloat(3)
                varStar.name = cursor.getString(4)
                varStar.type = cursor.getString(5)
                varStar.varClass = cursor.getInt(6)
                cursor.moveToNext()
            }
            cursor.close()

        }
        catch (e : Exception)
        {
        }
        db.close()
        return varStar
    }

    /**
     * Returns one WDS entry for the star, searching in three tiers: first rows that are both
     * primary and physical, then any primary row, then any row of the star's systems. Within a
     * tier the last row read wins. With no match, or on an error, a default DoubleStar is
     * returned.
     */
    fun getDoubleStarInfo(starObject: StarObject): DoubleStar {
        val db = readableDatabase

        var doubleStar2 = DoubleStar()
        val query : String
        try {
            var type = ""
            var id = 0

            if (starObject.getHip() > 0) {
                id = starObject.getHip()
                type = "HIP"
            } else if (starObject.getHd() > 0) {
                id = starObject.getHd()
                type = "HD"
            }


            if (starObject.getHr() > 0) {
                id = starObject.getHr()
                type = "HR"
            }


            var cursor : Cursor
            var nStars  = 0

            query = "$wdsQuery WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $type='$id') AND IsPrimary='Y' AND IsPhysical='Y';"
            cursor = db.rawQuery(query, null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                doubleStar2 = readStar(cursor)
                cursor.moveToNext()
                nStars += 1
            }
            if (nStars == 0) {
                cursor = db.rawQuery("$wdsQuery WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $type='$id') AND IsPrimary='Y';", null)
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    doubleStar2 = readStar(cursor)
                    cursor.moveToNext()
                    nStars += 1
                }
            }

            // Fall back to any entry of the star's WDS system.
            if (nStars == 0) {
                cursor = db.rawQuery("$wdsQuery WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $type='$id');", null)
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    doubleStar2 = readStar(cursor)
                    cursor.moveToNext()
                }

            }

            cursor.close()

        }
        catch (e : Exception )
        {
        }
        db.close()
        return doubleStar2
    }

    /**
     * True when at least one WDS row belongs to a system that contains the first positive number
     * of hip, hd, hr. Errors give false.
     */
    fun hasWdsEntry(hip: Int, hd: Int, hr: Int) : Boolean {
        val db = readableDatabase
        var success = false
        val query : String
        try {
            var type = ""
            var id = 0

            if (hip > 0) {
                id = hip
                type = "HIP"
            } else if (hd > 0) {
                id = hd
                type = "HD"
            }  else if (hr > 0) {
                id = hr
                type = "HR"
            }

            query = "SELECT count(*) FROM WDS WHERE WDS_ID IN (SELECT WDS_ID FROM WDS WHERE $type='$id');"
            val cursor = db.rawQuery(query, null)
            cursor.moveToFirst()


            if (cursor.getInt(0)>0) {
                success = true
            }
            cursor.close()
        }
        catch (e : Exception )
        {
        }
        db.close()
        return success
    }

    /**
     * Writes fixed Vmag, Parallax and errorParallax values into the rows with HD 39801. The change
     * lives in the database file, so copying the file again with ensureCatalog(context, true)
     * replaces it.
     */
    fun fixStarData () {
        val db = writableDatabase
        val values = ContentValues()
        values.put("Vmag",0.9)
        values.put("Parallax", 4.51)
        values.put("errorParallax", 0.8)
        db.update(starsTable, values,"HD=39801", null)
    }



    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
        Log.d("DataBaseStarsHelper:onDowngrade", "$oldVersion $newVersion")
    }

    /**
     * Does nothing on a version change, so raising dbVersion alters no table here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Blank or null names add nothing. The term is lowercased, and single quotes are doubled so
     * they stay inside the SQL string literals. A term containing "hd" is searched as an HD
     * number. Otherwise "hip", "hr" and "sao" are checked in that order, and the matched prefix is
     * removed, for example "hd48915" gives HD = '48915'.
     */
    fun searchStars(name: String?, celestialObjectAdapter: GroupedAdapter, datePosition: DatePosition) {

        if (name != null && name.isNotEmpty()) {

            val searchTerm = name.lowercase(Locale.getDefault()).replace("'", "''")
            val objects = ObjectList()

            val containsHd = searchTerm.contains("hd")
            val containsHr = searchTerm.contains("hr")
            val containsHip = searchTerm.contains("hip")
            val containsSao = searchTerm.contains("sao")

            var fullQuery = ""
            if (containsHd || containsHr || containsSao || containsHip) {

                var type = "HD"
                if (!containsHd) {
                    type = when {
                        containsHip -> {
                            "HIP"
                        }
                        containsHr -> {
                            "HR"
                        }
                        containsSao -> {
                            "SAO"
                        }
                        else -> {
                            "HD"
                        }
                    }
                }
                var starNoStr = searchTerm.replace(type.lowercase(Locale.getDefault()), "")
                fullQuery = "$starQuery WHERE $type = '$starNoStr'  ORDER BY HD, Vmag LIMIT 50;"
            }
            else {
                // Without a catalogue prefix, the Greek-letter, localized Greek-letter and
                // Flamsteed searches all add to the same objects list, and addGroup is called
                // after each with that list's items at that point. A term of a single word throws
                // at splits[1]; the catch skips the remaining designation searches, but the
                // general query below still runs.
                try {
                    val splits = Regex(" ").split(searchTerm, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (splits.isNotEmpty()) {
                        queryByGreekLetter(searchTerm, objects, 50, datePosition)
                        celestialObjectAdapter.addGroup(CelestialObjectFactory.ObjectType.Star,
                                objects.getItems())


                        queryByLocalizedGreekLetter(searchTerm, objects, 50, datePosition)
                        celestialObjectAdapter.addGroup(CelestialObjectFactory.ObjectType.Star,
                                objects.getItems())

                        queryByFlamsteed(searchTerm, objects, 50, datePosition)
                        celestialObjectAdapter.addGroup(CelestialObjectFactory.ObjectType.Star,
                                objects.getItems())
                    }
                }
                catch (e : Exception)
                {
                }


                // General prefix search on HD, HR, HIP and the localized map name, plus an exact,
                // case-insensitive constellation match, limited to 50 rows.
                fullQuery = "$starQuery WHERE HD LIKE '$searchTerm%' OR HR LIKE '$searchTerm%' " +
                        "OR HIP LIKE '$searchTerm%' " +
                        "OR MapName_"+ LanguageSetting.getLanguageCode() +" LIKE '$searchTerm%' " +
                        "OR Constellation = '$searchTerm' COLLATE NOCASE  " +
                        "ORDER BY HD='$searchTerm', HD LIKE '$searchTerm%', Vmag LIMIT 50;"
            }

            // Adds to objects, which may already hold the designation matches from above, and
            // passes the combined items as one more group.
            queryObjects(fullQuery, objects, datePosition)
            celestialObjectAdapter.addGroup(CelestialObjectFactory.ObjectType.Star,
                    objects.getItems())
        }
    }



    /**
     * Returns HD numbers from BinocularDoubles that have a primary WDS row with separation Sep of
     * at least 2. An HD appears once for each matching WDS row, so duplicates are possible.
     */
    fun getBinocularDoubleHds() : IntArray {
        val db = readableDatabase

        val ids = ArrayList<Int>()

        try
        {
            val query = "SELECT BinocularDoubles.HD FROM BinocularDoubles JOIN WDS ON " +
                    "WDS.Sep >= 2 " +
                    "AND WDS.HD = BinocularDoubles.HD AND WDS.IsPrimary='Y';"
            val cursor = db.rawQuery(query, null)

            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                ids.add(cursor.getInt(0))
                cursor.moveToNext()
            }
            cursor.close()

        }
        catch (e : java.lang.Exception)
        {
        }


        db.close()
        return ids.toIntArray()
    }



    /**
     * Reads a row in wdsQuery column order. Magnitudes, delta magnitude and distance are stored as
     * text: empty text becomes -99.999, and any other text is parsed as a float, which throws on a
     * non-number (callers catch it). A negative position angle is also stored as -99.999.
     * IsPrimary and IsPhysical count as true only for "Y" in either case.
     */
    fun readStar(cur: Cursor): DoubleStar {
        val doubleStar = DoubleStar()
        doubleStar.wdsId = cur.getString(0)
        doubleStar.wdsName = cur.getString(1)
        doubleStar.constellation = cur.getString(2)
        doubleStar.pa = cur.getFloat(3)
        if (doubleStar.pa < 0)
        {
            doubleStar.pa = -99.999f
        }
        doubleStar.sep = cur.getFloat(4)
        var mag1 = cur.getString(5)
        if (mag1.isNotEmpty()) {
            doubleStar.mag1 = mag1.toFloat()
        } else {
            doubleStar.mag1 = -99.999f
        }
        mag1 = cur.getString(6)
        if (mag1.isNotEmpty()) {
            doubleStar.mag2 = mag1.toFloat()
        } else {
            doubleStar.mag2 = -99.999f
        }
        mag1 = cur.getString(7)
        if (mag1.isNotEmpty()) {
            doubleStar.dmag = mag1.toFloat()
        } else {
            doubleStar.dmag = -99.999f
        }
        doubleStar.spectralType = cur.getString(8)
        doubleStar.component = cur.getString(9)
        doubleStar.commonName = cur.getString(10)
        val primary = cur.getString(11).uppercase(Locale.getDefault())
        val physical = cur.getString(12).uppercase(Locale.getDefault())
        doubleStar.isPrimary = primary == "Y"
        doubleStar.isPhysical = physical == "Y"

        var distance = cur.getString(13)
        if (distance.isNotEmpty()) {
            doubleStar.distance = distance.toFloat()
        } else {
            doubleStar.distance = -99.999f
        }
        doubleStar.hip = cur.getInt(14)
        doubleStar.hd = cur.getInt(15)
        doubleStar.hr = cur.getInt(16)
        return doubleStar

    }

    /**
     * Synchronized on the helper. Uppercases the abbreviation with the app's locale and matches it
     * against the ID column, converting RA and DEC from degrees to radians. With no matching row
     * it returns a default Constellation().
     */
    @Synchronized
    fun getConstellationByAbbrev(abbrev: String): Constellation {
        val locale: Locale = LanguageSetting.getLocale()
        val upperAbbrev = abbrev.uppercase(locale)

        val db = readableDatabase
        var constellation = Constellation()
        val query = "SELECT Latin, "+ LanguageSetting.getLanguageCode() +", Abbrev, RA, DEC " +
                "FROM "+ constellationsTable+" WHERE ID='" + upperAbbrev + "';"
        val cursor = db.rawQuery(query, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val ra = Math.toRadians(cursor.getFloat(3).toDouble()).toFloat()
            val dec = Math.toRadians(cursor.getFloat(4).toDouble()).toFloat()
            constellation = Constellation(cursor.getString(0), cursor.getString(1), cursor.getString(2), ra, dec)
            cursor.moveToNext()
        }
        cursor.close()

        return constellation
    }

    /**
     * Prefix search on the abbreviation, the localized name and the Latin name, ordered by
     * localized name and limited to 50. Query errors are swallowed and add no group.
     */
    fun searchConstellations(name: String?, celestialObjectAdapter: GroupedAdapter) {
        val db = writableDatabase
        if (name != null && name.isNotEmpty()) {
            val searchTerm = name.lowercase(Locale.getDefault()).replace("'", "''")
            val constellationCatalog = ObjectList()
            val query = "SELECT Abbrev, RA, DEC, Latin, "+ LanguageSetting.getLanguageCode() +
                    " FROM $constellationsTable WHERE Abbrev LIKE '$searchTerm%' " +
                    "OR "+ LanguageSetting.getLanguageCode() +" LIKE '$searchTerm%' " +
                    "OR Latin LIKE '$searchTerm%'" +
                    "  ORDER BY "+ LanguageSetting.getLanguageCode() +" LIMIT 50;"
            try {
                val cursor = db.rawQuery(query, null)
                readConstellations(constellationCatalog, cursor)
                cursor.close()
                celestialObjectAdapter.addGroup(CelestialObjectFactory.ObjectType.Constellation,
                        constellationCatalog.getItems())
            } catch (e: Exception) {

            }
        }
    }

    // every constellation, by its name in the app's language (the constellations lists)
    fun getConstellations(constellationCatalog: ObjectList) {
        // readConstellations does not close the cursor, so it is closed here.
        val cursor = readableDatabase.rawQuery("SELECT Abbrev, RA, DEC, Latin, " + LanguageSetting.getLanguageCode() +
                " FROM $constellationsTable ORDER BY " + LanguageSetting.getLanguageCode() + ";", null)
        readConstellations(constellationCatalog, cursor)
        cursor.close()
    }

    /**
     * ra and dec must be in radians, like the converted table columns. Measures the angular
     * distance from the position to each constellation's reference point, sorts by distance and
     * tests the ten nearest boundary polygons in order. The first one that contains the point is
     * returned. If none does, the result is UMI when it was among the candidates, else OCT, else a
     * default Constellation().
     */
    fun getConstellationAt(ra: Double, dec: Double): Constellation {
        val naturalIds = ArrayList<String>()
        val distances = ArrayList<Double>()
        val db = readableDatabase
        val queryConstellations = "SELECT Abbrev, RA*0.0174532925199, DEC*0.0174532925199 FROM $constellationsTable;"
        val cursorConstellations = db.rawQuery(queryConstellations, null)
        var id: String
        cursorConstellations.moveToFirst()
        while (!cursorConstellations.isAfterLast) {

            id = cursorConstellations.getString(0).uppercase(Locale.getDefault())
            naturalIds.add(id)
            distances.add(SphericalGeometry.angularDistance(cursorConstellations.getDouble(1), cursorConstellations.getDouble(2),
                    ra, dec))
            cursorConstellations.moveToNext()
        }
        cursorConstellations.close()
        // Orders the constellation ids by their distance to the position.
        GeometryUtils.sortByKeys(distances, naturalIds)
        var hasUMi = false
        var hasOct = false
        // Takes the ten nearest ids, so the constellations table needs at least ten rows.
        val potentials = naturalIds.subList(0, 10)

        var i = 0
        while (true) {
            if (potentials[i]=="UMI")
            {
                hasUMi=true
            }
            if (potentials[i]=="OCT")
            {
                hasOct=true
            }

            i++
            val queryPolygon = "SELECT RA*15*0.0174532925199, DEC*0.0174532925199 FROM " +
                    "$constellationBoundariesTable WHERE ID='" + potentials[i-1] + "';"
            val cursorPolygon = db.rawQuery(queryPolygon, null)


            cursorPolygon.moveToFirst()

            // Point-in-polygon test: counts boundary edges crossed on the western side of the position.
            val nPolygon = cursorPolygon.count-1
            var crossing = 0
            for (c in 0 until nPolygon) {

                // Wraps the RA difference into [-π, π] so that edges across RA 0 count on the
                // correct side. For example, a vertex at 6.2 with ra 0.1 gives 6.1, which becomes
                // 6.1 - 2π ≈ -0.18, a vertex to the west.
                var points = cursorPolygon.getDouble(0)- ra
                if (points>Math.PI) {
                    points -=2*Math.PI
                } else if (points < -Math.PI) {
                    points += 2*Math.PI
                }
                val x1 =  cursorPolygon.getDouble(1)

                cursorPolygon.moveToNext()
                // Edges run from each of the first count-1 rows to the next row, and on the last
                // edge the cursor goes back to the first row to close the polygon.
                if (c>=(nPolygon - 1))
                    cursorPolygon.moveToFirst()

                val x2 = cursorPolygon.getDouble(1)

                // Only an edge whose declination range straddles dec is considered, and it is
                // counted only when its start vertex lies west of the position (negative RA
                // difference).
                if ((x1 < dec) && (x2 >= dec) || (x2 < dec) && (x1 >= dec) )
                {
                    if (points>=0) continue
                    crossing += 1
                }
            }
            cursorPolygon.close()


            // An odd number of counted crossings means the position lies inside this polygon.
            val outside = crossing % 2 == 0
            if (!outside) {
                break
            }

            // Reached after all ten candidates failed the test.
            if (i >= potentials.size) {
                if (hasUMi)
                {
                    return getConstellationByAbbrev("UMI")
                }
                else if (hasOct)
                {
                    return getConstellationByAbbrev("OCT")
                }
                else {
                    val conClosest = Constellation()
                    return conClosest
                }
            }

        }

        // i was increased before the test, so potentials[i-1] is the polygon that just contained
        // the point.
        return getConstellationByAbbrev(potentials[i-1])
    }

    companion object {
        /**
         * File name under the app's database directory. getDatabaseFile and the copy from assets
         * both use it through getDbName.
         */
        private val dbName = "stars_v301_free.db"

        private const val starsTable = "Stars"
        private const val constellationsTable = "Constellations"
        private const val constellationBoundariesTable = "ConstellationBoundaries"
        /**
         * Single helper created lazily by getInstance.
         */
        private var instance: DataBaseStarsHelper? = null
        private val dbVersion = 2
        private var wdsQuery = "SELECT WDS_ID, WDS_NAME, Constellation, PA, Sep, mag1, mag2, dMag," +
                " SpecType, Component, CommonName, IsPrimary, IsPhysical, DistanceParSec,HIP,HD,HR " +
                "FROM WDS "

        private var variableQuery= "SELECT VarMin, VarMax, VarAmp, VarPeriod, VarName, VarType, VarClass " +
                "FROM Stars "

        /**
         * Built once when the companion is initialized, so MapName_ uses the language code of that
         * moment and a later language change does not alter it. toStarObject reads its columns by
         * position in this order.
         */
        private val starQuery = "SELECT ID, HIP, HD, HR, TYCHO, Name, RadVel, Vmag, SpecType," +
                " ColorIndex, RA, Dec, RA_PM, Dec_PM, FlamNo, Constellation, Comps, VarMin, VarMax, " +
                "Parallax, errorParallax, GreekLetter, GreekLetterNo, MapName_" +
                LanguageSetting.getLanguageCode() + ", SpecIndex,VarType "+
                "FROM $starsTable"

        fun getDbName(): String {
            return dbName
        }

        fun getVersion(): Int {
            return dbVersion
        }

        /**
         * Any exception while resolving the path counts as "no database".
         */
        private fun databaseExists(context: Context): Boolean {
            try {
                val db = getDatabaseFile(context)
                return db.exists()
            } catch (e: Exception) {
            }
            return false
        }

        /**
         * Copies the asset database from the assets folder.
         *
         * @param context Context
         * @param overwriteExisting boolean If TRUE it will overwrite any existing app DB file
         * @return Returns TRUE if the database was copied, FALSE if it already existed and was kept
         */
         fun ensureCatalog(context: Context, overwriteExisting: Boolean): Boolean {
            val exists = databaseExists(context)
            Log.d("createDataBase", "$exists $overwriteExisting")
            // Copies when the file is missing or when overwriting is requested, and returns true
            // in both cases.
            return if (!exists || overwriteExisting) {
                    // Finally copy the database from assets
                    DatabaseCopier.getInstance().copyDatabaseFromAssets(context, getDbName())
                true
            } else {
                false
            }
        }

        /**
         * The object's stored constellation abbreviation is used when present. Otherwise the
         * constellation is found from the longitude and latitude of its base coordinates.
         */
        fun getConstellation(context: Context, celestialObject: CelestialObject): Constellation {
            val db = getInstance(context)
            if (celestialObject.basisObject.constellationAbbrev != null) {
                return db.getConstellationByAbbrev(celestialObject.basisObject.constellationAbbrev)
            } else {
                val ira = celestialObject.getBaseCoordinates()
                return db.getConstellationAt(ira.longitude, ira.latitude)
            }
        }

        /** The companion under the name the Java loaders read it by. */
        @JvmField
        val companion: Companion = this

        /** The constellation the object stands in (by its catalogue abbreviation, else by its position). */
        fun getConstellationFor(context: Context, celestialObject: CelestialObject): Constellation {
            return getConstellation(context, celestialObject)
        }

        /**
         * Same result as getConstellationFor.
         */
        fun findConstellation(context: Context, celestialObject: CelestialObject): Constellation {
            return getConstellation(context, celestialObject)
        }

        /** Copies the star database from the assets again (overwrite) after it could not be read. */
        fun reset(context: Context, overwriteExisting: Boolean): Boolean {
            return ensureCatalog(context, overwriteExisting)
        }

        /**
         * Same path that SQLiteOpenHelper opens by dbName, so the copy and the helper use one
         * file.
         */
        fun getDatabaseFile(context: Context): File {
            return context.getDatabasePath(getDbName())
        }

        /**
         * Synchronized so that concurrent first calls create only one helper. It stores the
         * application context, so the helper does not hold on to the caller's Activity.
         */
        @Synchronized
        fun getInstance(context: Context): DataBaseStarsHelper {
            if (instance == null) {
                val context_app = context.applicationContext
                instance = DataBaseStarsHelper(context_app)
            }
            return instance as DataBaseStarsHelper
        }
    }

}
