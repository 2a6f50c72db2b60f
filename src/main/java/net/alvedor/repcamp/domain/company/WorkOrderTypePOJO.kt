/*
 * Gson transfer shape for a work order type, where JSON keys map to fields by @SerializedName.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class WorkOrderTypePOJO {
    @SerializedName("local_id")                 public var id = ""
    @SerializedName("code")                     public var code = ""
    @SerializedName("description")              public var description = ""
    /**
     * Raw sort_order string, not parsed into a date.
     */
    @SerializedName("sort_order")               public var dateModified = ""
}
