/*
 * Immutable value pairing a report title and subtitle with its report type.
 */
package net.alvedor.repcamp.domain.application.reports

data class GeneralReport(val title: String, val subtitle: String, val type: GeneralReportType)
