/*
 * Maps integer status codes to named order states.
 */
package net.alvedor.repcamp.domain.company

enum class OrderStatus(val value: Int) {
    draft(0), closedNotSent(1), sent(2), any(-1), notSync(-2), onlyViewCatalog(-999);

    companion object {

        fun getValue(value: Int): OrderStatus {
            for (item in OrderStatus.values()) {
                if (item.value == value) {
                    return item
                }
            }
            // Unmatched codes fall back to sent, e.g. getValue(7) returns sent.
            return sent
        }
    }
}
