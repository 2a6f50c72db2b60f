/*
 * Whether case searches require the current user as rep, watcher, or either.
 */
package net.alvedor.repcamp.db.repositories.searchclauses

enum class CasesFilterBy {
    all,
    assigned,
    watcher
}
