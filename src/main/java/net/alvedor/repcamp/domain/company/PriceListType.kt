/*
 * Turns a stored type string into a constant.
 */
package net.alvedor.repcamp.domain.company

enum class PriceListType(val value: String) {
    netPrice("price"),
    discount("discount"),
    priceAndDiscount("price_discount"),
    none("");


    companion object {
        /**
         * Matches case-insensitively, so "PRICE" gives netPrice; any unmatched text, and "", gives
         * none.
         */
        fun getValue(value: String): PriceListType {
            for (item in PriceListType.values()) {
                if (item.value.equals(value, ignoreCase = true)) {
                    return item
                }
            }
            return PriceListType.none
        }
    }
}
