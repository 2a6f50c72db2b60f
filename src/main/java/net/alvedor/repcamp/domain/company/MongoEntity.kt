/*
 * Lists entity kinds with the lowercase string each maps to, and turns such strings back into
 * constants.
 */
package net.alvedor.repcamp.domain.company

enum class MongoEntity(val stringValue: String) {
    product("product"),
    customer("customer"),
    lead("lead"),
    suspect("suspect"),
    task("task"),
    opportunity("opportunity"),
    order("order"),
    category("category"),
    priceList("pricelist"),
    /**
     * The mapped string differs from the constant name, so getValue("workOrder") does not find
     * this entry.
     */
    workOrder("bulletin"),
    manufacturer("manufacturer"),
    contact("contact"),
    caseEntity("case"),
    caseProject("caseproject"),
    company("company"),
    prospect("prospect"),
    empty("");

    /**
     * Prints the mapped string, e.g. priceList prints "pricelist".
     */
    override fun toString(): String {
        return stringValue
    }

    companion object {
        /**
         * Compares ignoring case, so "ORDER" gives order. Any unmatched string gives empty rather
         * than null.
         */
        fun getValue(value: String): MongoEntity {
            for (st in MongoEntity.values()) {
                if (st.stringValue.equals(value, ignoreCase = true)) {
                    return st
                }
            }
            return empty
        }
    }
}
