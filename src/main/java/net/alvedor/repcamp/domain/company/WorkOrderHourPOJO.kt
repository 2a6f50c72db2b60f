/*
 * The JSON shape of a work-order hour entry for Gson, with each field mapped to a snake_case key
 * and the dates kept as plain strings.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class WorkOrderHourPOJO {
    @SerializedName("local_id")
    var id: String? = null

    @SerializedName("rep_id")
    var repGUID: String = ""

    @SerializedName("date_start")
    var startDate: String = ""

    @SerializedName("date_end")
    var endDate: String = ""

    @SerializedName("diff_hours")
    var difHours: Double = 0.0

    @SerializedName("product_id")
    var productGUID: String? = null

    @SerializedName("commuting")
    var commuting: Int = 0

    @SerializedName("distance")
    var distance: Double = 0.0

    @SerializedName("distance_unit")
    var distanceUnits: String = ""

    /**
     * The initializer supplies 1 here when the instance is built through the no-arg constructor.
     */
    @SerializedName("is_invoice")
    var isInvoice = 1

    @SerializedName("description")
    var description: String = ""

    /**
     * dateModified is read from and written to the key "sort_order", not a date-named key.
     */
    @SerializedName("sort_order")
    var dateModified: String = ""
}
