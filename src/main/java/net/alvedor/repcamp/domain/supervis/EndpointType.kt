/*
 * Endpoint kinds, each paired with a fixed integer code.
 */
package net.alvedor.repcamp.domain.supervis

enum class EndpointType (val type: Int) {
    cloud(0),
    onPremise(1)
}
