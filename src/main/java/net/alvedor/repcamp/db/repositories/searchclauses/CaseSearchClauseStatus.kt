/*
 * Open or closed scope that a case search applies when no statuses are selected.
 */
package net.alvedor.repcamp.db.repositories.searchclauses

enum class CaseSearchClauseStatus {
    all,
    open,
    closed
}
