/*
 * Holds an Int icon with a title as one immutable value, compared by content.
 */
package net.alvedor.repcamp.ui.pastilles

data class DetailAction(
    val icon: Int,
    val title: String,
)
