/*
 * Lets a page ask its host pager to close, with an optional position.
 */
package net.alvedor.repcamp.ui.accounts.quickActions

interface ShouldDismissPager {
    fun shouldDismiss(position: Int?)
}
