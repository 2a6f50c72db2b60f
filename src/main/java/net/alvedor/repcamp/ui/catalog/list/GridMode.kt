/*
 * Enum of two modes, each carrying a fixed string in value.
 */
package net.alvedor.repcamp.ui.catalog.list

enum class GridMode(val value:String) {
    list(value = "Xlist"),
    gridX3(value = "X3")
}
