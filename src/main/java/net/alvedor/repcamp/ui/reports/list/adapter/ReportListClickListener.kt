/*
 * Callback contract the report list uses to hand a tapped report upward.
 */
package net.alvedor.repcamp.ui.reports.list.adapter

import net.alvedor.repcamp.domain.application.reports.GeneralReport

interface ReportListClickListener {
    fun onItemClick(report: GeneralReport)
}
