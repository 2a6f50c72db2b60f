/*
 * Offers three sample-data choices during sign-up and creates the company with the one the user
 * confirms. Tapping a row opens a confirmation dialog. Confirming stores the chosen sample on the
 * user's new company, then sends the company update. On success the signup summary fragment is
 * pushed through LoginAct. On failure a dialog offers to clear the back stack. The view binding
 * exists only between onCreateView and onDestroyView, so every view access goes through the
 * nullable binding.
 */
package net.alvedor.repcamp.ui.login.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.SignUpCompanySample
import net.alvedor.repcamp.api.services.SignUpController
import net.alvedor.repcamp.api.services.SignUpUser
import net.alvedor.repcamp.databinding.SignUpSampleFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.signup.adapter.SignUpCompanySampleAdapter
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * The SignUpUser comes in through the constructor and is passed on to the summary fragment, so
 * changes made here reach the next screen.
 */
class SignUpSampleFrg(val user: SignUpUser) : Fragment() {

    private var _binding: SignUpSampleFragmentBinding? = null
    private val binding get() = _binding
    /**
     * The click listener indexes this list by row position, so its order must match the rows the
     * adapter shows.
     */
    private var data: ArrayList<SignUpCompanySample> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignUpSampleFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        data = arrayListOf(
            SignUpCompanySample("empty", getString(R.string.No_just_empty)),
            SignUpCompanySample("surf", getString(R.string.Surf_sample_data)),
            SignUpCompanySample("jewelry", getString(R.string.Jewelry_sample_data))
        )
        binding?.list?.adapter = SignUpCompanySampleAdapter(requireContext(), data)

        binding?.list?.setOnItemClickListener { _, _, position, _ ->
            val sample = data[position]
            // Only the "empty" key gets the plain question; any other sample puts its title into
            // the formatted import message.
            val message = if (sample.key == "empty") {
                getString(R.string.Do_you_want_to_start_with_empty)
            } else {
                String.format(
                    getString(R.string.Do_you_want_data_import_xxx_the_sample_data_will_be_imported_in_background),
                    sample.title
                )
            }
            CustomAlertDialog(requireContext())
                .also {
                    it.setTitle(getString(R.string.Hey))
                    it.setMessage(message)
                    it.setCancelable(false)
                    it.negativeButton(getString(R.string.No)) {

                    }
                    it.positiveButton(getString(R.string.Yes)) {
                        // The sample must be set on newCompany before createCompany runs, so that
                        // the update request includes it.
                        user.newCompany.sampleData = sample
                        createCompany()
                    }
                    it.show()
                }

        }
    }

    fun createCompany(){
        // The callback gets one boolean, and only true moves the flow forward.
        SignUpController.updateCompany(context = requireContext(), user = user, endpoint = Endpoint()) { completed ->
            if(completed) {
                val signUpSummaryFrg = SignUpSummaryFrg(user)
                (activity as LoginAct).replaceFragment(signUpSummaryFrg, true)
            } else {
                CustomAlertDialog(requireContext())
                    .also {
                        dialog -> dialog.setTitle(getString(R.string.RepCamp_SignUp))
                        dialog.setMessage(getString(R.string.could_not_add_name_to_company))
                        dialog.setCancelable(false)
                        dialog.positiveButton(getString(R.string.Go_to_login)) {
                            // A null name with POP_BACK_STACK_INCLUSIVE removes every back stack
                            // entry, not just this fragment.
                            parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        }
                        dialog.show()
                    }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released; after this, the
        // binding?. calls do nothing.
        _binding = null
    }


}
