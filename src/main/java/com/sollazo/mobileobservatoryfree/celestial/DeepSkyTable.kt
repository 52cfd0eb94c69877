/*
 * Stores deep-sky catalogue entries by index in parallel arrays, with position and magnitude
 * packed four floats per entry, and projects them through RenderScript into xyr. resize must come
 * first, then addDeepSkyObject for each index, then allocate and uploadRaDecMag so the GPU holds
 * positions and drawing radii. transformOnGpu projects from RA/Dec using the catalogue kernels,
 * and computeXyr projects from az/alt. Both copy the result back to xyr.
 */
package com.sollazo.mobileobservatoryfree.celestial

import android.renderscript.Allocation
import android.renderscript.Element
import com.sollazo.mobileobservatoryfree.DeepSkyDrawObject
import com.sollazo.mobileobservatoryfree.draw.DrawDeepSkyImage

class DeepSkyTable : SkyObjectBuffer() {
    lateinit var name: Array<String?>
    lateinit var catalogID: ShortArray
    lateinit var type: IntArray
    lateinit var angularRadiusDrawingRad: FloatArray
    lateinit var angularRadiusMinRad: FloatArray
    lateinit var angularRadiusMaxRad: FloatArray
    lateinit var positionAngleDeg: FloatArray
    lateinit var identifier: IntArray
    lateinit var deepSkyDrawObjects: Array<DeepSkyDrawObject?>
    lateinit var allocAngularRadiusDrawingRad: Allocation

    override fun resize(length: Int) {
        // There is no same-length check here, so every call discards all entries, even when the
        // length is unchanged.
        super.resize(length)
        name = arrayOfNulls(length)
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
        allocAngularRadiusDrawingRad = Allocation.createSized(rs, Element.F32(rs), size)
        // The radius buffer is bound for the catalogue kernels at allocation time.
        renderScript.bindCatalogAngularRadius(allocAngularRadiusDrawingRad)
    }

    override fun computeXyr() {
        // The same radius allocation is bound again for the az/alt kernel before each az/alt
        // projection.
        renderScript.bindAngularRadius(allocAngularRadiusDrawingRad)
        renderScript.projectAzAlt(azAltMagAllocation, xyrAllocation)
        xyrAllocation.copyTo(xyr)
    }

    override fun transformOnGpu(approximate: Boolean) {
        if (approximate) {
            renderScript.projectCatalogApprox(raDecMagAllocation, xyrAllocation)
        } else {
            // The exact kernel is used whenever approximate is false.
            renderScript.projectCatalog(raDecMagAllocation, xyrAllocation)
        }
        xyrAllocation.copyTo(xyr)
    }

    override fun uploadRaDecMag() {
        super.uploadRaDecMag()
        // Radii are sent right after the positions, so both reach the GPU in the same call.
        allocAngularRadiusDrawingRad.copyFrom(angularRadiusDrawingRad)
    }

    fun addDeepSkyObject(
        location: Int,
        catalogID: Short,
        identifier: Int,
        ra: Float,
        dec: Float,
        alt: Float,
        az: Float,
        maggnitude: Float,
        minAngularRadius: Float,
        maxAngularRadius: Float,
        posAngle: Float,
        type: Int,
        name: String?,
        constellationAbbrev: String,
        useDssImages: Boolean
    ) {
        // Build the entry for the objectIds string array
        objectIds[location] = StringBuilder()
            .append("ID50DeepSky")
            .append(catalogID)
            .append(",")
            .append(identifier)
            .toString().trim { it <= ' ' }
        // Values outside -30 to 30 become 99, so 35 is stored as 99 and 4.2 stays 4.2.
        val magToUse = if (maggnitude < -30 || maggnitude > 30) 99f else maggnitude
        val nameToUse = name ?: ""
        // Row location*4 holds RA, Dec, magnitude and position angle. Location 5 fills slots 20 to
        // 23.
        raDecMag[location * 4] = ra
        raDecMag[location * 4 + 1] = dec
        raDecMag[location * 4 + 2] = magToUse
        raDecMag[location * 4 + 3] = posAngle
        // azAltMag uses the same row shape, with azimuth before altitude.
        azAltMag[location * 4] = az
        azAltMag[location * 4 + 1] = alt
        azAltMag[location * 4 + 2] = magToUse
        azAltMag[location * 4 + 3] = posAngle
        constellationAbbrevs[location] = constellationAbbrev
        this.name[location] = nameToUse
        this.catalogID[location] = catalogID
        this.type[location] = type
        angularRadiusMinRad[location] = minAngularRadius
        angularRadiusMaxRad[location] = maxAngularRadius
        positionAngleDeg[location] = posAngle
        this.identifier[location] = identifier
        // The DSS branch draws at maxAngularRadius. The other branch takes the radius from the
        // image object, which must be a DrawDeepSkyImage for the cast to succeed.
        if (useDssImages) {
            deepSkyDrawObjects[location] = DeepSkyDrawObject.create(
                type,
                objectIds[location]
            )
            angularRadiusDrawingRad[location] = maxAngularRadius
        } else {
            deepSkyDrawObjects[location] = DeepSkyDrawObject.createImage(
                objectIds[location]
            )
            angularRadiusDrawingRad[location] =
                (deepSkyDrawObjects[location] as DrawDeepSkyImage).radians
        }
    }
}
