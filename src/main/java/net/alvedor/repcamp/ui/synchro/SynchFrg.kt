/*
 * Shows a full-screen dialog that runs a foreground data sync when the user taps the progress
 * ring, and reports how it goes. A tap checks the network, validates the user and company through
 * LoginController, then starts SynchroController with a partial wake lock. Status, progress, error
 * and finish events arrive through EventBus on the main thread and redraw the ring, labels,
 * colours and toolbar. The inAction and isCancelable flags are set together when a run starts and
 * cleared together when it fails, errors or finishes. After a sync, the bottom button either opens
 * SynchImagesFrg or closes the dialog, and closing calls the optional delegate.
 */
package net.alvedor.repcamp.ui.synchro

import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.progressindicator.CircularProgressIndicator
import java.text.DecimalFormatSymbols
import net.alvedor.repcamp.AppDelegate
import net.alvedor.repcamp.AlvedorKit.DateFormat
import net.alvedor.repcamp.AlvedorKit.TimeZoneType
import net.alvedor.repcamp.AlvedorKit.dateToString
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SynchMode
import net.alvedor.repcamp.api.SynchroController
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.UserCompanyValidateAction
import net.alvedor.repcamp.api.synchroControllercurrentlyDoing
import net.alvedor.repcamp.api.synchroControllerdidFinish
import net.alvedor.repcamp.api.synchroControllerdidRevieveAnError
import net.alvedor.repcamp.api.synchroControllerdidUpdateProgress
import net.alvedor.repcamp.databinding.SyncFragmentBinding
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.menu.ApplicationArea
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements SynchImagesFrg.ReloadView so the image dialog opened from here can call
 * shouldReloadView, which also closes this dialog.
 */
class SynchFrg(val delegate: ReloadView? = null) : DialogFragment(), SynchImagesFrg.ReloadView {

    /**
     * Host callback, invoked by dismissFragment right after the dialog is dismissed.
     */
    interface ReloadView {
        fun shouldReloadView()
    }

    /**
     * Set in onCreateView and nulled in onDestroyView; because the accessor is nullable, every
     * view access uses ?. and does nothing once the view is gone, for example when an event
     * arrives late.
     */
    private var _binding: SyncFragmentBinding? = null
    private val binding get() = _binding
    /**
     * Created in initObjects and only passed to syncData; it is not acquired in this class.
     */
    private lateinit var wakeLock: PowerManager.WakeLock
    /**
     * Blocks a second run from repeated taps; true from the first tap until validation fails, an
     * error event arrives, or a finished event with didFinish true arrives.
     */
    private var inAction = false
    private lateinit var sharedPreferences: SharedPreferences

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration starts at attach, before any view exists, which is one reason the event
        // handlers reach views only through the nullable binding.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SyncFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Slide-in animation for when the dialog appears.
        dialog?.window?.setWindowAnimations(R.style.SlideFromBottomAnimation)
        // Once shown, switch to the slide-down animation used when dismissing
        dialog?.setOnShowListener {
            // Posting delays the swap until after the show callback returns, so the slide-in is
            // applied on appearance and the slide-down on dismissal.
            Handler(Looper.getMainLooper()).post {
                dialog?.window?.setWindowAnimations(R.style.SlideToBottomAnimation)
            }
        }
        // Must run before any listener can fire, because startSynchronization and the finish
        // handler read the sharedPreferences and wakeLock it sets.
        initObjects()
        setToolbar()
        binding?.progressBar?.setOnClickListener { startSynchronization() }
        binding?.synchImagesBtt?.setOnClickListener {
            // Images are counted at tap time: if any remain, the image dialog opens on
            // parentFragmentManager with this as its callback; otherwise the dialog closes.
            if(MediaController.sharedInstance().numberOfImagesToDownload > 0){
                val frg = SynchImagesFrg(this)
                val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()
                frg.show(transaction, SynchImagesFrg.TAG)
            } else {
                dismissFragment()
            }
        }
    }

    /**
     * A successful start removes this icon to block leaving mid-sync, so the error and finish
     * handlers repeat the same icon-and-tint steps to restore it.
     */
    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)

        val navIcon = binding?.toolbar?.navigationIcon
        navIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        binding?.toolbar?.setNavigationOnClickListener {
            dismissFragment()
        }
    }

    /**
     * Reached from the back arrow, the Done button and SynchImagesFrg, so the delegate hears about
     * every close made through this class.
     */
    private fun dismissFragment() {
        dialog?.dismiss()
        delegate?.shouldReloadView()
    }

    private fun initObjects() {
        // The same preferences file is read later for "sync_all_media" and "server".
        sharedPreferences = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)
        SynchroController.setFrg(this)
        val pm = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off; the tag string only
        // labels the lock.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:myWakeLock")

        // Shows the logged-in company's last server sync in local time; with no company or no date
        // the text is set to null and the label is empty.
        binding?.lastSyncDate?.text =
            LoginController.sharedInstance().loggedInCompany?.serverDateLastSync?.dateToString(
                DateFormat.humanReadableComplete.format, TimeZoneType.local
            )

        // A 0–100 scale matches the whole percentages computed in the progress handler.
        binding?.progressBar?.max = 100
    }

    private fun startSynchronization() {
        if (!inAction) {
            inAction = true
            // Stops back and outside-touch dismissal during a run; every path below that clears
            // inAction also restores this.
            isCancelable = false
            // Without a network it shows a toast and resets both flags, so the ring can be tapped
            // again.
            if (!NetworkUtils.isConnectedToNetwork(requireContext())) {
                CustomToast.make(requireContext(), getString(R.string.error_synchro_no_internet), isError = true)
                inAction = false
                isCancelable = true
            } else {
                binding?.progressBar?.setIndicatorColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                )
                binding?.progressBarPercentatge?.setTextColor(
                    resources.getColor(
                        R.color.fontColor,
                        requireContext().theme
                    )
                )
                binding?.progressBarInfo?.setTextColor(
                    resources.getColor(
                        R.color.fontColor,
                        requireContext().theme
                    )
                )

                // Uses the locale's infinity symbol as a placeholder percentage until the first
                // progress event.
                binding?.progressBarPercentatge?.text = DecimalFormatSymbols.getInstance().infinity
                binding?.progressBarInfo?.text = getString(R.string.Validating)
                binding?.progressBarStartTextView?.visibility = View.INVISIBLE
                binding?.progressBarPercentatge?.visibility = View.VISIBLE
                binding?.progressBarInfo?.visibility = View.VISIBLE

                // Validation runs unless both SynchroController and MediaController report
                // isInAction; only then are the flags reset without starting anything.
                if (!SynchroController.sharedInstance().isInAction() || !MediaController.sharedInstance().isInAction()) {
                    LoginController.sharedInstance().validate(requireContext()) { userCompanyValidate ->
                        if (userCompanyValidate.success) {
                            // Prepares the foreground mode before syncData starts the run.
                            SynchroController.sharedInstance().prepareFoySync(SynchMode.foreground)
                            SynchroController.sharedInstance().syncData(wakeLock)
                            binding?.progressBarInfo?.text = getString(R.string.synchronizing)
                            binding?.progressBarStartTextView?.visibility = View.INVISIBLE
                            binding?.progressBarPercentatge?.visibility = View.VISIBLE
                            // Removing the icon hides the back arrow while syncing; it comes back
                            // on error or finish.
                            binding?.toolbar?.navigationIcon = null
                            binding?.synchImagesBtt?.visibility = View.INVISIBLE
                        } else {
                            // The dialog's buttons depend on the returned action; the flags are
                            // reset so a retry is possible.
                            errorDialog(userCompanyValidate.message, userCompanyValidate.action)
                            inAction = false
                            isCancelable = true
                        }
                    }
                } else {
                    inAction = false
                    isCancelable = true
                }
            }
        }
    }

    /**
     * Animates from the current value to the target over 900 ms, slowing near the end, for example
     * 40 to 65; ObjectAnimator drives the "progress" property by name.
     */
    private fun setProgressAnimate(pb: CircularProgressIndicator, progressTo: Int) {
        val animation: ObjectAnimator =
            ObjectAnimator.ofInt(pb, "progress", pb.progress, progressTo)
        animation.duration = 900
        animation.interpolator = DecelerateInterpolator()
        animation.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(currentlyDoing: synchroControllercurrentlyDoing) {
        // Appends an ellipsis, so a message "Downloading" shows "Downloading...".
        binding?.synchroMessage?.text = "${currentlyDoing.msg}..."
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(error: synchroControllerdidRevieveAnError) {
        // On error the ring fills to 100 in red, the labels read Oops and Try again, the back
        // arrow returns and the flags clear, so tapping the ring retries.
        binding?.synchroMessage?.text = error.errorMessage

        binding?.progressBarPercentatge?.text = getString(R.string.Oops)
        binding?.progressBarInfo?.text = getString(R.string.Try_again)
        if (binding?.progressBar != null) {
            setProgressAnimate(binding!!.progressBar, 100)
        }
        binding?.progressBar?.setIndicatorColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.dynamicRed
            )
        )
        binding?.progressBarPercentatge?.setTextColor(
            resources.getColor(
                R.color.dynamicRed,
                requireContext().theme
            )
        )
        binding?.progressBarInfo?.setTextColor(
            resources.getColor(
                R.color.dynamicRed,
                requireContext().theme
            )
        )
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        val navIcon = binding?.toolbar?.navigationIcon
        navIcon?.setTint(
            resources.getColor(
                R.color.fontColor,
                requireContext().theme
            )
        )

        inAction = false
        isCancelable = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(progress: synchroControllerdidUpdateProgress) {
        // The value is treated as a fraction: 0.374 becomes 37.4, toInt truncates it to 37, and
        // "37%" is shown.
        val percent = (progress.progress * 100).toInt()
        if (binding?.progressBar != null) {
            setProgressAnimate(binding!!.progressBar, percent)
        }
        binding?.progressBarPercentatge?.text = "$percent%"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(didFinishSynchro: synchroControllerdidFinish) {
        // A false didFinish is ignored, which leaves inAction and isCancelable set.
        if (didFinishSynchro.didFinish) {
            binding?.synchroMessage?.text = getString(R.string.synchro_completed)
            binding?.progressBarInfo?.text = getString(R.string.finished)
            binding?.synchImagesBtt?.visibility = View.VISIBLE
            // With images pending, the "sync_all_media" preference (false if unset) picks
            // Download_files or Download_Item_Images; with none pending the label is Done.
            binding?.synchImagesBtt?.text = if (MediaController.sharedInstance().numberOfImagesToDownload > 0){
                getString(if (sharedPreferences.getBoolean("sync_all_media", false)) R.string.Download_files else R.string.Download_Item_Images)
            }else{
                getString(R.string.Done)
            }

            binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
            val navIcon = binding?.toolbar?.navigationIcon
            navIcon?.setTint(
                resources.getColor(
                    R.color.fontColor,
                    requireContext().theme
                )
            )

            inAction = false
            isCancelable = true
        }
    }

    private fun errorDialog(msg: String?, action: UserCompanyValidateAction?) {
        // Guards against the validation callback arriving after detach, when requireContext would
        // throw.
        if (isAdded) {
            val builder = CustomAlertDialog(requireContext())
            builder.setTitle(getString(R.string.Oops))
            builder.setMessage(msg)
            builder.setCancelable(false)
            // For manageDevices, Cancel returns the ring to its start state, and Manage_Devices
            // opens "/login" on the stored "server" preference, or the default in the code, in a
            // browser.
            if (action == UserCompanyValidateAction.manageDevices) {
                builder.cancelButton(getString(R.string.Cancel)) {
                    binding?.progressBarPercentatge?.visibility = View.INVISIBLE
                    binding?.progressBarInfo?.visibility = View.INVISIBLE
                    binding?.progressBarStartTextView?.visibility = View.VISIBLE
                }
                builder.positiveButton(getString(R.string.Manage_Devices)) {
                    GeneralUtils.openWebURL(requireContext(), "${sharedPreferences.getString("server", "https://app.sample-server.example")!!}/login")
                }
            } else {
                builder.positiveButton(getString(R.string.Ok)) {
                    // alertAndLogout switches to the sign-out area through a new AppDelegate; any
                    // other action just returns the ring to its start state.
                    if (action == UserCompanyValidateAction.alertAndLogout) {
                        AppDelegate()
                            .switchDrawerCenterWindow(
                                requireActivity(),
                                ApplicationArea.signOut
                            )
                    } else {
                        binding?.progressBarPercentatge?.visibility = View.INVISIBLE
                        binding?.progressBarInfo?.visibility = View.INVISIBLE
                        binding?.progressBarStartTextView?.visibility = View.VISIBLE
                    }
                }
            }
            builder.show()
        }
    }

    override fun shouldReloadView() {
        // Closing here also forwards to this dialog's own delegate, so both dialogs close and the
        // host reloads.
        dismissFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Animates the ring back to 0 before the binding reference is dropped.
        if (binding?.progressBar != null) {
            setProgressAnimate(binding!!.progressBar, 0)
        }
        // Stops event delivery once the view is gone, before the binding is cleared.
        EventBus.getDefault().unregister(this)
        _binding = null
    }

    companion object {
        val TAG = "SynchFrg"
    }
}
