/*
 * Second sync step. It pushes opportunities, then hands orderId, the controller and the final
 * callback unchanged to the tasks step, ignoring the incoming success value.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController

internal class UploadOpportunitiesStep(
    private val orderId: String?,
    private val controller: CartController,
    private val callback: (Boolean) -> Unit
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, result: String?) {
        SyncOnDemandController.push(
            syncItem = SyncItem.opportunities,
            callback = UploadTasksStep(orderId, controller, callback)
        )
    }
}
