/*
 * Carries a single mutable flag reporting whether the synchronisation finished.
 */
package net.alvedor.repcamp.api

data class synchroControllerdidFinish(var didFinish:Boolean)
