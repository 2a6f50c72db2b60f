package net.alvedor.repcamp.ui.leads.detail.convert.pages

/**
 * One summary line of text. isAssignation defaults to false.
 */
data class LeadConvertSummaryObj(val text: String, val isAssignation: Boolean = false)
