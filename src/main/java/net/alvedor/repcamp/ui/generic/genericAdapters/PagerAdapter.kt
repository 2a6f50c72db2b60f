package net.alvedor.repcamp.ui.generic.genericAdapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages are shown in the order addFragment adds them; title is the page's tab title.
 */
class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /**
     * One id per fragment object, so a pager given a new adapter with new page objects shows
     * them instead of reattaching the pages of the old adapter at the same positions.
     */
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()
}
