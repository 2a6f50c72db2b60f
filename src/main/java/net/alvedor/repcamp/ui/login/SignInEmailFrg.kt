/*
 * Collects an email address and moves the user to the next sign-in screen, with the path chosen by
 * the `EndpointType` given at construction. For cloud sign-in the email format is checked locally,
 * then the password screen opens with a default `Endpoint`. For on-premise sign-in the email is
 * sent to `LoginController` to look up endpoints while a loading dialog is shown. The result leads
 * to an endpoint picker, the password screen or an error on the input. The continue button and the
 * Enter key both go through `validateEmailAndContinue`, and the view binding exists only between
 * `onCreateView` and `onDestroyView`.
 */
package net.alvedor.repcamp.ui.login

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.SignInEmailFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.EndpointType
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.login.endpoints.SignInEndpointFrg
import net.alvedor.repcamp.utils.InputValidationUtils
import net.alvedor.repcamp.utils.extensions.hideKeyboard
import net.alvedor.repcamp.utils.extensions.makeLinks
import net.alvedor.repcamp.utils.extensions.requestFocusAndShowKeyBoard
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * `signInType` decides the description text, whether forgot-password is shown, and which
 * validation path `validateEmailAndContinue` takes.
 */
class SignInEmailFrg(val signInType:EndpointType) : Fragment() {

    private var _binding: SignInEmailFragmentBinding? = null
    /**
     * Null before `onCreateView` and after `onDestroyView`, so every use goes through safe calls.
     */
    internal val binding get() = _binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SignInEmailFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.emailInput?.requestFocusAndShowKeyBoard(requireActivity())

        // Cloud and on-premise each get their own prompt string.
        val resString = if(signInType == EndpointType.cloud) R.string.provide_email_account_sign_in
        else R.string.provide_email_account_sign_in_onpremise
        binding?.description?.text = getString(resString)

        //Forgot password is only offered for cloud sign-in, hide it otherwise
        binding?.forgotPassword?.visibility = if (signInType == EndpointType.cloud) View.VISIBLE else View.INVISIBLE
        binding?.forgotPassword?.text = getString(R.string.Forgot_password)

        // Pairs the highlight string with a click listener and passes it to `makeLinks`, so only
        // that part of the forgot-password text navigates.
        binding?.forgotPassword?.makeLinks(
            Pair(getString(R.string.forgot_password_highlight), View.OnClickListener {
                val email = if(binding?.emailInput?.text!=null && binding?.emailInput?.text!!.isNotEmpty()) binding?.emailInput?.text!!.trim().toString() else ""
                (activity as LoginAct).replaceFragment(SignInPasswordResetFrg(email, Endpoint()), true)
            }
            )
        )

        binding?.continueBtt?.setOnClickListenerWithDebounce {
            validateEmailAndContinue()
        }

        // Only the `ACTION_DOWN` of Enter is consumed and triggers validation, so the key release
        // does not call it a second time. Other keys return false and typing works as usual.
        binding?.emailInput?.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                validateEmailAndContinue()
                true
            } else {
                false
            }
        }




    }

    private fun validateEmailAndContinue(){
        // The trimmed input is used for both the cloud and on-premise paths.
        val email = binding?.emailInput?.text?.trim().toString()

        if(signInType == EndpointType.cloud){
            //Validate email format is correct
            if(binding?.emailInput != null && binding?.emailInputLayout != null) {
                // Navigation happens only when `isEmailFormatCorrect` returns true for the input
                // and its layout.
                if (InputValidationUtils.isEmailFormatCorrect(
                        requireContext(),
                        binding!!.emailInput,
                        binding!!.emailInputLayout,
                        getString(R.string.toast_error_email_validation)
                    )
                ) {
                    // Hides the keyboard before the password screen replaces this one.
                    hideKeyboard()
                    (activity as LoginAct).replaceFragment(SignInPasswordFrg(email, Endpoint()), true)
                }
            }
        }
        else{
            // On-premise emails get no local format check here; the server lookup decides.
            validateEmailAndRetrieveEndpoints(email)
        }
    }

    private fun validateEmailAndRetrieveEndpoints(email: String){
        // The dialog is shown before the asynchronous call and dismissed first in the callback,
        // whatever the outcome.
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog()

        LoginController.sharedInstance().retrieveEndPoint(
            requireContext(), email
        ) { response ->
                    run {
                        loadingDialog.dismissDialog()
                        // Needs success and at least one endpoint. Three endpoints open
                        // `SignInEndpointFrg` to choose among them; exactly one goes straight to
                        // the password screen with it. A failure or an empty list shows
                        // `response.message` on the input instead.
                        if (response.isSuccess() && response.endpoints.isNotEmpty()) {
                            // `as?` makes navigation a no-op when the activity is gone or is not a
                            // `LoginAct` by the time the callback runs.
                            if (response.endpoints.size > 1) (activity as? LoginAct)?.replaceFragment(
                                SignInEndpointFrg(email, response.endpoints), true
                            )
                            else (activity as? LoginAct)?.replaceFragment(
                                SignInPasswordFrg(email, response.endpoints.first()), true
                            )
                        } else {
                            // With a null binding (view already destroyed), the error is silently
                            // dropped.
                            binding?.emailInputLayout?.error = response.message
                        }
                    }
                }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }
}
