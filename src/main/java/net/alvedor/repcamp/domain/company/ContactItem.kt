/*
 * Mutable holder pairing a contact value with a free-form type string.
 */
package net.alvedor.repcamp.domain.company

class ContactItem(
    var value: String = "",
    var type: String = ""
)
