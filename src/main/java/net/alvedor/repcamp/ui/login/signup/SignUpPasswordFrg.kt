/*
 * Receives the SignUpUser built by the previous step and asks for a password twice. The first
 * entry is checked against the password rules before the two are compared. Only when both checks
 * pass is the password stored on that same user object, and the flow continues to
 * SignUpConfirmDataFrg through LoginAct. The binding is nullable, created in onCreateView and
 * cleared in onDestroyView.
 */
package net.alvedor.repcamp.ui.login.signup

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.SignUpUser
import net.alvedor.repcamp.databinding.SignUpPasswordFragmentBinding
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.utils.extensions.PasswordDifficulty
import net.alvedor.repcamp.utils.extensions.isValidPassword
import net.alvedor.repcamp.utils.extensions.requestFocusAndShowKeyBoard
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * This user is changed in place here and then handed on to the next screen.
 */
class SignUpPasswordFrg(val user: SignUpUser) : Fragment() {

    private var _binding: SignUpPasswordFragmentBinding? = null
    private val binding get() = _binding

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = SignUpPasswordFragmentBinding.inflate(
                inflater,
                container,
                false
        )

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            // The first password field gets focus and the keyboard when the view appears.
            requestFocusAndShowKeyBoard(it.password, requireActivity())
        }

        binding?.continueBtt?.setOnClickListenerWithDebounce {
            validateData()
        }

        // Enter on the repeat field submits, and only its ACTION_DOWN counts, so one press
        // validates once.
        binding?.repeatPassword?.setOnKeyListener { _, keyCode, keyEvent ->
            if ((keyEvent.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                validateData()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
    }

    /**
     * The match is tested only after the password passes the rules. While the first password
     * fails, the repeat field's error is neither set nor cleared.
     */
    private fun validateData() {
        val password = binding?.password?.text.toString()
        val repeatPassword = binding?.repeatPassword?.text.toString()

        when {

            // The named difficulty and the value 8 are both passed to isValidPassword.
            !password.isValidPassword(
                PasswordDifficulty.atLeastOneLowerAlphabetOneUpperAlphabetOneNumberOneSpecialCharacter,
                8
            ) -> {
                binding?.passwordLayout?.error =
                        getString(R.string.Password_does_not_meet_requirements)
            }

            else -> {
                binding?.passwordLayout?.error = null
                binding?.passwordLayout?.isErrorEnabled = false

                // Exact comparison without trimming, so a trailing space in one field makes them
                // differ.
                if (password != repeatPassword) {
                    binding?.repeatPasswordLayout?.error =
                            getString(R.string.error_password_match)
                } else {
                    binding?.repeatPasswordLayout?.error = null
                    binding?.repeatPasswordLayout?.isErrorEnabled = false

                    // The password goes onto the same instance that already holds the names set
                    // earlier.
                    user.password = password
                    (activity as LoginAct).replaceFragment(SignUpConfirmDataFrg(user), true)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed views be released.
        _binding = null
    }
}
