/*
 * Contact channel kinds, each carrying the string stored for it in value.
 */
package net.alvedor.repcamp.domain.company

enum class ContactItemType(val value: String) {
    Telephone("telehone"),
    Email("email"),
    Social("social")
}
