/*
 * Collects a company name and an optional cover image during sign-up, and stores both on the
 * shared user object that the constructor receives. Tapping the cover opens a popup offering
 * gallery, camera or clear. Gallery and camera each check their runtime permission first; when it
 * is missing, they ask through a permission launcher whose grant callback calls the same picker
 * again. A picked or captured bitmap is shown in the cover view and written to
 * user.newCompany.cover, and onViewCreated reads it back to rebuild the preview. Continue
 * validates the name, offers to skip a missing photo, then saves the name and passes the same user
 * on to SignUpSampleFrg.
 */
package net.alvedor.repcamp.ui.login.signup

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.IOException
import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.SignUpUser
import net.alvedor.repcamp.databinding.SignUpCompanyFragmentBinding
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.customViews.toast.CustomToast
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The same user instance is handed forward, so every field set here is still there on the next
 * screen.
 */
class SignUpCompanyFrg(val user: SignUpUser) : Fragment() {

    /**
     * Null before onCreateView and after onDestroyView, so every view access goes through ?. and
     * becomes a no-op when no view exists.
     */
    private var _binding: SignUpCompanyFragmentBinding? = null
    private val binding get() = _binding

    /**
     * All launchers are registered as property initializers, during construction, because the
     * Activity Result API requires registration before the fragment is created. On grant, this
     * re-enters choosePhotoFromGallery, which now passes its permission check and opens the
     * picker.
     */
    private val requestReadExternalStoragePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Permission is granted. Continue the action or workflow in your
                // app.
                choosePhotoFromGallery()
            } else {
                GeneralUtils.permitManuallyDialog(
                    requireContext(),
                    getString(R.string.Read_external_storage_permission_denied_message)
                )
            }
        }
    /**
     * Only RESULT_OK is handled, so cancelling the picker leaves any earlier cover untouched.
     */
    private var resultImageFromGalleryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) { // Means User select an image
                result.data?.let {
                    // This is the content URI of the chosen image, and it can be null. It is
                    // passed on as is.
                    val contentURI: Uri? = it.data
                    try {
                        val bitmap = GeneralUtils.getCapturedImage(
                            this.requireContext().contentResolver, contentURI
                        )
                        // A null bitmap is handled like an IOException: an error toast is shown
                        // and the cover is left unchanged.
                        if (bitmap != null) {
                            binding?.companyCover?.setImageBitmap(bitmap)
                            user.newCompany.cover = bitmap
                        } else {
                            CustomToast.make(
                                requireContext(),
                                getString(R.string.toast_error_image),
                                isError = true
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        CustomToast.make(
                            requireContext(),
                            getString(R.string.toast_error_image),
                            isError = true
                        )
                    }
                } // end of data
            }
        }

    private val requestCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Permission is granted. Continue the action or workflow in your
                // app.
                takePhotoFromCamera()
            } else {
                GeneralUtils.permitManuallyDialog(
                    requireContext(),
                    getString(R.string.Camera_permission_denied_message)
                )
            }
        }
    /**
     * The capture intent carries no output URI, so the camera returns only a small thumbnail
     * bitmap in the "data" extra.
     */
    private var resultCameraLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    // If the result carries no intent, nothing happens and no error is shown.
                    result.data?.let {
                        // A missing or non-Bitmap extra is turned into an IOException, so it lands
                        // in the same catch as other failures. That catch uses the platform Toast
                        // rather than CustomToast.
                        val thumbnail: Bitmap =
                            result.data?.extras?.get("data") as? Bitmap
                                ?: throw IOException("No thumbnail in camera result")

                        binding?.companyCover?.setImageBitmap(thumbnail)
                        user.newCompany.cover = thumbnail
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(
                        context,
                        getString(R.string.toast_error_image),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = SignUpCompanyFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //update chosen image
        user.newCompany.cover?.let {
            binding?.companyCover?.setImageBitmap(it)
        }

        binding?.companyCover?.setOnClickListenerWithDebounce { showPopupMenu() }

        binding?.continueBtt?.setOnClickListenerWithDebounce {
            validateData()

        }

    }

    private fun validateData() {

        // Only emptiness is checked, so a name of spaces passes. An empty name sets the error and
        // stops before the cover check.
        if (binding?.companyNameInput?.text.toString().isEmpty()) {
            binding?.companyNameInputLayout?.error =
                getString(R.string.toast_error_company_empty)
            return
        } else {
            // Turning isErrorEnabled off as well as clearing the text also removes the space the
            // layout keeps for the error line.
            binding?.companyNameInputLayout?.error = null
            binding?.companyNameInputLayout?.isErrorEnabled = false
        }

        // With no cover the user gets three choices: Cancel does nothing, skip goes on without a
        // cover, and Add One reopens the picture popup.
        if (user.newCompany.cover == null) {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Oops))
                setMessage(getString(R.string.text_photo))
                cancelButton(getString(R.string.Cancel)) {
                }
                positiveButton(getString(R.string.text_skip_add_photo)) {
                    goToNextFragment()
                }
                negativeButton(getString(R.string.Add_One), textColor = R.color.colorPrimary) {
                    showPopupMenu()
                }
            }.show()

        } else { // not null
            goToNextFragment()
        }
    }

    private fun goToNextFragment() {
        // The name is written to the model only here, at navigation time, and not when validation
        // passes.
        user.newCompany.name = binding?.companyNameInput?.text.toString()

        (activity as LoginAct).replaceFragment(
            SignUpSampleFrg(
            user
        ), true
        )
    }

    private fun showPopupMenu() {
        val popupMenu =
            CustomPopUp(requireContext(), binding?.companyCover!!, R.style.PopupMenuWithoutMarginStyle)
        popupMenu.menuInflater.inflate(
            R.menu.select_picture_menu,
            popupMenu.menu
        )
        popupMenu.menu.findItem(R.id.gallery).icon?.setTint(requireContext().getColor(R.color.fontColor))
        popupMenu.menu.findItem(R.id.camera).icon?.setTint(requireContext().getColor(R.color.fontColor))
        popupMenu.menu.findItem(R.id.clear).apply {
            icon?.setTint(
                requireContext().getColor(R.color.dynamicRed)
            )
            setTitleColor(requireContext(), R.color.dynamicRed)
            // Clear is offered only when a cover is already set.
            isVisible = user.newCompany.cover != null
        }

        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.gallery -> {
                    choosePhotoFromGallery()
                }
                R.id.camera -> takePhotoFromCamera()
                R.id.clear -> {
                    // Clearing resets both the model and the view, putting the placeholder
                    // drawable back.
                    user.newCompany.cover = null
                    binding?.companyCover?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.cover_company
                        )
                    )
                }
            }
            // Returning false reports the click as not consumed.
            false
        }

        popupMenu.show()
    }

    private fun choosePhotoFromGallery() {
        // The permission depends on API level: READ_MEDIA_IMAGES from Android 13 (TIRAMISU) up,
        // READ_EXTERNAL_STORAGE below it. For example, on Android 13 without a grant,
        // READ_MEDIA_IMAGES is requested and this method returns. If the user allows it, the
        // launcher callback calls this method again and the else branch opens the picker.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (requireActivity().checkSelfPermission(
                Manifest.permission.READ_MEDIA_IMAGES
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            requestReadExternalStoragePermissionLauncher.launch(READ_MEDIA_IMAGES)
            return
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && (requireActivity().checkSelfPermission(
                READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            requestReadExternalStoragePermissionLauncher.launch(READ_EXTERNAL_STORAGE)
            return
        } else {
            val galleryIntent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            galleryIntent.type = "image/*"
            resultImageFromGalleryLauncher.launch(galleryIntent)
        }
    }

    private fun takePhotoFromCamera() {
        // Same pattern as the gallery: without CAMERA the permission launcher runs, and its grant
        // callback calls this method again to start the capture.
        if (requireActivity().checkSelfPermission(Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            resultCameraLauncher.launch(cameraIntent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy. Later launcher callbacks then skip
        // their view updates, but they still set the cover on the model.
        _binding = null
    }
}
