/*
 * Shows the signed-in user's settings screen. It displays account and server details from
 * LoginController and the private preferences file, and offers controls that save local
 * preferences, compose a support email, manage the default technician signature and start a full
 * or media-only resynchronization. onViewCreated opens the preferences file, then fillViews fills
 * the fields and initListeners wires the handlers; both read sharedPreferences, which is only
 * assigned there. Destructive resyncs go through a password dialog whose text must match the
 * password stored in encrypted preferences before SynchroController is called. Signature changes
 * come back through the DefaultSignatureDelegate callback, which rebuilds the screen by detaching
 * and reattaching the fragment.
 */
package net.alvedor.repcamp.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.MainActivity
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.LimitSize
import net.alvedor.repcamp.api.SyncItem
import net.alvedor.repcamp.api.SynchroController
import net.alvedor.repcamp.api.services.FilesAndMedia
import net.alvedor.repcamp.api.services.Logger
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SettingsController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.SettingsFragmentBinding
import net.alvedor.repcamp.db.CompanyDB
import net.alvedor.repcamp.db.repositories.MediaRepository
import net.alvedor.repcamp.domain.company.IntegrationType
import net.alvedor.repcamp.domain.company.LOCAL_SETTINGS
import net.alvedor.repcamp.domain.company.LogLevel
import net.alvedor.repcamp.domain.company.UserSettings
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.synchro.SynchFrg
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.separateTextBy
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * Implements DefaultSignatureDelegate so the signature dialog opened from this screen can ask it
 * to refresh through shouldReloadSettings.
 */
class SettingsFrg: Fragment(), SettingsTechnicianDefaultSignatureFrg.DefaultSignatureDelegate {
    /**
     * Non-null only between onCreateView and onDestroyView; the getter stays nullable, so every
     * binding?. call below does nothing once the view is gone.
     */
    private var _binding: SettingsFragmentBinding? = null
    private val binding get() = _binding

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = SettingsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The endpoint and sync_all_media keys read below all live in this private file,
        // so renaming it loses those stored values.
        sharedPreferences = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        val activity = activity as MainActivity
        activity.supportActionBar?.title = getString(R.string.action_settings)

        fillViews()
        initListeners()
    }


    private fun fillViews() {
        binding?.goToSyncParamsBtt?.visibility = View.GONE

        binding?.title1?.text = getString(R.string.General_Information).uppercase()
        binding?.title2?.text = getString(R.string.Data_Synchronization).uppercase()
        binding?.title3?.text = getString(R.string.Support).uppercase()

        binding?.company?.text = LoginController.sharedInstance().loggedInCompanyName
        // The !! calls throw if no user is signed in, so this screen must only be shown after
        // login.
        binding?.repName?.text = separateTextBy(LoginController.sharedInstance().loggedInUser!!.firstName,LoginController.sharedInstance().loggedInUser!!.lastName,"")
        binding?.aKA?.text = LoginController.sharedInstance().loggedInCompany?.repAlias
        binding?.repEmail?.text = LoginController.sharedInstance().loggedInUser?.email
        binding?.repId?.text = LoginController.sharedInstance().loggedInCompany?.erpId
        // Set before initListeners attaches the change listener, so this initial value is not
        // written back through SettingsController.
        binding?.rememberPwd?.isChecked = LoginController.sharedInstance().loggedInUser?.rememberPwd == RememberPwd.yes

        // A missing key shows an empty field rather than failing.
        binding?.webUrl?.text = sharedPreferences.getString("endpoint-web","")
        binding?.apiUrl?.text = sharedPreferences.getString("endpoint-api","")

        // When the company has no last-sync date, the elvis falls back to empty text; otherwise
        // the date is formatted in the device's local time zone.
        binding?.syncDate?.text = LoginController.sharedInstance().loggedInCompany?.serverDateLastSync?.let {
            dateToString(it, DateFormat.humanReadableComplete.format, TimeZoneType.local)
        } ?: ""

        // Defaults to unchecked when never stored. As with rememberPwd, setting it before the
        // listener exists avoids an immediate write of the same value.
        binding?.syncAlllMedia?.isChecked = sharedPreferences.getBoolean("sync_all_media", false)


        // The same version literal is repeated in the support email body, so both places must
        // change together.
        binding?.appVersion?.text = "2.2"
        binding?.dataBaseVersion?.text  = CompanyDB.DATA_BASE_VERSION.toString()

    }


    fun initListeners() {
        binding?.goToSyncParamsBtt?.setOnClickListenerWithDebounce {
            val text = "Should go to sync params"
            CustomToast.make(requireContext(), text)
        }

        binding?.contactsOrder?.setOnClickListenerWithDebounce {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(getString(R.string.Contacts_sort_order))

            val sequences = arrayOf(getString(R.string.first_comma_last), getString(R.string.last_comma_first))


            // which is the index into sequences: 0 stores "first_comma_last" and 1 stores
            // "last_comma_first" under the sort-order key. The toast is shown after either choice.
            builder.setItems(sequences) { dialog, which ->
                when (which) {
                    0 ->  sharedPreferences.edit().putString(LOCAL_SETTINGS.CONTACTS_SORT_ORDER.stringValue, "first_comma_last").apply()
                    1 -> sharedPreferences.edit().putString(LOCAL_SETTINGS.CONTACTS_SORT_ORDER.stringValue, "last_comma_first").apply()
                }
                CustomToast.make(requireContext(), getString(R.string.Setting_updated_successfully))
            }

            // The dialog is created first so its window background can be set before show.
            builder.create().apply {
                window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
                show()
            }
        }

        binding?.contactsDisplayOrder?.setOnClickListenerWithDebounce {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(getString(R.string.Contacts_display_order))

            val sequences = arrayOf(getString(R.string.first_comma_last), getString(R.string.last_comma_first))

            // Same two choices as the sort-order dialog, but stored under the separate
            // display-order key.
            builder.setItems(sequences) { dialog, which ->
                when (which) {
                    0 ->  sharedPreferences.edit().putString(LOCAL_SETTINGS.CONTACTS_DISPLAY_ORDER.stringValue, "first_comma_last").apply()
                    1 -> sharedPreferences.edit().putString(LOCAL_SETTINGS.CONTACTS_DISPLAY_ORDER.stringValue, "last_comma_first").apply()
                }
                CustomToast.make(requireContext(), getString(R.string.Setting_updated_successfully))
            }

            builder.create().apply {
                window?.setBackgroundDrawableResource(R.drawable.rounded_background_color_with_10dp_radius)
                show()
            }

        }


        binding?.contact?.setOnClickListenerWithDebounce {
            // The support address depends on the integration type; the ERP code line further down
            // is added only for IntegrationType.alvedor.
            val email = if(UserSettings.integrationType() == IntegrationType.alvedor){
                "support@provider-one.example"
            }else{
                "support@provider-two.example"
            }
            // Both !! calls throw if the company or user session is missing when the button is
            // tapped.
            val company = LoginController.sharedInstance().loggedInCompany!!
            val user = LoginController.sharedInstance().loggedInUser!!
            val subject = getString(R.string.request_help_email_subject) + " ${company.name}: "
            // The body opens with two blank lines, then the help text, then a block of app and
            // device details under an "App Info" rule.
            var body = "\n\n" + getString(R.string.request_help_email_body)
            body += "\n"
            body += "\n" + "App Info"
            body += "\n-----------------------------------------"
            body += "\n" + company.name
            body += "\n" + user.email
            body += "\n" + " App Version: 2.2"
            body += "\n" + " Data Base Version: " + CompanyDB.DATA_BASE_VERSION
            // isDeviceATablet returns an Int: 1 labels the device "Tablet" and any other value
            // labels it "Phone".
            body += "\n" + " Device: " + (if(GeneralUtils.isDeviceATablet() == 1) "Tablet" else "Phone") + " - " + Build.MANUFACTURER
            body += "\n" + " Android: " + Build.VERSION.RELEASE
            // The "Updated:" line is left out entirely when the company has never synced.
            company.serverDateLastSync?.let { serverDateLastSync ->
                body += "\n" + " Updated: " + dateToString(serverDateLastSync, DateFormat.humanReadableComplete.format, TimeZoneType.local)
            }

            if(UserSettings.integrationType() == IntegrationType.alvedor){
                body += "\n" + "ERP Code: " + company.erpId
            }

            // The recipient list holds the single address chosen at the top of this handler.
            GeneralUtils.sendEmail(requireContext(), arrayListOf(email), emailSubject = subject, textToSend = body)
        }

        // Read once, when the listeners are wired. The label and the click branch both use this
        // snapshot, so after a change the screen must be rebuilt (reloadView) to reflect it.
        val defaultTechSignature = WorkOrderController.sharedInstance().getDefaultTechSignature()

        binding?.defaultSignature?.text = if(defaultTechSignature != null){
            getString(R.string.Remove_default_signature)
        }else{
            getString(R.string.Set_default_technician_signature)
        }

        // Removal asks for confirmation in deleteSignature. Setting opens a dialog fragment that
        // reports back through shouldReloadSettings.
        binding?.defaultSignature?.setOnClickListenerWithDebounce {
            if(defaultTechSignature != null){
                //remove
                deleteSignature()
            }else{
                //set
                SettingsTechnicianDefaultSignatureFrg(this).show(parentFragmentManager.beginTransaction(), SettingsTechnicianDefaultSignatureFrg.TAG)
            }

        }

        binding?.fullSync?.setOnClickListenerWithDebounce {
            // requestAFullSynchronization returns a Boolean. True leads to the password prompt;
            // false shows a dialog saying pending items must sync first, and its positive button
            // opens SynchFrg instead.
            if((SynchroController.sharedInstance() as SynchroController).requestAFullSynchronization()){
                val dialogPin = CustomAlertDialog(requireContext())
                dialogPin.setTitle(getString(R.string.Read_Carefully))
                dialogPin.setMessage(getString(R.string.If_you_continue_with_this_action_all_data_will_be_removed))
                dialogPin.showInput(true)
                // Not cancellable, so only the buttons or Enter close the prompt.
                dialogPin.setCancelable(false)

                // Enter on the password field confirms the action
                dialogPin.input.setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        startSynchro(dialogPin.input.text.toString())
                        // The Enter path dismisses the dialog itself after starting the password
                        // check.
                        dialogPin.dismiss()
                        true
                    } else {
                        false
                    }
                }


                // The cancel handler is empty: declining leaves all local data untouched.
                dialogPin.cancelButton(getString(R.string.Cancel)) {}
                dialogPin.positiveButton(getString(R.string.Synchronize)) {
                    startSynchro(dialogPin.input.text.toString())
                }
                dialogPin.show()
            }else{
                val dialogPin = CustomAlertDialog(requireContext())
                dialogPin.setTitle(getString(R.string.Oops))
                dialogPin.setMessage(getString(R.string.There_are_items_that_need_to_be_synch_first))
                dialogPin.setCancelable(false)
                dialogPin.cancelButton(getString(R.string.Cancel)) {}
                dialogPin.positiveButton(getString(R.string.Synchronize)) {
                    val frg = SynchFrg()
                    val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()
                    frg.show(transaction, SynchFrg.TAG)
                }
                dialogPin.show()
            }
        }

        binding?.fullSyncImages?.setOnClickListenerWithDebounce {
            // Same gate and pending-items dialog as full sync, but a correct password leads to
            // startImagesSynchro, which clears media only.
            if((SynchroController.sharedInstance() as SynchroController).requestAFullSynchronization()){
                val dialogPin = CustomAlertDialog(requireContext())
                dialogPin.setTitle(getString(R.string.Read_Carefully))
                dialogPin.setMessage(getString(R.string.All_images_will_be_removed_locally_and_a_synch_will_be_required))
                dialogPin.showInput(true)
                dialogPin.setCancelable(false)

                // Enter on the password field confirms the action
                dialogPin.input.setOnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        startImagesSynchro(dialogPin.input.text.toString())
                        dialogPin.dismiss()
                        true
                    } else {
                        false
                    }
                }


                dialogPin.cancelButton(getString(R.string.Cancel)) {}
                dialogPin.positiveButton(getString(R.string.Synchronize)) {
                    startImagesSynchro(dialogPin.input.text.toString())
                }
                dialogPin.show()
            }else{
                val dialogPin = CustomAlertDialog(requireContext())
                dialogPin.setTitle(getString(R.string.Oops))
                dialogPin.setMessage(getString(R.string.There_are_items_that_need_to_be_synch_first))
                dialogPin.setCancelable(false)
                dialogPin.cancelButton(getString(R.string.Cancel)) {}
                dialogPin.positiveButton(getString(R.string.Synchronize)) {
                    val frg = SynchFrg()
                    val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()
                    frg.show(transaction, SynchFrg.TAG)
                }
                dialogPin.show()
            }
        }






        binding?.resetPass?.setOnClickListenerWithDebounce {
            // The signed-in endpoint's web address (a default server base when none is stored),
            // then the recovery path.
            val url = "${sharedPreferences.getString("endpoint-web", "https://app.provider-two.example")}/sales/recover"
            GeneralUtils.openWebURL(requireContext(), url)
        }
        binding?.privacy?.setOnClickListenerWithDebounce {
            GeneralUtils.openWebURL(requireContext(), "https://www.provider-two.example/terms?view=app")
        }

        // Every toggle is persisted right away with apply, which writes to disk asynchronously.
        binding?.syncAlllMedia?.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("sync_all_media", isChecked).apply()
        }

        // Stored per user GUID through SettingsController; the !! requires a signed-in user at
        // toggle time.
        binding?.rememberPwd?.setOnCheckedChangeListener { _, isChecked ->
            val user = LoginController.sharedInstance().loggedInUser!!
            SettingsController.setShouldRememberPwd(user.userGUID, isChecked)
        }
    }

    /**
     * Verifies the typed password and, if it matches, marks the next synchronization as full and
     * opens SynchFrg. The stored password is looked up under a key built from the user's web
     * endpoint and email joined with "/". A loading dialog covers the check and is dismissed on
     * both outcomes.
     */
    fun startSynchro(pwd: String){
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        val user = LoginController.sharedInstance().loggedInUser!!
        // Key under which the user's app password is stored
        val key = separateTextBy(user.targetEndpoint.web, user.email, "/")
        val appPassword = AppDelegate.encryptedSharedPreferences.getString(key, "")
        // Kotlin == compares the strings by content, exactly as typed, with no trimming or case
        // folding. Any mismatch shows the E0002 error toast and changes nothing.
        if (appPassword == pwd){
            Logger.sharedInstance.trace(LogLevel.debug, "Full syncronization requested locally")
            (SynchroController.sharedInstance() as SynchroController).setFutureFullSynchronization()
            dialog.dismissDialog()
            val frg = SynchFrg()
            val transaction: FragmentTransaction = parentFragmentManager.beginTransaction();
            frg.show(transaction, SynchFrg.TAG);
        } else{
            dialog.dismissDialog()
            CustomToast.make(requireContext(), getString(R.string.E0002), isError = true)
        }
    }
    /**
     * Verifies the password the same way as startSynchro. On a match it deletes local media and
     * asks SynchroController to download the media data again. The loading dialog stays up until
     * the download callback reports success or failure.
     */
    fun startImagesSynchro(pwd: String){
        val dialog = LoadingDialog(requireContext())
        dialog.startLoadingDialog(true)
        val user = LoginController.sharedInstance().loggedInUser!!
        // Key under which the user's app password is stored
        val key = separateTextBy(user.targetEndpoint.web, user.email, "/")
        val appPassword = AppDelegate.encryptedSharedPreferences.getString(key, "")
        if (appPassword == pwd){
            Logger.sharedInstance.trace(LogLevel.debug, "Removing local media")
            // Media files are removed first, then their rows in MediaRepository, and both happen
            // before the download starts.
            FilesAndMedia.removeMedia()
            MediaRepository.removeAll()
            Logger.sharedInstance.trace(LogLevel.debug, "Full (Image) sincronization requested locally")

            (SynchroController.sharedInstance() as SynchroController).downloadFullData(0, SyncItem.medias,
                LimitSize.l) { success: Boolean ->
                if (success) {
                    Logger.sharedInstance.trace(LogLevel.debug, "Partial sincronization requested locally")

                    val frg = SynchFrg()
                    val transaction: FragmentTransaction = parentFragmentManager.beginTransaction();
                    frg.show(transaction, SynchFrg.TAG);
                    dialog.dismissDialog()
                } else {
                    dialog.dismissDialog()
                    CustomToast.make(requireContext(), getString(R.string.Oops_some_error_happened), isError = true)
                }
            }


        } else{
            // A wrong password returns before anything is deleted.
            CustomToast.make(requireContext(), getString(R.string.E0002), isError = true)
            dialog.dismissDialog()
        }
    }

    /**
     * Asks for confirmation first. Only the Remove button deletes the stored default signature and
     * then rebuilds the screen so its label switches back to the set action.
     */
    fun deleteSignature(){
        val dialog = CustomAlertDialog(requireContext())

        dialog.setTitle(getString(R.string.Hey))
        dialog.setMessage(getString(R.string.Are_you_sure_you_want_to_delete_the_technician_signature))
        dialog.cancelButton(getString(R.string.Cancel)) { }
        dialog.negativeButton(getString(R.string.Remove)){
            WorkOrderController.sharedInstance().removeDefaultTechSignature()
            reloadView()
        }
        dialog.show()
    }

    /**
     * Called by the signature dialog once a signature is saved, so the button label and click
     * behaviour pick up the new state.
     */
    override fun shouldReloadSettings() {
        reloadView()
    }

    /**
     * Detaching destroys the view, and onDestroyView clears the binding. Attaching recreates it
     * through onCreateView and onViewCreated, so fillViews and initListeners run again and
     * defaultTechSignature is read fresh.
     */
    private fun reloadView(){
        parentFragmentManager
            .beginTransaction()
            .detach(this)
            .commit()
        parentFragmentManager
            .beginTransaction()
            .attach(this)
            .commit()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references so the fragment does not hold the destroyed layout; later
        // binding?. calls become no-ops.
        _binding = null
    }
}
