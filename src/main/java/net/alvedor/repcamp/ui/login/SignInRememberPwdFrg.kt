/*
 * Asks a user whose rememberPwd setting is still unknown whether to sign in automatically, showing
 * the user's avatar, name and email. The user object comes in through the constructor and is also
 * passed on to the companies screen. Pressing continue stores the checkbox state for that user
 * through LoginController and then replaces this screen with the companies screen. The binding is
 * cleared in onDestroyView, so view access is guarded by null checks.
 */
package net.alvedor.repcamp.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.databinding.SignInRememberPwdFragmentBinding
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce
import java.io.IOException
import java.net.MalformedURLException

class SignInRememberPwdFrg(val user: User) : Fragment() {
    private var _binding: SignInRememberPwdFragmentBinding? = null
    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignInRememberPwdFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (binding?.userAvatar != null) {
            // Avatar loading runs only while the view exists, and a failure is printed without
            // stopping the rest of the setup.
            try {
                ImageUtils.loadImage(
                    requireContext(),
                    user.imageUri,
                    R.drawable.user_profile_placeholder,
                    binding!!.userAvatar!!, true
                )
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        binding?.userName?.text = user.getName()
        binding?.userEmail?.text = user.email

        binding?.continueBtt?.setOnClickListenerWithDebounce {
            // The choice is saved only when the checkbox exists, but navigation happens either
            // way, so without it the stored setting is left unchanged.
            if (binding != null) {
                if (binding!!.signInAutomaticallyCheck != null) {
                    val shouldRememberPwd = binding!!.signInAutomaticallyCheck!!.isChecked
                    LoginController.sharedInstance().setShouldRememberPwd(user, shouldRememberPwd)
                }
            }
            (activity as LoginAct).replaceFragment(SignInCompaniesFrg(user), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released with the view so the fragment holds no reference to destroyed
        // views.
        _binding = null
    }
}
