/*
 * Full-screen dialog that opens the PDF at path in a ViewPager2 backed by PDFAdapter. It also lets
 * the user email the same file from a toolbar menu item. onViewCreated sizes the window, styles
 * the status bar and toolbar, and configures the pager. It then opens a read-only descriptor and
 * hands it to the adapter. Both the descriptor and the adapter are kept in fields so onDestroy can
 * close them. The email recipients and subject come from the constructor and default to empty.
 */
package net.alvedor.repcamp.ui.generic.pdfViewer

import android.content.Intent
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment

import java.io.File

import net.alvedor.repcamp.R
import net.alvedor.repcamp.databinding.PdfViewerFragmentBinding
import net.alvedor.repcamp.ui.customViews.toast.CustomToast

class PdfViewerFrg(
    private val path: String,
    val title: String,
    private val emailSubject: String = "",
    private val emailToRecipients: ArrayList<String> = arrayListOf(),
    private val emailCCRecipients: ArrayList<String> = arrayListOf()
): DialogFragment() {

    private var _binding: PdfViewerFragmentBinding? = null
    /**
     * The binding is nullable and stays null until onCreateView, so every access below uses safe
     * calls.
     */
    private val binding get() = _binding

    var pdfAdapter: PDFAdapter? = null
    var parcelFileDescriptor: ParcelFileDescriptor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = PdfViewerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is set here because the dialog window already exists by onViewCreated.
        // MATCH_PARENT on both axes makes the dialog fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        changeStatusBarColor()
        setToolbar()

        binding?.pageViewPager?.let { viewPager2 ->
            viewPager2.clipToPadding = false
            viewPager2.clipChildren = false
            // The pager keeps three pages on each side of the visible one attached. Their binds,
            // including loadMore, therefore run before the user reaches them. With clipping off,
            // those neighbours can draw into the padding.
            viewPager2.offscreenPageLimit = 3
        }
        binding?.pageViewPager?.setPageTransformer { page, position ->
            page.translationY = position
        }

        initPdfViewer(File(path))
    }

    private fun initPdfViewer(pdfFile: File) {
        // Any failure opening the file or building the renderer ends here and leaves the pager
        // with no adapter; the user is told the file could not be opened.
        try {
            // Visibility is switched before the open is tried. On failure the progress bar is
            // still hidden and the pager shows empty.
            binding?.pageViewPager?.visibility = View.VISIBLE
            binding?.baseProgressBar?.visibility = View.GONE

            parcelFileDescriptor = ParcelFileDescriptor.open(
                pdfFile,
                ParcelFileDescriptor.MODE_READ_ONLY
            )

            // ParcelFileDescriptor.open either returns a descriptor or throws, so the !! cannot
            // fail on this line.
            pdfAdapter = PDFAdapter(parcelFileDescriptor!!, requireContext())
            binding?.pageViewPager?.adapter = pdfAdapter
        } catch (e: Exception) {
            CustomToast.make(requireContext(), getString(R.string.Couldnt_open_file), isError = true)
        }
    }

    private fun setToolbar() {
        binding?.toolbar?.setNavigationIcon(R.drawable.left_icon)
        binding?.toolbar?.navigationIcon?.setTint(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationOnClickListener { view -> dialog?.dismiss() }
        binding?.toolbar?.title = title
        binding?.toolbar?.inflateMenu(R.menu.pdf_viewer_menu)

        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))

        // The listener returns true for every item, so all items count as handled. Only the share
        // item does anything.
        binding?.toolbar?.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.share -> {
                    sendEmail(emailToRecipients, emailCCRecipients, emailSubject)
                }
            }
            true
        }
    }

    private fun sendEmail(recipients: ArrayList<String>, ccRecipients: ArrayList<String>, subject: String) {
        val intent = Intent(Intent.ACTION_SEND)
        // The message/rfc822 MIME type limits the chooser to apps that handle email.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, recipients.toTypedArray())
        intent.putExtra(Intent.EXTRA_CC, ccRecipients.toTypedArray())
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider". The receiving app gets a content URI, not the raw path.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", File(path)))
        // The read grant lets the chosen app open the attached content URI.
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        )
        try {
            startActivity(Intent.createChooser(intent, "Choose Email Client..."))
        }
        catch (e: Exception){
            CustomToast.make(requireContext(), e.message ?: "Couldn't send email")
        }
    }

    private fun changeStatusBarColor() {
        // The status bar color only takes effect while the window draws the system bar
        // backgrounds.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor =
            resources.getColor(R.color.tertiaryBackgroundColor, requireContext().theme)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both fields stay null if initPdfViewer failed or never ran, hence the safe calls.
        parcelFileDescriptor?.close()
        pdfAdapter?.clear()
    }

    companion object {
        const val TAG = "PdfViewerFrg"
    }
}
