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

object OrderRepository {

    lateinit var db: SQLiteDatabase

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


    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            for (it in dataArray) {
                val t = Gson().fromJson<OrderPOJO>(it, OrderPOJO::class.java) as OrderPOJO
                // insert pedidos
                val values = ContentValues()
                values.put("id", t.getId())
                values.put("orderHeaderGUID", t.getOrderHeaderGUID())
                values.put("customerGUID", t.getCustomerGUID())
                values.put("customerCode", t.getCustomerCode())
                values.put("customerName", t.getCustomerName())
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
                values.put("dto", t.getDiscount())
                values.put("cashDiscount", t.getCashDiscount())
                if (it.asJsonObject.has("payment_address") && !it.asJsonObject.get("payment_address").isJsonNull) {
                    val paymentAddress = it.asJsonObject.get("payment_address").asJsonObject
                    paymentAddress.addProperty("customerGUID", t.getCustomerGUID())
                    values.put("paymentAddress", paymentAddress.toString())
                } else {
                    values.put("paymentAddress", Address().toJSON().toString())
                }
                if (it.asJsonObject.has("shipping_address") && !it.asJsonObject.get("shipping_address").isJsonNull) {
                    val shipAddress = it.asJsonObject.get("shipping_address").asJsonObject
                    shipAddress.addProperty("customerGUID", t.getCustomerGUID())
                    values.put("shippingAddress", shipAddress.toString())
                } else {
                    values.put("shippingAddress", Address().toJSON().toString())
                }
                values.put("paymentMethodCode", t.getPaymentMethodCode())
                values.put("paymentMethod", t.getPaymentMethod())
                values.put("repGUID", t.getRepGUID())
                values.put("repInfo", t.getRepInfo())
                values.put("status", 2)
                values.put("currency", t.getCurrency())
                values.put("round", t.getRound())
                values.put("currencySymbol", t.getCurrencySymbol())
                values.put("currencyValue", t.getCurrencyValue())
                values.put("contractGUID", t.getContractGUID())
                values.put("type", t.getType())
                values.put("language", t.getLanguage())
                values.put("languageUsedAtCatalog", t.getLanguageUsedAtCatalog())
                values.put("comments", t.getComments())
                values.put("ref", t.getRef())
                values.put("deliveryDate", t.getDeliveryDate())
                values.put("serverCode", t.getServerCode())
                values.put("serverCodePrefix", t.getServerCodePrefix())
                values.put("pdf", t.getPdf())
                values.put("pdfLast", t.getPdfLast())
                values.put("flag", t.getFlag())
                values.put("erpCode", t.getErpCode())
                values.put(
                    "deviceInformation",
                    if (it.asJsonObject.has("device_information") && !it.asJsonObject.get("device_information").isJsonNull) {
                        it.asJsonObject.get("device_information").toString()
                    } else {
                        Device().toJSON().toString()
                    }
                )
                values.put("isTaxExclude", t.isTaxExclude())
                values.put("hasEqualizationTax", t.getHasEqualizationTax())
                values.put("showTaxDocument", t.getShowTaxDocument())
                values.put("aplicarKrTasa1", t.getAplicarKrTasa1())
                values.put("aplicarKrTasa2", t.getAplicarKrTasa2())
                values.put("showImageDocument", t.getShowImageDocument())
                values.put("isFromBulletin", t.isFromBulletin())
                values.put("bulletinGUID", t.getBulletinGUID())
                values.put("bulletinCode", t.getBulletinCode())
                values.put("bulletinIsBillable", t.getBulletinIsBillable())
                values.put("isFromProspect", t.isFromProspect())
                values.put("opportunityCode", t.getOpportunityCode())
                values.put("opportunityGUID", t.getOpportunityGUID())
                values.put("originEntity", t.getOriginEntity())
                values.put("originEntityCode", t.getOriginEntityCode())
                values.put("taskGUID", t.getTaskGUID())
                values.put("priceListCode", t.getPriceListCode())
                values.put("costCenterCode", t.getCostCenterCode())
                values.put("created", t.getCreated())
                values.put("updated", t.getUpdated())
                values.put("dateModified", t.getDateModified())

                db.replace("OrderHeaders", null, values)
                // insert lineas
                val orderLines = it.asJsonObject.get("lines")
                if (!orderLines.isJsonNull && orderLines.asJsonArray.size() > 0) {
                    for (lineValue in orderLines.asJsonArray) {
                        val l = Gson().fromJson<OrderLinePOJO>(
                            lineValue,
                            OrderLinePOJO::class.java
                        )
                        val lineValues = ContentValues()
                        lineValues.put("id", l.getId())
                        lineValues.put("orderInternalID", t.getId())
                        lineValues.put("relatedLine", l.getRelatedLine())
                        lineValues.put("orderHeaderGUID", t.getId())
                        lineValues.put("productGUID", l.getProductGUID())
                        lineValues.put("code", l.getCode())
                        lineValues.put("name", l.getName())
                        lineValues.put("description", l.getDescription())
                        lineValues.put("manufacturer", l.getManufacturer())
                        lineValues.put("category", l.getCategory())
                        lineValues.put("unit", l.getUnitStock())
                        lineValues.put("unit2", l.getUnitBilling())
                        lineValues.put("quantity", l.getQuantityStock())
                        lineValues.put("quantity2", l.getQuantityBilling())
                        lineValues.put("quantityServed", l.getQuantityStockServed())
                        lineValues.put("quantityServed2", l.getQuantityBillingServed())
                        lineValues.put("quantityCanceled", l.getQuantityStockCanceled())
                        lineValues.put("quantityCanceled2", l.getQuantityBillingCanceled())
                        lineValues.put("workUnit", l.getWorkUnit())
                        lineValues.put("cost", l.getCost())
                        lineValues.put("priceListCode", l.getPriceListCode())
                        lineValues.put("priceListInfo", l.getPriceList())
                        lineValues.put("price", l.getUnitPrice())
                        lineValues.put("dto", l.getDiscount1())
                        lineValues.put("dto2", l.getDiscount2())
                        lineValues.put("dto3", l.getDiscount3())
                        lineValues.put("dtoDesc", l.getDiscountDescription())
                        lineValues.put("finalUnitPrice", l.getFinalUnitPrice())
                        lineValues.put("subTotal", l.getSubTotal())
                        lineValues.put("total", l.getTotal())
                        lineValues.put("krTasa1", l.getKrTasa1())
                        lineValues.put("krTasa2", l.getKrTasa2())
                        lineValues.put("status", l.getStatus())
                        lineValues.put("kr_commercialCard", l.getKrCommercialCard())
                        lineValues.put("kr_commercialCardDto", l.getKrCommercialCardDto())
                        lineValues.put("prodIsService", l.getProductIsService())
                        lineValues.put("kr_quantityPresen", l.getKrQuantityPresen())
                        lineValues.put("kr_quantityPresenDesc", l.getKrQuantityPresenDesc())
                        lineValues.put("kr_isMatDep", l.getKrIsMatDep())
                        lineValues.put("kr_isMatFactEnt", l.getKrIsMatFactEnt())
                        lineValues.put("kr_quantityEntrega", l.getKrQuantityEntrega())
                        lineValues.put("kr_albRelated", l.getKrAlbRelated())
                        lineValues.put("kr_productType", l.getKrProductType())
                        lineValues.put("kr_prodIsVarious", l.getKrProdIsVarious())
                        lineValues.put("modifiedPrice", l.getModifiedPrice())
                        lineValues.put("originalPrice", l.getOriginalPrice())
                        lineValues.put("originaldto1", l.getOriginalDiscount1())
                        lineValues.put("originaldto2", l.getOriginalDiscount2())
                        lineValues.put("originaldto3", l.getOriginalDiscount3())
                        lineValues.put("originaldtoDesc", l.getOriginalDiscountDescription())
                        lineValues.put("originalFinalUnitPrice", l.getOriginalFinalUnitPrice())
                        lineValues.put("originalSubTotal", l.getOriginalSubTotal())
                        lineValues.put("originalTotal", l.getOriginalSubTotal())
                        lineValues.put("length", l.getLength())
                        lineValues.put("heigth", l.getHeigth())
                        lineValues.put("width", l.getWidth())
                        lineValues.put("diameter", l.getDiameter())
                        lineValues.put("thickness", l.getThickness())
                        lineValues.put("weight", l.getWeight())
                        lineValues.put("chk_length", l.getChk_length())
                        lineValues.put("chk_heigth", l.getChk_heigth())
                        lineValues.put("chk_width", l.getChk_width())
                        lineValues.put("chk_diameter", l.getChk_diameter())
                        lineValues.put("chk_thickness", l.getChk_thickness())
                        lineValues.put("chk_weight", l.getChk_weight())
                        lineValues.put("taxCode", l.getTaxCode())
                        lineValues.put("taxDesc", l.getDescription())
                        lineValues.put("taxRate", l.getTaxRate())
                        lineValues.put("taxPercentagerq", l.getEqualizationTax())
                        lineValues.put("taxType", l.getTaxType())
                        if (it.asJsonObject.has("tax_info") && !it.asJsonObject.get("tax_info").isJsonNull) {
                            lineValues.put("taxInfo", it.asJsonObject.get("tax_info").asJsonObject.toString())
                        } else {
                            lineValues.put("taxInfo", Tax().toJSON().toString())
                        }
                        values.put("priceFactor", if(lineValue.asJsonObject.has("kr_price_factor") && !lineValue.asJsonObject.get("kr_price_factor").isJsonNull && lineValue.asJsonObject.get("kr_price_factor").asDouble != 0.0)
                                lineValue.asJsonObject.get("kr_price_factor").asDouble
                            else
                                1.0)
                        lineValues.put("editable", l.getEditable())
                        lineValues.put("created", l.getCreated())
                        lineValues.put("updated", l.getUpdated())
                        lineValues.put("dateModified", l.getSortOrder())
                        db.replace("OrderLines", null, lineValues)
                    }
                }
                // insert totales
                val totalsArray = it.asJsonObject.get("totals")
                if (!totalsArray.isJsonNull && totalsArray.asJsonArray.size() > 0) {
                    db.delete(
                        "OrderTotals",
                        "orderInternalID=?",
                        arrayOf(t.getId())
                    )
                    for (totValue in totalsArray.asJsonArray) {
                        val tot = Gson().fromJson<OrderTotalPOJO>(
                            totValue,
                            OrderTotalPOJO::class.java
                        )
                        val totValues = ContentValues()
                        totValues.put("id", tot.getGUID())
                        totValues.put("orderInternalID", t.getId())
                        totValues.put("orderHeaderGUID", t.getOrderHeaderGUID())
                        totValues.put("sorting", tot.getSorting())
                        totValues.put("description", tot.getDescription())
                        totValues.put("code", tot.getCode())
                        totValues.put("valueText", tot.getValueText())
                        totValues.put("value", tot.getValue())
                        db.replace("OrderTotals", null, totValues)
                    }
                }
                // insert taxes
                val taxesArray = it.asJsonObject.get("taxes")
                if (!taxesArray.isJsonNull && taxesArray.asJsonArray.size() > 0) {
                    db.delete(
                        "OrderTaxes",
                        "orderInternalID=?",
                        arrayOf(t.getId())
                    )
                    for (taxValue in taxesArray.asJsonArray) {
                        val taxe = Gson().fromJson<OrderTaxPOJO>(
                            taxValue,
                            OrderTaxPOJO::class.java
                        )
                        val taxeValues = ContentValues()
                        taxeValues.put("id", taxe.getGUID())
                        taxeValues.put("orderInternalID", t.getId())
                        taxeValues.put("orderHeaderGUID", t.getOrderHeaderGUID())
                        taxeValues.put("type", taxe.getType())
                        taxeValues.put("code", taxe.getCode())
                        taxeValues.put("description", taxe.getDescription())
                        taxeValues.put("base", taxe.getBase())
                        taxeValues.put("baseText", taxe.getBaseText())
                        taxeValues.put("rate",taxe.getRate())
                        taxeValues.put("rateText", taxe.getRateText())
                        taxeValues.put("value", taxe.getValue())
                        taxeValues.put("valueText", taxe.getValueText())
                        taxeValues.put("hasEqualizationTax", taxe.getHasEqualizationTax())
                        taxeValues.put("equalizationValue", taxe.getEqualizationValue())
                        taxeValues.put("equalizationValueText", taxe.getEqualizationValueText())
                        taxeValues.put("equalizationRate", taxe.getEqualizationRate())
                        taxeValues.put("equalizationRateText", taxe.getEqualizationRateText())
                        taxeValues.put("sorting", taxe.getSorting())
                        db.replace("OrderTaxes", null, taxeValues)
                    }
                }
                db.delete(
                    "RelatedAccounts",
                    "entity=? AND entityGUID=?",
                    arrayOf(Entity.order.stringValue, t.getOrderHeaderGUID())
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
                        accValues.put("entityGUID", t.getOrderHeaderGUID())
                        accValues.put("accountGUID", acc.getAccountGUID())
                        accValues.put("accountCode", acc.getAccountCode())
                        accValues.put("relation", acc.getRelation())
                        db.replace("RelatedAccounts", null, accValues)
                    }
                }
            }
            db.execSQL("COMMIT TRANSACTION")
        }
    }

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
            values.put("customerGUID", account.getGUID())
            values.put("customerCode", account.getCode())
            values.put(
                "customerName",
                (account.getFiscalName()).separateTextBy(account.getCommercialName(), "|")
            )
            values.put("customerInformation", account.toJSON().toString())
            values.put("dto", discount)
            values.put("cashDiscount", cashDiscount)
            values.put("paymentAddress", paymentAddress.toJSON().toString())
            values.put("shippingAddress", shippingAddress.toJSON().toString())
            values.put("paymentMethod", paymentMethod)
            values.put("repGUID", user.getGUID())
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
            values.put("created", Date().dateToString())
            values.put("updated", Date().dateToString())
            values.put(
                "dateModified",
                Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format)
            )
            db.replace("OrderHeaders", null, values)
        }
    }

    fun findByOrderID(orderID: String, pullLines: Boolean = false, pullTotals: Boolean = false, pullCurrentStock: Boolean = false): Order? =
        findMethod("id", orderID, pullLines, pullTotals, pullCurrentStock)

    fun findByWorkOrderID(workOrderID: String, pullLines: Boolean = false, pullTotals: Boolean = false, pullCurrentStock: Boolean = false): Order? =
        findMethod("bulletinGUID", workOrderID, pullLines, pullTotals, pullCurrentStock)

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
                cursor.close()
            }
        }
        return order
    }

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
                    orders.add(
                        getValues(
                            cursor,
                            true,
                            true
                        )
                    )
                    cursor.moveToNext()
                }
                cursor.close()
            }
        }
        return orders
    }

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

    fun modifyIsShippingAddressDifferent(id: String, isShippingAddressDifferent: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("isShippingAddressDifferent", isShippingAddressDifferent)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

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
                cursor.close()
            }
        }
        return catalogLanguage
    }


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
                cursor.close()
            }
        }
        return account
    }

    fun modifyAccountInformation(orderID: String, account: Account) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("customerGUID", account.getGUID())
            values.put("customerCode", account.getCode())
            values.put(
                "customerName",
                (account.getFiscalName()).separateTextBy(account.getCommercialName(), "|")
            )
            values.put("customerInformation", account.toJSON().toString())
            db.update("OrderHeaders", values, "id=?", arrayOf(orderID))
        }
    }

    fun setFlag(id: String, flag: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("flag", flag)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    fun addSignature(id: String, contactName: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("contactName", contactName)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

    fun modifyClosingDate(id: String, date: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("dateModified", date)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }


    fun modifyText(id: String, value: String, type: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put(type, value)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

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

    fun modifyTask(id: String, taskGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("taskGUID", taskGUID)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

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
                cursor.close()
            }
        }
        return isTaxExclude == 1
    }

    // Get order type by ID
    fun getType(id: String): OrderType {
        db = AppDelegate.db!!
        var orderType = 0
        if (db.isOpen) {
            val cursor = db.rawQuery(
                "SELECT type as orderType FROM OrderHeaders WHERE id=?",
                arrayOf(id)
            )
            if (cursor.moveToFirst()) {
                orderType = cursor.getInt("orderType") ?: 0
                cursor.close()
            }
        }
        return if (orderType == 0) {
            OrderType.order
        } else {
            OrderType.quote
        }
    }

    fun updateOpportunity(id: String, s: String, code: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("opportunityGUID", s)
            values.put("opportunityCode", code)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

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
                cursor.close()
            }
        }
        return priceListCode
    }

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
                cursor.close()
            }
        }
        return serverCode
    }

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
                cursor.close()
            }
        }
        return number
    }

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
                cursor.close()
            }
        }
        return number
    }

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
                cursor.close()
            }
        }
        return number
    }

    fun get(clauses: ArrayList<Clause>,
            order: String? = null,
            pullLines: Boolean = false,
            pullTotals: Boolean = false,
            take: Int? = null
    ): Cursor? {
        var orderClause = " ORDER BY ${order ?: "orderHeader.dateModified DESC"}"
        var whereClause = ""
        for (clause in clauses) {
            whereClause += " ${clause.get()}"
        }
        whereClause += " ${Clause("AND", "orderHeader.isFromBulletin='0'").get()}" // For not showing the orders which generate a work order
        var limitClause = if (take != null) " LIMIT $take" else ""
        val sql = "SELECT $allColumnsCursor FROM OrderHeaders orderHeader "+
                "WHERE 1=1 $whereClause $orderClause $limitClause"
        db = AppDelegate.db!!
        if (db.isOpen) {
            val cursor = db.rawQuery(sql, null)
            if (cursor.moveToFirst()) {
                return cursor
            }
        }
        return null
    }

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
                cursor.close()
            }
        }
        return completeList
    }

    fun search(filter: OrderHistoryFilter, orderType: OrderType = OrderType.any): Cursor? {
        var sql = "SELECT " + allColumnsForViewCursor + " FROM VSearchOrders WHERE 1=1 "
        val args = ArrayList<String>()
        // Opportunity
        if (filter.getOpportunity() != null) {
            sql += " AND opportunityGUID=? "
            args.add("${filter.getOpportunity()!!.getGUID()}")
        }
        // Account
        if (filter.getAccount() != null) {
            sql += " AND customerGUID = ? "
            args.add("${filter.getAccount()!!.getGUID()}")
        }
        // Order Type
        if (orderType != OrderType.any) {
            sql += " AND type = " + orderType.value + " "
        }
        // Work Order - always false
        sql += " AND isFromBulletin='0' "
        // Status
        if (filter.getStatus() == OrderStatus.draft || filter.getStatus() == OrderStatus.closedNotSent || filter.getStatus() == OrderStatus.sent) {
            sql += " AND status = " + filter.getStatus().value + " "
        } else if (filter.getStatus() == OrderStatus.notSync) {
            sql += " AND status IN (" + OrderStatus.draft.value + ", " + OrderStatus.closedNotSent.value + ") "
        }
        // Always should bring all except for the status -999
        sql += " AND status <> -999 "
        // Server Status
        if (!filter.getServerStatus().isEmpty()) {
            if (filter.getServerStatus().size == 1) {
                sql += " AND flag = ? "
                args.add("${filter.getServerStatus().first()}")
            } else {
                sql += " AND flag IN (" + filter.getServerStatus().joinToString(",") { "?" } + ") "
                args.addAll(filter.getServerStatus().map { "$it" })
            }
        }
        // User GUID
        sql += " AND repGUID = ? "
        args.add("${LoginController.sharedInstance().getLoggedInCompany()!!.getCompanyUserGUID()}")
        // Date From
        if (filter.getFrom() != null) {
            sql += " AND dateModified > '" + filter.getFrom()!!.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "'"
        }
        // Date To
        if (filter.getTo() != null) {
            sql += " AND dateModified < '" + filter.getTo()!!.dateToString(DateFormat.yyyyMMddHHmmssFormat.format) + "'"
        }
        // Search Text
        if (filter.getText().isNotEmpty()) {
            val text = DBUtils.normalizeAccents(filter.getText())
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
            val cursor = db.rawQuery(sql, args.toTypedArray())
            if (cursor.moveToFirst()) {
                return cursor
            }
        }
        return null
    }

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
        }
        return null
    }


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
        }
        return null
    }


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
        }
        return null
    }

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


    fun setStatus(id: String, status: Int) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("status", status)
            db.update("OrderHeaders", values, "id=?", arrayOf(id))
        }
    }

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


    fun updateLocalTaskIDWithServerID(localGUID: String, serverGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("taskGUID", serverGUID)
            db.update("OrderHeaders", values, "taskGUID=?", arrayOf(localGUID))
        }
    }

    fun updateLocalOpportunityIDWithServerID(localGUID: String, serverGUID: String) {
        db = AppDelegate.db!!
        if (db.isOpen) {
            val values = ContentValues()
            values.put("opportunityGUID", serverGUID)
            db.update("OrderHeaders", values, "opportunityGUID=?", arrayOf(localGUID))
        }
    }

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

    fun getValues(
        register: Cursor,
        pullLines: Boolean = false,
        pullTotals: Boolean = false,
        pullCurrentStock: Boolean = false,
        itsForViewPurposes: Boolean = false
    ): Order {
        val order = Order()
        var id = register.getString(if (itsForViewPurposes) "_id" else "id")
        if (id != null) {
            order.setId(id)
        }
        id = register.getString("orderHeaderGUID")
        if (id != null) {
            order.setOrderHeaderGUID(id)
        }
        id = register.getString("customerGUID")
        if (id != null) {
            order.setCustomerGUID(id)
        }
        id = register.getString("customerCode")
        if (id != null) {
            order.setCustomerCode(id)
        }
        id = register.getString("customerName")
        if (id != null) {
            order.setCustomerName(id)
        }
        id = register.getString("customerInformation")
        order.setCustomerInformation(
            if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Account(it)
                } ?: Account()
            else
                Account()
        )
        id = register.getString("shippingAddress")
        order.setShippingAddress(
            if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Address(it)
                } ?: Address()
            else
                Address()
        )
        id = register.getString("paymentAddress")
        order.setPaymentAddress(
            if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Address(it)
                } ?: Address()
            else
                Address()
        )
        register.getInt("isShippingAddressDifferent")?.let { order.setShippingAddressDifferent(it) }
        id = register.getString("paymentMethod")
        if (id != null) {
            order.setPaymentMethod(id)
        }
        id = register.getString("repGUID")
        if (id != null) {
            order.setRepGUID(id)
        }
        id = register.getString("repInfo")
        order.setRepInfo(
            if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Rep(it)
                } ?: Rep()
            else
                Rep()
        )
        register.getInt("status")?.let { order.setStatus(OrderStatus.getValue(it)) }
        id = register.getString("flag")
        if (id != null) {
            order.setFlag(id)
        }
        id = register.getString("currency")
        if (id != null) {
            order.setCurrency(id)
        }
        id = register.getString("currencySymbol")
        if (id != null) {
            order.setCurrencySymbol(id)
        }
        register.getDouble("currencyValue")?.let { order.setCurrencyValue(it) }
        register.getInt("type")?.let { order.setType(if (it == 0) OrderType.order else OrderType.quote) }
        id = register.getString("contractGUID")
        if (id != null) {
            order.setContractGUID(id)
        }
        id = register.getString("comments")
        if (id != null) {
            order.setComments(id)
        }
        id = register.getString("deliveryDate")
        if (id != null) {
            order.setDeliveryDate(id)
        }
        register.getDouble("dto")?.let { order.setDiscount(it) }
        register.getDouble("cashDiscount")?.let { order.setCashDiscount(it) }
        id = register.getString("ref")
        if (id != null) {
            order.setRef(id)
        }
        register.getInt("round")?.let { order.setRound(it) }
        id = register.getString("contactName")
        if (id != null) {
            order.setContactName(id)
        }
        register.getInt("serverCode")?.let { order.setServerCode(it) }
        id = register.getString("serverCodePrefix")
        if (id != null) {
            order.setServerCodePrefix(id)
        }
        id = register.getString("pdf")
        if (id != null) {
            order.setPdf(id)
        }
        id = register.getString("pdfLast")
        if (id != null) {
            order.setPdfLast(id)
        }
        id = register.getString("paymentMethodCode")
        if (id != null) {
            order.setPaymentMethodCode(id)
        }
        id = register.getString("erpCode")
        if (id != null) {
            order.setErpCode(id)
        }
        id = register.getString("languageUsedAtCatalog")
        if (id != null) {
            order.setLanguageUsedAtCatalog(id)
        }
        id = register.getString("priceListCode")
        if (id != null) {
            order.setPriceListCode(id)
        }
        id = register.getString("costCenterCode")
        if (id != null) {
            order.setCostCenterCode(id)
        }
        id = register.getString("deviceInformation")
        if (id != null) {
            order.setDeviceInformation(id)
        }
        register.getDate("created", DateFormat.RFC3339Format)?.let { order.setCreated(it) }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { order.setUpdated(it) }
        register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let {
            order.setDateModified(
                it
            )
        }
        register.getInt("isTaxExclude")?.let { order.setTaxExclude(it) }
        register.getInt("hasEqualizationTax")?.let { order.setHasEqualizationTax(it) }
        register.getInt("showTaxDocument")?.let { order.setShowTaxDocument(it) }
        register.getInt("aplicarKrTasa1")?.let { order.setAplicarKrTasa1(it) }
        register.getInt("aplicarKrTasa2")?.let { order.setAplicarKrTasa2(it) }
        register.getInt("showImageDocument")?.let { order.setShowImageDocument(it) }
        id = register.getString("opportunityGUID")
        if (id != null) {
            order.setOpportunityGUID(id)
        }
        id = register.getString("opportunityCode")
        if (id != null) {
            order.setOpportunityCode(id)
        }
        id = register.getString("originEntity")
        if (id != null) {
            order.setOriginEntity(Entity.getValue(id))
        }
        id = register.getString("originEntityCode")
        if (id != null) {
            order.setOriginEntityCode(id)
        }
        id = register.getString("taskGUID")
        if (id != null) {
            order.setTaskGUID(id)
        }
        register.getInt("isFromBulletin")?.let { order.setFromBulletin(it) }
        id = register.getString("bulletinGUID")
        if (id != null) {
            order.setBulletinGUID(id)
        }
        id = register.getString("bulletinCode")
        if (id != null) {
            order.setBulletinCode(id)
        }
        register.getInt("bulletinIsBillable")?.let { order.setBulletinIsBillable(it) }
        register.getInt("isFromProspect")?.let { order.setFromProspect(it) }
        id = register.getString("contactInformation")
        order.setContactInformation(
            if(id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Contact(it)
                } ?: Contact()
            else
                Contact()
        )
        // Related Accounts
        order.setRelatedAccounts(RelatedAccountsRepository.get(Entity.order, order.getId()))
        if (pullLines) {
            order.setLines(ArrayList())
            order.setLines(
                OrderLineRepository.get(
                    arrayOf(
                        Clause(
                            "AND",
                            "orderline.orderInternalID = '${order.getId()}'"
                        )
                    ), pullStocks = pullCurrentStock
                )
            )
            order.setLinesCursor(
                OrderLineRepository.getCursor(
                    arrayOf(
                        Clause(
                            "AND",
                            "orderline.orderInternalID = '${order.getId()}'"
                        )
                    )
                )
            )
        }
        if (pullTotals) {
            order.setTotals(ArrayList<OrderTotal>())
            order.setTaxes(ArrayList())
            order.setTotals(
                OrderTotalRepository.get(
                    arrayOf(
                        Clause(
                            "AND",
                            "ordertotal.orderInternalID='${order.getId()}'"
                        )
                    ), "ordertotal.sorting"
                )
            )
            order.setTaxes(
                OrderTaxRepository.get(
                    arrayOf(
                        Clause(
                            "AND",
                            "ordertax.orderInternalID='${order.getId()}'"
                        )
                    ), "ordertax.sorting"
                )
            )
            // Order Total Amount
            if (order.getDiscount() > 0 || order.getCashDiscount() > 0) {
                CartController.sharedInstance()
                    .findOrderTotalByCode(
                        order.getId(),
                        TotalTag.subtotalWithLineDiscHeaderDisc.stringValue
                    )?.let { total ->
                        order.setTotalToPrint(total.getValue())
                    }
            } else {
                CartController.sharedInstance()
                    .findOrderTotalByCode(
                        order.getId(),
                        TotalTag.subtotalWithLineDiscount.stringValue
                    )?.let { total ->
                        order.setTotalToPrint(total.getValue())
                    }
            }
        }
        return order
    }

    fun getValuesForView(
        register: Cursor,
        itsForViewPurposes: Boolean = false
    ): Order {
        val order = Order()
        var id = register.getString(if (itsForViewPurposes) "_id" else "id")
        if (id != null) {
            order.setId(id)
        }
        id = register.getString("orderHeaderGUID")
        if (id != null) {
            order.setOrderHeaderGUID(id)
        }
        id = register.getString("customerGUID")
        if (id != null) {
            order.setCustomerGUID(id)
        }
        id = register.getString("customerCode")
        if (id != null) {
            order.setCustomerCode(id)
        }
        id = register.getString("customerName")
        if (id != null) {
            order.setCustomerName(id)
        }
        id = register.getString("comments")
        if (id != null) {
            order.setComments(id)
        }
        id = register.getString("customerInformation")
        order.setCustomerInformation(
            if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Account(it)
                } ?: Account()
            else
                Account()
        )
        id = register.getString("repGUID")
        if (id != null) {
            order.setRepGUID(id)
        }
        id = register.getString("repInfo")
        order.setRepInfo(
            if (id != null)
                GeneralUtils.parseJSON(id)?.let {
                    Rep(it)
                } ?: Rep()
            else
                Rep()
        )
        register.getInt("serverCode")?.let { order.setServerCode(it) }
        id = register.getString("serverCodePrefix")
        if (id != null) {
            order.setServerCodePrefix(id)
        }
        register.getInt("status")?.let { order.setStatus(OrderStatus.getValue(it)) }
        id = register.getString("flag")
        if (id != null) {
            order.setFlag(id)
        }
        id = register.getString("currency")
        if (id != null) {
            order.setCurrency(id)
        }
        id = register.getString("currencySymbol")
        if (id != null) {
            order.setCurrencySymbol(id)
        }
        register.getDouble("currencyValue")?.let { order.setCurrencyValue(it) }
        register.getInt("type")?.let { order.setType(if (it == 0) OrderType.order else OrderType.quote) }
        register.getDouble("dto")?.let { order.setDiscount(it) }
        register.getDouble("cashDiscount")?.let { order.setCashDiscount(it) }
        register.getInt("isFromBulletin")?.let { order.setFromBulletin(it) }
        register.getDate("created", DateFormat.RFC3339Format)?.let { order.setCreated(it) }
        register.getDate("updated", DateFormat.RFC3339Format)?.let { order.setUpdated(it) }
        register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let {
            order.setDateModified(
                it
            )
        }
        register.getDouble("totalToPrint")?.let { order.setTotalToPrint(it) }
        return order
    }

}
