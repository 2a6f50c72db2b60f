/*
 * Downloads sales documents of one type from the server page by page, stores each page locally,
 * and calls the caller's callback once paging stops. Each next page is requested from inside the
 * previous page's result handler, so requests run one at a time and asynchronously.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentRepository
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType

/**
 * on-demand Sync Sales Documents (Order, Quotation, Delivery Note & Invoice)
 */
object SyncOnDemandControllerSalesDocuments {

    /**
     * Fetch Sales Documents (Order, Quotation, Delivery Note & Invoice) filtered by accountGUID, invoiceCode or opportunityCode (if present)
     */
    fun get(
        accountGUID: String? = null,
        opportunityCode: String? = null,
        invoiceCode: String? = null,
        type: SalesDocumentType,
        sinceDate: String? = null,
        callback: () -> Unit
    ) {
        // Paging starts at offset 0 with pages of 100, and the same filters and sinceDate are sent
        // with every page request.
        downloadSalesDocuments(accountGUID, opportunityCode, invoiceCode, type, 0, 100, sinceDate, callback)
    }

    /**
     * Fetch Order, Quotation, Delivery Note and Invoice by batches filtered by accountGUID, invoiceCode and opportunityCode (if present)
     */
    private fun downloadSalesDocuments(
        accountGUID: String? = null,
        opportunityCode: String? = null,
        invoiceCode: String? = null,
        type: SalesDocumentType,
        skip: Int,
        limit: Int,
        sinceDate: String? = null,
        callback: () -> Unit
    ) {
        var service: String
        when (type) {
            SalesDocumentType.order -> service = "sales/orders"

            SalesDocumentType.quotation -> service = "sales/quotations"

            SalesDocumentType.deliveryNote -> service = "sales/delivery_notes"

            SalesDocumentType.invoice -> service = "sales/invoices"
        }
        // Only the filters that were given become body parameters, so a null filter sends no key
        // at all.
        val hMap = HashMap<String, String>()

        if (accountGUID != null) {
            hMap["customer_id"] = accountGUID
        }
        if (invoiceCode != null) {
            hMap["code"] = invoiceCode
        }
        if (opportunityCode != null) {
            hMap["opportunity"] = opportunityCode
        }

        HttpController.getData(service, skip, limit, sinceDate, additionalBodyParameters = hMap) { result ->
            if (result.success) {
                val data = result.data
                if (data != null && !data.isJsonNull) {
                    // Stored documents are cleared only when the account is the sole filter, and
                    // only on the first page (skip 0), so later pages add to the fresh set instead
                    // of wiping it again.
                    if (accountGUID != null && invoiceCode == null && opportunityCode == null) {
                        if (skip == 0) {
                            SalesDocumentRepository.removeAllFromCustomer(type, accountGUID)
                        }
                    }

                    SalesDocumentRepository.syncTransaction(data)

                    // A short page ends paging. For example, with limit 100 and 250 documents, the
                    // requests at skip 0 and 100 return 100 each and the one at skip 200 returns
                    // 50, so the callback runs after three requests.
                    if (data.size() == 1 || data.size() < limit) {
                        callback.invoke()
                        return@getData
                    }

                    downloadSalesDocuments(accountGUID, opportunityCode, invoiceCode, type, skip + limit, limit, sinceDate, callback = callback)
                } else {
                    // A null body or a failed request also ends the chain by calling the callback,
                    // and nothing is stored for that page.
                    callback.invoke()
                }
            } else {
                callback.invoke()
            }
        }
    }
}
