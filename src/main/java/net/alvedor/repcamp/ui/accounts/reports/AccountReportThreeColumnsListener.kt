/*
 * Callback for taps on rows of the three-year comparison report.
 */
package net.alvedor.repcamp.ui.accounts.reports

import net.alvedor.repcamp.domain.company.Pollinico

interface AccountReportThreeColumnsListener {
    fun onItemClick(item: Pollinico)
}
