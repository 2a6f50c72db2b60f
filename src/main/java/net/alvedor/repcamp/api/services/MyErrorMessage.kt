/*
 * Gson-mapped error body: the "err" key fills code, and "message" fills message.
 */
package net.alvedor.repcamp.api.services

import com.google.gson.annotations.SerializedName

class MyErrorMessage {

    @SerializedName("err")
    var code: String = ""

    @SerializedName("message")
    var message: String = ""
}
