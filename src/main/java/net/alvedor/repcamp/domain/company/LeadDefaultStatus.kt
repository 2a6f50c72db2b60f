/*
 * Four shared lead status values; Lead starts as open and sends the chosen value's code.
 */
package net.alvedor.repcamp.domain.company

object LeadDefaultStatus {
    val new = Aux("RCL0", "lead_status_0", "label_gray")
    val open = Aux("RCL1", "lead_status_1", "label_blue")
    val qualified = Aux("RCL2", "lead_status_2", "label_green")
    val closed = Aux("RCL3", "lead_status_3", "label_white")
}
