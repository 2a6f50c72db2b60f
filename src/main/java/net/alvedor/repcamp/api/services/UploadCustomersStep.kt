/*
 * First link of the upload chain. Each step ignores the success flag and result it receives, so
 * later pushes and the order upload still run when an earlier push fails.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController

// Pushes customers, then opportunities and tasks, before uploading the order itself
internal class UploadCustomersStep(
    private val orderId: String?,
    private val controller: CartController,
    private val callback: (Boolean) -> Unit
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, result: String?) {
        SyncOnDemandController.push(
            syncItem = SyncItem.customers,
            callback = UploadOpportunitiesStep(orderId, controller, callback)
        )
    }
}
