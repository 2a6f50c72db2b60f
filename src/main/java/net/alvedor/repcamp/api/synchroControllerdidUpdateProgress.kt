/*
 * Carries the synchronisation progress as a single mutable float value.
 */
package net.alvedor.repcamp.api

data class synchroControllerdidUpdateProgress(var progress: Float)
