/*
 * Builds an extra SQL condition from free search text, matching name, email or companyName while
 * ignoring accents.
 */
package net.alvedor.repcamp.api.services

import net.alvedor.repcamp.utils.DBUtils

class SuspectSearchClause {
    var searchText = ""

    val whereQuery : String
        get() {
            var whereStatement = ""
            // Both "*" and blank text mean no filter, so an empty clause is returned.
            if (searchText != "*" && searchText != "") {
                val searchPattern = DBUtils.normalizeAccents(searchText)
                // The clause begins with AND, so it must follow an existing WHERE condition, and
                // the parentheses keep the three ORs inside that AND.
                whereStatement += " AND ("
                whereStatement += DBUtils.noAccentGLOB("name", searchPattern)
                whereStatement += " OR ${DBUtils.noAccentGLOB("email", searchPattern)}"
                whereStatement += " OR ${DBUtils.noAccentGLOB("companyName", searchPattern)}"
                whereStatement += ") "
            }
            return whereStatement
        }
}
