/*
 * Shared zero-argument callback whose invoke does nothing, kept as one stateless object.
 */
package net.alvedor.repcamp.ui.catalog.list.adapter

internal object CreateOrderWithCurrentAccountNoOp: Function0<Unit> {
	override fun invoke() {}
}
