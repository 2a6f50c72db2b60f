/*
 * Holds one address record that can be built empty, copied from another Address or read from a
 * Gson JsonObject, and written back with toJSON using the same keys. Display helpers join the
 * fields with separateTextBy into up to three lines, and the order of city, region and zip depends
 * on UserSettings.americanAddressFormat(). Phone, email, type and map helpers read the same public
 * mutable fields. Those fields are not guarded, so a change made by any caller is seen by every
 * later getter.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LocalFlag
import net.alvedor.repcamp.utils.extensions.separateTextBy

class Address() {

    var GUID:String = ""
    /**
     * toJSON writes this under "account" and "customerGUID" when relatedEntity is account, and
     * under "relatedGUID" otherwise.
     */
    var relatedGUID:String = ""
    /**
     * The JSON constructor never sets this, so an address parsed from JSON stays account and is
     * written back with the account keys.
     */
    var relatedEntity = AddressRelatedEntity.account
    var code:String = ""
    var name:String = ""
    var description:String = ""
    var address:String = ""
    var address2:String = ""
    var city:String = ""
    var zip:String = ""
    var country:String = ""
    var countryCode:String = ""
    var region:String = ""
    var regionCode:String = ""
    var tel1:String = ""
    var tel2:String = ""
    var email:String = ""
    /**
     * Only the copy constructor carries this over; neither JSON direction reads or writes it.
     */
    var localFlag = LocalFlag.synchronized

    var latitude:Double? = null
    var longitude:Double? = null
    /**
     * getTypes treats only the value 1 as set, so any other number, for example 2, counts as off.
     */
    var billing:Int = 0
    var shipping:Int = 0
    var visiting:Int = 0
    /**
     * Only the copy constructor assigns this, and only when the source has it set; reading it on a
     * fresh or JSON-built instance throws UninitializedPropertyAccessException.
     */
    lateinit var dateModified:Date
    var type: AddressType?= null

    /**
     * An empty name is replaced by a localized resource string.
     */
    val addressDescription:String get() {
        return if (this.name.isEmpty()) AppDelegate.res.getString(R.string.Address_whitout_name) else this.name
    }

    val firstLine get() = this.address.separateTextBy(this.address2, " ")
    /**
     * The American form puts city first, region after " - " and zip after a space; the other form
     * puts zip before city with a space between.
     */
    val secondLine get() =
        if (UserSettings.americanAddressFormat()) "".separateTextBy(this.city, "").separateTextBy(this.region, " - ")
            .separateTextBy(this.zip, " ")
        else this.zip.separateTextBy(this.city, " ")
    /**
     * The American form shows only the country; the other form puts region before country, joined
     * by ", ".
     */
    val thirdLine get() = if (UserSettings.americanAddressFormat()) this.country else this.region.separateTextBy(this.country, ", ")
    /**
     * Stacks the description and the three computed lines, with lineBreaker placed between the
     * parts.
     */
    fun getDescriptionMultilined(lineBreaker:String = "\n"):String {
        return this.addressDescription
            .separateTextBy(this.firstLine, lineBreaker)
            .separateTextBy(this.secondLine, lineBreaker)
            .separateTextBy(this.thirdLine, lineBreaker)
    }
    fun hasGeolocation():Boolean { return latitude != null && longitude != null}
    /**
     * A null coordinate becomes an empty string before the join, so this does not throw when only
     * one coordinate is set.
     */
    fun getGeolocation():String { return (latitude?.toString() ?: "").separateTextBy(longitude?.toString() ?: "", ", ") }
    fun hasPhone() = tel1.length > 0 || tel2.length > 0
    fun getPhonesAsString():String {
        return tel1.separateTextBy(tel2, " - ")
    }
    /**
     * The return inside also returns from the function, giving 0 to 2 numbers in tel1, tel2 order
     * with empty ones skipped.
     */
    fun getPhones():ArrayList<String> {
        arrayListOf<String>().also{
            if (tel1.length > 0) it.add(tel1)
            if (tel2.length > 0) it.add(tel2)
            return it
        }
    }
    fun hasEmail() = email.length > 0
    fun getMail():String = email
    fun getContact(separator:String = "\n"):String {
        return getPhonesAsString().separateTextBy(getMail(), separator)
    }
    /**
     * The labels are fixed English text, and they always appear in the order Billing, Shipping,
     * Visiting.
     */
    fun getTypes(separator: String = " - "): String{
        var finalS = ""
        if (this.billing == 1 ) finalS = finalS.separateTextBy("Billing", separator)
        if (this.shipping == 1) finalS = finalS.separateTextBy("Shipping", separator)
        if (this.visiting == 1) finalS = finalS.separateTextBy("Visiting", separator)
        return finalS
    }
    /**
     * Name, code, description, zip and coordinates are not checked, so an address holding only a
     * zip counts as empty.
     */
    fun isEmpty():Boolean {
        return  this.address.length == 0 && this.address2.length == 0 && this.city.length == 0 &&
                this.country.length == 0 && this.region.length == 0 && this.tel1.length == 0 &&
                this.tel2.length == 0 && this.email.length == 0
    }
    /**
     * Coordinates are used only when usingLatLon is set, both values are non-null and they are not
     * both 0.0. An address at (0.0, 0.0) therefore falls back to a text search, while (0.0, 12.5)
     * still uses coordinates.
     */
    fun getGoogleMapsURLQuery(usingLatLon:Boolean = true):String {
        var result = ""
        if (usingLatLon && latitude != null && longitude != null
                && (latitude != 0.0 || longitude != 0.0))
            result = "https://www.google.com/maps/search/?api=1&query=" + "${this.latitude}" + "," + "${this.longitude}"
        if (result.isEmpty())
            // Only the query text is form-encoded, so spaces between the parts become '+'.
            result = "https://www.google.com/maps/search/?api=1&query=" + URLEncoder.encode("${this.address}" + " " + "${this.address2}" + " " + "${this.zip}" + " " + "${this.city}", "utf-8")
        return result
    }
    /**
     * The first join uses ", " and the second uses "," with no space.
     */
    val formatedToObtainLatitudeAndLongitude get() = this.firstLine
        .separateTextBy(this.secondLine, ", ")
        .separateTextBy(this.thirdLine, ",")


    /**
     * Every field is copied, including localFlag and type, which the JSON paths leave out.
     */
    constructor(source: Address) : this() {
        this.GUID = source.GUID
        this.relatedGUID = source.relatedGUID
        this.relatedEntity = source.relatedEntity
        this.code = source.code
        this.name = source.name
        this.description = source.description
        this.address = source.address
        this.address2 = source.address2
        this.city = source.city
        this.zip = source.zip
        this.country = source.country
        this.countryCode = source.countryCode
        this.region = source.region
        this.regionCode = source.regionCode
        this.tel1 = source.tel1
        this.tel2 = source.tel2
        this.email = source.email
        this.latitude = source.latitude
        this.longitude = source.longitude
        this.billing = source.billing
        this.shipping = source.shipping
        this.visiting = source.visiting
        if (source::dateModified.isInitialized) this.dateModified = source.dateModified
        this.type = source.type
        this.localFlag = source.localFlag
    }

    /**
     * A missing key leaves an empty string, null or 0. A present key must hold a value of the
     * expected kind, or the as* accessors throw.
     */
    constructor(json: JsonObject) : this() {
        this.GUID = if(json.has("id")) json.get("id").asString else ""

        // Each present key overwrites the previous one; a missing key keeps the previous value
        this.relatedGUID = if(json.has("account")) json.get("account").asString else ""
        this.relatedGUID = if(json.has("customerGUID")) json.get("customerGUID").asString else this.relatedGUID
        // The net priority is relatedGUID, then customerGUID, then account.
        this.relatedGUID = if(json.has("relatedGUID")) json.get("relatedGUID").asString else this.relatedGUID
        this.code = if(json.has("code")) json.get("code").asString else ""
        this.name = if(json.has("name")) json.get("name").asString else ""
        this.description = if(json.has("description")) json.get("description").asString else ""
        this.address = if(json.has("address")) json.get("address").asString else ""
        this.address2 = if(json.has("address_2")) json.get("address_2").asString else ""
        this.city = if(json.has("city")) json.get("city").asString else ""
        this.zip = if(json.has("zip")) json.get("zip").asString else ""
        this.country = if(json.has("country")) json.get("country").asString else ""
        this.countryCode = if(json.has("country_code")) json.get("country_code").asString else ""
        // The JSON key "state" maps to region, and "state_code" maps to regionCode.
        this.region = if(json.has("state")) json.get("state").asString else ""
        this.regionCode = if(json.has("state_code")) json.get("state_code").asString else ""
        this.tel1 = if(json.has("telephone")) json.get("telephone").asString else ""
        this.tel2 = if(json.has("telephone_2")) json.get("telephone_2").asString else ""
        this.email = if(json.has("email")) json.get("email").asString else ""
        // A key that is present but holds JSON null still passes has(), and
        // asString/asInt then throw. Coordinates accept null; other present keys must carry values.
        this.latitude = if(json.has("latitude") && !json.get("latitude").isJsonNull) json.get("latitude").asDouble else null
        this.longitude = if(json.has("longitude") && !json.get("longitude").isJsonNull) json.get("longitude").asDouble else null
        this.billing = if(json.has("billing")) json.get("billing").asInt else 0
        this.shipping = if(json.has("shipping")) json.get("shipping").asInt else 0
        this.visiting = if(json.has("visiting")) json.get("visiting").asInt else 0
    }

    /**
     * With prepareForDeleteOnly set, only the id and the relation keys are written.
     */
    fun toJSON(prepareForDeleteOnly:Boolean = false) : JsonObject {
        val json = JsonObject()
        json.addProperty("id", this.GUID)
        if (this.relatedEntity == AddressRelatedEntity.account){
            json.addProperty("account", this.relatedGUID)
            json.addProperty("customerGUID", this.relatedGUID)
        } else
            json.addProperty("relatedGUID", this.relatedGUID)
        if(!prepareForDeleteOnly){
            json.addProperty("code", this.code)
            json.addProperty("name", this.name)
            json.addProperty("description", this.description)
            json.addProperty("address", this.address)
            json.addProperty("address_2", this.address2)
            json.addProperty("city", this.city)
            json.addProperty("zip", this.zip)
            json.addProperty("country", this.country)
            json.addProperty("country_code", this.countryCode)
            json.addProperty("state", this.region)
            json.addProperty("state_code", this.regionCode)
            json.addProperty("telephone", this.tel1)
            json.addProperty("telephone_2", this.tel2)
            json.addProperty("email", this.email)
            // In Gson, a null coordinate is stored as JsonNull, which the JSON constructor reads
            // back as null.
            json.addProperty("latitude", this.latitude)
            json.addProperty("longitude", this.longitude)
            json.addProperty("billing", this.billing)
            json.addProperty("shipping", this.shipping)
            json.addProperty("visiting", this.visiting)
        }
        return json
    }

}
