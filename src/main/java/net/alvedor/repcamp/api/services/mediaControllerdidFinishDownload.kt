/*
 * Carries a single flag that tells whether a media download has finished.
 */
package net.alvedor.repcamp.api.services

data class mediaControllerdidFinishDownload(
    var didFinish: Boolean
)
