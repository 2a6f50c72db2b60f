/*
 * Shows a full-screen dialog where the logged-in technician draws a signature and stores it as the
 * default technician signature. onViewCreated sizes and styles the window, fills the read-only
 * name field, and adds a SignatureCanvasView to the container. The clear button swaps in a fresh
 * canvas, and myCanvasView is reassigned so it keeps pointing at the canvas on screen. The
 * toolbar's done item replaces the stored signature with a scaled copy of that canvas's bitmap,
 * asks the delegate to reload settings, shows a toast and dismisses. The binding exists only
 * between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.settings

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.WorkOrderController
import net.alvedor.repcamp.databinding.SignatureFragmentBinding
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.generic.signatureCanvas.SignatureCanvasView
import net.alvedor.repcamp.utils.BitmapUtils

/**
 * The delegate is optional; when it is null the signature is still saved, but nothing is asked to
 * reload.
 */
class SettingsTechnicianDefaultSignatureFrg(val delegate: DefaultSignatureDelegate?) :
    DialogFragment() {

    companion object {
        val TAG = SettingsTechnicianDefaultSignatureFrg::class.java.simpleName
    }

    private var _binding: SignatureFragmentBinding? = null

    /**
     * After onDestroyView this returns null, so every access goes through safe calls and does
     * nothing instead of throwing.
     */
    private val binding get() = _binding

    lateinit var myCanvasView: SignatureCanvasView

    interface DefaultSignatureDelegate {
        fun shouldReloadSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignatureFragmentBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set dialog to be fullscreen
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        // Change statusBar color too background color
        changeStatusBarColor()

        // Set custom animation for the dialog
        dialog?.window?.setWindowAnimations(R.style.SlideFromBottomAnimation)

        //change animation when hiding
        dialog?.setOnShowListener {
            // Posting to the main looper changes the window animation only after the dialog has
            // appeared, so showing uses SlideFromBottomAnimation and the later dismissal uses
            // SlideToBottomAnimation.
            Handler(Looper.getMainLooper()).post(Runnable {
                dialog?.window?.setWindowAnimations(R.style.SlideToBottomAnimation)
            })
        }

        // Set toolbar
        setToolbar()

        // Set input fields
        binding?.inputLayout?.hint = getString(R.string.Technician_signature)
        binding?.input?.setText(" ")
        // Show the logged in user's name
        val loggedInUser = LoginController.sharedInstance().loggedInUser
        // The name is filled only when a user is logged in and the name is non-empty; otherwise
        // the field stays blank, and it is disabled in both cases.
        if (loggedInUser != null && loggedInUser.getName().isNotEmpty()) {
            binding?.contactInput?.setText(loggedInUser.getName())
        }
        binding?.contactInput?.isEnabled = false

        //Configure myCanvasView for saving signature
        myCanvasView = SignatureCanvasView(requireContext())
        binding?.signatureContainer?.addView(myCanvasView)

        //Clear the signature by replacing the canvas
        binding?.clearBtt?.setOnClickListener() {
            // Removing the old canvas throws away its strokes, and myCanvasView must be reassigned
            // because the done handler reads the bitmap from myCanvasView.
            binding?.signatureContainer?.removeAllViews()
            myCanvasView = SignatureCanvasView(requireContext())
            binding?.signatureContainer?.addView(myCanvasView)
        }
    }

    /**
     * Set toolbar
     */
    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.getNavigationIcon()?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener { dialog?.dismiss() }
        binding?.toolbar?.title = getString(R.string.Technician_signature)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.inflateMenu(R.menu.ok_toolbar)
        binding?.toolbar?.menu?.findItem(R.id.done_btt)?.icon?.setTint(requireContext().getColor(R.color.fontColor))
        binding?.toolbar?.setOnMenuItemClickListener { menuItem ->
            if (menuItem?.itemId == R.id.done_btt) {
                // Save technician signature
                WorkOrderController.sharedInstance().removeDefaultTechSignature()
                // Any existing default signature is removed first, and the bitmap is resized to
                // 400 by 300 through resizeMaintainingScale before it is saved.
                WorkOrderController.sharedInstance().saveDefaultTechSignature(
                    BitmapUtils.resizeMaintainingScale(myCanvasView.extraBitmap,400,300)!!
                )
                delegate?.shouldReloadSettings()
                CustomToast.make(requireContext(), getString(R.string.Signature_saved_correctly))
                dialog?.dismiss()
            }
            // Returning true marks every menu click as handled, including items other than
            // done_btt.
            true
        }
    }

    /**
     * Change status bar color
     */
    private fun changeStatusBarColor() {
        // The window's statusBarColor takes effect only when this flag is set.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor = resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding ties it to the view's lifetime, so the fragment does not keep the
        // destroyed view hierarchy.
        _binding = null
    }
}
