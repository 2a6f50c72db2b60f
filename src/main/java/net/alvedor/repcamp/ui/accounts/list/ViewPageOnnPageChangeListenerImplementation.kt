package net.alvedor.repcamp.ui.accounts.list

import androidx.viewpager.widget.ViewPager

/**
 * ViewPager page listener with empty bodies, so a screen overrides only the callbacks it needs.
 */
open class ViewPageOnnPageChangeListenerImplementation : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
