/*
 * Stores sales documents received as a JSON array in the local SQLite table SalesDocuments and
 * reads them back as SalesDocument objects. syncTransaction upserts each array element inside one
 * transaction, keeping nested customer, contact, address and tax objects as JSON text and
 * rebuilding the document's RelatedAccounts rows. The remove functions delete rows, while
 * findByGUID, findByCode and search build queries and pass each cursor row to getValues. getValues
 * maps the columns back and asks RelatedAccountsRepository and BillOfExchangeRepository for linked
 * data. Every method that touches the database first reassigns the shared db field from
 * AppDelegate.db and skips all work when that database is not open.
 */
package net.alvedor.repcamp.db.repositories.alvedor

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.google.gson.Gson
import com.google.gson.JsonArray

import java.util.Date

import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.db.repositories.BillOfExchangeRepository
import net.alvedor.repcamp.db.repositories.RelatedAccountsRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountMasterType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.RelatedAccountPOJO
import net.alvedor.repcamp.domain.company.SalesDocument
import net.alvedor.repcamp.domain.company.SalesDocumentPOJO
import net.alvedor.repcamp.domain.company.Tax
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.utils.DBUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.getDate
import net.alvedor.repcamp.utils.extensions.getDouble
import net.alvedor.repcamp.utils.extensions.getInt
import net.alvedor.repcamp.utils.extensions.getString

/**
 * Being a Kotlin object, a single instance exists, so every caller shares the one db field below.
 */
object SalesDocumentRepository {

    /**
     * Reassigned from AppDelegate.db!! at the start of each method that uses it, so that method
     * throws NullPointerException when AppDelegate.db is null; reading it before any method has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var db: SQLiteDatabase

    /**
     * Each element of dataArray is one sales document object. Scalar fields come from a
     * Gson-parsed SalesDocumentPOJO and nested objects from the raw element's snake_case keys.
     * Either the whole array is stored or, on any exception, none of it is. When the database is
     * closed nothing is written and no error is raised.
     */
    fun syncTransaction(dataArray: JsonArray) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            // IMMEDIATE takes the write lock when the transaction starts rather than at the first
            // write, so another writer cannot claim it partway through the batch.
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            try {

            for (jsonItem in dataArray) {
                // A new Gson instance is built for every element; the POJO supplies only flat
                // values, and the nested *_info and *_address objects below are read from jsonItem
                // directly.
                val json = Gson().fromJson(jsonItem, SalesDocumentPOJO::class.java)

                val values = ContentValues()
                values.put("GUID", json.GUID)
                values.put("type", json.type)
                values.put("serverCode", json.serverCode)
                values.put("serverCodePrefix", json.serverCodePrefix)
                values.put("code", json.code)
                values.put("uniqueCode", json.uniqueCode)
                values.put("ref", json.ref)
                values.put("isFromProspect", json.isFromProspect)
                values.put("isVarious", json.isVarious)
                values.put("customerGUID", json.accountGUID)

                // The customer object is stored verbatim as JSON text. When the key is absent or
                // JSON null, a default Account's JSON is stored instead, so a synced row never has
                // a null customerInformation column.
                if (jsonItem.asJsonObject.has("customer_info") && !jsonItem.asJsonObject.get("customer_info").isJsonNull) {
                    values.put("customerInformation", jsonItem.asJsonObject.get("customer_info").asJsonObject.toString())
                } else {
                    values.put("customerInformation", Account().toJSON().toString())
                }

                values.put("customerCode", json.accountCode)
                values.put("customerName", json.accountName)
                values.put("contactGUID", json.contactGUID)

                // Same rule as the customer block: raw contact_info text, or the JSON of an empty
                // Contact built with toJSON(true) when missing or null.
                if (jsonItem.asJsonObject.has("contact_info") && !jsonItem.asJsonObject.get("contact_info").isJsonNull) {
                    values.put("contactInformation", jsonItem.asJsonObject.get("contact_info").asJsonObject.toString())
                } else {
                    values.put("contactInformation", Contact().toJSON(true).toString())
                }

                values.put("contactCode", json.contactCode)
                values.put("contactName", json.contactName)

                // The server address is stamped with the document's account GUID before it is
                // saved. With accountGUID "A1", the stored text gains "customerGUID":"A1", and
                // addProperty replaces any customerGUID the server already sent. The fallback
                // empty Address gets no such property.
                if (jsonItem.asJsonObject.has("payment_address") && !jsonItem.asJsonObject.get("payment_address").isJsonNull) {
                    val obj = jsonItem.asJsonObject.get("payment_address").asJsonObject
                    obj.addProperty("customerGUID", json.accountGUID)
                    values.put("paymentAddress", obj.toString())
                } else {
                    values.put("paymentAddress", Address().toJSON().toString())
                }

                // Same handling as the payment address: the shipping object is tagged with the
                // document's account GUID, or a default Address is stored.
                if (jsonItem.asJsonObject.has("shipping_address") && !jsonItem.asJsonObject.get("shipping_address").isJsonNull) {
                    val obj = jsonItem.asJsonObject.get("shipping_address").asJsonObject

                    obj.addProperty("customerGUID", json.accountGUID)
                    values.put("shippingAddress", obj.toString())
                } else {
                    values.put("shippingAddress", Address().toJSON().toString())
                }

                values.put("paymentMethod", json.paymentMethod)
                values.put("paymentMethodCode", json.paymentMethodCode)
                values.put("date", json.date)
                values.put("deliveryDate", json.deliveryDate)
                values.put("currency", json.currency)
                values.put("currencySymbol", json.currencySymbol)
                values.put("currencyValue", json.currencyValue)
                values.put("comments", json.comments)
                values.put("priceList", json.priceList)
                values.put("priceListCode", json.priceListCode)
                values.put("round", json.round)
                values.put("discount", json.discount)
                values.put("discount2", json.discount2)
                values.put("specialDiscount", json.specialDiscount)
                values.put("cashDiscount", json.cashDiscount)
                values.put("interests", json.interests)
                values.put("subTotal", json.subTotal)
                values.put("total", json.total)
                values.put("subTotalDueDelivery", json.subTotalDueDelivery)
                values.put("totalDueDelivery", json.totalDueDelivery)
                values.put("flag", json.flag)
                values.put("status", json.status)
                values.put("taxCode", json.taxCode)

                // Tax details are stored as raw JSON text, or the JSON of a default Tax when
                // absent or null.
                if (jsonItem.asJsonObject.has("tax_info") && !jsonItem.asJsonObject.get("tax_info").isJsonNull) {
                    values.put("taxInfo", jsonItem.asJsonObject.get("tax_info").asJsonObject.toString())
                } else {
                    values.put("taxInfo", Tax().toJSON().toString())
                }

                values.put("isTaxExcluded", json.isTaxExcluded)
                values.put("hasEqualizationTax", json.hasEqualizationTax)
                values.put("latitude", json.latitude)
                values.put("longitude", json.longitude)
                values.put("opportunity", json.opportunityCode)
                values.put("opportunitySum", json.opportunitySum)
                values.put("invoiceCode", json.invoiceCode)
                values.put("documentInboxCode", json.documentInboxCode)
                values.put("krRep1Code", json.krRep1Code)
                values.put("krRep2Code", json.krRep2Code)
                values.put("krRep3Code", json.krRep3Code)
                values.put("krCustomerCode", json.krCustomerCode)
                values.put("aplicarKrTasa1", json.aplicarKrTasa1)
                values.put("aplicarKrTasa2", json.aplicarKrTasa2)
                values.put("costCenterCode", json.costCenterCode)
                values.put("created", json.created)
                values.put("updated", json.updated)

                // dateModified records the time of this local sync, not a server value, so every
                // document in one call gets nearly the same stamp.
                val currentDate = Date()
                values.put("dateModified", currentDate.dateToString())

                // replace is INSERT OR REPLACE: a row that clashes with one of the table's unique
                // constraints is deleted and written anew, so syncing a document again overwrites
                // its earlier copy instead of failing the batch.
                db.replace("SalesDocuments", null, values)

                // Remove previous Related Accounts
                db.execSQL("DELETE FROM RelatedAccounts WHERE entity=? AND entityGUID=?", arrayOf(
                    Entity.salesDocument.stringValue, json.GUID
                ))

                // Insert Related Accounts
                if (!jsonItem.asJsonObject["related_customers"].isJsonNull
                    && jsonItem.asJsonObject["related_customers"].asJsonArray.size() > 0) {
                    // Each related customer becomes one row keyed by the salesDocument entity and
                    // this document's GUID. Because the old rows were deleted just above, the
                    // table ends up holding exactly the server's current list, and an empty array
                    // leaves none.
                    for (relatedCustomerJsonItem in jsonItem.asJsonObject["related_customers"].asJsonArray) {
                        // Only accountGUID, accountCode and relation are taken from each parsed
                        // element.
                        val relatedCustomerJson = Gson().fromJson(relatedCustomerJsonItem, RelatedAccountPOJO::class.java)

                        val relatedCustomerValues = ContentValues()
                        relatedCustomerValues.put("entity", Entity.salesDocument.stringValue)
                        relatedCustomerValues.put("entityGUID", json.GUID)
                        relatedCustomerValues.put("accountGUID", relatedCustomerJson.accountGUID)
                        relatedCustomerValues.put("accountCode", relatedCustomerJson.accountCode)
                        relatedCustomerValues.put("relation", relatedCustomerJson.relation)

                        // replace is used again, so two entries that hit the same unique
                        // constraint of RelatedAccounts collapse into one row.
                        db.replace("RelatedAccounts", null, relatedCustomerValues)
                    }
                }
            }

            // Commit is reached only after every element has been written, making the batch
            // all-or-nothing.
            db.execSQL("COMMIT TRANSACTION")
            } catch (e: Exception) {
                // Rolls back every document and related-account row written so far in this call,
                // then rethrows so the caller still sees the failure.
                db.execSQL("ROLLBACK TRANSACTION")
                throw e
            }
        }
    }
    /**
     * Deletes the SalesDocuments row whose GUID matches sale.GUID; no other table is touched here.
     */
    fun remove(sale: SalesDocument) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("DELETE FROM SalesDocuments WHERE GUID=?", arrayOf(sale.GUID))
        }
    }
    /**
     * Deletes every row of SalesDocuments, whatever its type or customer; no other table is
     * touched.
     */
    fun removeAll() {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("DELETE FROM SalesDocuments")
        }
    }
    /**
     * Deletes the documents of one type belonging to one customer. customerID is bound as a
     * parameter while type.value is written into the SQL text, and the explicit transaction wraps
     * just this one statement.
     */
    fun removeAllFromCustomer(type: SalesDocumentType, customerID:String) {
        db = AppDelegate.db!!

        if (db.isOpen) {
            db.execSQL("BEGIN IMMEDIATE TRANSACTION")
            db.execSQL("DELETE FROM SalesDocuments WHERE customerGUID=? AND type = ${type.value}", arrayOf(customerID))
            db.execSQL("COMMIT TRANSACTION")
        }
    }

    /**
     * Returns the first row matching GUID mapped through getValues. It returns null when no row
     * matches or the database is closed, and closes the cursor on both paths.
     */
    fun findByGUID(GUID: String): SalesDocument? {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val registry = db.rawQuery("SELECT * FROM SalesDocuments WHERE GUID = ?", arrayOf(GUID))

            if (registry.moveToFirst()) {
                val retObj = getValues(registry)
                registry.close()

                return retObj
            }
            registry.close()
        }

        return null
    }

    /**
     * Works like findByGUID but matches the code column. The query has no ORDER BY, so if several
     * rows share a code, which one is returned is up to SQLite.
     */
    fun findByCode(code: String): SalesDocument? {
        db = AppDelegate.db!!

        if (db.isOpen) {
            val registry = db.rawQuery("SELECT * FROM SalesDocuments WHERE code = ?", arrayOf(code))

            if (registry.moveToFirst()) {
                val retObj = getValues(registry)
                registry.close()

                return retObj
            }
            registry.close()
        }

        return null
    }

    /**
     * Builds one SELECT from optional filters, all appended as "AND" clauses after "WHERE 1=1" so
     * any combination stays valid. Only accountGUID and opportunityCode go through placeholders,
     * and every other value is written into the SQL text. Example: accountGUID "X" with the
     * relations circuit on and only billing enabled gives the join on RelatedAccounts with
     * ra.accountGUID=? and the billing relation, then the type filter, GROUP BY code, and ORDER BY
     * sd.date DESC, uniqueCode ASC, with queryArgs ["X"].
     */
    fun search(
        documentType: SalesDocumentType,
        searchFor: String? = null,
        accountGUID: String? = null,
        opportunityCode: String? = null,
        orderBy: String = "date DESC, uniqueCode ASC",
        skip: Int? = null,
        take: Int? = null
    ): ArrayList<SalesDocument> {
        // Stays empty, not null, when the database is closed or nothing matches.
        val retArr = ArrayList<SalesDocument>()
        // Values bound to the query's placeholders, in order
        val queryArgs = ArrayList<String>()

        // The base query depends on accountGUID and the settings. Without the relations circuit it
        // filters on the document's own customerGUID column, and without accountGUID it does not
        // filter by account.
        var query =
            if (accountGUID != null && UserSettings.isAccountRelationsCircuitEnabled()) {
                // With the relations circuit on, the account is matched through RelatedAccounts.
                // Management plus billing accepts any relation; management alone or billing alone
                // restricts to that relation, and neither restricts to the main relation.
                if (UserSettings.isAccountManagementEnabled() && UserSettings.isAccountBillingEnabled()) {
                    "SELECT sd.* FROM SalesDocuments sd " +
                    "  INNER JOIN RelatedAccounts ra ON ra.entityGUID = sd.GUID " +
                    "WHERE 1=1 " +
                    " AND ra.accountGUID=? "
                } else if (UserSettings.isAccountManagementEnabled()) {
                    "SELECT sd.* FROM SalesDocuments sd " +
                    "  INNER JOIN RelatedAccounts ra ON ra.entityGUID = sd.GUID " +
                    "WHERE 1=1 " +
                    " AND ra.accountGUID=? " +
                    " AND ra.relation='${AccountMasterType.management.value}' "
                } else if (UserSettings.isAccountBillingEnabled()) {
                    "SELECT sd.* FROM SalesDocuments sd " +
                    "  INNER JOIN RelatedAccounts ra ON ra.entityGUID = sd.GUID " +
                    "WHERE 1=1 " +
                    " AND ra.accountGUID=? " +
                    " AND ra.relation='${AccountMasterType.billing.value}' "
                } else {
                    "SELECT sd.* FROM SalesDocuments sd " +
                    "  INNER JOIN RelatedAccounts ra ON ra.entityGUID = sd.GUID " +
                    "WHERE 1=1 " +
                    " AND ra.accountGUID=? " +
                    " AND ra.relation='${AccountMasterType.main.value}' "
                }
            } else if (accountGUID != null) {
                "SELECT sd.* FROM SalesDocuments sd " +
                "WHERE 1=1 " +
                " AND sd.customerGUID=? "
            } else {
                "SELECT sd.* FROM SalesDocuments sd WHERE 1=1 "
            }
        // The account argument is added first because in every branch its placeholder comes before
        // the opportunity placeholder, and queryArgs must follow placeholder order.
        accountGUID?.let { queryArgs.add(it) }

        // Add Document Type filter
        query += " AND sd.type = ${documentType.value} "

        // Add Opportunity filter
        query += opportunityCode?.let {
            // Added second, matching the position of " AND sd.opportunity=? " in the query.
            queryArgs.add(it)
            " AND sd.opportunity=? "
        } ?: ""

        // Add WHERE for search
        searchFor?.takeIf { it.isNotEmpty() }?.let {
            // A null or empty searchFor adds nothing. Otherwise the accent-normalized text must
            // match at least one of code, documentInboxCode or customerName through
            // DBUtils.noAccentGLOB. No value is pushed into queryArgs here, so it stays aligned
            // with the two placeholders above.
            val normalizedSearch = DBUtils.normalizeAccents(it)
            query +=
                " AND ("+
                    DBUtils.noAccentGLOB("sd.code", normalizedSearch)+
                    " OR ${DBUtils.noAccentGLOB("sd.documentInboxCode", normalizedSearch)}"+
                    " OR ${DBUtils.noAccentGLOB("sd.customerName", normalizedSearch)}"+") ";
        }

        // Add Group by code. Don't return same code twice.
        query += " GROUP BY code "

        // Add ORDER BY
        query += if (orderBy.isNotEmpty()) " ORDER BY sd.$orderBy " else ""

        // Add LIMIT
        query += take?.let { " LIMIT $it " } ?: ""

        // Add OFFSET
        query += skip?.let { " OFFSET $it " } ?: ""

        // At this point the ORDER BY prefixes only the first column with "sd." (the default
        // becomes "sd.date DESC, uniqueCode ASC"), and an empty orderBy drops the clause. With
        // take 10 and skip 20 the tail is " LIMIT 10  OFFSET 20 ", giving the 21st to 30th grouped
        // rows.
        db = AppDelegate.db!!

        if (db.isOpen) {
            // The placeholders are bound from queryArgs in the order they were added.
            val registers = db.rawQuery(query, queryArgs.toTypedArray())

            // moveToFirst is false for an empty result, which skips the loop; the cursor is closed
            // either way.
            if (registers.moveToFirst()) {
                while (!registers.isAfterLast) {
                    // getValues reads the cursor's current row without moving it, so the loop
                    // itself advances with moveToNext.
                    retArr.add(getValues(registers))
                    registers.moveToNext()
                }
            }
            registers.close()
        }

        return retArr
    }

    /**
     * Maps the cursor's current row to a new SalesDocument. It neither moves nor closes the
     * cursor; that is the caller's job. Each column is copied only when its extension getter
     * returns non-null, so a null column keeps the SalesDocument default. The last steps call into
     * two other repositories for every row mapped.
     */
    fun getValues(register: Cursor): SalesDocument {
        val item = SalesDocument()

        var localString: String?
        var localInt: Int?
        var localDouble: Double?
        var localDate: Date?

        localString = register.getString("GUID")
        if (localString != null) {
            item.GUID = localString
        }

        localInt = register.getInt("type")
        if (localInt != null) {
            // The stored integer is converted back to the enum through SalesDocumentType.getValue.
            item.type = SalesDocumentType.getValue(localInt)
        }

        localInt = register.getInt("serverCode")
        if (localInt != null) {
            item.serverCode = localInt
        }

        localString = register.getString("serverCodePrefix")
        if (localString != null) {
            item.serverCodePrefix = localString
        }

        localString = register.getString("code")
        if (localString != null) {
            item.code = localString
        }

        localString = register.getString("uniqueCode")
        if (localString != null) {
            item.uniqueCode = localString
        }

        localString = register.getString("ref")
        if (localString != null) {
            item.ref = localString
        }

        localInt = register.getInt("isFromProspect")
        if (localInt != null) {
            item.isFromProspect = localInt
        }

        localInt = register.getInt("isVarious")
        if (localInt != null) {
            item.isVarious = localInt
        }

        localString = register.getString("customerGUID")
        if (localString != null) {
            // The table's customer* columns fill the model's account* properties.
            item.accountGUID = localString
        }

        localString = register.getString("customerCode")
        if (localString != null) {
            item.accountCode = localString
        }

        localString = register.getString("customerName")
        if (localString != null) {
            item.accountName = localString
        }

        localString = register.getString("customerInformation")
        if (localString != null) {
            // Stored JSON text is parsed back into an Account. If GeneralUtils.parseJSON returns
            // null, the default account stays.
            val local = GeneralUtils.parseJSON(localString)
            if (local != null) {
                item.account = Account(local)
            }
        }

        localString = register.getString("contactGUID")
        if (localString != null) {
            item.contactGUID = localString
        }

        localString = register.getString("contactCode")
        if (localString != null) {
            item.contactCode = localString
        }

        localString = register.getString("contactName")
        if (localString != null) {
            item.contactName = localString
        }

        localString = register.getString("contactInformation")
        if (localString != null) {
            val local = GeneralUtils.parseJSON(localString)
            if (local != null) {
                // Same pattern for the contact: parsed JSON builds a Contact, and a failed parse
                // keeps the default.
                item.contact = Contact(local)
            }
        }

        localString = register.getString("shippingAddress")
        if (localString != null) {
            val local = GeneralUtils.parseJSON(localString)
            if (local != null) {
                // Both address columns use the same pattern. This includes the customerGUID
                // property added during sync, since the raw JSON is handed to Address.
                item.shippingAddress = Address(local)
            }
        }

        localString = register.getString("paymentAddress")
        if (localString != null) {
            val local = GeneralUtils.parseJSON(localString)
            if (local != null) {
                item.paymentAddress = Address(local)
            }
        }

        localString = register.getString("paymentMethod")
        if (localString != null) {
            item.paymentMethod = localString
        }

        localString = register.getString("paymentMethodCode")
        if (localString != null) {
            item.paymentMethodCode = localString
        }

        // Dates are read with RFC3339Format; a value that getDate cannot turn into a Date leaves
        // the field at its default.
        localDate = register.getDate("date", DateFormat.RFC3339Format)
        if (localDate != null) {
            item.date = localDate
        }

        localDate = register.getDate("deliveryDate", DateFormat.RFC3339Format)
        if (localDate != null) {
            item.deliveryDate = localDate
        }

        localString = register.getString("currency")
        if (localString != null) {
            item.currency = localString
        }

        localString = register.getString("currencySymbol")
        if (localString != null) {
            item.currencySymbol = localString
        }

        localDouble = register.getDouble("currencyValue")
        if (localDouble != null) {
            item.currencyValue = localDouble
        }

        localString = register.getString("comments")
        if (localString != null) {
            item.comments = localString
        }

        localString = register.getString("priceList")
        if (localString != null) {
            item.priceList = localString
        }

        localString = register.getString("priceListCode")
        if (localString != null) {
            item.priceListCode = localString
        }

        localInt = register.getInt("round")
        if (localInt != null) {
            item.round = localInt
        }

        localDouble = register.getDouble("discount")
        if (localDouble != null) {
            item.discount = localDouble
        }

        localDouble = register.getDouble("discount2")
        if (localDouble != null) {
            item.discount2 = localDouble
        }

        localDouble = register.getDouble("specialDiscount")
        if (localDouble != null) {
            item.specialDiscount = localDouble
        }

        localDouble = register.getDouble("cashDiscount")
        if (localDouble != null) {
            item.cashDiscount = localDouble
        }

        localDouble = register.getDouble("interests")
        if (localDouble != null) {
            item.interests = localDouble
        }

        localDouble = register.getDouble("subTotal")
        if (localDouble != null) {
            item.subTotal = localDouble
        }

        localDouble = register.getDouble("total")
        if (localDouble != null) {
            item.total = localDouble
        }

        localDouble = register.getDouble("subTotalDueDelivery")
        if (localDouble != null) {
            item.subTotalDueDelivery = localDouble
        }

        localDouble = register.getDouble("totalDueDelivery")
        if (localDouble != null) {
            item.totalDueDelivery = localDouble
        }

        localInt = register.getInt("flag")
        if (localInt != null) {
            item.flag = localInt
        }

        localString = register.getString("status")
        if (localString != null) {
            item.status = localString
        }

        localString = register.getString("taxCode")
        if (localString != null) {
            item.taxCode = localString
        }

        localString = register.getString("taxInfo")
        if (localString != null) {
            val local = GeneralUtils.parseJSON(localString)
            if (local != null) {
                // The taxInfo JSON is rebuilt into a Tax, keeping the default when parsing yields
                // null.
                item.taxInfo = Tax(local)
            }
        }

        localInt = register.getInt("isTaxExcluded")
        if (localInt != null) {
            item.isTaxExcluded = localInt
        }

        localInt = register.getInt("hasEqualizationTax")
        if (localInt != null) {
            item.hasEqualizationTax = localInt
        }

        localDouble = register.getDouble("latitude")
        if (localDouble != null) {
            item.latitude = localDouble
        }

        localDouble = register.getDouble("longitude")
        if (localDouble != null) {
            item.longitude = localDouble
        }

        // aplicarKrTasa1 and aplicarKrTasa2 are copied as plain integers, just as they were
        // stored.
        localInt = register.getInt("aplicarKrTasa1")
        if (localInt != null) {
            item.aplicarKrTasa1 = localInt
        }

        localInt = register.getInt("aplicarKrTasa2")
        if (localInt != null) {
            item.aplicarKrTasa2 = localInt
        }

        localString = register.getString("opportunity")
        if (localString != null) {
            // The opportunity column fills opportunityCode and is also the column search filters
            // on.
            item.opportunityCode = localString
        }

        localDouble = register.getDouble("opportunitySum")
        if (localDouble != null) {
            item.opportunitySum = localDouble
        }

        localString = register.getString("invoiceCode")
        if (localString != null) {
            item.invoiceCode = localString
        }

        localString = register.getString("documentInboxCode")
        if (localString != null) {
            item.documentInboxCode = localString
        }

        localString = register.getString("krRep1Code")
        if (localString != null) {
            item.krRep1Code = localString
        }

        localString = register.getString("krRep2Code")
        if (localString != null) {
            item.krRep2Code = localString
        }

        localString = register.getString("krRep3Code")
        if (localString != null) {
            item.krRep3Code = localString
        }

        localString = register.getString("krCustomerCode")
        if (localString != null) {
            item.krCustomerCode = localString
        }

        localString = register.getString("costCenterCode")
        if (localString != null) {
            item.costCenterCode = localString
        }

        localDate = register.getDate("created", DateFormat.RFC3339Format)
        if (localDate != null) {
            item.created = localDate
        }

        localDate = register.getDate("updated", DateFormat.RFC3339Format)
        if (localDate != null) {
            item.updated = localDate
        }

        localDate = register.getDate("dateModified", DateFormat.RFC3339Format)
        if (localDate != null) {
            // dateModified holds the local sync time written by syncTransaction, read back with
            // the same RFC3339Format as the server dates.
            item.dateModified = localDate
        }

        // Get related Accounts
        item.relatedAccounts = RelatedAccountsRepository.get(Entity.salesDocument, item.GUID)

        // Get pending payments information, if necessary
        item.hasPendingPayments =
            if(item.type == SalesDocumentType.invoice) {
                // Only invoices are checked against BillOfExchangeRepository, using the document's
                // code. Every other type gets null rather than false, so a caller can tell "not
                // checked" from "no pending payments".
                BillOfExchangeRepository.invoiceHasBoe(item.code)
            } else {
                null
            }

        // The returned object includes the related accounts loaded just above, so callers of
        // findByGUID, findByCode and search receive them without a separate query.
        return item
    }
}
