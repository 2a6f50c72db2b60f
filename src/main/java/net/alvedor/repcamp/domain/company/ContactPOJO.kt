/*
 * Gson mapping of a contact as read from or written to JSON, each SerializedName giving the wire
 * key for a Kotlin property. The keys telephone, telephone_2, telephone_3 and email, email_2,
 * email_3 map to the numbered slots also used by ContactListItem.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

/**
 * Because every property has an initializer, the class has a no-argument constructor, so Gson
 * keeps these defaults, such as language en, for keys missing from the JSON.
 */
class ContactPOJO {
    @SerializedName("allow_marketing") var allowMarketing: Int = 0
    @SerializedName("lock_by_admin") var lockByAdmin: Int = 0
    @SerializedName("_id") var GUID: String = ""
    @SerializedName("code") var code: String = ""
    @SerializedName("title") var title: String = ""
    @SerializedName("firstname") var firstName: String = ""
    @SerializedName("lastname") var lastName: String = ""
    @SerializedName("alias") var alias: String = ""
    @SerializedName("telephone") var tel1: String = ""
    @SerializedName("telephone_2") var tel2: String = ""
    @SerializedName("telephone_3") var tel3: String = ""
    @SerializedName("email") var email1: String = ""
    @SerializedName("email_2") var email2: String = ""
    @SerializedName("email_3") var email3: String = ""
    @SerializedName("status") var status: Int = 1
    @SerializedName("fax") var fax: String = ""
    @SerializedName("description") var description: String = ""
    @SerializedName("language") var language: String = "en"
    @SerializedName("updated_by_name") var updatedByName: String = ""
    @SerializedName("image_uri") var imageUri: String = ""
    @SerializedName("created_at") var created: String = ""
    @SerializedName("created_by") var createdByGUID: String = ""
    @SerializedName("updated_at") var updated: String = ""
    @SerializedName("updated_by") var updatedByGUID: String = ""
}
