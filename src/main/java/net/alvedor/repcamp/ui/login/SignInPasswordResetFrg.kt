/*
 * Shows the password-reset form, where the user confirms or retypes an email and presses the
 * keyboard's Done action to request a reset. The address is checked by InputValidationUtils, then
 * stored in email and sent through SignUpController together with the endpoint. When the request's
 * callback runs, the confirmation container is made visible, and the OK button pops this screen
 * off the back stack. email is a var because the typed address replaces the one passed in.
 */
package net.alvedor.repcamp.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView.OnEditorActionListener
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.SignUpController
import net.alvedor.repcamp.databinding.ForgotPasswordFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.utils.InputValidationUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class SignInPasswordResetFrg(var email: String, val endpoint: Endpoint) : Fragment() {
    private var _binding: ForgotPasswordFragmentBinding? = null
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ForgotPasswordFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only IME_ACTION_DONE is handled, and the listener returns false in every case, so the
        // editor's default action handling still runs.
        binding?.emailInput?.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (binding?.emailInput != null && binding?.emailInputLayout != null) {
                    // The validator receives the field, its layout and the error text, and a false
                    // result means nothing is sent.
                    if (InputValidationUtils.isEmailFormatCorrect(
                            requireContext(),
                            binding!!.emailInput!!,
                            binding!!.emailInputLayout!!,
                            getString(R.string.toast_error_email_validation)
                        )
                    ) {
                        // The reset goes to the address typed here. The confirmation container
                        // appears whenever the callback runs. Neither success nor requestMessages
                        // is read.
                        email = binding!!.emailInput.text.toString().trim()
                        SignUpController.resetPassword(requireContext(), email, endpoint) { success: Boolean, requestMessages: String ->
                            binding?.successfullySentContainer?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            false
        })

        binding?.okBtt?.setOnClickListenerWithDebounce {
            // Popping the top back-stack entry removes this screen and returns to the previous
            // one.
            parentFragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the binding here makes a reset callback that arrives later skip its visibility
        // change instead of using a destroyed view.
        _binding = null
    }
}
