/*
 * Offers three filter choices: tasks, appointments, or all.
 */
package net.alvedor.repcamp.domain.company

enum class TaskTypeForFilter {
    task,
    appointment,
    all
}
