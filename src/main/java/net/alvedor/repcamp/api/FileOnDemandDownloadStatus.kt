/*
 * Lists the three states of an on-demand file download.
 */
package net.alvedor.repcamp.api

enum class FileOnDemandDownloadStatus {
    inProgress,
    finished,
    failed
}
