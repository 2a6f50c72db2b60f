/*
 * Runs a one-shot barcode scan in a full-screen dialog. onViewCreated checks the camera permission
 * and either calls startCamera directly or asks through cameraPermissionLauncher, whose callback
 * starts the camera or closes the dialog. startCamera binds the preview and the frame analyser
 * once the camera provider is ready. analyze runs on cameraExecutor and, on the first decoded
 * text, sets barcodeRead and posts barcodeFound to the UI thread, which does the lookup, calls
 * back and dismisses. cameraExecutor lives from onCreate to onDestroy, while the view binding
 * lives only between onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.barcodeScanner

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.CatalogController
import net.alvedor.repcamp.databinding.BarcodeScannerFragmentBinding
import net.alvedor.repcamp.domain.company.Product
import net.alvedor.repcamp.utils.GeneralUtils

/**
 * Full-screen camera preview that reads the first barcode it sees (ZXing, every 1D/2D format),
 * looks it up in the catalog and hands product (null when none has that code) and barcode to
 * catalogFrg, then closes. Without the camera permission it explains and closes.
 */
class BarcodeScannerFrg(private val catalogFrg: BarcodeScannerInterface) : DialogFragment() {

    /**
     * Implemented by the object passed to the constructor; called on the UI thread with the
     * catalog match, or null, plus the raw scanned text.
     */
    interface BarcodeScannerInterface {
        fun openProductDetail(product: Product?, barcode: String)
    }

    /**
     * Set to null in onDestroyView, so callbacks that arrive after the view is gone see null and
     * skip their UI work.
     */
    private var _binding: BarcodeScannerFragmentBinding? = null
    private val binding get() = _binding
    /**
     * One thread means frames are analysed one at a time, so the check and set of barcodeRead in
     * analyze cannot interleave between two frames.
     */
    private lateinit var cameraExecutor: ExecutorService
    /** Frames keep arriving after the first read; only the first one is handed on. */
    @Volatile private var barcodeRead = false

    /**
     * Registered as a field initializer, since the Activity Result API needs registration before
     * the fragment is started.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) startCamera()
        else {
            GeneralUtils.permitManuallyDialog(requireContext(), getString(R.string.Camera_permission_denied_message))
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = BarcodeScannerFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.toolbar?.title = getString(R.string.Scan_barcode)
        binding?.toolbar?.setTitleTextColor(resources.getColor(R.color.fontColor, requireContext().theme))
        binding?.toolbar?.setNavigationIcon(R.drawable.close_icon)
        binding?.toolbar?.setNavigationOnClickListener { dismiss() }

        // When permission is missing, the launcher callback decides later whether the camera
        // starts or the dialog closes.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) startCamera()
        else cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /**
     * Binds preview and frame analysis of the back camera to this screen's view lifecycle, so the
     * camera closes with it.
     */
    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main thread once the provider is ready; by then the view may be
        // destroyed, which is why a null binding ends it early.
        providerFuture.addListener({
            val previewView = binding?.previewView ?: return@addListener
            val provider = providerFuture.get()
            val preview = Preview.Builder().build().also { it.surfaceProvider = previewView.surfaceProvider }
            // With KEEP_ONLY_LATEST, frames that arrive during a slow decode replace each other
            // instead of queuing, so the newest frame is always the one decoded.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also { it.setAnalyzer(cameraExecutor) { image -> analyze(image) } }
            // Clears use cases bound earlier through the process-wide provider, so this binding
            // replaces them rather than adding to them.
            provider.unbindAll()
            provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Decodes the luminance (Y) plane of one frame; a frame without a readable code is dropped.
     */
    private fun analyze(image: ImageProxy) {
        try {
            // The early return sits inside try, so the frame is still closed in finally; CameraX
            // delivers no further frames until each one is closed.
            if (barcodeRead) return
            val plane = image.planes[0]
            // rowStride is used as the data width because rows may be padded; for example, width
            // 640 with rowStride 704 gives a 704-wide source cropped to 640 from offset 0,0.
            val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            val result = try {
                // A ReaderException means no code was found in this frame; it becomes null, and
                // the next frame is tried.
                MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
            } catch (e: ReaderException) {
                null
            }
            if (result != null && result.text.isNotEmpty()) {
                // The flag is set before posting, so later frames return early even while
                // barcodeFound is still pending.
                barcodeRead = true
                // If the fragment is detached, activity is null and the result is dropped, with
                // barcodeRead already true.
                activity?.runOnUiThread { barcodeFound(result.text) }
            }
        } finally {
            image.close()
        }
    }

    private fun barcodeFound(barcode: String) {
        // The lookup runs on the UI thread.
        val product = CatalogController.sharedInstance().findByBarCode(barcode)
        catalogFrg.openProductDetail(product, barcode)
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets an analysis already running finish, but accepts no new frames.
        cameraExecutor.shutdown()
    }
}
