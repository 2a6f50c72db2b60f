/*
 * Holds one campaign activity with Date and enum fields, and builds display text from its optional
 * start and end dates.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.dateToString

class CampaignActivity {

    var GUID: String = ""
    var campaignGUID: String = ""
    var objective: String = ""
    var description: String = ""

    var createdByGUID: String = ""
    var createdByName: String = ""
    var updatedByGUID: String = ""
    var updatedByName: String = ""

    var createdBy: Rep? = null
    var updatedBy: Rep? = null

    var campaignInfo: Campaign? = null

    var startAt: Date? = null
    var endAt: Date? = null

    lateinit var created: Date
    lateinit var updated: Date

    lateinit var status: CampaignActivityStatus
    lateinit var type: CampaignActivityType

    /**
     * Returns the start date, a newline and the end date when both are set, and the start date
     * with a trailing newline when only the start is set. It returns the end date alone when only
     * the end is set, and an empty string when neither is set.
     */
    fun getHumanReadableDates(): String {
        var dates = ""
        if (startAt != null) {
            dates = "${startAt!!.dateToString(DateFormat.humanReadableDate.format)}\n"
            if(endAt != null)
                dates += endAt!!.dateToString(DateFormat.humanReadableDate.format)
        }
        else if(endAt != null) {
            dates = endAt!!.dateToString(DateFormat.humanReadableDate.format)
        }
        return dates
    }

}
