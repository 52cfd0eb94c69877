package com.sollazo.mobileobservatoryfree.database

/**
 * The variability of a star as the Stars table of the star database gives it (VarMin, VarMax, VarAmp,
 * VarPeriod, VarName, VarType, VarClass), read by DataBaseStarsHelper.getVariableStarData.
 */
class VariableStarData {
    var varMin = 0f
    var varMax = 0f
    var amplitude = 0f
    var period = 0f
    var name: String? = null
    // the id of the variability type (VariabilityType), stored as text
    var type: String? = null
    var varClass = 0

    // faintest and brightest magnitude (the larger number is the fainter)
    val magMin: Float
        get() = varMin

    val magMax: Float
        get() = varMax

    /**
     * A missing, blank or non-numeric type gives 0; surrounding spaces are ignored, so " 3 " gives
     * 3.
     */
    fun getTypeId(): Int = type?.trim()?.toIntOrNull() ?: 0

    fun getClassId(): Int = varClass
}
