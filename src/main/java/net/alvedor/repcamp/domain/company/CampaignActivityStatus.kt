/*
 * Lists campaign activity states, each tied to a code string, and looks up a state from its code.
 */
package net.alvedor.repcamp.domain.company

enum class CampaignActivityStatus(val value: String) {

    opened("RCCA1"),
    paused("RCCA2"),
    executionQueue("RCCA3"),
    execution("RCCA4"),
    executed("RCCA5"),
    error("RCCA6"),
    finished("RCCA7"),
    validationQueue("RCCA8"),
    validation("RCCA9"),
    started("RCCA10"),

    empty("");

    companion object {
        /**
         * Matches whole codes while ignoring case, so "rcca4" gives execution and "RCCA1" gives
         * opened, not started. Text that matches nothing gives empty.
         */
        fun getValue(value: String): CampaignActivityStatus {
            CampaignActivityStatus.values().forEach { status ->
                if (status.value.equals(value, ignoreCase = true))
                    return status
            }
            return empty
        }
    }


}
