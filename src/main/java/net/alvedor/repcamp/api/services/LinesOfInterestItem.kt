/*
 * Holds the code and display title of one selectable line of interest.
 */
package net.alvedor.repcamp.api.services

data class LinesOfInterestItem (var code: String,
                                val title: String ) {
}
