/*
 * Pulls due-delivery records page by page and writes them with
 * KRDueDeliveryRepository.syncTransaction. When a customer GUID is given, that customer's stored
 * records are removed on the first page, so the download replaces them; without one, pages are
 * merged. Skip advances by limit until a short page arrives, and callback runs at the end, also on
 * failure or null data.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.db.repositories.alvedor.KRDueDeliveryRepository

object SyncOnDemandControllerOutstandingOrders {

    fun get(accountGUID: String? = null, sinceDate: String? = null, callback: () -> Unit) {
        downloadOutstandingOrders(accountGUID, 0, 100, sinceDate) {
            callback()
        }
    }

    internal fun downloadOutstandingOrders(accountGUID: String? = null, skip: Int, limit: Int,
                       sinceDate: String? = null, callback: () -> Unit) {
        val endpoint = SyncItem.krDueDelivery.stringValue
        val filters = HashMap<String, String>()
        if (accountGUID != null) {
            filters["customer_id"] = accountGUID
        }

        HttpController.getData(endpoint, skip, limit, sinceDate, null, filters, {
            if (it.success) {
                if (it.data != null && !it.data!!.isJsonNull) {

                    // remove all previous
                    if (accountGUID != null && skip == 0) {
                        // Clearing only at skip 0 keeps later pages from deleting rows saved by
                        // earlier ones. It happens only after a successful, non-null first
                        // response, so a failed request leaves the old records in place.
                        KRDueDeliveryRepository.removeAllFromCustomer(accountGUID)
                    }

                    // save the data to the database
                    KRDueDeliveryRepository.syncTransaction(it.data!!)

                    // a full page means more records may follow
                    if(it.data!!.size() == 1 || it.data!!.size() < limit) {
                        callback()
                    }
                    else {
                        // Example: with limit 100, a full page of 100 requests skip 100 next,
                        // while a page of 60 records or of exactly 1 record calls the callback
                        // instead.
                        downloadOutstandingOrders(accountGUID, skip+limit, limit, sinceDate, callback)
                    }
                }
                else {
                    callback()
                }
            }
            else {
                callback()
            }
        })
    }
}
