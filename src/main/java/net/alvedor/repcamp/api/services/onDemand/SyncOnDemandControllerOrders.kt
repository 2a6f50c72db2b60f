/*
 * Downloads orders page by page and stores each non-empty page through
 * OrderRepository.syncTransaction. get starts at skip 0 with pages of 100, and downloadOrders
 * calls itself with skip advanced by limit until a short page arrives. The callback runs at the
 * end of the chain, including when a request fails or returns no data.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.db.repositories.OrderRepository

object SyncOnDemandControllerOrders {

    fun get(repGUID: String?, sinceDate: String? = null, callback: () -> Unit) {
        downloadOrders(repGUID, 0, 100, sinceDate, {
            callback()
        })
    }

    internal fun downloadOrders(repGUID: String?, skip: Int, limit: Int,
                                sinceDate: String? = null, callback: () -> Unit) {
        val endpoint = SyncItem.orders.stringValue
        val filters = HashMap<String, String>()
        // The hierarchy flag is always sent, and rep_filtered_id is added only when a rep GUID is
        // given.
        filters["get_in_my_hierarchy"] = "true"
        if (repGUID != null) {
            filters["rep_filtered_id"] = repGUID
        }

        HttpController.getData(endpoint, skip, limit, sinceDate, null, filters, {
            if (it.success) {
                if (it.data != null && !it.data!!.isJsonNull) {
                    // handle response body from 'it'
                    if (it.data != null) {
                        if (!it.data!!.isJsonNull) {
                            // save the data to the database
                            if (it.data!!.size() > 0) OrderRepository.syncTransaction(it.data!!)
                        }
                    }

                    // a full page means more records may follow
                    if(it.data!!.size() == 1 || it.data!!.size() < limit) {
                        callback()
                    }
                    else {
                        // Example: with limit 100, a page of 100 records requests skip 100 next,
                        // while a page of 40 records or of exactly 1 record ends the chain.
                        downloadOrders(repGUID, skip+limit, limit, sinceDate, callback)
                    }
                }
                else {
                    callback()
                }
            }
            else {
                // A failed request ends paging and the callback receives no error information.
                callback()
            }
        })
    }
}
