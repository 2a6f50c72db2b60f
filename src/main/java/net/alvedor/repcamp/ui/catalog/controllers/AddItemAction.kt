/*
 * A singleton no-argument callable whose invoke performs no work.
 */
package net.alvedor.repcamp.ui.catalog.controllers

internal object AddItemAction : () -> Unit {

    override fun invoke() {

    }
}
