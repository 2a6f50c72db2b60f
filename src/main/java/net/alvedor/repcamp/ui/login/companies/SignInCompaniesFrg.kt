/*
 * Shows the user's avatar, name and endpoint, then lists the user's companies followed by pending
 * invitations, and handles a tap on a row. loadData asks SignUpController.validate for the account
 * state, rebuilds data from LoginController's stored companies, appends one Company per invite and
 * sets a new CompaniesAdapter. Tapping an invitation accepts it, logs in again and reloads.
 * Tapping a company checks mobile access, stores it as the logged-in company, saves its guid and
 * opens MainActivity when its status is 1. The click handler indexes data by row position, so the
 * adapter must always be built from that same list.
 */
package net.alvedor.repcamp.ui.login.companies

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.io.IOException
import java.net.MalformedURLException
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SignUpController
import net.alvedor.repcamp.api.services.UserLogin
import net.alvedor.repcamp.databinding.SignInCompaniesFragmentBinding
import net.alvedor.repcamp.domain.supervis.Company
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.EndpointType
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.login.companies.adapter.CompaniesAdapter
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.ImageUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy

/**
 * The user given here supplies the avatar, name, endpoint, email and guid used by every step
 * below.
 */
class SignInCompaniesFrg(val user: User) : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the safe-call accesses below skip UI
     * updates while it is null.
     */
    private var _binding: SignInCompaniesFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Replaced as a whole on each loadData; a row position in the list is the index into this
     * list.
     */
    var data = ArrayList<Company>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignInCompaniesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // A malformed URI or I/O failure is only printed, and the rest of the header still
            // fills in.
            ImageUtils.loadImage(
                requireContext(),
                user.imageUri,
                R.drawable.user_profile_placeholder,
                binding!!.userAvatar,
                true
            )
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        binding?.userName?.text = user.getName()
        // Cloud endpoints show their name; any other type shows its web address.
        binding?.endpoint?.text =
            if (user.targetEndpoint.type == EndpointType.cloud) user.targetEndpoint.name
            else user.targetEndpoint.web

        binding?.list?.setOnItemClickListener { parent, view, position, id ->
            val prefs = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
            val company = data[position]
            // A non-empty invitationLink marks a pending invitation rather than a company the user
            // can enter.
            if (company.invitationLink.isNotEmpty()) {
                val dialog = LoadingDialog(requireContext())
                dialog.startLoadingDialog()
                SignUpController.acceptInvite(requireContext(), company.getInvitation()) { success: Boolean ->
                    if (success) {
                        // After an invite is accepted, the user logs in again with the saved email
                        // and password (kept in the encrypted preferences, not on the user row) so
                        // the new company can be listed. The loading dialog stays open until this
                        // login answers.
                        val password = AppDelegate.encryptedSharedPreferences.getString(separateTextBy(user.targetEndpoint.web, user.email, "/"), "") ?: ""
                        LoginController.sharedInstance().login(requireContext(), user.targetEndpoint, user.email, password, false) { userLogin: UserLogin ->
                            dialog.dismissDialog()
                            if (userLogin.success) {
                                loadData()
                                // Detaching and then attaching the fragment recreates its view, so
                                // onCreateView and onViewCreated run again and rebind the header
                                // and the list.
                                parentFragmentManager.beginTransaction().detach(this@SignInCompaniesFrg).commit()
                                parentFragmentManager.beginTransaction().attach(this@SignInCompaniesFrg).commit()
                            } else {
                                Toast.makeText(requireContext(), getString(R.string.toast_error_invitation), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        // On a failed accept, the dialog is closed here because no login follows.
                        dialog.dismissDialog()
                        Toast.makeText(requireContext(), getString(R.string.toast_error_invitation), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Without mobile access, an alert is shown and the handler returns before anything
                // is stored or opened.
                if (!LoginController.sharedInstance().hasMobileAccess(data[position])) {
                    GeneralUtils.showAlertDialog(
                        requireContext(),
                        getString(R.string.Oops),
                        getString(R.string.You_dont_seam_to_have_mobile_access)
                    )
                    return@setOnItemClickListener
                }

                // The company is stored as logged in first, and the status check below reads it
                // back from LoginController.
                LoginController.sharedInstance().setLoggedInCompany(data[position])
                // Loading end user Forms & Products Permissions
                LoginController.sharedInstance().loadPermissions()
                LoginController.sharedInstance().proceedToApp(
                    requireContext(),
                    user,
                    data[position]
                )

                // Saving last signed in company user guid
                prefs.edit().putString(
                    "last_company_guid_signed_in",
                    data[position].companyUserGUID
                ).apply()

                // Only a logged in company with status 1 may proceed
                val loggedInCompany = LoginController.sharedInstance().loggedInCompany
                // For example, status 1 opens MainActivity with the slide animation. Any other
                // status, or no logged-in company, shows the E0006 alert, and the company and
                // saved guid stay as set above.
                if (loggedInCompany != null && loggedInCompany.status.toInt() == 1) {
                    // here we can proceed to main activity
                    val intent = Intent(requireContext(), MainActivity::class.java)
                    requireActivity().startActivity(intent)
                    requireActivity().overridePendingTransition(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                    )
                } else {
                    GeneralUtils.showAlertDialog(
                        requireContext(),
                        getString(R.string.Oops),
                        getString(R.string.E0006)
                    )
                }
            }
        }

        loadData()
    }

    fun loadData() {
        // Load companies of user
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog()
        SignUpController.validate(requireContext(), user.email, user.targetEndpoint) { step, signUpUser, message ->
            loadingDialog.dismissDialog()
            // Starting from a fresh list keeps invite rows from earlier loads from piling up. For
            // example, 3 stored companies and 2 invites give 5 rows, with the invites at positions
            // 3 and 4.
            data = LoginController.sharedInstance().getUserCompanies(user.userGUID, true)
            if (signUpUser != null) {
                signUpUser.invites.forEach {
                    data.add(Company(it))
                }
            }
            // A new adapter is set on every load instead of notifying the old one of changes.
            binding?.list?.adapter = CompaniesAdapter(requireContext(), data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view.
        _binding = null
    }

}
