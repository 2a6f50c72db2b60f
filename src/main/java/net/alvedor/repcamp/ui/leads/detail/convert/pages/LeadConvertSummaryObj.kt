package net.alvedor.repcamp.ui.leads.detail.convert.pages

/**
 * One summary line of text. showUserImage (a rep assignation line) defaults to false.
 */
data class LeadConvertSummaryObj(val text: String, val showUserImage: Boolean = false)
