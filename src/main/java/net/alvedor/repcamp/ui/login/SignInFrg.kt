/*
 * Serves as the first login screen, sending the user to a stored-user list, cloud or on-premise
 * email sign-in, the demo, or sign-up. Every route replaces this fragment through
 * `LoginAct.replaceFragment`. A one-time flag in shared preferences can send the user straight to
 * sign-up when the view is created. The stored-users button is shown only when `LoginController`
 * holds stored users.
 */
package net.alvedor.repcamp.ui.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.SignInFragmentBinding
import net.alvedor.repcamp.domain.supervis.EndpointType
import net.alvedor.repcamp.ui.login.demo.TryTheDemoFrg
import net.alvedor.repcamp.ui.login.signup.SignUpMainDataFrg
import net.alvedor.repcamp.ui.login.users.SignInUsersFrg
import net.alvedor.repcamp.utils.extensions.makeLinks
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

class SignInFrg: Fragment() {

    private var _binding: SignInFragmentBinding? = null

    private val binding get() = _binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SignInFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "signup_from_stepthrough" flag is reset to false before navigating, so the redirect
        // to sign-up happens once. `apply` writes the reset asynchronously.
        val sharedPreference = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        if(sharedPreference.getBoolean("signup_from_stepthrough",false)){
            sharedPreference.edit().putBoolean("signup_from_stepthrough",false).apply()
            (activity as LoginAct).replaceFragment(SignUpMainDataFrg(), true, null, true)
        }

        // `INVISIBLE` rather than `GONE` keeps the button's space in the layout when no users are
        // stored.
        binding?.signedUsersBtt?.visibility =  if(LoginController.sharedInstance().storedUsers.isEmpty()) View.INVISIBLE else View.VISIBLE
        binding?.signedUsersBtt?.setOnClickListenerWithDebounce {
            (activity as LoginAct).replaceFragment(SignInUsersFrg(), true, null, true)
        }
        // Cloud and on-premise open the same email fragment, and only the `EndpointType` passed in
        // differs.
        binding?.toCloudBtt?.setOnClickListenerWithDebounce {
            (activity as LoginAct).replaceFragment(
                SignInEmailFrg(EndpointType.cloud), true
            )
        }
        binding?.onPremiseBtt?.setOnClickListenerWithDebounce {
            (activity as LoginAct).replaceFragment(SignInEmailFrg(EndpointType.onPremise), true)
        }


        binding?.tryDemoBtt?.text = getString(R.string.try_the_demo)
        // The literal "demo" is paired as the clickable part of the `try_the_demo` string, so the
        // link depends on that word appearing in the text.
        binding?.tryDemoBtt?.makeLinks(
            Pair("demo", View.OnClickListener {
                (activity as LoginAct).replaceFragment(TryTheDemoFrg(), true)
            })
        )

        // The `sign_up_highlight` part of the not-a-member text opens the same sign-up screen as
        // the preference redirect.
        binding?.signUpBtt?.text = getString(R.string.text_not_member)
        binding?.signUpBtt?.makeLinks(
            Pair(getString(R.string.sign_up_highlight), View.OnClickListener {
                (activity as LoginAct).replaceFragment(SignUpMainDataFrg(), true, null, true)
            })
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding once the view is destroyed; later safe calls on `binding` then do
        // nothing.
        _binding = null
    }

}
