package net.alvedor.repcamp.utils

/**
 * Side of the amount where the currency symbol goes.
 */
enum class CFCurrencyPosition {
    left,
    right;

    companion object {
        /**
         * Only "L" means left, as in UserSettingsCurrencyPosition; any other value gives right.
         */
        fun findBy(value: String): CFCurrencyPosition = if (value == "L") left else right
    }
}
