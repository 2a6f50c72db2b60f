package net.alvedor.repcamp.ui.accounts.list

/**
 * Notifies that it is necessary to reload the prospects list
 * @param reload Boolean
 */
data class AccountReloadProspectsList(
    val reload:Boolean
)
