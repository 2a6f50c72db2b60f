/*
 * Holds a campaign's identity, its activities, creator and updater data and its reps as mutable
 * fields.
 */
package net.alvedor.repcamp.domain.company

import java.util.ArrayList
import java.util.Date

class Campaign {

    var GUID: String = ""
    var code: String = ""
    var name: String = ""

    var campaignActivities: ArrayList<CampaignActivity> = arrayListOf()

    var createdByGUID: String = ""
    var createdByName: String = ""
    var updatedByGUID: String = ""
    var updatedByName: String = ""

    var createdBy: Rep? = null
    var updatedBy: Rep? = null

    lateinit var created: Date
    lateinit var updated: Date
    lateinit var status: CampaignStatus
    /**
     * Unlike campaignActivities, reps is lateinit, so it must be assigned before it is read.
     */
    lateinit var reps: ArrayList<Rep>

}
