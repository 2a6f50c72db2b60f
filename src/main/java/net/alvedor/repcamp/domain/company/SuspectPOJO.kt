/*
 * Gson reads a suspect record into this class by the SerializedName keys. Status and likelihood
 * stay raw ints and the dates stay strings, so they still need converting, for example through
 * SuspectStatus.getValue and SuspectLikelihood.getValue, before they can fill a Suspect.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class SuspectPOJO {
    /**
     * The incoming key is "_id", unlike the "id" that Suspect.toJSON writes.
     */
    @SerializedName("_id")
    var GUID: String = ""
    @SerializedName("code")
    var code: String = ""
    @SerializedName("email")
    var email: String = ""
    @SerializedName("name")
    var name: String = ""
    @SerializedName("company")
    var companyName: String = ""
    @SerializedName("allow_marketing")
    var allowMarketing: Int = 0
    /**
     * If Gson leaves this at its default of 0, it maps to notClassified; likelihood left at 0 maps
     * to cold, not warm.
     */
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("language")
    var language: String = ""
    @SerializedName("comment")
    var comment: String = ""
    @SerializedName("attended_by_name")
    var attendedByName: String = ""
    @SerializedName("attended_by")
    var attendedByGUID: String = ""
    @SerializedName("created_by_name")
    var createdByName: String = ""
    @SerializedName("created_by")
    var createdByGUID: String = ""
    @SerializedName("updated_by_name")
    var updatedByName: String = ""
    @SerializedName("updated_by")
    var updatedByGUID: String = ""
    @SerializedName("created_at")
    var created: String = ""
    @SerializedName("updated_at")
    var updated: String = ""
    @SerializedName("likelihood")
    var likelihood: Int = 0
}
