/*
 * Gson-mapped sign-up invite. The JSON fields action and image fill link and cover. Because id has
 * no SerializedName, it binds by its own name.
 */
package net.alvedor.repcamp.api.services

import com.google.gson.annotations.SerializedName

class SignUpInvite {

    var id : Int = 0

    @SerializedName("company")
    var company : String = ""

    @SerializedName("action")
    var link : String = ""

    @SerializedName("image")
    var cover : String = ""

    constructor()

    constructor(id : Int, company : String, link : String, cover : String) {
        this.id = id
        this.company = company
        this.link = link
        this.cover = cover
    }

    override fun toString(): String {
        return "id $id company $company link $link cover $cover"
    }
}
