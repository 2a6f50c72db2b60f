/*
 * Gson binding for a region record, read from the JSON keys name and code.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class RegionPOJO {

    @SerializedName("name")
    var name = ""

    @SerializedName("code")
    var code = ""
}
