package net.alvedor.repcamp.utils

/**
 * Thousands or decimal separator of the company's number format, as stored in user settings.
 */
enum class CFSeparator(val stringValue: String) {
    comma(","),
    point(".");

    companion object {
        /**
         * "," gives comma; any other value gives point.
         */
        fun findBy(value: String): CFSeparator = if (value == comma.stringValue) comma else point

        fun getValue(value: String): CFSeparator = findBy(value)
    }
}
