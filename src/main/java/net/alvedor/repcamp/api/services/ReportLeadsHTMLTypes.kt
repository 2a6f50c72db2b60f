/*
 * Two lead report categories: leads created and leads closed.
 */
package net.alvedor.repcamp.api.services

enum class ReportLeadsHTMLTypes {
    created,
    closed,
}
