/*
 * Receives a note from JSON through Gson, mapping server keys such as subject and description onto
 * the field names Note uses.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class NotePOJO {
    @SerializedName("_id") var GUID  = ""
    @SerializedName("code") var code  = ""
    @SerializedName("subject") var header  = ""
    @SerializedName("description") var content  = ""
    @SerializedName("alert_on_order") var  alertOnOrder  = 0
    @SerializedName("alert_on_work_order") var alertOnWorkorder  = 0
    @SerializedName("owner") var ownerGUID  = ""
    @SerializedName("owner_code") var ownerCode  = ""
    @SerializedName("owner_name") var ownerName  = ""
    @SerializedName("updated_by") var updatedBy  = ""
    @SerializedName("updated_by_name") var updatedByName  = ""
    /**
     * Flags arrive as integers, matching Note's Int fields.
     */
    @SerializedName("private") var isPrivate  = 0
    /**
     * Dates stay raw strings here, unlike Note's Date fields, so they must be parsed separately.
     */
    @SerializedName("created_at") var created  = ""
    @SerializedName("updated_at") var updated  = ""
}
