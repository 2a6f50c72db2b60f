/*
 * Labels a contact entry can carry, each value matching its constant name exactly.
 */
package net.alvedor.repcamp.domain.company

enum class ContactItemTypeLabel(val value: String) {
    Work("Work"),
    Assistant("Assistant"),
    Fax("Fax"),
    Home("Home"),
    Main("Main"),
    Mobile("Mobile"),
    Other("Other"),
    Personal("Personal")
}
