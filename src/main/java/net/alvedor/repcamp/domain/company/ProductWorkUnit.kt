/*
 * Names a product's two work units and parses their text form.
 */
package net.alvedor.repcamp.domain.company

enum class ProductWorkUnit(val value:String) {
    stock("stock"),
    billing("billing");

    companion object {
        /**
         * Matching ignores case, and unknown text yields stock.
         */
        fun getValue(value: String): ProductWorkUnit {
            for (k in values()) {
                if (k.value.equals(value, true)) return k
            }
            return stock
        }
    }
}
