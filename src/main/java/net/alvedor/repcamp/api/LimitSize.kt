/*
 * Maps five size letters to integer values from 1 to 10.
 */
package net.alvedor.repcamp.api

enum class LimitSize(val intValue: Int) {
    xs(1),
    s(2),
    m(3),
    l(5),
    xl(10)
}
