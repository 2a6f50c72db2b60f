/*
 * Gives each line-of-interest type the string it uses in JSON. toString returns that string.
 */
package net.alvedor.repcamp.domain.company

enum class LinesOfInterestType(val stringValue: String) {
    none(""),
    category("category"),
    auxiliary("auxiliary"),
    product("product");
    override fun toString(): String =
            stringValue
    companion object {
        /**
         * Matching ignores case, so "Product" gives product, and anything unmatched gives none.
         */
        fun getValue(value: String): LinesOfInterestType {
            for (entry in LinesOfInterestType.values()) {
                if (entry.stringValue.equals(value, true)) // ignorecase
                    return entry
            }
            return none
        }
    }
}
