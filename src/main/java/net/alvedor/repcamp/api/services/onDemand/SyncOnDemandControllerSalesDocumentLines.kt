/*
 * Downloads sales document lines from the allstatistics endpoint, filtered by document or customer
 * and by a line type derived from the SalesDocumentType, and stores them with
 * SalesDocumentLinesRepository.syncTransaction. get starts a chain of 100-record pages, and
 * downloadLines rebuilds the filters on each call and recurses until a short page arrives. Stored
 * lines for the account and document are cleared on the first page, and callback runs when the
 * chain ends, on success, failure or null data.
 */
package net.alvedor.repcamp.api.services.onDemand

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.repositories.SalesDocumentLinesRepository
import net.alvedor.repcamp.db.repositories.alvedor.SalesDocumentType

object SyncOnDemandControllerSalesDocumentLines {

    fun get(accountGUID: String? = null, documentCode: String? = null, documentType: SalesDocumentType,
            sinceDate: String? = null, callback: () -> Unit) {
        downloadLines(accountGUID, documentCode, documentType, 0, 100, sinceDate) {
            callback()
        }
    }


    private fun downloadLines(accountGUID: String? = null, documentCode: String? = null, documentType: SalesDocumentType,
                     skip: Int, limit: Int, sinceDate: String? = null, callback: () -> Unit) {
        val filters = HashMap<String, String>()
        // A document code takes precedence: customer_id is sent only when no document code is
        // given, so with both present the request filters by document alone.
        if (documentCode == null && accountGUID != null) {
            filters["customer_id"] = accountGUID
        }

        if (documentCode != null) {
            // Invoices are filtered by invoice_code and every other type by document_id.
            if (documentType == SalesDocumentType.invoice) {
                filters["invoice_code"] = documentCode
            }
            else {
                filters["document_id"] = documentCode
            }
        }

        var documentTypeCode = "0" // TODO: use enum from repository
        // Delivery notes and invoices both map to line type 0, quotations to 1 and orders to 2;
        // for example, an order request sends line_type=2.
        when (documentType) {
            SalesDocumentType.deliveryNote -> {
                documentTypeCode = "0"
            }
            SalesDocumentType.invoice -> {
                documentTypeCode = "0"
            }
            SalesDocumentType.order -> {
                documentTypeCode = "2"
            }
            SalesDocumentType.quotation -> {
                documentTypeCode = "1"
            }
        }

        filters["line_type"] = documentTypeCode

        HttpController.getData("allstatistics", skip, limit, sinceDate, null, filters, {
            if (it.success) {
                if (it.data != null && !it.data!!.isJsonNull) {

                    // Deletion needs both accountGUID and documentCode and runs only on the first
                    // page. Invoices use the invoice removal, and other types use the removal
                    // keyed by documentType. With only a customer GUID nothing is cleared, so
                    // lines are merged.
                    if (documentType == SalesDocumentType.invoice && accountGUID != null && documentCode != null && skip == 0) {
                        SalesDocumentLinesRepository.removeAllFromAccountAndInvoice(accountGUID, documentCode)
                    }
                    else if (accountGUID != null && documentCode != null && skip == 0) {
                        SalesDocumentLinesRepository.removeAllFromAccountAndDocument(documentType, accountGUID, documentCode)
                    }

                    // save the data to the database
                    SalesDocumentLinesRepository.syncTransaction(it.data!!, documentType)

                    // a full page means more records may follow
                    if(it.data!!.size() == 1 || it.data!!.size() < limit) {
                        callback()
                    }
                    else {
                        // Later pages pass the same sinceDate, so every request carries
                        // it.
                        downloadLines(accountGUID, documentCode, documentType, skip + limit, limit, sinceDate, callback)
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
