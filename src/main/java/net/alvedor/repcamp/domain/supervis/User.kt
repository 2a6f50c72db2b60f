/*
 * Gson-mapped account of one user with profile fields, password, remember-password choice and the
 * companies it belongs to. targetEndpoint and the three dates are lateinit, so reading them before
 * assignment throws UninitializedPropertyAccessException, and the GUID constructor sets only
 * userGUID.
 */
package net.alvedor.repcamp.domain.supervis

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Date

import net.alvedor.repcamp.utils.extensions.separateTextBy

class User {
    lateinit var targetEndpoint: Endpoint
    @SerializedName("is_blocked")
    var isBlocked: Int = 0
    @SerializedName("_id")
    var userGUID: String = ""
    @SerializedName("firstname")
    var firstName: String = ""
    @SerializedName("lastname")
    var lastName: String = ""
    @SerializedName("email")
    var email: String = ""
    @SerializedName("password")
    var password: String = ""
    @SerializedName("country")
    var country: String = ""
    @SerializedName("image_uri")
    var imageUri: String = ""
    var companies: ArrayList<Company> = ArrayList()
    var rememberPwd: RememberPwd = RememberPwd.unknown
    lateinit var dateModified: Date
    lateinit var updated: Date
    lateinit var created: Date

    /**
     * Joins the first and last names through separateTextBy with a single space as separator.
     */
    fun getName(): String {
        return this.firstName.separateTextBy(this.lastName, " ")
    }

    constructor() {
    }

    constructor(GUID: String) {
        this.userGUID = GUID
    }
}
