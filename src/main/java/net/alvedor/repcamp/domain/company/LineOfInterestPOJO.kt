/*
 * Gson target for the JSON that LineOfInterest.toJSON produces, with the same keys.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.annotations.SerializedName

class LineOfInterestPOJO {

    @SerializedName("estimated_value")
    var estimatedCloseValue = 0.0
    @SerializedName("estimated_quantity")
    var estimatedQuantityValue = 0.0
    @SerializedName("likelihood")
    var likelihood = 0.0

    /**
     * The type stays a raw string, and LinesOfInterestType.getValue converts it.
     */
    @SerializedName("entity")
    var lineType: String = ""
    @SerializedName("code")
    var code = ""
    @SerializedName("name")
    var name = ""

}
