/*
 * Gson-mapped account record with identity, address, contact, pricing, tax flags, location and
 * audit fields. Gson builds it through the implicit no-arg constructor, so a key missing from the
 * JSON keeps its initializer value: an empty string, 0, 0.0, "en" or null. Several property names
 * differ from their JSON keys (state becomes region, telephone becomes tel1), so mappings must
 * follow the @SerializedName strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class AccountPOJO {
    /**
     * Accepts the identifier under "_id" or "id". If both keys are present, Gson keeps the one it
     * reads last.
     */
    @SerializedName(value = "_id", alternate = ["id"])
    var GUID: String = ""

    @SerializedName("code")
    var code: String = ""

    @SerializedName("fiscal_name")
    var fiscalName: String = ""

    @SerializedName("comercial_name")
    var commercialName: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("vat_number")
    var vat: String = ""

    @SerializedName("address")
    var address: String = ""

    @SerializedName("address_2")
    var address2: String = ""

    @SerializedName("city")
    var city: String = ""

    @SerializedName("zip")
    var zip: String = ""

    @SerializedName("state")
    var region: String = ""

    @SerializedName("state_code")
    var regionCode: String = ""

    @SerializedName("country")
    var country: String = ""

    @SerializedName("country_code")
    var countryCode: String = ""

    @SerializedName("telephone")
    var tel1: String = ""

    @SerializedName("telephone_2")
    var tel2: String = ""

    @SerializedName("telephone_3")
    var tel3: String = ""

    @SerializedName("fax")
    var fax: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("email_2")
    var email2: String = ""

    @SerializedName("email_3")
    var email3: String = ""

    /**
     * Unlike the other codes this one is nullable, so a missing pricelist stays null rather than
     * empty, and callers must null-check it.
     */
    @SerializedName("pricelist")
    var priceListCode: String? = null

    @SerializedName("payment_method_code")
    var paymentMethodCode: String = ""

    /**
     * Amounts default to 0.0 when absent.
     */
    @SerializedName("discount")
    var discount: Double = 0.0

    @SerializedName("cash_discount")
    var cashDiscount: Double = 0.0

    @SerializedName("risk")
    var risk: Double = 0.0

    /**
     * Defaults to "en" when the key is missing, unlike the other text fields.
     */
    @SerializedName("language")
    var language: String = "en"

    @SerializedName("zone")
    var zone: String = ""

    @SerializedName("distributor_code")
    var distributorCode: String = ""

    @SerializedName("address_billing_default")
    var addressBillingCode: String = ""

    @SerializedName("address_shipping_default")
    var addressShippingCode: String = ""

    /**
     * This and the following flag fields are plain Ints defaulting to 0. Nothing here limits them
     * to 0 or 1.
     */
    @SerializedName("status")
    var status = 0

    @SerializedName("has_equalization_tax")
    var hasEqualizationTax = 0

    @SerializedName("is_tax_excluded")
    var isTaxExclude = 0

    @SerializedName("kr_various")
    var krVarious = 0

    @SerializedName("aplica_krtasa1")
    var aplicarKrTasa1 = 0

    @SerializedName("aplica_krtasa2")
    var aplicarKrTasa2 = 0

    @SerializedName("allow_marketing")
    var allowMarketing = 0

    @SerializedName("is_distributor")
    var isDistributor = 0

    /**
     * Nullable, so an absent position stays null instead of reading as 0.0, which is itself a
     * valid coordinate.
     */
    @SerializedName("latitude")
    var latitude: Double? = null

    @SerializedName("longitude")
    var longitude: Double? = null

    /**
     * Management and billing links each arrive as a code and GUID pair, and the class does not
     * keep the two in step.
     */
    @SerializedName("management_customer_code")
    var managementAccountCode: String = ""

    @SerializedName("management_customer_id")
    var managementAccountGUID: String = ""

    @SerializedName("billing_customer_code")
    var billingAccountCode: String = ""

    @SerializedName("billing_customer_id")
    var billingAccountGUID: String = ""

    /**
     * Kept as raw text, with no enum conversion here.
     */
    @SerializedName("entity_type")
    var entityType: String = ""

    @SerializedName("grouping_code")
    var groupingCode: String = ""

    @SerializedName("activity_code")
    var activityCode: String = ""

    @SerializedName("category")
    var categoryCode: String = ""

    @SerializedName("iban")
    var iban: String = ""

    @SerializedName("swift")
    var swift: String = ""

    @SerializedName("costcenter_code")
    var costCenterCode: String = ""

    /**
     * Audit ids and timestamps are stored as unparsed strings.
     */
    @SerializedName("created_by")
    var createdByGUID: String = ""

    @SerializedName("created_at")
    var created: String = ""

    @SerializedName("updated_by")
    var updatedByGUID: String = ""

    @SerializedName("updated_at")
    var updated: String = ""
}
