/*
 * Gives the three default opportunity statuses their fixed code strings.
 */
package net.alvedor.repcamp.domain.company

enum class OpportunityDefaultStatus(val value: String) {
    Prospecting("RCO1"),
    Lost("RCO2"),
    Won("RCO3")
}
