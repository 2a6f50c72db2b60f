/*
 * Three rep categories, each paired with a string value.
 */
package net.alvedor.repcamp.domain.company

enum class RepType(val value: String){
    owner (value = "owner"),
    noOwner (value = ""),
    all (value = "all")
}
