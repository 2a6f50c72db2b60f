/*
 * Enumerates three contact roles; the lowercase constant names are also their name() strings.
 */
package net.alvedor.repcamp.api.services

enum class ContactType {
    contact,
    decider,
    reporter
}
