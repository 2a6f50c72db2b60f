/*
 * Holds a full sales lead on top of the list fields in LeadListItem: header, contact, status,
 * codes, addresses and lines of interest. Small helpers answer whether a name or account is set
 * and choose a display title. toJSON turns the lead into a Gson JsonObject for the API. It also
 * takes the rep list from the caller and embeds each rep's GUID and assignment date. The three
 * lateinit dates must be set before a full serialization.
 */
package net.alvedor.repcamp.domain.company

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Date
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LocalFlag

class Lead : LeadListItem() {

    /*Header*/
    var position:String = ""
    var department:String = ""
    var customerGUID:String = ""
    var customerName:String = ""
    var desc:String = ""
    var source:String = ""
    var subject:String = ""
    var addresses = ArrayList<Address>()

    var language:String = "en"

    /*Activity Info*/
    var allowMarketing:Int = 0
    var attendedBy:String = ""
    var attendedByGUID:String = ""
    var isConverted:Boolean = false

    var createdByGUID:String = ""
    var updatedByGUID:String = ""

    /**
     * New leads start with the shared open status value, so "status" is sent as that value's code
     * unless changed.
     */
    var status:Aux = LeadDefaultStatus.open //Open by Default
    var cancelledAux:Aux = Aux()
    var cancelledReason:String = ""
    var closeDate:Date? = null

    var zoneCode:String = ""
    var activityCode:String = ""
    var categoryCode:String = ""
    var costCenterCode:String = ""

    /**
     * New instances default to synchronized.
     */
    var localFlag: LocalFlag = LocalFlag.synchronized

    var linesOfInterest = ArrayList<LineOfInterest>()

    //Contacts
    var telephone:String = ""
    var mobile:String = ""
    var fax:String = ""
    var email:String = ""

    var socialInfo:ArrayList<ContactItem> = ArrayList()

    lateinit var created:Date
    lateinit var dateModified:Date
    lateinit var updated:Date

    /**
     * True when either name part is non-empty; `or` is eager, so both sides are always checked.
     */
    fun hasName():Boolean {
        return (((this.firstName.isNotEmpty()) or (this.lastName.isNotEmpty())))
    }

    /**
     * Lets callers check created before toJSON or other reads that would throw on an unset
     * lateinit.
     */
    val isCreatedInitialized: Boolean
        get() {
            return this::created.isInitialized
        }

    /**
     * An account counts as present if either the customer link GUID or a typed customer name
     * exists.
     */
    fun hasAccount():Boolean {
        return ((this.customerGUID.isNotEmpty()) or (this.customerName.isNotEmpty()))
    }

    val detailTitle: String
        get() {
            // Falls back in order: customer name, then getName() without title, then subject, then
            // the localized "Lead" string; e.g. no customer and empty names but subject "Demo"
            // gives "Demo".
            return if (this.customerName.isNotEmpty()) { this.customerName } else if (this.getName().isNotEmpty()) { this.getName() } else if (this.subject.isNotEmpty()) { this.subject } else { AppDelegate.res.getString(R.string.Lead) }
        }

    /**
     * With prepareForDeleteOnly true the object carries only "id". Otherwise every field is
     * written, and reps become the "reps" array.
     */
    fun toJSON(prepareForDeleteOnly:Boolean = false, reps:ArrayList<Rep> = ArrayList()):JsonObject {

        val json = JsonObject()

        // The id is written in both modes, since a delete request still has to identify the lead.
        this.GUID.let { json.addProperty("id", it)}

        if (prepareForDeleteOnly.not()) {

            this.code.let { json.addProperty("code", it) }
            this.title.let { json.addProperty("title", it) }
            this.firstName.let { json.addProperty("firstname", it) }
            this.lastName.let { json.addProperty("lastname", it) }
            this.position.let { json.addProperty("position", it) }
            this.customerName.let { json.addProperty("customer", it) }
            this.customerGUID.let { json.addProperty("customer_id", it) }
            this.desc.let { json.addProperty("description", it) }
            this.source.let { json.addProperty("source", it) }
            this.subject.let { json.addProperty("subject", it) }

            this.language.let { json.addProperty("language", it) }

            this.attendedBy.let { json.addProperty("attended_by", it) }
            this.attendedByGUID.let { json.addProperty("attended_by_id", it) }

            this.createdByGUID.let { json.addProperty("created_by", it) }
            this.updatedByGUID.let { json.addProperty("updated_by", it) }

            this.status.code.let { json.addProperty("status", it) }

            this.activityCode.let { json.addProperty("activity_code", it) }
            this.categoryCode.let { json.addProperty("category", it) }
            this.zoneCode.let { json.addProperty("zone", it) }
            this.costCenterCode.let { json.addProperty("costcenter_code", it) }

            // A null closeDate leaves "close_date" out entirely rather than sending null.
            this.closeDate?.let { it.dateToString() }?.let { json.addProperty("close_date", it)}
            this.allowMarketing.let { json.addProperty("allow_marketing", it) }

            this.telephone.let { json.addProperty("telephone", it) }
            this.mobile.let { json.addProperty("mobile", it) }
            this.fax.let { json.addProperty("fax", it) }
            this.email.let { json.addProperty("email", it) }

            this.department.let { json.addProperty("department", it) }
            this.isConverted.let { json.addProperty("is_converted", it) }

            // The cancellation reason is sent twice: the code of the selected value as
            // "status_reason", and the free text as "cancelled_reason".
            this.cancelledAux.code.let { json.addProperty("status_reason", it) }
            this.cancelledReason.let { json.addProperty("cancelled_reason", it) }

            val lineArray = JsonArray()
            for (line in this.linesOfInterest) {
                lineArray.add(line.toJSON())
            }
            json.add("lines_of_interest", lineArray)
            val addrArray = JsonArray()
            for (addr in this.addresses) {
                addrArray.add(addr.toJSON())
            }
            json.add("addresses", addrArray)
            // created and updated are lateinit, so a full serialization throws if either was never
            // assigned; dateModified is not sent.
            json.addProperty("created_at", this.created.dateToString())
            json.addProperty("updated_at", this.updated.dateToString())

            val socialJson = JsonObject()
            for (item in this.socialInfo) {
                // Each item's type becomes a key; if two items share a type, the later value
                // replaces the earlier one.
                socialJson.addProperty(item.type, item.value)
            }

            json.add("social_network", socialJson)

            val repList = JsonArray()
            for (rep in reps) {
                val repJson = JsonObject()
                repJson.addProperty("user", rep.GUID)
                // A rep with no assigned date is sent with only "user".
                rep.assigned?.let { it.dateToString() }?.let { repJson.addProperty("assigned_at", it) }
                repList.add(repJson)
            }

            json.add("reps", repList)
        }

        return json

    }

}
