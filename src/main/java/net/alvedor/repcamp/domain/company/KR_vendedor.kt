/*
 * Three fixed entries, each carrying a string equal to its own name.
 */
package net.alvedor.repcamp.domain.company

enum class KR_vendedor(val value: String) {
    vendedor1("vendedor1"), vendedor2("vendedor2"), vendedor3("vendedor3")
}
