/*
 * Order kinds, each carrying a fixed integer code from 0 to 2.
 */
package net.alvedor.repcamp.domain.company

enum class OrderType(val value: Int) {
    order(0),
    quote(1),
    any (2)
}
