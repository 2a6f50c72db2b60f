/*
 * Gson mapping of a user's image URI, names and email; absent keys leave empty strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class RepUserPOJO {
    @SerializedName("image_uri") var userUriImage = ""
    @SerializedName("firstname") var firstName = ""
    @SerializedName("lastname") var lastName = ""
    @SerializedName("email") var email = ""

}
