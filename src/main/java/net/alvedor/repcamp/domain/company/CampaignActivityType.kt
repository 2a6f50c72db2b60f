/*
 * Lists campaign activity types by their text value and looks up a type from that text.
 */
package net.alvedor.repcamp.domain.company

enum class CampaignActivityType(val value: String) {
    mailing("mailing"),
    telemarketing("telemarketing"),
    prospecting("prospecting"),
    empty("");

    companion object {
        /**
         * Exact match that ignores case, so "Mailing" gives mailing and any other text gives
         * empty.
         */
        fun getValue(value: String): CampaignActivityType {
            CampaignActivityType.values().forEach { type ->
                if (type.value.equals(value, ignoreCase = true))
                    return type
            }
            return empty
        }
    }
}
