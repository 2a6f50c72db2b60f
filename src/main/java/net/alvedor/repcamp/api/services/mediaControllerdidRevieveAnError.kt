/*
 * Holds one mutable error message string as a data class.
 */
package net.alvedor.repcamp.api.services

 data class mediaControllerdidRevieveAnError(var errorMessage: String)
