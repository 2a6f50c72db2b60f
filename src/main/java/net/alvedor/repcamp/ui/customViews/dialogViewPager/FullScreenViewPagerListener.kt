package net.alvedor.repcamp.ui.customViews.dialogViewPager

/**
 * What a page of a DialogViewPager calls to move through the pager or to close it.
 */
interface FullScreenViewPagerListener {
    fun goForward()
    fun goBack()
    fun dismiss()
    fun jumpToPage(page: Int)
}
