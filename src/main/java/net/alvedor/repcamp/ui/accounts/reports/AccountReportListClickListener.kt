/*
 * Callback that receives the report page of a tapped list row.
 */
package net.alvedor.repcamp.ui.accounts.reports

import net.alvedor.repcamp.domain.company.ReportPage

interface AccountReportListClickListener {
    fun onItemClick(reportPage: ReportPage)
}
