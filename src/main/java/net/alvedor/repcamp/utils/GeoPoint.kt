package net.alvedor.repcamp.utils

/**
 * A position in degrees, as GeoLocation.nearMe reads it.
 */
data class GeoPoint(val latitude: Double, val longitude: Double)
