/*
 * Lets a host be asked to reload its cart, with an optional position.
 */
package net.alvedor.repcamp.ui.accounts.quickActions

interface ShouldReloadCart {
    fun shouldReloadCart(position: Int?)
}
