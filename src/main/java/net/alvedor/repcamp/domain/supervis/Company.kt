/*
 * Gson-mapped record of one company membership: ids, contract, display data, parameters,
 * permissions and server sync times. Fields without SerializedName keep their own names as keys. A
 * Company can be built from a SignUpInvite and turned back into one through invitationId, and its
 * helpers only derive strings from the stored fields.
 */
package net.alvedor.repcamp.domain.supervis

import com.google.gson.annotations.SerializedName

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.SignUpInvite

class Company {
    @SerializedName("status")
    var status = 0
    @SerializedName("companyuser")
    var companyUserGUID: String = ""
    @SerializedName("company_id")
    var companyGUID: String = ""
    var companyCover: String = ""
    var dataBaseVersion: String = ""
    var userGUID: String = ""
    @SerializedName("device_id")
    var deviceGUID: String = ""
    @SerializedName("contract")
    var contractGUID: String = ""
    @SerializedName("is_blocked")
    var contractPlan: String = ""
    @SerializedName("name")
    var name: String = ""
    @SerializedName("code")
    var code: String = ""
    @SerializedName("info")
    var field: String = ""
    /**
     * A second put under the same key replaces the earlier Parameter.
     */
    var parameters = HashMap<String, Parameter>()
    var permissions = arrayListOf<String>()
    var flag = 0
    @SerializedName("image_uri")
    var imageUri: String = ""
    var companyLogo: String = ""
    @SerializedName("logo_uri")
    var logoUri: String = ""
    lateinit var updated: Date
    lateinit var created: Date
    var isIntegratedWithOffice = 0
    var erpId: String = ""
    var repCode: String = ""
    var shouldDeleteAllData: Int = 0
    var repAlias: String = ""
    var invitationId: Int? = null
    var invitationLink: String = ""
    var dateModified: Date? = null
    var lastSelection = 0
    var serverDateLastSync: Date? = null
    var serverImageDateLastSync: Date? = null

    /**
     * Example: erpId "A12" and repCode "7" give "A12 (7)"; an empty erpId gives repCode alone, so
     * both empty give "".
     */
    fun getCombinedCodes(): String {
        var text = ""
        if (erpId != "") {
            text = erpId
            if (repCode != "") text += " ($repCode)"
        } else text = repCode
        return text
    }

    /**
     * Replaces the whole list; "a;b" gives [a, b], and an empty string gives a single empty entry.
     */
    fun setPermissions(permissionsString: String) {
        permissions = ArrayList(permissionsString.split(";"))
    }

    constructor() {

    }

    constructor(invitation: SignUpInvite) {
        this.invitationId = invitation.id
        this.name = invitation.company
        this.imageUri = invitation.cover
        this.invitationLink = invitation.link
    }

    /**
     * invitationId must be set, as the SignUpInvite constructor does, or this throws
     * NullPointerException.
     */
    fun getInvitation(): SignUpInvite {
        return SignUpInvite(invitationId!!, name, invitationLink, imageUri)
    }

    /**
     * Returns the text after the last dot, so "logo.png" gives "png"; with no dot the whole
     * logoUri comes back.
     */
    fun getLogoExt(): String {
        val parts = logoUri.split(".")
        return if (parts.isNotEmpty()) {
            parts[parts.size - 1]
        } else {
            ""
        }
    }

    /**
     * A null sync date gives an empty string.
     */
    fun getServerDateLastSyncString(): String {
        val sDate = serverDateLastSync
        return if (sDate != null) sDate.dateToString() else ""
    }

    fun getServerImageDateLastSyncString(): String {
        val sDate = serverImageDateLastSync
        return if (sDate != null) sDate.dateToString() else ""
    }
}
