/*
 * Holds one customer or prospect account and converts it between JSON, copies and the strings and
 * Address objects the app displays. A Gson-annotated no-argument form, an entity-type constructor,
 * a copy constructor and a hand-parsing JsonObject constructor all start from the same field
 * defaults. Display helpers build names and contact lines from the stored fields through
 * GeneralUtils, separateTextBy and string resources, and the name helpers read the trade-name
 * preference on every call. getMainAddress and setMainAddress move the embedded address to and
 * from an Address. toJSON writes the record back out, either in full with reps and social entries
 * or reduced to the id.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.AlvedorKit.stringToDate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * Every secondary constructor delegates to this no-argument constructor before overwriting fields,
 * so the field initialisers below are the defaults for every creation path, including Gson's
 * reflective one.
 */
class Account() {
    /**
     * Gson accepts either "_id" or "id" for this field. The hand-written JSON constructor reads
     * both keys itself.
     */
    @SerializedName(value = "_id", alternate = ["id"])
    var GUID = ""
    // Pricing conditions the catalog passes on; no download fills them yet.
    var productGroup: String? = null
    var userDefinedField1: String? = null
    var userDefinedField2: String? = null
    var userDefinedField3: String? = null

    // Generals
    @SerializedName("code")
    var code = ""
    @SerializedName("fiscal_name")
    var fiscalName = ""
    @SerializedName("comercial_name")
    var commercialName = ""
    @SerializedName(value = "description")
    var description = ""
    @SerializedName("vat_number")
    var vat = ""

    // Address
    @SerializedName("address")
    var address = ""
    @SerializedName("address_2")
    var address2 = ""
    @SerializedName("city")
    var city = ""
    @SerializedName("zip")
    var zip = ""
    @SerializedName("country")
    var country = ""
    @SerializedName("country_code")
    var countryCode = ""
    @SerializedName("state")
    var region = ""
    @SerializedName("state_code")
    var regionCode = ""

    // Contact Info
    @SerializedName("telephone")
    var tel1 = ""
    @SerializedName("telephone_2")
    var tel2 = ""
    @SerializedName("telephone_3")
    var tel3 = ""
    @SerializedName("fax")
    var fax = ""
    @SerializedName("email")
    var email = ""
    @SerializedName("email_2")
    var email2 = ""
    @SerializedName("email_3")
    var email3 = ""


    // Relations
    @SerializedName("payment_method_code")
    var paymentMethodCode = ""
    @SerializedName("language")
    var language = "en"
    @SerializedName("zone")
    var zone = ""
    @SerializedName("distributor_code")
    var distributorCode = ""
    @SerializedName("address_billing_default")
    var addressBillingCode = ""
    @SerializedName("address_shipping_default")
    var addressShippingCode = ""

    @SerializedName("management_customer_code")
    var managementAccountCode: String = ""
    @SerializedName("management_customer_id")
    var managementAccountGUID: String = ""
    @SerializedName("billing_customer_code")
    var billingAccountCode = ""
    @SerializedName("billing_customer_id")
    var billingAccountGUID: String = ""
    /**
     * This field has no SerializedName, so Gson maps it by its property name. The JSON constructor
     * derives it from "entity_type", and toJSON writes its intValue back under that key.
     */
    var entityType = AccountType.customer

    @SerializedName("grouping_code")
    var groupingCode = ""
    @SerializedName("activity_code")
    var activityCode = ""
    @SerializedName("category")
    var categoryCode = ""

    // Payment Method dependencies
    @SerializedName("iban")
    var iban = ""
    @SerializedName("swift")
    var swift = ""

    @SerializedName("costcenter_code")
    var costCenterCode = ""

    /**
     * No constructor sets this field. A copy made with the copy constructor therefore always
     * starts as LocalFlag.synchronized, whatever the source held.
     */
    var localFlag = LocalFlag.synchronized
    // Multimedia
    var complementaryMedia = ArrayList<Media>()
    // Social
    var socialInfo = ArrayList<ContactItem>()



    // Distribuidores
    var distributorChilds = ArrayList<AccountItem>()

    @SerializedName("created_by")
    var createdByGUID = ""
    /**
     * These dates default to the moment of construction. The JSON constructor replaces them with
     * parsed values, or with the current time when parsing fails.
     */
    var created = Date()
    @SerializedName("updated_by")
    var updatedByGUID = ""
    var updated = Date()

    var dateModified = Date()


    // Location
    @SerializedName("latitude")
    var latitude: Double? = null
    @SerializedName("longitude")
    var longitude: Double? = null

    /**
     * isBlocked treats 0 as blocked, so an account built with defaults reports itself as blocked
     * until status is set to another value.
     */
    @SerializedName("status")
    var status = 0
    @SerializedName("discount")
    var discount = 0.0
    @SerializedName("pricelist")
    var priceListCode: String? = null
    @SerializedName("kr_various")
    var krVarious = 0
    @SerializedName("is_distributor")
    var isDistributor = 0
    @SerializedName("allow_marketing")
    var allowMarketing = 0
    @SerializedName("risk")
    var risk = 0.0
    @SerializedName("has_equalization_tax")
    var hasEqualizationTax = 0
    @SerializedName("is_tax_excluded")
    var isTaxExclude = 0
    @SerializedName("cash_discount")
    var cashDiscount = 0.0

    /**
     * These two fields have no SerializedName. The JSON constructor reads them from
     * "aplica_krtasa1" and "aplica_krtasa2", and toJSON writes them under the same keys, while
     * Gson would map them by their property names.
     */
    var aplicarKrTasa1: Int = 0
    var aplicarKrTasa2: Int = 0

    /**
     * Sets only the entity type. Every other field keeps the defaults declared above.
     */
    constructor(entityType: AccountType) : this() {
        this.entityType = entityType
    }

    /**
     * distance and dateLastOpened are carried over by the copy constructor, but neither JSON path
     * reads or writes them.
     */
    var distance: Double = 0.0
    var dateLastOpened: Date? = null

    /**
     * Scalar fields are copied by value. Fields not assigned here, such as productGroup,
     * userDefinedField1 to 3 and localFlag, keep their defaults in the copy, so a new field must
     * be added here explicitly to survive copying.
     */
    constructor(account: Account) : this() {
        GUID = account.GUID
        code = account.code
        fiscalName = account.fiscalName
        commercialName = account.commercialName
        description = account.description
        vat = account.vat
        address = account.address
        address2 = account.address2
        city = account.city
        zip = account.zip
        country = account.country
        countryCode = account.countryCode
        region = account.region
        regionCode = account.regionCode
        tel1 = account.tel1
        tel2 = account.tel2
        tel3 = account.tel3
        email = account.email
        email2 = account.email2
        email3 = account.email3
        fax = account.fax
        latitude = account.latitude
        longitude = account.longitude
        status = account.status
        paymentMethodCode = account.paymentMethodCode
        discount = account.discount
        priceListCode = account.priceListCode
        language = account.language
        krVarious = account.krVarious
        zone = account.zone
        isDistributor = account.isDistributor
        distributorCode = account.distributorCode
        allowMarketing = account.allowMarketing
        costCenterCode = account.costCenterCode
        addressShippingCode = account.addressShippingCode
        addressBillingCode = account.addressBillingCode
        entityType = account.entityType
        managementAccountCode = account.managementAccountCode
        managementAccountGUID = account.managementAccountGUID
        billingAccountCode = account.billingAccountCode
        billingAccountGUID = account.billingAccountGUID
        categoryCode = account.categoryCode
        risk = account.risk
        hasEqualizationTax = account.hasEqualizationTax
        isTaxExclude = account.isTaxExclude
        groupingCode = account.groupingCode
        activityCode = account.activityCode
        iban = account.iban
        swift = account.swift
        cashDiscount = account.cashDiscount

        aplicarKrTasa1 = account.aplicarKrTasa1
        aplicarKrTasa2 = account.aplicarKrTasa2

        // The Date objects are assigned by reference, so calling a mutator such as setTime on one
        // account's date changes the other account's date too.
        created = account.created
        updated = account.updated

        // The lists are assigned by reference, not cloned. Adding a Media to the copy's
        // complementaryMedia also adds it to the source account.
        complementaryMedia = account.complementaryMedia
        socialInfo = account.socialInfo
        distance = account.distance
        distributorChilds = account.distributorChilds


        createdByGUID = account.createdByGUID
        updatedByGUID = account.updatedByGUID
        dateLastOpened = account.dateLastOpened
        dateModified = account.dateModified

    }

    /**
     * Each key is read only when present, and a missing key falls back to the same default the
     * field declares. A key that is present but holds JSON null passes has(), and calling asString
     * or asInt on Gson's JsonNull then throws UnsupportedOperationException. Only latitude,
     * longitude and pricelist check isJsonNull first.
     */
    constructor(json: JsonObject) : this() {

        // "id" is read first and "_id" then overwrites it. When both keys exist "_id" wins, and
        // when neither exists GUID stays empty.
        GUID = if (json.has("id"))
            json.get("id").asString
        else ""

        if (json.has("_id"))
            GUID = json.get("_id").asString

        code = if (json.has("code"))
            json.get("code").asString
        else ""

        this.fiscalName = if (json.has("fiscal_name"))
            json.get("fiscal_name").asString
        else ""

        commercialName = if (json.has("comercial_name"))
            json.get("comercial_name").asString
        else ""

        description = if (json.has("description"))
            json.get("description").asString
        else ""

        vat = if (json.has("vat_number"))
            json.get("vat_number").asString
        else ""

        // Address
        address = if (json.has("address"))
            json.get("address").asString
        else ""

        address2 = if (json.has("address_2"))
            json.get("address_2").asString
        else ""

        city = if (json.has("city"))
            json.get("city").asString
        else ""

        zip = if (json.has("zip"))
            json.get("zip").asString
        else ""

        country = if (json.has("country"))
            json.get("country").asString
        else ""

        countryCode = if (json.has("country_code"))
            json.get("country_code").asString
        else ""

        region = if (json.has("state"))
            json.get("state").asString
        else ""

        regionCode = if (json.has("state_code"))
            json.get("state_code").asString
        else ""

        // Contact data
        tel1 = if (json.has("telephone"))
            json.get("telephone").asString
        else ""
        tel2 = if (json.has("telephone_2"))
            json.get("telephone_2").asString
        else ""
        tel3 = if (json.has("telephone_3"))
            json.get("telephone_3").asString
        else ""
        email = if (json.has("email"))
            json.get("email").asString
        else ""
        email2 = if (json.has("email_2"))
            json.get("email_2").asString
        else ""
        email3 = if (json.has("email_3"))
            json.get("email_3").asString
        else ""

        fax = if (json.has("fax"))
            json.get("fax").asString
        else ""

        // location
        latitude = if (json.has("latitude") && !json.get("latitude").isJsonNull)
            json.get("latitude").asDouble
        else null
        longitude = if (json.has("longitude") && !json.get("longitude").isJsonNull)
            json.get("longitude").asDouble
        else null

        status = if (json.has("status"))
            json.get("status").asInt
        else 0
        // This path reads "payment_method", the same key toJSON writes. Gson's annotation on the
        // field names "payment_method_code" instead.
        paymentMethodCode = if (json.has("payment_method"))
            json.get("payment_method").asString
        else ""
        discount = if (json.has("discount"))
            json.get("discount").asDouble
        else 0.0
        // A missing or null pricelist both leave priceListCode as null, which is the field's
        // default.
        priceListCode = if (json.has("pricelist") && !json.get("pricelist").isJsonNull)
            json.get("pricelist").asString
        else null
        language = if (json.has("language"))
            json.get("language").asString
        else "en"
        krVarious = if (json.has("kr_various"))
            json.get("kr_various").asInt
        else 0
        zone = if (json.has("zone"))
            json.get("zone").asString
        else ""
        isDistributor = if (json.has("is_distributor"))
            json.get("is_distributor").asInt
        else 0
        distributorCode = if (json.has("distributor_code"))
            json.get("distributor_code").asString
        else ""
        allowMarketing = if (json.has("allow_marketing"))
            json.get("allow_marketing").asInt
        else 0
        costCenterCode = if (json.has("costcenter_code"))
            json.get("costcenter_code").asString
        else ""
        addressShippingCode = if (json.has("address_shipping_default"))
            json.get("address_shipping_default").asString
        else ""
        addressBillingCode = if (json.has("address_billing_default"))
            json.get("address_billing_default").asString
        else ""

        // The account becomes a prospect only when "entity_type" equals
        // AccountType.prospect.intValue. For example, any other number, or no key at all, gives
        // customer.
        entityType = if (json.has("entity_type") && json.get("entity_type").asInt == AccountType.prospect.intValue)
            AccountType.prospect
        else
            AccountType.customer

        // Only the management and billing codes are read here, so managementAccountGUID and
        // billingAccountGUID stay empty from this constructor. toJSON still writes them.
        managementAccountCode = if (json.has("management_customer_code"))
            json.get("management_customer_code").asString
        else
            ""
        billingAccountCode = if (json.has("billing_customer_code"))
            json.get("billing_customer_code").asString
        else
            ""
        categoryCode = if (json.has("category"))
            json.get("category").asString
        else
            ""

        risk = if (json.has("risk"))
            json.get("risk").asDouble
        else
            0.0
        hasEqualizationTax = if (json.has("has_equalization_tax"))
            json.get("has_equalization_tax").asInt
        else
            0
        isTaxExclude = if (json.has("is_tax_excluded"))
            json.get("is_tax_excluded").asInt
        else
            0
        groupingCode = if (json.has("grouping_code"))
            json.get("grouping_code").asString
        else
            ""
        activityCode = if (json.has("activity_code"))
            json.get("activity_code").asString
        else
            ""
        iban = if (json.has("iban"))
            json.get("iban").asString
        else
            ""
        swift = if (json.has("swift"))
            json.get("swift").asString
        else ""

        cashDiscount = if (json.has("cash_discount"))
            json.get("cash_discount").asDouble
        else
            0.0

        aplicarKrTasa1 = if (json.has("aplica_krtasa1"))
            json.get("aplica_krtasa1").asInt
        else
            0

        aplicarKrTasa2 = if (json.has("aplica_krtasa2"))
            json.get("aplica_krtasa2").asInt
        else
            0

        // Fechas
        created = if (json.has("created_at"))
            json.get("created_at").asString.stringToDate() ?: Date()
        else
            Date()
        updated = if (json.has("updated_at"))
            json.get("updated_at").asString.stringToDate() ?: Date()
        else
            Date()
    }

    /**
     * Both names are capitalised before GeneralUtils chooses between them. The preference is
     * invoked on each access, so a changed setting applies at once without rebuilding the account.
     */
    val mainName: String get() {
        return GeneralUtils.getMainName(this.fiscalName.capitalized(), this.commercialName.capitalized(), UserSettings.predominatesTradeName.invoke())
    }
    val secondaryName: String get() {
        return GeneralUtils.getSecondaryName(this.fiscalName.capitalized(), this.commercialName.capitalized(), UserSettings.predominatesTradeName.invoke())
    }

    /**
     * The separator defaults to " | " and is passed through unchanged to GeneralUtils.
     */
    fun getCompleteNameInOrder(separator: String = " | ") : String {
        return GeneralUtils.getCompleteNameInOrder(this.fiscalName.capitalized(), this.commercialName.capitalized(), UserSettings.predominatesTradeName.invoke(), separator)
    }

    fun getMoreInfo(): String {
        return if (this.tel1.isEmpty() && this.email.isEmpty() && this.city.isEmpty())
            AppDelegate.res.getString(R.string.detail_no_contact_or_info) // "No contact nor info
        else if (this.tel1.isEmpty() && this.email.isEmpty())
            AppDelegate.res.getString(R.string.detail_no_contact, this.city)
        else if (this.tel1.isEmpty())
            this.email.separateTextBy(this.city, " - ")
        else if (this.email.isEmpty())
            this.tel1.separateTextBy(this.city, " - ")
        else if (this.city.isEmpty())
            AppDelegate.res.getString(R.string.detail_no_location, this.tel1, this.email) // "No location (tel1 + email)"
        else
            this.tel1 + " - " + this.email + " - " + this.city
    }

    /**
     * The result is folded from an empty string in the order city, tel1, tel2, email, using a
     * middle-dot separator. tel3, email2 and email3 are not included.
     */
    fun getContactInfo(): String  {
        return "".separateTextBy(this.city, " \u00B7 ")
                .separateTextBy(this.tel1, " \u00B7 ")
                .separateTextBy(this.tel2, " \u00B7 ")
                .separateTextBy(this.email, " \u00B7 ")
    }

    /**
     * tel2 and tel3 are joined first, and that result is then joined onto tel1, so the numbers
     * come out in the order tel1, tel2, tel3.
     */
    val telephones: String get() = this.tel1.separateTextBy(this.tel2.separateTextBy(this.tel3, " \u00B7 "), " \u00B7 ")

    /**
     * Only status 0 counts as blocked. Any other value, including a negative one, reports the
     * account as not blocked.
     */
    fun isBlocked(): Boolean { return status == 0 }

    /**
     * Only exactly 1 counts. Other non-zero values return false.
     */
    fun isVarious(): Boolean { return this.krVarious == 1 }

    /**
     * Only the value 1 gives the Yes resource, and any other value gives No. isTaxExcludeMessage
     * below follows the same rule.
     */
    fun hasEqualizationTaxMessage(): String {
        return if (this.hasEqualizationTax == 1) AppDelegate.res.getString(R.string.Yes) else AppDelegate.res.getString(R.string.No)
    }

    fun isTaxExcludeMessage(): String {
        return if (this.isTaxExclude == 1) AppDelegate.res.getString(R.string.Yes) else AppDelegate.res.getString(R.string.No)
    }

    /**
     * A new Address is built on every call from the account's own fields, so editing the result
     * does not change the account until setMainAddress is called. fax, tel3, email2 and email3 are
     * not carried over, and the billing, shipping and visiting flags are all 0.
     */
    fun getMainAddress(): Address  {
        val mainAddress = Address()

        // relatedGUID and relatedEntity tie the built address back to this account. Its own GUID
        // is the same fixed literal for every main address built here.
        mainAddress.GUID = "?"
        mainAddress.relatedGUID = GUID
        mainAddress.relatedEntity = AddressRelatedEntity.account

        mainAddress.code = ""
        mainAddress.name = AppDelegate.res.getString(R.string.Main_Address)
        mainAddress.description = this.description

        mainAddress.address = this.address
        mainAddress.address2 = this.address2
        mainAddress.city = this.city
        mainAddress.zip = this.zip
        mainAddress.country = this.country
        mainAddress.countryCode = this.countryCode
        mainAddress.region = this.region
        mainAddress.regionCode = this.regionCode

        mainAddress.tel1 = this.tel1
        mainAddress.tel2 = this.tel2
        mainAddress.email = this.email

        mainAddress.latitude = this.latitude
        mainAddress.longitude = this.longitude

        mainAddress.billing = 0
        mainAddress.shipping = 0
        mainAddress.visiting = 0

        return mainAddress
    }

    /**
     * This is the inverse of getMainAddress for the address, contact and coordinate fields. The
     * Address's name, description, code and flags are ignored, and account fields Address does not
     * carry, such as tel3 and fax, keep their values. A get followed by a set with no edits leaves
     * the account unchanged.
     */
    fun setMainAddress(address: Address) {
        this.address = address.address
        this.address2 = address.address2
        this.city = address.city
        this.zip = address.zip
        this.country = address.country
        this.countryCode = address.countryCode
        this.region = address.region
        this.regionCode = address.regionCode

        this.tel1 = address.tel1
        this.tel2 = address.tel2
        this.email = address.email

        this.latitude = address.latitude
        this.longitude = address.longitude
    }

    /**
     * The list holds at most one address, taken in the priority email, email2, email3. For
     * example, with email "" and email2 "x@y" the result is ["x@y"]. When all three are empty the
     * result is an empty list.
     */
    fun getFirstAvailableEmail(): ArrayList<String> {
        return if (this.email.isNotEmpty())
            arrayListOf(this.email)
        else if (this.email2.isNotEmpty())
            arrayListOf(this.email2)
        else if (this.email3.isNotEmpty())
            arrayListOf(this.email3)
        else
            ArrayList()
    }

    /**
     * Same priority rule as getFirstAvailableEmail, applied to tel1, tel2 and tel3. The result
     * holds one number or none.
     */
    fun getFirstAvailableTelephone(): ArrayList<String> {
        return if (this.tel1.isNotEmpty())
            arrayListOf(this.tel1)
        else if (this.tel2.isNotEmpty())
            arrayListOf(this.tel2)
        else if (this.tel3.isNotEmpty())
            arrayListOf(this.tel3)
        else
            ArrayList()
    }

    /**
     * With prepareForDeleteOnly set, the object holds only {"id": GUID}. Otherwise every persisted
     * field is written, and "reps" is always present, as an empty array when no reps are passed.
     */
    fun toJSON(prepareForDeleteOnly: Boolean = false, reps: ArrayList<Rep> = ArrayList()): JsonObject {

        val json = JsonObject()

        json.addProperty("id", this.GUID)

        if (!prepareForDeleteOnly) {
            json.addProperty("code", this.code)
            json.addProperty("fiscal_name", this.fiscalName)
            json.addProperty("comercial_name", this.commercialName)
            json.addProperty("description", this.description)
            json.addProperty("vat_number", this.vat)

            json.addProperty("address", this.address)
            json.addProperty("address_2", this.address2)
            json.addProperty("city", this.city)
            json.addProperty("zip", this.zip)
            json.addProperty("country", this.country)
            json.addProperty("country_code", this.countryCode)
            json.addProperty("state", this.region)
            json.addProperty("state_code", this.regionCode)

            json.addProperty("telephone", this.tel1)
            json.addProperty("telephone_2", this.tel2)
            json.addProperty("telephone_3", this.tel3)
            json.addProperty("email", this.email)
            json.addProperty("email_2", this.email2)
            json.addProperty("email_3", this.email3)

            json.addProperty("fax", this.fax)

            // Gson's addProperty stores a null Number or String as JSON null. Null coordinates and
            // a null pricelist therefore come back as null through the JSON constructor's
            // isJsonNull checks.
            json.addProperty("latitude", this.latitude)
            json.addProperty("longitude", this.longitude)

            json.addProperty("status", this.status)
            json.addProperty("payment_method", this.paymentMethodCode)
            json.addProperty("discount", this.discount)
            json.addProperty("pricelist", this.priceListCode)
            json.addProperty("language", this.language)
            json.addProperty("kr_various", this.krVarious)

            // The entity type is written as its intValue, which is the number the JSON constructor
            // compares against prospect.
            json.addProperty("entity_type", this.entityType.intValue)

            json.addProperty("category", this.categoryCode)
            json.addProperty("risk", this.risk)
            json.addProperty("has_equalization_tax", this.hasEqualizationTax)
            json.addProperty("is_tax_excluded", this.isTaxExclude)
            json.addProperty("grouping_code", this.groupingCode)
            json.addProperty("activity_code", this.activityCode)
            json.addProperty("iban", this.iban)
            json.addProperty("swift", this.swift)

            json.addProperty("zone", this.zone)
            json.addProperty("is_distributor", this.isDistributor)
            json.addProperty("distributor_code", this.distributorCode)
            json.addProperty("allow_marketing", this.allowMarketing)
            json.addProperty("costcenter_code", this.costCenterCode)
            json.addProperty("cash_discount", this.cashDiscount)

            json.addProperty("aplica_krtasa1", this.aplicarKrTasa1)
            json.addProperty("aplica_krtasa2", this.aplicarKrTasa2)

            json.addProperty("address_shipping_default", this.addressShippingCode)
            json.addProperty("address_billing_default", this.addressBillingCode)

            json.addProperty("management_customer_code", this.managementAccountCode)
            json.addProperty("management_customer_id", this.managementAccountGUID)
            json.addProperty("billing_customer_code", this.billingAccountCode)
            json.addProperty("billing_customer_id", this.billingAccountGUID)

            // fechas
            json.addProperty("created_at", this.created.dateToString())
            json.addProperty("updated_at", this.updated.dateToString())

            val jsonArrayReps = JsonArray()

            // Each rep becomes an object with its GUID under "user" and its "relation".
            // "assigned_at" is added only when assigned is non-null.
            for (rep in reps) {
                val jsonRep = JsonObject()

                jsonRep.addProperty("user", rep.GUID)
                if (rep.assigned != null)
                    jsonRep.addProperty("assigned_at", rep.assigned!!.dateToString())
                jsonRep.addProperty("relation", rep.relation)

                jsonArrayReps.add(jsonRep)
            }
            json.add("reps", jsonArrayReps)

            val jsonSocial = JsonObject()

            // Social entries are keyed by their type, and Gson's JsonObject replaces an existing
            // key. Two items of the same type therefore leave only the last one's value.
            for (contactItem in this.socialInfo) {
                jsonSocial.addProperty(contactItem.type, contactItem.value)
            }
            json.add("social_network", jsonSocial)
        }

        return json

    }

    /**
     * Writes only the id and the two coordinates, with null coordinates emitted as JSON null.
     */
    fun toJSONLocationOnly(): JsonObject {
        val json = JsonObject()
        json.addProperty("id", this.GUID)
        json.addProperty("latitude", this.latitude)
        json.addProperty("longitude", this.longitude)
        return json
    }

}
