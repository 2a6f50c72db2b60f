/*
 * Maps a stored string key back to its AddressRelatedEntity by exact, case-sensitive comparison
 * against each constant's value.
 */
package net.alvedor.repcamp.domain.company

object AddressRelatedEntityConverter {
    fun getAddressRelated(value: String): AddressRelatedEntity {
        return when (value) {
            AddressRelatedEntity.account.value -> AddressRelatedEntity.account
            AddressRelatedEntity.contact.value -> AddressRelatedEntity.contact
            AddressRelatedEntity.lead.value -> AddressRelatedEntity.lead
            AddressRelatedEntity.opportunity.value -> AddressRelatedEntity.opportunity
            // The key "case" maps to caseEntity; any other text, such as "Lead" with a capital
            // letter, falls through to none.
            AddressRelatedEntity.caseEntity.value -> AddressRelatedEntity.caseEntity
            else -> AddressRelatedEntity.none
        }
    }
}
