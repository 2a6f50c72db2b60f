/*
 * Gson binding of a country read from JSON, with its "_id" and both timestamps kept as raw
 * strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class CountryPOJO
{
    @SerializedName("_id")
    var countryGUID = ""

    @SerializedName("code")
    var code = ""

    @SerializedName("name")
    var name = ""

    @SerializedName("created_at")
    var created = ""

    @SerializedName("updated_at")
    var updated = ""
}
