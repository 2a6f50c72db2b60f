/*
 * Dismisses the loading dialog first. Then, only if a saved scroll position and the list still
 * exist, it smoothly scrolls the list to that position.
 */
package net.alvedor.repcamp.ui.accounts.detail

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal class ScrollToSavedPositionAction(
    private val loadingDialog: LoadingDialog,
    private val frg: AccountDetailFrg
) : () -> Unit {
    override fun invoke() {
        loadingDialog.dismissDialog()
        frg.listScrollPosition ?: return
        frg.binding?.list?.smoothScrollToPosition(frg.listScrollPosition!!)
    }
}
