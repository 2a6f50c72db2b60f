/*
 * Collects first name, last name and email for sign-up and marks each empty or invalid field on
 * its own layout. Only when all three pass does it ask SignUpController to check the email. The
 * step the controller returns picks what happens next: show an error message or an
 * existing-account notice on the email field, open a dialog that leads back to SignInFrg, or copy
 * the names into the returned user and move on to SignUpPasswordFrg through LoginAct. The view
 * binding exists only between onCreateView and onDestroyView, so every access goes through the
 * nullable binding.
 */
package net.alvedor.repcamp.ui.login.signup

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.SignUpController
import net.alvedor.repcamp.api.services.SignUpStep
import net.alvedor.repcamp.databinding.SignUpMainDataFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.SignInFrg
import net.alvedor.repcamp.utils.extensions.isValidEmail
import net.alvedor.repcamp.utils.extensions.requestFocusAndShowKeyBoard
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class SignUpMainDataFrg : Fragment() {

    private var _binding: SignUpMainDataFragmentBinding? = null
    /**
     * Returns the nullable backing field itself, so every caller uses safe calls and does nothing
     * once the view is destroyed.
     */
    private val binding get() = _binding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        _binding = SignUpMainDataFragmentBinding.inflate(
            inflater,
            container,
            false
        )

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The email field gets focus and the keyboard as soon as the view exists.
        binding?.let {
            requestFocusAndShowKeyBoard(it.email, requireActivity())
        }

        binding?.continueBtt?.setOnClickListenerWithDebounce {
            validateData()
        }

        // Pressing Enter on the last-name field submits like the button. Only ACTION_DOWN counts,
        // so one key press validates once and not again on key up. Returning true consumes the
        // event.
        binding?.lastName?.setOnKeyListener { _, keyCode, keyEvent ->
            if ((keyEvent.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                validateData()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    /**
     * Each field has its error set or cleared before the combined check, so all problems show at
     * once. The email is trimmed but the names are not, so a name of only spaces passes the empty
     * check.
     */
    private fun validateData() {
        val name = binding?.firstName?.text.toString()
        val lastName = binding?.lastName?.text.toString()
        val email = binding?.email?.text.toString().trim()

        if(name.isEmpty()){
            binding?.firstNameLayout?.error = getString(R.string.error_message_empty_field)
        } else {
            binding?.firstNameLayout?.error = null
            binding?.firstNameLayout?.isErrorEnabled = false
        }

        if(lastName.isEmpty()){
            binding?.lastNameLayout?.error = getString(R.string.error_message_empty_field)
        } else {
            binding?.lastNameLayout?.error = null
        }

        if (!email.isValidEmail()) {
            binding?.emailLayout?.error = getString(R.string.no_valid_email)
        } else {
            binding?.emailLayout?.error = null
            binding?.emailLayout?.isErrorEnabled = false
        }

        // The checks are repeated here so the remote check runs only when every local check
        // passed. For example, an empty last name with a valid email sets one error and makes no
        // call.
        if (name.isNotEmpty() && lastName.isNotEmpty() && email.isValidEmail()) {
            // The callback returns early if the fragment is detached or its view is gone, because
            // requireContext and getString need an attached fragment.
            SignUpController.validate(requireContext(), email, Endpoint(), true) { step, signUpUser, message ->
                if (!isAdded || binding == null) return@validate
                when(step){
                    SignUpStep.error -> {
                        binding?.emailLayout?.error = message
                    }
                    // The email already has an account, so the user stays on this screen with an
                    // error rather than continuing.
                    SignUpStep.shouldSignIn -> {
                        binding?.emailLayout?.error = getString(R.string.error_email_exists)
                    }
                    SignUpStep.irregularSituationWithNoCompaniesNoInvites -> {
                        val dialog = CustomAlertDialog(requireContext())
                        dialog.setTitle(getString(R.string.Oops))
                        dialog.setMessage(getString(R.string.Go_to_webpage_regulate))
                        // The dialog cannot be dismissed, so OK is the only way out. OK casts the
                        // host to LoginAct and replaces this screen with SignInFrg.
                        dialog.setCancelable(false)

                        dialog.positiveButton(getString(R.string.Ok)) {
                            (activity as LoginAct).replaceFragment(SignInFrg(), true)
                        }
                        dialog.show()
                    }
                    // Names are copied into the returned user before moving on; signUpUser must be
                    // non-null here or the !! throws, and the host must be LoginAct.
                    SignUpStep.readyToSignUp -> {
                        signUpUser?.name = name
                        signUpUser?.lastName = lastName
                        (activity as LoginAct).replaceFragment(SignUpPasswordFrg(signUpUser!!), true)
                    }
                    else -> {}
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so later callbacks see null and stop.
        _binding = null
    }
}
