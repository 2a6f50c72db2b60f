/*
 * Lists four quarters, each carrying a snake_case string value.
 */
package net.alvedor.repcamp.domain.company

enum class Quarter(val value:String) {
    first("first_quarter"),
    second("second_quarter"),
    third("third_quarter"),
    fourth("fourth_quarter"),
}
