/*
 * A full-screen dialog that shows how many images or files are waiting and their total size, and
 * starts the media download on request. initObjects reads the pending count and size from the
 * MediaController singleton and a shared preference, and fills in the texts. The start button runs
 * startSynchronization, which checks the network and the busy state and then calls syncImages.
 * Progress, completion and errors come back as EventBus events handled on the main thread. The
 * inAction and isCancelable flags block closing the dialog until a finish or error event releases
 * them.
 */
package net.alvedor.repcamp.ui.synchro

import android.animation.ObjectAnimator
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.Toast
import android.content.Context
import androidx.fragment.app.DialogFragment
import java.text.DecimalFormatSymbols
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.SynchroController
import net.alvedor.repcamp.api.services.MediaController
import net.alvedor.repcamp.api.services.mediaControllerdidFinishDownload
import net.alvedor.repcamp.api.services.mediaControllerdidRevieveAnError
import net.alvedor.repcamp.api.services.mediaControllerhaspendingDownloadSize
import net.alvedor.repcamp.databinding.SynchImagesFragmentBinding
import net.alvedor.repcamp.utils.CFormatter
import net.alvedor.repcamp.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * When the dialog is closed through the bottom button or the toolbar, the optional delegate is
 * told to reload its view first. If it is null, closing only dismisses.
 */
class SynchImagesFrg(val delegate: ReloadView? = null): DialogFragment() {

    // declare a variable for the view binding
    private var _binding: SynchImagesFragmentBinding? = null

    /**
     * Guards against a second start. It is set when a start begins and cleared on no network, busy
     * controllers, zero items, a finished download or an error.
     */
    private var inAction = false

    private lateinit var sharedPreferences: SharedPreferences

    var isConnectedToWifi = false

    var totalMediaItems:Int = 0

    var totalMediaSize:Double = 0.0

    var updating = false

    private var wakeLock: PowerManager.WakeLock? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Called in onCreate, before the dialog is built, so the full-screen style applies to it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initialize the view binding:
        _binding = SynchImagesFragmentBinding.inflate(inflater,container,false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Apply the custom entry animation
        dialog?.window?.setWindowAnimations(R.style.SlideFromLeftAnimation)

        // Once the dialog is shown, switch to the custom exit animation
        dialog?.setOnShowListener {
            // Posting to the main looper runs the swap after the show callback has returned.
            Handler(Looper.getMainLooper()).post {
                dialog?.window?.setWindowAnimations(R.style.SlideToLeftAnimation)
            }
        }

        // Must run before any finished-download event is handled, because that handler reads the
        // lateinit sharedPreferences set here.
        initObjects()

        setToolbar()

        _binding?.initiateSyncBtt?.setOnClickListener {
            startSynchronization()
        }

        _binding?.synchImagesBtt?.setOnClickListener {
            // This same button is hidden during a download and shown again as Done when the
            // download finishes.
            dismissFragment()
        }
    }

    private fun dismissFragment(){
        // The delegate is notified before the dismiss, so the host can refresh even though the
        // dialog then goes away.
        delegate?.shouldReloadView()
        dialog?.dismiss()
    }

    private fun initObjects() {
        sharedPreferences = requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)

        SynchroController.setFrg(this)

        val powerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:myWakeLock")

        // Snapshot taken once at setup. totalMediaItems later decides whether startSynchronization
        // requests a download at all.
        totalMediaSize = MediaController.sharedInstance().imagesDownloadSize
        totalMediaItems = MediaController.sharedInstance().numberOfImagesToDownload

        _binding?.progressBar?.visibility = View.INVISIBLE

        // The same preference key picks the completion message in the finished-download onEvent, so both texts name files
        // or images consistently.
        if(sharedPreferences.getBoolean("sync_all_media", false)){
            _binding?.title?.text = getString(R.string.Download_files)
            _binding?.lastSyncDate?.text = getString(R.string.x_files_will_be_downloaded, totalMediaItems)
        }else{
            _binding?.title?.text = getString(R.string.Download_Item_Images)
            _binding?.lastSyncDate?.text = getString(R.string.x_images_will_be_downloaded, totalMediaItems)
        }

        _binding?.synchroMessage?.text = getString(R.string.you_will_download_x, CFormatter.bytesToHumanReadable(totalMediaSize))
    }

    private fun setToolbar(){
        _binding?.toolbar?.apply {
            setNavigationIcon(R.drawable.left_icon)
        }
        _binding?.toolbar?.navigationIcon?.apply {
            setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        }

        _binding?.toolbar?.setNavigationOnClickListener {
            dismissFragment()
        }
    }

    private fun startSynchronization(){
        if(!inAction) {
            inAction = true
            // Blocks back and outside-tap dismissal. Each early exit below restores it, and so do
            // the finish and error handlers.
            isCancelable = false
            _binding?.progressBarStartTextView?.visibility = View.INVISIBLE
            if(!NetworkUtils.isConnectedToNetwork(requireContext())) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.error_synchro_no_internet),
                    Toast.LENGTH_LONG
                ).show()
                inAction = false
                isCancelable = true
            }else if(MediaController.sharedInstance().isInAction() && SynchroController.sharedInstance().isInAction()){
                // Do not do Anything
                inAction = false
                isCancelable = true
            } else{
                if(totalMediaItems > 0){

                    // The result is not returned here. It arrives later through the three onEvent
                    // handlers below.
                    MediaController.sharedInstance().syncImages()

                    // The infinity symbol fills the percentage slot, since progress is shown only
                    // as byte counts in the pending-download onEvent.
                    _binding?.progressBarPercentatge?.text = DecimalFormatSymbols.getInstance().infinity

                    _binding?.progressBarInfo?.text = getString(R.string.synchronizing)

                    _binding?.progressBarStartTextView?.visibility = View.INVISIBLE
                    _binding?.progressBar?.visibility = View.VISIBLE

                    _binding?.toolbar?.apply {
                        // Removing the navigation icon removes the back path during download.
                        // The finished-download and error onEvent handlers put it back.
                        navigationIcon = null
                    }

                    // With the button hidden, the navigation icon removed and isCancelable false,
                    // the dialog cannot be closed until a finish or error event arrives.
                    _binding?.synchImagesBtt?.visibility = View.INVISIBLE
                } else {
                    // With nothing to download, only the flags are released. The start text hidden
                    // above stays hidden.
                    inAction = false
                    isCancelable = true
                }
            }
        }
    }

    private fun setProgressAnimate(pb: ProgressBar, progressTo:Int) {
        val animation: ObjectAnimator = ObjectAnimator.ofInt(pb, "progress", pb.progress, progressTo)
        animation.setDuration(400)
        animation.interpolator = DecelerateInterpolator()
        animation.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(didFinish: mediaControllerdidFinishDownload) {
        // An event whose flag is false is ignored, leaving the dialog in its downloading state.
        if (didFinish.didFinish) {
            _binding?.synchroMessage?.text = if(sharedPreferences.getBoolean("sync_all_media", false)) getString(R.string.files_downloaded) else getString(R.string.images_downloaded)
            _binding?.progressBarStartTextView?.visibility = View.VISIBLE
            _binding?.progressBarStartTextView?.text = getString(R.string.finished)
            _binding?.progressBarInfo?.visibility = View.INVISIBLE
            _binding?.progressBar?.visibility = View.INVISIBLE
            _binding?.progressBarPercentatge?.visibility = View.INVISIBLE

            inAction = false
            isCancelable = true

            _binding?.synchImagesBtt?.visibility = View.VISIBLE
            // Tapping Done goes through dismissFragment, so the delegate reloads its view.
            _binding?.synchImagesBtt?.text = getString(R.string.Done)

            _binding?.toolbar?.apply {
                setNavigationIcon(R.drawable.left_icon)
            }
            _binding?.toolbar?.navigationIcon?.apply {
                setTint(resources.getColor(R.color.fontColor, requireContext().theme))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(error: mediaControllerdidRevieveAnError) {
        // The bottom button stays hidden after an error, so the restored toolbar icon is the only
        // way to close besides back.
        _binding?.progressBarStartTextView?.text = "Error"
        _binding?.synchroMessage?.text = error.errorMessage
        _binding?.progressBarInfo?.visibility = View.INVISIBLE
        _binding?.progressBar?.visibility = View.INVISIBLE

        inAction = false
        isCancelable = true

        _binding?.toolbar?.apply {
            setNavigationIcon(R.drawable.left_icon)
        }
        _binding?.toolbar?.navigationIcon?.apply {
            setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(pending: mediaControllerhaspendingDownloadSize) {
        // Bytes still pending are subtracted from the total. For a total of 1000 and 250 pending,
        // completed is 750, and the message shows the formatted 750, a slash, then the formatted
        // 1000.
        val completed = pending.total - pending.pending
        val completedString: String = CFormatter.bytesToHumanReadable(completed)
        val totalString: String = CFormatter.bytesToHumanReadable(pending.total)
        val string = "$completedString/$totalString"
        _binding?.synchroMessage?.text = string
    }

    override fun onResume() {
        super.onResume()

        // The registration made in onAttach is still active on the first resume. The check keeps
        // EventBus from throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()

        // Events posted while paused are not delivered to this dialog, because none of its
        // subscriptions are sticky.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clean up your binding
        _binding = null
    }

    companion object {
        val TAG = "SynchImagesFrg"
    }

    /**
     * Implemented by the host so it can refresh after the dialog closes.
     */
    interface ReloadView{
        fun shouldReloadView()
    }
}
