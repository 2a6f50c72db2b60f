/*
 * Loads the task section of the opportunity detail screen. The completion block then hides the
 * loading dialog and scrolls to a stored list position.
 */
package net.alvedor.repcamp.ui.opportunities.detail

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal suspend fun OpportunityDetailFrg.loadTaskSectionAndScroll(loadingDialog: LoadingDialog) {
    loadTaskSection {
        loadingDialog.dismissDialog()
        if (listScrollPosition != null) {
            // The ?. calls skip the scroll when binding or its list is null.
            binding?.list?.smoothScrollToPosition(listScrollPosition!!)
        }
    }
}
