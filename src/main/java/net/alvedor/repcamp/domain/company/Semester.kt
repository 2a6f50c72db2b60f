/*
 * Ties each half of the year to the string value it is identified by.
 */
package net.alvedor.repcamp.domain.company

enum class Semester(val value: String) {
    first("first_semester"),
    second("second_semester");
}
