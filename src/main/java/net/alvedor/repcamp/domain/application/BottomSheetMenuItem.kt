/*
 * Pairs a menu entry title with an integer icon value.
 */
package net.alvedor.repcamp.domain.application

data class BottomSheetMenuItem(val title: String, val icon: Int)
