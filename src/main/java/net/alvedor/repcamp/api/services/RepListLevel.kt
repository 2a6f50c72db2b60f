/*
 * Breadth of the rep list that RepController passes to RepsRepository.search.
 */
package net.alvedor.repcamp.api.services

enum class RepListLevel {
    all,
    subordinates,
    peers,
    peersAndSubordinates,
}
