/*
 * Holds a mutable view of one account for display. It can be built empty, from a few listed
 * fields, or by copying from an Account. The type and date fields are lateinit, so reading one
 * before it is assigned throws UninitializedPropertyAccessException. Display names are not stored:
 * mainName, secondaryName and getCompleteNameInOrder recompute them on every call from the
 * capitalized title and subtitle and the current UserSettings.predominatesTradeName() value.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.capitalized

class AccountItem {
    /**
     * created, dateModified and updated are set only by the Account constructor; after any other
     * constructor they must be assigned before they are read.
     */
    lateinit var created: Date
    var dateLastOpened: Date? = null
    lateinit var dateModified: Date
    var isDistributor: Int = 0
    lateinit var type: AccountType
    lateinit var updated: Date
    var GUID = ""
    var title = ""
    var subtitle = ""
    var code = ""
    var address = ""
    var zip = ""
    var city = ""
    var regionCode = ""
    var region = ""
    var countryCode = ""
    var country = ""
    var telephone = ""
    var telephone2 = ""
    var fax = ""
    var email = ""
    var email2 = ""
    var distributorCode = ""
    var createdByGUID = ""
    var updatedByGUID = ""
    var isBlocked: Boolean = false
    var isVarious: Boolean = false

    constructor()

    constructor(GUID: String, title: String, subtitle: String, code: String, type: AccountType, isBlocked: Boolean) {
        this.GUID = GUID
        this.title = title
        this.subtitle = subtitle
        this.code = code
        this.type = type
        this.isBlocked = isBlocked
    }

    constructor(GUID: String, title: String, subtitle: String, code: String, city: String, telephone: String, email: String, type: AccountType, isBlocked: Boolean, isVarious: Boolean) {
        this.GUID = GUID
        this.title = title
        this.subtitle = subtitle
        this.code = code
        this.city = city
        this.telephone = telephone
        this.email = email
        this.type = type
        this.isBlocked = isBlocked
        this.isVarious = isVarious
    }

    /**
     * Copies mainName into title, secondaryName into subtitle and telephones into telephone.
     * Fields not copied here, such as address, zip, email2 and isDistributor, keep their defaults.
     */
    constructor(account: Account) {
        this.GUID = account.GUID
        this.title = account.mainName
        this.subtitle = account.secondaryName
        this.code = account.code
        this.city = account.city
        this.regionCode = account.regionCode
        this.region = account.region
        this.countryCode = account.countryCode
        this.country = account.country
        this.telephone = account.telephones
        this.email = account.email
        this.type = account.entityType
        this.isBlocked = account.isBlocked()
        this.isVarious = account.isVarious()
        this.created = account.created
        this.updated = account.updated
        this.dateModified = account.dateModified
    }

    /**
     * Both getters run on every access, so a change to the trade-name setting shows up on the next
     * read without rebuilding the item.
     */
    val mainName: String get() = GeneralUtils.getMainName(title.capitalized(), subtitle.capitalized(), UserSettings.predominatesTradeName())
    val secondaryName: String get() = GeneralUtils.getSecondaryName(title.capitalized(), subtitle.capitalized(), UserSettings.predominatesTradeName())

    /**
     * The separator goes straight to GeneralUtils and is " | " when the caller omits it.
     */
    fun getCompleteNameInOrder(separator: String = " | "): String {
        return GeneralUtils.getCompleteNameInOrder(title.capitalized(), subtitle.capitalized(), UserSettings.predominatesTradeName(), separator)
    }
}
