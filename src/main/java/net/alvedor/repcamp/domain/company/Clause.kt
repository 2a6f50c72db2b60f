/*
 * Joins type and condition into one space-separated string.
 */
package net.alvedor.repcamp.domain.company

class Clause(val type: String, val condition: String){
    fun get(): String {
        return type + " " + condition
    }
}
