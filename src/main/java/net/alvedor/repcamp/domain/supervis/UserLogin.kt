/*
 * Mutable data class carrying a login's user, message text and success flag.
 */
package net.alvedor.repcamp.domain.supervis

data class UserLogin(
    var user: User,
    var message: String,
    var success: Boolean
)
