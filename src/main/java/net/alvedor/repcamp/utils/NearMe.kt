/*
 * Pairs a nearness flag with a distance, defaulting to false and 0.0.
 */
package net.alvedor.repcamp.utils

data class NearMe(val isNear: Boolean = false, val distance: Double = 0.0)
