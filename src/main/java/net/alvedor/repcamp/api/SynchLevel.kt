/*
 * Names the two sync depths, light and complete, as plain constants.
 */
package net.alvedor.repcamp.api

enum class SynchLevel {
    light, complete
}
