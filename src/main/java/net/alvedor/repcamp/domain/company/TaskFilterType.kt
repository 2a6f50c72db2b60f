/*
 * Lists the kinds of task filter entries, from clauses to separators.
 */
package net.alvedor.repcamp.domain.company

enum class TaskFilterType {
   clause,
   orderBy,
   assignee,
   showCompleted,
   separator
}
