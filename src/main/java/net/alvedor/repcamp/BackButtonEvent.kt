/*
 * Immutable event payload carrying a single isFilter flag, compared by value.
 */
package net.alvedor.repcamp

data class BackButtonEvent(val isFilter: Boolean)
