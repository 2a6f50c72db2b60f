/*
 * Immutable event payload carrying a single reload flag, compared by value.
 */
package net.alvedor.repcamp

data class ShouldReloadViewEvent(val reload: Boolean)
