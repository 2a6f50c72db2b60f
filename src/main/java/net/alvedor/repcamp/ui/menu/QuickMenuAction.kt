/*
 * Names which create flow a quick-menu shortcut starts.
 */
package net.alvedor.repcamp.ui.menu

enum class QuickMenuAction {
    task,
    appointment,
    activity,
    lead,
    contact,
    opportunity,
    order,
    quote,
    workOrder,
    note_customer,
    prospect,
    case_,
}
