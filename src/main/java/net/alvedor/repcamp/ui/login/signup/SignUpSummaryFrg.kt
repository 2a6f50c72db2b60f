/*
 * Final sign-up screen with three actions: open the admin console web login with the new email
 * ready to recover, sign in with the credentials entered during sign-up, or write a support email.
 * Sign-in goes through the LoginController singleton. On success it prefers the locally stored
 * user record over the one the login returned and applies the remember-password choice. It then
 * clears the back stack and shows the companies fragment. On failure it shows the returned error.
 * Both buttons use debounced click listeners, which guards against repeated taps starting the
 * action twice.
 */
package net.alvedor.repcamp.ui.login.signup

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SignUpUser
import net.alvedor.repcamp.databinding.SignUpSummaryFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.makeLinks
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class SignUpSummaryFrg(val user: SignUpUser) : Fragment() {

    private var _binding: SignUpSummaryFragmentBinding? = null
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignUpSummaryFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.adminConsoleBtt?.setOnClickListenerWithDebounce {
            //Admin Console: web login page with the email address to recover
            GeneralUtils.openWebURL(requireContext(), (Endpoint().web + "/login?recover_email=" + Uri.encode(user.email)))
        }

        binding?.signInBtt?.setOnClickListenerWithDebounce {
           // The email and password are the ones stored on SignUpUser during sign-up.
           signIn(Endpoint(), user.email, user.password)
        }

        // The Contact_support text is paired with a handler that calls contactSupport.
        binding?.support?.makeLinks(
            Pair(getString(R.string.Contact_support), View.OnClickListener {
                contactSupport()
            })
        )
    }

    private fun signIn(endpoint: Endpoint, userName: String, password: String){
        LoginController.sharedInstance().login(requireContext(), endpoint, userName, password, true) { userLogin ->
            if(userLogin.success){
                // The user is looked up by GUID; a stored record wins, and the user object from
                // the login response is only the fallback.
                val userDB = LoginController.sharedInstance().findUser(userLogin.user.userGUID, true)
                if(userDB != null) {
                    LoginController.sharedInstance().setLoggedInUser(userDB)
                } else {
                    LoginController.sharedInstance().setLoggedInUser(userLogin.user)
                }
                // The !! relies on setLoggedInUser having just filled loggedInUser in one of the
                // two branches above.
                LoginController.sharedInstance().setShouldRememberPwd(LoginController.sharedInstance().loggedInUser!!, user.shouldRememberPwd)
                // The boolean choice is also written to the user object as the RememberPwd enum.
                LoginController.sharedInstance().loggedInUser!!.rememberPwd = if(user.shouldRememberPwd) RememberPwd.yes else RememberPwd.no


                // Every back stack entry is cleared before the companies fragment is pushed.
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

                val companiesFrg = SignInCompaniesFrg(LoginController.sharedInstance().loggedInUser!!)
                (activity as LoginAct).replaceFragment(companiesFrg, true)
            } else {
                GeneralUtils.showAlertDialog(requireContext(), getString(R.string.Oops), userLogin.errorMessage)
            }
        }
    }

    private fun contactSupport(){
        // The loading dialog covers only building the email and is dismissed as soon as sendEmail
        // returns.
        val loading = LoadingDialog(requireContext())
        loading.startLoadingDialog()

        // If the key is missing, the default gives an empty string, and the recipient list then
        // holds that empty address.
        val email = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).getString("email_repcamp_support", "")!!
        // The subject is the help string, a space, the company name and a colon; for a company
        // named Acme it ends with " Acme: ".
        val subject = getString(R.string.request_help_email_subject) + " " + user.newCompany.name + ": "

        // Leading blank lines leave space for the user's own message above the App Info block.
        var body = "\n\n"
        body += "\n"
        body += "\nApp Info"
        body += "\n-----------------------------------------"
        body += "\n" + user.newCompany.name
        body += "\n" + user.email
        body += "\n App Version: 2.2"
        // Only a return value of 1 reports Tablet; any other value reports Phone.
        body += "\n Device: " + (if(GeneralUtils.isDeviceATablet() == 1) "Tablet" else "Phone") + " - " + Build.MANUFACTURER
        body += "\n Android: " + Build.VERSION.RELEASE

        GeneralUtils.sendEmail(requireContext(), arrayListOf(email), emailSubject = subject, textToSend = body)


        loading.dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here keeps the fragment from holding a destroyed view.
        _binding = null
    }


}
