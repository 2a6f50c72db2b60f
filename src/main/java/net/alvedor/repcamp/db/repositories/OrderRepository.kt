/*
 * Stores sales orders in the SQLite table OrderHeaders and converts them to and from Order
 * objects, with child rows for lines, totals, taxes and related accounts. syncTransaction writes
 * whole orders received as server JSON inside one explicit transaction. add and the modify and set
 * methods write single headers or single columns. The find, get, getList and search methods read
 * headers back, either as Orders built by getValues or getValuesForView, or as open cursors that
 * the caller must close. Each method that runs SQL first reassigns the shared db field from
 * AppDelegate.db and skips its own SQL when that database is not open.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.CartController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.OrderHistoryFilter
import net.alvedor.repcamp.api.services.TotalTag
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Device
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.Order
import net.alvedor.repcamp.domain.company.OrderLinePOJO
import net.alvedor.repcamp.domain.company.OrderPOJO
import net.alvedor.repcamp.domain.company.OrderStatus
import net.alvedor.repcamp.domain.company.OrderTaxPOJO
import net.alvedor.repcamp.domain.company.OrderTotal
import net.alvedor.repcamp.domain.company.OrderTotalPOJO
import net.alvedor.repcamp.domain.company.OrderType
import net.alvedor.repcamp.domain.company.RelatedAccountPOJO
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Singleton whose only state is db. Each method re-reads AppDelegate.db before using it, so the
 * methods can be called in any order and none depends on an earlier call.
 */
object OrderRepository {

    /**
     * Shared handle that each SQL-running method overwrites with AppDelegate.db!!. A null
     * AppDelegate.db makes that !! throw, and because the field is lateinit, reading it before any
     * such assignment also throws.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Column list used by get and getList. id is aliased to _id, so anything reading these rows
     * must ask for _id, as getList does by passing itsForViewPurposes = true. Keep the names in
     * step with getValues, which reads columns by name.
     */
    private val allColumnsCursor = "id as _id, orderHeaderGUID," +
            "customerGUID,customerInformation,shippingAddress,paymentAddress," +
            "paymentMethod,repGUID,repInfo,status,currency,currencySymbol,currencyValue,type," +
            "contractGUID,comments,deliveryDate,created,updated,dateModified,dto,customerCode," +
            "customerName,ref,round,contactName,serverCode,serverCodePrefix,pdf,flag," +
            "pdfLast,paymentMethodCode,erpCode,taxCode,language,contactInformation,priceListCode," +
            "deviceInformation,taskGUID,isTaxExclude,hasEqualizationTax,cashDiscount," +
            "showTaxDocument,showImageDocument,isFromBulletin,bulletinGUID," +
            "bulletinCode,bulletinIsBillable,isFromProspect,opportunityGUID, costCenterCode," +
            " opportunityCode, originEntity, originEntityCode, isShippingAddressDifferent," +
            " aplicarKrTasa1, aplicarKrTasa2, languageUsedAtCatalog"

    /**
     * Narrower column list for the two search overloads, which read from the VSearchOrders view
     * rather than from the table. totalToPrint is included here but not in allColumnsCursor, and
     * it is what getValuesForView copies into Order.totalToPrint.
     */
    private val allColumnsForViewCursor = "id as _id, " +
            "customerGUID, " +
            "customerCode, " +
            "customerName, " +
            "comments, " +
            "orderHeaderGUID, " +
            "customerInformation, " +
            "repGUID, " +
            "repInfo, " +
            "serverCode, " +
            "serverCodePrefix, " +
            "status, " +
            "flag, " +
            "currency, " +
            "currencySymbol, " +
            "currencyValue, " +
            "type, " +
            "dto, " +
            "cashDiscount, " +
            "isFromBulletin, " +
            "opportunityGUID, " +
            "created, " +
            "updated, " +
            "dateModified, " +
            "totalToPrint"


    /**
     * Stores a batch of orders given as a JSON array, one OrderPOJO per element, and writes the
     * header, lines, totals, taxes and related accounts for each. All of it runs in one
     * transaction: any exception rolls back the whole batch and is rethrown. If the database is
     * closed, nothing is written and no error is raised.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            // IMMEDIATE takes the write lock when the transaction begins, so the header and child
            // writes of the whole batch happen under one lock. This raw statement is paired with
            // the COMMIT or ROLLBACK executed below.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {
            for (it in dataArray) {
                // A new Gson instance fills OrderPOJO from each element. The nested customer,
                // contact, address, device, line, total, tax and related-customer data is read
                // separately from the raw JsonObject, by key.
                val orderPOJO = Gson().fromJson<OrderPOJO>(it, OrderPOJO::class.java)
                // insert pedidos
                val values = ContentValues()
                values.put("id", orderPOJO.id)
                values.put("orderHeaderGUID", orderPOJO.orderHeaderGUID)
                values.put("customerGUID", orderPOJO.customerGUID)
                values.put("customerCode", orderPOJO.customerCode)
                values.put("customerName", orderPOJO.customerName)
                // The raw customer_info object is stored as JSON text. When the key is missing or
                // JSON null, an empty Account serialized with toJSON is stored instead, so
                // getValues always finds parseable text. contact_info and device_information
                // follow the same rule with Contact and Device.
                values.put(
                    "customerInformation",
                    if (it.asJsonObject.has("customer_info") && !it.asJsonObject.get("customer_info").isJsonNull) {
                        it.asJsonObject.get("customer_info").toString()
                    } else {
                        Account().toJSON().toString()
                    }
                )
                values.put(
                    "contactInformation",
                    if (it.asJsonObject.has("contact_info") && !it.asJsonObject.get("contact_info").isJsonNull) {
                        it.asJsonObject.get("contact_info").toString()
                    } else {
                        Contact().toJSON(true).toString()
                    }
                )
                values.put("dto", orderPOJO.discount)
                values.put("cashDiscount", orderPOJO.cashDiscount)
                // The address object gets the order's customerGUID added as a property before it
                // is stored, so the saved JSON carries the owner's GUID alongside the address
                // fields. A missing or null address becomes an empty Address serialized with
                // toJSON; shipping_address below is handled the same way.
                if (it.asJsonObject.has("payment_address") && !it.asJsonObject.get("payment_address").isJsonNull) {
                    val paymentAddress = it.asJsonObject.get("payment_address").asJsonObject
                    paymentAddress.addProperty("customerGUID", orderPOJO.customerGUID)
                    values.put("paymentAddress", paymentAddress.toString())
                } else {
                    values.put("paymentAddress", Address().toJSON().toString())
                }
                if (it.asJsonObject.has("shipping_address") && !it.asJsonObject.get("shipping_address").isJsonNull) {
                    val shipAddress = it.asJsonObject.get("shipping_address").asJsonObject
                    shipAddress.addProperty("customerGUID", orderPOJO.customerGUID)
                    values.put("shippingAddress", shipAddress.toString())
                } else {
                    values.put("shippingAddress", Address().toJSON().toString())
                }
                values.put("paymentMethodCode", orderPOJO.paymentMethodCode)
                values.put("paymentMethod", orderPOJO.paymentMethod)
                values.put("repGUID", orderPOJO.repGUID)
                values.put("repInfo", orderPOJO.repInfo)
                // Status is forced to OrderStatus.sent for every synced order, whatever status the
                // JSON carries.
                values.put("status", OrderStatus.sent.value)
                values.put("currency", orderPOJO.currency)
                values.put("round", orderPOJO.round)
                values.put("currencySymbol", orderPOJO.currencySymbol)
                values.put("currencyValue", orderPOJO.currencyValue)
                values.put("contractGUID", orderPOJO.contractGUID)
                values.put("type", orderPOJO.type)
                values.put("language", orderPOJO.language)
                values.put("languageUsedAtCatalog", orderPOJO.languageUsedAtCatalog)
                values.put("comments", orderPOJO.comments)
                values.put("ref", orderPOJO.ref)
                values.put("deliveryDate", orderPOJO.deliveryDate)
                values.put("serverCode", orderPOJO.serverCode)
                values.put("serverCodePrefix", orderPOJO.serverCodePrefix)
                values.put("pdf", orderPOJO.pdf)
                values.put("pdfLast", orderPOJO.pdfLast)
                values.put("flag", orderPOJO.flag)
                values.put("erpCode", orderPOJO.erpCode)
                values.put(
                    "deviceInformation",
                    if (it.asJsonObject.has("device_information") && !it.asJsonObject.get("device_information").isJsonNull) {
                        it.asJsonObject.get("device_information").toString()
                    } else {
                        Device().toJSON().toString()
                    }
                )
                values.put("isTaxExclude", orderPOJO.isTaxExclude)
                values.put("hasEqualizationTax", orderPOJO.hasEqualizationTax)
                values.put("showTaxDocument", orderPOJO.showTaxDocument)
                values.put("aplicarKrTasa1", orderPOJO.aplicarKrTasa1)
                values.put("aplicarKrTasa2", orderPOJO.aplicarKrTasa2)
                values.put("showImageDocument", orderPOJO.showImageDocument)
                values.put("isFromBulletin", orderPOJO.isFromBulletin)
                values.put("bulletinGUID", orderPOJO.bulletinGUID)
                values.put("bulletinCode", orderPOJO.bulletinCode)
                values.put("bulletinIsBillable", orderPOJO.bulletinIsBillable)
                values.put("isFromProspect", orderPOJO.isFromProspect)
                values.put("opportunityCode", orderPOJO.opportunityCode)
                values.put("opportunityGUID", orderPOJO.opportunityGUID)
                values.put("originEntity", orderPOJO.originEntity)
                values.put("originEntityCode", orderPOJO.originEntityCode)
                values.put("taskGUID", orderPOJO.taskGUID)
                values.put("priceListCode", orderPOJO.priceListCode)
                values.put("costCenterCode", orderPOJO.costCenterCode)
                values.put("created", orderPOJO.created)
                values.put("updated", orderPOJO.updated)
                values.put("dateModified", orderPOJO.dateModified)

                // replace is SQLite INSERT OR REPLACE: a row that conflicts on a unique key is
                // deleted and written again. Columns not put above, such as contactName and
                // isShippingAddressDifferent, therefore end up with their defaults instead of
                // keeping their earlier values.
                db.replace("OrderHeaders", null, values)
                // insert lineas
                val orderLines = it.asJsonObject.get("lines")
                if (!orderLines.isJsonNull && orderLines.asJsonArray.size() > 0) {
                    for (lineValue in orderLines.asJsonArray) {
                        val linePOJO = Gson().fromJson<OrderLinePOJO>(
                            lineValue,
                            OrderLinePOJO::class.java
                        )
                        val lineValues = ContentValues()
                        lineValues.put("id", linePOJO.id)
                        lineValues.put("orderInternalID", orderPOJO.id)
                        lineValues.put("relatedLine", linePOJO.relatedLine)
                        lineValues.put("orderHeaderGUID", orderPOJO.orderHeaderGUID)
                        lineValues.put("productGUID", linePOJO.productGUID)
                        lineValues.put("code", linePOJO.code)
                        lineValues.put("name", linePOJO.name)
                        lineValues.put("description", linePOJO.description)
                        lineValues.put("manufacturer", linePOJO.manufacturer)
                        lineValues.put("category", linePOJO.category)
                        // Stock-unit values go to unit and quantity, and billing-unit values go to
                        // unit2 and quantity2. The served and canceled quantities use the same
                        // pairing.
                        lineValues.put("unit", linePOJO.unitStock)
                        lineValues.put("unit2", linePOJO.unitBilling)
                        lineValues.put("quantity", linePOJO.quantityStock)
                        lineValues.put("quantity2", linePOJO.quantityBilling)
                        lineValues.put("quantityServed", linePOJO.quantityStockServed)
                        lineValues.put("quantityServed2", linePOJO.quantityBillingServed)
                        lineValues.put("quantityCanceled", linePOJO.quantityStockCanceled)
                        lineValues.put("quantityCanceled2", linePOJO.quantityBillingCanceled)
                        lineValues.put("workUnit", linePOJO.workUnit)
                        lineValues.put("cost", linePOJO.cost)
                        lineValues.put("priceListCode", linePOJO.priceListCode)
                        lineValues.put("priceListInfo", linePOJO.priceList)
                        lineValues.put("price", linePOJO.unitPrice)
                        lineValues.put("dto", linePOJO.discount1)
                        lineValues.put("dto2", linePOJO.discount2)
                        lineValues.put("dto3", linePOJO.discount3)
                        lineValues.put("dtoDesc", linePOJO.discountDescription)
                        lineValues.put("finalUnitPrice", linePOJO.finalUnitPrice)
                        lineValues.put("subTotal", linePOJO.subTotal)
                        lineValues.put("total", linePOJO.total)
                        lineValues.put("krTasa1", linePOJO.krTasa1)
                        lineValues.put("krTasa2", linePOJO.krTasa2)
                        lineValues.put("status", linePOJO.status)
                        lineValues.put("kr_commercialCard", linePOJO.krCommercialCard)
                        lineValues.put("kr_commercialCardDto", linePOJO.krCommercialCardDto)
                        lineValues.put("prodIsService", linePOJO.productIsService)
                        lineValues.put("kr_quantityPresen", linePOJO.krQuantityPresen)
                        lineValues.put("kr_quantityPresenDesc", linePOJO.krQuantityPresenDesc)
                        lineValues.put("kr_isMatDep", linePOJO.krIsMatDep)
                        lineValues.put("kr_isMatFactEnt", linePOJO.krIsMatFactEnt)
                        lineValues.put("kr_quantityEntrega", linePOJO.krQuantityEntrega)
                        lineValues.put("kr_albRelated", linePOJO.krAlbRelated)
                        lineValues.put("kr_productType", linePOJO.krProductType)
                        lineValues.put("kr_prodIsVarious", linePOJO.krProdIsVarious)
                        lineValues.put("modifiedPrice", linePOJO.modifiedPrice)
                        lineValues.put("originalPrice", linePOJO.originalPrice)
                        lineValues.put("originaldto1", linePOJO.originalDiscount1)
                        lineValues.put("originaldto2", linePOJO.originalDiscount2)
                        lineValues.put("originaldto3", linePOJO.originalDiscount3)
                        lineValues.put("originaldtoDesc", linePOJO.originalDiscountDescription)
                        lineValues.put("originalFinalUnitPrice", linePOJO.originalFinalUnitPrice)
                        lineValues.put("originalSubTotal", linePOJO.originalSubTotal)
                        lineValues.put("originalTotal", linePOJO.originalTotal)
                        lineValues.put("length", linePOJO.length)
                        lineValues.put("heigth", linePOJO.heigth)
                        lineValues.put("width", linePOJO.width)
                        lineValues.put("diameter", linePOJO.diameter)
                        lineValues.put("thickness", linePOJO.thickness)
                        lineValues.put("weight", linePOJO.weight)
                        lineValues.put("chk_length", linePOJO.chk_length)
                        lineValues.put("chk_heigth", linePOJO.chk_heigth)
                        lineValues.put("chk_width", linePOJO.chk_width)
                        lineValues.put("chk_diameter", linePOJO.chk_diameter)
                        lineValues.put("chk_thickness", linePOJO.chk_thickness)
                        lineValues.put("chk_weight", linePOJO.chk_weight)
                        lineValues.put("taxCode", linePOJO.taxCode)
                        lineValues.put("taxDesc", linePOJO.description)
                        lineValues.put("taxRate", linePOJO.taxRate)
                        lineValues.put("taxPercentagerq", linePOJO.equalizationTax)
                        lineValues.put("taxType", linePOJO.taxType)
                        // tax_info is kept as raw JSON text. When it is missing or null, an empty
                        // Tax serialized with toJSON is stored instead.
                        if (lineValue.asJsonObject.has("tax_info") && !lineValue.asJsonObject.get("tax_info").isJsonNull) {
                            lineValues.put("taxInfo", lineValue.asJsonObject.get("tax_info").asJsonObject.toString())
                        } else {
                            lineValues.put("taxInfo", Tax().toJSON().toString())
                        }
                        // priceFactor becomes 1.0 when kr_price_factor is missing, JSON null or
                        // exactly 0.0, so the stored factor is never zero. For example, 0.0 is
                        // stored as 1.0 and 1.25 is stored as 1.25.
                        lineValues.put("priceFactor", if(lineValue.asJsonObject.has("kr_price_factor") && !lineValue.asJsonObject.get("kr_price_factor").isJsonNull && lineValue.asJsonObject.get("kr_price_factor").asDouble != 0.0)
                                lineValue.asJsonObject.get("kr_price_factor").asDouble
                            else
                                1.0)
                        lineValues.put("editable", linePOJO.editable)
                        lineValues.put("created", linePOJO.created)
                        lineValues.put("updated", linePOJO.updated)
                        lineValues.put("dateModified", linePOJO.sortOrder)
                        db.replace("OrderLines", null, lineValues)
                    }
                }
                // insert totales
                val totalsArray = it.asJsonObject.get("totals")
                // Totals are replaced as a set: this order's old rows are deleted before the new
                // ones are inserted. This happens only when the array has entries, so an empty
                // totals array leaves the previous totals in place.
                if (!totalsArray.isJsonNull && totalsArray.asJsonArray.size() > 0) {
                    db.delete(
                        "OrderTotals",
                        "orderInternalID=?",
                        arrayOf(orderPOJO.id)
                    )
                    for (totValue in totalsArray.asJsonArray) {
                        val tot = Gson().fromJson<OrderTotalPOJO>(
                            totValue,
                            OrderTotalPOJO::class.java
                        )
                        val totValues = ContentValues()
                        // The total's GUID becomes the row id. orderInternalID links the row to
                        // the header, and getValues queries totals by that column.
                        totValues.put("id", tot.GUID)
                        totValues.put("orderInternalID", orderPOJO.id)
                        totValues.put("orderHeaderGUID", orderPOJO.orderHeaderGUID)
                        totValues.put("sorting", tot.sorting)
                        totValues.put("description", tot.description)
                        totValues.put("code", tot.code)
                        totValues.put("valueText", tot.valueText)
                        totValues.put("value", tot.value)
                        db.replace("OrderTotals", null, totValues)
                    }
                }
                // insert taxes
                val taxesArray = it.asJsonObject.get("taxes")
                // Taxes follow the same rule as totals: old rows for the order are deleted and new
                // ones inserted, but only when the array is non-empty.
                if (!taxesArray.isJsonNull && taxesArray.asJsonArray.size() > 0) {
                    db.delete(
                        "OrderTaxes",
                        "orderInternalID=?",
                        arrayOf(orderPOJO.id)
                    )
                    for (taxValue in taxesArray.asJsonArray) {
                        val taxe = Gson().fromJson<OrderTaxPOJO>(
                            taxValue,
                            OrderTaxPOJO::class.java
                        )
                        val taxeValues = ContentValues()
                        taxeValues.put("id", taxe.GUID)
                        taxeValues.put("orderInternalID", orderPOJO.id)
                        taxeValues.put("orderHeaderGUID", orderPOJO.orderHeaderGUID)
                        taxeValues.put("type", taxe.type)
                        taxeValues.put("code", taxe.code)
                        taxeValues.put("description", taxe.description)
                        taxeValues.put("base", taxe.base)
                        taxeValues.put("baseText", taxe.baseText)
                        taxeValues.put("rate",taxe.rate)
                        taxeValues.put("rateText", taxe.rateText)
                        taxeValues.put("value", taxe.value)
                        taxeValues.put("valueText", taxe.valueText)
                        taxeValues.put("hasEqualizationTax", taxe.hasEqualizationTax)
                        taxeValues.put("equalizationValue", taxe.equalizationValue)
                        taxeValues.put("equalizationValueText", taxe.equalizationValueText)
                        taxeValues.put("equalizationRate", taxe.equalizationRate)
                        taxeValues.put("equalizationRateText", taxe.equalizationRateText)
                        taxeValues.put("sorting", taxe.sorting)
                        db.replace("OrderTaxes", null, taxeValues)
                    }
                }
                // Unlike totals and taxes, related accounts are always cleared first, so an empty
                // or null related_customers array leaves the order with none. These rows are keyed
                // by the entity type and orderHeaderGUID, not by the local id.
                db.delete(
                    "RelatedAccounts",
                    "entity=? AND entityGUID=?",
                    arrayOf(Entity.order.stringValue, orderPOJO.orderHeaderGUID)
                )
                // insert related-accounts
                val relAccounts = it.asJsonObject.get("related_customers")
                if (!relAccounts.isJsonNull && relAccounts.asJsonArray.size() > 0) {
                    for (acValue in relAccounts.asJsonArray) {
                        val acc = Gson().fromJson<RelatedAccountPOJO>(
                            acValue,
                            RelatedAccountPOJO::class.java
                        )
                        val accValues = ContentValues()
                        accValues.put("entity", Entity.order.stringValue)
                        accValues.put("entityGUID", orderPOJO.orderHeaderGUID)
                        accValues.put("accountGUID", acc.accountGUID)
                        accValues.put("accountCode", acc.accountCode)
                        accValues.put("relation", acc.relation)
                        db.replace("RelatedAccounts", null, accValues)
                    }
                }
            }
            // The commit is reached only after every element has been written. The catch wraps the
            // whole loop, so one failing element discards the entire batch.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Rolling back before rethrowing ends the open transaction and lets the caller see
                // the original exception.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /**
     * Creates or overwrites a local order header from objects chosen in the app. The account,
     * addresses and rep are stored as their toJSON text, and the device as Gson output. Because it
     * uses replace, calling it with an existing id rewrites the whole row and drops columns not
     * put here, such as orderHeaderGUID, serverCode and comments. Does nothing if the database is
     * closed.
     */
    fun add(
        id: String,
        account: Account,
        discount: Double,
        cashDiscount: Double,
        paymentAddress: Address,
        shippingAddress: Address,
        paymentMethod: String,
        user: Rep,
        status: Int,
        currency: String,
        round: String,
        currencySymbol: String,
        currencyValue: Double,
        contractGUID: String,
        paymentMethodCode: String,
        hasEqualizationTax: Int,
        isTaxExclude: Int,
        type: OrderType,
        language: String,
        languageUsedAtcatalog: String,
        priceListCode: String? = null,
        device: Device,
        showImageDocument: Int,
        showTaxDocument: Int,
        opportunityGUID: String? = null,
        opportunityCode: String? = null,
        originEntity: Entity? = null,
        originEntityCode: String? = null,
        taskGUID: String,
        isFromProspect: Int,
        costCenterCode: String? = null,
        isShippingAddressDifferent: Int = 1,
        aplicarKrTasa1: Int,
        aplicarKrTasa2: Int
    ) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("id", id)
            values.put("customerGUID", account.GUID)
            values.put("customerCode", account.code)
            // customerName is built with separateTextBy from the fiscal and commercial names,
            // using "|". modifyAccountInformation builds it the same way, so the two must change
            // together.
            values.put(
                "customerName",
                (account.fiscalName).separateTextBy(account.commercialName, "|")
            )
            values.put("customerInformation", account.toJSON().toString())
            values.put("dto", discount)
            values.put("cashDiscount", cashDiscount)
            values.put("paymentAddress", paymentAddress.toJSON().toString())
            values.put("shippingAddress", shippingAddress.toJSON().toString())
            values.put("paymentMethod", paymentMethod)
            values.put("repGUID", user.GUID)
            values.put("repInfo", user.toJSON().toString())
            values.put("status", status)
            values.put("currency", currency)
            values.put("round", round)
            values.put("currencySymbol", currencySymbol)
            values.put("currencyValue", currencyValue)
            values.put("contractGUID", contractGUID)
            values.put("paymentMethodCode", paymentMethodCode)
            values.put("hasEqualizationTax", hasEqualizationTax)
            values.put("isTaxExclude", isTaxExclude)
            values.put("type", type.value)
            values.put("language", language)
            // The key is spelled languageUsedAtcatalog here, while other methods use
            // languageUsedAtCatalog. SQLite column names are case-insensitive, so both reach the
            // same column.
            values.put("languageUsedAtcatalog", languageUsedAtcatalog)
            values.put("priceListCode", priceListCode)
            values.put("deviceInformation", Gson().toJson(device))
            values.put("showImageDocument", showImageDocument)
            values.put("showTaxDocument", showTaxDocument)
            values.put("opportunityGUID", opportunityGUID)
            values.put("opportunityCode", opportunityCode)
            values.put("originEntity", originEntity?.stringValue)
            values.put("originEntityCode", originEntityCode)
            values.put("taskGUID", taskGUID)
            values.put("isFromProspect", isFromProspect)
            values.put("costCenterCode", costCenterCode)
            values.put("isShippingAddressDifferent", isShippingAddressDifferent)
            values.put("aplicarKrTasa1", aplicarKrTasa1)
            values.put("aplicarKrTasa2", aplicarKrTasa2)
            // created and updated use dateToString's default format, and getValues parses them
            // with RFC3339Format. dateModified uses yyyyMMddHHmmss, which is what getValues
            // parses, what numberForThisMonth matches by prefix, and what the search date bounds
            // compare against as text.
            values.put("created", Date().dateToString())
            values.put("updated", Date().dateToString())
            values.put(
                "dateModified",
                Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format)
            )
            db.replace("OrderHeaders", null, values)
        }
    }

    /**
     * Loads the header with this local id, or returns null. Lines, totals and current stock are
     * fetched only when their flags are set.
     */
    fun findByOrderID(orderID: String, pullLines: Boolean = false, pullTotals: Boolean = false, pullCurrentStock: Boolean = false): Order? =
        findMethod("id", orderID, pullLines, pullTotals, pullCurrentStock)

    /**
     * Same lookup, but by bulletinGUID, the link written by modifyWorkOrderValues. If several
     * headers share that GUID, only the first row returned is used.
     */
    fun findByWorkOrderID(workOrderID: String, pullLines: Boolean = false, pullTotals: Boolean = false, pullCurrentStock: Boolean = false): Order? =
        findMethod("bulletinGUID", workOrderID, pullLines, pullTotals, pullCurrentStock)

    /**
     * column is placed into the SQL as text and value is bound as an argument, so only the literal
     * column names passed by the two finders are expected. Returns null when the database is
     * closed or no row matches. Otherwise the first row goes through getValues, which reads the
     * plain id column because SELECT * has no _id alias.
     */
    private fun findMethod(column: String, value: String, pullLines: Boolean = false, pullTotals: Boolean = false, pullCurrentStock: Boolean = false): Order? {
        var order: Order? = null
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT * FROM OrderHeaders WHERE $column = ?",
                arrayOf(value)
            )
            if (cursor.moveToFirst()) {
                order = getValues(
                    cursor,
                    pullLines,
                    pullTotals,
                    pullCurrentStock
                )
            }
            cursor.close()
        }
        return order
    }

    /**
     * Returns orders created from the start of fromDate's day to the end of toDate's day, oldest
     * first, each loaded with lines and totals. created is compared as a string, so it must be
     * stored in the same format dateToString produces here.
     */
    fun getForReportHTML(
        fromDate: Date,
        toDate: Date,
        orderType: OrderType? = null,
        isFromBulletin: Boolean = false,
        pullLines: Boolean = false,
        pullTotals: Boolean = false
    ): ArrayList<Order> {
        val orders = ArrayList<Order>()
        var query =
            "SELECT * FROM OrderHeaders WHERE created >= '${fromDate.dateAtStartOfDay().dateToString()}' AND created <= '${toDate.dateAtEndOfDay().dateToString()}' AND status <> 0"
        // Filtering by type also excludes orders that come from a work order. If isFromBulletin is
        // true at the same time, the two conditions contradict and no rows come back. With neither
        // filter, every type is returned, work orders included.
        if (orderType != null) {
            query += " AND type = ${orderType.value} "
            query += " AND ( isFromBulletin IS NULL OR isFromBulletin = 0 ) "
        }
        if (isFromBulletin) {
            query += " AND isFromBulletin = 1 "
        }
        query += " ORDER BY created"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(
                query,
                null
            )
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Each row is read with lines and totals switched on. That means several extra
                    // queries per order through the line, total, tax and related-account
                    // repositories, so wide date ranges multiply the work.
                    orders.add(
                        getValues(
                            cursor,
                            true,
                            true
                        )
                    )
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return orders
    }

    /**
     * Deletes the header, then its lines, totals and taxes through the other repositories, all
     * keyed by the same local id. The three child deletes sit outside the isOpen check and run in
     * every case.
     */
    fun remove(orderID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete(
                "OrderHeaders",
                "id=?",
                arrayOf("$orderID")
            )
        }
        OrderLineRepository.removeAllFromOrder(orderID)
        OrderTotalRepository.removeAllFromOrder(orderID)
        OrderTaxRepository.removeAllFromOrder(orderID)
    }

    /**
     * Overwrites comments, ref, deliveryDate and type in a single update. Here type is passed as
     * text, while modifyType stores OrderType.value. An id with no row updates nothing.
     */
    fun addInformation(
        id: String,
        comments: String,
        ref: String,
        deliveryDate: String,
        type: String
    ) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("comments", comments)
            values.put("ref", ref)
            values.put("deliveryDate", deliveryDate)
            values.put("type", type)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    /**
     * Changes only the catalog language. getCatalogLanguage reads it back, with "en" as its
     * default.
     */
    fun modifyCatalogLanguage(id: String, catalogLanguage: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("languageUsedAtCatalog", catalogLanguage)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    fun modifyShowTaxDocument(id: String, showTaxDocument: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("showTaxDocument", showTaxDocument)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Writes the flag that getValues reads into order.aplicarKrTasa1. aplicarTasa2 below does the
     * same for the second column.
     */
    fun aplicarTasa1(id: String, aplicarTasa1: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("aplicarKrTasa1", aplicarTasa1)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    fun aplicarTasa2(id: String, aplicarTasa2: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("aplicarKrTasa2", aplicarTasa2)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Writes isShippingAddressDifferent, which add also sets. syncTransaction does not put this
     * column, so its replace resets it.
     */
    fun modifyIsShippingAddressDifferent(id: String, isShippingAddressDifferent: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("isShippingAddressDifferent", isShippingAddressDifferent)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Returns "en" when the database is closed, the id has no row, or the column is null.
     */
    fun getCatalogLanguage(id: String): String {
        db = AppDelegate.db!!
        var catalogLanguage = "en"
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT languageUsedAtCatalog FROM OrderHeaders WHERE id=?",
                arrayOf(id)
            )
            if (cursor.moveToFirst()) {
                catalogLanguage = cursor.getString("languageUsedAtCatalog") ?: "en"
            }
            cursor.close()
        }
        return catalogLanguage
    }


    /**
     * The column name comes from type.value, so every AddressType value must name an address
     * column of OrderHeaders. The address is stored as its toJSON text, the same form getValues
     * parses back into an Address.
     */
    fun modifyAddress(id: String, address: Address, type: AddressType) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put(type.value, address.toJSON().toString())
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    fun modifyShowImageDocument(id: String, show: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("showImageDocument", show)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Marks the order as coming from a work order. Setting isFromBulletin to 1 hides it from get,
     * getList and both search overloads, and makes it findable through findByWorkOrderID.
     */
    fun modifyWorkOrderValues(
        id: String,
        bulletinGUID: String,
        bulletinCode: String,
        bulletinIsBillable: Boolean = true
    ) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("isFromBulletin", 1)
            values.put("bulletinGUID", bulletinGUID)
            values.put("bulletinCode", bulletinCode)
            values.put("bulletinIsBillable", if (bulletinIsBillable) 1 else 0)

            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Returns the Account stored as JSON for the order. A closed database, a missing row, a null
     * column, or text for which GeneralUtils.parseJSON gives null all produce a fresh empty
     * Account rather than null.
     */
    fun getAccountInformation(id: String): Account {
        var account = Account()
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT customerInformation FROM OrderHeaders WHERE id=?",
                arrayOf(id)
            )
            if (cursor.moveToFirst()) {
                val customerInformation = cursor.getString("customerInformation")
                customerInformation?.let {
                    GeneralUtils.parseJSON(it)?.let { json ->
                        account = Account(json)
                    }
                }
            }
            cursor.close()
        }
        return account
    }

    /**
     * Moves the order to another account. The GUID, code, display name and full JSON are written
     * in one update, so the separate columns and customerInformation stay consistent with each
     * other.
     */
    fun modifyAccountInformation(orderID: String, account: Account) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("customerGUID", account.GUID)
            values.put("customerCode", account.code)
            values.put(
                "customerName",
                (account.fiscalName).separateTextBy(account.commercialName, "|")
            )
            values.put("customerInformation", account.toJSON().toString())
            db.update("OrderHeaders", values, "id=?", arrayOf(orderID))
        }
    }

    /**
     * flag is the text that search's serverStatus filter compares against. modifyType also writes
     * it.
     */
    fun setFlag(id: String, flag: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("flag", flag)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    /**
     * Only contactName is written by this method.
     */
    fun addSignature(id: String, contactName: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("contactName", contactName)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * The date text should use yyyyMMddHHmmss. getValues parses dateModified with that format, and
     * the text comparisons in search and numberForThisMonth depend on it.
     */
    fun modifyClosingDate(id: String, date: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("dateModified", date)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    /**
     * type names the column to write and is passed to ContentValues as given, so any header column
     * can be set to a text value this way.
     */
    fun modifyText(id: String, value: String, type: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put(type, value)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Each map key is a column name, and all pairs go into one update, so they change together. An
     * empty map leaves ContentValues empty, and SQLiteDatabase.update throws on empty values.
     */
    fun modifyTexts(id: String, hashMap: HashMap<String, String>) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            for (key in hashMap.keys) {
                values.put(key, hashMap[key])
            }
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * The order type and the flag are written in the same update.
     */
    fun modifyType(id: String, type: OrderType, flag: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("type", type.value)
            values.put("flag", flag)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    fun modifyHasEqualizationTax(id: String, hasEqualizationTax: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("hasEqualizationTax", hasEqualizationTax)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    fun modifyIsTaxExclude(id: String, isTaxExclude: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("isTaxExclude", isTaxExclude)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Stores a task link. updateLocalTaskIDWithServerID later rewrites it when a local task GUID
     * is swapped for the server's.
     */
    fun modifyTask(id: String, taskGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("taskGUID", taskGUID)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Only a stored value of exactly 1 counts as tax-excluded. Zero, null, any other number, a
     * missing row or a closed database all give false.
     */
    fun isOrderTaxExcluded(id: String): Boolean {
        db = AppDelegate.db!!
        var isTaxExclude = 0
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT isTaxExclude FROM OrderHeaders WHERE id=?",
                arrayOf(id)
            )
            if (cursor.moveToFirst()) {
                isTaxExclude = cursor.getInt("isTaxExclude") ?: 0
            }
            cursor.close()
        }
        return isTaxExclude == 1
    }

    // Get order type by ID
    fun getType(id: String): OrderType {
        // Maps the stored type to order only when it equals OrderType.order.value, and to quote
        // for every other number. A missing row or closed database leaves 0, which goes through
        // the same test. getValues maps the type with a literal 0 instead.
        db = AppDelegate.db!!
        var orderType = 0
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT type as orderType FROM OrderHeaders WHERE id=?",
                arrayOf(id)
            )
            if (cursor.moveToFirst()) {
                orderType = cursor.getInt("orderType") ?: 0
            }
            cursor.close()
        }
        return if (orderType == OrderType.order.value) {
            OrderType.order
        } else {
            OrderType.quote
        }
    }

    /**
     * Links the order to an opportunity. updateLocalOpportunityIDWithServerID later replaces the
     * GUID across all headers that hold it.
     */
    fun updateOpportunity(id: String, opportunityGUID: String, code: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("opportunityGUID", opportunityGUID)
            values.put("opportunityCode", code)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Returns null on a closed database, a missing row or a null column, unlike the other
     * single-value getters here, which fall back to a default.
     */
    fun getPriceListCodeFromOrder(orderID: String): String? {
        db = AppDelegate.db!!
        var priceListCode: String? = null
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT priceListCode FROM OrderHeaders WHERE id=?",
                arrayOf(orderID)
            )
            if (cursor.moveToFirst()) {
                priceListCode = cursor.getString("priceListCode")
            }
            cursor.close()
        }
        return priceListCode
    }

    /**
     * The prefix and number are joined in SQL: prefix "A" and code 12 give "A12". If either part
     * is NULL, SQLite's || yields NULL and this method returns an empty string.
     */
    fun getServerCode(orderID: String): String {
        db = AppDelegate.db!!
        var serverCode = ""
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT serverCodePrefix || serverCode as serverCode FROM OrderHeaders WHERE id=?",
                arrayOf(orderID)
            )
            if (cursor.moveToFirst()) {
                serverCode = cursor.getString("serverCode") ?: ""
            }
            cursor.close()
        }
        return serverCode
    }

    /**
     * Counts headers of one type whose dateModified text starts with yyyymm. This relies on
     * dateModified being stored as yyyyMMddHHmmss, whose first six characters are the year and
     * month.
     */
    fun numberForThisMonth(yyyymm: String, type: String): Int {
        db = AppDelegate.db!!
        var number = 0
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT COUNT(*) AS number FROM OrderHeaders WHERE dateModified LIKE ? AND type=?",
                arrayOf("$yyyymm%", type)
            )
            if (cursor.moveToFirst()) {
                number = cursor.getInt("number") ?: 0
            }
            cursor.close()
        }
        return number
    }

    /**
     * Because the query is SELECT 1 with LIMIT 1, this returns 1 when at least one header has
     * status 1 and 0 otherwise, not the number of such headers.
     */
    fun countItemsToUpload(): Int {
        var number = 0
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT 1 AS num FROM OrderHeaders WHERE status=1 LIMIT 1",
                null
            )
            if (cursor.moveToFirst()) {
                number = cursor.getInt("num") ?: 0
            }
            cursor.close()
        }
        return number
    }

    /**
     * Same yes-or-no check as countItemsToUpload, but for status 0.
     */
    fun countExistingDrafts(): Int {
        db = AppDelegate.db!!
        var number = 0
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT 1 AS num FROM OrderHeaders WHERE status=0 LIMIT 1",
                null
            )
            if (cursor.moveToFirst()) {
                number = cursor.getInt("num") ?: 0
            }
            cursor.close()
        }
        return number
    }

    /**
     * Builds a query from the caller's clauses and returns an open cursor positioned on the first
     * row. Returns null when nothing matches or the database is closed. The caller must close any
     * cursor returned.
     */
    fun get(clauses: ArrayList<Clause>,
            order: String? = null,
            pullLines: Boolean = false,
            pullTotals: Boolean = false,
            take: Int? = null
    ): Cursor? {
        // When given, order replaces the default sort entirely and is inserted as SQL text. Its
        // columns can be qualified with the orderHeader alias.
        var orderClause = " ORDER BY ${order ?: "orderHeader.dateModified DESC"}"
        var whereClause = ""
        // Each clause's get() text is appended after WHERE 1=1, so every clause can begin with its
        // own connector, such as AND.
        for (clause in clauses) {
            whereClause += " ${clause.get()}"
        }
        // This filter is always appended, so orders that come from a work order never appear,
        // whatever the caller's clauses say.
        whereClause += " ${Clause("AND", "orderHeader.isFromBulletin='0'").get()}" // For not showing the orders which generate a work order
        // take becomes LIMIT n; null means no limit.
        var limitClause = if (take != null) " LIMIT $take" else ""
        val sql = "SELECT $allColumnsCursor FROM OrderHeaders orderHeader "+
                "WHERE 1=1 $whereClause $orderClause $limitClause"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(sql, null)
            // An empty result closes the cursor and returns null, so callers test for null rather
            // than calling getCount.
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Runs the same SQL as get, reads every row into an Order, and closes the cursor. Rows are
     * read with itsForViewPurposes = true because allColumnsCursor exposes the id as _id. Lines
     * and totals are not loaded.
     */
    fun getList(clauses: ArrayList<Clause>,
            order: String? = null,
            pullLines: Boolean = false,
            pullTotals: Boolean = false,
            take: Int? = null
    ): ArrayList<Order> {
        val completeList = ArrayList<Order>()
        var orderClause = " ORDER BY ${order ?: "orderHeader.dateModified DESC"}"
        var whereClause = ""
        for (clause in clauses) {
            whereClause += " ${clause.get()}"
        }
        whereClause += " ${Clause("AND", "orderHeader.isFromBulletin='0'").get()}" // For not showing the orders which generate a work order
        var limitClause = if (take != null) " LIMIT $take" else ""
        val sql =
            "SELECT $allColumnsCursor FROM OrderHeaders orderHeader " +
                    "WHERE 1=1 $whereClause $orderClause $limitClause"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(sql, null)
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    completeList.add(getValues(cursor, itsForViewPurposes = true))
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return completeList
    }

    /**
     * Order-history search over the VSearchOrders view, limited to rows whose repGUID is the
     * logged-in company user's GUID. The opportunity, account, server flags and user GUID are
     * bound as arguments, while the type, status and dates are written into the SQL text.
     */
    fun search(filter: OrderHistoryFilter, orderType: OrderType = OrderType.any): Cursor? {
        var sql = "SELECT " + allColumnsForViewCursor + " FROM VSearchOrders WHERE 1=1 "
        val args = ArrayList<String>()
        // Opportunity
        if (filter.opportunity != null) {
            sql += " AND opportunityGUID=? "
            args.add("${filter.opportunity!!.GUID}")
        }
        // Account
        if (filter.account != null) {
            sql += " AND customerGUID = ? "
            args.add("${filter.account!!.GUID}")
        }
        // Order Type
        if (orderType != OrderType.any) {
            sql += " AND type = " + orderType.value + " "
        }
        // Work Order - always false
        sql += " AND isFromBulletin='0' "
        // Status
        if (filter.status == OrderStatus.draft || filter.status == OrderStatus.closedNotSent || filter.status == OrderStatus.sent) {
            sql += " AND status = " + filter.status.value + " "
        } else if (filter.status == OrderStatus.notSync) {
            sql += " AND status IN (" + OrderStatus.draft.value + ", " + OrderStatus.closedNotSent.value + ") "
        }
        // Always should bring all except for the status -999
        sql += " AND status <> -999 "
        // Server Status
        if (!filter.serverStatus.isEmpty()) {
            // One server flag binds a single placeholder. Several flags build one ? each, so three
            // flags give IN (?,?,?) with three arguments added in the same order.
            if (filter.serverStatus.size == 1) {
                sql += " AND flag = ? "
                args.add("${filter.serverStatus.first()}")
            } else {
                sql += " AND flag IN (" + filter.serverStatus.joinToString(",") { "?" } + ") "
                args.addAll(filter.serverStatus.map { "$it" })
            }
        }
        // User GUID
        sql += " AND repGUID = ? "
        // The !! throws if no company is logged in.
        args.add("${LoginController.sharedInstance().loggedInCompany!!.companyUserGUID}")
        // Date From
        if (filter.from != null) {
            // Both date bounds are exclusive and compared as yyyyMMddHHmmss text against
            // dateModified. Text order matches time order here because every field, from year to
            // second, has a fixed width.
            sql += " AND dateModified > '" + filter.from!!.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "'"
        }
        // Date To
        if (filter.to != null) {
            sql += " AND dateModified < '" + filter.to!!.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "'"
        }
        // Search Text
        if (filter.text.isNotEmpty()) {
            // The search text is normalized by DBUtils.normalizeAccents and matched with
            // DBUtils.noAccentGLOB against the customer name, prefix, number and comments. The
            // last term also compares the prefix and number joined as one string, for codes typed
            // with their prefix.
            val text = DBUtils.normalizeAccents(filter.text)
            sql += " AND ("
            sql += " " + DBUtils.noAccentGLOB("customerName", text)
            sql += " OR " + DBUtils.noAccentGLOB("serverCodePrefix", text)
            sql += " OR " + DBUtils.noAccentGLOB("serverCode", text)
            sql += " OR " + DBUtils.noAccentGLOB("comments", text)
            sql += " OR " + DBUtils.noAccentGLOB("serverCodePrefix || serverCode", text)
            sql += ") "
        }
        // Sorting by update date
        sql += " ORDER BY updated DESC "
        db = AppDelegate.db!!
        if (db.isOpen) {
            // Arguments are bound in the order their placeholders were added above. The numeric
            // and date conditions are already part of the SQL text.
            val cursor = db.rawQuery(sql, args.toTypedArray())
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Searches only sent orders, excluding those that come from a work order, newest dateModified
     * first. It can be limited to one rep and to closing dates after from; a null repGUID searches
     * every rep. Unlike the filter overload, it has no upper date bound.
     */
    fun search(searchText: String, orderType: OrderType = OrderType.any, repGUID: String?, from: Date?): Cursor? {
        var sql = "SELECT " + allColumnsForViewCursor + " FROM VSearchOrders WHERE 1=1 "
        // Order Type
        if (orderType != OrderType.any) {
            sql += " AND type = " + orderType.value + " "
        }
        // Work Order - always false
        sql += " AND isFromBulletin='0' "
        // Just sent - Status
        sql += " AND status = " + OrderStatus.sent.value + " "
        // Date From
        if (from != null) {
            sql += " AND dateModified > '" + from.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "' "
        }
        // Rep GUID
        val args = ArrayList<String>()
        if (repGUID != null) {
            sql += " AND repGUID = ? "
            args.add(repGUID)
        }
        // Search Text
        if (searchText.isNotEmpty()) {
            val text = DBUtils.normalizeAccents(searchText)
            sql += " AND ("
            sql += " " + DBUtils.noAccentGLOB("customerName", text)
            sql += " OR " + DBUtils.noAccentGLOB("serverCodePrefix", text)
            sql += " OR " + DBUtils.noAccentGLOB("serverCode", text)
            sql += " OR " + DBUtils.noAccentGLOB("comments", text)
            sql += " OR " + DBUtils.noAccentGLOB("serverCodePrefix || serverCode", text)
            sql += ") "
        }
        // Sorting BY Closing Date
        sql += " ORDER BY dateModified DESC "
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(sql, args.toTypedArray())
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }


    /**
     * Returns every header that still points at the given customerGUID, as a cursor open on its
     * first row that the caller must close, or null when none exist.
     */
    fun getToUpdateServerAccountID(localAccountGUID: String): Cursor? {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT * FROM OrderHeaders orderHeader WHERE orderHeader.customerGUID=?",
                arrayOf(localAccountGUID)
            )
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }


    /**
     * Purges headers with status -999, the status both search overloads hide. Only OrderHeaders is
     * touched, unlike remove, which also clears lines, totals and taxes.
     */
    fun ordersMaintenance() {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.delete(
                "OrderHeaders",
                "status=?",
                arrayOf("-999")
            )
        }
    }

    /**
     * Joins headers with Customers on customerGUID; the clause and order texts are inserted as
     * SQL. SELECT * returns the columns of both tables, so names present in both, such as
     * customerGUID, appear twice in the cursor. An empty order adds no ORDER BY.
     */
    fun getRestricted(clauses: Array<Clause>, order: String): Cursor? {
        var whereClause = ""
        for (clause in clauses) {
            whereClause += " ${clause.get()}"
        }
        val orderClause =
            if (order.isNotEmpty())
                " ORDER BY $order"
            else
                ""
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT * FROM OrderHeaders orderHeader, Customers customer WHERE orderHeader.customerGUID=customer.customerGUID $whereClause $orderClause",
                null
            )
            if (cursor.moveToFirst()) {
                return cursor
            }
            cursor.close()
        }
        return null
    }

    /**
     * Records the server's reply for an uploaded order: the server GUID, the new status, and the
     * server code with its prefix, which getServerCode later joins.
     */
    fun setAsSent(
        id: String,
        orderHeaderGUID: String,
        status: String,
        internalCode: String,
        internalCodePre: String
    ) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("orderHeaderGUID", orderHeaderGUID)
            values.put("status", status)
            values.put("serverCode", internalCode)
            values.put("serverCodePrefix", internalCodePre)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    /**
     * Status -999 hides the header from both searches and lets ordersMaintenance delete it. Status
     * 1 and status 0 are the values countItemsToUpload and countExistingDrafts test for.
     */
    fun setStatus(id: String, status: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("status", status)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Copies an account's commercial conditions onto an existing header in one update. These are
     * among the columns add sets when the order is created.
     */
    fun setOrderConditionsForAccount(
        id: String,
        discount: Double,
        cashDiscount: Double,
        paymentMethodCode: String,
        paymentMethod: String,
        hasEqualizationTax: Int,
        isTaxExclude: Int
    ) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("dto", discount)
            values.put("cashDiscount", cashDiscount)
            values.put("paymentMethodCode", paymentMethodCode)
            values.put("paymentMethod", paymentMethod)
            values.put("hasEqualizationTax", hasEqualizationTax)
            values.put("isTaxExclude", isTaxExclude)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    /**
     * Every header that holds the local task GUID gets the server GUID, so all orders linked to
     * that task follow the change. If no header matches, nothing is updated.
     */
    fun updateLocalTaskIDWithServerID(localGUID: String, serverGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("taskGUID", serverGUID)
            db.update("OrderHeaders", values, "taskGUID=?", arrayOf(localGUID))
        }
    }

    /**
     * Same rewrite for opportunity GUIDs. The matching opportunityCode column is left as it is.
     */
    fun updateLocalOpportunityIDWithServerID(localGUID: String, serverGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("opportunityGUID", serverGUID)
            db.update("OrderHeaders", values, "opportunityGUID=?", arrayOf(localGUID))
        }
    }

    /**
     * Reads the whole cursor, starting from its first row, into Orders without closing it; the
     * caller keeps ownership. itsForViewPurposes defaults to true here, unlike in getValues, so
     * the cursor must carry an _id column like the ones get returns. Cursors from SELECT * need
     * false.
     */
    fun cursorToArrayList(
        register: Cursor,
        pullLines: Boolean = false,
        pullTotals: Boolean = false,
        pullCurrentStock: Boolean = false,
        itsForViewPurposes: Boolean = true
    ): ArrayList<Order> {
        val completeList = ArrayList<Order>()
        if (register.moveToFirst()) {
            while (!register.isAfterLast) {
                completeList.add(
                    getValues(
                        register,
                        pullLines,
                        pullTotals,
                        pullCurrentStock,
                        itsForViewPurposes
                    )
                )
                register.moveToNext()
            }
        }
        return completeList
    }

    /**
     * Builds one Order from the cursor's current row without moving the cursor. Each column is
     * copied only when non-null, so Order keeps its own defaults for nulls, and JSON columns fall
     * back to empty objects when null or unparseable. Related accounts are always loaded; lines
     * are loaded with pullLines, and totals, taxes and totalToPrint with pullTotals.
     */
    fun getValues(
        register: Cursor,
        pullLines: Boolean = false,
        pullTotals: Boolean = false,
        pullCurrentStock: Boolean = false,
        itsForViewPurposes: Boolean = false
    ): Order {
        val order = Order()
        // itsForViewPurposes picks the _id alias used by allColumnsCursor. Rows from SELECT * need
        // the default false so the real id column is read.
        var id = register.getString(if (itsForViewPurposes) "_id" else "id")
        if (id != null) {
            order.id = id
        }
        id = register.getString("orderHeaderGUID")
        if (id != null) {
            order.orderHeaderGUID = id
        }
        id = register.getString("customerGUID")
        if (id != null) {
            order.customerGUID = id
        }
        id = register.getString("customerCode")
        if (id != null) {
            order.customerCode = id
        }
        id = register.getString("customerName")
        if (id != null) {
            order.customerName = id
        }
        id = register.getString("customerInformation")
        order.customerInformation = if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Account(it)
                } ?: Account()
            else
                Account()
        id = register.getString("shippingAddress")
        order.shippingAddress = if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Address(it)
                } ?: Address()
            else
                Address()
        id = register.getString("paymentAddress")
        order.paymentAddress = if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Address(it)
                } ?: Address()
            else
                Address()
        register.getInt("isShippingAddressDifferent")?.let { order.isShippingAddressDifferent = it }
        id = register.getString("paymentMethod")
        if (id != null) {
            order.paymentMethod = id
        }
        id = register.getString("repGUID")
        if (id != null) {
            order.repGUID = id
        }
        id = register.getString("repInfo")
        order.repInfo = if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Rep(it)
                } ?: Rep()
            else
                Rep()
        // The integer status is turned into an OrderStatus by OrderStatus.getValue.
        register.getInt("status")?.let { order.status = OrderStatus.getValue(it) }
        id = register.getString("flag")
        if (id != null) {
            order.flag = id
        }
        id = register.getString("currency")
        if (id != null) {
            order.currency = id
        }
        id = register.getString("currencySymbol")
        if (id != null) {
            order.currencySymbol = id
        }
        register.getDouble("currencyValue")?.let { order.currencyValue = it }
        // A type of 0 becomes order, and every other number becomes quote.
        register.getInt("type")?.let { order.type = if (it == 0) OrderType.order else OrderType.quote }
        id = register.getString("contractGUID")
        if (id != null) {
            order.contractGUID = id
        }
        id = register.getString("comments")
        if (id != null) {
            order.comments = id
        }
        id = register.getString("deliveryDate")
        if (id != null) {
            order.deliveryDate = id
        }
        register.getDouble("dto")?.let { order.discount = it }
        register.getDouble("cashDiscount")?.let { order.cashDiscount = it }
        id = register.getString("ref")
        if (id != null) {
            order.ref = id
        }
        register.getInt("round")?.let { order.round = it }
        id = register.getString("contactName")
        if (id != null) {
            order.contactName = id
        }
        // serverCode is read as an Int while serverCodePrefix stays text. getServerCode joins the
        // two in SQL instead.
        register.getInt("serverCode")?.let { order.serverCode = it }
        id = register.getString("serverCodePrefix")
        if (id != null) {
            order.serverCodePrefix = id
        }
        id = register.getString("pdf")
        if (id != null) {
            order.pdf = id
        }
        id = register.getString("pdfLast")
        if (id != null) {
            order.pdfLast = id
        }
        id = register.getString("paymentMethodCode")
        if (id != null) {
            order.paymentMethodCode = id
        }
        id = register.getString("erpCode")
        if (id != null) {
            order.erpCode = id
        }
        id = register.getString("languageUsedAtCatalog")
        if (id != null) {
            order.languageUsedAtCatalog = id
        }
        id = register.getString("priceListCode")
        if (id != null) {
            order.priceListCode = id
        }
        id = register.getString("costCenterCode")
        if (id != null) {
            order.costCenterCode = id
        }
        id = register.getString("deviceInformation")
        if (id != null) {
            order.deviceInformation = id
        }
        register.getDate("created", DateFormat.RFC3339Format)?.let { order.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { order.updated = it }
        // dateModified is parsed as yyyyMMddHHmmss, the format add writes it in. created and
        // updated above use RFC3339Format.
        register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let {
            order.dateModified = it
        }
        register.getInt("isTaxExclude")?.let { order.isTaxExclude = it }
        register.getInt("hasEqualizationTax")?.let { order.hasEqualizationTax = it }
        register.getInt("showTaxDocument")?.let { order.showTaxDocument = it }
        register.getInt("aplicarKrTasa1")?.let { order.aplicarKrTasa1 = it }
        register.getInt("aplicarKrTasa2")?.let { order.aplicarKrTasa2 = it }
        register.getInt("showImageDocument")?.let { order.showImageDocument = it }
        id = register.getString("opportunityGUID")
        if (id != null) {
            order.opportunityGUID = id
        }
        id = register.getString("opportunityCode")
        if (id != null) {
            order.opportunityCode = id
        }
        // The originEntity text is turned back into an Entity by Entity.getValue; add stores the
        // entity's stringValue.
        id = register.getString("originEntity")
        if (id != null) {
            order.originEntity = Entity.getValue(id)
        }
        id = register.getString("originEntityCode")
        if (id != null) {
            order.originEntityCode = id
        }
        id = register.getString("taskGUID")
        if (id != null) {
            order.taskGUID = id
        }
        register.getInt("isFromBulletin")?.let { order.isFromBulletin = it }
        id = register.getString("bulletinGUID")
        if (id != null) {
            order.bulletinGUID = id
        }
        id = register.getString("bulletinCode")
        if (id != null) {
            order.bulletinCode = id
        }
        register.getInt("bulletinIsBillable")?.let { order.bulletinIsBillable = it }
        register.getInt("isFromProspect")?.let { order.isFromProspect = it }
        id = register.getString("contactInformation")
        order.contactInformation = if(id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Contact(it)
                } ?: Contact()
            else
                Contact()
        // Related Accounts
        order.relatedAccounts = RelatedAccountsRepository.get(Entity.order, order.id)
        // Lines are loaded twice: once as a list, with current stock if requested, and once as an
        // open cursor kept in order.linesCursor, which whoever holds the Order has to close. The
        // order id is quoted into the clause text rather than bound as an argument.
        if (pullLines) {
            order.lines = ArrayList()
            order.lines = OrderLineRepository.get(
                    arrayOf(
                        Clause(
                            "AND",
                            "orderline.orderInternalID = '${order.id}'"
                        )
                    ), pullCurrentStock = pullCurrentStock
                )
            order.linesCursor = OrderLineRepository.getCursor(
                    arrayOf(
                        Clause(
                            "AND",
                            "orderline.orderInternalID = '${order.id}'"
                        )
                    )
                )
        }
        // Totals and taxes are read sorted by their sorting column, and totalToPrint is then
        // looked up through CartController.
        if (pullTotals) {
            order.totals = ArrayList<OrderTotal>()
            order.taxes = ArrayList()
            order.totals = OrderTotalRepository.get(
                    arrayOf(
                        Clause(
                            "AND",
                            "ordertotal.orderInternalID='${order.id}'"
                        )
                    ), "ordertotal.sorting"
                )
            order.taxes = OrderTaxRepository.get(
                    arrayOf(
                        Clause(
                            "AND",
                            "ordertax.orderInternalID='${order.id}'"
                        )
                    ), "ordertax.sorting"
                )
            // Order Total Amount
            if (order.discount > 0 || order.cashDiscount > 0) {
                // When the header discount or cash discount is above zero, the printed total is
                // the subtotal after line and header discounts; otherwise it is the subtotal after
                // line discounts only. With dto 5 and cashDiscount 0 the first code is used; with
                // both at 0, the second. If no total with that code exists, totalToPrint keeps its
                // default.
                CartController.sharedInstance()
                    .findOrderTotalByCode(
                        order.id,
                        TotalTag.subtotalWithLineDiscHeaderDisc.stringValue
                    )?.let { total ->
                        order.totalToPrint = total.value
                    }
            } else {
                CartController.sharedInstance()
                    .findOrderTotalByCode(
                        order.id,
                        TotalTag.subtotalWithLineDiscount.stringValue
                    )?.let { total ->
                        order.totalToPrint = total.value
                    }
            }
        }
        return order
    }

    /**
     * Lighter mapping for rows built from allColumnsForViewCursor by the search overloads. It
     * reads only the list columns, parses only the customer and rep JSON, runs no child queries,
     * and takes totalToPrint directly from the view instead of through CartController. Pass
     * itsForViewPurposes = true for those rows, since they expose _id.
     */
    fun getValuesForView(
        register: Cursor,
        itsForViewPurposes: Boolean = false
    ): Order {
        val order = Order()
        var id = register.getString(if (itsForViewPurposes) "_id" else "id")
        if (id != null) {
            order.id = id
        }
        id = register.getString("orderHeaderGUID")
        if (id != null) {
            order.orderHeaderGUID = id
        }
        id = register.getString("customerGUID")
        if (id != null) {
            order.customerGUID = id
        }
        id = register.getString("customerCode")
        if (id != null) {
            order.customerCode = id
        }
        id = register.getString("customerName")
        if (id != null) {
            order.customerName = id
        }
        id = register.getString("comments")
        if (id != null) {
            order.comments = id
        }
        id = register.getString("customerInformation")
        order.customerInformation = if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Account(it)
                } ?: Account()
            else
                Account()
        id = register.getString("repGUID")
        if (id != null) {
            order.repGUID = id
        }
        id = register.getString("repInfo")
        order.repInfo = if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Rep(it)
                } ?: Rep()
            else
                Rep()
        register.getInt("serverCode")?.let { order.serverCode = it }
        id = register.getString("serverCodePrefix")
        if (id != null) {
            order.serverCodePrefix = id
        }
        register.getInt("status")?.let { order.status = OrderStatus.getValue(it) }
        id = register.getString("flag")
        if (id != null) {
            order.flag = id
        }
        id = register.getString("currency")
        if (id != null) {
            order.currency = id
        }
        id = register.getString("currencySymbol")
        if (id != null) {
            order.currencySymbol = id
        }
        register.getDouble("currencyValue")?.let { order.currencyValue = it }
        register.getInt("type")?.let { order.type = if (it == 0) OrderType.order else OrderType.quote }
        register.getDouble("dto")?.let { order.discount = it }
        register.getDouble("cashDiscount")?.let { order.cashDiscount = it }
        register.getInt("isFromBulletin")?.let { order.isFromBulletin = it }
        register.getDate("created", DateFormat.RFC3339Format)?.let { order.created = it }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { order.updated = it }
        register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let {
            order.dateModified = it
        }
        // totalToPrint is set only when the view column is non-null; otherwise Order's default
        // remains.
        register.getDouble("totalToPrint")?.let { order.totalToPrint = it }
        return order
    }

}
