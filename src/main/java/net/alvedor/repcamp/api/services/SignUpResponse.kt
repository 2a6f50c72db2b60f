/*
 * Gson target for the sign-up reply, holding invites, user and contract, which default to an empty
 * list and empty strings.
 */
package net.alvedor.repcamp.api.services

import com.google.gson.annotations.SerializedName

class SignUpResponse {

    @SerializedName("invites")
    var invites : ArrayList<SignUpInvite> = arrayListOf<SignUpInvite>()

    @SerializedName("user")
    var user : String = ""

    @SerializedName("contract")
    var contract : String = ""

}
