/*
 * Maps an address to JSON through Gson annotations, using the same key names that Address reads
 * and writes by hand. It has no relation, local flag, date or type fields. Kotlin defaults leave
 * empty strings, null coordinates and zero flags for any key that is absent.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class AddressPOJO {

    /**
     * Gson reads either "_id" or "id" but writes only "_id", whereas Address.toJSON writes "id".
     */
    @SerializedName(value = "_id", alternate = ["id"])
    var GUID:String = ""
    @SerializedName("code")
    var code:String = ""
    @SerializedName("name")
    var name:String = ""
    @SerializedName("description")
    var description:String = ""
    @SerializedName("address")
    var address:String = ""
    @SerializedName("address_2")
    var address2:String = ""
    @SerializedName("city")
    var city:String = ""
    @SerializedName("zip")
    var zip:String = ""
    @SerializedName("country")
    var country:String = ""
    @SerializedName("country_code")
    var countryCode:String = ""
    @SerializedName("state")
    var region:String = ""
    @SerializedName("state_code")
    var regionCode:String = ""
    @SerializedName("telephone")
    var tel1:String = ""
    @SerializedName("telephone_2")
    var tel2:String = ""
    @SerializedName("email")
    var email:String = ""
    /**
     * Nullable, so a missing or null coordinate stays null instead of becoming 0.0.
     */
    @SerializedName("latitude")
    var latitude:Double? = null
    @SerializedName("longitude")
    var longitude:Double? = null
    @SerializedName("billing")
    var billing:Int = 0
    @SerializedName("shipping")
    var shipping:Int = 0
    @SerializedName("visiting")
    var visiting:Int = 0
}
