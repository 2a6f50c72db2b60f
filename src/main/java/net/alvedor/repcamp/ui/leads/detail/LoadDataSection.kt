/*
 * Loads the fragment's task section; its completion callback refreshes the options menu, closes
 * the loading dialog and restores the list scroll position.
 */
package net.alvedor.repcamp.ui.leads.detail

import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog

internal fun LeadDetailFrg.loadDataSection(loadingDialog: LoadingDialog) {
    loadTaskSection {
        requireActivity().invalidateOptionsMenu()
        loadingDialog.dismissDialog()
        // Scrolling is skipped when no position was saved or there is no list view.
        if (listScrollPosition != null) {
            binding?.let { binding ->
                binding.list?.let { listView ->
                    listView.smoothScrollToPosition(listScrollPosition!!)
                }
            }
        }
    }
}
