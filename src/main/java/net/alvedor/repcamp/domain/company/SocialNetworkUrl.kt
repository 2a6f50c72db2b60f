/*
 * Pairs an app-scheme link with a web page address for one social profile.
 */
package net.alvedor.repcamp.domain.company

data class SocialNetworkUrl(
    val scheme: String,
    val page: String
)
