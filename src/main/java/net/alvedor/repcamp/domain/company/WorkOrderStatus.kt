/*
 * Work order states keyed by integer codes.
 */
package net.alvedor.repcamp.domain.company

enum class WorkOrderStatus(val value: Int) {
    draft(0), closedNotSent(1), sent(2), any(-1), notSync(-2);

    companion object {
        /**
         * Unknown codes fall back to sent; for example, getValue(5) returns sent.
         */
        fun getValue(value: Int) = values().firstOrNull{ it.value == value } ?: sent
    }
}
