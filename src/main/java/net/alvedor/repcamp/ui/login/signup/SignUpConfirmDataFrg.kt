/*
 * Collects the last sign-up details, shows the pending user's name, email and avatar, and submits
 * the new account. Avatar choice runs in a loop: a permission launcher's grant re-enters
 * choosePhotoFromGallery or takePhotoFromCamera, which then start the gallery or camera launcher,
 * and both result handlers write the image to the view and to user.avatar. The create button
 * records the remember-password choice, then showEmptyImageDialog, validateData and
 * SignUpController run in turn. On success the flow either signs in through LoginController and
 * opens SignInCompaniesFrg, or opens SignUpCompanyFrg. The binding exists only between
 * onCreateView and onDestroyView.
 */
package net.alvedor.repcamp.ui.login.signup

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso

import java.io.IOException

import net.alvedor.repcamp.R
import net.alvedor.repcamp.api.services.LoginController
import net.alvedor.repcamp.api.services.SignUpController
import net.alvedor.repcamp.api.services.SignUpUser
import net.alvedor.repcamp.databinding.SignUpConfirmDataFragmentBinding
import net.alvedor.repcamp.domain.supervis.Endpoint
import net.alvedor.repcamp.domain.supervis.RememberPwd
import net.alvedor.repcamp.domain.supervis.User
import net.alvedor.repcamp.ui.customViews.CustomAlertDialog
import net.alvedor.repcamp.ui.customViews.loadingDialog.LoadingDialog
import net.alvedor.repcamp.ui.customViews.popUp.CustomPopUp
import net.alvedor.repcamp.ui.login.LoginAct
import net.alvedor.repcamp.ui.login.companies.SignInCompaniesFrg
import net.alvedor.repcamp.utils.BitmapUtils
import net.alvedor.repcamp.utils.GeneralUtils
import net.alvedor.repcamp.utils.extensions.setTitleColor
import net.alvedor.repcamp.utils.extensions.makeLinks
import net.alvedor.repcamp.utils.extensions.setOnClickListenerWithDebounce

/**
 * The user passed in is changed in place: avatar and shouldRememberPwd are set here. After a
 * successful sign-up it is replaced by the user the server returns.
 */
class SignUpConfirmDataFrg(var user: SignUpUser) : Fragment() {

    /**
     * Backing field that holds the view binding; it is null before onCreateView and after
     * onDestroyView.
     */
    private var _binding: SignUpConfirmDataFragmentBinding? = null
    /**
     * Exposed as nullable, so every view access uses ?. and is skipped while no view exists.
     */
    private val binding get() = _binding

    // for Upper Tiramisu (API level 33) we need to use the new READ_MEDIA_IMAGES permission
    private val requestReadExternalStoragePermissionLauncher: ActivityResultLauncher<String?> =
        registerForActivityResult(RequestPermission()) { isGranted ->
            if (isGranted) {
                // Once granted, the same method runs again; it now passes its permission check and
                // launches the gallery picker.
                choosePhotoFromGallery()
            } else {
                GeneralUtils.permitManuallyDialog(
                    requireContext(),
                    getString(R.string.Read_external_storage_permission_denied_message)
                )
            }
        }

    /**
     * Launchers are registered as field initializers because the Activity Result API needs
     * registration before the fragment reaches the created state.
     */
    private var resultImageFromGalleryLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(
            StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val contentURI = data.data
                    try {
                        // Picasso loads the picked image into the avatar view asynchronously,
                        // using the BitmapUtils transform and a placeholder for loading and
                        // errors.
                        Picasso.with(context).load(contentURI)
                            .transform(BitmapUtils)
                            .placeholder(R.drawable.user_profile_placeholder)
                            .error(R.drawable.user_profile_placeholder)
                            .centerCrop()
                            .fit()
                            .into(binding?.userAvatar)

                        // The bitmap kept for sign-up is decoded separately from the content URI,
                        // untransformed. getBitmap can throw IOException, which lands in the catch
                        // below.
                        user.avatar =
                            MediaStore.Images.Media.getBitmap(
                                this.requireContext().contentResolver,
                                contentURI
                            )
                    } catch (e: IOException) {
                        // On a read failure the stack trace is logged, a toast is shown, and
                        // user.avatar keeps its previous value.
                        e.printStackTrace()
                        Toast.makeText(
                            context,
                            getString(R.string.toast_error_image),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }

    // Camera
    private val requestCameraPermissionLauncher: ActivityResultLauncher<String?> =
        registerForActivityResult(RequestPermission()) { isGranted ->
            if (isGranted) {
                takePhotoFromCamera()
            } else {
                GeneralUtils.permitManuallyDialog(
                    requireContext(),
                    getString(R.string.Camera_permission_denied_message)
                )
            }
        }

    private var resultCameraLauncher: ActivityResultLauncher<Intent?> =
        registerForActivityResult(
            StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    try {
                        // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail
                        // bitmap in the "data" extra, and that thumbnail becomes the avatar.
                        val bitmap = data.extras!!["data"] as Bitmap
                        binding?.userAvatar?.setImageBitmap(bitmap)
                        user.avatar = bitmap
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
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = SignUpConfirmDataFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read here and used later by the terms link to find its URL when clicked.
        val sharedPreferences =
            requireContext().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE)

        // If the user object already holds an avatar, for example when this screen is shown again,
        // it is displayed at once.
        user.avatar?.let { binding?.userAvatar?.setImageBitmap(it) }

        binding?.userAvatar?.setOnClickListener { showPopupMenu() }
        binding?.userName?.text = user.getFullName()
        binding?.userEmail?.text = user.email

        // Only the substring given by by_creating_accept_terms_link becomes clickable. The URL is
        // read from preferences at click time and falls back to "" when the key is absent.
        binding?.termsAndServices?.makeLinks(
            Pair(
                getString(R.string.by_creating_accept_terms_link),
                View.OnClickListener {
                    GeneralUtils.openWebURL(
                        requireContext(),
                        sharedPreferences.getString(
                            "url_terms_and_conditions",
                            ""
                        )
                    )
                }
            )
        )

        binding?.createAccountBtt?.setOnClickListenerWithDebounce {
            // The checkbox is read at submission time, so the last state before the click is what
            // reaches sign-up and, later, signIn.
            user.shouldRememberPwd = binding?.signInAutomaticallyCheck?.isChecked == true
            showEmptyImageDialog()
        }
    }

    /**
     * Submission goes straight to validateData only when an avatar is set. Otherwise a dialog
     * offers three choices: skip the photo and submit, add one through the same popup the avatar
     * tap opens, or cancel and do nothing.
     */
    private fun showEmptyImageDialog() {
        if (user.avatar != null) {
            validateData()
        } else {
            CustomAlertDialog(requireContext()).apply {
                setTitle(getString(R.string.Oops))
                setMessage(getString(R.string.text_photo))
                cancelButton(getString(R.string.Cancel)) { }
                positiveButton(getString(R.string.text_skip_add_photo)) {
                    validateData()
                }
                negativeButton(getString(R.string.Add_One), R.color.colorPrimary) {
                    showPopupMenu()
                }
                show()
            }
        }
    }

    /**
     * The popup is anchored to the avatar view, so it needs a live binding; the !! throws if there
     * is no view.
     */
    private fun showPopupMenu() {
        val popupMenu =
            CustomPopUp(
                requireContext(),
                binding?.userAvatar!!,
                R.style.PopupMenuWithoutMarginStyle
            )
        popupMenu.menuInflater.inflate(R.menu.select_picture_menu, popupMenu.menu)

        popupMenu.menu.findItem(R.id.gallery).icon?.setTint(requireContext().getColor(R.color.fontColor))
        popupMenu.menu.findItem(R.id.camera).icon?.setTint(requireContext().getColor(R.color.fontColor))

        popupMenu.menu.findItem(R.id.clear).apply {
            icon?.setTint(requireContext().getColor(R.color.dynamicRed))
            setTitleColor(requireContext(), R.color.dynamicRed)
            // The clear entry appears only while an avatar is set, for example after a gallery
            // pick, and is hidden while user.avatar is null.
            isVisible = user.avatar != null
        }

        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.gallery -> choosePhotoFromGallery()
                R.id.camera -> takePhotoFromCamera()
                R.id.clear -> {
                    // Clearing drops the stored bitmap and restores the placeholder, so the next
                    // submit shows the missing-photo dialog again.
                    user.avatar = null

                    binding?.userAvatar?.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(), R.drawable.user_profile_placeholder
                        )
                    )
                }
            }
            false
        }
        popupMenu.show()
    }

    /**
     * A loading dialog covers the network call and is dismissed first in the completion, before
     * the success and failure branches run.
     */
    private fun validateData() {
        val loadingDialog = LoadingDialog(requireContext())
        loadingDialog.startLoadingDialog()
        SignUpController.signUp(requireContext(), user, Endpoint(), completion = { success, user ->
            loadingDialog.dismissDialog()

            if (success) {
                // Inside the completion, user is the lambda's parameter and hides the property, so
                // this.user is needed to store the returned account. The !! assumes a non-null
                // user whenever success is true.
                this.user = user!!

                // Example: a returned user with 2 invites is signed in right away with its email
                // and password and moves to company selection. With 0 invites the flow goes to
                // SignUpCompanyFrg to set up a company.
                if (user.invites.size > 0) {
                    signIn(Endpoint(), user.email, user.password)
                } else {
                    (activity as LoginAct).replaceFragment(SignUpCompanyFrg(user), true)
                }
            } else {
                GeneralUtils.showAlertDialog(
                    requireContext(),
                    getString(R.string.Sign_up),
                    getString(R.string.could_not_sign_you_up_at_this_moment)
                )
            }
        })
    }

    /**
     * @param endpoint: main endpoint
     * @param username: email of the account
     * @param password: password of the account
     */
    internal fun signIn(endpoint: Endpoint, username: String, password: String) {
        LoginController.sharedInstance()
            .login(requireContext(), endpoint, username, password, true) { userLogin ->
                if (userLogin.success) {
                    // A locally stored user with the same GUID takes precedence over the freshly
                    // returned login user as the logged-in user.
                    val storedUser: User? = LoginController.sharedInstance()
                        .findUser(userLogin.user.userGUID, true)

                    if (storedUser != null) {
                        LoginController.sharedInstance().loggedInUser = storedUser
                    } else {
                        LoginController.sharedInstance().loggedInUser = userLogin.user
                    }

                    // The remember-password choice made on this screen is applied twice: through
                    // the controller's setter and directly as the RememberPwd field of the
                    // logged-in user.
                    LoginController.sharedInstance()
                        .setShouldRememberPwd(
                            LoginController.sharedInstance().loggedInUser!!,
                            user.shouldRememberPwd
                        )

                    LoginController.sharedInstance().loggedInUser!!.rememberPwd =
                        if (user.shouldRememberPwd) RememberPwd.yes else RememberPwd.no

                    (activity as LoginAct).replaceFragment(
                        SignInCompaniesFrg(LoginController.sharedInstance().loggedInUser!!),
                        true
                    )
                } else {
                    // On a failed login the controller's error message is shown, and the fragment
                    // stays on this screen.
                    GeneralUtils.showAlertDialog(
                        requireContext(),
                        getString(R.string.Oops),
                        userLogin.errorMessage
                    )
                }

            }
    }

    private fun choosePhotoFromGallery() {
        // The permission that grants image access depends on the API level: READ_MEDIA_IMAGES on
        // 33 (Tiramisu) and above, READ_EXTERNAL_STORAGE below.
        val permissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) ==
                    PackageManager.PERMISSION_GRANTED
        } else {
            requireActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
        }

        // Both request branches use the same launcher; only the permission string differs, and the
        // launcher's grant callback re-enters this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissionGranted.not()) {
            requestReadExternalStoragePermissionLauncher.launch(
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissionGranted.not())
            requestReadExternalStoragePermissionLauncher.launch(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        else {
            // The picker opens only once the permission for this API level is held, and its result
            // goes to resultImageFromGalleryLauncher.
            val galleryIntent =
                Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
            galleryIntent.type = "image/*"
            resultImageFromGalleryLauncher.launch(galleryIntent)
        }
    }

    private fun takePhotoFromCamera() {

        // Same request-then-retry pattern as the gallery: without CAMERA the permission launcher
        // runs first, and its grant callback calls this method again.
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
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy; any
        // later launcher callbacks then find a null binding and skip their view updates.
        _binding = null
    }
}
