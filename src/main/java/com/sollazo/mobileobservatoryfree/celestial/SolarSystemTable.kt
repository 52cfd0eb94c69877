/*
 * Keeps a fixed table of solar-system bodies: the bodies built in the constructor fill the leading
 * slots, and earthObject fills the last slot. updatePositions runs at most once per second of date
 * change. It asks each body for its position, stores RA, Dec, magnitude and a parallax value, then
 * uploads. updateAzAltMagWithNoRef fills the base az/alt array and also a separate azAltMagNoRef
 * copy, which the altitude and azimuth getters read. The constructor links earthObject to slots 1
 * and 0, sets each id from the body's key, and marks the table ready.
 */
package com.sollazo.mobileobservatoryfree.celestial

import android.renderscript.Allocation
import android.renderscript.Element
import com.sollazo.mobileobservatoryfree.DatePosition
import kotlin.math.abs
import kotlin.math.sqrt

class SolarSystemTable : SkyObjectBuffer(11) {
    lateinit var allocAzAltMagNoRef: Allocation
    private var lastUpdateTime: Long = 0
    private val solarSystemObjects: Array<CelestialObject?>
    private val earthObject: SaturnRings
    private lateinit var azAltMagNoRef: FloatArray
    private lateinit var angularRadii: FloatArray

    init {
        // Holds one fewer object than size, because the last slot is filled from earthObject.
        solarSystemObjects = arrayOfNulls(size - 1)
        earthObject = SaturnRings()
        // Sun
        solarSystemObjects[0] = SunPosition()
        // Moon
        solarSystemObjects[1] = MoonCalculator()
        // Mercury
        solarSystemObjects[2] = Mercury()
        solarSystemObjects[3] = DefaultObjectProvider()
        // Mars
        solarSystemObjects[4] = MarsPlanet()
        // Jupiter
        solarSystemObjects[5] = Jupiter()
        // Saturn
        solarSystemObjects[6] = SaturnPlanet()
        // Uranus
        solarSystemObjects[7] = Uranus()
        // Neptune
        solarSystemObjects[8] = NeptuneObject()
        // Pluto
        solarSystemObjects[9] = PlutoPlanet()
        // earthObject is linked to slot 1 and slot 0.
        earthObject.setClock(solarSystemObjects[1])
        earthObject.setScene(solarSystemObjects[0])
        for ((i, b) in solarSystemObjects.withIndex()) {
            // The calculating flag is turned off for each body, and its key becomes the id of its
            // slot.
            b!!.setCalculating(false)
            objectIds[i] = b.getKey()
        }
        // Four floats per slot, laid out like azAltMag.
        azAltMagNoRef = FloatArray(size * 4)
        angularRadii = FloatArray(size)
        isReady = true
    }

    override fun allocate() {
        super.allocate()
        allocAzAltMagNoRef = Allocation.createSized(rs, Element.F32_4(rs), size)
    }

    fun updateAzAltMagWithNoRef(
            approximate: Boolean,
            sinLat: Float,
            cosLat: Float,
            LST: Float) {
        // The base class fills azAltMag first. The same raDecMag is then converted again into the
        // separate azAltMagNoRef array.
        super.updateAzAltMag(approximate, sinLat, cosLat, LST)
        AstroMath.raDecToAzAlt(
               raDecMag, azAltMagNoRef, sinLat, cosLat, LST)
        allocAzAltMagNoRef.copyFrom(azAltMagNoRef)

        //then copy from the float array
        azAltMagAllocation.copyFrom(azAltMag)
    }

    fun getAltitude(bodyNumber: Int): Float {
        // Slot index*4+1 holds altitude and index*4 holds azimuth, so body 2 reads slots 9 and 8.
        return azAltMagNoRef[bodyNumber * 4 + 1]
    }

    fun getAzimuth(bodyNumber: Int): Float {
        return azAltMagNoRef[bodyNumber * 4]
    }

    fun getBodyObject(bodyNumber: Int): CelestialObject? {
        return solarSystemObjects[bodyNumber]
    }

    fun getEarthObject(): SaturnRings {
        return earthObject
    }

    fun getMoonObject(): MoonCalculator {
        return solarSystemObjects[1] as MoonCalculator
    }

    fun getAngularRadius(index: Int): Float {
        return angularRadii[index]
    }

    fun getSunObject(): SunCalculator {
        return solarSystemObjects[0] as SunCalculator
    }

    fun getBodyObjects() : Array<CelestialObject?>{
        return solarSystemObjects
    }

    fun setAngularRadius(index: Int, radius: Float) {
        angularRadii[index] = radius
    }

    fun updatePositions(datePosition: DatePosition) {
        // Updates less than 1000 ms apart in either direction are skipped. After 5000, both 5800
        // and 4200 return at once.
        if (abs(datePosition.millis - lastUpdateTime) < 1000) return
        lastUpdateTime = datePosition.millis
        val objPosition = SkyCoordinate()
        val bodyCount: Int = size - 1
        for (i in 0 until bodyCount) {
            val body = solarSystemObjects[i]!!

            body.computePosition(datePosition, objPosition)

            val raRad = objPosition.ra.toFloat()
            val decRad = objPosition.dec.toFloat()
            setRaDecMag(i, raRad, decRad, body.getMagnitude())
            // The parallax is the square root of the inverse distance, so a distance of 4 gives
            // 0.5.
            parallax[i] = sqrt(1.0/body.getDistanceEarth()).toFloat()
        }

        earthObject.computePosition(datePosition, objPosition)

        // The last slot holds earthObject's position with magnitude 0.
        setRaDecMag(bodyCount, objPosition.ra.toFloat(), objPosition.dec.toFloat(), 0f)
        // These overwrite the loop values: slot 0 gets 0, and slot 1 and the last slot get
        // sqrt(5), about 2.236.
        parallax[0] = 0f
        parallax[1] = sqrt(5.0).toFloat()
        parallax[bodyCount] = sqrt(5.0).toFloat()

        uploadRaDecMag()
    }

    // --- added for skyview ---
    // the radius (pixels) the sky view drew a body with, where the object finder looks for touches on it
    fun setRadius(index: Int, radius: Float) {
        // Writes the third float of the slot's xyr row, leaving x and y unchanged.
        xyr[index * 4 + 2] = radius
    }
    // --- end skyview ---
}
