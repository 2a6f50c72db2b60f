package net.alvedor.repcamp.api

/**
 * Posted by SynchroController with the step it is working on; SynchFrg shows msg.
 */
data class synchroControllercurrentlyDoing(var msg: String)
