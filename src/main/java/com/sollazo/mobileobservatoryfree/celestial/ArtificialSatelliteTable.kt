/*
 * Keeps a table of artificial satellites whose sky positions come from an orbit propagator and are
 * handed to RenderScript for projection. Entries are filled by addSatellite after a resize.
 * updatePositions advances the shared propagator once, writes RA, Dec and magnitude for every
 * slot, then uploads them. computeXyrFromRaDec projects the uploaded values and reads the screen
 * values back into xyr.
 */
package com.sollazo.mobileobservatoryfree.celestial

import com.sollazo.mobileobservatoryfree.DatePosition
import com.sollazo.mobileobservatoryfree.astro.OrbitPropagator
import com.sollazo.skyview.TraceRecorder

class ArtificialSatelliteTable: SkyObjectBuffer() {
    lateinit var name: Array<String?>
    lateinit var artificialSatelliteObject: Array<CelestialObject?>
    private val orbitCalculator = OrbitPropagator()
    init {
        TraceRecorder()
    }
    override fun resize(length: Int) {
        super.resize(length)
        name = arrayOfNulls(length)
        artificialSatelliteObject = arrayOfNulls(length)
        // Every array is replaced rather than copied, so all earlier entries are dropped, and the
        // propagator is reset along with them.
        orbitCalculator.reset()
    }

    override fun growTo(size: Int) {
        super.growTo(size)
        name = name.copyOf(size)
        artificialSatelliteObject = artificialSatelliteObject.copyOf(size)
        // The GPU allocations are recreated at the new size before uploading, because the upload
        // needs buffers that match the grown arrays.
        allocate()
        uploadRaDecMag()
    }

    fun computeXyrFromRaDec() {
        renderScript.projectSatellites(raDecMagAllocation, xyrAllocation)
        xyrAllocation.copyTo(xyr)
    }

    fun addSatellite(
        location: Int, objectId: String, name: String, artificialSatelliteObject: CelestialObject) {
        objectIds[location] = objectId
        // The trim drops every leading and trailing character at or below a space, so control
        // characters go as well.
        this.name[location] = name.trim { it <= ' ' }
        this.artificialSatelliteObject[location] = artificialSatelliteObject
    }

    fun updatePositions(datePosition: DatePosition) {
        // The table does nothing until isReady has been set.
        if (!isReady) return
        val objPosition = Vector3()
        try {
            // The propagator is updated once before the loop, so every satellite in this pass uses
            // the same date state.
            orbitCalculator.update(datePosition)
            for (i in 0 until size) {
                (artificialSatelliteObject[i] as ArtificialSatellite?)!!.getPositionInto(
                    datePosition, objPosition, orbitCalculator)
                val raRad = objPosition.ra.toFloat()
                val decRad = objPosition.dec.toFloat()
                setRaDecMag(
                    i, raRad, decRad, artificialSatelliteObject[i]!!.getMagnitude())
            }
            uploadRaDecMag()
        } catch (ex: Exception) {
        }
    }
}
