/*
 * A callback object that takes no arguments and does nothing when invoked.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

internal object AddItemCallback : () -> Unit {
    override fun invoke() {}
}
