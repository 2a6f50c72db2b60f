/*
 * Pairs a type Aux with a mutable selection flag that list checkboxes toggle.
 */
package net.alvedor.repcamp.ui.workOrder.close.closePager

import net.alvedor.repcamp.domain.company.Aux

data class WorkOrderTypeListObject(
    var isSelected: Boolean,
    val aux: Aux
)
