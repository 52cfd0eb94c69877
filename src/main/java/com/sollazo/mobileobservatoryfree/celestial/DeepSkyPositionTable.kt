/*
 * Holds deep-sky catalogue entries as parallel per-index arrays plus packed four-float raDecMag
 * and azAltMag rows, and projects them on the GPU into xyr screen values. The call order matters:
 * resize sets the entry count, addDeepSkyObject fills one index at a time, allocate creates and
 * binds the drawing-radius buffer, and uploadRaDecMag sends positions and radii. Projection runs
 * either from az/alt (computeXyr) or from RA/Dec, approximate or exact (transformOnGpu), and the
 * result is copied back to xyr. updateObject supplies a draw symbol later for an entry that has
 * none.
 */
package com.sollazo.mobileobservatoryfree.celestial

import android.renderscript.Allocation
import android.renderscript.Element
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject
import com.sollazo.mobileobservatoryfree.draw.DrawDeepSkyImage

class DeepSkyPositionTable : SkyObjectBuffer() {
    lateinit var name: Array<String?>
    lateinit var nameShort: Array<String?>
    lateinit var catalogID: ShortArray
    lateinit var type: IntArray
    lateinit var angularRadiusDrawingRad: FloatArray
    lateinit var angularRadiusMinRad: FloatArray
    lateinit var angularRadiusMaxRad: FloatArray
    lateinit var positionAngleDeg: FloatArray
    lateinit var identifier: IntArray

    /**
      * Precalculated DeepSky object ready to be drawn
     */
    lateinit var deepSkyDrawObjects: Array<DeepSkyDrawObject?>
    lateinit var allocAngularRadiusDrawingRad: Allocation

    override fun resize(length: Int) {
        // Asking for the current length keeps all existing entries. Any other length recreates
        // every array empty.
        if (size == length) {
            return
        }
        super.resize(length)
        name = arrayOfNulls(length)
        nameShort = arrayOfNulls(length)
        catalogID = ShortArray(length)
        type = IntArray(length)
        angularRadiusMinRad = FloatArray(length)
        angularRadiusMaxRad = FloatArray(length)
        angularRadiusDrawingRad = FloatArray(length)
        positionAngleDeg = FloatArray(length)
        identifier = IntArray(length)
        deepSkyDrawObjects = arrayOfNulls(length)
    }

    override fun allocate() {
        super.allocate()
        // One 32-bit float per entry, sized from the current size, so this must run after resize.
        allocAngularRadiusDrawingRad = Allocation.createSized(rs, Element.F32(rs), size)
        // Once bound, later projections read each entry's radius from this allocation.
        renderScript.bindAngularRadius(allocAngularRadiusDrawingRad)
    }

    override fun computeXyr() {
        renderScript.projectAzAlt(azAltMagAllocation, xyrAllocation)
        xyrAllocation.copyTo(xyr)
    }

    override fun transformOnGpu(approximate: Boolean) {
        if (approximate) {
            renderScript.projectPositionsApprox(raDecMagAllocation, xyrAllocation)
        } else {
            renderScript.projectPositionsExact(raDecMagAllocation, xyrAllocation)
        }
        xyrAllocation.copyTo(xyr)
    }

    override fun uploadRaDecMag() {
        super.uploadRaDecMag()
        // Radii are sent with every position upload, so a changed angularRadiusDrawingRad reaches
        // the GPU only on the next call here.
        allocAngularRadiusDrawingRad.copyFrom(angularRadiusDrawingRad)
    }

    /**
     * Fills index number, which must be below the size given to resize. The id joins catalogID and
     * identifier: catalogID 2 and identifier 31 give "ID50DeepSky2,31".
     */
    fun addDeepSkyObject(
            number: Int,
            catalogID: Short,
            identifier: Int,
            ra: Float,
            dec: Float,
            alt: Float,
            az: Float,
            magnitude: Float,
            minAngularRadius: Float,
            maxAngularRadius: Float,
            posAngDeg: Float,
            type: Int,
            name: String?,
            nameShort: String?,
            constellationAbbrev: String,
            useDssImages: Boolean) {
        // Build the entry for the objectIds string array
        objectIds[number] = StringBuilder()
                .append("ID50DeepSky")
                .append(catalogID)
                .append(",")
                .append(identifier)
                .toString().trim { it <= ' ' }
        // Magnitudes outside -30 to 30 are treated as missing and stored as 99. For example, -40
        // becomes 99 and 12.5 is kept.
        val magToUse = if (magnitude < -30 || magnitude > 30) 99f else magnitude
        val nameToUse = name ?: ""
        val nameShortToUse = nameShort ?: ""
        // Each entry takes four floats starting at number*4 (RA, Dec, magnitude, position angle).
        // Index 3 uses slots 12 to 15.
        raDecMag[number * 4 + 0] = ra
        raDecMag[number * 4 + 1] = dec
        raDecMag[number * 4 + 2] = magToUse
        raDecMag[number * 4 + 3] = posAngDeg
        // The az/alt row uses the same layout, with azimuth first and altitude second.
        azAltMag[number * 4 + 0] = az
        azAltMag[number * 4 + 1] = alt
        azAltMag[number * 4 + 2] = magToUse
        azAltMag[number * 4 + 3] = posAngDeg
        constellationAbbrevs[number] = constellationAbbrev
        this.name[number] = nameToUse
        this.nameShort[number] = nameShortToUse
        this.catalogID[number] = catalogID
        this.type[number] = type
        this.angularRadiusMinRad[number] = minAngularRadius
        this.angularRadiusMaxRad[number] = maxAngularRadius
        positionAngleDeg[number] = posAngDeg
        this.identifier[number] = identifier
        // With DSS images, the symbol is built from the type and drawn at the catalogue maximum
        // radius. Otherwise the image object supplies its own radius, which relies on createImage
        // returning a DrawDeepSkyImage.
        if (useDssImages) {
            deepSkyDrawObjects[number] = DeepSkyDrawObject.create(
                    type, objectIds[number])
            angularRadiusDrawingRad[number] = maxAngularRadius
        } else {
            deepSkyDrawObjects[number] = DeepSkyDrawObject.createImage(
                    objectIds[number])
            angularRadiusDrawingRad[number] =
                    (deepSkyDrawObjects[number] as DrawDeepSkyImage).radians
        }
    }

    // --- added for skyview ---
    // the symbol of an entry, made from its type when the entry has none yet (SkyView draws it next)
    fun updateObject(index: Int) {
        // A symbol set earlier by addDeepSkyObject is kept. Only empty slots get a type-based one.
        if (deepSkyDrawObjects[index] == null) {
            deepSkyDrawObjects[index] = DeepSkyDrawObject.create(type[index], objectIds[index])
        }
    }
    // --- end skyview ---
}
