/*
 * Tells whether two GeoPoint positions lie within a given radius: coordinate differences and
 * latitudes are converted from degrees to radians, combined through the haversine terms into a
 * central angle, and scaled by an Earth radius of 6371 km.
 */
package net.alvedor.repcamp.utils

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

object GeoLocation {

    private fun toRad(num: Double): Double {
        return num * PI / 180
    }

    private fun latitudeTerm(dLat: Double): Double {
        return sin(dLat / 2) * sin(dLat / 2)
    }

    private fun longitudeTerm(dLon: Double, lat1: Double, lat2: Double): Double {
        return sin(dLon / 2) * sin(dLon / 2) * cos(lat1) * cos(lat2);
    }

    // Haversine distance in km between two points
    fun nearMe(point1: GeoPoint, point2: GeoPoint, distanceInKm: Double): NearMe {

        val dLat = toRad(point2.latitude - point1.latitude)
        val dLon = toRad(point2.longitude - point1.longitude)
        val lat1 = toRad(point1.latitude)
        val lat2 = toRad(point2.latitude)

        val a =  latitudeTerm(dLat) + longitudeTerm(dLon, lat1, lat2)

        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        val d = 6371 * c

        // The flag compares the unrounded distance, and only the reported value is rounded to
        // whole km.
        return NearMe(d < distanceInKm, round(d))
    }
}
