/*
 * Shows the last introduction page, whose two buttons both end the introduction: each sets
 * my_first_time to false in the SharedPreferences file, records in signup_from_stepthrough which
 * button was pressed, and opens LoginAct with a slide animation. The view binding exists only from
 * onCreateView to onDestroyView, so every access goes through the nullable binding.
 */
package net.alvedor.repcamp.ui.stepthrough.pager

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.StepthroughFifthPageFragmentBinding
import net.alvedor.repcamp.ui.login.LoginAct

class StepThroughFifthPageFrg : Fragment() {

    private var _binding: StepthroughFifthPageFragmentBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = StepthroughFifthPageFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    /**
     * Listeners are attached here, after onCreateView has set _binding; if the binding were null,
     * the safe calls would leave the buttons without listeners.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Open the app's shared preferences
        val sharedPrefs = requireActivity().getSharedPreferences(
            "SharedPreferences",
            Context.MODE_PRIVATE
        )

        // Set a click listener for continueButton
        binding?.continueButton?.setOnClickListener {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so LoginAct reading the same file sees the new values.
            sharedPrefs.edit()
                .putBoolean("my_first_time", false)
                .putBoolean("signup_from_stepthrough", false)
                .apply()
            // Go to login screen
            val startIntent = Intent(requireContext(), LoginAct::class.java)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(startIntent)
            // Animate activity opening
            requireActivity().overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }

        // Set a click listener for createNewAccountButton
        binding?.createNewAccountButtonStepThrough?.setOnClickListener {
            // This is the same as continueButton except that signup_from_stepthrough is true,
            // which is the only stored value that differs between the two buttons.
            sharedPrefs.edit()
                .putBoolean("my_first_time", false)
                .putBoolean("signup_from_stepthrough", true)
                .apply()
            // Go to login screen
            val startIntent = Intent(requireContext(), LoginAct::class.java)
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(startIntent)
            // Animate activity opening
            requireActivity().overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding on to the destroyed view hierarchy.
        _binding = null
    }

}
