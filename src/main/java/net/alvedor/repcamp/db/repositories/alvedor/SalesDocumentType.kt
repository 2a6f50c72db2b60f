/*
 * Maps integer sales document codes to types; getValue returns quotation for any unknown code.
 */
package net.alvedor.repcamp.db.repositories.alvedor

enum class SalesDocumentType(val value: Int) {
    quotation(1),
    order(2),
    deliveryNote(3),
    invoice(4);

    companion object {
        fun getValue(value: Int): SalesDocumentType {
            return values().firstOrNull { it.value == value } ?: quotation
        }
    }

}
