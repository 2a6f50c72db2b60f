/*
 * Redirect targets backed by strings and resolved from text.
 */
package net.alvedor.repcamp.domain.company

enum class AccountVariousRedirection(val stringValue: String) {
    catalog("catalog"),
    accountForm("account_form");

    companion object {
        /**
         * Matching ignores case, so "ACCOUNT_FORM" gives accountForm. Unmatched text such as
         * "menu" falls back to catalog.
         */
        fun getValue(value: String):AccountVariousRedirection {
            for (p in values()) {
                if (p.stringValue.equals(value,true)) return p
            }
            //default -> catalog
            return catalog
        }
    }
}
