/*
 * Carries the error message of a failed synchronisation as a mutable field.
 */
package net.alvedor.repcamp.api

data class synchroControllerdidRevieveAnError(var errorMessage: String)
