/*
 * Audit logging areas, each carrying a fixed string key that other code can store or look up.
 */
package net.alvedor.repcamp.domain.company

enum class AuditLogArea(val value: String) {

    global("audit_console_print_global"),
    synchro("audit_console_print_synchro"),
    synchroOnDemand("audit_console_print_synchro_on_demand"),
    synchroMedia("audit_console_print_synchro_media"),
    price("audit_console_print_price"),
    saveOrder("audit_console_save_toJSON")
}
