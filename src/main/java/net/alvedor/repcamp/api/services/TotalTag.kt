/*
 * Pairs each kind of document total with a fixed string value.
 */
package net.alvedor.repcamp.api.services

enum class TotalTag(val stringValue: String) {
    subtotal("subtotal"),
    lineDiscount("lineDisc"),
    subtotalWithLineDiscount("subtotalWithLineDisc"),
    headerDiscount("headerDisc"),
    krTasa1("krTasa1"),
    krTasa2("krTasa2"),
    cashDiscount("cashDisc"),
    subtotalWithLineDiscHeaderDisc("subtotalWithLineDiscHeaderDisc"),
    /**
     * Here and for the discount entries the name differs from stringValue, so string lookups must
     * use stringValue.
     */
    total("totalWithVAT")
}
