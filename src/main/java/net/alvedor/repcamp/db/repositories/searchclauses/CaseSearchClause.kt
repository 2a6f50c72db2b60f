/*
 * Holds a user's case search criteria and turns them into a SQL WHERE fragment. Callers set the
 * public fields, may check isFilterActive to see whether any user-set criterion is present, and
 * then call getWhereQuery. That call reads every field, plus the logged-in company's user GUID.
 * isFilterActive instead reads the case key lists that CaseController gives for the current
 * projectCode. The account argument passed to the constructor sets the default ownership scope.
 */
package net.alvedor.repcamp.db.repositories.searchclauses

import java.util.Date
import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateBySubtracting
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.api.services.CaseController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.domain.company.CustServicePriority
import net.alvedor.repcamp.domain.company.Rep
import net.alvedor.repcamp.utils.DBUtils

class CaseSearchClause(searchText: String = "", accountGUID: String? = null) {
    var searchText: String
    var code: String
    var subject: String
    var description: String
    var projectCode: String
    var status: ArrayList<String>

    var types: ArrayList<String> // Not-defined search / Unknown key is done via "not_defined"
    var topics: ArrayList<String>

    var city: String
    /**
     * This is used only when status is empty, because a non-empty status list replaces the closed
     * test.
     */
    var openClosed: CaseSearchClauseStatus
    var filterBy: CasesFilterBy
    var showOnlyMine: Boolean
    var priority: CustServicePriority?
    var customerGUID: String?
    var forceAccount: Boolean
    var contactGUID: String?
    var owner: Rep?


    init {
        this.searchText = searchText
        this.code = ""
        this.subject = ""
        this.description = ""
        this.projectCode = ""
        this.priority = null
        this.status = arrayListOf<String>()
        this.customerGUID = accountGUID
        // This marks the account as fixed by the caller, so isFilterActive does not count it as a
        // user filter.
        this.forceAccount = (accountGUID != null)
        this.contactGUID = null
        this.owner = null
        this.city = ""
        this.types = arrayListOf<String>()
        this.topics = arrayListOf<String>()
        this.openClosed = CaseSearchClauseStatus.open
        this.showOnlyMine = (customerGUID == null) // Si une compagnie est demand√©e, on ne filtre PAS Assign
        // Example: CaseSearchClause(accountGUID = "X") gives showOnlyMine false and filterBy all,
        // so no rep or watcher restriction and no 180-day window is added. Without an account, the
        // defaults limit results to cases assigned to the current user.
        this.filterBy = if (this.showOnlyMine) CasesFilterBy.assigned else CasesFilterBy.all
    }

    /**
     * Only user-set criteria are checked here: openClosed, filterBy, showOnlyMine and projectCode
     * are ignored. A status, type or topic selection counts only if it holds a key that
     * CaseController lists for the current projectCode, so keys that are not in that list are not
     * counted.
     */
    val isFilterActive:Boolean
        get() {
            if (searchText.isNotEmpty()) return true
            if (code.isNotEmpty()) return true
            if (subject.isNotEmpty()) return true
            if (description.isNotEmpty()) return true
            if (customerGUID != null && !forceAccount) return true
            if (contactGUID != null) return true
            if (owner != null) return true
            if (city.isNotEmpty()) return true
            if (priority != null) return true

            for(status in CaseController.sharedInstance().getCaseStatusKeys(projectCode, true)) {
                if (this.status.contains(status)) return true
            }

            var typesKeys = CaseController.sharedInstance().getCaseTypesKeys(projectCode)
            // The pseudo key is added so that selecting only undefined types still counts as an
            // active filter.
            typesKeys.add(0, "not_defined")
            for(type in typesKeys) {
                if (this.types.contains(type)) return true
            }

            for(topic in CaseController.sharedInstance().getCaseTopicsKeys(projectCode)) {
                if (this.topics.contains(topic)) return true
            }

            return false
        }

    /**
     * Each appended clause starts with AND, so the caller must place the result after an existing
     * condition.
     */
    fun getWhereQuery() : String {
        var where = ""

        if (projectCode.isNotEmpty()) {
            where += " AND projectCode = '" + projectCode + "' "
        }

        // Example: status [a, b] gives AND status IN ('a','b') and skips the openClosed test
        // entirely.
        if (status.isNotEmpty()) {
            where += " AND status IN ('" + status.joinToString(separator = "','") + "') "
        }
        else if (openClosed != CaseSearchClauseStatus.all) {
            where += " AND closed = ${if (openClosed == CaseSearchClauseStatus.closed) 1 else 0}"
        }
        // Example: types [bug, not_defined] gives AND (type IN ('bug') OR type IS NULL OR type=''
        // ). With only not_defined selected, the IN list becomes ('').
        if (types.isNotEmpty()) {
            where += " AND (type IN ('" + types.filterNot { it == "not_defined" }.joinToString(separator = "','") + "') " + (if (types.contains("not_defined")) "OR type IS NULL OR type='' " else "") + " )"
        }
        if (topics.isNotEmpty()) {
            where += " AND topic IN ('" + topics.joinToString(separator = "','") + "') "
        }
        if (priority != null) {
            where += " AND priority = "+priority!!.value
        }

        // Free text, code, subject and city are accent-normalized and matched against their named
        // column through DBUtils.noAccentGLOB.
        if (searchText.isNotEmpty()) {
            val normalizedSearch = DBUtils.normalizeAccents(searchText)
            val queryStr = "fullSearch"
            where += " AND (" + DBUtils.noAccentGLOB(queryStr, normalizedSearch) + ") "
        }
        if (code.isNotEmpty()) {
            val normalizedSearch = DBUtils.normalizeAccents(code)
            val queryStr = "code"
            where += " AND (" + DBUtils.noAccentGLOB(queryStr, normalizedSearch) + ") "
        }
        if (subject.isNotEmpty()) {
            val normalizedSearch = DBUtils.normalizeAccents(subject)
            val queryStr = "subject"
            where += " AND (" + DBUtils.noAccentGLOB(queryStr, normalizedSearch) + ") "
        }

        // This applies whether the account was forced by the constructor or set later.
        if ( customerGUID != null) {
            where += " AND accountGUID = '" + customerGUID + "' "
        }

        if ( contactGUID != null) {
            where += " AND (contactGUID = '" + contactGUID + "' OR reporterGUID = '" + contactGUID + "') "
        }

        if (city.isNotEmpty()) {
            val normalizedSearch = DBUtils.normalizeAccents(city)
            val queryStr = "city"
            where += " AND (" + DBUtils.noAccentGLOB(queryStr, normalizedSearch) + ") "
        }
        if ( owner != null) {
            where += " AND ownerGUID = '" + owner!!.GUID + "' "
        }

        // With filterBy all, showOnlyMine matches cases where the user is either a rep or a
        // watcher; without showOnlyMine, no user restriction is added. The subqueries reference
        // the outer alias vs, which the surrounding query must define.
        if (filterBy == CasesFilterBy.all && showOnlyMine) {
            // Only matters about user being either an assigned or a watcher
            var userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
            userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
            where += " AND (EXISTS(SELECT * FROM CaseReps AS cr WHERE vs.caseGUID=cr.caseGUID AND cr.userGUID='" + userGUID + "') OR EXISTS(SELECT * FROM CaseWatchers AS cw WHERE vs.caseGUID=cw.caseGUID AND cw.userGUID='" + userGUID + "')) "
        }
        else if (filterBy == CasesFilterBy.assigned) {
            // When no company is logged in, the GUID falls back to an empty string.
            val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
            where += " AND (EXISTS(SELECT * FROM CaseReps AS cr WHERE vs.caseGUID=cr.caseGUID AND cr.userGUID='" + userGUID + "')) "
        }
        else if (filterBy == CasesFilterBy.watcher) {
            val userGUID = LoginController.sharedInstance().loggedInCompany?.companyUserGUID ?: ""
            where += " AND (EXISTS(SELECT * FROM CaseWatchers AS cw WHERE vs.caseGUID=cw.caseGUID AND cw.userGUID='" + userGUID + "')) "
        }

        // This keeps every open case, but only those closed cases whose resolutionDate lies
        // between 180 days ago and now, compared as dateToString text.
        if (showOnlyMine) {
            // We only show last 180 days of resolution
            where += " AND (closed = 0 OR (closed = 1 AND resolutionDate >= '" + Date().dateBySubtracting(TimeUnit.day, 180).dateToString() + "' AND resolutionDate <= '" + Date().dateToString() + "')) "
        }

        return where
    }
}
