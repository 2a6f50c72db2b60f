/*
 * Stores work orders in the local SQLite table Bulletins and turns its rows back into WorkOrder
 * objects. Server data arrives as a JSON array, and syncTransaction writes each order plus its
 * hours, materials and types into Bulletins and three child tables inside one transaction. Local
 * changes go through add and a set of single-column update helpers keyed by the row id. Reads
 * select the shared columns list and pass each row to getValues, which also loads types and, when
 * pull is true, hours, materials and technicians from sibling repositories. Each method first
 * reassigns the shared db from AppDelegate.db and does nothing while that connection is closed.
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
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.TaskController
import net.alvedor.repcamp.api.services.WorkOrderHistoryFilter
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Device
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderHourPOJO
import net.alvedor.repcamp.domain.company.WorkOrderMaterialPOJO
import net.alvedor.repcamp.domain.company.WorkOrderPOJO
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.domain.company.WorkOrderTypePOJO
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * A single shared instance. Callers need no setup, because every method reassigns db itself before
 * it touches the database.
 */
object WorkOrderRepository {

    /************** properties **************/

    lateinit var db: SQLiteDatabase

    /**
     * The id column is aliased as _id, which is the name getValues reads and the column name
     * Android's CursorAdapter requires for the cursors that getAsCursor and search return. Queries
     * using this list see only the columns named here, so a column added to Bulletins must also be
     * added here before getValues can read it.
     */
    val columns = " id as _id, bulletinGUID, customerGUID, customerCode, customerName, serverCodePrefix, serverCode, customerInformation, contactInformation, paymentAddress, actionAddress, repGUID, repInfo, status, flag, contractGUID, requiresQuotation, serviceDescription, customerComments, comments, pdf, pdfLast, approverGUID, approverInfo, approved, created, updated, dateModified, ref, language,deviceInformation, taskGUID, isFromProspect, caseGUID, hasOrder, contactGUID, hoursPackGUID, isShippingAddressDifferent "

    /************** sync **************/

    fun syncTransaction(dataArray: JsonArray) {
        // Reassigned on each call so the object always works on the app's current connection. The
        // !! throws if AppDelegate holds no database yet.
        db = AppDelegate.db!!

        // When the connection is closed the whole batch is skipped silently, with no exception for
        // the caller.
        if (db.isOpen) {

            // BEGIN IMMEDIATE takes SQLite's write lock before the first row. Every parent and
            // child row replaced in this call then commits or rolls back as one unit.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

            // Each element is one work order object. Gson maps its scalar fields into
            // WorkOrderPOJO, while the nested info objects are copied below as raw JSON text.
            dataArray.forEach { dataSimple ->
                val workOrderPOJO = Gson().fromJson(dataSimple, WorkOrderPOJO::class.java)

                val values = ContentValues()

                // The payload's own id becomes the local key. replace acts as INSERT OR REPLACE,
                // so syncing the same order again overwrites the earlier row instead of adding a
                // second one.
                values.put("id", workOrderPOJO.id)
                values.put("bulletinGUID", workOrderPOJO.GUID)
                values.put("customerGUID", workOrderPOJO.customerGUID)
                values.put("customerCode", workOrderPOJO.customerCode)
                values.put("customerName", workOrderPOJO.customerName)
                // A customer_info object that is present is stored as its JSON text. When the key
                // is missing or holds JSON null, the serialised empty Account is stored instead,
                // so the column always holds an object's JSON.
                values.put("customerInformation", if (dataSimple.asJsonObject.has("customer_info") && !dataSimple.asJsonObject["customer_info"].isJsonNull) dataSimple.asJsonObject["customer_info"].toString() else Account().toJSON().toString())
                values.put("serverCode", workOrderPOJO.serverCode)
                values.put("serverCodePrefix", workOrderPOJO.serverCodePrefix)
                // Both address branches use the same rule. A present address gets customerGUID
                // added before it is serialised, and a missing or null address is stored as an
                // empty Address.
                if (dataSimple.asJsonObject.has("payment_address") && !dataSimple.asJsonObject["payment_address"].isJsonNull) {
                    val jsonPaymentAddressAux = dataSimple.asJsonObject["payment_address"].asJsonObject
                    // addProperty mutates the JsonObject inside dataArray itself, so the caller's
                    // array also carries the added customerGUID afterwards.
                    jsonPaymentAddressAux.addProperty("customerGUID", workOrderPOJO.customerGUID)
                    values.put("paymentAddress", jsonPaymentAddressAux.toString())
                } else {
                    values.put("paymentAddress", Address().toJSON().toString())
                }
                if (dataSimple.asJsonObject.has("action_address") && !dataSimple.asJsonObject["action_address"].isJsonNull) {
                    val jsonActionAddressAux = dataSimple.asJsonObject["action_address"].asJsonObject
                    jsonActionAddressAux.addProperty("customerGUID", workOrderPOJO.customerGUID)
                    values.put("actionAddress", jsonActionAddressAux.toString())
                } else {
                    values.put("actionAddress", Address().toJSON().toString())
                }
                // Contact's fallback is built with toJSON(true), unlike the other fallbacks, which
                // call toJSON() with no argument.
                values.put("contactInformation", if (dataSimple.asJsonObject.has("contact_info") && !dataSimple.asJsonObject["contact_info"].isJsonNull) dataSimple.asJsonObject["contact_info"].toString() else Contact().toJSON(true).toString())
                values.put("repGUID", workOrderPOJO.repGUID)
                values.put("repInfo", if (dataSimple.asJsonObject.has("rep_info") && !dataSimple.asJsonObject["rep_info"].isJsonNull) dataSimple.asJsonObject["rep_info"].toString() else Rep().toJSON().toString())
                // Status is not taken from the payload. Every row written by sync is stored with
                // WorkOrderStatus.sent, whatever state it had locally before.
                values.put("status", WorkOrderStatus.sent.value)
                values.put("flag", workOrderPOJO.flag)
                values.put("contractGUID", workOrderPOJO.contractGUID)
                values.put("comments", workOrderPOJO.comments)
                values.put("customerComments", workOrderPOJO.customerComments)
                values.put("pdf", workOrderPOJO.pdf)
                values.put("pdfLast", workOrderPOJO.pdfLast)
                values.put("requiresQuotation", workOrderPOJO.requiresQuotation)
                values.put("ref", workOrderPOJO.ref)
                values.put("serviceDescription", workOrderPOJO.serviceDescription)
                values.put("approverGUID", workOrderPOJO.approverGUID)
                // approver_info follows the customer_info rule, with an empty Rep as its fallback.
                values.put("approverInfo", if (dataSimple.asJsonObject.has("approver_info") && !dataSimple.asJsonObject["approver_info"].isJsonNull) dataSimple.asJsonObject["approver_info"].toString() else Rep().toJSON().toString())
                values.put("approved", workOrderPOJO.approved)
                values.put("taskGUID", workOrderPOJO.taskGUID)
                values.put("contactGUID", workOrderPOJO.contactGUID)
                values.put("hoursPackGUID", workOrderPOJO.hoursPackGUID)
                values.put("isFromProspect", workOrderPOJO.isFromProspect)
                values.put("hasOrder", workOrderPOJO.hasOrder)
                values.put("created", workOrderPOJO.created)
                values.put("updated", workOrderPOJO.updated)
                values.put("dateModified", workOrderPOJO.dateModified)

                // The parent row is written before its children. Because replace removes a
                // conflicting row and then inserts, any column not put above, such as language or
                // deviceInformation, goes back to its table default on every sync.
                db.replace("Bulletins", null, values)
                // The payload must contain an hours key, though it may be JSON null. A missing key
                // makes get return null, isJsonNull then throws, and the catch below rolls back
                // the whole batch. The same rule holds for materials and types.
                var data = dataSimple.asJsonObject["hours"]
                if (!data.isJsonNull && data.asJsonArray.size() > 0) {

                    data.asJsonArray.forEach { subDataSimple ->
                        val workOrderHourPOJO = Gson().fromJson(subDataSimple, WorkOrderHourPOJO::class.java)

                        val subValues = ContentValues()

                        subValues.put("id", workOrderHourPOJO.id)
                        // Each child row stores the parent's local id as bulletinInternalID and
                        // the parent's GUID. getValues finds hours, materials and types through
                        // bulletinInternalID.
                        subValues.put("bulletinInternalID", workOrderPOJO.id)
                        subValues.put("bulletinGUID", workOrderPOJO.GUID)
                        subValues.put("repGUID", workOrderHourPOJO.repGUID)
                        // Each hour row carries its own rep_info JSON and falls back to an empty
                        // Rep just as the parent row does.
                        subValues.put("repInfo", if (subDataSimple.asJsonObject.has("rep_info") && !subDataSimple.asJsonObject["rep_info"].isJsonNull) subDataSimple.asJsonObject["rep_info"].toString() else Rep().toJSON().toString())
                        subValues.put("startDate", workOrderHourPOJO.startDate)
                        subValues.put("endDate", workOrderHourPOJO.endDate)
                        subValues.put("isInvoice", workOrderHourPOJO.isInvoice)
                        subValues.put("distance", workOrderHourPOJO.distance)
                        subValues.put("distanceUnits", workOrderHourPOJO.distanceUnits)
                        subValues.put("description", workOrderHourPOJO.description)
                        subValues.put("difHours", workOrderHourPOJO.difHours)
                        subValues.put("commuting", workOrderHourPOJO.commuting)
                        subValues.put("productGUID", workOrderHourPOJO.productGUID)
                        subValues.put("dateModified", workOrderHourPOJO.dateModified)

                        // Only hours that are present in the payload are replaced. Local hour rows
                        // for this order that the payload no longer lists are left in place.
                        db.replace("BulletinHours", null, subValues)
                    }
                }
                // The same data variable is reused for each child array. Each one is read fresh
                // from the order object, so the three blocks do not depend on one another.
                data = dataSimple.asJsonObject["materials"]
                if (!data.isJsonNull && data.asJsonArray.size() > 0) {

                    data.asJsonArray.forEach { materialDataSimple ->
                        val workOrderMaterialPOJO = Gson().fromJson(materialDataSimple, WorkOrderMaterialPOJO::class.java)

                        val subValues = ContentValues()

                        subValues.put("id", workOrderMaterialPOJO.id)
                        subValues.put("bulletinInternalID", workOrderPOJO.id)
                        subValues.put("bulletinGUID", workOrderPOJO.GUID)
                        subValues.put("productGUID", workOrderMaterialPOJO.productGUID)
                        subValues.put("code", workOrderMaterialPOJO.code)
                        subValues.put("name", workOrderMaterialPOJO.name)
                        subValues.put("serialNumber", workOrderMaterialPOJO.serialNumber)
                        subValues.put("manufacturerGUID", workOrderMaterialPOJO.manufacturerGUID)
                        subValues.put("manufacturer", workOrderMaterialPOJO.manufacturer)
                        subValues.put("categoryGUID", workOrderMaterialPOJO.categoryGUID)
                        subValues.put("category", workOrderMaterialPOJO.category)
                        subValues.put("quantity", workOrderMaterialPOJO.quantity)
                        subValues.put("isInvoice", workOrderMaterialPOJO.isInvoice)
                        subValues.put("isLoan", workOrderMaterialPOJO.isLoan)
                        subValues.put("isFromCustomer", workOrderMaterialPOJO.isFromCustomer)
                        subValues.put("dateModified", workOrderMaterialPOJO.dateModified)

                        // Materials follow the hours rule: a matching id is replaced, and other
                        // rows stay.
                        db.replace("BulletinMaterials", null, subValues)
                    }
                }
                data = dataSimple.asJsonObject["types"]
                if (!data.isJsonNull && data.asJsonArray.size() > 0) {

                    data.asJsonArray.forEach { typeDataSimple ->
                        val workOrderTypePOJO = Gson().fromJson(typeDataSimple, WorkOrderTypePOJO::class.java)

                        val subValues = ContentValues()

                        subValues.put("id", workOrderTypePOJO.id)
                        subValues.put("bulletinInternalID", workOrderPOJO.id)
                        subValues.put("bulletinGUID", workOrderPOJO.GUID)
                        subValues.put("code", workOrderTypePOJO.code)
                        subValues.put("description", workOrderTypePOJO.description)
                        subValues.put("dateModified", workOrderTypePOJO.dateModified)

                        // Types are written the same way, linked to the parent by its local id and
                        // GUID.
                        db.replace("BulletinTypes", null, subValues)
                    }
                }
            }

            // The commit runs only after every order in the array and all of its children have
            // been written.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Rolling back undoes every row replaced so far in this call. The rethrow lets the
                // caller see why the sync failed.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }

    /************** CRUD **************/

    fun add(workOrder: WorkOrder) {
        // Writes an order created on the device. Unlike sync, it stamps all three timestamps with
        // the current time, fills deviceInformation from a new Device, and keeps whatever status
        // the WorkOrder carries.
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("id", workOrder.id)
            values.put("customerGUID", workOrder.customerInformation?.GUID)
            values.put("customerCode", workOrder.customerInformation?.code)
            // customerName joins fiscalName and commercialName through separateTextBy with a "|"
            // separator. A missing commercialName is passed as "". A null fiscalName or
            // customerInformation leaves the column null.
            values.put("customerName", workOrder.customerInformation?.let { it.fiscalName?.separateTextBy(it.commercialName ?: "", "|") })
            // customerInformation and contactInformation are put only when present. Otherwise
            // replace inserts the row with those columns at their defaults, and getValues then
            // substitutes empty objects.
            if (workOrder.customerInformation != null) values.put("customerInformation", workOrder.customerInformation?.toJSON().toString())
            if (workOrder.contactInformation != null) {
                values.put("contactInformation", workOrder.contactInformation?.toJSON().toString())
            }
            // For a null address, ?.toJSON() is null, and Kotlin's toString() on a null value
            // gives the text "null", which is what gets stored. getValues uses an empty Address
            // whenever parsing gives nothing. repInfo below follows the same rule.
            values.put("paymentAddress", workOrder.paymentAddress?.toJSON().toString())
            values.put("actionAddress", workOrder.actionAddress?.toJSON().toString())
            values.put("repGUID", workOrder.repGUID)
            values.put("repInfo", workOrder.repInfo?.toJSON().toString())
            values.put("status", workOrder.status.value)
            values.put("requiresQuotation", workOrder.requiresQuotation)
            values.put("serviceDescription", workOrder.serviceDescription)
            values.put("customerComments", workOrder.customerComments)
            values.put("comments", workOrder.comments)
            values.put("contractGUID", workOrder.contractGUID)

            values.put("language", workOrder.language)
            val deviceSimple = Device()
            values.put("deviceInformation", deviceSimple.toJSON().toString())
            values.put("isFromProspect", workOrder.isFromProspect)
            values.put("hasOrder", workOrder.hasOrder)

            values.put("taskGUID", workOrder.taskGUID)
            values.put("isShippingAddressDifferent", workOrder.isShippingAddressDifferent)
            // created, updated and dateModified are each formatted from their own Date() call.
            values.put("created", Date().dateToString())
            values.put("updated", Date().dateToString())
            values.put("dateModified", Date().dateToString())


            // replace deletes any row with a conflicting key before inserting. Adding an existing
            // id again therefore clears columns not set here, such as bulletinGUID, serverCode,
            // flag and pdf.
            db.replace("Bulletins", null, values)
        }
    }

    /**
     * id is matched against the Bulletins id column. pull decides whether hours, materials and
     * technicians are loaded as well.
     */
    fun findByID(id: String, pull: Boolean): WorkOrder? {
        return findMethod("id", id, pull)
    }

    /**
     * column is written straight into the SQL text and must be a real Bulletins column name; only
     * value is bound as an argument. The result is null when no row matches or the database is
     * closed.
     */
    private fun findMethod(column: String, value: String, pull: Boolean): WorkOrder? {
        var workOrder: WorkOrder? = null
        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT $columns FROM Bulletins WHERE $column = ?", arrayOf(value))

            // Only the first matching row is converted, even if the column is not unique.
            if (register.moveToFirst()) {

                workOrder = getValues(register, pull)
            }
            register.close()
        }

        return workOrder
    }

    /**
     * Each clause's get() text is appended after a space, following WHERE 1=1. Each clause must
     * therefore bring its own connector, as the Clause("AND", ...) calls in getValues do. With no
     * clauses, every row is counted. The bulletin alias lets clause text refer to bulletin.column.
     */
    fun count(clauses: Array<Clause>): Int {
        var numItems = 0

        var whereClause = ""
        clauses.forEach {
            whereClause += " " + it.get()
        }

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT COUNT(*) AS num FROM Bulletins bulletin WHERE 1=1 $whereClause", null)

            if (register.moveToFirst()) {

                // getInt comes back null only for a NULL column, which COUNT(*) never returns, so
                // the 0 fallback is not normally reached. The method also returns 0 when the
                // database is closed.
                numItems = register.getInt("num") ?: 0
                register.close()
            }
        }

        return numItems
    }

    /**
     * workOrderID is the row id in Bulletins, and types are removed by it. workOrderInternalID is
     * the key passed to the hour, material and technician repositories, so callers must pass both.
     * taskGUID is optional.
     */
    fun remove(workOrderID: String, workOrderInternalID: String, taskGUID: String? = null) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            // Children, the linked order and the task are cleaned up only when a Bulletins row was
            // actually deleted. Calling this again for the same id therefore does nothing.
            if (db.delete("Bulletins", "id=?", arrayOf(workOrderID)) > 0) {

                WorkOrderHourRepository.removeAllFromBulletin(workOrderInternalID)
                WorkOrderMaterialRepository.removeAllFromWorkOrder(workOrderInternalID)
                WorkOrderTechRepository.removeAllFromBulletin(workOrderInternalID)
                WorkOrderTypeRepository.removeAllFromWorkOrder(workOrderID)

                // An order that references this work order is removed by its own id through
                // OrderRepository.
                OrderRepository.findByWorkOrderID(workOrderID)?.let {
                    OrderRepository.remove(it.id)
                }

                // A linked task is removed through TaskController only when it is an appointment
                // that is already completed. Other task types and open appointments keep existing
                // after the work order is gone.
                if (!taskGUID.isNullOrEmpty()) TaskRepository.find(taskGUID)?.let { if (it.type == TaskType.appointment && it.isCompleted()) TaskController.sharedInstance().remove(it) }
            }
        }
    }

    /**
     * Each map key must be a Bulletins column name, and all values are written as strings in one
     * update. Android's update throws IllegalArgumentException when the ContentValues is empty, so
     * the map must not be empty.
     */
    fun modifyTexts(id: String, values: HashMap<String, String>) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val cvs = ContentValues()

            values.forEach {
                cvs.put(it.key, it.value)
            }

            // With CONFLICT_REPLACE, if the new values collide with a unique constraint on another
            // row, that other row is deleted so this update can complete.
            db.updateWithOnConflict("Bulletins", cvs, "id=?", arrayOf(id), SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * column is written into the SQL text and must be a Bulletins column name. value and id are
     * bound as arguments. A missing id changes nothing and raises no error.
     */
    fun modifyText(column: String, value: String, id: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            db.execSQL("UPDATE Bulletins SET $column=? WHERE id=?", arrayOf(value, id))
        }
    }

    /**
     * This and the next two methods are thin wrappers that call modifyText with a fixed column
     * name. The argument order differs, since modifyText takes the value before the id.
     */
    fun modifyLanguage(id: String, language: String) {
        modifyText("language", language, id)
    }

    fun modifyTask(id: String, taskGUID: String) {
        modifyText("taskGUID", taskGUID, id)
    }

    fun modifyContact(id: String, contactGUID: String) {
        modifyText("contactGUID", contactGUID, id)
    }

    /**
     * Writes the flag as an integer through update, unlike modifyText, which goes through raw
     * execSQL.
     */
    fun modifyIsShippingAddressDifferent(id: String, isShippingAddressDifferent: Int) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val values = ContentValues()

            values.put("isShippingAddressDifferent", isShippingAddressDifferent)

            db.update("Bulletins", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Falls back to "en" when the database is closed, the row is missing or its language column is
     * NULL.
     */
    fun getLanguage(id: String): String {
        var language = "en"

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT language FROM Bulletins WHERE id=?", arrayOf(id))

            if (register.moveToFirst()) {

                language = register.getString("language") ?: "en"
            }
            register.close()
        }

        return language
    }

    /**
     * Returns 0 when the database is closed, the row is missing or the column is NULL, so an
     * unknown order looks the same as one with a stored 0.
     */
    fun getHasOrder(id: String): Int {
        var hasOrder = 0

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT hasOrder FROM Bulletins WHERE id=?", arrayOf(id))

            if (register.moveToFirst()) {

                hasOrder = register.getInt("hasOrder") ?: 0
            }
            register.close()
        }

        return hasOrder
    }

    /************** others functions **************/

    fun modifyAddress(id: String, address: Address, addressType: AddressType) {
        // AddressType.value is used as the column name, so each AddressType must map to a
        // Bulletins column. The whole address JSON in that column is replaced.
        modifyText(addressType.value, address.toJSON().toString(), id)
    }

    /**
     * Returns an empty Account when the row is missing, the column is NULL, or
     * GeneralUtils.parseJSON gives no object. No caller ever receives null.
     */
    fun getAccountInformation(id: String): Account {
        var accountSimple = Account()
        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT customerInformation FROM Bulletins where id=?", arrayOf(id))
            if (register.moveToFirst()) {
                register.getString("customerInformation")?.let { jsonString ->
                    GeneralUtils.parseJSON(jsonString)?.let { json ->
                        accountSimple = Account(json)
                    }
                }
            }

            register.close()
        }

        return accountSimple
    }

    /**
     * Keeps customerGUID, customerCode and customerName in step with the stored JSON copy, so
     * filters on those columns match the embedded Account. customerName is built the same way add
     * builds it.
     */
    fun modifyAccountInformation(id: String, account: Account) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("customerGUID", account.GUID)
            values.put("customerCode", account.code)
            values.put("customerName", account.fiscalName.separateTextBy(account.commercialName, "|"))
            values.put("customerInformation", account.toJSON().toString())


            db.update("Bulletins", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Only ref, customerComments and comments change, and all three are overwritten, even with
     * empty strings.
     */
    fun addAditionalInformation(id: String, reference: String, customerComments: String, comments: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("ref", reference)
            values.put("customerComments", customerComments)
            values.put("comments", comments)

            db.update("Bulletins", values, "id=?", arrayOf(id))
        }
    }

    /**
     * The closing date is stored in dateModified. That is the column the search from/to bounds
     * compare against and the one getValues reads back as dateModified.
     */
    fun modifyClosingDate(id: String, date: Date) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("dateModified", date.dateToString())

            db.update("Bulletins", values, "id=?", arrayOf(id))
        }
    }

    /**
     * flag is the column search matches against filter.serverStatus, and sync overwrites it with
     * the server's value.
     */
    fun setFlag(id: String, flag: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("flag", flag)

            db.update("Bulletins", values, "id=?", arrayOf(id))
        }
    }

    /**
     * Replaces the whole contactInformation column with the given text. getValues parses that text
     * into a Contact, and falls back to an empty one if it cannot be parsed.
     */
    fun addSignature(id: String, contactInformation: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("contactInformation", contactInformation)

            db.update("Bulletins", values, "id=?", arrayOf(id))

        }
    }

    /************** getters **************/

    fun countItemsToUpload(): Int {
        // SELECT 1 with LIMIT 1 makes this a yes/no probe rather than a count. The result is 1 if
        // at least one row has status 1, otherwise 0.
        var pending = 0

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT 1 AS num FROM Bulletins WHERE status=1 LIMIT 1", null)

            if (register.moveToFirst()) {

                pending = register.getInt("num") ?: 0
            }
            register.close()
        }

        return pending
    }

    /**
     * Same probe as countItemsToUpload, for status 0: the result is 1 if any such row exists, else
     * 0.
     */
    fun countExistingDrafts(): Int {
        var pending = 0

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT 1 AS num FROM Bulletins WHERE status=0 LIMIT 1", null)

            if (register.moveToFirst()) {

                pending = register.getInt("num") ?: 0
            }
            register.close()
        }

        return pending
    }

    /**
     * Clauses are joined as in count. order is appended after ORDER BY as raw SQL, and an empty
     * string leaves the row order to SQLite.
     */
    fun get(clauses: ArrayList<Clause>, order: String, pull: Boolean = false): ArrayList<WorkOrder> {
        val workOrders = ArrayList<WorkOrder>()

        var whereClause = ""
        clauses.forEach {
            whereClause += " " + it.get()

        }

        var query = "SELECT $columns FROM Bulletins bulletin WHERE 1=1 $whereClause"

        if (order.isNotEmpty()) query += " ORDER BY $order "

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery(query, null)

            // moveToFirst is false for an empty result, so the loop runs only when there is at
            // least one row, and an empty list is returned otherwise.
            if (register.moveToFirst()) {

                while (!register.isAfterLast) {
                    // Each row is converted in full, including the child queries inside getValues.
                    // With pull true, that adds three queries per row, and types add one more even
                    // when pull is false.
                    workOrders.add(getValues(register, pull))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return workOrders
    }

    /**
     * The returned cursor is already on its first row, and the caller owns it and must close it.
     * An empty result is closed here and reported as null, so null means either no rows or a
     * closed database.
     */
    fun getAsCursor(clauses: ArrayList<Clause>, order: String): Cursor? {
        var register: Cursor? = null

        var whereClause = ""
        clauses.forEach {
            whereClause += " " + it.get()
        }

        var query = "SELECT $columns FROM Bulletins bulletin WHERE 1=1 $whereClause"

        if (!order.isEmpty())
            query += " ORDER BY $order "

        db = AppDelegate.db!!

        if (db.isOpen) {

            val registerResult = db.rawQuery(query, null)
            if (registerResult.moveToFirst()) {
                register = registerResult
            } else {
                registerResult.close()
            }
        }

        return register
    }

    fun search(filter: WorkOrderHistoryFilter): Cursor? {
        var register: Cursor? = null

        // WHERE 1=1 lets every optional filter below start with AND, whichever ones are present.
        var query = "SELECT $columns FROM Bulletins bulletin WHERE 1=1 "
        val args = ArrayList<String>()

        // Values in args are bound in the order their ? placeholders are appended, so the
        // customerGUID argument comes first whenever an account is set.
        filter.account?.let {
            query += " AND customerGUID = ? "
            args.add("${it.GUID}")
        }

        // draft, closedNotSent and sent each filter on that one status. notSync matches draft or
        // closedNotSent together. Any other status adds no status condition.
        if (filter.status == WorkOrderStatus.draft || filter.status == WorkOrderStatus.closedNotSent || filter.status == WorkOrderStatus.sent) query += " AND bulletin.status = ${filter.status.value} "
        else if (filter.status == WorkOrderStatus.notSync) query += " AND bulletin.status IN (${WorkOrderStatus.draft.value}, ${WorkOrderStatus.closedNotSent.value}) "

        if (!filter.serverStatus.isEmpty()) {
            // One placeholder is added per serverStatus entry. For example, entries 2, 5 and 7
            // give flag IN (?,?,?) and add "2", "5" and "7" to args after any customerGUID. A
            // single entry uses flag = ?.
            query += if (filter.serverStatus.size == 1) " AND bulletin.flag = ? " else " AND bulletin.flag IN (${filter.serverStatus.joinToString(",") { "?" }}) "
            filter.serverStatus.forEach { args.add("$it") }
        }

        // from and to are exclusive bounds written into the SQL as quoted text. The comparison is
        // a text comparison, so it follows date order only where dateToString's output sorts the
        // same way as the stored dateModified values.
        filter.from?.let {
            query += " AND bulletin.dateModified > '${it.dateToString()}'"
        }

        filter.to?.let {
            query += " AND bulletin.dateModified < '${it.dateToString()}'"
        }

        // The search text is normalised with DBUtils.normalizeAccents once and matched against
        // each field through DBUtils.noAccentGLOB. The five tests are ORed inside one
        // parenthesised group, so a match in any field is enough.
        if (filter.text.length > 0) {
            val normalizedString = DBUtils.normalizeAccents(filter.text)

            query += " AND ("
            query += " ${DBUtils.noAccentGLOB("bulletin.customerName", normalizedString)}"
            query += " OR ${DBUtils.noAccentGLOB("bulletin.serverCodePrefix", normalizedString)}"
            query += " OR ${DBUtils.noAccentGLOB("bulletin.serverCode", normalizedString)}"
            query += " OR ${DBUtils.noAccentGLOB("bulletin.comments", normalizedString)}"
            // Matches the prefix and code joined together, so text that runs across both parts can
            // still match even though neither column holds it alone.
            query += " OR ${DBUtils.noAccentGLOB("bulletin.serverCodePrefix || bulletin.serverCode", normalizedString)}"
            query += ") "
        }

        // Always sorted by updated, newest first, whatever filters were applied.
        query += " ORDER BY bulletin.updated DESC"

        db = AppDelegate.db!!

        if (db.isOpen) {

            // The cursor follows the same rules as getAsCursor: it sits on the first row and the
            // caller must close it, while an empty result gives null.
            val registerResult = db.rawQuery(query, args.toTypedArray())
            if (registerResult.moveToFirst()) {
                register = registerResult
            } else {
                registerResult.close()
            }
        }

        return register
    }

    /**
     * Returns every order whose customerGUID equals the given GUID, each built with pull false, so
     * types are loaded but hours, materials and technicians stay empty.
     */
    fun getToUpdateServerAccountID(localAccountGUID: String): ArrayList<WorkOrder> {
        val workOrders = ArrayList<WorkOrder>()

        db = AppDelegate.db!!

        if (db.isOpen) {

            val register = db.rawQuery("SELECT $columns FROM Bulletins bulletin WHERE bulletin.customerGUID=?", arrayOf(localAccountGUID))

            if (register.moveToFirst()) {

                while (!register.isAfterLast) {
                    workOrders.add(getValues(register, false))
                    register.moveToNext()
                }
            }
            register.close()
        }

        return workOrders
    }

    /**
     * Stores the server-assigned GUID, the status and the split server code on the row whose local
     * id is id.
     */
    fun setAsSent(id: String, bulletinGUID: String, status: Int, internalCode: Int, internalCodePre: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("bulletinGUID", bulletinGUID)
            values.put("status", status)
            values.put("serverCode", internalCode)
            values.put("serverCodePrefix", internalCodePre)

            db.update("Bulletins", values, "id=?", arrayOf(id))

            val valuesLog = ContentValues()
            valuesLog.put("bulletinGUID", bulletinGUID)

            // Rewrites TaskWorkLogs rows whose bulletinGUID holds the local id so they hold the
            // new server GUID instead, and work logs filed under the local id follow the order.
            db.update("TaskWorkLogs", valuesLog, "bulletinGUID=?", arrayOf(id))
        }
    }

    /**
     * Writes only the status column. The value comes in as text, unlike setAsSent, which takes an
     * Int.
     */
    fun setStatus(id: String, status: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {

            val values = ContentValues()

            values.put("status", status)

            db.update("Bulletins", values, "id=?", arrayOf(id))
        }
    }

    fun getServerCodes(bulletinID: String): String {
        var serverCode: String = ""

        db = AppDelegate.db!!

        if (db.isOpen) {

            // SQLite's || gives NULL when either part is NULL, and the empty-string fallback below
            // is then returned. For example, prefix "A" and code 17 give "A17".
            val register = db.rawQuery("SELECT serverCodePrefix || serverCode as completeServerCode FROM Bulletins WHERE id=?", arrayOf(bulletinID))
            if (register.moveToFirst()) {

                serverCode = register.getString("completeServerCode") ?: ""
            }
            register.close()
        }

        return serverCode
    }

    /************** utils **************/

    fun updateLocalCaseIDWithServerID(localGUID: String, serverGUID: String) {
        // Every order that still refers to the local case GUID is moved to the server GUID. When
        // no row matches, nothing changes. updateLocalTaskIDWithServerID does the same for
        // taskGUID.
        db = AppDelegate.db!!

        if (db.isOpen) {
            val values = ContentValues()

            values.put("caseGUID", serverGUID)

            db.update("Bulletins", values, "caseGUID=?", arrayOf(localGUID))
        }
    }

    /**
     * Runs one update over all matching rows, so more than one order linked to the same local task
     * is rewritten in that single call.
     */
    fun updateLocalTaskIDWithServerID(localGUID: String, serverGUID: String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val values = ContentValues()

            values.put("taskGUID", serverGUID)

            db.update("Bulletins", values, "taskGUID=?", arrayOf(localGUID))
        }
    }

    /**************                          **************/
    /**************          Values          **************/
    /**************                          **************/

    fun getValues(register: Cursor, pull: Boolean): WorkOrder {
        // Expects a cursor already positioned on a row selected with columns, and it never moves
        // the cursor. Scalar fields keep WorkOrder's defaults when their column is NULL.
        val workOrder = WorkOrder()

        //<editor-fold desc="Default values">

        register.getString("_id")?.let {
            // id comes from the _id alias. The child queries below embed it, so it must be set
            // before them.
            workOrder.id = it
        }

        register.getString("bulletinGUID")?.let {
            workOrder.GUID = it
        }

        register.getString("customerGUID")?.let {
            workOrder.customerGUID = it
        }

        // serverCode is read as an integer, and the value is combined with serverCodePrefix only
        // in SQL, as getServerCodes and search do.
        register.getInt("serverCode")?.let {
            workOrder.serverCode = it
        }

        register.getString("taskGUID")?.let {
            workOrder.taskGUID = it
        }

        register.getString("contactGUID")?.let {
            workOrder.contactGUID = it
        }

        register.getString("hoursPackGUID")?.let {
            workOrder.hoursPackGUID = it
        }

        //</editor-fold>

        //<editor-fold desc="Sync variables">

        register.getString("serverCodePrefix")?.let {
            workOrder.serverCodePrefix = it
        }

        register.getString("customerCode")?.let {
            workOrder.customerCode = it
        }

        register.getString("customerName")?.let {
            workOrder.customerName = it
        }

        // Each JSON column falls back to an empty object both when the column is NULL and when
        // GeneralUtils.parseJSON gives null. These object fields are therefore always set after
        // this method. The same pattern repeats for contact, both addresses, rep and approver.
        register.getString("customerInformation")?.let { jsonString ->
            workOrder.customerInformation = GeneralUtils.parseJSON(jsonString)?.let { json ->
                Account(json)
            } ?: run { Account() }
        } ?: run { workOrder.customerInformation = Account() }

        register.getString("contactInformation")?.let { jsonString ->
            workOrder.contactInformation = GeneralUtils.parseJSON(jsonString)?.let { json ->
                Contact(json)
            } ?: run { Contact() }
        } ?: run { workOrder.contactInformation = Contact() }

        register.getString("actionAddress")?.let { jsonString ->
            workOrder.actionAddress = GeneralUtils.parseJSON(jsonString)?.let { json ->
                Address(json)
            } ?: run { Address() }
        } ?: run { workOrder.actionAddress = Address() }

        register.getString("paymentAddress")?.let { jsonString ->
            workOrder.paymentAddress = GeneralUtils.parseJSON(jsonString)?.let { json ->
                Address(json)
            } ?: run { Address() }
        } ?: run { workOrder.paymentAddress = Address() }

        register.getString("repInfo")?.let { jsonString ->
            workOrder.repInfo = GeneralUtils.parseJSON(jsonString)?.let { json ->
                Rep(json)
            } ?: run { Rep() }
        } ?: run { workOrder.repInfo = Rep() }

        register.getString("repGUID")?.let {
            workOrder.repGUID = it
        }

        register.getInt("isShippingAddressDifferent")?.let {
            workOrder.isShippingAddressDifferent = it
        }

        register.getInt("status")?.let {
            // The stored integer is mapped back to the enum through WorkOrderStatus.getValue.
            workOrder.status = WorkOrderStatus.getValue(it)
        }

        register.getString("flag")?.let {
            workOrder.flag = it
        }

        register.getString("contractGUID")?.let {
            workOrder.contractGUID = it
        }

        register.getString("comments")?.let {
            workOrder.comments = it
        }

        register.getString("customerComments")?.let {
            workOrder.customerComments = it
        }

        register.getString("pdf")?.let {
            workOrder.pdf = it
        }

        register.getString("pdfLast")?.let {
            workOrder.pdfLast = it
        }

        register.getInt("requiresQuotation")?.let {
            workOrder.requiresQuotation = it
        }

        register.getString("serviceDescription")?.let {
            workOrder.serviceDescription = it
        }

        register.getString("ref")?.let {
            workOrder.ref = it
        }

        register.getString("language")?.let {
            workOrder.language = it
        }

        register.getString("deviceInformation")?.let {
            workOrder.deviceInformation = it
        }

        // Dates are parsed with the RFC3339 format. Where getDate gives null, the WorkOrder keeps
        // its own default date.
        register.getDate("created", DateFormat.RFC3339Format)?.let {
            workOrder.created = it
        }

        register.getDate("updated", DateFormat.RFC3339Format)?.let {
            workOrder.updated = it
        }

        register.getString("approverGUID")?.let {
            workOrder.approverGUID = it
        }

        register.getString("approverInfo")?.let { jsonString ->
            workOrder.approverInfo = GeneralUtils.parseJSON(jsonString)?.let { json ->
                Rep(json)
            } ?: run { Rep() }
        } ?: run { workOrder.approverInfo = Rep() }

        register.getString("approved")?.let {
            workOrder.approved = it
        }

        register.getString("taskGUID")?.let {
            workOrder.taskGUID = it
        }

        register.getInt("isFromProspect")?.let {
            workOrder.isFromProspect = it
        }

        register.getInt("hasOrder")?.let {
            workOrder.hasOrder = it
        }

        register.getDate("dateModified", DateFormat.RFC3339Format)?.let {
            workOrder.dateModified = it
        }

        //</editor-fold>

        //<editor-fold desc="Extra">

        workOrder.hours = ArrayList()
        // The lists are reset to empty, so they are never left with whatever WorkOrder set up when
        // pull is false.
        workOrder.material = ArrayList()
        workOrder.types = ArrayList()
        workOrder.technicians = ArrayList()

        // Types are loaded on every call, even when pull is false, and listed with the most
        // recently modified first. The clause quotes workOrder.id inside the SQL text.
        workOrder.types = WorkOrderTypeRepository.get(
                arrayOf(Clause("AND", "bulletinType.bulletinInternalID = '${workOrder.id}'"))
                , "bulletinType.dateModified DESC"
        )

        // pull controls the three other child loads. Without it, hours, material and technicians
        // stay as the empty lists set above.
        if (pull) {
            workOrder.hours = WorkOrderHourRepository.get(
                    arrayOf(Clause("AND", "bulletinHour.bulletinInternalID = '${workOrder.id}'"))
                    , "bulletinHour.dateModified DESC, bulletinHour.repGUID"
            )

            workOrder.material = WorkOrderMaterialRepository.get(
                    arrayOf(Clause("AND", "bulletinMaterial.bulletinInternalID = '${workOrder.id}'"))
                    , "bulletinMaterial.dateModified DESC"
            )

            // Technicians are derived by WorkOrderHourRepository from this order's local id, not
            // read from a table of their own here.
            workOrder.technicians = WorkOrderHourRepository.getTechnicians(workOrder.id)
        }

        //</editor-fold>

        return workOrder
    }
}
