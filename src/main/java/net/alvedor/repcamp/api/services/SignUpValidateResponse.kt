/*
 * Gson target for the validation reply: message, company count and invites, defaulting to empty or
 * zero.
 */
package net.alvedor.repcamp.api.services

import com.google.gson.annotations.SerializedName

class SignUpValidateResponse {

    @SerializedName("message")
    var message : String = ""

    @SerializedName("companies")
    var companies : Int = 0

    @SerializedName("invites")
    var invites : ArrayList<SignUpInvite> = arrayListOf<SignUpInvite>()

}
