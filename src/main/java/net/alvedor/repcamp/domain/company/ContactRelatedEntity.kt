/*
 * Kinds of record a contact can be linked to.
 */
package net.alvedor.repcamp.domain.company

enum class ContactRelatedEntity(val value: String) {
    customer("customer"),
    prospect("prospect");

    companion object {
        /**
         * Matches ignoring case, so PROSPECT gives prospect; any unmatched string, empty included,
         * falls back to customer.
         */
        fun getValue(value: String): ContactRelatedEntity {
            ContactRelatedEntity.values().forEach {
                if (it.value.equals(value, ignoreCase = true)) return it
            }
            return customer
        }
    }
}
