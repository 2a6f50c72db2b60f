/*
 * Shows the users that LoginController has stored as a list. Tapping one signs in with a password
 * read from encrypted shared preferences, or opens the password screen when none is usable. A long
 * press removes a user after confirmation and reloads the list. Once no stored users remain,
 * loadData switches to SignInFrg and clears the back stack. After a successful login, the user's
 * rememberPwd value decides whether the remember-password screen or the company list comes next.
 */
package net.alvedor.repcamp.ui.login.users

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.SignInUsersFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.domain.supervis.RepCampAPIError
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.SignInFrg
import net.alvedor.repcamp.ui.login.SignInPasswordFrg
import net.alvedor.repcamp.ui.login.SignInRememberPwdFrg
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.ui.login.users.adapter.SignedUsersAdapter
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class SignInUsersFrg : Fragment() {

    private var _binding: SignInUsersFragmentBinding? = null
    /**
     * Is null outside the span from onCreateView to onDestroyView. Callers use ?. so late calls
     * simply do nothing.
     */
    private val binding get() = _binding

    /**
     * loadData replaces this list, and the click handlers index it by row position. It must
     * therefore be the same list the current adapter was built from.
     */
    var users = arrayListOf<User>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignInUsersFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The included header view returns to SignInFrg and clears the back stack.
        binding?.include?.root?.setOnClickListenerWithDebounce {
            (activity as LoginAct).replaceFragment(SignInFrg(), clearBackStack = true)
        }

        binding?.list?.setOnItemClickListener { parent, view, position, id ->
            val user = users[position]
            val keyChain = AppDelegate.encryptedSharedPreferences
            // The password key is built from the endpoint's web value and the email, passed to
            // separateTextBy with "/". It must match the key the password was saved under.
            val pwdKeyword = separateTextBy(user.targetEndpoint.web, user.email, "/")
            val storedPwd = keyChain.getString(pwdKeyword, "")
            // Auto sign-in needs rememberPwd == yes and a stored value that is neither null nor
            // empty. A missing entry falls through to the password screen.
            if (user.rememberPwd == RememberPwd.yes && !storedPwd.isNullOrEmpty()) {
                signIn(user.targetEndpoint, user.email, storedPwd)
            } else
                (activity as LoginAct).replaceFragment(
                    SignInPasswordFrg(user.email, user.targetEndpoint),
                    clearBackStack = true
                )
        }

        binding?.list?.setOnItemLongClickListener { parent, view, position, id ->
            val dialog = CustomAlertDialog(requireContext())
            dialog.setTitle(getString(R.string.Are_You_Sure))
            dialog.setMessage(getString(R.string.This_action_will_remove_user))
            dialog.cancelButton(getString(R.string.Cancel)) { }
            // Removes the user by GUID, then reloads. If that was the last user, loadData
            // navigates away to SignInFrg.
            dialog.negativeButton(getString(R.string.Remove)) {
                LoginController.sharedInstance().wipeUser(users[position].userGUID)
                loadData()
            }
            dialog.show()
            return@setOnItemLongClickListener true
        }
        loadData()
    }

    internal fun loadData() {
        // Reloads from LoginController each time, so removals made through wipeUser show up here.
        users = LoginController.sharedInstance().storedUsers
        if (users.isEmpty()) {
            (activity as LoginAct).replaceFragment(SignInFrg(), clearBackStack = true)
        } else {
            // A new adapter is built on every load instead of notifying the old one.
            binding?.list?.adapter = SignedUsersAdapter(requireContext(), users)
        }
    }

    private fun signIn(
        endpoint: Endpoint,
        userName: String,
        password: String
    ) {
        // Without a password there is nothing to send, so the user is routed to enter one.
        if (password.isEmpty()) {
            (activity as LoginAct).replaceFragment(
                SignInPasswordFrg(userName, endpoint),
                true
            )
            return
        }
        LoginController.sharedInstance().login(
            requireContext(), endpoint,
            userName, password,
            true
        ) { userLogin ->
            if (userLogin.success) {
                // Prefers the locally stored record matched by GUID, so its saved rememberPwd
                // value decides the next screen. The user returned by the login result is the
                // fallback.
                val storedUser = LoginController.sharedInstance().findUser(
                    userLogin.user.userGUID,
                    true
                )

                if (storedUser != null)
                    LoginController.sharedInstance().setLoggedInUser(storedUser)
                else
                    LoginController.sharedInstance().setLoggedInUser(userLogin.user)

                // loggedInUser was set just above, so the !! calls expect it to be non-null. An
                // unknown rememberPwd asks whether to store the password; any other value goes
                // straight to company selection.
                if (LoginController.sharedInstance().loggedInUser!!.rememberPwd == RememberPwd.unknown)
                    (activity as LoginAct).replaceFragment(
                        SignInRememberPwdFrg(LoginController.sharedInstance().loggedInUser!!),
                        true
                    )
                else
                    (activity as LoginAct).replaceFragment(
                        SignInCompaniesFrg(LoginController.sharedInstance().loggedInUser!!),
                        true
                    )
            } else if (userLogin.errorCode == RepCampAPIError.incorrectPassword) {
                // A rejected stored password gets its own dialog, which offers to open the
                // password screen for a new one.
                val dialog = CustomAlertDialog(requireContext())
                dialog.setTitle(getString(R.string.Oops))
                dialog.setMessage(getString(R.string.It_seems_that_the_password_has_changed))
                dialog.cancelButton(getString(R.string.Cancel)) { }
                dialog.positiveButton(getString(R.string.Enter_password)) {
                    (activity as LoginAct).replaceFragment(
                        SignInPasswordFrg(userName, endpoint),
                        true
                    )
                }
                dialog.show()
            } else {
                // Any other failure shows the result's errorMessage in a general alert.
                GeneralUtils.showAlertDialog(
                    requireContext(), getString(R.string.Oops),
                    userLogin.errorMessage
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding to the destroyed view hierarchy, since the fragment can outlive its
        // view.
        _binding = null
    }
}
