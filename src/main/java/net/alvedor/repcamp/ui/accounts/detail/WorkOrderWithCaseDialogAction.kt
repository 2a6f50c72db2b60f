package net.alvedor.repcamp.ui.accounts.detail

/**
 * Callback that does nothing when invoked, passed where an action is required.
 */
internal object WorkOrderWithCaseDialogAction : () -> Unit {
    override fun invoke() {}
}
