/*
 * Lists the demo accounts and signs in as the one the user taps. Once the view exists, demo users
 * are fetched through LoginController on the main coroutine scope, and an adapter that reports
 * clicks back to this fragment is attached. A click logs in with that user's credentials against a
 * default Endpoint. On success the logged-in user is set, remember-password is turned on and the
 * company sign-in screen is pushed; on failure an alert is shown. The binding exists only between
 * onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.login.demo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.TryTheDemoFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.ui.login.demo.adapter.DemoProfilesAdapter
import net.alvedor.repcamp.ui.notes.list.adapter.OnItemClickEvents
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.api.services.DemoUser

class TryTheDemoFrg : Fragment(), OnItemClickEvents {

    private var _binding: TryTheDemoFragmentBinding? = null
    /**
     * Nullable so that code running after onDestroyView gets null instead of a stale view.
     */
    private val binding get() = _binding
    /**
     * Click positions index into this list, so it must be the same list the adapter displays.
     */
    private var demoUsers: ArrayList<DemoUser> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = TryTheDemoFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    private fun loadData() {
        MainScope().launch {
            demoUsers = LoginController.sharedInstance().getAllDemoUsers(requireContext())
            // The ?. on binding skips attaching the adapter if the view was destroyed before the
            // fetch returned.
            binding?.list?.adapter = DemoProfilesAdapter(requireContext(), demoUsers, this@TryTheDemoFrg)
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        val user = demoUsers[position]
        LoginController.sharedInstance().login(requireContext(), Endpoint(), user.username, user.password) { userLogin ->
            if (userLogin.success) {
                // Prefers the stored user found by GUID with pull = true, and falls back to the
                // user in the login response when none is found.
                LoginController.sharedInstance().loggedInUser = LoginController.sharedInstance().findUser(userLogin.user.userGUID, pull = true) ?: userLogin.user
                // Saves the remember-password choice through the controller and also sets it on
                // the in-memory user.
                LoginController.sharedInstance().setShouldRememberPwd(LoginController.sharedInstance().loggedInUser!!,true)
                LoginController.sharedInstance().loggedInUser!!.rememberPwd = RememberPwd.yes
                (activity as? LoginAct)?.replaceFragment(fragment = SignInCompaniesFrg(user = LoginController.sharedInstance().loggedInUser!!), addToBackStack = true)
            } else {
                // The callback may run after the fragment has detached, so the alert is shown only
                // while a context exists.
                context?.let { ctx ->
                    GeneralUtils.showAlertDialog(context = ctx, title = ctx.getString(R.string.Oops), message = userLogin.errorMessage)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }
}
