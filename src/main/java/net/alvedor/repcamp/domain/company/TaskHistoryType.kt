/*
 * Lists task history field kinds, each with its snake_case string value.
 */
package net.alvedor.repcamp.domain.company

enum class TaskHistoryType(val value: String) {
 status("status"),
 entityType("entity_type"),
 likelihood("likelihood"),
 finalValue("final_value"),
 finalCloseDate("final_close_date")
}
