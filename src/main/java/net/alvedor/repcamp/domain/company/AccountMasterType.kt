/*
 * Master-type roles, each backed by a lowercase string and resolved from text.
 */
package net.alvedor.repcamp.domain.company

/* COMPANY MASTER TYPE */
enum class AccountMasterType(val value: String) {
    billing("billing"),
    management("management"),
    main("main"),
    baseOrDefault("default");

    companion object {
        /**
         * Matching ignores case, so "Default" gives baseOrDefault and "BILLING" gives billing.
         * Unmatched text such as "other" falls back to main, not to baseOrDefault.
         */
        fun getValue(value:String):AccountMasterType {
            for (p in values()) {
                if (p.value.equals(value,true)) return p
            }
            //default -> main
            return main
        }
    }
}
