/*
 * Choices of which entries a total covers: all, due date, or not due date.
 */
package net.alvedor.repcamp.domain.company

enum class BOETotals {

    all,
    dueDate,
    notDueDate

}
