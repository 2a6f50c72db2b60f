/*
 * Collects the password for an email and endpoint chosen earlier, signs in through the shared
 * LoginController and moves on to the next login screen. The view binding exists only between
 * onCreateView and onDestroyView, so every view access goes through the nullable binding and is
 * skipped when it is gone. The continue button and the Enter key both lead to validateAndSignIn,
 * which calls signIn only when the password is non-empty. On success the logged-in user is set and
 * the next screen depends on that user's rememberPwd, and on failure an alert shows the returned
 * error message.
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
import net.alvedor.repcamp.databinding.SignInPasswordFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.hideKeyboard
import net.alvedor.repcamp.utils.extensions.makeLinks
import net.alvedor.repcamp.utils.extensions.requestFocusAndShowKeyBoard
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * email and endpoint are fixed for this fragment and are passed unchanged to the login call and to
 * the reset screen.
 */
class SignInPasswordFrg(val email: String, val endpoint: Endpoint) : Fragment() {
    private var _binding: SignInPasswordFragmentBinding? = null
    private val binding get() = _binding

   override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignInPasswordFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.passwordInput?.let {
            it.requestFocusAndShowKeyBoard(requireActivity())
        }

        // The resource's first placeholder receives email and the second receives endpoint.web, so
        // the format string must keep that order.
        binding?.description?.text = String.format(getString(R.string.provide_pwd_for_account), email, endpoint.web)
        binding?.forgotPassword?.text = getString(R.string.Forgot_password)

        // Only the highlight text becomes a link, and tapping it casts the host activity to
        // LoginAct and shows the reset screen for the same email and endpoint.
        binding?.forgotPassword?.makeLinks(Pair(getString(R.string.forgot_password_highlight), View.OnClickListener {
            (activity as LoginAct).replaceFragment(SignInPasswordResetFrg(email, endpoint), true)
        }))

        binding?.continueBtt?.setOnClickListenerWithDebounce {
            validateAndSignIn()
        }

        binding?.passwordInput?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only ACTION_DOWN of Enter is acted on, so the matching ACTION_UP does not start
                // a second sign-in, and returning true consumes the key.
                if(event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    validateAndSignIn()
                    return true
                }

                // Every other key returns false, so normal typing still reaches the field.
                return false
            }
        })
    }

    private fun validateAndSignIn() {
        val pass = binding?.passwordInput?.text.toString()
        // An empty password does nothing and shows no message.
        if (pass.isNotEmpty()) {
            signIn(endpoint, email, pass)
        }
    }

    private fun signIn(endpoint: Endpoint, userName: String, password: String) {
        LoginController.sharedInstance()
            .login(requireContext(), endpoint, userName, password, true) { userLogin->
                if(userLogin.success) {
                    // A stored user with the returned GUID is preferred over the fresh login
                    // result, which is used only when no stored match is found.
                    val foundUser = LoginController.sharedInstance().findUser(userLogin.user.userGUID, true)
                    if (foundUser != null) {
                        LoginController.sharedInstance().setLoggedInUser(foundUser)
                    } else {
                        LoginController.sharedInstance().setLoggedInUser(userLogin.user)
                    }

                    // rememberPwd is checked on whichever user was just set, so an unknown setting
                    // asks the user first and any other value goes straight to the companies
                    // screen.
                    if (LoginController.sharedInstance().loggedInUser!!.rememberPwd == RememberPwd.unknown) {
                        (activity as LoginAct).replaceFragment(
                            SignInRememberPwdFrg(LoginController.sharedInstance().loggedInUser!!),
                            true
                        )
                    } else {
                        (activity as LoginAct).replaceFragment(
                            SignInCompaniesFrg(LoginController.sharedInstance().loggedInUser!!),
                            true
                        )
                    }

                    // After navigating, the keyboard is hidden and the field is emptied and
                    // unfocused, so the typed password does not remain in the view.
                    this.hideKeyboard()
                    binding?.passwordInput?.setText(null)
                    binding?.passwordInput?.clearFocus()
                } else {
                    // On failure the typed password is kept, so the user can correct it and retry.
                    GeneralUtils.showAlertDialog(requireContext(),
                        getString(R.string.Oops),
                        userLogin.errorMessage)
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets login callbacks that arrive after the view is gone fall
        // through their safe calls without touching views.
        _binding = null
    }
}
