/*
 * Stores and reads order lines in the OrderLines SQLite table through one shared object whose db
 * field is reset from AppDelegate.db at the start of each method. Writers build ContentValues from
 * arguments or an OrderLine, turning the Tax and PriceList objects into JSON text with Gson, and
 * getValues turns a cursor row back into an OrderLine, decoding that JSON. A line points to a
 * parent through relatedLine: child rows whose code is '*' are comments, and other child rows are
 * bonus lines. Most queries treat a NULL or empty relatedLine as a top-level line. Aggregate
 * methods join OrderHeaders to apply header and cash discounts to totals and taxes, and methods
 * that return a Cursor hand it over on its first row for the caller to close.
 */
package net.alvedor.repcamp.db.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import java.util.Date
import java.util.UUID
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.OrderLine
import net.alvedor.repcamp.domain.company.OrderTax
import net.alvedor.repcamp.domain.company.PriceList
import net.alvedor.repcamp.domain.company.ProductWorkUnit
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * A Kotlin object, so a single instance is shared by every caller; apart from db it keeps no state
 * between calls, and each method works on the connection it fetches itself.
 */
object OrderLineRepository  {

    /**
     * Each method assigns this from AppDelegate.db!! before using it, so a null application
     * connection throws NullPointerException there; being lateinit, reading it before any method
     * has run would throw UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Column list of the VSearchAccounts view under the alias vs, used only by toServeCustomers;
     * GUID is renamed _id because Android cursor adapters look up the row id by that column name.
     */
    private val accountViewColumns = "vs.GUID as _id,\n" +
            "        vs.fiscalName,\n" +
            "        vs.tradeName,\n" +
            "        vs.code,\n" +
            "        vs.address,\n" +
            "        vs.zip,\n" +
            "        vs.city,\n" +
            "        vs.country,\n" +
            "        vs.countryCode,\n" +
            "        vs.state,\n" +
            "        vs.stateCode,\n" +
            "        vs.tel1,\n" +
            "        vs.tel2,\n" +
            "        vs.email,\n" +
            "        vs.email2,\n" +
            "        vs.fax,\n" +
            "        vs.isDistributor,\n" +
            "        vs.distributorCode,\n" +
            "        vs.entityType,\n" +
            "        vs.various,\n" +
            "        vs.status,\n" +
            "        vs.created,\n" +
            "        vs.updated,\n" +
            "        vs.createdByGUID,\n" +
            "        vs.updatedByGUID,\n" +
            "        vs.vat,\n" +
            "        vs.activityCode,\n" +
            "        vs.KrTariffid,\n" +
            "        vs.favourite,\n" +
            "        vs.localFlag,\n" +
            "        vs.isLocalOTC,\n" +
            "        vs.dateLastOpened"

    /**
     * Column list selected by getCursor, with id renamed _id for cursor adapters. Only these
     * columns exist on its cursors, so for instance modifiedPrice, editable and the served and
     * canceled quantities are not available there. The trailing space keeps the following FROM
     * apart from dateModified.
     */
    var allColumns = "id as _id," +
            "orderInternalID," +
            "relatedLine," +
            "orderHeaderGUID," +
            "productGUID," +
            "code," +
            "name," +
            "description," +
            "manufacturer," +
            "category," +
            "taxCode," +
            "taxDesc," +
            "taxRate," +
            "taxPercentagerq," +
            "taxType," +
            "taxInfo," +
            "quantity," +
            "quantity2," +
            "unit," +
            "unit2," +
            "workUnit," +
            "cost," +
            "priceListCode," +
            "priceListInfo," +
            "price," +
            "dto," +
            "dto2," +
            "dto3," +
            "dtoDesc," +
            "finalUnitPrice," +
            "subTotal," +
            "total," +
            "status," +
            "kr_commercialCard," +
            "kr_commercialCardDto," +
            "prodIsService," +
            "kr_quantityPresen," +
            "kr_quantityPresenDesc," +
            "kr_albRelated," +
            "kr_productType," +
            "kr_prodIsVarious," +
            "length," +
            "heigth," +
            "width," +
            "diameter," +
            "thickness," +
            "weight," +
            "chk_length," +
            "chk_heigth," +
            "chk_width," +
            "chk_diameter," +
            "chk_thickness," +
            "chk_weight," +
            "priceFactor," +
            "krTasa1," +
            "krTasa2," +
            "created," +
            "updated," +
            "dateModified "

    // Methods

    fun add(
            id: String,
            orderInternalID: String,
            relatedLine: String?,
            orderHeaderGUID: String,
            productGUID: String,
            code: String,
            name: String,
            description: String,
            manufacturer: String,
            category: String,
            taxCode: String,
            taxDesc: String,
            taxRate: Double,
            equalizationTax: Double,
            taxType: String,
            taxInfo: Tax,
            quantity: Double,
            quantity2: Double,
            unit: String,
            unit2: String,
            workUnit: ProductWorkUnit,
            cost: Double,
            priceList: PriceList?,
            price: Double,
            discount1: Double,
            discount2: Double,
            discount3: Double,
            discountDescription: String,
            finalUnitPrice: Double,
            subTotal: Double,
            total: Double,
            lineState: Int,
            discountsFromCatalog: Int,
            discountsFromCommercialCard: Int,
            service: Int,
            krUnitPaq: Double,
            krPresentation: String,
            psdusunilin: String,
            krType: String,
            krVarious: Int,
            krLong: Double,
            krHeight: Double,
            krWidth: Double,
            krDiameter: Double,
            krThickness: Double,
            krWeight: Double,
            krlongchk: Int,
            krHeightchk: Int,
            krWidthchk: Int,
            krDiameterchk: Int,
            krThicknesschk: Int,
            krWeightchk: Int,
            krPriceFactor: Double,
            modifiedPrice: Boolean = false,
            krTasa1: Double,
            krTasa2: Double
    ) {

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Variables
            val register = ContentValues()

            // Basic order data
            register.put("id", id)
            // add copies every argument into one row and writes it with db.replace, which runs
            // INSERT OR REPLACE: when id collides with a unique key the old row is removed and
            // this one inserted, otherwise a new row is added. Nothing happens when the connection
            // is closed, and no result is returned.
            register.put("orderInternalID", orderInternalID)
            // A null relatedLine is stored as SQL NULL, which the queries below read as a
            // top-level line; a parent id here makes the row a child of that line.
            register.put("relatedLine", relatedLine)
            register.put("orderHeaderGUID", orderHeaderGUID)

            // Product
            register.put("productGUID", productGUID)
            register.put("code", code)
            register.put("name", name)
            register.put("description", description)
            register.put("manufacturer", manufacturer)
            register.put("category", category)

            // Product dimensions
            register.put("length", krLong)
            // The table column is spelled heigth here, in allColumns, in modify and in getValues,
            // so all of them must be changed together.
            register.put("heigth", krHeight)
            register.put("width", krWidth)
            register.put("diameter", krDiameter)
            register.put("thickness", krThickness)
            register.put("weight", krWeight)
            // The chk_ columns hold Int flags beside each dimension; getValues reads them back
            // with getInt into fields of the same names.
            register.put("chk_length", krlongchk)
            register.put("chk_heigth", krHeightchk)
            register.put("chk_width", krWidthchk)
            register.put("chk_diameter", krDiameterchk)
            register.put("chk_thickness", krThicknesschk)
            register.put("chk_weight", krWeightchk)

            // Product taxes
            register.put("taxCode", taxCode)
            register.put("taxDesc", taxDesc)
            register.put("taxRate", taxRate)
            // equalizationTax goes into taxPercentagerq, which findTaxes applies as a percentage
            // of the taxable base when the order header has hasEqualizationTax equal to 1.
            register.put("taxPercentagerq", equalizationTax)
            register.put("taxType", taxType)

            // Gson turns the Tax into a JSON string; getValues rebuilds it with
            // GeneralUtils.parseJSON and Tax(json), skipping the literal text "null".
            val taxJson = Gson().toJson(taxInfo)
            register.put("taxInfo", taxJson)

            // Product quantities
            register.put("quantity", quantity)
            register.put("quantity2", quantity2)

            // Product units
            register.put("unit", unit)
            register.put("unit2", unit2)
            // Only the work unit's value is stored; getValues and the quantity readers convert the
            // text back with ProductWorkUnit.getValue.
            register.put("workUnit", workUnit.value)

            // Product cost
            register.put("cost", cost)

            // Product pricelist
            register.put("priceListCode", priceList?.code)

            // Gson().toJson(null) yields the text "null", so the next line stores SQL NULL instead
            // when there is no price list, and priceListCode is likewise NULL through the safe
            // call.
            val priceListJson = Gson().toJson(priceList)
            register.put("priceListInfo", if (priceList != null) priceListJson else null)

            // Product price
            register.put("price", price)

            // Modified price
            register.put("modifiedPrice", if (modifiedPrice) 1 else 0)

            // Product discount
            register.put("dto", discount1)
            register.put("dto2", discount2)
            register.put("dto3", discount3)
            // dtoDesc is free text describing the three discounts; setAsMaterialEnDeposito
            // overwrites it with '100%'.
            register.put("dtoDesc", discountDescription)

            // Line prices
            register.put("finalUnitPrice", finalUnitPrice)
            // subTotal and total are stored as given; findTotals reports SUM(subTotal) minus
            // SUM(total) as the line discount, and findTaxes builds the taxable base from total.
            register.put("subTotal", subTotal)
            register.put("total", total)

            // Line status
            register.put("status", lineState)

            // Additional data
            register.put("kr_commercialCard", discountsFromCatalog)
            // discountsFromCatalog is stored in kr_commercialCard and discountsFromCommercialCard
            // in kr_commercialCardDto; getValues reads them back as krCommercialCard and
            // krCommercialCardDto.
            register.put("kr_commercialCardDto", discountsFromCommercialCard)
            register.put("prodIsService", service)

            register.put("kr_quantityPresen", krUnitPaq)
            register.put("kr_quantityPresenDesc", krPresentation)
            // psdusunilin is stored in kr_albRelated, read back as krAlbRelated.
            register.put("kr_albRelated", psdusunilin)
            register.put("kr_productType", krType)
            register.put("kr_prodIsVarious", krVarious)
            register.put("priceFactor", krPriceFactor)

            // krTasa1 and krTasa2 are multiplied by quantity2 in findTotals and findTaxes, so each
            // is an amount per billing quantity; for example krTasa1 0.5 with quantity2 4 adds
            // 2.0.
            register.put("krTasa1", krTasa1)
            register.put("krTasa2", krTasa2)

            // Filling out the default values
            register.put("created", Date().dateToString())
            // created and updated use dateToString's default format, while getValues parses both
            // with RFC3339Format; the other writers in this object pass RFC3339Format explicitly.
            register.put("updated", Date().dateToString())
            // dateModified uses the fixed-width yyyyMMddHHmmss digit string, so plain text
            // comparison in ORDER BY sorts it in time order; it is the default sort key of get and
            // getCursor and can later be changed with setSortOrderForLine.
            register.put("dateModified", Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format))

            // Inserting the line on the table
            db.replace("OrderLines", null, register)
        }
    }

    /**
     * Overwrites the row whose id equals orderLine.id with every stored field of the OrderLine,
     * including the served and canceled quantities, the kr_isMat flags and the original* price
     * columns that add never writes. created and dateModified are not touched, so an edited line
     * keeps its place in the default order. When no row has that id, update changes nothing and no
     * row is created.
     */
    fun modify(orderLine: OrderLine) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Variables
            val register = ContentValues()

            // Basic order data
            register.put("orderInternalID", orderLine.orderInternalID)
            // The parent link is written back, so changing relatedLine on the OrderLine moves the
            // row to another parent or makes it top-level.
            register.put("relatedLine", orderLine.relatedLine)
            register.put("orderHeaderGUID", orderLine.orderHeaderGUID)

            // Product
            register.put("productGUID", orderLine.productGUID)
            register.put("code", orderLine.code)
            register.put("name", orderLine.name)
            register.put("description", orderLine.description)
            register.put("manufacturer", orderLine.manufacturer)
            register.put("category", orderLine.category)

            // Product taxes
            register.put("taxCode", orderLine.taxCode)
            register.put("taxDesc", orderLine.taxDesc)
            register.put("taxRate", orderLine.taxRate)
            register.put("taxPercentagerq", orderLine.equalizationTax)
            register.put("taxType", orderLine.taxType)

            // Same Gson encoding of the tax as in add, so getValues can decode it the same way.
            val taxJson = Gson().toJson(orderLine.taxInfo)
            register.put("taxInfo", taxJson)

            // Product units
            register.put("unit", orderLine.unitStock)
            // unitStock maps to unit and unitBilling to unit2, the same pairing getValues uses
            // when reading.
            register.put("unit2", orderLine.unitBilling)

            // Product quantities
            register.put("quantity", orderLine.quantityStock)
            register.put("quantity2", orderLine.quantityBilling)
            // Quantities come in stock and billing pairs: quantity and quantity2, quantityServed
            // and quantityServed2, quantityCanceled and quantityCanceled2, the second of each pair
            // being the billing figure.
            register.put("quantityServed", orderLine.quantityStockServed)
            register.put("quantityServed2", orderLine.quantityBillingServed)
            register.put("quantityCanceled", orderLine.quantityStockCanceled)
            register.put("quantityCanceled2", orderLine.quantityBillingCanceled)
            // The work unit goes back as its value text, as in add.
            register.put("workUnit", orderLine.workUnit.value)

            // Product cost
            register.put("cost", orderLine.cost)

            // Product pricelist
            register.put("priceListCode", orderLine.priceListCode)

            // toJson of a null price list would give "null", so SQL NULL is stored instead when
            // priceList is null.
            val priceListJson = Gson().toJson(orderLine.priceList)
            register.put("priceListInfo", if (orderLine.priceList != null) priceListJson else null)

            // Line prices
            register.put("price", orderLine.unitPrice)

            // Discount
            register.put("dto", orderLine.discount1)
            // dto, dto2 and dto3 are the three successive line discounts; getValues maps them to
            // discount1 to discount3.
            register.put("dto2", orderLine.discount2)
            register.put("dto3", orderLine.discount3)
            register.put("dtoDesc", orderLine.discountDescription)

            // Line prices
            register.put("finalUnitPrice", orderLine.finalUnitPrice)
            register.put("subTotal", orderLine.subTotal)
            register.put("total", orderLine.total)

            // Residus data
            register.put("krTasa1", orderLine.krTasa1)
            // The per-quantity amounts read by findTotals and findTaxes are kept in step with the
            // line.
            register.put("krTasa2", orderLine.krTasa2)

            // Line status
            register.put("status", orderLine.status)

            // Additional data
            register.put("kr_commercialCard", orderLine.krCommercialCard)
            // Same column pairing as add: krCommercialCard goes to kr_commercialCard and
            // krCommercialCardDto to kr_commercialCardDto.
            register.put("kr_commercialCardDto", orderLine.krCommercialCardDto)
            register.put("prodIsService", orderLine.productIsService)

            register.put("kr_quantityPresen", orderLine.krQuantityPresen)
            register.put("kr_quantityPresenDesc", orderLine.krQuantityPresenDesc)
            // These three columns are also written by setAsMaterialEnDeposito and the
            // MaterialFacturadoNoEntregable methods; calling modify afterwards with an OrderLine
            // loaded before those calls writes its older values over theirs.
            register.put("kr_isMatDep", orderLine.krIsMatDep)
            register.put("kr_isMatFactEnt", orderLine.krIsMatFactEnt)
            register.put("kr_quantityEntrega", orderLine.krQuantityEntrega)
            register.put("kr_albRelated", orderLine.krAlbRelated)
            register.put("kr_productType", orderLine.krProductType)
            register.put("kr_prodIsVarious", orderLine.krProdIsVarious)

            // Manual line prices alteration
            register.put("modifiedPrice", if (orderLine.modifiedPrice) 1 else 0)
            // The original* columns hold the figures a line had before a manual price change;
            // modify writes back whatever the OrderLine carries, as manuallyAlterPrice does with
            // its own arguments.
            register.put("originalPrice", orderLine.originalPrice)
            register.put("originaldto1", orderLine.originalDiscount1)
            register.put("originaldto2", orderLine.originalDiscount2)
            register.put("originaldto3", orderLine.originalDiscount3)
            register.put("originaldtoDesc", orderLine.originalDiscountDescription)
            register.put("originalFinalUnitPrice", orderLine.originalFinalUnitPrice)
            register.put("originalSubTotal", orderLine.originalSubTotal)
            register.put("originalTotal", orderLine.originalTotal)

            // Product dimensions
            register.put("length", orderLine.length)
            // Dimension columns use the same names, including heigth, as add and getValues.
            register.put("heigth", orderLine.heigth)
            register.put("width", orderLine.width)
            register.put("diameter", orderLine.diameter)
            register.put("thickness", orderLine.thickness)
            register.put("weight", orderLine.weight)
            register.put("chk_length", orderLine.chk_length)
            register.put("chk_heigth", orderLine.chk_heigth)
            register.put("chk_width", orderLine.chk_width)
            register.put("chk_diameter", orderLine.chk_diameter)
            register.put("chk_thickness", orderLine.chk_thickness)
            register.put("chk_weight", orderLine.chk_weight)

            // Filling out the default values
            register.put("updated", Date().dateToString())

            // Updating the line on the table
            db.update("OrderLines", register, "id=?", arrayOf(orderLine.id))
        }
    }

    /**
     * Rewrites only the pricing part of one line: the new price, discounts and totals, the
     * modifiedPrice flag, the original* figures and the price list. Callers supply both sets of
     * figures; nothing is computed here, and the row is chosen by orderLine.id alone.
     */
    fun manuallyAlterPrice(
            isPriceManuallyMod: Boolean,
            orderLine: OrderLine,
            originalPrice: Double,
            originalDiscount1: Double,
            originalDiscount2: Double,
            originalDiscount3: Double,
            originalDiscountDescription: String,
            originalFinalUnitPrice: Double,
            originalSubTotal: Double,
            originalTotal: Double,
            newPrice: Double,
            newDiscount1: Double,
            newDiscount2: Double,
            newDiscount3: Double,
            newDiscountDescription: String,
            newFinalUnitPrice: Double,
            newSubTotal: Double,
            newTotal: Double,
            newPriceList: PriceList?
    ) {
        // Database connexion
        db = AppDelegate.db!!

        // Variables
        val register = ContentValues()

        // New figures go into the same columns the totals and tax queries read, so they change the
        // order sums at once.
        register.put("price", newPrice)
        register.put("dto", newDiscount1)
        register.put("dto2", newDiscount2)
        register.put("dto3", newDiscount3)
        register.put("dtoDesc", newDiscountDescription)
        register.put("finalUnitPrice", newFinalUnitPrice)
        register.put("subTotal", newSubTotal)
        register.put("total", newTotal)

        // Modified price
        register.put("modifiedPrice", if (isPriceManuallyMod) 1 else 0)
        // The original* values are stored exactly as passed, beside the modifiedPrice flag, so the
        // earlier figures stay readable through getValues.
        register.put("originalPrice", originalPrice)
        register.put("originaldto1", originalDiscount1)
        register.put("originaldto2", originalDiscount2)
        register.put("originaldto3", originalDiscount3)
        register.put("originaldtoDesc", originalDiscountDescription)
        register.put("originalFinalUnitPrice", originalFinalUnitPrice)
        register.put("originalSubTotal", originalSubTotal)
        register.put("originalTotal", originalTotal)

        // Product pricelist
        register.put("priceListCode", newPriceList?.code)

        // Gson would write "null" for a missing price list, so SQL NULL is stored instead; updated
        // is then stamped in RFC3339Format, the format getValues parses.
        val priceListJson = Gson().toJson(newPriceList)
        register.put("priceListInfo", if (newPriceList != null) priceListJson else null)

        // Filling out the default values
        register.put("updated", Date().dateToString(DateFormat.RFC3339Format.format))

        // Updating the line on the table
        db.update("OrderLines", register, "id=?", arrayOf(orderLine.id))
    }

    /**
     * Changes only dateModified, the sort key of get and getCursor. Because child rows sort by
     * their parent's dateModified, moving a parent also moves its comments and bonus lines with
     * it. With seconds precision, two lines given the same second tie on the key.
     */
    fun setSortOrderForLine(orderLineID: String, dateModifiedAsSortOrder: Date) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Variables
            val register = ContentValues()

            // Update date
            register.put("dateModified", dateModifiedAsSortOrder.dateToString(DateFormat.yyyyMMddHHmmssFormat.format))

            // Updating the line on the table
            db.update("OrderLines", register, "id=?", arrayOf(orderLineID))
        }
    }

    /**
     * Deletes exactly the row with this id; child rows pointing at it through relatedLine are not
     * removed here (removeOrderLineIfExists, removeComment and removeBonusFromParent delete
     * children).
     */
    fun remove(orderLineID: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Deleting register
            db.delete("OrderLines", "id=?", arrayOf(orderLineID))
        }
    }

    /**
     * Deletes every line of the order carrying this productGUID together with rows whose
     * relatedLine points to one of them. The ids are gathered before any delete, since the
     * children are found through the parents' ids. For parents A and B with a comment C under A,
     * orderLineIDS is [A, B], childrendIDS is [C], and the deletes run with 'id IN (?,?)' and 'id
     * IN (?)'. Only one level of children is followed.
     */
    fun removeOrderLineIfExists(orderID: String, productGUID: String) {
        val orderLineIDS = findOrderLineIDSIfExists(orderID, productGUID)
        // The child lookup is skipped when no parent matched, which keeps it from being built with
        // an empty IN list.
        val childrendIDS = if (orderLineIDS.isEmpty()) arrayListOf() else  findChildrenLineIDSIfExists(orderLineIDS)

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Deleting register
            db.delete("OrderLines", "id IN (${orderLineIDS.joinToString(",") { "?" }})", orderLineIDS.toTypedArray())
            // One '?' is generated per id and the ids are bound as arguments; the parent and child
            // deletes run as two separate statements.
            db.delete("OrderLines", "id IN (${childrendIDS.joinToString(",") { "?" }})", childrendIDS.toTypedArray())
        }
    }

    /**
     * Returns the ids of every row of the order with this productGUID, top-level or child, or an
     * empty list when nothing matches or the connection is closed.
     */
    private fun findOrderLineIDSIfExists(orderID: String, productGUID: String): ArrayList<String> {
        // Variables
        val orderLineIDS = arrayListOf<String>()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Variables
            val cursor = db.rawQuery("SELECT id FROM OrderLines WHERE orderInternalID = ? AND productGUID = ?", arrayOf(orderID, productGUID))

            // if the cursor has some register
            if (cursor.moveToFirst()) {
                // for every register returned
                while (!cursor.isAfterLast) {
                    // Get the data in database
                    cursor.getString("id")?.let { orderLineIDS.add(it) }
                    // Advancing until isAfterLast visits each returned row once; a NULL id is
                    // skipped by the let.
                    cursor.moveToNext()
                }

            }

            // Closing the cursor
            cursor.close()
        }

        return orderLineIDS
    }

    /**
     * Builds 'relatedLine IN (?,?,…)' with one placeholder per parent id and binds the ids; three
     * parents give 'IN (?,?,?)'. removeOrderLineIfExists calls it only with a non-empty list.
     */
    private fun findChildrenLineIDSIfExists(parentIDS: ArrayList<String>): ArrayList<String> {
        // Variables
        val orderLineIDS = arrayListOf<String>()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Variables
            val cursor = db.rawQuery("SELECT id FROM OrderLines WHERE relatedLine IN (${parentIDS.joinToString(",") { "?" }})", parentIDS.toTypedArray())

            // if the cursor has some register
            if (cursor.moveToFirst()) {
                // for every register returned
                while (!cursor.isAfterLast) {
                    // Get the data in database
                    cursor.getString("id")?.let { orderLineIDS.add(it) }
                    // Same row loop as findOrderLineIDSIfExists.
                    cursor.moveToNext()
                }
            }

            // Closing the cursor
            cursor.close()
        }

        // Empty when no row points to any of the given parents or the connection is closed.
        return orderLineIDS
    }

    /**
     * Deletes every row carrying this orderInternalID, so top-level lines, comments and bonus
     * lines of the order all go, since each writer here stores orderInternalID.
     */
    fun removeAllFromOrder(orderID: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Deleting register
            db.delete("OrderLines", "orderInternalID=?", arrayOf(orderID))
        }
    }

    /**
     * Comment rows are ordinary OrderLines rows marked by code '*' with their text in name;
     * getComments, removeComment and the bonus queries tell them apart by that code. A random UUID
     * becomes the id when none is given, and because replace is used, passing an existing id
     * overwrites that row. Product, price and quantity columns are left unset.
     */
    fun createComment(orderLineId: String = UUID.randomUUID().toString(), orderInternalID: String, comment: String, editable: Boolean, withParentId: String? = null) {

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Start inserting register
            val register = ContentValues()

            register.put("id", orderLineId)
            register.put("orderInternalID", orderInternalID)
            // The '*' code is the marker every comment query filters on; changing it means
            // changing getComments, removeComment, getBonusLines, findBonusLine and
            // toServeCustomers as well.
            register.put("code", "*")
            register.put("name", comment)
            // Stored as 1 or 0; getValues sets editable only when the column reads exactly 1.
            register.put("editable", if (editable) 1 else 0)
            // created and updated use RFC3339Format, which getValues parses, while dateModified
            // uses the sortable yyyyMMddHHmmss format.
            register.put("created", Date().dateToString(DateFormat.RFC3339Format.format))
            register.put("updated", Date().dateToString(DateFormat.RFC3339Format.format))
            register.put("dateModified", Date().dateToString(DateFormat.yyyyMMddHHmmssFormat.format))

            // If has rendering parent
            if (withParentId != null) {
                // With a parent the comment sorts right after that line in get; without one it is
                // a top-level row ordered by its own dateModified.
                register.put("relatedLine", withParentId)
            }

            // Inserting data into database
            db.replace("OrderLines", null, register)
        }
    }

    /**
     * Changes only the text and the updated timestamp of the row with this id; code is not part of
     * the WHERE clause.
     */
    fun modifyComment(orderLineId: String, comment: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Start updating register
            val register = ContentValues()

            // Insert info in register
            register.put("name", comment)
            // updated uses RFC3339Format so getValues can parse it.
            register.put("updated", Date().dateToString(DateFormat.RFC3339Format.format))

            // Updating data into database
            db.update("OrderLines", register, "id=?", arrayOf(orderLineId))
        }
    }

    /**
     * Deletes every comment attached to the given parent line; a comment with no relatedLine never
     * matches, so a single comment is removed by id through remove.
     */
    fun removeComment(withParentId: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Deleting register
            db.delete("OrderLines", "code='*' AND relatedLine=?", arrayOf(withParentId))
        }
    }

    /**
     * Returns the first top-level line of the order for this product, treating NULL and empty
     * relatedLine alike, so bonus lines of the same product are never returned. With several
     * top-level matches the row chosen depends on SQLite's row order, since there is no ORDER BY.
     */
    fun findByProduct(orderID: String, productGUID: String): OrderLine? {

        // Variables
        var orderLine: OrderLine? = null

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery("SELECT * FROM OrderLines WHERE orderInternalID = ? AND productGUID = ? AND (relatedLine IS NULL OR relatedLine ='')", arrayOf(orderID, productGUID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Get the registered data
                orderLine = getValues(cursor)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return orderLine
    }

    /**
     * Deletes the child rows of the order that carry this productGUID; the test is IS NOT NULL
     * only, so a row stored with an empty relatedLine also matches.
     */
    fun removeBonus(orderID: String, productGUID: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Deleting register
            db.delete("OrderLines", "orderInternalID = ? AND " +
                    "productGUID = ? AND " +
                    "relatedLine IS NOT NULL", arrayOf(orderID, productGUID))
        }
    }

    /**
     * Deletes every child of the given parent within the order, comments and bonus lines alike,
     * since code is not filtered.
     */
    fun removeBonusFromParent(orderID: String, parentOrderLineID: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Deleting register
            db.delete("OrderLines", "orderInternalID = ? AND relatedLine=?", arrayOf(orderID, parentOrderLineID))
        }
    }

    /**
     * Looks up one row by id and maps it with getValues; null when no row matches or the
     * connection is closed.
     */
    fun find(orderLineID: String): OrderLine? {

        // Variables
        var orderLine: OrderLine? = null

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery("SELECT * FROM OrderLines WHERE id=?", arrayOf(orderLineID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Get the registered data
                orderLine = getValues(cursor)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return orderLine
    }

    /**
     * Returns the comment rows attached to the line, in whatever order SQLite yields them since
     * there is no ORDER BY; empty when there are none.
     */
    fun getComments(orderLineID: String): ArrayList<OrderLine> {
        // Variables
        val comments = arrayListOf<OrderLine>()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery("SELECT * FROM OrderLines WHERE relatedLine=? AND code='*'", arrayOf(orderLineID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // The do-while body always runs once, which matches moveToFirst having confirmed a
                // row; the loop ends once moveToNext passes the last row.
                do {
                    // add orderline to list
                    comments.add(getValues(cursor))

                    // Move to next row
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return comments
    }

    /**
     * Returns the non-comment children of the line. A child whose code is NULL matches neither
     * this query nor getComments, since NULL<>'*' and NULL='*' are both not true in SQL.
     */
    fun getBonusLines(orderLineID: String): ArrayList<OrderLine> {
        // Variables
        val bonusLines = arrayListOf<OrderLine>()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery("SELECT * FROM OrderLines WHERE relatedLine=? AND code<>'*'", arrayOf(orderLineID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Same row loop as getComments.
                do {
                    // add orderline to list
                    bonusLines.add(getValues(cursor))

                    // Move to next row
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return bonusLines
    }

    /**
     * Returns the first non-comment child of the parent within the order, or null; any further
     * bonus lines under that parent are ignored.
     */
    fun findBonusLine(orderID: String, parentOrderLineID: String): OrderLine? {
        // Variables
        var orderLine: OrderLine? = null

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery("SELECT * FROM OrderLines WHERE orderInternalID = ? AND relatedLine=? AND code<>'*'", arrayOf(orderID, parentOrderLineID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Get the registered data
                orderLine = getValues(cursor)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return orderLine
    }

    /**
     * Sums quantity and quantity2 over the order's rows. productGUID !='*' also drops rows whose
     * productGUID is NULL, because a comparison with NULL is not true. For lines of quantity 2 and
     * 3.5, itemsStock is 5.5. When no row matches, SUM yields NULL and the ?: turns it into 0.0.
     */
    fun countItemsInOrder(orderID: String, excludeBonifLines: Boolean = false): ItemQuantityInCart {
        // Variables
        var itemsInOrder: ItemQuantityInCart = ItemQuantityInCart()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Variables
            var query = "SELECT SUM(quantity) AS itemsStock, SUM(quantity2) AS itemsBilling FROM OrderLines WHERE orderInternalID=? AND productGUID !='*' "

            // With excludeBonifLines only top-level rows are summed, so bonus quantities are left
            // out.
            if (excludeBonifLines) {
                // The appended text starts with a space and AND, so it extends the WHERE clause
                // already built.
                query += StringBuilder()
                        .append(" AND (relatedLine IS NULL OR relatedLine = '') ")
                        .toString()
            }

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, arrayOf(orderID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // getDouble returns null for a NULL sum, which the ?: replaces with 0.0; the
                // cursor is closed inside this branch.
                itemsInOrder = ItemQuantityInCart(cursor.getDouble("itemsStock") ?: 0.0, cursor.getDouble("itemsBilling") ?: 0.0)

                // Clean cursor object
                cursor.close()
            }
        }

        // Return value
        return itemsInOrder
    }

    /**
     * Sums the product's quantities in the order and also selects unit, unit2 and workUnit without
     * GROUP BY; SQLite then takes those bare columns from one of the rows, so they describe the
     * sum only when all of the product's lines share units. With no matching rows every column is
     * NULL and each field keeps its default.
     */
    fun countItemsInOrderForAGivenProduct(orderID: String, productGUID: String, excludeBonifLines: Boolean = false): ItemQuantityInCartWithUnit {
        // Variables
        val itemsInOrder: ItemQuantityInCartWithUnit = ItemQuantityInCartWithUnit()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Variables
            var query = "SELECT SUM(quantity) AS itemsStock, SUM(quantity2) AS itemsBilling, unit, unit2, workUnit FROM OrderLines WHERE orderInternalID=? AND productGUID =?"

            if (excludeBonifLines) {
                // Limits the sums to top-level rows, leaving bonus lines of the same product out.
                query += " AND (relatedLine IS NULL OR relatedLine = '') "
            }

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, arrayOf(orderID, productGUID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Each field is set only when its column is non-null, so an empty result leaves
                // the defaults of ItemQuantityInCartWithUnit.
                cursor.getString("workUnit")?.let{ itemsInOrder.workUnit = ProductWorkUnit.getValue(it) }
                cursor.getDouble("itemsStock")?.let{ itemsInOrder.quantityStock = it }
                cursor.getString("unit")?.let{ itemsInOrder.unitStock = it }
                cursor.getDouble("itemsBilling")?.let{ itemsInOrder.quantityBilling = it }
                cursor.getString("unit2")?.let{ itemsInOrder.unitBilling = it }

                // Clean cursor object
                cursor.close()
            }
        }

        // Return value
        return itemsInOrder
    }

    /**
     * Maps each productGUID on the order's top-level lines to its quantities and units. Rows are
     * not summed: when a product appears on two top-level lines, the row read later replaces the
     * earlier one in the map. Rows with a NULL productGUID, such as comments, are skipped.
     */
    fun getEveryItemQuantityInOrder(orderID: String): HashMap<String, ItemQuantityInCartWithUnit> {
        // Variables
        val hashMap = hashMapOf<String, ItemQuantityInCartWithUnit>()

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Build query
            val query = "SELECT productGUID, quantity, unit, quantity2, unit2, workUnit from OrderLines WHERE orderInternalID=? AND (relatedLine IS NULL OR relatedLine = '')"

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, arrayOf(orderID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // The body runs at least once, matching the row confirmed by moveToFirst.
                do {
                    // Values
                    val productGUID = cursor.getString("productGUID")

                    // check if is valid
                    if (productGUID !=  null) {
                        // A fresh object per row, so no values carry over from the previous
                        // product.
                        val itemQuantityWithUnit = ItemQuantityInCartWithUnit()

                        // Incremente values
                        cursor.getString("workUnit")?.let{ itemQuantityWithUnit.workUnit = ProductWorkUnit.getValue(it) }
                        // Quantities and units are copied only when non-null, otherwise the
                        // defaults stay.
                        cursor.getDouble("quantity")?.let { itemQuantityWithUnit.quantityStock = it }
                        cursor.getString("unit")?.let{ itemQuantityWithUnit.unitStock = it }
                        cursor.getDouble("quantity2")?.let { itemQuantityWithUnit.quantityBilling = it }
                        cursor.getString("unit2")?.let{ itemQuantityWithUnit.unitBilling = it }

                        // Add register to the cart
                        hashMap[productGUID] = itemQuantityWithUnit
                    }

                    // Move to next register
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return hashMap
    }

    /**
     * Returns the first top-level line of the product as quantities and units, or null when there
     * is none or the connection is closed; bonus lines are excluded and several matches are not
     * summed.
     */
    fun getProductItemQuantityInOrder(orderID: String, productGUID: String): ItemQuantityInCartWithUnit? {

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Build query
            val query = "SELECT productGUID, quantity, unit, quantity2, unit2, workUnit from OrderLines WHERE orderInternalID=? AND productGUID=? AND (relatedLine IS NULL OR relatedLine = '')"

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, arrayOf(orderID, productGUID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Values
                val itemQuantityWithUnit = ItemQuantityInCartWithUnit()

                // Incremente values
                cursor.getString("workUnit")?.let{ itemQuantityWithUnit.workUnit = ProductWorkUnit.getValue(it) }
                cursor.getDouble("quantity")?.let { itemQuantityWithUnit.quantityStock = it }
                cursor.getString("unit")?.let{ itemQuantityWithUnit.unitStock = it }
                cursor.getDouble("quantity2")?.let { itemQuantityWithUnit.quantityBilling = it }
                cursor.getString("unit2")?.let{ itemQuantityWithUnit.unitBilling = it }

                // Clean cursor object
                cursor.close()

                // Return value
                return itemQuantityWithUnit
            }
            // Reached when no row matched, so the cursor is closed before returning null.
            cursor.close()
        }

        // null also covers a closed connection.
        return null
    }

    /**
     * In one UPDATE sets kr_isMatDep to 1 and clears the line's amount: dto becomes 100 with
     * dtoDesc '100%', dto2 and dto3 become 0, and finalUnitPrice, subTotal and total become 0.
     * price and the quantities are kept, so the line stays in quantity counts but adds 0 to
     * findTotals and to the taxable base in findTaxes.
     */
    fun setAsMaterialEnDeposito(orderLineID: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Build query
            val query = "UPDATE OrderLines SET kr_isMatDep=1, dto=100, dto2=0, dto3=0, dtoDesc='100%', finalUnitPrice=0, subTotal=0, total=0 WHERE id=?"

            // Running the update
            db.execSQL(query, arrayOf(orderLineID))
        }
    }

    /**
     * Sets kr_isMatFactEnt to 1 and stores the quantity in kr_quantityEntrega; execSQL with an
     * Object array binds the Double as a number and the id as text.
     */
    fun setAsMaterialFacturadoNoEntregable(orderLineID: String, quantityToDeliverImmediately: Double) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Build query
            val query = "UPDATE OrderLines SET kr_isMatFactEnt=1, kr_quantityEntrega=(?) WHERE id=?"

            // Running the update
            db.execSQL(query, arrayOf<Any>(quantityToDeliverImmediately, orderLineID))
        }
    }

    /**
     * Clears the flag set by setAsMaterialFacturadoNoEntregable and sets kr_quantityEntrega back
     * to 0.
     */
    fun removeAsMaterialFacturadoNoEntregable(orderLineID: String) {
        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {
            // Build query
            val query = "UPDATE OrderLines SET kr_isMatFactEnt=0, kr_quantityEntrega=0 WHERE id=?"

            // Running the update
            db.execSQL(query, arrayOf(orderLineID))
        }
    }

    /**
     * Builds 'WHERE 1=1' followed by the text of each clause's get(), each prefixed with a space,
     * so every clause must begin with its own connector such as AND; 1=1 keeps the query valid for
     * an empty array. That text is placed into the SQL as is, and rawQuery gets no bound
     * arguments.
     */
    fun get(clauses: Array<Clause>, order: String = "", pullCurrentStock: Boolean = false): ArrayList<OrderLine> {
        // Variables
        val orderLines: ArrayList<OrderLine> = arrayListOf()

        // Start building the query
        var clause = ""

        // For every clause, add it to the string
        for (item in clauses) {
            // Clauses are joined in array order.
            clause += " ${item.get()}"
        }

        // Start creating the query
        var query = "SELECT * FROM OrderLines orderline WHERE 1=1 $clause"

        // Adding order
        if (order.isEmpty()) {
            // Adding order
            query += " ORDER BY CASE WHEN (relatedLine IS NULL OR relatedLine = '') THEN dateModified ELSE (SELECT dateModified FROM OrderLines parent WHERE parent.id = orderline.relatedLine) END, relatedLine "
        } else {
            // order is placed after ORDER BY as is, replacing the parent-grouping sort. The
            // default sort gives each row the key dateModified of itself when top-level or of its
            // parent when a child, then sorts by relatedLine. For parent P with key T and its
            // comment C, both have key T; P's NULL relatedLine sorts before C's P id in SQLite, so
            // P comes first and C follows it before the next parent.
            query += " ORDER BY $order "
        }

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, null)

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // pullCurrentStock is passed on, so each row also triggers a StockRepository.find
                // call when it is true.
                do {
                    // add orderline to list
                    orderLines.add(getValues(cursor, pullCurrentStock))

                    // Move to next row
                    cursor.moveToNext()
                } while (!cursor.isAfterLast)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return orderLines
    }

    /**
     * Runs the same query as get but selects allColumns and returns the live cursor already on its
     * first row; the caller must close it. null means no rows or a closed connection.
     */
    fun getCursor(clauses: Array<Clause>, order: String = ""): Cursor? {
        // Start building the query
        var clause = ""

        // For every clause, add it to the string
        for (item in clauses) {
            // Same clause joining as get: each get() text follows a space and must supply its own
            // AND.
            clause += " ${item.get()}"
        }

        // Start creating the query
        var query = "SELECT $allColumns FROM OrderLines orderline WHERE 1=1 $clause"

        // Adding order
        if (order.isEmpty()) {
            // Adding order
            query += " ORDER BY CASE WHEN (relatedLine IS NULL OR relatedLine = '') THEN dateModified ELSE (SELECT dateModified FROM OrderLines parent WHERE parent.id = orderline.relatedLine) END, relatedLine"
        } else {
            // Default ordering matches get: top-level rows by their own dateModified, children by
            // their parent's, then relatedLine.
            query += " ORDER BY $order "
        }

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, null)

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // The cursor stays open for the caller.
                return cursor
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return null
    }

    fun findTotals(orderID: String): CalculatedTotals? {

        // Check if needs to modify residus rounding
        val residus1Query = if (UserSettings.aplicarResidus1()) "ROUND(SUM(ol.krTasa1*ol.quantity2), ${UserSettings.decimalsRoundResidus1().toInt().let { if (it == 0) 1 else it }}) AS kr_tasa1_total, " else ""

        // Each residus column is added only when its setting is on: ROUND(SUM(krTasa*quantity2),
        // n) where n is the decimalsRound setting cut to Int and a 0 is replaced by 1, so 0 rounds
        // to one decimal and 2 to two. Each part ends with ', ' so it fits before the last column,
        // and is empty when off so the SELECT list stays valid. Lines subTotal 100 and 50, total
        // 90 and 50, header dto 10, cashDiscount 2 give subtotal 150, line_discount 10,
        // subtotal_with_line_discount 140, header_discount 14, cash_discount 2.8, final 123.2;
        // both header discounts use the same 140. An aggregate without GROUP BY always yields one
        // row, so an order with no lines returns CalculatedTotals with its defaults and null comes
        // only from a closed connection.
        val residus2Query = if (UserSettings.aplicarResidus2()) "ROUND(SUM(ol.krTasa2*ol.quantity2), ${UserSettings.decimalsRoundResidus2().toInt().let { if (it == 0) 1 else it }}) AS kr_tasa2_total, " else ""

        // Variables
        var query = "SELECT SUM(subtotal) AS subtotal, " +
                "SUM(subtotal) - SUM(total) AS line_discount, " +
                "SUM(total) AS subtotal_with_line_discount, " +
                "SUM(total)*oh.dto/100.0 AS header_discount, " +
                "SUM(total)*oh.cashDiscount/100.0 AS cash_discount, " +
                residus1Query +
                residus2Query +
                "SUM(total) - (SUM(total)*oh.dto/100.0) - (SUM(total)*oh.cashDiscount/100.0) AS subtotal_with_l_discount_and_h_discount " +
                "FROM OrderHeaders oh " +
                "INNER JOIN OrderLines ol ON(oh.id = ol.orderInternalID) " +
                "WHERE oh.id = ? "

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, arrayOf(orderID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {

                // Variables
                val totals = CalculatedTotals()

                // Getting values
                cursor.getDouble("subtotal")?.let { totals.subtotal = it }
                // Each total is copied only when non-null, so NULL sums keep the defaults of
                // CalculatedTotals.
                cursor.getDouble("line_discount")?.let { totals.line_discount = it }
                cursor.getDouble("subtotal_with_line_discount")?.let { totals.subtotal_with_line_discount = it }
                cursor.getDouble("header_discount")?.let { totals.header_discount = it }
                cursor.getDouble("cash_discount")?.let { totals.cash_discount = it }
                // The residus totals are read only when the same setting that added their column
                // to the SELECT is on.
                if (UserSettings.aplicarResidus1()) cursor.getDouble("kr_tasa1_total")?.let { totals.kr_tasa1_total = it }
                if (UserSettings.aplicarResidus2()) cursor.getDouble("kr_tasa2_total")?.let { totals.kr_tasa2_total = it }
                // The final figure is the line total after line, header and cash discounts; the
                // residus totals are returned separately and are not part of it.
                cursor.getDouble("subtotal_with_l_discount_and_h_discount")?.let { totals.subtotal_with_l_discount_and_h_discount = it }

                // Clean cursor object
                cursor.close()

                // Return value
                return totals
            }
        }

        // Return value
        return null
    }

    /**
     * The inner query computes each line's taxable base: total minus ROUND(total*dto/100, d) minus
     * ROUND(total*cashDiscount/100, d), plus any residus part; the outer query groups by taxType
     * and taxCode. Type P (upper-cased) gives ROUND(SUM(base*taxRate/100), d), any other type
     * ROUND(SUM(quantity2*taxRate), d), a fixed amount per billing quantity. Bases 90 and 45 at
     * rate 21 give totalLin 135 and totalTax 28.35; with hasEqualizationTax 1 and taxPercentagerq
     * 5.2, totalRQ is 7.02. hasEqualizationTax, rate and eqRate are bare columns taken from one
     * row of each group.
     */
    fun findTaxes(orderID: String): ArrayList<OrderTax> {
        // Variables
        val taxes: ArrayList<OrderTax> = arrayListOf()
        // d in every ROUND of the query, taken from the currency precision setting cut to Int.
        val decimals = UserSettings.currencyDecimalPrecision().toInt()

        // Check if needs to modify residus rounding
        val residus1Query = if (UserSettings.aplicarResidus1() && UserSettings.sotmesIvaResidus1()) " + ROUND(ol.krTasa1*ol.quantity2, ${UserSettings.decimalsRoundResidus1()}) " else ""
        // Residus amounts join the taxable base only when both the apply setting and the sotmesIva
        // setting are on; here each is rounded per line, using the decimalsRoundResidus value as
        // given.
        val residus2Query = if (UserSettings.aplicarResidus2() && UserSettings.sotmesIvaResidus2()) " + ROUND(ol.krTasa2*ol.quantity2, ${UserSettings.decimalsRoundResidus2()}) " else ""

        // Variables
        val query = "SELECT " +
                "taxType, " +
                "hasEqualizationTax, " +
                "taxCode, " +
                "taxDesc, " +
                "SUM(total_with_line_discount_and_header_discount) totalLin, " +
                "CASE UPPER(taxType) WHEN 'P' THEN ROUND(SUM(total_with_line_discount_and_header_discount" +
                " *(taxRate * 1.0 / 100.0" +
                ")), $decimals" +
                ") ELSE ROUND(SUM(quantity2 * taxRate), $decimals" +
                ") END AS totalTax, " +
                "CASE hasEqualizationTax WHEN 1 THEN ROUND(SUM(total_with_line_discount_and_header_discount" +
                "*(taxPercentagerq * 1.0 / 100.0" +
                ")), $decimals" +
                ") ELSE ROUND(0.0, $decimals) END AS totalRQ, " +
                "rate, " +
                "eqRate " +
                "FROM (SELECT oh.isTaxExclude AS taxExclude, oh.hasEqualizationTax, ol.quantity, ol.quantity2, ol.dto, ol.dto2, ol.dto3, ol.price, ol.finalUnitPrice, ol.subTotal, ol.total AS total_with_line_discount, " +
                "ol.total" +
                " - ROUND(ol.total*oh.dto/100.0, $decimals" +
                ") - ROUND(ol.total*oh.cashDiscount/100.0,$decimals" +
                ") $residus1Query $residus2Query AS total_with_line_discount_and_header_discount, ol.taxRate, ol.taxPercentagerq, ol.taxType, ol.taxDesc, ol.taxCode, oh.cashDiscount, " +
                "oh.dto AS headerDiscount, " +
                "ol.taxRate AS rate, " +
                "ol.taxPercentagerq AS eqRate " +
                "FROM OrderHeaders oh " +
                "INNER JOIN OrderLines ol ON(oh.id = ol.orderInternalID) " +
                "WHERE oh.id = ? ) AS v " +
                "GROUP BY taxType, " +
                "taxCode"

        // Database connexion
        db = AppDelegate.db!!

        // If database is open
        if (db.isOpen) {

            // Create a cursor to store the values from the query
            val cursor = db.rawQuery(query, arrayOf(orderID))

            // If the cursor has some register
            if (cursor.moveToFirst()) {
                // Groups are numbered 0, 1, 2 in cursor order and stored as text in sorting.
                var sorting = 0

                do {
                    // Variables
                    val tax = OrderTax()

                    // Assign and add values
                    tax.GUID = UUID.randomUUID().toString()
                    // Each tax gets a new random GUID on every call, so repeated calls never give
                    // the same ids for a group.
                    tax.orderInternalID = orderID
                    cursor.getString("taxType")?.let { tax.type = it }
                    cursor.getString("taxCode")?.let { tax.code = it }
                    cursor.getString("taxDesc")?.let { tax.description = it }
                    // base holds the value from formatTotalValue and baseText the formatted text
                    // from formatTotal, both from totalLin.
                    cursor.getDouble("totalLin")?.let { tax.base = GeneralUtils.formatTotalValue(it) }
                    cursor.getDouble("totalLin")?.let { tax.baseText = GeneralUtils.formatTotal(it) }

                    cursor.getDouble("rate")?.let { tax.rate = GeneralUtils.formatTotalValue(it) }
                    // A tax whose type is exactly "P" shows its rate followed by %, any other type
                    // shows the rate formatted as an amount.
                    tax.rateText = if (tax.type == "P") "${tax.rate}%" else GeneralUtils.formatTotal(tax.rate)

                    cursor.getDouble("totalTax")?.let { tax.value = GeneralUtils.formatTotalValue(it) }
                    tax.valueText = GeneralUtils.formatTotal(tax.value)

                    // hasEqualizationTax comes from the order header through the inner query.
                    cursor.getInt("hasEqualizationTax")?.let { tax.hasEqualizationTax = it }
                    cursor.getDouble("totalRQ")?.let { tax.equalizationValue = GeneralUtils.formatTotalValue(it) }
                    tax.equalizationValueText = GeneralUtils.formatTotal(tax.equalizationValue)

                    cursor.getDouble("eqRate")?.let { tax.equalizationRate = GeneralUtils.formatTotalValue(it) }
                    tax.equalizationRateText = "${tax.equalizationRate}%"

                    // sorting is assigned before the counter moves on, so the first group gets
                    // "0".
                    tax.sorting = sorting.toString()

                    // Add the tax item to list
                    taxes.add(tax)

                    // Move to next row
                    cursor.moveToNext()

                    // Updated sorting
                    sorting += 1
                } while (!cursor.isAfterLast)
            }

            // Clean cursor object
            cursor.close()
        }

        // Return value
        return taxes
    }

    /**
     * Returns a cursor over the VOrderLinesServed view, optionally limited to one customer and to
     * rows whose productCode, productName or orderPrefix||orderCode match the search through
     * DBUtils.noAccentGLOB. "*" and empty text mean no search filter. The cursor comes back on its
     * first row for the caller to close, or null when empty or closed.
     */
    fun toServe(searchText: String, accountGUID: String? = null): Cursor? {

        // DB connection
        db = AppDelegate.db!!

        // Variables
        var vistaGlobalAlbaranesNoServidos = "SELECT * FROM VOrderLinesServed WHERE 1=1 "
        // Stays null when no customer is given, as the base query has no placeholders.
        var queryArgs: Array<String>? = null

        if (accountGUID != null) {
            // The base string is rebuilt with the customer filter, and accountGUID is bound as the
            // only argument.
            vistaGlobalAlbaranesNoServidos = "SELECT * FROM VOrderLinesServed WHERE 1=1 " + " AND customerGUID=? "
            queryArgs = arrayOf(accountGUID)
        }

        if (searchText != "*" && searchText != "") {
            // The search text is normalised with DBUtils.normalizeAccents before being passed to
            // noAccentGLOB for each column.
            val text = DBUtils.normalizeAccents(searchText)
            vistaGlobalAlbaranesNoServidos += " AND ("
            vistaGlobalAlbaranesNoServidos+= DBUtils.noAccentGLOB("productCode", text)
            vistaGlobalAlbaranesNoServidos += " OR "
            vistaGlobalAlbaranesNoServidos += DBUtils.noAccentGLOB("productName", text)
            vistaGlobalAlbaranesNoServidos += " OR "
            // The closing parenthesis groups the three ORed conditions, so they combine with the
            // customer filter by AND; orderPrefix||orderCode lets the search match prefix and code
            // joined together.
            vistaGlobalAlbaranesNoServidos += DBUtils.noAccentGLOB("orderPrefix||orderCode", text) + ") "
        }

        // Checking if the DB is open
        if (db.isOpen) {

            // Cursor
            val cursor = db.rawQuery(vistaGlobalAlbaranesNoServidos, queryArgs)

            // Checking if the cursor is pointing to a valid object
            if (cursor.moveToFirst()) {
                // The open cursor passes to the caller.
                return cursor
            }

            // Clean cursor object
            cursor.close()
        }

        // Leave with default return value
        return null
    }

    /**
     * Lists accounts with at least one non-comment row in VOrderLinesServed: the inner join gives
     * one row per matching line and GROUP BY vs.GUID collapses them to one per account. Only
     * accounts with entityType 1, various 0 and isLocalOTC 0 are kept, the search applies to code,
     * fiscalName and tradeName, and the cursor is returned on its first row or null.
     */
    fun toServeCustomers(searchText: String): Cursor? {

        // DB connection
        db = AppDelegate.db!!

        // Variables
        var vistaGlobalAlbaranesNoServidos = "SELECT $accountViewColumns FROM VSearchAccounts vs INNER JOIN VOrderLinesServed dd ON vs.GUID=dd.customerGUID "
        // These filters apply before the search conditions, which are appended with AND.
        vistaGlobalAlbaranesNoServidos += " WHERE vs.entityType = 1 AND vs.various = 0 AND vs.isLocalOTC = 0 "

        // Excluding comments
        vistaGlobalAlbaranesNoServidos += " AND productCode <> '*' "

        // Search
         if (searchText != "*" && searchText != "") {
             // Same normalisation and no-accent matching as toServe, over the account's code and
             // both names.
             val text = DBUtils.normalizeAccents(searchText)
             vistaGlobalAlbaranesNoServidos += " AND ("
             vistaGlobalAlbaranesNoServidos+= DBUtils.noAccentGLOB("vs.code", text)
             vistaGlobalAlbaranesNoServidos += " OR "
             vistaGlobalAlbaranesNoServidos += DBUtils.noAccentGLOB("vs.fiscalName", text)
             vistaGlobalAlbaranesNoServidos += " OR "
             vistaGlobalAlbaranesNoServidos += DBUtils.noAccentGLOB("vs.tradeName", text) + ") "
         }

        // Grouping by account removes repeats from the join; the sort then uses tradeName or
        // fiscalName depending on UserSettings.predominatesTradeName.
        vistaGlobalAlbaranesNoServidos += " GROUP BY vs.GUID "

        // Adding a sort
        vistaGlobalAlbaranesNoServidos += " ORDER BY vs." + (if (UserSettings.predominatesTradeName()) " tradeName " else " fiscalName ") + " "

        // Checking if the DB is open
        if (db.isOpen) {

            // Cursor
            val cursor = db.rawQuery(vistaGlobalAlbaranesNoServidos, null)

            // Checking if the cursor is pointing to a valid object
            if (cursor.moveToFirst()) {

                // Return value
                return cursor
            }
            // Reached when the query found no account, so the cursor is closed before returning
            // null.
            cursor.close()
        }

        // were returning a null value
        return null
    }

    /**
     * Maps the row under the cursor to a new OrderLine without moving the cursor. Each field is
     * set only when its getter returns non-null, so NULL columns leave the OrderLine's defaults.
     * When pullCurrentStock is true, one StockRepository.find call runs per row.
     */
    fun getValues(register: Cursor, pullCurrentStock: Boolean = false): OrderLine {
        // Variables
        val orderLine =  OrderLine()

        // Getting data
        register.getString("id")?.let { orderLine.id = it }
        // These getters are called the same way for every cursor, including those of the
        // view-based methods; each field is set only when its getter returns non-null.
        register.getString("orderInternalID")?.let { orderLine.orderInternalID = it }
        register.getString("relatedLine")?.let { orderLine.relatedLine = it }
        register.getString("orderHeaderGUID")?.let { orderLine.orderHeaderGUID = it }
        register.getString("productGUID")?.let { orderLine.productGUID = it }
        register.getString("code")?.let { orderLine.code = it }
        register.getString("name")?.let { orderLine.name = it }
        register.getString("description")?.let { orderLine.description = it }
        register.getString("manufacturer")?.let { orderLine.manufacturer = it }
        register.getString("category")?.let { orderLine.category = it }
        register.getString("unit")?.let { orderLine.unitStock = it }
        register.getString("unit2")?.let { orderLine.unitBilling = it }
        register.getDouble("quantity")?.let { orderLine.quantityStock = it }
        register.getDouble("quantity2")?.let { orderLine.quantityBilling = it }
        register.getDouble("quantityServed")?.let { orderLine.quantityStockServed = it }
        register.getDouble("quantityServed2")?.let { orderLine.quantityBillingServed = it }
        register.getDouble("quantityCanceled")?.let { orderLine.quantityStockCanceled = it }
        register.getDouble("quantityCanceled2")?.let { orderLine.quantityBillingCanceled = it }
        register.getString("workUnit")?.let { orderLine.workUnit = ProductWorkUnit.getValue(it) }
        register.getDouble("cost")?.let { orderLine.cost = it }

        // Product pricelist
        register.getString("priceListCode")?.let { orderLine.priceListCode = it }
        // priceListInfo holds the Gson JSON from add, modify or manuallyAlterPrice; when parseJSON
        // returns null the price list stays unset.
        register.getString("priceListInfo")?.let { GeneralUtils.parseJSON(it)?.let { json -> orderLine.priceList = PriceList(json) } }

        // Line price
        register.getDouble("price")?.let { orderLine.unitPrice = it }

        // Discount
        register.getDouble("dto")?.let { orderLine.discount1 = it }
        register.getDouble("dto2")?.let { orderLine.discount2 = it }
        register.getDouble("dto3")?.let { orderLine.discount3 = it }
        register.getString("dtoDesc")?.let { orderLine.discountDescription = it }

        // Line prices
        register.getDouble("finalUnitPrice")?.let { orderLine.finalUnitPrice = it }
        register.getDouble("subTotal")?.let { orderLine.subTotal = it }
        register.getDouble("total")?.let { orderLine.total = it }

        // Residus data
        register.getDouble("krTasa1")?.let { orderLine.krTasa1 = it }
        register.getDouble("krTasa2")?.let { orderLine.krTasa2 = it }

        // Line status
        register.getInt("status")?.let { orderLine.status = it }

        // Optional columns
        register.getInt("kr_commercialCard")?.let { orderLine.krCommercialCard = it }
        register.getInt("kr_commercialCardDto")?.let { orderLine.krCommercialCardDto = it }

        register.getDouble("length")?.let { orderLine.length = it }
        register.getDouble("heigth")?.let { orderLine.heigth = it }
        register.getDouble("width")?.let {  orderLine.width = it }
        register.getDouble("diameter")?.let { orderLine.diameter = it }
        register.getDouble("thickness")?.let { orderLine.thickness = it }
        register.getDouble("weight")?.let { orderLine.weight = it }
        register.getInt("chk_length")?.let { orderLine.chk_length = it }
        register.getInt("chk_heigth")?.let { orderLine.chk_heigth = it }
        register.getInt("chk_width")?.let { orderLine.chk_width = it }
        register.getInt("chk_diameter")?.let { orderLine.chk_diameter = it }
        register.getInt("chk_thickness")?.let { orderLine.chk_thickness = it }
        register.getInt("chk_weight")?.let { orderLine.chk_weight = it }
        register.getInt("prodIsService")?.let { orderLine.productIsService = it }

        register.getString("taxCode")?.let { orderLine.taxCode = it }
        register.getString("taxDesc")?.let { orderLine.taxDesc = it }
        register.getDouble("taxRate")?.let { orderLine.taxRate = it }
        register.getDouble("taxPercentagerq")?.let { orderLine.equalizationTax = it }
        register.getString("taxType")?.let { orderLine.taxType = it }
        // Rows written with a null Tax hold the text "null" from Gson, which is skipped so no Tax
        // is built from it.
        register.getString("taxInfo")?.let { if(it != "null") GeneralUtils.parseJSON(it)?.let { json -> orderLine.taxInfo = Tax(json) } }

        // Modified price
        register.getInt("modifiedPrice")?.let { orderLine.modifiedPrice = it == 1 }
        // The original* columns keep the figures stored by manuallyAlterPrice or modify.
        register.getDouble("originalPrice")?.let { orderLine.originalPrice = it }
        register.getDouble("originaldto1")?.let { orderLine.originalDiscount1 = it }
        register.getDouble("originaldto2")?.let { orderLine.originalDiscount2 = it }
        register.getDouble("originaldto3")?.let { orderLine.originalDiscount3 = it }
        register.getString("originaldtoDesc")?.let { orderLine.originalDiscountDescription = it }
        register.getDouble("originalFinalUnitPrice")?.let { orderLine.originalFinalUnitPrice = it }
        register.getDouble("originalSubTotal")?.let { orderLine.originalSubTotal = it }
        register.getDouble("originalTotal")?.let { orderLine.originalTotal = it }

        // Additional data
        register.getDouble("kr_quantityPresen")?.let { orderLine.krQuantityPresen = it }
        register.getString("kr_quantityPresenDesc")?.let { orderLine.krQuantityPresenDesc = it }
        // kr_isMatDep and kr_isMatFactEnt are Int flags set by the material methods above.
        register.getInt("kr_isMatDep")?.let { orderLine.krIsMatDep = it }
        register.getInt("kr_isMatFactEnt")?.let { orderLine.krIsMatFactEnt = it }
        register.getDouble("kr_quantityEntrega")?.let { orderLine.krQuantityEntrega = it }
        register.getString("kr_albRelated")?.let { orderLine.krAlbRelated = it }
        register.getString("kr_productType")?.let { orderLine.krProductType = it }
        register.getInt("kr_prodIsVarious")?.let { orderLine.krProdIsVarious = it }

        // priceFactor is read into krPriceFactor, the field add receives as krPriceFactor.
        register.getDouble("priceFactor")?.let { orderLine.krPriceFactor = it }

        // Dates
        register.getDate("created", DateFormat.RFC3339Format)?.let { orderLine.created = it }
        // created and updated are parsed with RFC3339Format; a value stored in another format is
        // handled by getDate.
        register.getDate("updated", DateFormat.RFC3339Format)?.let { orderLine.updated = it }
        // dateModified, the sortable yyyyMMddHHmmss key, becomes sortOrder, the value
        // setSortOrderForLine writes.
        register.getDate("dateModified", DateFormat.yyyyMMddHHmmssFormat)?.let { orderLine.sortOrder = it }

        // Comment
        register.getInt("editable")?.let { orderLine.editable = it == 1 }

        // Check if has to get Stock
        if (pullCurrentStock) {
            // Stock is looked up by productGUID, so comment rows without a product use the
            // OrderLine's default productGUID.
            orderLine.stock = StockRepository.find(orderLine.productGUID)
        }

        // Return value
        return orderLine
    }
}
