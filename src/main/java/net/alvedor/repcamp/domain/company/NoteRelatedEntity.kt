/*
 * Names the record kinds a note can attach to.
 */
package net.alvedor.repcamp.domain.company

enum class NoteRelatedEntity(val value: String) {
    account("account"),
    product("product");

    companion object {
        /**
         * Matches ignoring case; unknown strings such as "order" fall back to account.
         */
        fun getValue(value: String): NoteRelatedEntity {
            for (st in NoteRelatedEntity.values()) {
                if (st.value.equals(value, ignoreCase = true)) {
                    return st
                }
            }
            return account
        }
    }
}
