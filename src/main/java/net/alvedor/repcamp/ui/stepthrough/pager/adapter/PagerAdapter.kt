/*
 * Supplies a view pager with five fixed step-through pages, one page fragment for each position
 * from 0 to 4.
 */
package net.alvedor.repcamp.ui.stepthrough.pager.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import net.alvedor.repcamp.ui.stepthrough.pager.StepThroughFifthPageFrg
import net.alvedor.repcamp.ui.stepthrough.pager.StepThroughFirstPageFrg
import net.alvedor.repcamp.ui.stepthrough.pager.StepThroughFourthPageFrg
import net.alvedor.repcamp.ui.stepthrough.pager.StepThroughSecondPageFrg
import net.alvedor.repcamp.ui.stepthrough.pager.StepThroughThirdPageFrg

class PagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    /**
     * Kept equal to the five positions that getItem maps, because the pager asks only for
     * positions below this count.
     */
    private val count = 5

    override fun getCount():Int {
        return count
    }

    override fun getItem(position: Int): Fragment {
        // Each call builds a new fragment. FragmentPagerAdapter calls this only when no fragment
        // for that position already exists. Any position outside 0 to 4 falls back to the first
        // page.
        return when(position){
            0 -> StepThroughFirstPageFrg()
            1 -> StepThroughSecondPageFrg()
            2 -> StepThroughThirdPageFrg()
            3 -> StepThroughFourthPageFrg()
            4 -> StepThroughFifthPageFrg()
            else -> StepThroughFirstPageFrg()
        }
    }
}
