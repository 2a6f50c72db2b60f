/*
 * Holds one media record as Gson fills it from JSON. Every field starts as an empty string or
 * zero, so keys missing from the JSON leave usable defaults instead of nulls.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class MediaPOJO {


    @SerializedName("_id") var mediaGUID = ""
    @SerializedName("complementary") var complementary = 0
    /**
     * Kept as an Int, not a Boolean, so it holds whatever number the JSON carries.
     */
    @SerializedName("is_folder") var isFolder = 0
    @SerializedName("level") var level = 0
    /**
     * Double, so fractional sizes in the JSON survive without rounding.
     */
    @SerializedName("size") var size: Double = 0.0

    @SerializedName("entity") var entity = ""
    @SerializedName("entity_id") var entityGUID = ""

    @SerializedName("extension") var extension = ""
    @SerializedName("route") var route = ""
    @SerializedName("location") var location = ""

    @SerializedName("code") var code = ""
    @SerializedName("description") var description = ""

    @SerializedName("parent_id") var parent = ""

    @SerializedName("fileName") var fileName = ""

    @SerializedName("created_at") var created = ""
    @SerializedName("updated_at") var updated = ""
}
