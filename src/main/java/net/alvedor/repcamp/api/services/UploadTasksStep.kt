/*
 * Third sync step. It pushes tasks, then starts the order upload step with the same order ID,
 * controller and final callback, whether or not the previous push succeeded.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController

internal class UploadTasksStep(
    private val orderId: String?,
    private val controller: CartController,
    private val callback: (Boolean) -> Unit
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, result: String?) {
        SyncOnDemandController.push(
            syncItem = SyncItem.tasks,
            callback = UploadOrderStep(orderId, controller, callback)
        )
    }
}
