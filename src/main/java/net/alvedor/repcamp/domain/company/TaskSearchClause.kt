/*
 * Holds the state of a task search: a master filter, a sort order, free search text, and two
 * switches for tasks assigned to me only and for including completed tasks. setMasterFilter, used
 * directly or through the calendar helper, also wipes the search text.
 */
package net.alvedor.repcamp.domain.company

import java.util.Date

import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString

class TaskSearchClause {

    /**
     * Unset after the no-arg constructor. getMasterFilter and getOrderBy throw until a filter is
     * assigned.
     */
    // Read and assigned directly by callers; the JVM names keep clear of getMasterFilter/setMasterFilter below.
    @get:JvmName("masterFilter") @set:JvmName("masterFilter") lateinit var masterFilter: TaskFilter
    /**
     * Uses the same JVM naming as masterFilter so it does not clash with getOrderBy and
     * setOrderBy.
     */
    @get:JvmName("orderBy") @set:JvmName("orderBy") lateinit var orderBy: TaskFilter
    var searchText: String? = null
    /**
     * Outside the class, this value changes only through its toggle.
     */
    var assignedToMeOnly: Boolean = true
        private set
    var includeCompleted: Boolean = false
        private set

    constructor()

    constructor(masterFilter: TaskFilter, orderBy: TaskFilter) {
        this.searchText = null
        this.includeCompleted = false

        this.masterFilter = masterFilter
        this.orderBy = orderBy
    }

    fun getMasterFilter(): TaskFilter {
        return masterFilter
    }

    fun getOrderBy(): TaskFilter {
        return orderBy
    }

    /**
     * Returns true only for non-null, non-empty text, and a string of spaces still counts.
     */
    fun hasSearchText(): Boolean {
        return ((this.searchText == null).not() && this.searchText!!.length > 0)
    }

    /**
     * Clearing searchText first means a newly chosen filter never runs with an earlier search
     * string.
     */
    fun setMasterFilter(filter: TaskFilter) {
        this.searchText = null
        this.masterFilter = filter
    }

    fun setMasterFilterCalendar(from: Date, to: Date) {

        // The title joins both local-time dates as "<from> - <to>", and the single clause limits
        // results to that range.
        val filter = TaskFilter(
            (dateToString(from, DateFormat.humanReadableDate.format, TimeZoneType.local)) + " - " + (dateToString(to, DateFormat.humanReadableDate.format, TimeZoneType.local)),
            clauses = arrayListOf<Clause>(TaskFilterClause.betweenDatesClause(from, to)))
        setMasterFilter(filter)

    }

    fun setOrderBy(orderBy: TaskFilter) {
        this.orderBy = orderBy
    }

    fun toggleAssignedToMeOnly() {
        // `xor true` flips the value, so true becomes false and false becomes true.
        this.assignedToMeOnly = this.assignedToMeOnly xor true
    }

    fun toggleIncludeCompleted() {
        this.includeCompleted = this.includeCompleted xor true
    }

}
