/*
 * Holds opportunity search criteria and turns them into a SQL fragment of AND clauses over a view
 * aliased vs. isFilterActive reports whether any criterion differs from its default state.
 * whereQuery builds the clause text, doubling single quotes in status and GUID values and passing
 * text matches to the DBUtils accent-normalising GLOB helpers. When no account is forced, rows are
 * limited to opportunities linked to the logged-in user that are open or were closed within the
 * last 180 days.
 */
package net.alvedor.repcamp.api.services

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateBySubtracting
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.OpportunityDefaultStatus
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.utils.DBUtils

/**
 * Passing an accountGUID both sets customerGUID and pins the search to that account through
 * forceAccount.
 */
class OpportunitySearchClause(status: ArrayList<String> = ArrayList(), accountGUID: String? = null) {
    var status: ArrayList<String>
    var customerGUID: String?
    var city: String
    var lineOfInterestName: String
    var searchText: String
    var code: String
    var subject: String
    var description: String
    var likelihood: Int?
    var estimatedCloseDate: Date?
    var forceAccount: Boolean
    var contactGUID: String?
    var owner: Rep?

    init {
        this. status = status
        this.customerGUID = accountGUID
        city = ""
        lineOfInterestName = ""
        searchText = ""
        code = ""
        subject = ""
        description = ""
        likelihood = null
        estimatedCloseDate = null
        // forceAccount is true exactly when an account was given, so
        // OpportunitySearchClause(accountGUID = "A1") yields true.
        forceAccount = (accountGUID != null)
        contactGUID = null
        this.owner = null
        city = ""
        lineOfInterestName = ""
    }

    val isFilterActive: Boolean
        get() {
            if (this.searchText.length > 0) { return true }
            if (this.code.length > 0) { return true }
            if (this.subject.length > 0) { return true }
            if (this.description.length > 0) { return true }
            if (this.likelihood != null) { return true }
            if (this.estimatedCloseDate != null) { return true }
            // A forced account is the fixed scope of the search, so it does not count as an active
            // filter.
            if (this.customerGUID != null && !this.forceAccount) { return true }
            if (this.contactGUID != null) { return true }
            if (this.owner != null) { return true }
            if (this.city.length > 0) { return true }
            if (this.lineOfInterestName.length > 0) { return true }
            // Deselecting any default status counts as filtering, so leaving one default key out
            // of status makes this return true.
            for (status in OpportunityController.getOpportunityStatusesKeys(false)) {
                if (!this.status.contains(status)) { return true }
            }
            // Having Won or Lost in the selection always counts as active, even when every default
            // status is also selected.
            for (status in this.status) {
                if (status == OpportunityDefaultStatus.Won.value || status == OpportunityDefaultStatus.Lost.value) {
                    return true
                }
            }

            return false
        }

    val whereQuery: String
        get() {
            // Status is always constrained, and quotes are doubled so O'Neil becomes O''Neil. An
            // empty list gives IN (''), which matches only rows whose status is empty.
            var query = " AND status IN ('${this.status.joinToString("','") { it.replace("'", "''") }}') "

            if (searchText.length > 0) {
                val field = DBUtils.noAccentGLOB("fullSearch", DBUtils.normalizeAccents(searchText))
                query += " AND ($field) "
            }
            if (code.length > 0) {
                val field = DBUtils.noAccentGLOB("code", DBUtils.normalizeAccents(code))
                query += " AND ($field) "
            }
            if (subject.length > 0) {
                val field = DBUtils.noAccentGLOB("subject", DBUtils.normalizeAccents(subject))
                query += " AND ($field) "
            }
            // The views have no description column, so it is read from the opportunity row.
            if (description.length > 0) {
                val field = DBUtils.noAccentGLOB("o.description", DBUtils.normalizeAccents(description))
                query += " AND EXISTS(SELECT * FROM Opportunities AS o WHERE vs.opportunityGUID=o.opportunityGUID AND ($field)) "
            }
            val customerGUID = this.customerGUID
            if (customerGUID != null) {
                query += " AND accountGUID = '${customerGUID.replace("'", "''")}' "
            }
            val contactGUID = this.contactGUID
            if (contactGUID != null) {
                val escapedContactGUID = contactGUID.replace("'", "''")
                // The contact matches when it is either the opportunity's contact or its decider.
                query += " AND (contactGUID = '$escapedContactGUID' OR deciderGUID = '$escapedContactGUID') "
            }
            if (city.length > 0) {
                val field = DBUtils.noAccentGLOB("city", DBUtils.normalizeAccents(city))
                query += " AND ($field) "
            }
            // Likelihood is a lower bound, so 60 keeps rows whose likelihood is 60 or more.
            likelihood?.let { likelihood ->
                query += " AND likelihood >= $likelihood"
            }
            // The chosen date is widened to that whole day, from its start to its end, and
            // compared with the column as strings.
            estimatedCloseDate?.let { estCloseDate ->
                val minDate = dateToString(dateAtStartOfDay(estCloseDate))
                val maxDate = dateToString(dateAtEndOfDay(this.estimatedCloseDate!!))
                query += " AND estimatedCloseDate >= '$minDate' AND estimatedCloseDate <= '$maxDate' "
            }
            owner?.let {
                // Keeps opportunities where the chosen rep is linked with the owner relation.
                query += " AND EXISTS(SELECT * FROM OpportunitiesReps AS cr WHERE vs.opportunityGUID=cr.opportunityGUID AND cr.userGUID='${it.GUID}' and cr.relation='owner') "
            }
            // Without a forced account, the logged-in user's own opportunities are searched,
            // linked by any relation in OpportunitiesReps.
            if (!this.forceAccount) {
                // companyUserGUID = code of logged user
                val loggedUserGUID = LoginController.sharedInstance().loggedInCompany!!.companyUserGUID
                query += " AND EXISTS(SELECT * FROM OpportunitiesReps AS cr WHERE vs.opportunityGUID=cr.opportunityGUID AND cr.userGUID='$loggedUserGUID') "

                // ONLY OPORTUNITIES WHICH ARE OPEN OR LESS THAN 180 DAYS
                val minDate = dateToString(dateBySubtracting(Date(), TimeUnit.day, 180))
                // The window runs from 180 days before now up to now. Open rows always pass, and
                // closed rows pass only if finalCloseDate falls inside the window.
                val maxDate = dateToString(Date())
                query += " AND (closed = 0 OR (closed = 1 AND finalCloseDate >= '$minDate' AND finalCloseDate <= '$maxDate')) "
            }

            // Matches when any line of interest attached to the opportunity has a matching name.
            if (lineOfInterestName.length > 0) {
                val field = DBUtils.noAccentGLOB("li.name", DBUtils.normalizeAccents(lineOfInterestName))
                query += " AND EXISTS(SELECT * FROM LinesOfInterest AS li where vs.opportunityGUID=li.entityGUID AND ($field)) "
            }

            // The fragment begins with AND, so the caller must place it after an existing WHERE
            // condition.
            return query
        }
}
