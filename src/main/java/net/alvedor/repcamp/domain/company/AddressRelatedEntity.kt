/*
 * Record kinds an address can belong to, each paired with the string key it is stored under.
 */
package net.alvedor.repcamp.domain.company

enum class AddressRelatedEntity(val value: String) {
    account("account"),
    contact("contact"),
    lead("lead"),
    opportunity("opportunity"),
    caseEntity("case"),
    none("")
}
