/*
 * Supplies the fourth introduction page: onCreateView inflates its generated binding without
 * attaching it to the container and returns only the root, keeping no reference, so onDestroyView
 * has nothing to clear.
 */
package net.alvedor.repcamp.ui.stepthrough.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.databinding.StepthroughFourthPageFragmentBinding

class StepThroughFourthPageFrg : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return StepthroughFourthPageFragmentBinding.inflate(inflater, container, false).root
    }

}
