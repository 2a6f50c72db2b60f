/*
 * Bundles the settings of one task filter: how it is labelled and coloured, what to show when
 * nothing matches, and a list of Clause items with an optional order string. The secondary
 * constructor sets every field at once and turns null texts, type and clause list into defaults,
 * while the nullable extras keep null.
 */
package net.alvedor.repcamp.domain.company

import java.util.ArrayList

class TaskFilter() {
    var title: String = ""
    var icon: Int? = null
    var iconTintColor: Int? = null
    var textTintColor: Int? = null
    /**
     * Reading type on a filter made with TaskFilter() throws UninitializedPropertyAccessException
     * until it is assigned.
     */
    lateinit var type: TaskFilterType
    var shouldIgnoreAssignedToMe: Boolean = false
    var shouldIgnoreShowCompleted: Boolean = false
    var shouldIgnoreOptionOrders: Boolean = false
    var emptyDataSetTitle: String = ""
    var emptyDataSetSubTitle: String = ""
    var emptyDataSetImage: String = ""
    /**
     * Each instance starts with its own list, but the secondary constructor stores the caller's
     * list directly, so later changes to that list show up here.
     */
    var clauses: ArrayList<Clause> = ArrayList()
    var order: String? = null

    /**
     * TaskFilter() with no arguments picks the primary constructor, not this one, so type stays
     * unset. Any argument gives type the default clause. A null text, type or clause list takes
     * the same default as an omitted one.
     */
    constructor(title: String? = "",
                emptyDataSetTitle: String? = "",
                emptyDataSetSubTitle: String? = "",
                emptyDataSetImage: String? = "",
                type: TaskFilterType? = TaskFilterType.clause,
                clauses: ArrayList<Clause>? = ArrayList(),
                order: String? = null,
                shouldIgnoreAssignedToMe: Boolean = false,
                shouldIgnoreShowCompleted: Boolean = false,
                shouldIgnoreOptionOrders: Boolean = false,
                icon: Int? = null,
                iconTintColor: Int? = null,
                textTintColor: Int? = null) : this() {
        this.title = title ?: ""
        this.emptyDataSetTitle = emptyDataSetTitle ?: ""
        this.emptyDataSetSubTitle = emptyDataSetSubTitle ?: ""
        this.emptyDataSetImage = emptyDataSetImage ?: ""
        this.type = type ?: TaskFilterType.clause
        this.clauses = clauses ?: ArrayList()
        // From here on, values are stored as given, so a null order, icon or tint colour stays
        // null, unlike the texts above.
        this.order = order
        this.shouldIgnoreAssignedToMe = shouldIgnoreAssignedToMe
        this.shouldIgnoreShowCompleted = shouldIgnoreShowCompleted
        this.shouldIgnoreOptionOrders = shouldIgnoreOptionOrders
        this.icon = icon
        this.iconTintColor = iconTintColor
        this.textTintColor = textTintColor
    }
}
