/*
 * Validates text typed into Material text fields and shows the outcome on their TextInputLayout.
 * Each check reads and trims the EditText's text. On failure it sets the given message as the
 * layout's error and hides the soft keyboard. On success it clears the error and disables the
 * error area. The clear-only helpers reset layouts without checking anything, and no state is kept
 * between calls.
 */
package net.alvedor.repcamp.utils

import android.content.Context
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

object InputValidationUtils {

        /**
         * Returns true when the trimmed text is non-empty and false when it is blank, so "   "
         * fails and shows the message.
         */
        fun isInputEmpty(context: Context, text: EditText, layout: TextInputLayout, message: String): Boolean {
            if (text.text.toString().trim().isEmpty()) {
                layout.error = message
                hideKeyboardFrom(context, text)
                return false
            } else {
                layout.setError(null)
                layout.isErrorEnabled = false
            }
            return true
        }

        fun isEmailFormatCorrect(context: Context, email: EditText, layout: TextInputLayout, message: String): Boolean {
            val emailInput = email.text.toString().trim()
            // Blank input is rejected before the pattern check, and Patterns.EMAIL_ADDRESS must
            // match the whole trimmed string.
            return if ((emailInput.isNotEmpty()) && Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
                layout.error = null
                layout.isErrorEnabled = false
                true
            } else {
                layout.error = message
                hideKeyboardFrom(context, email)
                false

            }
        }

        fun doPasswordsMatch(context: Context, password1: EditText, password2: EditText, layout: TextInputLayout, message: String): Boolean {
            val pw1 = password1.text.toString().trim()
            val pw2 = password2.text.toString().trim()
            // Both values are trimmed first, so "abc " and "abc" count as matching, and the error
            // goes only on the one layout passed in.
            return if (pw1 != pw2) {
                layout.error = message
                hideKeyboardFrom(context, password2)
                false
            } else {
                layout.error = null
                layout.isErrorEnabled = false
                true
            }

        }

        fun emptyLoginErrors(emailLayout: TextInputLayout, passwordLayout: TextInputLayout) {
            emailLayout.error = null
            emailLayout.isErrorEnabled = false
            passwordLayout.error = null
            passwordLayout.isErrorEnabled = false
        }

        fun passwordStrength(context: Context, password: EditText, layout: TextInputLayout, message: String): Boolean {
            val pwd = password.text.toString().trim()
            var uppercase = false
            for (letter in pwd.toCharArray()) if (Character.isUpperCase(letter)) uppercase = true

            // The password needs at least six characters and one uppercase letter, so "abcdef"
            // fails and "Abcdef" passes.
            if (pwd.length < 6 || !uppercase) {
                layout.error = message
                hideKeyboardFrom(context, password)
                return false
            } else {
                layout.error = null
                layout.isErrorEnabled = false
                return true
            }
        }

        fun emptyInput(inputLayout: TextInputLayout) {
            inputLayout.error = null
            inputLayout.isErrorEnabled = false
        }

        private fun hideKeyboardFrom(context: Context, view: View) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Flag 0 hides the keyboard for the window that holds the given view, without limiting
            // this to implicitly shown keyboards.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

}
