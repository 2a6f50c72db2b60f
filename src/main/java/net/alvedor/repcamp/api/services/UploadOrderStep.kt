/*
 * Last step of the chain. It uses the given order ID, or the controller's current order when none
 * was given, builds the order's JSON and posts it, leaving the response to UploadResponseHandler.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.domain.company.LogLevel

internal class UploadOrderStep(
    private val orderId: String?,
    private val controller: CartController,
    private val callback: (Boolean) -> Unit
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, result: String?) {
        val targetOrderID = orderId ?: controller.currentOrderID
        val json = controller.prepareUpload(targetOrderID)
        Logger.sharedInstance.trace(LogLevel.debug, "Preparing Order/Quote to e sent: $json")

        HttpController.addDATA("order", json, UploadResponseHandler(targetOrderID, callback))
    }
}
