/*
 * Two opportunity report categories: opportunities created and opportunities closed.
 */
package net.alvedor.repcamp.api.services

enum class ReportOpportunitiesHTMLTypes {
    created,
    closed,
}
