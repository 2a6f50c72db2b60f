/*
 * Immutable value holding a demo account's display texts, an Int image value and its login
 * credentials.
 */
package net.alvedor.repcamp.api.services

data class DemoUser(
    val name: String,
    val label: String,
    val title: String,
    val subtitle: String,
    val image: Int,
    val username: String,
    val password: String
)
