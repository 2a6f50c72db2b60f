/*
 * Three visit report filters: updated visits, closed visits, or all visits.
 */
package net.alvedor.repcamp.api.services

enum class ReportVisitsHTMLTypes {
    updated,
    closed,
    all,
}
