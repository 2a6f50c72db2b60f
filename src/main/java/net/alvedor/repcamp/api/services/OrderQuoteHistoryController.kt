/*
 * Gives the order and quote history screens one entry point: the companion functions look up,
 * list, count and delete order headers by building SQL clause lists for OrderRepository, read
 * status labels from AuxsRepository, and route PDF work through CartController and HttpController.
 * Deletions funnel through removeOrder, which also clears the cart's current order when it is the
 * one removed. The only instance state is filter, reached through the lazily created shared
 * instance.
 */
package net.alvedor.repcamp.api.services

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.webkit.WebView

import java.util.Date

import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.DraftItemToManage
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderType

class OrderQuoteHistoryController {
    companion object {
        private var instance: OrderQuoteHistoryController? = null
        /**
         * Creates the instance on the first call and returns that same object afterwards, so
         * filter is shared by every caller that goes through here.
         */
        fun sharedInstance(): OrderQuoteHistoryController {
            if (instance == null) {
                instance = OrderQuoteHistoryController()
            }
            return instance!!
        }

        fun findByOrderId(orderID: String, pullLines: Boolean = true, pullTotals: Boolean = true, pullCurrentStock: Boolean = false): Order? {
            return OrderRepository.findByOrderID(orderID, pullLines, pullTotals, pullCurrentStock)
        }

        fun findByWorkOrderId(workOrderID: String, pullLines: Boolean = true, pullTotals: Boolean = true, pullCurrentStock: Boolean = false): Order? {
            return OrderRepository.findByWorkOrderID(workOrderID, pullLines, pullTotals, pullCurrentStock)
        }

        fun search(filter: OrderHistoryFilter, orderType: OrderType): Cursor? {
            return OrderRepository.search(filter, orderType)
        }

        fun search(searchText: String, orderType: OrderType, repGUID: String?, from: Date?): Cursor? {
            return OrderRepository.search(searchText, orderType, repGUID, from)
        }

        /**
         * It loads every matching draft into a list and reports whether the list has anything,
         * closing the cursor after conversion; a null cursor counts as no drafts.
         */
        fun hasDrafts(customerGUID: String? = null, excludeThisOne: String? = null, orderType: OrderType = OrderType.any): Boolean {
            var arrRet = arrayListOf<Order>()
            val cursor = getDrafts(customerGUID, excludeThisOne, orderType)
            if (cursor != null) {
                arrRet = OrderRepository.cursorToArrayList(cursor)
                cursor.close()
            }
            return arrRet.isNotEmpty()
        }

        /**
         * Every condition is ANDed and only non-null arguments add a clause; single quotes are
         * doubled before quoting, so a customerGUID of ab'c becomes
         * orderHeader.customerGUID='ab''c'.
         */
        fun getDrafts(customerGUID: String? = null, excludeThisOne: String? = null, orderType: OrderType = OrderType.any, pullLines: Boolean = false, pullTotals: Boolean= false): Cursor? {
            val sqlConditions = arrayListOf<Clause>()

            // Only header rows with status '0' are treated as drafts here.
            sqlConditions.add(Clause("AND", "orderHeader.status='0'"))

            if (customerGUID != null) {
                sqlConditions.add(Clause("AND", "orderHeader.customerGUID='"+ customerGUID.replace("'", "''")+"'"))
            }

            if (excludeThisOne != null) {
                sqlConditions.add(Clause("AND", "orderHeader.id <> '"+ excludeThisOne.replace("'", "''")+"'"))
            }

            // type is stored as 1 for quotes and 0 for orders
            if (orderType != OrderType.any) {
                sqlConditions.add(Clause("AND", "orderHeader.type='"+ (if (orderType == OrderType.quote) 1 else 0) +"'"))
            }

            return OrderRepository.get(sqlConditions, null, pullLines, pullTotals)
        }

        /**
         * Status values are joined into one IN list, so values 1 and 2 give orderHeader.status IN
         * ('1','2'). The type clause is added only inside the non-empty branch, so an empty status
         * list sends no conditions at all. Dashboard mode sorts by type before dateModified so
         * rows of one type stay together; take is passed on unchanged.
         */
        fun getOrderByStatus(localStatus: ArrayList<OrderStatus>, orderType: OrderType, forDashboardOrders: Boolean = false, take: Int? = null): Cursor? {
            val sqlConditions = arrayListOf<Clause>()
            val arrString = localStatus.map { it.value }
            if (localStatus.isNotEmpty()) {
                sqlConditions.add(Clause("AND", "orderHeader.status IN ('"+ arrString.joinToString(separator = "','")+"')"))

                if (orderType != OrderType.any) {
                    sqlConditions.add(Clause("AND", "orderHeader.type='" + (if (orderType == OrderType.quote) 1 else 0) + "'"))
                }
            }

            var orderBy = " orderHeader.dateModified "
            if (forDashboardOrders) {
                orderBy = " orderHeader.type, orderHeader.dateModified "
            }

            return OrderRepository.get(sqlConditions, orderBy, take = take)
        }

        /**
         * Builds the same conditions and ordering as getOrderByStatus but asks the repository for
         * a list instead of a cursor.
         */
        fun getOrderListByStatus(localStatus: ArrayList<OrderStatus>, orderType: OrderType, forDashboardOrders: Boolean = false, take: Int? = null): ArrayList<Order> {
            val sqlConditions = arrayListOf<Clause>()
            val arrString = localStatus.map { it.value }
            if (localStatus.isNotEmpty()) {
                sqlConditions.add(Clause("AND", "orderHeader.status IN ('"+ arrString.joinToString(separator = "','")+"')"))

                if (orderType != OrderType.any) {
                    sqlConditions.add(Clause("AND", "orderHeader.type='" + (if (orderType == OrderType.quote) 1 else 0) + "'"))
                }
            }
            var orderBy = " orderHeader.dateModified "
            if (forDashboardOrders) {
                orderBy = " orderHeader.type, orderHeader.dateModified "
            }
            return OrderRepository.getList(sqlConditions, orderBy, take = take)
        }

        /**
         * OrderType.order reads the order status group; any other type, including any, reads the
         * quote group. Hidden entries are left out.
         */
        fun getAllStatus(type: OrderType): ArrayList<Aux> {
            return AuxsRepository.getAll(if (type == OrderType.order) "order" else "quote", "status", showHidden = false)
        }

        /**
         * Uses the same order-or-quote group choice as getAllStatus to look up one status by its
         * code.
         */
        fun findStatus(type: OrderType, code: String): Aux? {
            return AuxsRepository.find(if (type == OrderType.order) "order" else "quote", "status", code)
        }

        /**
         * Clearing the cart first keeps CartController from holding the id of an order that is
         * about to be deleted.
         */
        fun removeOrder(id: String) {
            if (id == CartController.sharedInstance().currentOrderID) {
                CartController.sharedInstance().clearCurrentOrder()
            }

            OrderRepository.remove(id)
        }

        /**
         * The status is inserted as a number and butThisOrderID, when given, is kept; each match
         * goes through removeOrder so the cart check runs for every order.
         */
        fun removeAllWithStatus(status: Int, butThisOrderID: String? = null) {
            val sqlConditions = arrayListOf<Clause>()
            sqlConditions.add(Clause("AND", "orderHeader.status='"+ status+"'"))

            if (butThisOrderID != null) {
                sqlConditions.add(Clause("AND", "orderHeader.id <> '"+ butThisOrderID.replace("'", "''")+"'"))
            }

            val cursor = OrderRepository.get(sqlConditions, "orderHeader.dateModified DESC")
            val orders = OrderRepository.cursorToArrayList(cursor!!)
            for (order in orders) {
                removeOrder(order.id)
            }
        }

        /**
         * Treats each draft's entityGUID as an order id.
         */
        fun removeOrders(draftsList: ArrayList<DraftItemToManage>) {
            for (draft in draftsList) {
                removeOrder(draft.entityGUID)
            }
        }

        fun getServerCodes(orderID: String): String {
            return OrderRepository.getServerCode(orderID)
        }

        fun updateShowImageDocument(orderID: String, show: Int) {
            OrderRepository.modifyShowImageDocument(orderID, show.toString())
        }

        fun setLanguage(orderID: String, language: String) {
            OrderRepository.modifyCatalogLanguage(orderID, language)
        }

        fun downloadPDF(url: String, localName: String, localDirectory: String, callback: (error: Boolean) -> Unit) {
            HttpController.downloadPDF(url, localName, localDirectory, callback)
        }

        /**
         * The caller's callback fires as soon as the PDF is saved; the upload, when it happens,
         * runs with an empty callback, so its outcome never reaches the caller. A failed save
         * reports false with no path.
         */
        fun saveAndSendOrder(activity: Activity, context: Context, order: Order, webView: WebView, callback: (success: Boolean, filePath: String?) -> Unit) {
            CartController.sharedInstance().savePDF(activity, context, webView, order.id) { success, filePath ->
                if (success) {
                    // only orders already known by the server get their PDF uploaded
                    if (OrderRepository.getServerCode(order.id).isNotEmpty()) {
                        uploadPdf(order.id, filePath) {}
                    }

                    callback(true, filePath)

                } else {
                    callback(false, null)
                }
            }
        }

        /**
         * Sends the file to order/pdf/<orderID>, prints the result to standard output and forwards
         * it unchanged.
         */
        private fun uploadPdf(orderID: String, filePath: String, callback: (result: Boolean) -> Unit) {
            val endpoint =  "order/pdf/$orderID"
            HttpController.uploadFILE(endpoint, filePath) { result: Boolean ->
                val debugString = "PDF PUJAR SERVIDOR -> "
                print("$debugString$result")
                callback(result)
            }
        }
    }

    /**
     * Held on the shared instance, so a filter set by one screen stays in place for the next one
     * that reads it.
     */
    var filter: OrderHistoryFilter = OrderHistoryFilter()
}
