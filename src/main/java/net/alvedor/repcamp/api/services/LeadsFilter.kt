/*
 * Holds the criteria for filtering leads and turns them into SQL. The constructor preloads status
 * with the codes from LeadController's status list. isFilterActive compares the fields against
 * those defaults, and getWhereQuery builds a condition fragment from the same fields. A caller
 * sets fields after construction and then reads either result.
 */
package net.alvedor.repcamp.api.services

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.LeadDefaultStatus
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.utils.DBUtils

class LeadsFilter(var searchText: String = "") {
    var code: String = ""
    var account: String = ""
    var subject: String = ""
    var zoneCode: String = ""
    var source: ArrayList<String> = ArrayList()
    var qualified: LeadQualified = LeadQualified.All
    var status: ArrayList<String> = ArrayList()
    var lineOfInterestName: String = ""
    var rep: Rep? = null
    var attendedBy: Rep? = null
    var create: Date? = null

    /**
     * Status starts as every code from getStatus(false, "", true), and isFilterActive treats that
     * full set as the inactive baseline.
     */
    init {
        for (aux in LeadController.sharedInstance().getStatus(false, "", true)) {
            this.status.add(aux.code)
        }
        for (aux in LeadController.sharedInstance().getAvailableSources(false)) {
            this.source.add(aux.code)
        }
        this.code = ""
        this.account = ""
        this.subject = ""
        this.zoneCode = ""
        this.source = ArrayList()
        this.rep = null
        this.attendedBy = null
        this.qualified = LeadQualified.All
        this.create = null
        this.lineOfInterestName = ""
    }

    /**
     * True when any field differs from its default. For status, it is also true when a baseline
     * code is missing, or when the closed or qualified code is present.
     */
    val isFilterActive: Boolean
        get() {
            if (this.searchText.isNotEmpty()) return true
            if (this.code.isNotEmpty()) return true
            if (this.account.isNotEmpty()) return true
            if (this.subject.isNotEmpty()) return true
            if (this.zoneCode.isNotEmpty()) return true
            if (this.source.isNotEmpty()) return true
            if (this.rep != null) return true
            if (this.attendedBy != null) return true
            if (this.qualified != LeadQualified.All) return true
            if (this.create != null) return true
            if (this.lineOfInterestName.isNotEmpty()) return true

            for (aux in LeadController.sharedInstance().getStatus(false, "", true)) {
                if (!this.status.contains(aux.code)) {
                    return true
                }
            }

            for (str in this.status) {
                if (str == LeadDefaultStatus.closed.code) {
                    return true
                }

                if (str == LeadDefaultStatus.qualified.code) {
                    return true
                }
            }

            return false
        }

    /**
     * Every condition starts with AND, so the fragment must be appended after an existing WHERE
     * condition. The status clause is always emitted, and an empty status list gives status IN
     * (''). Only searchText and lineOfInterestName are accent-normalized before GLOB matching; the
     * other text fields are passed as given.
     */
    fun getWhereQuery() : String {
        var query = ""
        query += " AND status IN ('${ this.status.joinToString("','") }') "
        if (this.source.isNotEmpty())
            query += " AND source IN ('${ this.source.joinToString("','") }') "
        if (this.searchText.isNotEmpty())
            query += " AND  (" + DBUtils.noAccentGLOB("fullSearch", DBUtils.normalizeAccents(this.searchText)) + ")"
        if (this.account.isNotEmpty())
            query += " AND  " + DBUtils.noAccentGLOB("customerName", this.account)
        if (this.code.isNotEmpty())
            query += " AND  " + DBUtils.noAccentGLOB("code", this.code)
        if (this.subject.isNotEmpty())
            query += " AND  " + DBUtils.noAccentGLOB("subject", this.subject)
        if (this.zoneCode.isNotEmpty())
            query += " AND  " + DBUtils.noAccentGLOB("zone", this.zoneCode)
        // Both rep fields match on GUID: attendedBy against attendedByGUID, and rep against
        // createdByGUID.
        this.attendedBy?.let { query += " AND attendedByGUID='${it.GUID}'" }
        this.rep?.let { query += " AND createdByGUID='${it.GUID}'" }
        if (this.lineOfInterestName.isNotEmpty()) {
            //search in Line of Interest
            val line = DBUtils.normalizeAccents(this.lineOfInterestName)
            // Keeps the lead only if at least one LinesOfInterest row linked through entityGUID
            // matches the name.
            query += " AND EXISTS(SELECT * FROM LinesOfInterest AS li where leadGUID=li.entityGUID AND (" +
                    "${DBUtils.noAccentGLOB("li.name", line)}))"
        }

        //qualified
        var qualifiedClause = ""
        // All adds no clause, while Qualified and Unqualified map to isConverted 1 and 0.
        when (this.qualified) {
            LeadQualified.Qualified -> qualifiedClause = " AND isConverted = 1 "
            LeadQualified.Unqualified -> qualifiedClause = " AND isConverted = 0 "
            else -> { }
        }
        query += qualifiedClause

        // Covers the whole calendar day of create: a date at any hour becomes a range from that
        // day's start to its end, compared as strings.
        this.create?.let {
            query += " AND created >= '${dateAtStartOfDay(it).dateToString()}' AND " +
                    "created <= '${dateAtEndOfDay(it).dateToString()}'"
        }
        return query
    }
}
