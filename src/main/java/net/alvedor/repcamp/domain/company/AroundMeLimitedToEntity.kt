/*
 * Choices for limiting the nearby results to one record kind, plus none.
 */
package net.alvedor.repcamp.domain.company

enum class AroundMeLimitedToEntity {
    none,
    accounts,
    opportunities,
    cases,
    leads,
    contacts
}
