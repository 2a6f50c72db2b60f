/*
 * Records the server's reply to an order upload and reports to the caller whether it worked. On
 * success it reads the id, status, internal code and prefix from the first element of the returned
 * array, then marks the order as sent. A success with no data reports failure and leaves the order
 * unchanged. An HTTP failure sets the order status to 1 and reports failure.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.api.HttpResponse
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.domain.company.LogLevel

internal class UploadResponseHandler(
    private val orderId: String,
    private val callback: (Boolean) -> Unit
) : (HttpResponse) -> Unit {
    override fun invoke(httpResponse: HttpResponse) {
        if (httpResponse.success) {
            httpResponse.data?.let {
                val outputArray = it
                val outputDict = outputArray.get(0).asJsonObject
                val status = outputDict.get("status").asInt
                val prefix = outputDict.get("internalcode_pre").asString

                val newId: String?
                val newCode: String?
                newId = outputDict.get("id").asString
                val newCodeInt = outputDict.get("internalcode").asInt
                newCode = newCodeInt.toString()
                Logger.sharedInstance.trace(
                    LogLevel.debug,
                    "Order/Quote sent: $prefix $newCodeInt"
                )

                OrderRepository.setAsSent(orderId, newId, status.toString(), newCode, prefix)
                callback.invoke(true)
            } ?: run {
                callback.invoke(false)
            }
        } else {
            OrderRepository.setStatus(orderId, 1)
            callback.invoke(false)
        }
    }
}
