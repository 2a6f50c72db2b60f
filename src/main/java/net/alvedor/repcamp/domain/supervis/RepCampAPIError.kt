/*
 * Maps server error codes to named cases. getValue compares codes ignoring case, so "e0002" gives
 * incorrectPassword, and any unlisted code falls back to unknownErrorValidatingAccount.
 */
package net.alvedor.repcamp.domain.supervis

enum class RepCampAPIError(val value: String) {
    unknownErrorCouldNotContactServer("LE001"),
    unknownErrorValidatingAccount("LE002"),
    userDoesNotExist("E0001"),
    incorrectPassword("E0002"),
    userIsBlocked("E0003"),
    doNotBelongToSubscription("E0004"),
    subscriptionNotAvailable("E0005"),
    userIsBlockedForSubscription("E0006"),
    maxNumDevicesReached("E0007"),
    deviceNotAllowedForSubscription("E0008");

    companion object {
        fun getValue(value: String): RepCampAPIError {
            for (e in RepCampAPIError.values()) if (e.value.equals(value, true)) return e
            return unknownErrorValidatingAccount
        }
    }
}
