/*
 * Two integration kinds, each printing as its stored string value.
 */
package net.alvedor.repcamp.domain.company

enum class IntegrationType(val stringValue: String) {
    none("none"),
    alvedor("alvedor");

    override fun toString(): String {
        return stringValue
    }
}
