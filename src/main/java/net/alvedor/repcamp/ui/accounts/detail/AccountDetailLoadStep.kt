package net.alvedor.repcamp.ui.accounts.detail

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

/**
 * Loads the task section, then dismisses the loading dialog and restores the saved scroll position.
 */
internal fun AccountDetailFrg.loadTaskSectionThenScroll(loadingDialog: LoadingDialog) {
    // The dialog stays open until the task section calls this action.
    loadTaskSection(ScrollToSavedPositionAction(loadingDialog, this))
}
