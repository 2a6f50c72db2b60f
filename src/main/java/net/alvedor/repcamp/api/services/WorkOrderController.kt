/*
 * Manages work orders, called bulletins in the code, through one shared controller instance that
 * remembers a current bulletin id and its customer GUID. Many methods read that current id
 * implicitly, so setCurrentBulletin or newBulletin must run before signatures, hour and material
 * lookups, language reads or address lists are used. New drafts are inserted with defaults drawn
 * from the aux tables and shared preferences, and later edits are written field by field through
 * the repositories. getBulletinCompleteHTML loads a stored bulletin and flattens it into a map for
 * a Mustache template, with images embedded as base64 data URIs. uploadToServer first pushes
 * dependent sync items, then posts the JSON built by prepareUpload, and on success updates the
 * local row, the linked work logs and any linked order.
 */
package net.alvedor.repcamp.api.services

import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.samskivert.mustache.Mustache
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.UUID
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.isSameDayAsDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.HttpController
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SyncOnDemandController
import net.alvedor.repcamp.db.repositories.AddressRepository
import net.alvedor.repcamp.db.repositories.AuxsRepository
import net.alvedor.repcamp.db.repositories.CategoryRepository
import net.alvedor.repcamp.db.repositories.ManufacturerRepository
import net.alvedor.repcamp.db.repositories.OrderRepository
import net.alvedor.repcamp.db.repositories.ProductRepository
import net.alvedor.repcamp.db.repositories.ProductSearchClause
import net.alvedor.repcamp.db.repositories.RepsRepository
import net.alvedor.repcamp.db.repositories.ResourceRepository
import net.alvedor.repcamp.db.repositories.TaskWorkLogRepository
import net.alvedor.repcamp.db.repositories.WorkOrderHourRepository
import net.alvedor.repcamp.db.repositories.WorkOrderMaterialRepository
import net.alvedor.repcamp.db.repositories.WorkOrderRepository
import net.alvedor.repcamp.db.repositories.WorkOrderTechRepository
import net.alvedor.repcamp.db.repositories.WorkOrderTypeRepository
import net.alvedor.repcamp.domain.company.Account
import net.alvedor.repcamp.domain.company.AccountType
import net.alvedor.repcamp.domain.company.Address
import net.alvedor.repcamp.domain.company.AddressRelatedEntity
import net.alvedor.repcamp.domain.company.AddressType
import net.alvedor.repcamp.domain.company.Aux
import net.alvedor.repcamp.domain.company.Clause
import net.alvedor.repcamp.domain.company.Contact
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.Note
import net.alvedor.repcamp.domain.company.NoteRelatedEntity
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.domain.company.Task
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.company.WorkOrder
import net.alvedor.repcamp.domain.company.WorkOrderHour
import net.alvedor.repcamp.domain.company.WorkOrderMaterial
import net.alvedor.repcamp.domain.company.WorkOrderStatus
import net.alvedor.repcamp.domain.company.WorkOrderType
import net.alvedor.repcamp.ui.masters.Resource
import net.alvedor.repcamp.utils.BitmapUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * The companion holds the single instance, and the two current-bulletin fields below are state
 * shared by every caller of sharedInstance until it is cleared or disposed.
 */
class WorkOrderController {

    companion object {
        /**
         * Stays null until the first sharedInstance call and becomes null again after dispose.
         */
        private var INSTANCE: WorkOrderController? = null

        /**
         * Creates the controller lazily on the first call and returns that same object on later
         * calls; after dispose the next call builds a new one whose current bulletin fields start
         * empty.
         */
        fun sharedInstance(): WorkOrderController {
            if (INSTANCE == null) {
                INSTANCE = WorkOrderController()
            }
            return INSTANCE!!
        }
    }

    /**
     * Appended to a bulletin id to name its signature file, so bulletin "abc" gets
     * "abc_tech_sig.png"; saveSignature writes this name and getBulletinCompleteHTML reads it back
     * from the bulletin folder.
     */
    val TECH_SIGNATURE_FILENAME = "_tech_sig.png"
    val CUST_SIGNATURE_FILENAME = "_cust_sig.png"
    /**
     * A fixed name with no bulletin id, kept in the company user document path, so one default
     * technician signature is shared by all bulletins.
     */
    val DEFAULT_TECH_SIGNATURE_FILENAME = "default_tech_sig.png"

    /**
     * An empty string means no bulletin is current; getCurrentBulletinComplete then returns null,
     * and methods that use this id directly receive "".
     */
    var currentBulletinID: String = ""
    /**
     * Used as the related GUID for account notes and as the owner when getAddresses loads
     * addresses.
     */
    var currentBulletinAccountGUID: String = ""

    /**
     * Drops only the static reference; anyone still holding the old instance keeps its current
     * bulletin fields, while the next sharedInstance call starts with empty ones.
     */
    fun dispose () {
        INSTANCE = null
    }

    /**
     * This method will check if has note with workorder alert.
     * noteRelatedEntity: this will be the type that we are seeing, so if it's account
     * the currentBulletinAccountGUID wil be used if not not.
     */
    fun hasNotesWithWorkorderAlert(noteRelatedEntity: NoteRelatedEntity): Boolean {
        // For any entity other than account, an empty relatedGUID is passed, so the lookup is
        // narrowed only by the current bulletin id, the entity and the alert flag.
        var accountGUID = ""
        if (noteRelatedEntity == NoteRelatedEntity.account) {
            accountGUID = currentBulletinAccountGUID
        }
        val numNotes = NoteController.countNotes(
            relatedGUID = accountGUID,
            bulletinInternalID = currentBulletinID,
            relatedEntity = noteRelatedEntity,
            alertOnWorkorder = true
        )

        // Any positive count, even a single note, reports true.
        return numNotes > 0
    }

    /**
     * Same method as hasNotesWithWorkorderAlert but will wind
     * for the notes related when true.
     * noteRelatedEntity: this will be the type that we are seeing, so if it's account
     * the currentBulletinAccountGUID wil be used if not not.
     */
    fun findNotesWithWorkorderAlert(noteRelatedEntity: NoteRelatedEntity): ArrayList<Note> {
        // The same GUID choice as hasNotesWithWorkorderAlert, so the list returned here matches
        // what that method counts.
        var accountGUID = ""
        if (noteRelatedEntity == NoteRelatedEntity.account) {
            accountGUID = currentBulletinAccountGUID
        }

        return NoteController.getNotes(
            relatedGUID = accountGUID,
            bulletinInternalID = currentBulletinID,
            relatedEntity =  noteRelatedEntity,
            alertOnWorkorder = true
        )
    }

    /**
     * Both fields are reset together so no stale account GUID outlives its bulletin;
     * removeBulletin calls this when the current bulletin is deleted.
     */
    fun clearCurrentBulletin() {
        currentBulletinID = ""
        currentBulletinAccountGUID = ""
    }

    /**
     * Stores the ids first and only then writes the task link; a null taskGUID skips the write,
     * but an empty string is not null and is still passed to modifyTask.
     */
    fun setCurrentBulletin(currentBulletinID: String, currentBulletinAccountGUID: String, taskGUID: String? = null) {
        this.currentBulletinID = currentBulletinID
        this.currentBulletinAccountGUID = currentBulletinAccountGUID
        if (taskGUID != null) {
            WorkOrderRepository.modifyTask(currentBulletinID, taskGUID)
        }
    }

    fun modifyContactGUID(id: String, contactGUID: String) {
        WorkOrderRepository.modifyContact(id, contactGUID)
    }

    fun modifyIsShippingAddressDifferent(id: String, isShippingAddressDifferent: Int) {
        WorkOrderRepository.modifyIsShippingAddressDifferent(id, isShippingAddressDifferent)
    }

    /**
     * Creates a draft bulletin for the account, stores it, adds its default types, status flag and
     * the logged-in rep as technician, and finally makes it the current bulletin.
     */
    fun newBulletin(account: Account, caseGUID: String = "", task: Task? = null) {
        val sharedPref = AppDelegate.sharedPreferences

        val bulletin = WorkOrder()
        System.out.print("TODO: Que pasa si es un cliente varios pq es feia aixo d'aqui sota?")

        // A random UUID is the local internal id; the server GUID and code arrive only later, from
        // the upload response passed to setAsSent.
        bulletin.id = UUID.randomUUID().toString()
        // Accounts with no language fall back to "en", which later also selects the English
        // template in getBulletinCompleteHTML.
        bulletin.language = if (account.language.isNotEmpty()) {account.language} else "en"

        bulletin.customerInformation = account
        // Payment and action addresses both start from the billing address, each fetched in its
        // own call; an account without one gets an empty Address so later code that unwraps these
        // fields still finds an object.
        bulletin.paymentAddress = AccountController.getAccountBillingAddress(account) ?: Address()
        bulletin.actionAddress = AccountController.getAccountBillingAddress(account) ?: Address()

        // The rep is found by the email stored under "seller_id"; when no rep matches, an empty
        // Rep is used, and repGUID then comes from that empty object's GUID or falls back to "".
        bulletin.repInfo = RepsRepository.findByEmail(sharedPref.getString("seller_id", "")!!)?: Rep()
        bulletin.repGUID = bulletin.repInfo?.GUID ?: ""

        // New bulletins start as draft with no quotation and empty comments; the service
        // description is copied from the task when one is given.
        bulletin.status = WorkOrderStatus.draft
        bulletin.requiresQuotation = 0
        bulletin.serviceDescription = task?.description ?: ""
        bulletin.customerComments = ""
        bulletin.comments = ""
        bulletin.contractGUID = sharedPref.getString("contract_key", "")!!
        bulletin.taskGUID = task?.GUID ?: ""
        // Flags are stored as 1 or 0: prospect accounts mark the bulletin, the user setting
        // decides whether an order will be generated, and various-type customers get a separate
        // shipping address flag.
        bulletin.isFromProspect =  if (account.entityType == AccountType.prospect) 1 else 0
        bulletin.hasOrder = if (UserSettings.generateOrderFromWorkOrder()) 1 else 0
        bulletin.isShippingAddressDifferent = if (account.isVarious()) 1 else 0
        // The row is inserted before types, status flag and technician are added, since each of
        // those is keyed by this bulletin id.
        WorkOrderRepository.add(bulletin)
        Logger.sharedInstance.trace(LogLevel.debug, "Work Order just created with id: ${bulletin.id} from customer ${bulletin.customerName} (${bulletin.customerGUID})")


        /* Add every default type */
        val defaultBulletinTypes =  AuxsRepository.get(arrayOf(Clause("AND", "area='bulletin'"),
                                                                       Clause("AND", "section='type'"),
                                                                       Clause("AND", "isDefault=1")),
                                                               showHidden = false)
        // Every visible default type from the bulletin/type aux section is copied with a new id;
        // workOrderGUID stays empty because no server GUID exists yet.
        if (defaultBulletinTypes.isNotEmpty()) {
            for (type in defaultBulletinTypes) {
                WorkOrderTypeRepository.add(id = UUID.randomUUID().toString(),
                                            workOrderInternalID = bulletin.id,
                                            workOrderGUID = "",
                                            code = type.code,
                                            description = type.description)

            }
        }

        /* And status */
        val defaultBulletinStatus =  AuxsRepository.get(arrayOf(Clause("AND", "area='bulletin'"),
                Clause("AND", "section='status'"),
                Clause("AND", "isDefault=1")),
                showHidden = false)
        // Only the first default status is used, as the bulletin flag; with none found, no flag is
        // set.
        if (defaultBulletinStatus.size > 0) {
            WorkOrderRepository.setFlag(bulletin.id, defaultBulletinStatus[0].code)
        }

        /* And add the current rep that made the order */

        WorkOrderTechRepository.add(id = UUID.randomUUID().toString(),
            bulletinInternalID = bulletin.id,
            bulletinGUID = "",
            userGUID = bulletin.repInfo?.GUID ?: bulletin.repGUID)

        // Runs after the current rep has been added as technician with the same bulletin id;
        // because the task argument becomes "" when absent, setCurrentBulletin still calls
        // modifyTask in that case.
        setCurrentBulletin(bulletin.id, account.GUID, task?.GUID ?: "")
    }

    /**
     * Loads the bulletin with its related data, optionally deletes the order previously generated
     * from it, and returns whatever newOrderFromWorkOrder returns; an unknown id returns "".
     */
    fun newOrder(workOrderID: String, shouldRemovePreviousOne: Boolean = false): String {
        val workOrder = WorkOrderRepository.findByID(workOrderID, true)
        workOrder?.let {
            if (shouldRemovePreviousOne) {
                // Removal runs before the new order is created, so the lookup in
                // removePreviousLinkedOrderForWorkOrderId cannot match the order about to be made.
                removePreviousLinkedOrderForWorkOrderId(it.id)
            }
            return CartController.sharedInstance().newOrderFromWorkOrder(it)
        }
        return ""
    }

    /**
     * We search if order has a previous order that generated from this workorder
     * if not found we do nothing, but if it is we delete it
     */
    fun removePreviousLinkedOrderForWorkOrderId(workOrderId: String) {
        // When no order is linked to this work order the lookup yields null and nothing is
        // removed.
        val previousOrder = OrderQuoteHistoryController.findByWorkOrderId(workOrderId, false, false)
        previousOrder?.let {
            OrderQuoteHistoryController.removeOrder(previousOrder.id)
        }
    }

    /**
     * Return the workorder language
     */
    fun getCurrentBulletinLanguage(): String {
        // Reads the stored language of the current bulletin; with no current bulletin the empty id
        // is passed on as is.
        return WorkOrderRepository.getLanguage(currentBulletinID)
    }

    fun bulletinHasOrder(bulletinId: String): Boolean {
        // The stored flag is an int, and only the value 1 counts as having an order.
        return WorkOrderRepository.getHasOrder(bulletinId) == 1
    }

    /**
     * Change the language of the document
     */
    fun setCurrentBulletinLanguage(language: String) {
        // Writes to whichever bulletin is current, so setCurrentBulletin must have run first.
        WorkOrderRepository.modifyLanguage(currentBulletinID, language)
    }

    /**
     * Returns the rendered HTML for the bulletin, or "" when the bulletin is not found or neither
     * the language template nor the English one exists; the logged-in company, customer, rep,
     * contact and both addresses must be non-null or the unwraps throw.
     */
    fun getBulletinCompleteHTML(context: Context, bulletinId: String): String {

        /* First obtain the workorder */
        var bulletin = find(bulletinId)

        // Everything below fills one map, templateData, whose keys must match the names used by
        // the stored Mustache template.
        if (bulletin != null) {
            // The company supplies the logo file name and the header text, so a logged-in company
            // is a precondition.
            val user = LoginController.sharedInstance().loggedInCompany!!

            /* Now assign the company customer if not customer, then add basic information
            * to the master */
            val customer = bulletin.customerInformation!!

            // The fallback changes only the loaded object, not the stored row, and it decides both
            // the template name and the language of the Yes/No and unit strings.
            if (bulletin.language == "") {
                bulletin.language = "en"
            }

            // For language "es" this looks for resource "template_bulletin_es"; the English name
            // is tried later when this one is missing.
            val templateFileName = "template_bulletin_${bulletin.language}"

            /* Map with all the data passed to the mustache template */
            val templateData = HashMap<String, Any?>()

            /* The company logo */
            var currentBitmap: Bitmap? = null
            // The bundled logo is decoded first and replaced only when a company logo file exists
            // at docPath + "/" + companyUserGUID + "_logo." + extension.
            currentBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.rc_logo_blue)
            val localFile = File(FilesAndMedia.getGenericDocPath() + "/" + user.companyUserGUID + "_logo." + user.getLogoExt())
            if (localFile.exists()) {
                currentBitmap = BitmapFactory.decodeFile(localFile.absolutePath)
            }

            var photoAsBinary = ""
            // Either decode can return null; in that case this block is skipped and logo_uri stays
            // "".
            currentBitmap?.let {
                /* We have to resize our image */
                val newBitmap = Bitmap.createScaledBitmap(it,150,150, false)

                /* We obtain it as base 64 */
                val baos = ByteArrayOutputStream()
                // The logo is scaled to 150 by 150 pixels whatever its aspect ratio, then written
                // as PNG, a lossless format, into memory.
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val imageBytes = baos.toByteArray()
                // A data URI lets the template show the image inline without reading files; the !
                // on the result only asserts non-null.
                photoAsBinary = "data:image/png;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)!!
                baos.close()
            }

            templateData["logo_uri"] = photoAsBinary

            /* The document header  including the company information  */
            templateData["special_css"] = "html,body{width: 700px; margin: 0 auto;padding: 10px 0;}"
            // Splits the company header text on CRLF into a list the template can iterate; text
            // separated by a bare newline stays in a single entry.
            templateData["document_header"] = user.field.split("\r\n")

            /* The work order number */
            var code = "-"
            // Set to "-" first so the key exists even when the bulletin has never received a
            // server code.
            templateData["unique_code"] = code
            /* And the ref if exist */
            var ref = "-"
            if (bulletin.serverCode != null) {
                // A null server code keeps "-"; a code of 0 gives the prefix followed by "-", and
                // prefix "WO-" with code 42 gives "WO-42".
                code = if ((bulletin.serverCode ?: 0) == 0) {"-"} else {bulletin.serverCode.toString()}
                templateData["unique_code"] = bulletin.serverCodePrefix + code
            }
            // An empty reference is shown as "-".
            templateData["ref"] = if (bulletin.ref.count() > 0) {bulletin.ref} else {ref}

            /* The date added */
            templateData["date_added"] = dateToString(bulletin.dateModified, UserSettings.dateFormat())

            /* The customer information */
            val customerInformation = HashMap<String, Any?>()

            /* Always must be empty if various, so we don't save it */
            customerInformation["_id"] = if (customer.isVarious()) {""} else {customer.GUID}
            // This block copies the customer fields under the snake_case keys the template
            // expects; the _id set just above is blank for various-type customers.
            customerInformation["code"] = customer.code
            customerInformation["vat_number"] = customer.vat
            customerInformation["fiscal_name"] = customer.fiscalName
            customerInformation["comercial_name"] = customer.commercialName
            customerInformation["description"] = customer.description
            customerInformation["payment_method"] = customer.paymentMethodCode
            customerInformation["status"] = customer.status.toString()
            customerInformation["address"] = customer.address
            customerInformation["address_2"] = customer.address2
            customerInformation["city"] = customer.city
            customerInformation["zip"] = customer.zip
            customerInformation["country"] = customer.country
            customerInformation["country_code"] = customer.countryCode
            customerInformation["state"] = customer.region
            customerInformation["state_code"] = customer.regionCode
            customerInformation["telephone"] = customer.tel1
            customerInformation["telephone_2"] = customer.tel2
            customerInformation["telephone_3"] = customer.tel3
            customerInformation["email"] = customer.email
            customerInformation["email_2"] = customer.email2
            customerInformation["email_3"] = customer.email3
            customerInformation["fax"] = customer.fax
            // Missing coordinates become "" here, while the address blocks below pass a missing
            // coordinate through as null.
            customerInformation["latitude"] = customer.latitude?.toString() ?: ""
            customerInformation["longitude"] = customer.longitude?.toString() ?: ""
            // The pricelist key is added only when the customer has a price list code, so the
            // template sees it as absent otherwise.
            customer.priceListCode?.let {
                customerInformation["pricelist"] = customer.priceListCode
            }

            // Nested maps are referenced from the template by their key, such as
            // customer_info.city, while code, customer_id and the other keys below sit at the top
            // level.
            templateData["customer_info"] = customerInformation
            templateData["code"] = bulletin.id
            templateData["customer_id"] = customer.GUID
            templateData["customer_code"] = customer.code
            templateData["customer_name"] = customer.mainName


            /* We add all the rep data */
            val repInformation = HashMap<String, Any?>()
            // The rep block needs repInfo to be loaded with the bulletin; a null value throws
            // here.
            repInformation["firstname"] = bulletin.repInfo!!.firstName
            repInformation["lastname"] = bulletin.repInfo!!.lastName
            repInformation["mail"] = bulletin.repInfo!!.email
            repInformation["code"] = bulletin.repInfo!!.code
            templateData["rep_info"] = repInformation


            /* We add all the contact data */
            val contactInformation = HashMap<String, Any?>()
            // The contact block likewise throws when the bulletin has no contact information.
            contactInformation["firstname"] = bulletin.contactInformation!!.firstName
            contactInformation["lastname"] = bulletin.contactInformation!!.lastName
            contactInformation["code"] = bulletin.contactInformation!!.code
            templateData["contact_info"] = contactInformation

            templateData["service_description"] = bulletin.serviceDescription
            // The has_ flags let the template hide a section when its text is empty.
            templateData["has_service_description"] = bulletin.serviceDescription.isNotEmpty()
            templateData["customer_comments"] = bulletin.customerComments
            templateData["has_customer_comments"] = bulletin.customerComments.isNotEmpty()

            /* Addresses */
            val actionAddress = bulletin.actionAddress!!
            // The action address and, below, the payment address are flattened with the same set
            // of keys.
            val actionInformation = HashMap<String, Any?>()
            actionInformation["description"] = actionAddress.description
            actionInformation["address"] = actionAddress.address
            actionInformation["address_2"] = actionAddress.address2
            actionInformation["city"] = actionAddress.city
            actionInformation["zip"] = actionAddress.zip
            actionInformation["country"] = actionAddress.country
            actionInformation["country_code"] = actionAddress.countryCode
            actionInformation["state"] = actionAddress.region
            actionInformation["state_code"] = actionAddress.regionCode
            actionInformation["telephone"] = actionAddress.tel1
            actionInformation["telephone_2"] = actionAddress.tel2
            actionInformation["email"] = actionAddress.email
            actionInformation["latitude"] = actionAddress.latitude?.toString()
            actionInformation["longitude"] = actionAddress.longitude?.toString()
            actionInformation["code"] = actionAddress.code
            templateData["action_address"] = actionInformation

            // Same key set as the action address block, so the template can render both addresses
            // the same way.
            val paymentAddress = bulletin.paymentAddress!!
            val paymentInformation = HashMap<String, Any?>()
            paymentInformation["description"] = paymentAddress.description
            paymentInformation["address"] = paymentAddress.address
            paymentInformation["address_2"] = paymentAddress.address2
            paymentInformation["city"] = paymentAddress.city
            paymentInformation["zip"] = paymentAddress.zip
            paymentInformation["country"] = paymentAddress.country
            paymentInformation["country_code"] = paymentAddress.countryCode
            paymentInformation["state"] = paymentAddress.region
            paymentInformation["state_code"] = paymentAddress.regionCode
            paymentInformation["telephone"] = paymentAddress.tel1
            paymentInformation["telephone_2"] = paymentAddress.tel2
            paymentInformation["email"] = paymentAddress.email
            paymentInformation["latitude"] = paymentAddress.latitude?.toString()
            paymentInformation["longitude"] = paymentAddress.longitude?.toString()
            paymentInformation["code"] = paymentAddress.code
            templateData["payment_address"] = paymentInformation

            /* Work Registration */
            templateData["has_hours"] = false
            // Both flags start false and are switched to true inside the loops below as soon as
            // one hour or material row is added.
            templateData["has_materials"] = false

            /* Use formated strings to avoid double structure array problems */
            var resultTypeString = ""
            // Type descriptions are joined with a trailing space, so types "Repair" and "Install"
            // give "Repair Install ".
            for (type in bulletin.types) {
                resultTypeString = "$resultTypeString${type.description} "
            }
            templateData["type_text"] = resultTypeString

            val myHours = ArrayList<HashMap<String, Any?>>()
            // Sorts the loaded list in place by start date, so hours render in chronological
            // order.
            bulletin.hours.sortBy { it.startDate }
            for (hour in bulletin.hours) {
                // Each hour becomes its own map, collected into the hours list the template
                // iterates.
                val dataHour = HashMap<String, Any?>()

                /* We display the name separated with space if we have the name */
                var technicianName = separateTextBy(hour.repInfo?.firstName ?: "",
                                                    hour.repInfo?.lastName ?: "", " ")

                /* In any case we display the identifier */
                if (technicianName.isEmpty()) {
                    // When the hour carries no first or last name, the rep is looked up by GUID
                    // and getName is used, falling back to "".
                    val rep = RepController.find(hour.repGUID)
                    technicianName = rep?.getName() ?: ""
                }
                dataHour["technician"] = technicianName
                // The alternative form shows only the start day in d/MM/yy; the normal form shows
                // a range whose end drops the day when it matches the start, as in "d/MM/yy |
                // 09:00 - 11:30".
                if (UserSettings.useAlternativeBulletinHourForm()) {
                    dataHour["date_text"] = dateToString(hour.startDate, "d/MM/yy", TimeZoneType.local)
                } else {
                    // isSameDayAsDate decides whether the end part repeats the date, which keeps
                    // single-day entries short.
                    val endDateFormat = if (isSameDayAsDate(hour.startDate, hour.endDate)) {
                        "HH:mm"
                    } else {
                        "d/MM/yy | HH:mm"
                    }
                    dataHour["date_text"] = separateTextBy(dateToString(hour.startDate, "d/MM/yy | HH:mm", TimeZoneType.local),
                                                           dateToString(hour.endDate, endDateFormat, TimeZoneType.local),
                            " - ")

                }
                // The hour count is passed as the toString of timeDifferenceInHours.
                dataHour["num_hours"] = hour.timeDifferenceInHours.toString()

                /* THis dataHour can change being a km or miles or also a product
                 * depending if usealternative dataHour is on or off */
                dataHour["distance"] = ""
                dataHour["distance_units"] = ""

                // In the alternative form the distance column holds the name of the linked product
                // instead, preferring its translation in the bulletin language and leaving the
                // units empty.
                if (UserSettings.useAlternativeBulletinHourForm()) {
                    hour.productGUID?.let { productGUID ->  
                        CatalogController.sharedInstance()
                            .findProductByGUID(productGUID, bulletin!!.language)?.let {
                                dataHour["distance"] = it.nameTranslation ?: it.name
                                dataHour["distance_units"] = ""
                            }
                    }
                } else {
                    // A distance of 0 or less leaves both columns blank; the unit string is
                    // compared with "Kilometers" in the device language, any other value maps to
                    // "Miles", and the chosen name is then rendered in the bulletin language.
                    dataHour["distance"] = if (hour.distance > 0) {hour.distance.toString()} else ""
                    dataHour["distance_units"] = if (hour.distance > 0) {getStringByLocal(context,
                        context.resources.getIdentifier(if (hour.distanceUnits == context.getString(R.string.Kilometers)) "Kilometers" else "Miles", "string", context.packageName), bulletin.language)} else ""
                }

                // getIdentifier turns "Yes" or "No" into a string resource id, and
                // getStringByLocal renders it in the bulletin language rather than the device one.
                dataHour["is_invoice"] = getStringByLocal(context, context.resources.getIdentifier(if (hour.isInvoice == 1) "Yes" else "No", "string", context.packageName), bulletin.language)

                dataHour["description"] = hour.description
                myHours.add(dataHour)
                templateData["has_hours"] = true
            }
            templateData["hours"] = myHours

            val myMaterials = ArrayList<HashMap<String, Any?>>()
            for (material in bulletin.material) {
                val dataMaterial = HashMap<String, Any?>()
                // The three Yes/No flags of each material are localized the same way as the hour
                // invoice flag.
                dataMaterial["is_invoice"] = getStringByLocal(context, context.resources.getIdentifier(if (material.isInvoice == 1) "Yes" else "No", "string", context.packageName), bulletin.language)
                dataMaterial["is_loan"] = getStringByLocal(context, context.resources.getIdentifier(if (material.isLoan == 1) "Yes" else "No", "string", context.packageName), bulletin.language)
                dataMaterial["is_from_customer"] = getStringByLocal(context, context.resources.getIdentifier(if (material.isFromCustomer == 1) "Yes" else "No", "string", context.packageName), bulletin.language)
                dataMaterial["code"] = material.code
                dataMaterial["serial_number"] = material.serialNumber
                // Units are passed as the quantity's toString.
                dataMaterial["units"] = material.quantity.toString()
                dataMaterial["description"] = material.name
                myMaterials.add(dataMaterial)
                templateData["has_materials"] = true
            }
            templateData["materials"] = myMaterials

            /* We first check if we have signatures */
            var localSignFile = File(FilesAndMedia.getWorkOrdersBulletinPath(bulletinId) + bulletinId + TECH_SIGNATURE_FILENAME)
            // The technician signature lives in the bulletin folder as id + "_tech_sig.png",
            // matching the name saveSignature writes; when the file is absent, sign_uri is "".
            if (localSignFile.exists()) {
                // The stored file is decoded and encoded again as PNG before base64, the same path
                // the logo takes but without scaling.
                val bitmap = BitmapFactory.decodeFile(localSignFile.absolutePath)
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val imageBytes = baos.toByteArray()
                templateData["sign_uri"] = "data:image/png;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)
                baos.close()
            } else {
                /* We add it too with no data */
                templateData["sign_uri"] = ""
            }

            /* And we do the same with customer signature */
            localSignFile = File(FilesAndMedia.getWorkOrdersBulletinPath(bulletinId) + bulletinId + CUST_SIGNATURE_FILENAME)
            // The customer signature follows the same steps and fills sign_uri_2.
            if (localSignFile.exists()) {
                val bitmap = BitmapFactory.decodeFile(localSignFile.absolutePath)
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val imageBytes = baos.toByteArray()
                templateData["sign_uri_2"] = "data:image/png;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)
                baos.close()
            } else {
                /* We add it too with no data */
                templateData["sign_uri_2"] = ""
            }

            /* We search first for the language, and if it's not present we use the default one */
            var resource: Resource? = ResourceRepository.findElegible(templateFileName)
            // The first template found is compiled and executed, and its output is returned
            // straight away, so the English lookup below runs only when the language template is
            // missing.
            resource?.let {
                // The template text is compiled again on each call, so changes to the stored
                // resource apply on the next render.
                val template = Mustache.compiler().compile(it.content)
                return template.execute(templateData)
            }

            // English is the fallback; when it is also missing the function falls through and
            // returns "".
            resource = ResourceRepository.findElegible("template_bulletin_en")
            resource?.let {
                val template = Mustache.compiler().compile(it.content)
                return template.execute(templateData)
            }
        }

        return ""
    }

    /**
     * Copies the current configuration, sets the locale from a language code such as "es" and
     * resolves the string through a context built from that copy, so the app's own configuration
     * is left as it was; an id of 0 from getIdentifier makes getString throw.
     */
    fun getStringByLocal(context: Context, id: Int, locale: String): String {
        val standardConfig = context.resources.configuration
        var config = Configuration(standardConfig)
        config.setLocale(Locale(locale))

        var englishContext = context.createConfigurationContext(config)
        return englishContext!!.resources.getString(id)
    }

    /**
     * With no current bulletin this returns null without a lookup; otherwise it loads that
     * bulletin, with pull passed on unchanged.
     */
    fun getCurrentBulletinComplete(pull: Boolean = true): WorkOrder? {
        return if (currentBulletinID.isEmpty()) null else
            find(currentBulletinID, pull)
    }

    /**
     * The GUID argument goes to findByID as the id; callers pass the local internal id, and
     * uploadToServer also passes the server GUID.
     */
    fun find(GUID: String, pull: Boolean = true): WorkOrder? {
        return WorkOrderRepository.findByID(GUID, pull)
    }

    fun removeBulletin(bulletinID: String, bulletinInternalID: String, taskGUID: String?) {
        // Clears the current bulletin when either the server id or the internal id matches it, so
        // no state points at a deleted row.
        if (bulletinID == currentBulletinID || bulletinInternalID ==currentBulletinID) {
            clearCurrentBulletin()
        }
        WorkOrderRepository.remove(bulletinID, bulletinInternalID, taskGUID)
    }

    fun saveSignature(bitmap: Bitmap, isTech: Boolean) {
        // Both file names are built from the current bulletin id, so the current bulletin must be
        // set before saving; the tech name gives "<id>_tech_sig.png".
        val localFileName = if (isTech) currentBulletinID + TECH_SIGNATURE_FILENAME else currentBulletinID + CUST_SIGNATURE_FILENAME
        FilesAndMedia.saveWorkorderFile(currentBulletinID, BitmapUtils.convertBitmapToByteArray(bitmap), localFileName)
    }

    /**
     * Returns whatever the file helper finds for the shared default signature name.
     */
    fun getDefaultTechSignature(): File?{
        return FilesAndMedia.getFromCompanyUserDocPath(DEFAULT_TECH_SIGNATURE_FILENAME)
    }

    /**
     * Saves under the fixed default name, so each save replaces the same file name instead of
     * adding a new one.
     */
    fun saveDefaultTechSignature(bitmap: Bitmap) {
        FilesAndMedia.saveDefaultSignature(BitmapUtils.convertBitmapToByteArray(bitmap), DEFAULT_TECH_SIGNATURE_FILENAME)
    }

    fun removeDefaultTechSignature() {
        FilesAndMedia.removeFromCompanyUserDocPath(DEFAULT_TECH_SIGNATURE_FILENAME)
    }

    /**
     * Loads the full matching list and only checks its size; any match makes the result true.
     */
    fun hasDrafts(customerGUID: String? = null, excludeThisOne: String? = null): Boolean {
        return this.getDrafts(customerGUID, excludeThisOne).size > 0
    }

    /**
     * Builds clauses for status '0', an optional customer and an optional excluded bulletin id;
     * single quotes are doubled so a value like O'Neil becomes 'O''Neil' inside the SQL literal.
     */
    fun getDrafts(customerGUID: String? = null, excludeThisOne: String? = null, pull: Boolean = false): java.util.ArrayList<WorkOrder> {
        val clauses = java.util.ArrayList<Clause>()
        clauses.add(Clause("AND", "bulletin.status='0'"))
        if (customerGUID != null) {
            clauses.add(Clause("AND", "bulletin.customerGUID='${customerGUID.replace("'", "''")}'"))
        }
        if (excludeThisOne != null) {
            clauses.add(Clause("AND", "bulletin.id <> '${excludeThisOne.replace("'", "''")}'"))
        }

        return WorkOrderRepository.get(clauses, "", pull = pull)
    }

    /**
     * Return an arraylist with all the workorder that are draft or pending
     */
    fun getDraftsAndPending(customerGUID: String? = null, excludeThisOne: String? = null, pull: Boolean = false): java.util.ArrayList<WorkOrder> {
        // The status '1' clause uses OR while the others use AND, and all are passed in this order
        // for the repository to join.
        val clauses = java.util.ArrayList<Clause>()
        clauses.add(Clause("AND", "bulletin.status='0'"))
        clauses.add(Clause("OR", "bulletin.status='1'"))
        if (customerGUID != null) {
            clauses.add(Clause("AND", "bulletin.customerGUID='${customerGUID.replace("'", "''")}'"))
        }
        if (excludeThisOne != null) {
            clauses.add(Clause("AND", "bulletin.id <> '${excludeThisOne.replace("'", "''")}'"))
        }

        return WorkOrderRepository.get(clauses, "", pull = pull)
    }

    /**
     * Uses the same filters as getDrafts but returns the repository cursor instead of loaded
     * objects.
     */
    fun getDraftsAsCursor(context: Context, customerGUID: String? = null, excludeThisOne: String? = null, pull: Boolean = false): Cursor? {
        val clauses = java.util.ArrayList<Clause>()
        clauses.add(Clause("AND", "bulletin.status='0'"))
        if (customerGUID != null) {
            clauses.add(Clause("AND", "bulletin.customerGUID='${customerGUID.replace("'", "''")}'"))
        }
        if (excludeThisOne != null) {
            clauses.add(Clause("AND", "bulletin.id <> '${excludeThisOne.replace("'", "''")}'"))
        }

        return WorkOrderRepository.getAsCursor(clauses, "")
    }

    /**
     * Sends the reference and both comment fields together in one map keyed by column name.
     */
    fun saveSendValues(context: Context, bulletinID: String, ref: String, custComments: String, comments: String){
        val values = HashMap<String, String>()
        values["ref"] = ref
        values["customerComments"] = custComments
        values["comments"] = comments

        WorkOrderRepository.modifyTexts(bulletinID, values)
    }

    /**
     * Each save method below writes a single column through modifyText; saveSendComments and
     * saveServiceComments target the same comments column.
     */
    fun saveSendCustomerComments(bulletinID: String, text: String) {
        WorkOrderRepository.modifyText("customerComments", text, bulletinID)
    }

    fun saveSendComments(bulletinID: String, text: String) {
        WorkOrderRepository.modifyText("comments", text, bulletinID)
    }

    /**
     * Writes the service description column of the given bulletin.
     */
    fun saveServiceDescription(context: Context, bulletinID: String, text: String){
        WorkOrderRepository.modifyText("serviceDescription", text, bulletinID)
    }

    /**
     * Stores the task GUID as text without touching the current bulletin.
     */
    fun saveTaskGuid(bulletinID: String, text: String){
        WorkOrderRepository.modifyText("taskGUID", text, bulletinID)
    }

    fun saveServiceComments(bulletinID: String, text: String){
        WorkOrderRepository.modifyText("comments", text, bulletinID)
    }

    fun saveServiceCustomerComments(bulletinID: String, text: String) {
        WorkOrderRepository.modifyText("customerComments", text, bulletinID)
    }

    /**
     * Stores the hours pack GUID, which prepareUpload later sends as hours_pack_id.
     */
    fun savePackHourGuid(bulletinID: String, text: String) {
        WorkOrderRepository.modifyText("hoursPackGUID", text, bulletinID)
    }

    /**
     * Stores the contact as a JSON string; email and telephone are added only when their lists are
     * non-empty, and then only the first entry is used.
     */
    fun saveServiceContactInformation(bulletinID: String, contact: Contact){
        val jsonData = JsonObject()
        jsonData.addProperty("firstname", contact.firstName)
        jsonData.addProperty("lastname", contact.lastName)
        jsonData.addProperty("description", contact.description)
        if (contact.getFirstAvailableEmail().isNotEmpty()) {
            jsonData.addProperty("email", contact.getFirstAvailableEmail().first())
        }
        if (contact.getFirstAvailableTelephone().isNotEmpty()) {
            jsonData.addProperty("telephone", contact.getFirstAvailableTelephone().first())
        }

        WorkOrderRepository.modifyText("contactInformation", jsonData.toString(), bulletinID)
    }

    /**
     * Passes the reference and both comment fields to a single repository call.
     */
    fun addAdditionalInformation(bulletinID: String, reference: String, customerComments: String, comments: String) {
        WorkOrderRepository.addAditionalInformation(bulletinID, reference, customerComments, comments)
    }

    fun modifyClosingDate(bulletinID: String, date: Date) {
        WorkOrderRepository.modifyClosingDate(bulletinID, date)
    }

    /**
     * The signature data is the map's toString form, like {firstname=..., lastname=...}, with only
     * the first name filled in and the key order left to the HashMap.
     */
    fun addSignature(bulletinID: String, contactName: String){
        val contact = HashMap<String, String>()
        contact["firstname"] = contactName
        contact["lastname"] = ""
        contact["description"] = ""
        contact["tel1"] = ""
        contact["email"] = ""
        val signatureData = contact.toString()
        WorkOrderRepository.addSignature(bulletinID, signatureData)
    }

    /**
     * Refreshes repInfo from repGUID and stamps the bulletin id; an hour without id gets a new
     * UUID and is inserted, otherwise the existing row is modified.
     */
    fun saveHour(bulletinID: String, hour: WorkOrderHour) {
        hour.repInfo = getRepInfo(hour.repGUID)
        hour.bulletinInternalID = bulletinID

        if (hour.id == null) {
            hour.id = UUID.randomUUID().toString()
            WorkOrderHourRepository.add(hour)
        } else {
            WorkOrderHourRepository.modify(hour)
        }
    }

    fun removeHour(bulletinHourId: String) {
        WorkOrderHourRepository.remove(bulletinHourId)
    }

    /**
     * Loads the current bulletin with related data and returns the hour with the given id, or
     * null; with no current bulletin the unwrap throws.
     */
    fun getCurrentBulletinHour(bulletinHourGUID: String): WorkOrderHour? {
        val bulletin = getCurrentBulletinComplete()
        for(hour in bulletin!!.hours){
            if (hour.id == bulletinHourGUID) {
                return hour
            }
        }
        return null
    }

    /**
     * Before saving, the product with the same code in the current bulletin's language supplies
     * the product, manufacturer and parent category fields; an unknown code leaves them as they
     * came.
     */
    fun saveMaterial(bulletinID: String, material: WorkOrderMaterial) {

        material.bulletinInternalID = bulletinID

        val product = ProductRepository.findByCode(material.code, getCurrentBulletinLanguage())
        product?.let {
            material.productGUID = it.productGUID
            val manufacturer = ManufacturerRepository.findByGUID(it.manufacturerGUID)
            manufacturer?.let {
                material.manufacturer = it.name
                material.manufacturerGUID = it.manufacturerGUID
            }

            // Here it refers again to the product, since the manufacturer block above has already
            // closed.
            val category = CategoryRepository.findParentCategory(it.productGUID, getCurrentBulletinLanguage())
            category?.let {
                material.category = it.nameTranslation ?: it.name
                material.categoryGUID = it.categoryGUID
            }
        }

        // A material without id is inserted with a new UUID; otherwise the existing row is
        // modified.
        if (material.id == null) {
            material.id = UUID.randomUUID().toString()
            WorkOrderMaterialRepository.add(bulletinID, material)
        } else {
            WorkOrderMaterialRepository.modify(material)
        }
    }

    fun removeMaterial(bulletinMaterialID: String) {
        WorkOrderMaterialRepository.remove(bulletinMaterialID)
    }

    /**
     * Same lookup as getCurrentBulletinHour, applied to the material list and its ids.
     */
    fun getCurrentBulletinMaterial(bulletinMaterialGUID: String): WorkOrderMaterial? {
        val bulletin = getCurrentBulletinComplete()
        for(material in bulletin!!.material){
            if (material.id == bulletinMaterialGUID) {
                return material
            }
        }
        return null
    }

    /**
     * An unknown GUID yields an empty Rep rather than null, so saveHour can assign it directly.
     */
    fun getRepInfo(repGUID: String): Rep {
        RepsRepository.findByGUID(repGUID)?.let {
            return it
        }
        return Rep()
    }

    fun modifyBulletinAddress(bulletinID: String, address: Address, type: AddressType) {
        WorkOrderRepository.modifyAddress(bulletinID, address, type)
    }

    /**
     * When an address is given, its location fields overwrite those of the passed account object
     * itself, and that object is then stored as the bulletin's customer information.
     */
    fun modifyBulletinCustomer(bulletinID: String, account: Account, address: Address?) {
        address?.let{
            account.address = it.address
            account.address2 = it.address2
            account.city = it.city
            account.zip = it.zip
            account.country = it.country
            account.countryCode = it.countryCode
            account.region = it.region
            account.regionCode = it.regionCode
            account.latitude = it.latitude
            account.longitude = it.longitude
        }
        WorkOrderRepository.modifyAccountInformation(bulletinID, account)
    }

    /**
     * Loads the current account's addresses and puts the bulletin customer's main address first at
     * index 0; the bulletin is read without pulling related data.
     */
    fun getAddresses(billing: Boolean = false, shipping: Boolean = false, visiting: Boolean = false): ArrayList<Address> {

        val addresses = AddressRepository.get(currentBulletinAccountGUID, AddressRelatedEntity.account)

        getCurrentBulletinComplete(pull = false)?.customerInformation?.getMainAddress()?.let {
            addresses.add(0, it)
        }

        return addresses
    }

    /**
     * The three product searches share the text filter: this one returns a cursor, the next a
     * list, and getProductItems a view cursor in the current bulletin's language.
     */
    fun getProducts(search: String): Cursor? {
        val searchClause = ProductSearchClause()
        searchClause.searchText = search

        return ProductRepository.search(searchClause)
    }

    fun getProductsAsArray(search: String): ArrayList<Product> {
        val searchClause = ProductSearchClause()
        searchClause.searchText = search

        return ProductRepository.searchAsArray(searchClause, false)
    }

    fun getProductItems(search: String): Cursor? {
        val searchClause = ProductSearchClause()
        searchClause.searchText = search
        searchClause.setCatalogLanguage(getCurrentBulletinLanguage())

        return ProductRepository.searchView(searchClause)
    }

    // MARK: *** Uploading process ***

    private fun prepareUpload(bulletinID: String): JsonObject {
        // The bulletin is reloaded with related data, and the unwraps below require customer,
        // contact, addresses, rep and each hour's rep to be present.
        val bulletin = find(bulletinID)!!
        val myData = JsonObject()
        myData.addProperty("code", bulletin.id)
        // Various-type customers send no customer_id, matching the empty _id used in the HTML.
        if (!bulletin.customerInformation!!.isVarious()) {
            myData.addProperty("customer_id", bulletin.customerGUID)
        }
        myData.addProperty("customer_code", bulletin.customerCode)
        myData.addProperty("customer_name", bulletin.customerName)
        myData.add("customer_info", bulletin.customerInformation!!.toJSON())
        myData.add("contact_info", bulletin.contactInformation!!.toJSON(true))

        myData.add("action_address", bulletin.actionAddress!!.toJSON())
        myData.add("payment_address", bulletin.paymentAddress!!.toJSON())

        myData.addProperty("rep_id", bulletin.repGUID)
        myData.add("rep_info", bulletin.repInfo!!.toJSON())
        myData.addProperty("status", bulletin.status.value)
        myData.addProperty("flag", bulletin.flag)

        // Hours, materials and types go as nested arrays built by the helpers below.
        myData.add("hours", getHoursParameters(bulletin.hours))
        myData.add("materials", getMaterialParameters(bulletin.material))
        myData.add("types", getTypeParameters(bulletin.types))

        myData.addProperty("ref", bulletin.ref)
        myData.addProperty("requires_quotation", bulletin.requiresQuotation)
        myData.addProperty("service_description", bulletin.serviceDescription)
        myData.addProperty("customer_comments", bulletin.customerComments)
        myData.addProperty("comments", bulletin.comments)

        myData.addProperty("contract", bulletin.contractGUID)
        // created_at_local is taken from the last modification date, formatted with the default
        // pattern of dateToString.
        myData.addProperty("created_at_local", dateToString(bulletin.dateModified))

        myData.addProperty("task_id", bulletin.taskGUID)
        myData.addProperty("contact_id", bulletin.contactGUID)
        myData.addProperty("hours_pack_id", bulletin.hoursPackGUID)

        myData.addProperty("is_from_prospect", bulletin.isFromProspect)
        myData.addProperty("has_order", bulletin.hasOrder)


        // A bulletin without a server code sends 0.
        myData.addProperty("internalcode", bulletin.serverCode ?: 0)
        myData.addProperty("internalcode_pre", bulletin.serverCodePrefix)

        /* We inform the system with relevant information of the device */
        myData.add("device_information", GeneralUtils.parseJSON(bulletin.deviceInformation))

        // The JSON object returned here is the body posted by uploadToServer.
        return myData
    }

    /**
     * Turns each hour into a JSON object; time fields are in seconds, so difHours of 2 gives 7200
     * for both hours_pack_final and time_spent.
     */
    private fun getHoursParameters(hours: ArrayList<WorkOrderHour>): JsonArray {

        val arrayElement = JsonArray()
        for (currentHour in hours) {
            val myCurrentHour = JsonObject()
            myCurrentHour.addProperty("local_id", currentHour.id)
            myCurrentHour.addProperty("rep_id", currentHour.repGUID)
            myCurrentHour.add("rep_info", currentHour.repInfo!!.toJSON())

            myCurrentHour.addProperty("date_start", dateToString(currentHour.startDate))
            myCurrentHour.addProperty("date_end", dateToString(currentHour.endDate))

            myCurrentHour.addProperty("is_invoice", currentHour.isInvoice)

            myCurrentHour.addProperty("distance", currentHour.distance)
            myCurrentHour.addProperty("distance_unit", currentHour.distanceUnits)

            // sort_order is the modification time formatted with the yyyyMMddHHmmss pattern, so it
            // sorts as text in time order.
            myCurrentHour.addProperty("sort_order", dateToString(currentHour.dateModified, DateFormat.yyyyMMddHHmmssFormat.format))
            myCurrentHour.addProperty("description", currentHour.description)

            myCurrentHour.addProperty("hours_pack_final", currentHour.difHours * 60 * 60)
            myCurrentHour.addProperty("time_spent", currentHour.difHours * 60 * 60)
            myCurrentHour.addProperty("diff_hours", currentHour.difHours)

            myCurrentHour.addProperty("commuting", currentHour.commuting)
            myCurrentHour.addProperty("product_id", currentHour.productGUID ?: "")

            arrayElement.add(myCurrentHour)
        }

        return arrayElement
    }

    /**
     * Mirrors the material fields, including manufacturer and category filled in by saveMaterial.
     */
    private fun getMaterialParameters(materials: ArrayList<WorkOrderMaterial>): JsonArray {
        val arrayElement = JsonArray()
        for (currentMaterial in materials) {
            val myCurrentMaterial = JsonObject()
            myCurrentMaterial.addProperty("local_id", currentMaterial.id)
            myCurrentMaterial.addProperty("product_id", currentMaterial.productGUID)
            myCurrentMaterial.addProperty("code", currentMaterial.code)
            myCurrentMaterial.addProperty("description", currentMaterial.name)
            myCurrentMaterial.addProperty("serial_number", currentMaterial.serialNumber)

            myCurrentMaterial.addProperty("manufacturer_id", currentMaterial.manufacturerGUID)
            myCurrentMaterial.addProperty("manufacturer_name", currentMaterial.manufacturer)

            myCurrentMaterial.addProperty("category_id", currentMaterial.categoryGUID)
            myCurrentMaterial.addProperty("category_name", currentMaterial.category)

            myCurrentMaterial.addProperty("units", currentMaterial.quantity)

            myCurrentMaterial.addProperty("is_invoice", currentMaterial.isInvoice)
            myCurrentMaterial.addProperty("is_loan", currentMaterial.isLoan)
            myCurrentMaterial.addProperty("is_from_customer", currentMaterial.isFromCustomer)

            myCurrentMaterial.addProperty("sort_order", dateToString(currentMaterial.dateModified, DateFormat.yyyyMMddHHmmssFormat.format))

            arrayElement.add(myCurrentMaterial)
        }

        return arrayElement
    }

    /**
     * Both created_at_local and sort_order come from the type's modification date with the default
     * format.
     */
    private fun getTypeParameters(types: ArrayList<WorkOrderType>): JsonArray {
        val arrayElement = JsonArray()
        for (currentType in types) {
            val myCurrentType = JsonObject()
            myCurrentType.addProperty("local_id", currentType.id)
            myCurrentType.addProperty("code", currentType.code)
            myCurrentType.addProperty("description", currentType.description)
            myCurrentType.addProperty("created_at_local", dateToString(currentType.dateModified))
            myCurrentType.addProperty("sort_order", dateToString(currentType.dateModified))

            arrayElement.add(myCurrentType)
        }

        return arrayElement
    }

    /**
     * Pushes prospects, customers, tasks and work logs in sequence, each started from the previous
     * callback and with its result ignored, then posts the bulletin; callback gets true after a
     * successful post with data, and false otherwise.
     */
    fun uploadToServer(bulletinID: String?, callback: (transmissionOk: Boolean) -> Unit) {

        /* Before anything we make sure, clients, prospects and tasks are uploaded */

        SyncOnDemandController.push(null, SyncItem.prospects) { _, _ ->
            SyncOnDemandController.push(null, SyncItem.customers) { _, _ ->
                SyncOnDemandController.push(null, SyncItem.tasks) { _, _ ->
                    SyncOnDemandController.push(null, SyncItem.workLogs) { _, _ ->

                        /* If we don't have the bulletin id we use the current bulletin */
                        var tmpBulletinID = bulletinID?: currentBulletinID

                        // A null id falls back to the current bulletin id, read when the pushes
                        // have finished rather than when upload was called.
                        HttpController.addDATA("bulletin", prepareUpload(tmpBulletinID)) { response ->
                            if (response.success) {
                                // A successful response without data reports false and leaves the
                                // local row untouched.
                                if (response.data != null && !response.data!!.isJsonNull) {
                                    /* First create an array with the data */
                                    val bulletinData = response.data!![0].asJsonObject

                                    // The first element of the data array must hold status,
                                    // internalcode_pre, id and internalcode; setAsSent then stores
                                    // these on the local row.
                                    val bulletinStatus = bulletinData["status"].asInt
                                    val bulletinPrefix = bulletinData["internalcode_pre"].asString
                                    val bulletinGUID = bulletinData["id"].asString
                                    val serverId = bulletinData["internalcode"].asInt

                                    // We update the workorder table
                                    WorkOrderRepository.setAsSent(tmpBulletinID, bulletinGUID, bulletinStatus, serverId, bulletinPrefix)

                                    // Now we search all workLog that has this workbulletin
                                    val workLogs = TaskWorkLogRepository.getWorkLogRelatedTo(bulletinGUID)

                                    // And update their bulletinguid
                                    if (workLogs.isNotEmpty()) {
                                        // Work logs linked to the server GUID get it written in,
                                        // are saved and pushed one by one; these pushes are not
                                        // awaited before the order step.
                                        for (w in workLogs) {
                                            w.bulletinGUID = bulletinGUID
                                            val workLogID = TaskController.sharedInstance().updateWorkLog(w)

                                            SyncOnDemandController.push(workLogID, SyncItem.workLogs) { _, _ -> }
                                        }
                                    }

                                    // When the bulletin generates an order, the linked order gets
                                    // the contact from the uploaded bulletin and the code prefix +
                                    // number, such as "WO-" + 42 giving "WO-42", and is uploaded
                                    // before the callback runs.
                                    if (bulletinHasOrder(tmpBulletinID)) {
                                        val order = OrderQuoteHistoryController.findByWorkOrderId(tmpBulletinID, false, false)

                                        order?.let {
                                            val workOrderUploaded = find(bulletinGUID, false)
                                            if (workOrderUploaded != null && workOrderUploaded.contactInformation != null) {
                                                CartController.sharedInstance().saveOrderContactInformation(it.id, workOrderUploaded.contactInformation!!)
                                            }
                                            OrderRepository.modifyWorkOrderValues(order.id, tmpBulletinID, bulletinPrefix + serverId)

                                            // The outcome of the order upload is ignored, so
                                            // callback receives true either way.
                                            CartController.sharedInstance().uploadToServer(order.id) {
                                                // In any case, we just finish the process on boths cases
                                                callback(true)
                                            }
                                        }?: run {
                                            // A bulletin flagged as having an order but with none
                                            // linked still reports success.
                                            callback(true)
                                        }
                                    } else {
                                        callback(true)
                                    }
                                } else {
                                    callback(false)
                                }
                            } else {
                                // A failed post marks the bulletin with status "1" before
                                // reporting false.
                                WorkOrderRepository.setStatus(tmpBulletinID, "1")

                                callback(false)
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every bulletin status, hidden ones included.
     */
    fun getAllStatus(): ArrayList<Aux> {
        return AuxsRepository.getAll("bulletin", "status", showHidden = true)
    }

    /**
     * Looks up one bulletin status by its code in the same aux area and section.
     */
    fun findStatus(code: String): Aux? {
        return AuxsRepository.find("bulletin", "status", code)
    }

    fun getAuxs(clauses: Array<Clause>, showHidden: Boolean): ArrayList<Aux> {
        return AuxsRepository.get(clauses, showHidden = showHidden)
    }

    /**
     * Deletes every type row of the work order; addBulletinType inserts them one at a time.
     */
    fun removeAllTypesFromBulletin(id: String) {
        WorkOrderTypeRepository.removeAllFromWorkOrder(id)
    }

    fun addBulletinType(id: String, bulletinInternalID: String, bulletinGUID: String, code: String, description: String) {
        WorkOrderTypeRepository.add(id, bulletinInternalID, bulletinGUID, code, description)
    }

    /**
     * Returns the server codes text from the repository for this bulletin.
     */
    fun getServerCodes(bulletinID: String): String {
        return WorkOrderRepository.getServerCodes(bulletinID)
    }

}
