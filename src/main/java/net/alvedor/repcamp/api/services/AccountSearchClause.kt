/*
 * Builds the SQL text that follows a FROM over the VSearchAccounts view for account search: an
 * optional " AS vs" alias, optional INNER JOINs, then a WHERE clause assembled from the mutable
 * filter fields. Callers set the fields and then call getWhereQuery, which appends joins first and
 * conditions after them. Conditions always refer to the alias vs. getAdvancedQuery adds its
 * conditions only when advancedFilterQuery is true. deleteAdvancedFilter resets the advanced
 * fields together with rep, flag, various and status, and isAdvFilterEmpty checks most of those
 * same fields.
 */
package net.alvedor.repcamp.api.services

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.TimeUnit
import net.alvedor.repcamp.AlvedorKit.dateAtEndOfDay
import net.alvedor.repcamp.AlvedorKit.dateAtStartOfDay
import net.alvedor.repcamp.AlvedorKit.dateBySubtracting
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.domain.company.Entity
import net.alvedor.repcamp.domain.company.TaskType
import net.alvedor.repcamp.utils.DBUtils

class AccountSearchClause {
    /**
     * Both "*" and an empty string add no text condition.
     */
    var searchText: String = "*"
    /**
     * An empty string or "*" adds no rep condition. Any other value keeps only accounts that have
     * a CustomersReps row with that userGUID.
     */
    var rep: String = ""
    /**
     * An empty array adds no condition. The values are placed between quotes exactly as given,
     * without escapeSql.
     */
    var entityTypes: Array<String> = arrayOf()
    var favourite: Boolean = false
    var recent: Boolean = false
    var advancedFilterQuery: Boolean = false

    /**
     * Always emitted as an IN list by joining with "','", so ["1","2"] becomes IN ('1','2').
     */
    var flag: Array<String> = arrayOf(LocalFlag.created.intValue.toString(), LocalFlag.modified.intValue.toString(), LocalFlag.synchronized.intValue.toString())
    var various: Int = 2 // 0, 1, 2 - 2 means any, 3 means 0 or 1
    var status: Int = 2 // 0, 1, 2 - 2 means any, 3 means 0 or 1

    // advanced Filter
    var advCode = ""
    var advFiscalName = ""
    var advCommercialName = ""
    var advVat = ""
    var advTel1 = ""
    var advTel2 = ""
    var advCity = ""
    var advZip = ""
    var advAddr = ""
    var advCountry = ""
    var advRegion = ""
    var advPriceList: String = ""
    var advActivityCode: String = ""
    var advCategoryCode: String = ""
    var advZoneCode: String = ""
    var advDistributorCode = ""
    /**
     * Null adds no condition. Any other value is inserted unquoted as vs.isDistributor=value.
     */
    var advIsDistributor: Int? = null
    /**
     * Each of these three dates adds a join only when advancedFilterQuery is also true, and each
     * is moved back to the start of its day.
     */
    var advNoOrdersSince: Date? = null
    var advNoQuotesSince: Date? = null
    var advNoTasksSince: Date? = null
    var advCountryFormString = ""
    var advRegionFormString = ""
    var noSinceType: Int? = 3
    var noSinceDate: Date ?= null
    var advNoSalesOfProduct = ""
    var advNoSalesOfProductEver = ""
    var source = ""
    /**
     * Applied whether or not advancedFilterQuery is set.
     */
    var addvHasPendingBOE: Boolean = false

    /**
     * Joins must be appended before WHERE, and any condition on a joined alias must come after it.
     * When isForCountFunction is set, rows with isLocalOTC other than 0 are left out.
     */
    fun getWhereQuery(includeTableAlias: Boolean = true, searchWithPrefixAndSuffix: Boolean = false, isForCountFunction: Boolean = false): String {
        var whereQuery = if (includeTableAlias) {
            " AS vs"
        } else {
            " "
        }

        // The subquery takes every GUID in the view except accounts linked to a task or
        // appointment starting on or after the cutoff. The inner join therefore keeps only
        // accounts with no such activity. A cutoff of 15:30 becomes 00:00 that day, so a task
        // earlier that same day still excludes the account.
        if (advancedFilterQuery && advNoTasksSince != null) {
            whereQuery += " INNER JOIN "
            whereQuery += " (SELECT GUID FROM VSearchAccounts "
            whereQuery += " EXCEPT "
            whereQuery += " SELECT tr.entityGUID FROM TaskRelations tr INNER JOIN Tasks t on t.taskGUID = tr.taskGUID WHERE t.startAt >= '${dateToString(dateAtStartOfDay(advNoTasksSince!!))}' AND t.type IN ('${TaskType.task.value}','${TaskType.appointment.value}') AND tr.entity = '${Entity.account.stringValue}' GROUP BY tr.entityGUID ) AS tasks "
            whereQuery += " ON vs.GUID = tasks.GUID "
        }

        // Same set-difference pattern over OrderHeaders rows with oh.type = 1.
        if (advancedFilterQuery && advNoQuotesSince != null) {
            whereQuery += " INNER JOIN "
            whereQuery += "(SELECT GUID FROM VSearchAccounts "
            whereQuery += " EXCEPT "
            whereQuery += " SELECT customerGUID FROM OrderHeaders oh WHERE oh.type = 1 AND oh.created >= '${dateToString(dateAtStartOfDay(advNoQuotesSince!!))}') AS quotes "
            whereQuery += " ON vs.GUID = quotes.GUID "
        }

        // Same pattern again, but for rows with oh.type = 0.
        if (advancedFilterQuery && advNoOrdersSince != null) {
            whereQuery += " INNER JOIN "
            whereQuery += "(SELECT GUID FROM VSearchAccounts "
            whereQuery += " EXCEPT "
            whereQuery += " SELECT customerGUID FROM OrderHeaders oh WHERE oh.type = 0 AND oh.created >= '${dateToString(dateAtStartOfDay(advNoOrdersSince!!))}') AS orders "
            whereQuery += " ON vs.GUID = orders.GUID "
        }

        // The join gives one row per account, carrying the highest amount among its bills.
        if (addvHasPendingBOE) {
            whereQuery += " INNER JOIN "
            whereQuery += " (SELECT customerGUID, MAX(amount) AS amount FROM BillsOfExchange GROUP BY customerGUID) boe "
            whereQuery += " ON vs.GUID = boe.customerGUID "
        }

        // 1=1 lets every later condition begin with AND, whichever ones are active.
        whereQuery += " WHERE 1=1 "
        // This condition refers to the boe alias, so it works only when the BOE join above was
        // added.
        if (addvHasPendingBOE) {
            whereQuery += " AND boe.amount > 0 "
        }

        whereQuery += " AND vs.localFlag IN ('${flag.joinToString("','")}') "
        if (rep != "" && rep != "*") {
            whereQuery += " AND EXISTS(SELECT * FROM CustomersReps AS cr WHERE vs.GUID=cr.customerGUID AND cr.userGUID='${escapeSql(rep)}') "
        }

        if (entityTypes.isNotEmpty()) {
            whereQuery += " AND vs.entityType IN ('${entityTypes.joinToString("','")}') "
        }

        if (favourite) {
            whereQuery += " AND vs.favourite = 1 "
        }

        // The upper bound is the end of today. The lower bound is the current moment passed
        // through dateBySubtracting with three days, with no start-of-day truncation.
        if (recent) {
            whereQuery += " AND vs.dateLastOpened <= '${dateToString(dateAtEndOfDay(Date()))}' AND vs.dateLastOpened >= '${dateToString(dateBySubtracting(Date(), TimeUnit.day, 3))}' "
        }

        if (isForCountFunction) {
            whereQuery += " AND vs.isLocalOTC = 0 "
        }

        // Advanced conditions are appended before the free-text group.
        if (advancedFilterQuery) {
            whereQuery += getAdvancedQuery()
        }

        // The text is accent-normalized once and matched against six columns. The ORs are wrapped
        // in parentheses so they do not mix with the surrounding ANDs.
        if (searchText.isNotEmpty() && searchText != "*") {
            val normalizedSearchText = DBUtils.normalizeAccents(searchText)
            whereQuery += " AND ("
            whereQuery += DBUtils.noAccentGLOB("vs.code", normalizedSearchText)
            whereQuery += " OR ${DBUtils.noAccentGLOB("vs.fiscalName", normalizedSearchText)}"
            whereQuery += " OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearchText)}"
            whereQuery += " OR ${DBUtils.noAccentGLOB("vs.city", normalizedSearchText)}"
            whereQuery += " OR ${DBUtils.noAccentGLOB("vs.zip", normalizedSearchText)}"
            whereQuery += " OR ${DBUtils.noAccentGLOB("vs.vat", normalizedSearchText)}"
            // Also matches on the first and last three characters. For "Martinez" that adds "Mar"
            // and "nez". For text shorter than three characters, both equal the whole text.
            if (searchWithPrefixAndSuffix) {
                whereQuery += " OR ${DBUtils.noAccentGLOB("vs.fiscalName", normalizedSearchText.take(3))}"
                whereQuery += " OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearchText.take(3))}"
                whereQuery += " OR ${DBUtils.noAccentGLOB("vs.fiscalName", normalizedSearchText.takeLast(3))}"
                whereQuery += " OR ${DBUtils.noAccentGLOB("vs.tradeName", normalizedSearchText.takeLast(3))}"
            }
            whereQuery += ") "
        }

        // 0 and 1 test for equality and 3 allows either one. Any other value adds nothing. The
        // appended text has no trailing space, but every later piece begins with one.
        if (various != 2) {
            if (various == 1 || various == 0) {
                whereQuery += " AND vs.various=$various"
            }
            if (various == 3) {
                whereQuery += " AND vs.various IN (0,1) "
            }
        }

        if (status != 2) {
            if (status == 1 || status == 0) {
                whereQuery += " AND vs.status=$status"
            }
            if (status == 3) {
                whereQuery += " AND vs.status IN (0, 1) "
            }
        }

        return whereQuery
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private fun escapeSql(value: String): String = value.replace("'", "''")

    /**
     * Each non-empty text field adds a contains-style LIKE on its escaped value. Some fields are
     * written with '*' wildcards, which the final replace turns into '%'. For example,
     * advActivityCode "A1" becomes LIKE '*A1*' and then LIKE '%A1%'.
     */
    private fun getAdvancedQuery(): String {
        var whereQuery = ""

        if (advCode.isNotEmpty()) whereQuery += " AND vs.code LIKE '%${escapeSql(advCode)}%' "
        if (advFiscalName.isNotEmpty()) whereQuery += " AND vs.fiscalName LIKE '%${escapeSql(advFiscalName)}%' "
        if (advCommercialName.isNotEmpty()) whereQuery += " AND vs.tradename LIKE '%${escapeSql(advCommercialName)}%' "
        if (advVat.isNotEmpty()) whereQuery += " AND vs.vat LIKE '%${escapeSql(advVat)}%' "
        if (advTel1.isNotEmpty()) whereQuery += " AND vs.tel1 LIKE '%${escapeSql(advTel1)}%' "
        if (advTel2.isNotEmpty()) whereQuery += " AND vs.tel2 LIKE '%${escapeSql(advTel2)}%' "
        if (advCity.isNotEmpty()) whereQuery += " AND vs.city LIKE '%${escapeSql(advCity)}%' "
        if (advZip.isNotEmpty()) whereQuery += " AND vs.zip LIKE '%${escapeSql(advZip)}%' "
        if (advAddr.isNotEmpty()) whereQuery += " AND vs.address LIKE '%${escapeSql(advAddr)}%' "
        if (advCountry.isNotEmpty()) whereQuery += " AND vs.countryCode LIKE '%${escapeSql(advCountry)}%' "
        if (advRegion.isNotEmpty()) whereQuery += " AND vs.stateCode LIKE '%${escapeSql(advRegion)}%' "
        if (advPriceList.isNotEmpty()) {
            // The exact value "NO_PRICELIST" instead matches accounts whose priceListCode is null
            // or empty.
            whereQuery += when (advPriceList) {
                "NO_PRICELIST" -> " AND (vs.priceListCode IS NULL OR vs.priceListCode = '') "
                else -> " AND vs.priceListCode LIKE '*${escapeSql(advPriceList)}*' "
            }
        }
        if (advActivityCode.isNotEmpty()) whereQuery += " AND vs.activityCode LIKE '*${escapeSql(advActivityCode)}*' "
        if (advCategoryCode.isNotEmpty()) whereQuery += " AND vs.categoryCode LIKE '*${escapeSql(advCategoryCode)}*' "
        if (advZoneCode.isNotEmpty()) whereQuery += " AND vs.zoneCode LIKE '*${escapeSql(advZoneCode)}*' "

        advIsDistributor?.let {
            whereQuery += " AND vs.isDistributor=$it "
        }

        // Unlike the LIKE filters, this is an exact match, and it also requires isDistributor = 0.
        if (advDistributorCode.isNotEmpty()) whereQuery += " AND vs.isDistributor = 0 AND distributorCode = '${escapeSql(advDistributorCode)}' "

        // The replace runs over the whole fragment, user values included, so a value "AB*C" ends
        // up matching AB%C.
        return whereQuery.replace("*","%")
    }

    /**
     * Also resets rep, flag, various and status. It leaves searchText, entityTypes, favourite,
     * recent and source as they are.
     */
    fun deleteAdvancedFilter() {
        advancedFilterQuery = false
        advCode = ""
        advFiscalName = ""
        advCommercialName = ""
        advVat = ""
        advTel1 = ""
        advTel2 = ""
        advCity = ""
        advZip = ""
        advAddr = ""
        advCountry = ""
        advRegion = ""
        advPriceList = ""
        advActivityCode = ""
        advCategoryCode = ""
        advZoneCode = ""
        advIsDistributor = null
        advDistributorCode = ""
        noSinceType = 3
        noSinceDate = null
        advNoTasksSince = null
        advNoQuotesSince = null
        advNoOrdersSince = null
        advNoSalesOfProduct = ""
        advNoSalesOfProductEver = ""
        addvHasPendingBOE = false
        rep = ""
        flag = arrayOf(LocalFlag.created.intValue.toString(), LocalFlag.modified.intValue.toString(), LocalFlag.synchronized.intValue.toString())
        various = 2
        status = 2
    }

    /**
     * Returns false on the first field found away from its default. rep counts as set even when it
     * is "*", although getWhereQuery ignores "*". flag is only tested for containing "-1".
     */
    fun isAdvFilterEmpty(): Boolean {
        if (advCode.isNotEmpty()) return false
        if (advFiscalName.isNotEmpty()) return false
        if (advCommercialName.isNotEmpty()) return false
        if (advVat.isNotEmpty()) return false
        if (advTel1.isNotEmpty()) return false
        if (advTel2.isNotEmpty()) return false
        if (advCity.isNotEmpty()) return false
        if (advZip.isNotEmpty()) return false
        if (advAddr.isNotEmpty()) return false
        if (advCountry.isNotEmpty()) return false
        if (advRegion.isNotEmpty()) return false
        if (advPriceList.isNotEmpty()) return false
        if (advActivityCode.isNotEmpty()) return false
        if (advCategoryCode.isNotEmpty()) return false
        if (advZoneCode.isNotEmpty()) return false
        if (advIsDistributor != null) return false
        if (advDistributorCode.isNotEmpty()) return false
        if (noSinceType != 3) return false
        if (noSinceDate != null) return false
        if (advNoTasksSince != null) return false
        if (advNoQuotesSince != null) return false
        if (advNoOrdersSince != null) return false
        if (advNoSalesOfProduct.isNotEmpty()) return false
        if (advNoSalesOfProductEver.isNotEmpty()) return false
        if (addvHasPendingBOE) return false
        if (rep.isNotEmpty()) return false
        if ("-1" in flag) return false
        if (various != 2) return false
        if (status != 2) return false

        return true
    }
}
