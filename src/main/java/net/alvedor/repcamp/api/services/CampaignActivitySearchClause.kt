/*
 * Turns optional search text and date bounds into an SQL condition fragment for campaign activity
 * searches; every condition starts with AND, so the result is appended to an existing WHERE clause
 * and is empty when nothing is set.
 */
package net.alvedor.repcamp.api.services

import java.util.Date
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.utils.DBUtils

class CampaignActivitySearchClause {
    var searchText: String = ""
    var startAt: Date? = null
    var endAt: Date? = null

    fun getWhereQuery(): String {
        var query = ""

        // searchtext filter
        if (searchText != "*" && searchText != "") {
            val textLike = DBUtils.normalizeAccents(searchText)
            query += " AND (" + DBUtils.noAccentGLOB("act.objective", textLike) + " OR " + DBUtils.noAccentGLOB("cam.name", textLike) + ")"
        }

        // dateRange filter
        val startAt = this.startAt
        if (startAt != null) {
            query += " AND act.startAt >= '${startAt.dateAtStartOfDay().dateToString()}' "
        }
        val endAt = this.endAt
        if (endAt != null) {
            query += " AND act.endAt <= '${endAt.dateAtStartOfDay().dateToString()}' "
        }
        return query
    }
}
