/*
 * A mutable work-order record that holds header fields, linked customer, contact and rep objects,
 * and lists of hour, material, type and technician entries, along with a few values derived from
 * them. Billing output comes from getGroupedHoursAndMaterialAsOrderLines, which merges billable
 * hours and materials by product into BulletinOrderLine entries. The fields created, updated and
 * dateModified are lateinit, so they must be assigned before anything reads them.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.timeDifference

class WorkOrder {
    var id = ""
    var bulletinInternalID = ""
    var GUID = ""
    var customerGUID = ""
    var taskGUID = ""
    var serverCode: Int? = null
    var serverCodePrefix = ""
    var customerCode = ""
    var customerName = ""
    var repGUID = ""
    var status = WorkOrderStatus.draft
    var flag = ""
    lateinit var created: Date
    lateinit var updated: Date
    var contractGUID = ""
    var comments = ""
    var customerComments = ""
    var pdf = ""
    var pdfLast = ""
    var serviceDescription = ""
    var ref = ""
    var requiresQuotation: Int = 0
    var isFromProspect = 0
    var approverGUID = ""
    var approved = ""
    var hasOrder = 0
    var language: String = "en"

    var customerInformation: Account? = null
    var hours: ArrayList<WorkOrderHour> = arrayListOf()
    var material: ArrayList<WorkOrderMaterial> = arrayListOf()
    var types: ArrayList<WorkOrderType> = arrayListOf()
    var technicians: ArrayList<Rep> = arrayListOf()

    var isShippingAddressDifferent: Int = 1
    var paymentAddress: Address? = null
    var actionAddress: Address? = null

    var contactGUID = ""
    var contactInformation: Contact? = null

    var hoursPackGUID = ""

    // Device Information:
    var deviceInformation = ""

    var repInfo: Rep? = null
    var approverInfo: Rep? = null

    lateinit var dateModified: Date

    /**
     * Both parts are needed, so a prefix "WO" with serverCode 42 gives "WO42", while a missing
     * code or an empty prefix gives an empty string.
     */
    val unifiedCode: String get() = if (serverCode != null && serverCodePrefix.isNotEmpty()) "$serverCodePrefix$serverCode" else ""

    /**
     * Only the exact value 1 counts as having an order.
     */
    fun checkHasOrder() = hasOrder == 1

    /**
     * Joins the type descriptions with " - ", so types A and B give "A - B".
     */
    val typesString get() = if (types.isEmpty()) "" else types.map { it.description }.joinToString(" - ")

    /* Total hours spent across all hour entries */
    fun getHours(): Double = hours.sumOf { timeDifference(it.startDate, it.endDate, TimeUnit.hour) }

    /**
     * Hours contribute their stored difHours rather than a value recomputed from their dates, so
     * the result can differ from getHours().
     */
    fun getGroupedHoursAndMaterialAsOrderLines(): ArrayList<BulletinOrderLine> {

        // Keyed by product GUID, so hours and materials for the same product end up on one line.
        val orderList = hashMapOf<String, BulletinOrderLine>()

        /* Generate order lines from Hours */
        this.hours.forEach {
            val p_GUID = it.productGUID
            // The local copy of productGUID lets the null check smart-cast it for use as a map
            // key.
            if (it.isBillable && p_GUID != null) {
                if (orderList[p_GUID] != null) {
                    // Repeat products pass their amount to the existing line's add instead of
                    // creating a second line.
                    orderList[p_GUID]?.add(it.difHours)
                } else {
                    orderList[p_GUID] = BulletinOrderLine(p_GUID, it.difHours)
                }
            }
        }

        /* Generate order lines from Material */
        this.material.forEach {
            // Material productGUID is non-nullable, so an empty string marks a material with no
            // product.
            if (it.isBillable() && it.productGUID.isNotEmpty()) {
                if (orderList[it.productGUID] != null) {
                    orderList[it.productGUID]?.add(it.quantity)
                } else {
                    orderList[it.productGUID] = BulletinOrderLine(it.productGUID, it.quantity)
                }
            }
        }

        val lines = arrayListOf<BulletinOrderLine>()
        for (entry in orderList) {
            lines.add(entry.value)
        }
        // Hash map iteration order is arbitrary, and this sort makes the output order depend only
        // on getOrder().
        lines.sortBy { it.getOrder() }

        return lines
    }
}
