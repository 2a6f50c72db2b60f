package net.alvedor.repcamp.ui.customViews.dialogViewPager

/**
 * modal: a rounded dialog over the screen. fullScreen: the dialog fills the window.
 */
enum class ViewPagerModalType { modal, fullScreen }
